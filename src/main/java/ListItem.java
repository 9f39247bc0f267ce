/**
 * An entry of an ItemList. An item with an id of 0 or more can take the focus; ItemList
 * dispatches that id, and text and textValue label the left soft key while it is focused.
 */
public class ListItem {
    public ItemList list;
    public String text;
    public int textValue;
    public int id;
    public boolean focusable;
    // The item's own level-1 attributes; missing ones come from the list, then the defaults.
    private int[] attrs = null;

    public ListItem(String text, int textValue, ItemList list, int id) {
        this.text = text;
        this.textValue = textValue;
        this.list = list;
        this.id = id;
        this.focusable = id >= 0;
    }

    public static boolean isLocked() {
        return false;
    }

    public boolean isFocusable() {
        return focusable;
    }

    public int getWidth() {
        return list.getInnerWidth();
    }

    public int getHeight() {
        return 0;
    }

    public void paintContent(int x, int y, boolean selected) {
    }

    /**
     * Takes the item's own value when it set attrId, else the list's primary attributes; with no
     * list, the source passed on is null.
     */
    public final int getAttr(int attrId) {
        int[] source = attrs;
        if (!ItemList.hasAttr(attrId, source)) {
            source = list != null ? list.primaryAttrs : null;
        }
        return ItemList.getAttrValue(attrId, source, 1);
    }

    public final void setAttribute(int attrId, int value) {
        // attrs starts as null; the array setAttrBits returns is kept as the item's own.
        attrs = ItemList.setAttrBits(attrId, value, attrs, 1);
    }
}

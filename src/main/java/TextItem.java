/**
 * A list entry that shows its text wrapped to the list's inner width.
 */
public final class TextItem extends ListItem {
    private TextLabel label;
    private int labelWidth = -1;

    public TextItem(String text, int textValue, ItemList list, int id) {
        super(text, textValue, list, id);
    }

    // The label is wrapped again whenever the text, or the width it was made for, changes.
    private TextLabel getLabel() {
        // Width left after attributes 11 and 13; paintContent offsets x by attribute 11 to match.
        int width = getWidth() - getAttr(11) - getAttr(13);
        // The text is compared by reference, so an equal string held in another object still
        // rewraps the label.
        if (label == null || width != labelWidth || label.text != text) {
            int flags = 0;
            for (int attr = 0; attr < 9; attr++) {
                flags |= getAttr(attr);
            }
            label = new TextLabel(text, width, getAttr(9), flags);
            labelWidth = width;
        }
        return label;
    }

    public int getHeight() {
        return getLabel().height + getAttr(12) + getAttr(14);
    }

    public void paintContent(int x, int y, boolean selected) {
        getLabel().draw(x + getAttr(11), y + getAttr(12), getAttr(18), getAttr(selected ? 16 : 15));
    }
}

/*
 * Tests engine rules against one running MIDlet, started once through Phone.start. The tests cover
 * pack lookups and the unloading and reloading of group 2, text wrapping and label metrics, label
 * drawing, and the selection, scrolling and soft-key rules of ItemList. Every test shares that
 * MIDlet, so a test that unloads a group, swaps the graphics target or changes commands restores
 * them for the others.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The engine rules that the pack, the text and the lists rest on, on the running MIDlet. */
public class EngineRulesTest {
    @BeforeClass
    public static void start() {
        Phone.start();
    }

    @Test
    public void packLoadsAndUnloadsStringsFontsModulesAndFrames() {
        assertEquals("RANKING", GameScreen.getString(24));
        // While resource 134 is loaded this entry reads 12. After an unload it reads 255.
        assertEquals(13, GameScreen.getSpriteInfo(134, 0) + 1);
        // frame 360 lists the wheel's frames; their points are packed x << 16 | y
        assertEquals(362, GameScreen.getSpriteShort(360, 1));
        int point = GameScreen.getSpriteValue(361, 0);
        // The arithmetic shift keeps x's sign, and the cast to short sign-extends y from the low
        // half.
        assertEquals(-76, point >> 16);
        assertEquals(-14, (short) point);
        // a character outside the charset advances by spaceWidth
        assertEquals(GameScreen.spaceWidth, GameScreen.getTextWidth(23, " ", 0, 1));
        // Text width adds up per character: two of the same glyph take twice the width of one.
        assertEquals(2 * GameScreen.getTextWidth(23, "W", 0, 1), GameScreen.getTextWidth(23, "WW", 0, 2));

        // Unloading happens on the game's own thread, so the test polls isLoaded instead of
        // checking at once.
        GameScreen.addUnload(2);
        Phone.waitFor("unload", () -> !GameScreen.isLoaded(2));
        assertEquals(255, GameScreen.getSpriteInfo(134, 0));
        assertEquals(-1, ((short[]) Phone.get("spriteIndex"))[(360 - 318) * 2]);
        // Loading group 2 back leaves the pack whole for the later tests.
        GameScreen.addGroup(2);
        Phone.waitFor("reload", () -> GameScreen.isLoaded(2));
        assertEquals(12, GameScreen.getSpriteInfo(134, 0));
        assertEquals(363, GameScreen.getSpriteShort(360, 2));
    }

    @Test
    public void wrapTextBreaksAtSpacesHyphensNewlinesAndInsideLongWords() {
        int w = GameScreen.getTextWidth(23, "abc", 0, 3);
        int line = GameScreen.getCharHeight(23);
        // The limit is one pixel wider than "abc-", so "abc-" fits on a line but "abc abc" does
        // not. The text then breaks at the space, at the hyphen and at the newline, giving four
        // lines.
        int limit = GameScreen.getTextWidth(23, "abc-", 0, 4) + 1;
        String[] lines = GameScreen.wrapText("abc abc-abc\nab", limit, 23, false, 0, 0, false);
        // Entry 0 is a summary that starts with the line count and ends with the total height of
        // four line heights.
        assertEquals("4 0 0 " + limit + " " + 4 * line, lines[0]);
        assertEquals("abc", lines[1]);
        assertEquals("abc-", lines[2]);
        assertEquals("abc", lines[3]);
        assertEquals("ab", lines[4]);
        // a word wider than the line is cut where it stops fitting
        String[] cut = GameScreen.wrapText("abcabc", w + 1, 23, false, 0, 0, true);
        assertEquals("abc", cut[1]);
        assertEquals("abc", cut[2]);
        // With the last argument true, the fourth summary field is w, the widest line, and not the
        // limit w + 1 as in the first call.
        assertTrue(cut[0].startsWith("2 0 0 " + w + " "));

        // At width w + 1, "abc abc" wraps into two lines of width w.
        TextLabel label = new TextLabel("abc abc", w + 1, 23, 0x100);
        assertEquals(2, label.maxLines);
        assertEquals(w, label.maxWidth);
        assertEquals(2 * line, label.height);
    }

    @Test
    public void aLabelDrawsItsTextInTheTextColourAndItsShadowInTheBackgroundColour() {
        // the run loop waits while the game is hidden, so it paints nothing meanwhile
        GameScreen.instance.hideNotify();
        Phone.pause(200);
        Image image = Image.createImage(40, 30);
        GameScreen.graphics = image.getGraphics();
        // align flag 1 draws the text with a shadow one pixel down and right
        new TextLabel("W", 40, -1, 1).draw(2, 2, 0x0000ff, 0xff0000);
        GameScreen.instance.showNotify();
        int[] rgb = new int[40 * 30];
        image.getRGB(rgb, 0, 40, 0, 0, 40, 30);
        int first = 0;
        // A new mutable MIDP image starts all white, so the first non-white pixel is the top-left
        // ink, and first % 40 is its column.
        while ((rgb[first] & 0xffffff) == 0xffffff) {
            first++;
        }
        // the top row of ink is the text's own, with no shadow under it yet
        for (int i = first - first % 40; i < first - first % 40 + 40; i++) {
            int red = rgb[i] >> 16 & 0xff;
            int blue = rgb[i] & 0xff;
            // The top ink row must lean red, the fourth argument's colour. The blue from the third
            // argument is the shadow, which begins one row lower.
            assertTrue("pixel " + Integer.toHexString(rgb[i]), red >= blue);
        }
    }

    private static ItemList list(int visibleRows, String... entries) {
        ItemList list = new ItemList();
        list.loadStyle(1);
        for (int i = 0; i < entries.length; i++) {
            // An entry that starts with "-" gets id -1, which is what keeps it from taking the
            // focus.
            list.addItem(new TextItem(entries[i], 1, list, entries[i].startsWith("-") ? -1 : i));
        }
        int rowHeight = list.getItem(0).getHeight() + 1;
        // The list is sized through secondary attribute 12 to visibleRows rows of one item's
        // height plus 1, with 8 more.
        list.setSecondaryAttr(12, rowHeight * visibleRows + 8);
        return list;
    }

    @Test
    public void selectionSkipsItemsThatTakeNoFocusAndStopsAtTheEnds() {
        // The indices run 0 title, 1 one, 2 gap, 3 two and 4 three. The selection starts on 1,
        // steps over the gap to 3, stays on 4 at the end, and stops at 1 going up.
        ItemList list = list(6, "-title", "one", "-gap", "two", "three");
        assertEquals(1, list.selectedIndex);
        list.scrollDown();
        assertEquals(3, list.selectedIndex);
        list.scrollDown();
        list.scrollDown();
        assertEquals(4, list.selectedIndex);
        list.scrollUp();
        list.scrollUp();
        list.scrollUp();
        assertEquals(1, list.selectedIndex);
        list.removeItem(1);
        // Removing item 1 shifts "two" from 3 to 2, and the selection follows it.
        assertEquals(2, list.selectedIndex);
        assertEquals("two", list.getFocusedItem().text);
    }

    @Test
    public void scrollingKeepsTheSelectionVisibleAndWrapsWhenAskedTo() {
        ItemList list = list(3, "a", "b", "c", "d", "e", "f");
        // the first item that fits takes the focus; ones below the view do not
        assertEquals(0, list.selectedIndex);
        for (int i = 0; i < 5; i++) {
            list.scrollDown();
        }
        assertEquals(5, list.selectedIndex);
        list.scrollDown();
        assertEquals(5, list.selectedIndex);
        // Secondary attribute 5 set to 128 turns on wrapping, so a step down from the last item
        // goes to 0 and a step up from 0 returns to 5.
        list.setSecondaryAttr(5, 128);
        list.scrollDown();
        assertEquals(0, list.selectedIndex);
        list.scrollUp();
        assertEquals(5, list.selectedIndex);
    }

    @Test
    public void softKeysNeedTheirFlagsAndAFocusedItem() {
        ItemList list = list(3, "-only a title");
        assertNull(list.getFocusedItem());
        // Command 0, given true as its last argument, is held back because no item has focus.
        // Command 1, given false, shows anyway.
        list.setCommand(0, "ok", 1, -2, true);
        list.updateCommands();
        assertNull(((String[]) Phone.get("pendingText"))[0]);
        list.setCommand(1, "back", 1, 40, false);
        list.updateCommands();
        assertEquals("back", ((String[]) Phone.get("pendingText"))[1]);
        list.clearCommand(1);
        list.updateCommands();
        assertFalse("back".equals(((String[]) Phone.get("pendingText"))[1]));
        // This puts the main menu's own soft keys back for the tests that follow.
        GameScreen.objectPool.list.updateCommands();
    }
}

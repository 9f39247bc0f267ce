/*
 * Runs a MIDlet game on one full-screen GameCanvas whose state is held in static fields. run()
 * starts a loop that hands queued events to ObjectPool, loads and unloads requested resources,
 * steps the game with buffered key input and paints through ObjectPool, with two text slots drawn
 * on top; a second thread started during loading keeps painting until the load ends. Resources are
 * located through the index file "/a", which maps resource ids to byte ranges of packed files, and
 * each piece is read by the loader callbacks readResourceObject, loadResourceData and
 * unloadResource. Helpers wrap and draw bitmap or system-font text, draw sprite frames built from
 * modules, play music and sound effects, turn key codes into game codes or multi-tap characters,
 * and keep one record per RecordStore.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameScreen extends GameCanvas implements Runnable, CommandListener {
    /**
     * Created by handleState(1); run() installs it as the one loader, and flushFrame paints
     * through its off-screen graphics.
     */
    public static GameScreen instance = null;
    public static final boolean USES_CUSTOM_TIME_UPDATES = true;
    /**
     * Set by the first run(); any later thread started on the instance takes the painter-only
     * branch used while resources reload.
     */
    private static boolean started = false;
    /**
     * When false the loop keeps marking the game suspended, handleKey drops every key and
     * paintFrame hands painting to ObjectPool.paintInactive.
     */
    private static boolean rendering = true;
    /**
     * Wait in milliseconds between the painter thread's frames while reloading is true.
     */
    private static int sleepMillis = 500;
    /**
     * The loader thread notifies this lock when reloading ends, waking the painter thread from its
     * timed wait so it can exit.
     */
    private static Object threadLock = new Object();
    /**
     * Guards music and suspension state; waitForResume waits on it while audioPaused is set, and
     * handleState(5) wakes those waiters.
     */
    public static Object audioLock = new Object();
    public static ObjectPool objectPool;
    /**
     * Time the last updateFrame ended; a gap of over 2500 ms before the next one triggers
     * hideNotify and showNotify.
     */
    private static long lastNotifyTime;
    /**
     * Holds at most 20 event codes; the main loop hands them to objectPool.handleEvent in arrival
     * order and empties the queue.
     */
    private static int[] eventQueue;
    private static int eventQueueSize;
    /**
     * Ids handed one by one to objectPool.loadStep during loadPending; at most 40 may wait at
     * once.
     */
    private static int[] pendingIds;
    private static int pendingCount;
    private static boolean audioPaused = false;
    /**
     * While set, the main loop parks in waitForResume instead of updating, and playMidi only
     * records looping music for later.
     */
    public static boolean suspended = false;
    private static boolean reloading = false;
    private static boolean quit = false;
    /**
     * Looping music id to start once the game runs again, or -1 for none.
     */
    public static int pendingMusic = -1;
    /**
     * Music id saved at the last pause; the main loop skips restarting pendingMusic when it equals
     * this value.
     */
    private static int currentMusic = -1;
    private static long frameStart;
    /**
     * Once set, hide and show notifications no longer pause or resume audio.
     */
    public static boolean gameOver = false;
    /**
     * Upper bound on frameDelta, so a long stall advances the game by at most this many
     * milliseconds per step.
     */
    public static int maxFrameDelta = 500;
    private static long lastTickTime;
    /**
     * Milliseconds per update step for the current frame: 0 on the first frame after
     * resetFrameTimer, otherwise elapsed time divided by frameSteps and capped at maxFrameDelta.
     */
    public static int frameDelta;
    /**
     * Number of update steps run per frame; frameDelta is split across them.
     */
    private static int frameSteps = 1;
    /**
     * At 0 paintFrame draws nothing, so system paint calls outside idleTick change nothing;
     * idleTick sets 1 from the main loop or 2 from the painter thread for one flush.
     */
    private static int paintMode = 0;
    /**
     * Two text slots written by setText; each frame the loop copies them into shownText, which
     * drawTexts paints over the game.
     */
    private static String[] pendingText;
    private static String[] shownText;
    /**
     * Alignment value per slot, passed straight to ObjectPool.drawString.
     */
    private static int[] textAlign;
    /**
     * Break characters for wrapText: a newline ends the line, a space is dropped at the break, and
     * a hyphen stays at the end of the line before the break.
     */
    public static char[] wordSeparators = new char[]{'\n', ' ', '-'};
    /**
     * Screen size used for the paint clip, the black fill and soft-key text placement.
     */
    public static int screenWidth = 176;
    public static int screenHeight = 220;
    public static Graphics graphics = null;
    /**
     * Font ids -1, -2 and -3 select these entries: small plain proportional, medium bold
     * proportional and medium plain monospace; ids of 0 and above are resource ids of bitmap
     * fonts.
     */
    private static Font[] fonts = new Font[]{Font.getFont(64, 0, 8), Font.getFont(64, 1, 0), Font.getFont(32, 0, 0)};
    /**
     * [0] is the main text colour and [1] the shadow or outline colour; setFontAndMode resets [0]
     * to defaultColor.
     */
    private static int[] colors = new int[2];
    private static int defaultColor = 0;
    /**
     * System-font effect: 2 adds a shadow one pixel down and right, 3 adds a one-pixel outline,
     * any other value draws the text alone.
     */
    private static int outlineMode;
    /**
     * Current font id used by drawText, -1 by default.
     */
    private static int fontIndex = -1;
    /**
     * Advance used for characters that a bitmap font's charset does not contain.
     */
    public static int spaceWidth = 4;
    /**
     * Bitmap font images by image slot; imageCharsets holds each slot's charset, whose character
     * positions index the glyph records.
     */
    public static Image[] images;
    public static String[] imageCharsets;
    /**
     * Holds the clip saved by clipTo so drawText can restore it after each glyph.
     */
    private static final int[] clipBuffer = new int[4];
    /**
     * Integer resource ids waiting to load; addGroup and addUnload keep an id in at most one of
     * loadSet and unloadSet.
     */
    public static Vector loadSet;
    public static Vector unloadSet;
    /**
     * Objects offered each chunk, resource and part in turn until one handles it; run() fills it
     * with instance alone.
     */
    public static GameScreen[] loaders;
    /**
     * Loaded data by resource id, sized from the index; loaded marks which entries are in memory.
     */
    public static Object[] resources;
    public static boolean[] loaded;
    /**
     * Resource file name per file entry of the index; several entries can name the same file at
     * different offsets.
     */
    private static String[] resourceNames;
    /**
     * Two ints per file entry: byte offset into the named file, where -1 reads from the start
     * without skipping, and length, where 0 opens no stream and -1 reads to the end of the file.
     */
    private static int[] resourceOffsets;
    /**
     * Per resource: [0] type code chosen by the loaders, [1] file entry of the main part, then one
     * file entry per extra part.
     */
    private static short[][] resourceInfo;
    /**
     * Lists of resource ids that loadSpriteGroup queues for loading together.
     */
    private static short[][] spriteGroups;
    /**
     * Two shorts per sprite frame id from 318 up: the resource id holding the frame and the
     * frame's byte offset in that resource's data, both -1 while unloaded; 92 entries cover frame
     * ids 318 to 363.
     */
    private static short[] spriteIndex;
    /**
     * Sprite sheet images by slot, filled by the extra parts of sprite resources.
     */
    private static Image[] spriteImages;
    /**
     * Seven bytes per module id below 318: width, height, signed x and y offsets, source x and y
     * in the image, and image slot; all -1 while no loaded resource defines the module.
     */
    private static byte[] spriteData;
    /**
     * Scratch values for the module being drawn: width, height, x and y offsets, source x and y.
     */
    private static final short[] drawParams = new short[6];
    /**
     * Sprite transform for the next region drawn, -1 for none.
     */
    private static int pendingTransform = -1;
    /**
     * Global string table; entries are filled and cleared range by range as string resources load
     * and unload.
     */
    private static String[] strings;
    /**
     * Number of alternative string blocks in each string resource, read from the string chunk.
     */
    private static int stringSlots;
    /**
     * Which block string resources read; it must stay below stringSlots for the block's offsets to
     * be found.
     */
    private static int stringIndex = 0;
    /**
     * strings entries still equal to this value are filled when a string resource loads, so
     * entries already set keep their text.
     */
    private static String placeholder = null;
    /**
     * When enableStringTable has set stringsPending, the next string resource reads every block
     * into stringTable[block][string] instead of into strings.
     */
    private static String[][] stringTable = null;
    private static boolean stringsPending = false;
    /**
     * Playback and the stop calls act only while these flags are true.
     */
    public static boolean musicEnabled = false;
    public static boolean effectsEnabled = false;
    public static boolean unusedFlag = true;
    /**
     * Current music and sound-effect players, or null when none is playing.
     */
    private static Player midiPlayer = null;
    private static Player soundPlayer = null;
    /**
     * Level passed to each new player's VolumeControl, on its 0 to 100 scale.
     */
    private static int volume = 100;
    /**
     * Looping music currently playing, or -1; read at pause time so it can be requested again.
     */
    private static int midiId = -1;
    public static boolean vibrationEnabled = true;
    public static MIDlet midlet;
    /**
     * 1 passes keys through; 2 turns digits 2, 4, 6 and 8 into up, left, right and down (1, 3, 4,
     * 2) and 5 into code 7; 3 sends digit, star and pound keys to multi-tap text entry.
     */
    private static int keyMode = 1;
    /**
     * One bit per mapped key code held down; keyPressedState has the bits of keys pressed since
     * the last update step.
     */
    private static int keyState = 0;
    private static int keyPressedState = 0;
    /**
     * Up to 20 mapped key codes pressed since the last update step, handed to objectPool.onKey in
     * order; further presses in the same frame are dropped.
     */
    private static int[] keyBuffer;
    private static int keyBufferCount;
    /**
     * Set by resetKeys and cleared at the start of the next updateFrame, so keys pressed during
     * loading or pauses are discarded.
     */
    private static boolean ignoreKeys;
    /**
     * Time and key of the last multi-tap press; repeatCount counts how many taps in a row fell
     * within 700 ms.
     */
    private static long lastKeyTime = 0L;
    private static int lastKey = 0;
    private static int repeatCount = 0;
    /**
     * When the pending character was set; repeatKey clears it 500 ms later.
     */
    private static long lastSoftTime = 0L;
    /**
     * A typed character waiting to be taken: textKey is its key code (999 after clearing) and
     * textChar the character.
     */
    private static boolean textPending = false;
    private static int textKey;
    private static char textChar;
    /**
     * Characters per key for multi-tap entry, indexed by key code minus 10: digits 0 to 9, then
     * star and pound with empty rows so they type nothing; each digit row ends with its digit.
     */
    public static final char[][] keypadChars = new char[][]{
            new char[]{' ', '0'},
            new char[]{'.', ',', '?', '!', '\'', '-', '(', ')', '@', '/', ':', '_', '1'},
            new char[]{'a', 'b', 'c', '\ufffd', '\ufffd', '2'},
            new char[]{'d', 'e', 'f', '3'},
            new char[]{'g', 'h', 'i', '4'},
            new char[]{'j', 'k', 'l', '5'},
            new char[]{'m', 'n', 'o', '\ufffd', '6'},
            new char[]{'p', 'q', 'r', 's', '7'},
            new char[]{'t', 'u', 'v', '8'},
            new char[]{'w', 'x', 'y', 'z', '9'},
            new char[0],
            new char[0]};
    /**
     * Replacement table used instead of keypadChars while useCustomChars is set, with the same
     * indexing.
     */
    private static char[][] customChars = null;
    private static boolean useCustomChars = false;

    public GameScreen() {
        // false lets GameCanvas deliver keyPressed and keyReleased events, which the whole input
        // path depends on.
        super(false);
    }

    private static void pushEvent(int event) {
        // A full queue drops the event without error.
        if (eventQueueSize == 20) {
            return;
        }
        eventQueue[eventQueueSize] = event;
        ++eventQueueSize;
    }

    public static void queueId(int id) {
        // Unlike pushEvent, overflow throws; queued ids are consumed in order by the next
        // loadPending.
        if (pendingCount == 40) {
            throw new RuntimeException();
        }
        pendingIds[pendingCount] = id;
        ++pendingCount;
    }

    public static void setQuit() {
        quit = true;
    }

    public static void setText(int slot, String text, int align) {
        // Slot is 0 or 1; the text shows from the next frame, and null hides the slot.
        pendingText[slot] = text;
        textAlign[slot] = align;
    }

    public static void clearTexts() {
        for (int i = 0; i < 2; ++i) {
            setText(i, null, -1);
        }
    }

    /**
     * Compares the anchor masks of the two text slots. With masks 36 and 40, both give 0x20 under
     * 0x72, and bit 0x20 is set, so this returns 2. The result is the side of the screen that the
     * soft keys stand on: 1 top, 2 bottom, 3 left, 4 right, 0 none.
     */
    public static int getSoftKeyBarSide() {
        // 0x72 keeps the vertical anchor bits (VCENTER, TOP, BOTTOM, BASELINE); equal bits mean
        // both slots share a row at the top or bottom.
        if ((GameScreen.softKeyAnchor(0) & 0x72) == (GameScreen.softKeyAnchor(1) & 0x72)) {
            if ((GameScreen.softKeyAnchor(0) & 0x20) == 32) {
                return 2;
            }
            return 1;
        }
        // 0x0D keeps the horizontal bits (HCENTER, LEFT, RIGHT); equal bits mean both slots share
        // a column on the left or right.
        if ((GameScreen.softKeyAnchor(0) & 0xD) == (GameScreen.softKeyAnchor(1) & 0xD)) {
            if ((GameScreen.softKeyAnchor(0) & 4) == 4) {
                return 3;
            }
            return 4;
        }
        return 0;
    }

    public static int getSoftKeyBarHeight() {
        // The size itself comes from ObjectPool; a side of 0 means the slots share no edge and the
        // size is 0.
        if (GameScreen.getSoftKeyBarSide() != 0) {
            return ObjectPool.softKeyBarHeight();
        }
        return 0;
    }

    public static int getSoftKeyBarWidth() {
        if (GameScreen.getSoftKeyBarSide() != 0) {
            return ObjectPool.softKeyBarWidth();
        }
        return 0;
    }

    // Anchor flags used for each of the two text slots.
    private static int softKeyAnchor(int slot) {
        // 36 is BOTTOM|LEFT and 40 is BOTTOM|RIGHT in Graphics anchor bits; slot 2 shares slot 0's
        // anchor and other slots get -1.
        switch (slot) {
            default: {
                return -1;
            }
            case 0:
            case 2: {
                return 36;
            }
            case 1: {
                return 40;
            }
        }
    }

    public static boolean isSoftKeyBarVertical() {
        if (GameScreen.getSoftKeyBarSide() != 3 && GameScreen.getSoftKeyBarSide() != 4) {
            return false;
        }
        return true;
    }

    public static boolean isSoftKeyBarHorizontal() {
        if (GameScreen.getSoftKeyBarSide() != 1 && GameScreen.getSoftKeyBarSide() != 2) {
            return false;
        }
        return true;
    }

    // Slot 0 of the result holds the layout summary; the wrapped lines follow from slot 1.
    public static String[] wrapText(String text, int maxWidth, int fontId, boolean indentTop, int indent, int maxHeight, boolean fitWidth) {
        // The array grows by five through appendString as lines are added.
        String[] lines = new String[5];
        int lineCount = 0;
        int indentedLines = 0;
        int extraWidth = indent;
        int maxTextWidth = 0;
        int length = text.length();
        int pos = 0;
        while (pos < length) {
            int lineLimit;
            int indented;
            // While indentTop is set and the lines so far are shorter than maxHeight, lines are
            // narrowed by indent to leave room beside a block of that height.
            if ((indented = indentTop && GameScreen.getCharHeight(fontId) * lineCount < maxHeight ? 1 : 0) != 0) {
                lineLimit = maxWidth - indent;
                ++indentedLines;
            } else {
                lineLimit = maxWidth;
            }
            int breaks = 0;
            int lineStart = pos;
            int lineEnd = length;
            // Adds whole words to the line while they fit; the first word that does not fit ends
            // it.
            while (pos < length) {
                int breakEnd = length;
                int scan = pos;
                // Finds the next separator: breakEnd lands on it, one past it for a hyphen so the
                // hyphen stays on this line, or at the end of the text.
                while (scan < length) {
                    int k;
                    for (k = 0; k < wordSeparators.length && text.charAt(scan) != wordSeparators[k]; ++k) {
                    }
                    if (k >= wordSeparators.length) {
                        ++scan;
                        continue;
                    }
                    breakEnd = scan;
                    if (text.charAt(breakEnd) == '-') {
                        ++breakEnd;
                    }
                    break;
                }
                // The fit test is strict: with 6-pixel characters and a limit of 30, "ab cd" (30)
                // fails, so "ab" (12) becomes the line and "cd" starts the next one.
                if (GameScreen.getTextWidth(fontId, text, lineStart, breakEnd - lineStart) < lineLimit) {
                    lineEnd = breakEnd;
                    pos = breakEnd;
                    ++breaks;
                    // A newline right after the fitted text ends the line at once; pos is left on
                    // it and stepped over after the line is stored.
                    if (lineEnd < length && text.charAt(lineEnd) == '\n') {
                        break;
                    }
                    // Skips spaces after the break so the next line does not start with them;
                    // stops at a hyphen, a newline or any other character.
                    for (; pos < length; ++pos) {
                        int k;
                        for (k = 0; k < wordSeparators.length && text.charAt(pos) != wordSeparators[k]; ++k) {
                        }
                        if (k >= wordSeparators.length || text.charAt(pos) == '-' || text.charAt(pos) == '\n') {
                            break;
                        }
                    }
                    continue;
                }
                // A first word too wide for the line is cut character by character: k stops at the
                // first length that no longer fits, so the line holds the longest prefix below the
                // limit.
                if (breaks == 0) {
                    int k;
                    for (k = lineStart; GameScreen.getTextWidth(fontId, text, lineStart, k - lineStart + 1) < lineLimit; ++k) {
                    }
                    lineEnd = k;
                    pos = k;
                }
                break;
            }
            // Indented lines count their indent in maxTextWidth, and the widest of them with
            // indent is also kept in extraWidth, which starts at indent itself.
            int lineWidth = GameScreen.getTextWidth(fontId, text, lineStart, lineEnd - lineStart);
            if (indented != 0) {
                extraWidth = Math.max(extraWidth, lineWidth + indent);
                maxTextWidth = Math.max(maxTextWidth, lineWidth + indent);
            } else {
                maxTextWidth = Math.max(maxTextWidth, lineWidth);
            }
            lines = GameScreen.appendString(lines, lineCount + 1, text.substring(lineStart, lineEnd));
            ++lineCount;
            // Drops the newline that ended this line so it does not begin the next one.
            if (pos < length && text.charAt(pos) == '\n') {
                ++pos;
            }
            // Sleeps 1 ms per line, giving other threads a turn during long wraps.
            try {
                Thread.sleep(1L);
                continue;
            } catch (InterruptedException interruptedException) {
                continue;
            }
        }
        int resultWidth;
        int resultHeight;
        // fitWidth reports the widest line; otherwise the requested width is reported.
        if (fitWidth) {
            resultWidth = maxTextWidth;
        } else {
            resultWidth = maxWidth;
        }
        // With indentTop the text sits beside the block, so the height is the larger of the two;
        // otherwise they stack and add. Example: 3 lines of 12 px with maxHeight 20 give 36 or 56.
        if (indentTop) {
            resultHeight = Math.max(lineCount * GameScreen.getCharHeight(fontId), maxHeight);
        } else {
            resultHeight = lineCount * GameScreen.getCharHeight(fontId) + maxHeight;
        }
        // Summary fields, space separated: line count, indented lines, widest indented width,
        // result width, result height.
        lines[0] = "" + lineCount + " " + indentedLines + " " + extraWidth + " " + resultWidth + " " + resultHeight;
        return lines;
    }

    private static String[] appendString(String[] array, int index, String value) {
        // Grows by five slots when index is past the end; callers must keep the returned array.
        if (array.length <= index) {
            String[] grown = new String[array.length + 5];
            System.arraycopy(array, 0, grown, 0, array.length);
            array = grown;
        }
        array[index] = value;
        return array;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static void setKeyMode(int mode) {
        // Clears held keys so a key down in the old mode is not still reported in the new one.
        keyState = 0;
        keyMode = mode;
    }

    public static void resetKeys() {
        // Drops held, pressed and buffered keys, and ignores new ones until the next update step.
        keyState = 0;
        keyPressedState = 0;
        keyBufferCount = 0;
        ignoreKeys = true;
    }

    // Records carry a two-byte header (1, 0) in front of the payload.
    public static void saveRecord(String name, byte[] data) {
        RecordStore recordStore = null;
        try {
            // true creates the store on the first save.
            recordStore = RecordStore.openRecordStore(name, true);
            // Record 1 must exist before setRecord can replace it, so an empty record is added to
            // a new store.
            if (recordStore.getNumRecords() < 1) {
                recordStore.addRecord(null, 0, 0);
            }
            byte[] record;
            (record = new byte[data.length + 2])[0] = 1;
            record[1] = 0;
            System.arraycopy(data, 0, record, 2, data.length);
            // Writes record id 1 over its previous contents; any exception is swallowed, so a
            // failed save is silent.
            recordStore.setRecord(1, record, 0, record.length);
        } catch (RecordStoreException recordStoreException) {
        } catch (Exception exception) {
        } finally {
            try {
                if (recordStore != null) {
                    recordStore.closeRecordStore();
                }
            } catch (Exception exception) {
            }
        }
    }

    public static byte[] loadRecord(String name) {
        RecordStore recordStore = null;
        try {
            // false makes a missing store throw RecordStoreException, which returns null like an
            // empty store.
            if ((recordStore = RecordStore.openRecordStore(name, false)) == null || recordStore.getNumRecords() < 1) {
                return null;
            }
            byte[] record;
            // Records without the 1, 0 header, or shorter than it, are treated as absent.
            if ((record = recordStore.getRecord(1)) == null || record.length < 2 || record[0] != 1 || record[1] != 0) {
                return null;
            }
            // Returns the payload with the header stripped; a saved empty array comes back as an
            // empty array.
            byte[] data = new byte[record.length - 2];
            System.arraycopy(record, 2, data, 0, data.length);
            return data;
        } catch (RecordStoreException recordStoreException) {
            return null;
        } catch (Exception exception) {
            return null;
        } finally {
            try {
                if (recordStore != null) {
                    recordStore.closeRecordStore();
                }
            } catch (Exception exception) {
            }
        }
    }

    public static Graphics getCurrentGraphics() {
        return graphics;
    }

    public static boolean clipTo(int x, int y, int width, int height, int[] savedClip) {
        // Saves the current clip into savedClip, then narrows the requested rectangle to it.
        // Example: clip 0,0,176,220 and request -5,10,20,8 give x 0, width 15.
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        savedClip[0] = clipX;
        savedClip[1] = clipY;
        savedClip[2] = clipWidth;
        savedClip[3] = clipHeight;
        if (x < clipX) {
            width -= clipX - x;
            x = clipX;
        }
        if (y < clipY) {
            height -= clipY - y;
            y = clipY;
        }
        if (x + width > clipX + clipWidth) {
            width = clipX + clipWidth - x;
        }
        if (y + height > clipY + clipHeight) {
            height = clipY + clipHeight - y;
        }
        // An empty intersection leaves the clip unchanged and returns false, so callers skip
        // drawing and do not restore.
        if (width > 0 && height > 0) {
            graphics.setClip(x, y, width, height);
            return true;
        }
        return false;
    }

    public static int getTextWidth(int fontIndex, String text, int start, int length) {
        // Bitmap fonts sum per-character advances (glyph width plus the font's spacing byte, or
        // spaceWidth when missing); system fonts measure with Font.substringWidth; unknown
        // negative ids give -1.
        if (fontIndex >= 0) {
            int width = 0;
            for (int i = 0; i < length; ++i) {
                width += GameScreen.getCharWidth(fontIndex, text.charAt(start + i));
            }
            return width;
        }
        int fontSlot;
        if (fontIndex == -1) {
            fontSlot = 0;
        } else if (fontIndex == -2) {
            fontSlot = 1;
        } else if (fontIndex == -3) {
            fontSlot = 2;
        } else {
            return -1;
        }
        return fonts[fontSlot].substringWidth(text, start, length);
    }

    private static int getCharWidth(int fontIndex, char character) {
        int charIndex;
        if (fontIndex >= 0) {
            // Font data layout: [0] image slot, [1] line height, [2] signed spacing, [3] baseline
            // distance from the top, then five bytes per charset character: source x, source y,
            // width, height and height above the baseline.
            byte[] fontData = (byte[]) resources[fontIndex];
            if ((charIndex = imageCharsets[fontData[0]].indexOf(character)) != -1) {
                // Width byte plus spacing, so a 5-pixel glyph with spacing 1 advances 6.
                return (fontData[4 + charIndex * 5 + 2] & 0xFF) + fontData[2];
            }
            return spaceWidth;
        }
        int fontSlot;
        if (fontIndex == -1) {
            fontSlot = 0;
        } else if (fontIndex == -2) {
            fontSlot = 1;
        } else if (fontIndex == -3) {
            fontSlot = 2;
        } else {
            return -1;
        }
        return fonts[fontSlot].charWidth(character);
    }

    public static int getCharHeight(int fontId) {
        // A bitmap font's line height is its unsigned byte 1.
        if (fontId >= 0) {
            byte[] data = (byte[]) resources[fontId];
            return data[1] & 0xFF;
        }
        int fontSlot;
        if (fontId == -1) {
            fontSlot = 0;
        } else if (fontId == -2) {
            fontSlot = 1;
        } else if (fontId == -3) {
            fontSlot = 2;
        } else {
            return -1;
        }
        return fonts[fontSlot].getHeight();
    }

    public static void setFontAndMode(int font, int mode) {
        // Changing the font also resets the main colour to defaultColor, so setColor(0, ...) must
        // come after it.
        fontIndex = font;
        outlineMode = mode;
        colors[0] = defaultColor;
    }

    public static int getFontIndex() {
        return fontIndex;
    }

    public static void setColor(int index, int color) {
        colors[index] = color;
    }

    public static void drawText(String text, int start, int length, int x, int y, int anchor) {
        int fontSlot;
        if (fontIndex >= 0) {
            byte[] fontData = (byte[]) resources[fontIndex];
            // Anchor bits move x left by the full or half width (RIGHT, HCENTER) and y up by the
            // line height, half of it or the baseline (BOTTOM, VCENTER, BASELINE); otherwise x, y
            // is the top left.
            if ((anchor & 8) == 8) {
                x -= GameScreen.getTextWidth(fontIndex, text, start, length);
            } else if ((anchor & 1) == 1) {
                x -= GameScreen.getTextWidth(fontIndex, text, start, length) / 2;
            }
            if ((anchor & 0x20) == 32) {
                y -= GameScreen.getCharHeight(fontIndex);
            } else if ((anchor & 2) == 2) {
                y -= GameScreen.getCharHeight(fontIndex) / 2;
            } else if ((anchor & 0x40) == 64) {
                y -= fontData[3];
            }
            for (int i = 0; i < length; ++i) {
                int charIndex;
                char character = text.charAt(start + i);
                // Each glyph is drawn by clipping to its rectangle and drawing the whole font
                // image shifted so the glyph's source x, y lands there; glyphY places its top so
                // that every glyph rests on the baseline.
                if ((charIndex = imageCharsets[fontData[0]].indexOf(character)) != -1) {
                    int glyph;
                    int glyphWidth = fontData[(glyph = 4 + charIndex * 5) + 2] & 0xFF;
                    int glyphHeight = fontData[glyph + 3] & 0xFF;
                    int glyphY = y + fontData[3] - fontData[glyph + 4];
                    // The old clip is restored only when clipTo narrowed it; a glyph wholly
                    // outside the clip is skipped but still advances x.
                    if (GameScreen.clipTo(x, glyphY, glyphWidth, glyphHeight, clipBuffer)) {
                        graphics.drawImage(images[fontData[0]], x - (fontData[glyph + 0] & 0xFF), glyphY - (fontData[glyph + 1] & 0xFF), 20);
                        graphics.setClip(clipBuffer[0], clipBuffer[1], clipBuffer[2], clipBuffer[3]);
                    }
                    x += glyphWidth + fontData[2];
                    continue;
                }
                x += spaceWidth;
            }
            return;
        }
        // System fonts use ids -1, -2 and -3; any other negative id draws nothing.
        if (fontIndex == -1) {
            fontSlot = 0;
        } else if (fontIndex == -2) {
            fontSlot = 1;
        } else {
            if (fontIndex != -3) {
                return;
            }
            fontSlot = 2;
        }
        // Graphics.drawString rejects VCENTER for text, so it is turned into TOP with y raised by
        // half the font height.
        if ((anchor & 2) == 2) {
            anchor = anchor & 0xFFFFFFFD | 0x10;
            y -= GameScreen.getCharHeight(fontIndex) / 2;
        }
        graphics.setFont(fonts[fontSlot]);
        // Effects are drawn first in colors[1] so the main text in colors[0] lands on top.
        if (outlineMode != 1) {
            graphics.setColor(colors[1]);
            switch (outlineMode) {
                case 2: {
                    graphics.drawSubstring(text, start, length, x + 1, y + 1, anchor);
                    break;
                }
                case 3: {
                    // Four one-pixel offsets around the text form the outline.
                    int step = 0;
                    while (step < 4) {
                        int offsetX = x + (step & 1) * (step - 2);
                        step++;
                        graphics.drawSubstring(text, start, length, offsetX, y + (step & 1) * (step - 2), anchor);
                    }
                    break;
                }
            }
        }
        graphics.setColor(colors[0]);
        graphics.drawSubstring(text, start, length, x, y, anchor);
    }

    public static void addGroup(int id) {
        Integer key;
        // Negative ids are ignored; Integer equality keeps an id from being queued twice, and
        // queuing it for load cancels a pending unload of it.
        if (id < 0) {
            return;
        }
        if (!loadSet.contains(key = new Integer(id))) {
            loadSet.addElement(key);
        }
        unloadSet.removeElement(key);
    }

    public static void addUnload(int id) {
        Integer key;
        // Queuing for unload likewise cancels a pending load of the same id.
        if (id < 0) {
            return;
        }
        if (!unloadSet.contains(key = new Integer(id))) {
            unloadSet.addElement(key);
        }
        loadSet.removeElement(key);
    }

    public static Object getResource(int id) {
        // Returns null for negative ids and before the index has been read.
        if (id < 0) {
            return null;
        }
        if (resources != null) {
            return resources[id];
        }
        return null;
    }

    private static void setResource(int id, Object data) {
        // The loaded flag follows whether data is non-null, so a failed read leaves the resource
        // unloaded.
        if (id < 0) {
            return;
        }
        resources[id] = data;
        loaded[id] = data != null;
    }

    public static boolean isLoaded(int id) {
        if (id < 0) {
            return false;
        }
        // false before the index exists.
        if (loaded != null && loaded[id]) {
            return true;
        }
        return false;
    }

    private static void skipFully(DataInputStream dataInputStream, int count) throws IOException {
        // skipBytes may skip fewer bytes than asked, so it repeats until count bytes are passed.
        int skipped = 0;
        while (skipped < count) {
            skipped += dataInputStream.skipBytes(count - skipped);
        }
    }

    private static byte[] readFully(InputStream inputStream, int length) throws IOException {
        // -1 reads to the end of the stream in 1 KB chunks; any other length loops until the array
        // is full, since read may return fewer bytes.
        if (length == -1) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int read;
            while ((read = inputStream.read(buffer)) >= 0) {
                byteArrayOutputStream.write(buffer, 0, read);
            }
            return byteArrayOutputStream.toByteArray();
        }
        byte[] data = new byte[length];
        int offset = 0;
        while (offset < data.length) {
            offset += inputStream.read(data, offset, data.length - offset);
        }
        return data;
    }

    private static void loadResourceIndex() {
        // Reads the index only once; later calls return at once.
        if (resourceNames != null) {
            return;
        }
        try {
            DataInputStream indexStream;
            int fileCount;
            // Index layout: short file count, then per file a UTF name, int offset and int length;
            // short resource count, then per resource a type byte, part-count byte, main file
            // short and part file shorts; short chunk count, then per chunk a type short and file
            // short.
            resourceNames = new String[(fileCount = (indexStream = new DataInputStream(midlet.getClass().getResourceAsStream("/a"))).readShort())];
            resourceOffsets = new int[fileCount * 2];
            for (int i = 0; i < fileCount; ++i) {
                resourceNames[i] = indexStream.readUTF();
                resourceOffsets[i * 2 + 0] = indexStream.readInt();
                resourceOffsets[i * 2 + 1] = indexStream.readInt();
            }
            int resourceCount;
            resourceInfo = new short[(resourceCount = indexStream.readShort())][];
            resources = new Object[resourceCount];
            loaded = new boolean[resourceCount];
            for (int i = 0; i < resourceCount; ++i) {
                short type = indexStream.readByte();
                int partCount = indexStream.readByte();
                resourceInfo[i] = new short[2 + partCount];
                resourceInfo[i][0] = type;
                resourceInfo[i][1] = indexStream.readShort();
                for (int j = 0; j < partCount; ++j) {
                    resourceInfo[i][2 + j] = indexStream.readShort();
                }
            }
            int chunkCount;
            short[] chunkTypes = new short[chunkCount = indexStream.readShort()];
            short[] chunkFiles = new short[chunkCount];
            for (int i = 0; i < chunkCount; ++i) {
                chunkTypes[i] = indexStream.readShort();
                chunkFiles[i] = indexStream.readShort();
            }
            indexStream.close();
            // Each global chunk is offered to the loaders until one reports it handled, then its
            // stream is closed.
            for (int i = 0; i < chunkFiles.length; ++i) {
                DataInputStream chunkStream;
                if ((chunkStream = GameScreen.openResource(chunkFiles[i])) != null) {
                    for (int j = 0; j < loaders.length && !loaders[j].readGlobalChunk(chunkStream, chunkTypes[i]); ++j) {
                    }
                    chunkStream.close();
                }
            }
            // Chunk -1 runs last and allocates the sprite tables, filling them with -1.
            loaders[0].readGlobalChunk(null, -1);
            return;
        } catch (IOException iOException) {
            return;
        }
    }

    private static void processLoads() {
        // Parts are ordered by file and offset so each file is read front to back.
        Vector<int[]> vector = new Vector<int[]>();
        // Each wanted, not yet loaded resource adds one entry per piece, {resource id, part, file
        // entry}, with part -1 for the main piece.
        for (int i = 0; i < loadSet.size(); ++i) {
            int resourceId = (Integer) loadSet.elementAt(i);
            if (loaded[resourceId]) continue;
            int searchStart = 0;
            for (int part = -1; part < resourceInfo[resourceId].length - 2; ++part) {
                int fileIndex = part == -1 ? resourceInfo[resourceId][1] : resourceInfo[resourceId][2 + part];
                int insertAt = vector.size();
                // A piece goes before the first entry of the same file with a larger offset, or
                // after the last entry of that file's run, or at the end when the file is not in
                // the list yet.
                for (int k = searchStart; k < vector.size(); ++k) {
                    boolean sameFile = resourceNames[fileIndex].equals(resourceNames[vector.elementAt(k)[2]]);
                    boolean lastOfFile = k == vector.size() - 1 ? true : !resourceNames[fileIndex].equals(resourceNames[vector.elementAt(k + 1)[2]]);
                    if (sameFile && resourceOffsets[fileIndex * 2 + 0] < resourceOffsets[vector.elementAt(k)[2] * 2 + 0]) {
                        insertAt = k;
                        break;
                    }
                    if (!sameFile || !lastOfFile) continue;
                    insertAt = k + 1;
                    break;
                }
                if (part == -1) {
                    // Extra parts search only after their main piece, so they are read after it
                    // and loadResourceData can use the header that readResourceObject stored.
                    searchStart = insertAt + 1;
                }
                int[] entry = new int[]{resourceId, part, fileIndex};
                vector.insertElementAt(entry, insertAt);
            }
        }
        try {
            int streamPos = 0;
            DataInputStream dataInputStream = null;
            String openFile = null;
            for (int n = 0; n < vector.size(); ++n) {
                int[] entry;
                int resourceId = (entry = vector.elementAt(n))[0];
                int fileIndex = entry[2];
                String fileName = resourceNames[fileIndex];
                int offset = resourceOffsets[fileIndex * 2 + 0];
                int size = resourceOffsets[fileIndex * 2 + 1];
                // Reuses the open stream when the next piece lies further along the same file,
                // skipping the gap; otherwise the stream is closed and the piece's file is opened
                // at its offset.
                if (dataInputStream != null && fileName.equals(openFile) && streamPos <= offset) {
                    GameScreen.skipFully(dataInputStream, offset - streamPos);
                } else {
                    if (dataInputStream != null) {
                        dataInputStream.close();
                        dataInputStream = null;
                    }
                    if (offset != -1 && size != 0) {
                        dataInputStream = GameScreen.openResource(fileIndex);
                    }
                }
                boolean done = false;
                // Main pieces become the resource object; offset -1 replaces the stream with a
                // fresh one over the whole file.
                if (entry[1] == -1) {
                    if (offset == -1) {
                        dataInputStream = new DataInputStream(midlet.getClass().getResourceAsStream("/" + fileName));
                    }
                    for (int i = 0; i < loaders.length; ++i) {
                        Object resourceObject;
                        // A size of 0 passes a null stream, so a loader can build the object from
                        // the index alone.
                        if ((resourceObject = loaders[i].readResourceObject(size != 0 ? dataInputStream : null, size, resourceInfo[resourceId][0], resourceId)) != null) {
                            resources[resourceId] = resourceObject;
                            done = true;
                            break;
                        }
                    }
                } else if (size != 0) {
                    // Extra parts are stored by the loader itself; size -1 also passes the file
                    // name.
                    for (int i = 0; i < loaders.length && !(done = loaders[i].loadResourceData(dataInputStream, size == -1 ? fileName : null, size, resourceInfo[resourceId][0], resourceId, entry[1])); ++i) {
                    }
                }
                // Unhandled pieces are skipped so the stream stays at offset + size; handled
                // pieces must consume exactly size bytes, or later pieces of the same file are
                // read from the wrong position.
                if (!done && offset != -1) {
                    GameScreen.skipFully(dataInputStream, size);
                }
                if (dataInputStream == null) continue;
                openFile = fileName;
                streamPos = offset + size;
            }
            if (dataInputStream != null) {
                dataInputStream.close();
            }
        } catch (IOException iOException) {
        }
        // Every queued id is marked loaded, including ids whose read failed or threw, and the
        // queue is emptied.
        for (int n = 0; n < loadSet.size(); ++n) {
            int resourceId = (Integer) loadSet.elementAt(n);
            loaded[resourceId] = true;
        }
        loadSet.removeAllElements();
    }

    private static void processUnloads() {
        // Each loaded id is offered to the loaders for type-specific cleanup, then its slot and
        // flag are cleared whether or not a loader handled it.
        for (int i = 0; i < unloadSet.size(); ++i) {
            int resourceId = (Integer) unloadSet.elementAt(i);
            if (!loaded[resourceId]) continue;
            short type = resourceInfo[resourceId][0];
            int j = 0;
            while (j < loaders.length && !loaders[j].unloadResource(type, resourceId)) {
                ++j;
            }
            resources[resourceId] = null;
            loaded[resourceId] = false;
        }
        unloadSet.removeAllElements();
    }

    private static short readShortAt(byte[] data, int offset) {
        // Big-endian signed 16-bit value; the low byte is masked so its sign does not spread into
        // the high byte.
        return (short) (data[offset] << 8 | data[offset + 1] & 0xFF);
    }

    private static DataInputStream openResource(int fileIndex) throws IOException {
        DataInputStream dataInputStream = null;
        // Length 0 returns null without opening the file; offset -1 leaves the stream at the file
        // start.
        if (resourceOffsets[fileIndex * 2 + 1] != 0) {
            InputStream inputStream = midlet.getClass().getResourceAsStream("/" + resourceNames[fileIndex]);
            dataInputStream = new DataInputStream(inputStream);
            if (resourceOffsets[fileIndex * 2 + 0] != -1) {
                GameScreen.skipFully(dataInputStream, resourceOffsets[fileIndex * 2 + 0]);
            }
        }
        return dataInputStream;
    }

    public final boolean readGlobalChunk(DataInputStream dataInputStream, int chunkType) throws IOException {
        boolean handled = false;
        switch (chunkType) {
            // Chunk -1 comes with a null stream from loadResourceIndex; 92 index shorts cover
            // frame ids 318 to 363 and 2226 module bytes cover module ids 0 to 317.
            case -1: {
                GameScreen.spriteIndex = new short[46 * 2];
                GameScreen.spriteData = new byte[318 * 7];
                GameScreen.spriteImages = new Image[19];
                for (int i = 0; i < GameScreen.spriteIndex.length; ++i) {
                    GameScreen.spriteIndex[i] = -1;
                }
                for (int i = 0; i < GameScreen.spriteData.length; ++i) {
                    GameScreen.spriteData[i] = -1;
                }
                break;
            }
            case 4: {
                // String chunk: block count as a byte, then the size of the global strings table;
                // handled stays false here.
                GameScreen.stringSlots = dataInputStream.readByte();
                GameScreen.strings = new String[dataInputStream.readShort()];
                break;
            }
            case 6: {
                // Sprite-group chunk: short group count, then per group a short size and that many
                // resource ids.
                GameScreen.spriteGroups = new short[dataInputStream.readShort()][];
                for (int i = 0; i < GameScreen.spriteGroups.length; ++i) {
                    int groupSize = dataInputStream.readShort();
                    GameScreen.spriteGroups[i] = new short[groupSize];
                    for (int j = 0; j < groupSize; ++j) {
                        GameScreen.spriteGroups[i][j] = dataInputStream.readShort();
                    }
                }
                handled = true;
                break;
            }
            case 7: {
                int imageCount;
                // Font-image chunk: byte count of bitmap-font image slots.
                GameScreen.images = new Image[imageCount = dataInputStream.readByte()];
                GameScreen.imageCharsets = new String[imageCount];
                handled = true;
                break;
            }
            default: {
                break;
            }
        }
        return handled;
    }

    public final Object readResourceObject(DataInputStream dataInputStream, int length, int type, int resourceId) throws IOException {
        switch (type) {
            case 2: {
                // Sprite header: byte image count, short first image slot, short frame count,
                // short frame-data length, short module count.
                int imageCount = dataInputStream.readByte();
                short firstImage = dataInputStream.readShort();
                short frameCount = dataInputStream.readShort();
                int dataLength = dataInputStream.readShort();
                int moduleCount = dataInputStream.readShort();
                for (int i = 0; i < frameCount; ++i) {
                    short frameId = dataInputStream.readShort();
                    // Frame ids start at 318; the stored offset gains 4 because the returned array
                    // starts with four extra header bytes. Example: frame 320 at offset 10 fills
                    // spriteIndex[4] and [5] with this id and 14.
                    GameScreen.spriteIndex[(frameId - 318 << 1) + 0] = (short) resourceId;
                    GameScreen.spriteIndex[(frameId - 318 << 1) + 1] = (short) (dataInputStream.readShort() + 4);
                }
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(4 + dataLength);
                DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                // The returned data begins with the first and one-past-last image slots, which
                // unloadResource and loadResourceData read back.
                dataOutputStream.writeShort(firstImage);
                dataOutputStream.writeShort(firstImage + imageCount);
                for (int i = 0; i < dataLength; ++i) {
                    dataOutputStream.writeByte(dataInputStream.readByte());
                }
                // Each module record is a short index followed by seven bytes.
                int base = 0;
                // moduleCount << 3 iterations: each group of eight reads a module id, turned into
                // a byte offset, then seven data bytes; 2 modules take 16 iterations.
                for (int i = 0; i < moduleCount << 3; ++i) {
                    if ((i & 7) == 0) {
                        base = 7 * dataInputStream.readShort();
                    } else {
                        GameScreen.spriteData[base + (i & 7) - 1] = dataInputStream.readByte();
                    }
                }
                return byteArrayOutputStream.toByteArray();
            }
            case 3: {
                // Type 3 keeps a placeholder object; its bytes arrive through loadResourceData,
                // which replaces it.
                return new Object();
            }
            case 4: {
                // String resource: short count, short first index, then stringSlots + 1 ints of
                // block offsets measured from the end of that table, the last being the total
                // size.
                short count = dataInputStream.readShort();
                short start = dataInputStream.readShort();
                int blockOffset = -999999;
                int blockLength = -999999;
                int nextOffset = 0;
                // stringIndex selects which of the stringSlots blocks is kept.
                for (int i = 0; i < GameScreen.stringSlots + 1; ++i) {
                    if (i == GameScreen.stringIndex) {
                        blockOffset = dataInputStream.readInt();
                        continue;
                    }
                    nextOffset = dataInputStream.readInt();
                    if (i != GameScreen.stringIndex + 1) continue;
                    blockLength = nextOffset - blockOffset;
                }
                // Skips to the chosen block, reads it, then skips what follows. Example: offsets
                // 0, 120, 250 with stringIndex 1 give blockOffset 120, blockLength 130, nextOffset
                // 250, so 120 bytes are skipped before and none after.
                if (!stringsPending) {
                    GameScreen.skipFully(dataInputStream, blockOffset);
                    for (int i = 0; i < count; ++i) {
                        if (GameScreen.strings[start + i] == placeholder) {
                            GameScreen.strings[start + i] = dataInputStream.readUTF();
                            continue;
                        }
                        dataInputStream.readUTF();
                    }
                    GameScreen.skipFully(dataInputStream, nextOffset - (blockOffset + blockLength));
                } else {
                    // Table mode reads the blocks one after another into stringTable and turns
                    // itself off, so it applies to one load.
                    stringTable = new String[stringSlots][count];
                    for (int slot = 0; slot < stringSlots; ++slot) {
                        for (int i = 0; i < count; ++i) {
                            stringTable[slot][i] = dataInputStream.readUTF();
                        }
                    }
                    stringsPending = false;
                }
                // The {start, count} range is what unloadResource clears.
                return new short[]{start, count};
            }
            case 7: {
                // Font descriptor: byte image slot, UTF charset, then line height, spacing and
                // baseline bytes and five glyph bytes per charset character.
                byte imageSlot = dataInputStream.readByte();
                GameScreen.imageCharsets[imageSlot] = dataInputStream.readUTF();
                byte[] data = new byte[4 + GameScreen.imageCharsets[imageSlot].length() * 5];
                data[0] = imageSlot;
                data[1] = dataInputStream.readByte();
                data[2] = dataInputStream.readByte();
                data[3] = dataInputStream.readByte();
                for (int k = 0; k < GameScreen.imageCharsets[imageSlot].length() * 5; ++k) {
                    data[4 + k] = dataInputStream.readByte();
                }
                return data;
            }
            default: {
                // Other types keep the raw bytes, reading to the end when length is -1.
                return GameScreen.readFully(dataInputStream, length);
            }
        }
    }

    public final boolean loadResourceData(DataInputStream dataInputStream, String fileName, int length, int type, int resourceId, int part) throws IOException {
        boolean handled = false;
        switch (type) {
            case 2: {
                // Part p of a sprite resource becomes image slot first image + p, read from the
                // header stored by readResourceObject.
                byte[] header = (byte[]) GameScreen.getResource(resourceId);
                int imageSlot = GameScreen.readShortAt(header, 0) + part;
                // Images come from the stream, or by path when no stream was opened.
                if (dataInputStream != null) {
                    byte[] imageData = GameScreen.readFully(dataInputStream, length);
                    spriteImages[imageSlot] = Image.createImage(imageData, 0, imageData.length);
                } else {
                    spriteImages[imageSlot] = Image.createImage("/" + fileName);
                }
                handled = true;
                break;
            }
            case 8:
            case 3: {
                // Types 3 and 8 store raw bytes; with no stream the whole file is read by path.
                if (dataInputStream != null) {
                    GameScreen.loadImageData(GameScreen.readFully(dataInputStream, length), resourceId, null);
                } else {
                    GameScreen.loadImageData(null, resourceId, "/" + fileName);
                }
                handled = true;
                break;
            }
            case 7: {
                // A font's image goes into the slot named by its descriptor.
                byte[] fontData = (byte[]) GameScreen.getResource(resourceId);
                byte imageSlot = fontData[0];
                if (dataInputStream != null) {
                    byte[] imageData = GameScreen.readFully(dataInputStream, length);
                    GameScreen.images[imageSlot] = Image.createImage(imageData, 0, imageData.length);
                } else {
                    GameScreen.images[imageSlot] = Image.createImage("/" + fileName);
                }
                handled = true;
                break;
            }
            default: {
                break;
            }
        }
        return handled;
    }

    public final boolean unloadResource(int type, int resourceId) {
        boolean handled = false;
        switch (type) {
            // Type 3 needs no cleanup beyond what processUnloads clears.
            case 3: {
                handled = true;
                break;
            }
            case 2: {
                byte[] header = (byte[]) resources[resourceId];
                // Frees the frame index entries owned by this resource, then its modules and
                // images.
                for (int i = 0; i < spriteIndex.length; i += 2) {
                    if (spriteIndex[i] != resourceId) continue;
                    spriteIndex[i] = -1;
                    spriteIndex[i + 1] = -1;
                }
                short firstImage = GameScreen.readShortAt(header, 0);
                short endImage = GameScreen.readShortAt(header, 2);
                // A module belongs to the resource when its image slot lies within [first, end);
                // its seven bytes go back to -1.
                for (int i = 0; i < spriteData.length; i += 7) {
                    byte imageSlot = GameScreen.spriteData[i + 6];
                    if (imageSlot < firstImage || imageSlot >= endImage) continue;
                    for (int j = 0; j < 7; ++j) {
                        GameScreen.spriteData[i + j] = -1;
                    }
                }
                endImage = GameScreen.readShortAt(header, 2);
                for (int slot = GameScreen.readShortAt(header, 0); slot < endImage; ++slot) {
                    GameScreen.spriteImages[slot] = null;
                }
                handled = true;
                break;
            }
            case 4: {
                short[] range = (short[]) resources[resourceId];
                // Nulls count strings from start so a later load of the resource fills them again.
                for (int i = range[0]; i < range[1] + range[0]; ++i) {
                    GameScreen.strings[i] = null;
                }
                handled = true;
                break;
            }
            case 7: {
                byte[] fontData = (byte[]) GameScreen.getResource(resourceId);
                // Clears both the charset and the image of the font's slot.
                byte imageSlot = fontData[0];
                GameScreen.imageCharsets[imageSlot] = null;
                GameScreen.images[imageSlot] = null;
                handled = true;
                break;
            }
            default: {
                break;
            }
        }
        return handled;
    }

    public static void loadSpriteGroup(int group) {
        // Only queues the ids; they load on the next pass of the main loop, when hasPending sees
        // them.
        short[] members = spriteGroups[group];
        for (int i = 0; i < members.length; ++i) {
            GameScreen.addGroup(members[i]);
        }
    }

    // Frame ids below 318 are single modules; higher ids are frames inside a loaded sprite resource.
    public static void drawSpriteFrame(int x, int y, int frame) {
        byte[] frameData = null;
        int kind;
        int wordSize;
        int pos;
        if (frame < 318) {
            kind = -99;
            wordSize = 0;
            pos = 0;
        } else {
            // Frame header byte: the low two bits are the kind, 0 for a single module and 1 for a
            // composite; bit 4 selects 16-bit values instead of signed bytes.
            pos = spriteIndex[(frame - 318 << 1) + 1];
            byte header;
            kind = (header = (frameData = (byte[]) resources[spriteIndex[(frame - 318 << 1) + 0]])[pos++]) & 3;
            wordSize = (header & 4) != 0 ? 2 : 1;
        }
        if (kind == 0 || kind == -99) {
            Image image;
            if (kind == 0) {
                // Module frames hold six values in drawParams order followed by a 16-bit image
                // slot.
                if (wordSize == 2) {
                    for (int i = 0; i < 6; ++i) {
                        GameScreen.drawParams[i] = (short) (frameData[pos] << 8 | frameData[pos + 1] & 0xFF);
                        pos += 2;
                    }
                } else {
                    for (int i = 0; i < 6; ++i) {
                        GameScreen.drawParams[i] = frameData[pos++];
                    }
                }
                image = spriteImages[(short) (frameData[pos] << 8 | frameData[pos + 1] & 0xFF)];
            } else {
                // Modules read width, height and source x and y unsigned, and the offsets signed.
                int base = frame * 7;
                GameScreen.drawParams[0] = (short) (spriteData[base + 0] & 0xFF);
                GameScreen.drawParams[1] = (short) (spriteData[base + 1] & 0xFF);
                GameScreen.drawParams[2] = spriteData[base + 2];
                GameScreen.drawParams[3] = spriteData[base + 3];
                GameScreen.drawParams[4] = (short) (spriteData[base + 4] & 0xFF);
                GameScreen.drawParams[5] = (short) (spriteData[base + 5] & 0xFF);
                image = spriteImages[spriteData[base + 6]];
            }
            // The signed offsets move the region so the frame's anchor point lands on x, y.
            int drawX = x - GameScreen.drawParams[2];
            int drawY = y - GameScreen.drawParams[3];
            short width = GameScreen.drawParams[0];
            short height = GameScreen.drawParams[1];
            // Empty modules draw nothing and leave any pending transform for the next drawn
            // region.
            if (width > 0 && height > 0) {
                // A pending transform is used by one drawn region and then cleared; in a composite
                // it goes to the first part drawn.
                if (GameScreen.pendingTransform != -1) {
                    GameScreen.graphics.drawRegion(image, GameScreen.drawParams[4], GameScreen.drawParams[5], width, height, GameScreen.pendingTransform, drawX, drawY, 20);
                    pendingTransform = -1;
                    return;
                }
                GameScreen.graphics.drawRegion(image, GameScreen.drawParams[4], GameScreen.drawParams[5], width, height, 0, drawX, drawY, 20);
            }
            return;
        }
        if (kind == 1) {
            // Composite frames skip the four bound values, then hold a 16-bit part count and per
            // part dx, dy and frame id, each drawn recursively relative to x, y.
            int offset = pos + wordSize * 4;
            short partCount = GameScreen.readShortAt(frameData, offset);
            offset += 2;
            if (wordSize == 2) {
                for (int i = 0; i < partCount; ++i) {
                    GameScreen.drawSpriteFrame(x + GameScreen.readShortAt(frameData, offset),
                            y + GameScreen.readShortAt(frameData, offset + 2),
                            GameScreen.readShortAt(frameData, offset + 4));
                    offset += 6;
                }
                return;
            }
            for (int i = 0; i < partCount; ++i) {
                // The byte form reads dx, dy and frame id as signed bytes.
                GameScreen.drawSpriteFrame(x + frameData[offset++], y + frameData[offset++], frameData[offset++]);
            }
        }
    }

    public static void drawSprite(int x, int y, int frame, int anchor) {
        // Positions by the frame's bounds: offsets added, then HCENTER or RIGHT and VCENTER or
        // BOTTOM pull left and up. Example: anchor 33 (HCENTER|BOTTOM), width 20, height 30,
        // offsets 0 draws at x-10, y-30.
        int drawX = x + GameScreen.getSpriteInfo(frame, 2);
        int drawY = y + GameScreen.getSpriteInfo(frame, 3);
        if ((anchor & 1) == 1) {
            drawX -= GameScreen.getSpriteInfo(frame, 0) / 2;
        }
        if ((anchor & 8) == 8) {
            drawX -= GameScreen.getSpriteInfo(frame, 0);
        }
        if ((anchor & 2) == 2) {
            drawY -= GameScreen.getSpriteInfo(frame, 1) / 2;
        }
        if ((anchor & 0x20) == 32) {
            drawY -= GameScreen.getSpriteInfo(frame, 1);
        }
        GameScreen.drawSpriteFrame(drawX, drawY, frame);
    }

    public static int getSpriteInfo(int frame, int field) {
        // For modules, fields 0 width, 1 height, 2 and 3 signed offsets, 4 and 5 source position,
        // 6 image slot; frames return their field-th value after the header byte.
        if (frame < 318) {
            if (field != 2 && field != 3) {
                return spriteData[frame * 7 + field] & 0xFF;
            }
            return spriteData[frame * 7 + field];
        }
        int pos = spriteIndex[(frame - 318 << 1) + 1];
        byte[] frameData = (byte[]) resources[spriteIndex[(frame - 318 << 1) + 0]];
        int wordSize = (frameData[pos++] & 4) != 0 ? 2 : 1;
        if (wordSize == 2) {
            int offset = pos + (field << 1);
            return (short) (frameData[offset] << 8 | frameData[offset + 1] & 0xFF);
        }
        return frameData[pos + field];
    }

    // Returns two values of a composite frame packed into the high and low 16 bits.
    public static int getSpriteValue(int frame, int index) {
        // Only composite frames carry points, stored after the part list; other kinds return 0.
        int pos = spriteIndex[(frame - 318 << 1) + 1];
        byte[] frameData = (byte[]) resources[spriteIndex[(frame - 318 << 1) + 0]];
        byte header = frameData[pos++];
        int kind = header & 3;
        int wordSize = (header & 4) != 0 ? 2 : 1;
        if (kind == 1) {
            int offset = pos + wordSize * 4;
            short partCount = GameScreen.readShortAt(frameData, offset);
            offset += 2;
            int pointsStart = offset + wordSize * 3 * partCount;
            int pointOffset = pointsStart + wordSize * 2 * index;
            if (wordSize == 1) {
                // The first value fills the high half with its sign and the second is
                // sign-extended into the low half, so bytes -2 and 5 give 0xFFFE0005, which >> 16
                // and a cast to short split back.
                return frameData[pointOffset] << 16 & 0xFFFF0000 | frameData[pointOffset + 1] & 0xFFFF;
            }
            return GameScreen.readShortAt(frameData, pointOffset) << 16 & 0xFFFF0000 | GameScreen.readShortAt(frameData, pointOffset + 2) & 0xFFFF;
        }
        return 0;
    }

    public static int getSpriteShort(int frame, int index) {
        // Reads the big-endian value three bytes past the frame start plus 2 * index, without
        // looking at the header.
        int pos = spriteIndex[(frame - 318 << 1) + 1];
        byte[] frameData = (byte[]) resources[spriteIndex[(frame - 318 << 1) + 0]];
        pos += 3;
        int offset = pos + (index << 1);
        return frameData[offset] << 8 | frameData[offset + 1] & 0xFF;
    }

    /**
     * The next drawSpriteFrame draws its region with this Sprite transform, then resets it.
     */
    public static void setPendingTransform(int transform) {
        pendingTransform = transform;
    }

    public static void setStringIndex(int index) {
        // Takes effect for string resources loaded after the call; loaded ones keep their block.
        GameScreen.stringIndex = index;
    }

    public static int getStringIndex() {
        return stringIndex;
    }

    public static void enableStringTable() {
        GameScreen.stringsPending = true;
    }

    public static String[][] getStringTable() {
        return GameScreen.stringTable;
    }

    public static String getString(int id) {
        // null while the string's resource is not loaded.
        return strings[id];
    }

    // Replaces %1, %2, ... with the matching substitution.
    public static String formatString(int id, String[] substitutions) {
        int marker;
        String string = GameScreen.getString(id);
        StringBuffer stringBuffer = new StringBuffer(string.length());
        int pos = 0;
        // 37 is '%' and the digit after it picks the substitution, '1' (49) for index 0. Example:
        // "Score %1" with {"42"} gives "Score 42".
        while ((marker = string.indexOf(37, pos)) != -1) {
            stringBuffer.append(string.substring(pos, marker));
            stringBuffer.append(substitutions[string.charAt(marker + 1) - 49]);
            pos = marker + 2;
        }
        stringBuffer.append(string.substring(pos));
        return stringBuffer.toString();
    }

    public static void setEffectsEnabled(boolean enabled) {
        // Stopping happens before the flag changes because stopSound acts only while effects are
        // enabled.
        if (RenderFlags.ENABLED) {
            if (!enabled) {
                GameScreen.stopSound();
            }
            GameScreen.effectsEnabled = enabled;
        }
    }

    public static void setMusicEnabled(boolean enabled) {
        // Same order as for effects: stopMidi acts only while music is enabled.
        if (!enabled) {
            GameScreen.stopMidi();
        }
        GameScreen.musicEnabled = enabled;
    }

    public static boolean isMusicEnabled() {
        return musicEnabled;
    }

    private static void loadImageData(byte[] data, int resourceId, String resourcePath) {
        // Without given bytes the file is read by path; on any failure data stays null and the
        // resource is marked unloaded.
        if (data == null) {
            InputStream inputStream = midlet.getClass().getResourceAsStream(resourcePath);
            try {
                data = GameScreen.readFully(inputStream, -1);
            } catch (Exception exception) {
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (Exception exception) {
                }
            }
        }
        GameScreen.setResource(resourceId, data);
    }

    public static void playMidi(int midiIndex, int loopCount) {
        synchronized (audioLock) {
            // While suspended only a looping request (-1) is kept in pendingMusic for later; a
            // one-shot tune is dropped.
            if (suspended) {
                if (loopCount == -1) {
                    pendingMusic = midiIndex;
                } else {
                    pendingMusic = -1;
                }
                return;
            }
            pendingMusic = -1;
            byte[] midiData;
            // Does nothing when the resource is not loaded.
            if ((midiData = (byte[]) GameScreen.getResource(midiIndex)) == null) {
                return;
            }
            GameScreen.stopMidi();
            if (GameScreen.musicEnabled) {
                try {
                    // Only looping music is remembered in midiId, so a pause can record it for
                    // restarting.
                    if (loopCount == -1) {
                        midiId = midiIndex;
                    }
                    midiPlayer = Manager.createPlayer(new ByteArrayInputStream(midiData), "audio/midi");
                    midiPlayer.prefetch();
                    VolumeControl volumeControl;
                    if ((volumeControl = (VolumeControl) midiPlayer.getControl("VolumeControl")) != null) {
                        volumeControl.setLevel(GameScreen.volume);
                    }
                    midiPlayer.setLoopCount(loopCount);
                    midiPlayer.start();
                    return;
                } catch (Exception exception) {
                    return;
                }
            }
        }
    }

    public static void stopMidi() {
        synchronized (audioLock) {
            GameScreen.pendingMusic = -1;
            if (GameScreen.musicEnabled && GameScreen.midiPlayer != null) {
                try {
                    // State 0 is Player.CLOSED; a closed player is not stopped again.
                    if (GameScreen.midiPlayer.getState() != 0) {
                        midiPlayer.stop();
                        midiPlayer.deallocate();
                        midiPlayer.close();
                    }
                } catch (Exception exception) {
                }
                GameScreen.midiId = -1;
                GameScreen.midiPlayer = null;
            }
        }
    }

    private static int getMidiId() {
        return GameScreen.midiId;
    }

    public static void playSound(int resourceId) {
        byte[] audioData = (byte[]) GameScreen.getResource(resourceId);
        String mediaType = "audio/mp3";
        // Chooses the content type from the leading bytes: 'M' 'T' for MIDI, 'R' 'I' for WAV, '#'
        // '!' for AMR, anything else MP3.
        if (audioData[0] == 77 && audioData[1] == 84) {
            mediaType = "audio/midi";
        } else if (audioData[0] == 82 && audioData[1] == 73) {
            mediaType = "audio/x-wav";
        } else if (audioData[0] == 35 && audioData[1] == 33) {
            mediaType = "audio/amr";
        }
        GameScreen.stopSound();
        if (effectsEnabled) {
            try {
                // Creation or start failures are swallowed.
                soundPlayer = Manager.createPlayer(new ByteArrayInputStream(audioData), mediaType);
                soundPlayer.prefetch();
                VolumeControl volumeControl;
                if ((volumeControl = (VolumeControl) soundPlayer.getControl("VolumeControl")) != null) {
                    volumeControl.setLevel(volume);
                }
                soundPlayer.start();
                return;
            } catch (Exception exception) {
                return;
            }
        }
    }

    private static void stopSound() {
        if (GameScreen.effectsEnabled && GameScreen.soundPlayer != null) {
            try {
                soundPlayer.stop();
                soundPlayer.deallocate();
                soundPlayer.close();
            } catch (Exception exception) {
            }
            soundPlayer = null;
        }
    }

    public static void setVibration(boolean enabled) {
        GameScreen.vibrationEnabled = enabled;
    }

    public static boolean isVibrationEnabled() {
        return vibrationEnabled;
    }

    public static void vibrate(int duration) {
        if (GameScreen.vibrationEnabled) {
            // duration is in milliseconds, passed to Display.vibrate.
            Display.getDisplay(midlet).vibrate(duration);
        }
    }

    public static void handleState(int state) {
        synchronized (audioLock) {
            // Every state change clears held and pressed keys.
            keyState = 0;
            keyPressedState = 0;
            // State 1 creates the canvas and starts the main loop thread.
            if (state == 1) {
                instance = new GameScreen();
                new Thread(instance).start();
                return;
            }
            if (instance == null) {
                return;
            }
            // After gameOver, hide (4) and show (5) are ignored; states 2 and 3 return without
            // effect.
            if ((state == 5 || state == 4) && GameScreen.gameOver) {
                return;
            }
            if (state == 3 || state == 2) {
                return;
            }
            if (state == 2 || state == 4) {
                // Hide pauses: the game is suspended and the playing looping music id is saved in
                // both currentMusic and pendingMusic.
                if (!GameScreen.audioPaused) {
                    audioPaused = true;
                    suspended = true;
                    int current = GameScreen.getMidiId();
                    GameScreen.currentMusic = current;
                    GameScreen.pendingMusic = current;
                }
            } else if ((state == 3 || state == 5) && GameScreen.audioPaused) {
                // Show wakes the main loop waiting in waitForResume.
                audioPaused = false;
                audioLock.notifyAll();
            }
        }
    }

    public final void run() {
        try {
            // A second thread keeps painting while resources are reloaded.
            if (started) {
                // The painter waits 500 ms first, so loads shorter than that show no loading
                // frames, then paints in mode 2 every sleepMillis until loadPending clears
                // reloading.
                synchronized (threadLock) {
                    try {
                        threadLock.wait(500L);
                        while (reloading) {
                            this.idleTick(2);
                            threadLock.wait(sleepMillis);
                        }
                    } catch (InterruptedException interruptedException) {
                    }
                }
                return;
            }
            // Shared buffers are built before the canvas is shown and the loop starts; event 1 is
            // the first thing ObjectPool receives.
            started = true;
            eventQueue = new int[20];
            eventQueueSize = 0;
            pendingIds = new int[40];
            pendingCount = 0;
            keyBuffer = new int[20];
            keyBufferCount = 0;
            pendingText = new String[2];
            shownText = new String[2];
            textAlign = new int[2];
            Display.getDisplay(midlet).setCurrent(this);
            super.setFullScreenMode(true);
            loadSet = new Vector();
            unloadSet = new Vector();
            loaders = new GameScreen[1];
            loaders[0] = instance;
            objectPool = new ObjectPool();
            GameScreen.pushEvent(1);
            GameScreen.resetFrameTimer();
            // Any Throwable in a frame is swallowed and the inner loop restarts while quit is
            // false.
            while (!quit) {
                try {
                    while (true) {
                        GameScreen.frameStart = System.currentTimeMillis();
                        if (!rendering) {
                            suspended = true;
                        }
                        // Events go first; then a looping tune requested while suspended is
                        // started unless it equals the one saved at the pause.
                        if (eventQueueSize > 0) {
                            synchronized (eventQueue) {
                                for (int k = 0; k < eventQueueSize; ++k) {
                                    objectPool.handleEvent(eventQueue[k]);
                                    eventQueue[k] = 0;
                                }
                                eventQueueSize = 0;
                            }
                            synchronized (audioLock) {
                                if (pendingMusic != -1) {
                                    if (currentMusic != pendingMusic) {
                                        GameScreen.playMidi(pendingMusic, -1);
                                    }
                                    pendingMusic = -1;
                                }
                            }
                        }
                        // Loading runs on this thread; shown text is cleared so stale labels do
                        // not stay, and frameStart restarts after the load.
                        if (GameScreen.hasPending()) {
                            for (int k = 0; k < pendingText.length; ++k) {
                                shownText[k] = null;
                            }
                            this.loadPending();
                            GameScreen.frameStart = System.currentTimeMillis();
                        }
                        if (suspended) {
                            GameScreen.waitForResume();
                            continue;
                        }
                        // Copies pending text to shown; equal strings make pending reuse the shown
                        // object so later frames match by reference.
                        for (int k = 0; k < GameScreen.pendingText.length; ++k) {
                            if (shownText[k] == pendingText[k]) continue;
                            if (shownText[k] != null && shownText[k].equals(pendingText[k])) {
                                pendingText[k] = shownText[k];
                                continue;
                            }
                            shownText[k] = pendingText[k];
                        }
                        // Paints before updating, so each frame shows the state left by the
                        // previous update.
                        this.idleTick(1);
                        if (suspended) {
                            GameScreen.waitForResume();
                            continue;
                        }
                        this.updateFrame();
                        if (quit) {
                            break;
                        }
                        // Lets a typed character expire after 500 ms.
                        if (textPending) {
                            GameScreen.repeatKey(textKey);
                        }
                        if (suspended) {
                            GameScreen.waitForResume();
                            continue;
                        }
                        Thread.sleep(1L);
                    }
                } catch (Throwable throwable) {
                }
            }
            // Shutdown: audio stops, every resource id is queued and unloaded, then the MIDlet is
            // destroyed.
            objectPool = null;
            if (RenderFlags.ENABLED) {
                GameScreen.stopSound();
            }
            GameScreen.stopMidi();
            for (int i = 0; i < resources.length; ++i) {
                unloadSet.addElement(new Integer(i));
            }
            GameScreen.processUnloads();
            midlet.notifyDestroyed();
            return;
        } catch (Throwable throwable) {
            return;
        }
    }

    private static void resetFrameTimer() {
        // The next updateFrame gets a frameDelta of 0, and keys are ignored until then.
        lastTickTime = 0L;
        frameDelta = 0;
        GameScreen.resetKeys();
    }

    private static boolean hasPending() {
        if (loadSet.size() <= 0 && unloadSet.size() <= 0 && pendingCount <= 0) {
            return false;
        }
        return true;
    }

    private void loadPending() {
        // A second run() on instance paints loading frames while this thread loads.
        reloading = true;
        new Thread(instance).start();
        GameScreen.loadResourceIndex();
        int i = 0;
        int state = 0;
        // Unloads run before loads, each followed by System.gc, then one loadStep call per pass.
        // The returned state is fed back into the next call; 0 moves to the next id, and loads
        // queued by a step are processed before the next call.
        while (i < pendingCount || !loadSet.isEmpty() || !unloadSet.isEmpty()) {
            if (!unloadSet.isEmpty()) {
                GameScreen.processUnloads();
                System.gc();
            }
            if (!loadSet.isEmpty()) {
                GameScreen.processLoads();
                System.gc();
            }
            if (i >= pendingCount || (state = objectPool.loadStep(pendingIds[i], state)) != 0) continue;
            ++i;
        }
        // Wakes the painter so it sees reloading false and exits.
        synchronized (threadLock) {
            reloading = false;
            threadLock.notify();
        }
        pendingCount = 0;
        // Loading time does not count toward the next frameDelta.
        GameScreen.resetFrameTimer();
    }

    private void idleTick(int mode) {
        paintMode = mode;
        // When the clock reads a multiple of 50 ms, garbage is collected and the thread sleeps 50
        // ms.
        if (System.currentTimeMillis() % 50L == 0L) {
            System.gc();
            try {
                Thread.sleep(50L);
            } catch (InterruptedException interruptedException) {
            }
        }
        this.flushFrame();
        // paintMode is reset so system paint calls between flushes draw nothing.
        paintMode = 0;
    }

    private void updateFrame() {
        long now = System.currentTimeMillis();
        if (lastTickTime != 0L) {
            // Example: 1200 ms since the last frame with one step gives 1200, capped to 500 by
            // default.
            frameDelta = (int) (now - lastTickTime);
            frameDelta /= frameSteps;
            if (frameDelta > maxFrameDelta) {
                frameDelta = maxFrameDelta;
            }
        } else {
            frameDelta = 0;
        }
        lastTickTime = now;
        ignoreKeys = false;
        // Each step delivers buffered keys, clears pressed bits, then calls updateStep until it
        // returns 0; once anything is pending the remaining steps of the frame are skipped.
        for (int i = 0; i < frameSteps; ++i) {
            synchronized (keyBuffer) {
                for (int j = 0; j < keyBufferCount; ++j) {
                    objectPool.onKey(keyBuffer[j]);
                    keyBuffer[j] = -1;
                }
                keyBufferCount = 0;
                keyPressedState = 0;
            }
            int step = objectPool.updateStep(0);
            while (step != 0) {
                step = objectPool.updateStep(step);
            }
            if (!GameScreen.hasPending()) continue;
            break;
        }
        // A long gap between frames is treated like the canvas being hidden and shown again.
        if (System.currentTimeMillis() - lastNotifyTime > 2500L) {
            // Unless gameOver is set, this pauses and resumes audio but leaves the game suspended,
            // so the loop next goes through waitForResume and posts event 3.
            this.hideNotify();
            this.showNotify();
        }
        lastNotifyTime = System.currentTimeMillis();
    }

    private static void waitForResume() {
        synchronized (audioLock) {
            // With loads pending the game stays suspended and the loop goes on to load; otherwise
            // suspension ends and event 3 is queued.
            if (!GameScreen.hasPending()) {
                suspended = false;
                GameScreen.pushEvent(3);
            }
            // Blocks until handleState(5) clears audioPaused and notifies.
            if (audioPaused) {
                try {
                    audioLock.wait();
                } catch (InterruptedException interruptedException) {
                }
            }
        }
        // Time spent suspended does not count toward frameDelta.
        GameScreen.resetFrameTimer();
    }

    private void paintFrame(Graphics canvasGraphics) {
        if (paintMode == 0) {
            return;
        }
        try {
            // Helpers such as drawText and drawSpriteFrame draw through this shared field.
            GameScreen.graphics = canvasGraphics;
            canvasGraphics.setClip(0, 0, screenWidth, screenHeight);
            // Before ObjectPool exists, and after shutdown clears it, the screen is filled black.
            if (objectPool == null) {
                canvasGraphics.setColor(0);
                canvasGraphics.fillRect(0, 0, screenWidth, screenHeight);
            } else {
                if (!rendering) {
                    ObjectPool.paintInactive(canvasGraphics);
                    return;
                }
                // Calls paintStep until it returns 0, then draws the text slots on top.
                int step = objectPool.paintStep(0, paintMode);
                while (step != 0) {
                    step = objectPool.paintStep(step, paintMode);
                }
            }
            GameScreen.drawTexts(canvasGraphics);
            return;
        } catch (Throwable throwable) {
            return;
        }
    }

    private static void drawTexts(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        for (int i = 0; i < 2; ++i) {
            String string;
            // Places the text 2 pixels in from the anchored edges; slot 1 (mask 40) lands at 174,
            // 218 on a 176 by 220 screen.
            if ((string = shownText[i]) == null) continue;
            int mask = GameScreen.softKeyAnchor(i);
            int x = 0;
            int y = 0;
            if ((mask & 4) == 4) {
                x = 2;
            }
            if ((mask & 8) == 8) {
                x = screenWidth - 2;
            }
            if ((mask & 1) == 1) {
                x = screenWidth >> 1;
            }
            if ((mask & 0x10) == 16) {
                y = 2;
            }
            if ((mask & 0x20) == 32) {
                y = screenHeight - 2;
            }
            if ((mask & 2) == 2) {
                y = screenHeight >> 1;
            }
            ObjectPool.drawString(string, textAlign[i], x, y, mask);
        }
    }

    private static int mapKeyCode(int keyCode) {
        // Codes -6, -7 and -5 become 5, 6 and 7; digits give 10 to 19, star 20, pound 21; other
        // keys go through game actions, where UP, DOWN, LEFT and RIGHT give 1 to 4 and everything
        // else, FIRE included, gives -1.
        if (keyCode == -6) {
            return 5;
        }
        if (keyCode == -7) {
            return 6;
        }
        if (keyCode == -5) {
            return 7;
        }
        switch (keyCode) {
            case KEY_NUM0:
            case KEY_NUM1:
            case KEY_NUM2:
            case KEY_NUM3:
            case KEY_NUM4:
            case KEY_NUM5:
            case KEY_NUM6:
            case KEY_NUM7:
            case KEY_NUM8:
            case KEY_NUM9: {
                return 10 + (keyCode - KEY_NUM0);
            }
            case KEY_STAR: {
                return 20;
            }
            case KEY_POUND: {
                return 21;
            }
            default: {
                try {
                    // getGameAction throws IllegalArgumentException for codes that are not keys;
                    // those map to -1.
                    keyCode = instance.getGameAction(keyCode);
                } catch (IllegalArgumentException e) {
                    return -1;
                }
            }
        }
        switch (keyCode) {
            case UP: {
                return 1;
            }
            case DOWN: {
                return 2;
            }
            case LEFT: {
                return 3;
            }
            case RIGHT: {
                return 4;
            }
        }
        return -1;
    }

    private static void handleKey(int keyCode, int flags) {
        // Positive 5, 6 and 7 are negated so they map like -5, -6 and -7.
        if ((-6 == keyCode || -6 == keyCode * -1
                || -7 == keyCode || -7 == keyCode * -1
                || -5 == keyCode || -5 == keyCode * -1) && keyCode > 0) {
            keyCode *= -1;
        }
        if (ignoreKeys) {
            return;
        }
        if (!rendering) {
            return;
        }
        try {
            // Flags: 1 press, 2 release, 8 map the raw code first.
            if ((flags & 8) == 8) {
                keyCode = GameScreen.mapKeyCode(keyCode);
            }
            if (keyMode == 2) {
                if (keyCode == 15) {
                    keyCode = 7;
                } else if (keyCode == 12) {
                    keyCode = 1;
                } else if (keyCode == 14) {
                    keyCode = 3;
                } else if (keyCode == 18) {
                    keyCode = 2;
                } else if (keyCode == 16) {
                    keyCode = 4;
                }
            }
            // In text mode digit, star and pound keys never reach the key buffer or bits.
            if (keyMode == 3 && keyCode >= 10 && keyCode <= 21) {
                if ((flags & 1) == 1) {
                    GameScreen.handleKeypadChar(keyCode);
                } else if ((flags & 2) == 2) {
                    endKeyPress(keyCode);
                }
                return;
            }
            if ((flags & 1) == 1) {
                synchronized (keyBuffer) {
                    if (keyBufferCount < 20) {
                        keyBuffer[keyBufferCount] = keyCode;
                        ++keyBufferCount;
                    }
                    // A -1 code is still buffered but sets no bits.
                    if (keyCode == -1) {
                        return;
                    }
                    // Bit n stands for key code n; mapped codes go up to 21.
                    keyState |= 1 << keyCode;
                    keyPressedState |= 1 << keyCode;
                }
            } else if ((flags & 2) == 2 && keyCode != -1) {
                // Releases clear only the held bit; keyPressedState keeps the press until the next
                // update step.
                keyState &= ~(1 << keyCode);
            }
        } catch (Throwable throwable) {
        }
    }

    // Multi-tap text entry: repeated presses within 700 ms cycle through the key's characters.
    private static final void handleKeypadChar(int key) {
        // Pound (21) is ignored; star (20) has an empty row and returns below.
        if (key == 21) {
            return;
        }
        long now;
        // Example: three taps on key 2 (code 12), each within 700 ms of the last, give counts 0,
        // 1, 2 and so 'a', 'b', 'c'.
        if ((now = System.currentTimeMillis()) - lastKeyTime < 700L && key == lastKey) {
            ++repeatCount;
        } else {
            repeatCount = 0;
        }
        int index = key - 10;
        if (!useCustomChars && keypadChars[index].length == 0 || useCustomChars && customChars[index].length == 0 || index < 0) {
            return;
        }
        // The time and key are recorded only for keys that have characters.
        lastKeyTime = now;
        lastKey = key;
        char character;
        if (!useCustomChars) {
            character = keypadChars[index][repeatCount % keypadChars[index].length];
        } else {
            character = customChars[index][repeatCount % customChars[index].length];
        }
        // setTextChar ignores it while an earlier character is still pending, though the tap count
        // has already moved on.
        GameScreen.setTextChar(key, character);
    }

    private static final void endKeyPress(int key) {
        // Releasing a digit more than 1200 ms after its last tap resets the cycle, so the next
        // press starts at the first character.
        if (key >= 10 && key <= 19 && System.currentTimeMillis() - lastKeyTime > 1200L) {
            repeatCount = 0;
            lastKeyTime = 0L;
        }
        // Release clears that key's pending character.
        GameScreen.clearTextChar(key);
    }

    private static final void repeatKey(int key) {
        // Called each frame while a character is pending; clears it once 500 ms have passed since
        // it was set.
        if (key >= 10 && key <= 19 && System.currentTimeMillis() - lastSoftTime > 500L) {
            GameScreen.clearTextChar(key);
        }
    }

    private static void setTextChar(int key, char c) {
        // A repeat of the same key and character, or any call while one is pending, changes
        // nothing.
        if (key == textKey && c == textChar || textPending) {
            return;
        }
        textKey = key;
        textChar = c;
        lastSoftTime = System.currentTimeMillis();
        textPending = true;
    }

    private static void clearTextChar(int key) {
        // Only the key that set the character can clear it; 999 matches no key code.
        if (key == textKey && textPending) {
            textPending = false;
            textKey = 999;
            textChar = ' ';
        }
    }

    public final void keyPressed(int keyCode) {
        // 9 is press (1) plus map (8).
        GameScreen.handleKey(keyCode, 9);
    }

    public final void keyReleased(int keyCode) {
        // 10 is release (2) plus map (8).
        GameScreen.handleKey(keyCode, 10);
    }

    public final void showNotify() {
        // Showing is state 5 in handleState, which resumes paused audio.
        GameScreen.handleState(5);
    }

    public final void hideNotify() {
        // Hiding is state 4, which pauses audio and suspends the game.
        GameScreen.handleState(4);
    }

    public final void paint(Graphics graphics) {
        // System paint requests draw only while idleTick has set paintMode.
        this.paintFrame(graphics);
    }

    public final void commandAction(Command command, Displayable displayable) {
    }

    private void flushFrame() {
        // Paints into the GameCanvas off-screen buffer, then shows it at once.
        this.paintFrame(instance.getGraphics());
        instance.flushGraphics();
    }
}

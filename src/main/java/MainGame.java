import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * The board and the rules of a round, the rank tables, and the drawing helpers that Stage uses.
 * Positions are in the 256x192 board space, y values of the columns in 8.8 fixed point.
 */
public final class MainGame {
    /** 1 levels, 2 endless, 4 time attack. */
    public static int gameMode = 1;
    public static boolean tutorialActive = false;
    public static boolean scriptRunning = false;
    public static boolean pendingEvent = false;
    public static boolean gameOverPending = false;
    /** 0 while playing, 2 while a round-end label is up, 1 once Stage has acted on it. */
    public static int resultState = 0;
    public static int bonusState = 0;
    /** 0 score, 1 level, 2 runs cleared, 3 round time in ms. */
    public static int[] counters = new int[4];
    public static int playerCharacter = 0;
    public static int headerSize = 24;

    public static final int COLUMNS = 3;
    public static final int MAX_ROWS = 16;
    /** The block type of an empty cell. */
    public static final int EMPTY = 40;
    private static final int FLOOR = 176 << 8;
    private static final int TOP_LIMIT = 24 << 8;
    private static final int TIME_LIMIT = 90000;
    private static final int[] columnCentre = {56, 128, 205};
    private static final int[] dealtTypes = {8, 9, 11, 16, 18};

    /** Per column, top to bottom: block types, their flags and the offsets of their centres. */
    public static byte[][] blocks = new byte[COLUMNS][MAX_ROWS];
    public static byte[][] blockFlags = new byte[COLUMNS][MAX_ROWS];
    public static int[][] blockOffsets = new int[COLUMNS][MAX_ROWS];
    /** The y of each column's top edge. */
    public static int[] columnShift = new int[COLUMNS];
    public static int[] columnSize = new int[COLUMNS];
    /** A row to check for runs once the column has no objects, or -1. */
    public static int[] checkIndex = new int[COLUMNS];
    // The chain that the next check of a column continues.
    private static int[] chainLevel = new int[COLUMNS];

    public static int[] rankColumnA0 = new int[10];
    public static int[] rankColumnA1 = new int[10];
    public static int[] rankColumnA2 = new int[10];
    public static int[] rankColumnB0 = new int[10];
    public static int[] rankColumnB1 = new int[10];
    public static int[] rankColumnB2 = new int[10];
    public static String[] rankNames0 = emptyNames();
    public static String[] rankNames1 = emptyNames();
    public static String[] rankNames2 = emptyNames();
    public static byte[] rankCharacters0 = new byte[10];
    public static byte[] rankCharacters1 = new byte[10];
    public static byte[] rankCharacters2 = new byte[10];

    static int cursorColumn;
    // The cursor's row counted from the bottom, so blocks dealt on top do not move it.
    static int cursorDepth;
    static int dealTimer;
    private static int seed = 1;
    // A tutorial wait ends once the player has pulled and the board has settled.
    private static boolean pulled;

    private static String[] emptyNames() {
        String[] names = new String[10];
        for (int i = 0; i < 10; i++) {
            // One space rather than null, since saveRanks passes each name to writeUTF.
            names[i] = " ";
        }
        return names;
    }

    public static int nextRandom() {
        // Wraps in 32 bits; the xor folds high bits into the weak low ones. Callers take >>> 1 so
        // % never sees a negative value.
        seed = seed * 1103515245 + 12345;
        return seed ^ seed >>> 16;
    }

    public static int blockHeight(int type) {
        return 16;
    }

    /** The centre y of a row (8.8). */
    public static int rowCentreY(int col, int row) {
        // Offsets are steps between centres, so a centre is the top edge plus the steps down to
        // its row.
        int y = columnShift[col];
        for (int r = 0; r <= row; r++) {
            y += blockOffsets[col][r];
        }
        return y;
    }

    public static void releaseResources() {
        GameScreen.stopMidi();
        int[] ids = {7, 8, 9, 13, 14, 15, 17};
        for (int i = 0; i < ids.length; i++) {
            GameScreen.addUnload(ids[i]);
        }
    }

    public static void triggerEvent(int id) {
        GameScreen.playSound(id);
    }

    /** Starts a round in gameMode, or a tutorial lesson. */
    public static void startRound(boolean tutorial) {
        tutorialActive = tutorial;
        // Reseeded from the clock each round.
        seed = (int) System.currentTimeMillis();
        counters[0] = 0;
        counters[1] = 1;
        counters[3] = 0;
        gameOverPending = false;
        pendingEvent = false;
        resultState = 0;
        if (tutorial) {
            Stage.advanceSteps = true;
            Stage.currentStep = 0;
            Stage.resetScript();
            scriptRunning = true;
            onTutorialStepChanged();
        } else {
            startLevel();
            GameScreen.playMidi(7, -1);
        }
    }

    /** A new board for the round, or for the next level in mode 1. */
    public static void startLevel() {
        Stage.clearObjects();
        counters[2] = 0;
        resultState = 0;
        bonusState = 0;
        for (int c = 0; c < COLUMNS; c++) {
            int[] types = new int[4];
            // Filled bottom up, so rows r + 1 and r + 2 are already set when r is 0 or 1. Example:
            // 8 at rows 3 and 2 makes row 1 redraw until it is not 8.
            for (int r = 3; r >= 0; r--) {
                // no run of three at the start
                do {
                    types[r] = dealtTypes[(nextRandom() >>> 1) % dealtTypes.length];
                } while (r < 2 && types[r] == types[r + 1] && types[r] == types[r + 2]);
            }
            setColumn(c, types);
        }
        cursorColumn = 1;
        cursorDepth = 0;
        dealTimer = dealInterval();
    }

    // Fills a column, top to bottom; a first type of -1 leaves it empty.
    static void setColumn(int c, int[] types) {
        // types.length must not exceed MAX_ROWS.
        int size = types[0] < 0 ? 0 : types.length;
        int y = FLOOR;
        for (int r = size - 1; r >= 0; r--) {
            blocks[c][r] = (byte) types[r];
            blockFlags[c][r] = 0;
            int half = blockHeight(types[r]) << 7;
            // An offset runs from the centre above, or from the top edge for row 0. Four 16 px
            // blocks give offsets 2048, 4096, 4096, 4096 and a top edge of 45056 - 4 x 4096 =
            // 28672 (112 px), so the bottom centre is at 168 px.
            blockOffsets[c][r] = half + (r > 0 ? blockHeight(types[r - 1]) << 7 : 0);
            y -= half << 1;
        }
        columnShift[c] = y;
        columnSize[c] = size;
        checkIndex[c] = -1;
        chainLevel[c] = 0;
    }

    public static void onTutorialStepChanged() {
        Stage.clearObjects();
        // Lesson 0 takes its boards from table A, any other lesson from B; each step holds one
        // type array per column.
        int[][][] board = Stage.lesson == 0 ? Stage.stepKeySequencesA : Stage.stepKeySequencesB;
        for (int c = 0; c < COLUMNS; c++) {
            setColumn(c, board[Stage.currentStep][c]);
        }
        // A new lesson step starts a new wait.
        pulled = false;
    }

    private static int dealInterval() {
        // Level 1 deals every 4000 ms, each level is 200 ms faster, and from level 16 it stays at
        // 1000 ms.
        return Math.max(1000, 4200 - 200 * counters[1]);
    }

    // Puts an empty row of height h on top of a column: h is the space it takes, 0 for a row whose
    // block takes its place later. The rows below keep their places.
    private static void insertTopRow(int c, int h) {
        // Needs columnSize below MAX_ROWS, or the shift writes past the arrays; deal and pull
        // check for room first.
        for (int r = columnSize[c]; r > 0; r--) {
            blocks[c][r] = blocks[c][r - 1];
            blockFlags[c][r] = blockFlags[c][r - 1];
            blockOffsets[c][r] = blockOffsets[c][r - 1];
        }
        columnSize[c]++;
        blocks[c][0] = EMPTY;
        blockFlags[c][0] = 0;
        blockOffsets[c][0] = h >> 1;
        if (columnSize[c] > 1) {
            blockOffsets[c][1] += h >> 1;
        }
        // Moving the top edge up by h keeps every old centre. For the old top row the change is -h
        // + h/2 + h/2 = 0.
        columnShift[c] -= h;
    }

    /**
     * Lets rows first..first+count-1 leave column c: a type 1 object slides the rows above them
     * down onto the row below, or onto the floor. hAbove is the height of the row above (0 at the
     * top). Returns the centre y that the row above ends at.
     */
    private static int closeGap(int c, int first, int count, int hAbove) {
        int below = first + count;
        int above = first > 0 ? rowCentreY(c, first - 1) : columnShift[c];
        int target;
        if (below < columnSize[c]) {
            int hBelow = blockHeight(blocks[c][below]) << 8;
            target = rowCentreY(c, below) - (hBelow >> 1) - (hAbove >> 1);
            // The row below now measures from the row above; its centre stays put because the
            // leaving rows add nothing past target.
            blockOffsets[c][below] = (hAbove >> 1) + (hBelow >> 1);
        } else {
            target = FLOOR - (hAbove >> 1);
        }
        // The gap sits in blockOffsets[first]. Rows above keep their centres, the leaving rows all
        // sit at target, and rowCentreY(below) is unchanged. Removing three 16 px rows sets it to
        // 3 x 4096 = 12288, their height.
        blockOffsets[c][first] = target - above;
        for (int r = first + 1; r < below; r++) {
            blockOffsets[c][r] = 0;
        }
        int gap = Stage.addObject(1, 0, 0, 0, c, first, count, 0, 0);
        Stage.objStateA[gap] = 1;
        Stage.objStateB[gap] = 3;
        return target;
    }

    // The player's pull: the block slides out (6), rises (7) and slides onto the top (8) while a
    // type 1 object closes its gap.
    private static void pull(int c, int row) {
        int type = blocks[c][row];
        int h = blockHeight(type) << 8;
        int y = rowCentreY(c, row);
        insertTopRow(c, 0);
        // the new top row takes half the block's height now and half when the block lands
        blockOffsets[c][1] += h >> 1;
        columnShift[c] -= h >> 1;
        // After the insert, the pulled block is at row + 1. Its cell is emptied, but its flags
        // still go to the moving object.
        blocks[c][row + 1] = EMPTY;
        // After the shift, the row above the gap is row. At the top that is the new row, which
        // will hold the pulled block of height h.
        int target = closeGap(c, row + 1, 1, row == 0 ? h : blockHeight(blocks[c][row]) << 8);
        // A pull starts a new chain for this column.
        chainLevel[c] = 0;
        int moved = Stage.addObject(6, columnCentre[c] << 8, y, type, c, 0, y - target, 0, blockFlags[c][row + 1]);
        Stage.objStateC[moved] = h >> 1;
        Stage.objStateD[moved] = 0;
    }

    // A new block falls onto a column (type 5).
    private static void deal(int c) {
        int type = dealtTypes[(nextRandom() >>> 1) % dealtTypes.length];
        insertTopRow(c, blockHeight(type) << 8);
        // The block starts 16 px above the board; the distance from there to the new top row's
        // centre goes with it.
        int startY = -16 << 8;
        Stage.addObject(5, columnCentre[c] << 8, startY, type, c, 0, rowCentreY(c, 0) - startY, 0, 0);
    }

    /**
     * Finds a run of three or more equal blocks in column col that reaches into the rows start..end
     * (counted back from the column's size) and removes it; chain counts the runs before it.
     * Returns the number of blocks removed. One run is removed at a time: the check that follows
     * its gap finds the next.
     */
    public static int checkColumn(int col, int end, int start, int chain) {
        int size = columnSize[col];
        // Scans groups of equal types from the bottom up, so the lowest run in range is the one
        // removed; EMPTY groups never count.
        for (int bottom = size - 1; bottom >= 0;) {
            int type = blocks[col][bottom];
            int top = bottom;
            while (top > 0 && blocks[col][top - 1] == type) {
                top--;
            }
            // start and end count back from size: update passes -size and -1, so bottom may be 0
            // and top at most size - 1, which is the whole column.
            if (type != EMPTY && bottom - top >= 2 && bottom >= size + start && top <= size + end) {
                removeRun(col, top, bottom - top + 1, chain);
                return bottom - top + 1;
            }
            bottom = top - 1;
        }
        return 0;
    }

    private static void removeRun(int c, int top, int count, int chain) {
        int x = columnCentre[c] << 8;
        for (int r = top; r < top + count; r++) {
            int y = rowCentreY(c, r);
            Stage.addObject(2, x, y, blocks[c][r], r & 1, -1200 - (r - top) * 200, 0, 0, (r & 1) << 4);
            Stage.addObject(10, x, y, r, c, 0, 0, 0, 0);
            blocks[c][r] = EMPTY;
        }
        // A run of three as the second link of a chain (chain 1) scores 10 x 3 x 2 = 60.
        int points = 10 * count * (chain + 1);
        Stage.addObject(15, x, rowCentreY(c, top + count / 2), 56, points, 0, 0, 0, 0);
        closeGap(c, top, count, top > 0 ? blockHeight(blocks[c][top - 1]) << 8 : 0);
        // The next check of this column, once its objects finish, continues the chain.
        chainLevel[c] = chain + 1;
        counters[0] += points;
        counters[2]++;
        GameScreen.playSound(8);
        if (tutorialActive) {
            return;
        }
        if (chain > 0 && gameMode == 1) {
            Stage.addObject(13, x, 60 << 8, 0, 0, 0, 0, 0, 0);
        }
        if (gameMode == 2) {
            // Endless: a level every five runs, so seven runs make level 2.
            counters[1] = 1 + counters[2] / 5;
        }
        byte[] goals = (byte[]) GameScreen.getResource(9);
        // goals needs an entry for each level up to numLevels; resultState == 0 lets a level end
        // only once.
        if (gameMode == 1 && counters[2] >= goals[counters[1] - 1] && resultState == 0) {
            // True when the level just cleared is the last one.
            pendingEvent = counters[1] >= Stage.numLevels;
            Stage.addObject(12, 128 << 8, 96 << 8, 0, 0, 0, 0, 0, 0);
            resultState = 2;
        }
    }

    /** A frame of a round: objects, checks, the end of the round and dealing. */
    public static void update(int delta) {
        Stage.updateObjects(delta);
        // bonusState 1 is paid once as 100 points, then cleared.
        if (bonusState == 1) {
            bonusState = 0;
            counters[0] += 100;
        }
        // While a round-end label is up, objects still move, but time, checks and dealing stop.
        if (resultState != 0) {
            return;
        }
        counters[3] += delta;
        for (int c = 0; c < COLUMNS; c++) {
            if (Stage.hasColumnObjects(c) != 0) {
                continue;
            }
            // A column is checked only once its objects are done; a check that removes nothing
            // ends the chain.
            if (checkIndex[c] >= 0) {
                checkIndex[c] = -1;
                if (checkColumn(c, -1, -columnSize[c], chainLevel[c]) == 0) {
                    chainLevel[c] = 0;
                }
            } else if (columnShift[c] < TOP_LIMIT && !tutorialActive) {
                gameOverPending = true;
                endRound();
                return;
            }
        }
        if (tutorialActive) {
            return;
        }
        if (gameMode == 4 && counters[3] >= TIME_LIMIT) {
            endRound();
            return;
        }
        dealTimer -= delta;
        // If the chosen column is busy or full, the timer stays at or below 0 and another column
        // is drawn next frame.
        if (dealTimer <= 0) {
            int c = (nextRandom() >>> 1) % COLUMNS;
            if (Stage.hasColumnObjects(c) == 0 && checkIndex[c] < 0 && columnSize[c] < MAX_ROWS - 2) {
                deal(c);
                dealTimer = dealInterval();
            }
        }
    }

    private static void endRound() {
        Stage.addObject(17, 128 << 8, 96 << 8, 0, 0, 0, 0, 0, 0);
        resultState = 2;
    }

    /** A tutorial frame: the board, the end of a wait, then the script. */
    public static void updateTutorial(int delta) {
        update(delta);
        // settled keeps the wait going until every column is still.
        if (!scriptRunning && pulled && settled()) {
            // step past the wait
            Stage.scriptIndex++;
            scriptRunning = true;
            pulled = false;
        }
        // The loop's only exit is updateScript returning -1, 2 or 18.
        for (int phase = 0;; phase++) {
            int result = Stage.updateScript(delta, phase);
            if (result == -1 || result == 2 || result == 18) {
                break;
            }
        }
    }

    private static boolean settled() {
        for (int c = 0; c < COLUMNS; c++) {
            if (Stage.hasColumnObjects(c) != 0 || checkIndex[c] >= 0) {
                return false;
            }
        }
        return true;
    }

    public static void onKey(int key) {
        if (resultState != 0) {
            return;
        }
        int size = columnSize[cursorColumn];
        switch (key) {
            case 3:
                // Adding COLUMNS - 1 steps left without a negative remainder: 0 wraps to 2.
                cursorColumn = (cursorColumn + COLUMNS - 1) % COLUMNS;
                break;
            case 4:
                cursorColumn = (cursorColumn + 1) % COLUMNS;
                break;
            case 1:
                // Depth is clamped to this column only; cursorRow clamps again after a move to a
                // shorter column.
                if (cursorDepth < size - 1) {
                    cursorDepth++;
                }
                break;
            case 2:
                if (cursorDepth > 0) {
                    cursorDepth--;
                }
                break;
            case 7:
                if (tutorialActive && scriptRunning) {
                    break;
                }
                // Set before the checks, so a refused pull still ends a tutorial wait.
                pulled = true;
                int row = cursorRow();
                // A pull adds a top row, so it needs a free row, and busy columns are left alone.
                if (row >= 0 && blocks[cursorColumn][row] != EMPTY && Stage.hasColumnObjects(cursorColumn) == 0
                        && checkIndex[cursorColumn] < 0 && size < MAX_ROWS - 1) {
                    pull(cursorColumn, row);
                }
                break;
            default:
                break;
        }
    }

    // -1 on an empty column
    private static int cursorRow() {
        int size = columnSize[cursorColumn];
        // Depth 0 is the bottom row: size 4, depth 0 gives row 3; a depth past the top gives row
        // 0.
        return size == 0 ? -1 : size - 1 - Math.min(cursorDepth, size - 1);
    }

    /** Line 0: the score; line 1: the level, or the time left in time attack. */
    public static String hudText(int line) {
        if (line == 0) {
            return GameScreen.formatString(20, new String[]{"" + counters[0]});
        }
        if (gameMode == 4 && !tutorialActive) {
            // Rounds the seconds left up, so 500 ms left shows 1; Math.max keeps the last frame's
            // overshoot from going negative.
            return GameScreen.formatString(22, new String[]{"" + Math.max(0, (TIME_LIMIT - counters[3] + 999) / 1000)});
        }
        if (gameMode == 1 && !tutorialActive) {
            return GameScreen.getString(Stage.levelNameIds[counters[1] - 1]);
        }
        return GameScreen.formatString(21, new String[]{"" + counters[1]});
    }

    public static void drawBoard() {
        Graphics g = GameScreen.getCurrentGraphics();
        g.setColor(0x000810);
        g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        for (int c = 0; c < COLUMNS; c++) {
            drawSpriteAt(columnCentre[c], 0, 270);
        }
        drawSpriteAt(0, 176, 271);
        int row = cursorRow();
        // An empty column puts the cursor at 168, half a block above the floor at 176.
        drawSpriteAt(columnCentre[cursorColumn], row < 0 ? 168 : rowCentreY(cursorColumn, row) >> 8, 280);
        for (int c = 0; c < COLUMNS; c++) {
            for (int r = 0; r < columnSize[c]; r++) {
                // y >> 8 turns 8.8 into board pixels.
                drawSpriteFlipped(blockFlags[c][r], columnCentre[c], rowCentreY(c, r) >> 8, blocks[c][r]);
            }
        }
        Stage.drawObjects(-1);
        Stage.drawObjects(1);
        GameScreen.setFontAndMode(23, 1);
        String score = hudText(0);
        String second = hudText(1);
        // Anchor 20 is TOP|LEFT, 24 is TOP|RIGHT.
        GameScreen.drawText(score, 0, score.length(), 4, 4, 20);
        GameScreen.drawText(second, 0, second.length(), GameScreen.screenWidth - 4, 4, 24);
    }

    /** Draws a sprite at a point of the board space. A negative sprite draws nothing. */
    public static void drawSpriteAt(int x, int y, int sprite) {
        if (sprite < 0) {
            return;
        }
        // Board x 0..255 scales by width/256, y 0..191 by height/192: on a 240 px wide screen, x
        // 128 lands at 120.
        GameScreen.drawSpriteFrame(x * GameScreen.screenWidth >> 8, y * GameScreen.screenHeight / 192, sprite);
    }

    /** Draws a block type at a point of the board space; flag 16 mirrors it. */
    public static void drawSpriteFlipped(int flags, int x, int y, int blockType) {
        int sprite = Stage.itemSpriteTable[blockType];
        // The mirror is set only when drawSpriteAt goes on to draw.
        if ((flags & 16) != 0 && sprite >= 0) {
            GameScreen.setPendingTransform(Sprite.TRANS_MIRROR);
        }
        drawSpriteAt(x, y, sprite);
    }

    /** The screen's background and its title band; returns the title font's line height. */
    public static int drawHeader(int textId) {
        Graphics g = GameScreen.getCurrentGraphics();
        g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        g.setColor(0x081830);
        g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        g.setColor(0x10305c);
        g.fillRect(0, 0, GameScreen.screenWidth, headerSize);
        GameScreen.setFontAndMode(22, 1);
        String title = GameScreen.getString(textId);
        GameScreen.drawText(title, 0, title.length(), GameScreen.screenWidth >> 1, headerSize >> 1, 3);
        return GameScreen.getCharHeight(22);
    }

    /**
     * right and bottom are inclusive: fillRect gets +1, while drawRect already covers width + 1
     * pixels. doubled adds a second outline 2 px inside.
     */
    public static void drawFrame(Graphics g, int left, int top, int right, int bottom, boolean fill, boolean doubled) {
        if (fill) {
            g.setColor(0x10203c);
            g.fillRect(left, top, right - left + 1, bottom - top + 1);
        }
        g.setColor(0x6080c0);
        g.drawRect(left, top, right - left, bottom - top);
        if (doubled) {
            g.drawRect(left + 2, top + 2, right - left - 4, bottom - top - 4);
        }
    }

    /**
     * Enters the round's result in its mode's table; returns 1 when it placed.
     */
    public static int rankResult() {
        // Mode 1 fills table 1 but sets rankingMode to -1; ObjectPool reads a negative mode as
        // table 1.
        Stage.rankingMode = gameMode == 1 ? -1 : gameMode == 4 ? 2 : 0;
        if (gameMode == 1) {
            // Levels passes level, then score; time attack passes runs, then score; endless passes
            // score, then seconds played.
            return Stage.insertRank(counters[1], counters[0], rankColumnA1, rankColumnB1, rankCharacters1, rankNames1);
        }
        if (gameMode == 4) {
            return Stage.insertRank(counters[2], counters[0], rankColumnA2, rankColumnB2, rankCharacters2, rankNames2);
        }
        return Stage.insertRank(counters[0], counters[3] / 1000, rankColumnA0, rankColumnB0, rankCharacters0, rankNames0);
    }

    public static void saveRanks() {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(data);
        try {
            // Record layout: 3 tables of 10 entries, each an int, an int, a byte and a UTF name.
            // loadRanks reads the same order.
            for (int table = 0; table < 3; table++) {
                for (int i = 0; i < 10; i++) {
                    out.writeInt(rankColumnA(table)[i]);
                    out.writeInt(rankColumnB(table)[i]);
                    out.writeByte(rankCharacters(table)[i]);
                    out.writeUTF(rankNames(table)[i]);
                }
            }
        } catch (IOException e) {
            // Nothing is saved if writing fails.
            return;
        }
        GameScreen.saveRecord("ranks", data.toByteArray());
    }

    public static void loadRanks() {
        byte[] saved = GameScreen.loadRecord("ranks");
        if (saved == null) {
            return;
        }
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(saved));
        // A short or broken record stops the read: entries read so far keep their new values, the
        // rest their old ones.
        try {
            for (int table = 0; table < 3; table++) {
                for (int i = 0; i < 10; i++) {
                    rankColumnA(table)[i] = in.readInt();
                    rankColumnB(table)[i] = in.readInt();
                    rankCharacters(table)[i] = in.readByte();
                    rankNames(table)[i] = in.readUTF();
                }
            }
        } catch (IOException e) {
        }
    }

    private static int[] rankColumnA(int table) {
        return table == 0 ? rankColumnA0 : table == 1 ? rankColumnA1 : rankColumnA2;
    }

    private static int[] rankColumnB(int table) {
        return table == 0 ? rankColumnB0 : table == 1 ? rankColumnB1 : rankColumnB2;
    }

    private static byte[] rankCharacters(int table) {
        return table == 0 ? rankCharacters0 : table == 1 ? rankCharacters1 : rankCharacters2;
    }

    private static String[] rankNames(int table) {
        return table == 0 ? rankNames0 : table == 1 ? rankNames1 : rankNames2;
    }
}

/*
 * Runs a tutorial script interpreter, draws ranking tables and a letter-wheel name entry, and
 * manages a pool of up to 512 animated objects, all through static state. updateScript reads one
 * opcode and its inline operands per call from the script row picked by resetScript, and sets the
 * markers, effect sprite and message box that drawScriptEffects and ItemList later draw.
 * insertRank writes a result into MainGame's ten-entry rank arrays and records which table and row
 * drawRanking should highlight. The object pool is a set of parallel arrays filled by addObject,
 * advanced by updateObjects and drawn by drawObjects per layer. Block-column object types read and
 * write MainGame's column arrays (blocks, blockOffsets, blockFlags, columnSize, columnShift,
 * checkIndex) as they settle.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Every member is static, so all callers share one tutorial, one ranking view and one object pool.
 */
public final class Stage {
    /**
     * Length of every obj* array and nextFallIndex; addObject stops appending once objectCount
     * reaches it.
     */
    static final int MAX_OBJECTS = 512;

    public static int[] drawArray_124 = {154, 155, 156, 157, 158, 159};
    public static int[] drawArray_128 = {315, 314, 315, 313, 314, 313};
    public static int[] drawArray_130 = {155, 154, 156, 158, 157, 159};
    public static int[] drawArray_134 = {314, 315, 314, 314, 313, 314};
    public static final int[] treasureScoreTable = {103, 97, 88, 102, 85, 84, 82, 93, 95, 94, 83, 104, 92, 100, 96, 98,
            103, 101, 90, 99, 87, 91, 89, 86};
    public static final int[] fxSoundTable = {331, 331, 331, 331, 331, 333, 339, 335, 340, 320, 327, 323, 319, 332,
            326, 330, 328, 325, 334, 338, 321, 318, 324, 337, 336, 329, 322, 28, 29, 26};
    public static final int[] levelNameIds = {129, 130, 131, 132, 133, 134, 135, 136, 137, 138, 139, 140, 141, 142,
            143, 144, 145};
    /**
     * One level per levelNameIds entry, 17 in all.
     */
    public static final int numLevels = levelNameIds.length;
    public static final int[] spriteIdTable;
    public static final int[] frameIdTable;
    public static final int[] characterSlotMap;
    /**
     * Becomes currentStepKeyRows when lesson is not 0; every row holds three entries.
     */
    public static final int[][] stepKeyRowsB;
    /**
     * Becomes currentStepKeys when lesson is not 0; rows vary in length.
     */
    public static final int[][] stepKeysB;
    /**
     * Read by resetScript and showMessage: 0 selects the A script and tables, any other value
     * selects the B set.
     */
    public static int lesson;
    /**
     * Read position inside currentScript[currentStep]. updateScript moves it past an opcode and
     * its operands, and moves it back one to repeat a waiting opcode.
     */
    public static int scriptIndex;
    /**
     * While false, end-of-step opcode 2 does not advance and repeats on every call.
     */
    public static boolean advanceSteps;
    /**
     * While non-null, updateScript animates the message and runs no script command. showMessage
     * sets it, and resetScript sets it back to null.
     */
    public static ItemList messageBox;
    /**
     * Full text of an unboxed message still being typed; null for boxed messages, which are shown
     * whole.
     */
    public static String messageText;
    /**
     * Elapsed time since the last typed character; one more character appears each time it passes
     * 50.
     */
    public static int messageTimer;
    /**
     * Number of leading characters of messageText currently shown.
     */
    public static int typedChars;
    /**
     * Four marker slots in the script's 256-wide by 192-high coordinate space; a slot is live
     * while its markerTime is positive.
     */
    public static int[] markerX;
    public static int[] markerY;
    public static int[] markerTime;
    /**
     * Values of 0 or more are sprite frames. -84 to -88 select arrows and rings drawn by hand in
     * drawScriptEffects, and -1 draws nothing.
     */
    public static int[] markerSprite;
    /**
     * -1 hides the single effect sprite; opcode 16 sets it and opcode 17 clears it.
     */
    public static int effectSprite;
    public static int effectX;
    public static int effectY;
    /**
     * Indexed with currentStep + 1 by showMessage for the boxed title when lesson is 0.
     */
    public static final int[] stepTitlesA;
    public static final int[] stepTitlesB;
    public static final int[] bannerTextIds;
    public static final int[] ignoredPairs;
    /**
     * Step index into currentScript; resetScript keeps it.
     */
    public static int currentStep;
    /**
     * Either scriptA or scriptB, assigned only in resetScript; each row is one step made of
     * opcodes followed by their inline operands.
     */
    public static int[][] currentScript;
    public static final int[][] scriptA;
    public static final int[][] scriptB;
    /**
     * Assigned together with currentScript in resetScript, from the same A or B set.
     */
    public static int[][] currentStepKeyRows;
    public static final int[][] stepKeyRowsA;
    public static final byte[][] stepCommandsA;
    public static final byte[][] stepCommandsB;
    /**
     * Assigned together with currentScript in resetScript, from the same A or B set.
     */
    public static int[][] currentStepKeys;
    public static final int[][] stepKeysA;
    public static final int[][][] stepKeySequencesA;
    public static final int[][][] stepKeySequencesB;
    public static final byte[][][] stepSequenceFlagsA;
    public static final byte[][][] stepSequenceFlagsB;
    /**
     * Set to 0 by resetScript at the start of each step.
     */
    public static int stepCounter;
    /**
     * Five x positions of the ranking table's column edges, recomputed on each drawRanking call.
     */
    public static int[] columnX;
    /**
     * First ranking row drawn. insertRank points it at the new entry, and drawRanking clamps it to
     * at most maxFirstRank + 1.
     */
    public static int firstVisibleRank;
    /**
     * Number of the ten rows that do not fit in the table height, recomputed by drawRanking from
     * the font height.
     */
    public static int maxFirstRank;
    /**
     * rankingMode value whose table holds the highlighted row. drawRanking compares the two for
     * equality, so -1 here matches rankingMode -1.
     */
    public static int highlightTable;
    /**
     * Row index highlighted in drawRanking, compared against the running rank counter.
     */
    public static int highlightRank;
    /**
     * Picks the title, column layout and MainGame rank arrays in drawRanking. Value 0 uses the *0
     * arrays and 2 the *2 arrays. 1 and -1 both use the *1 arrays, but -1 keeps the layout of mode
     * 0 and only 1 and 2 use the swapped columns.
     */
    public static int rankingMode;
    /**
     * Slot where insertRank placed the latest entry, or -1 before any insertion.
     */
    public static int newRankIndex;
    /**
     * The 26 single letters the name-entry wheel cycles through; wrapping in drawNameEntry and
     * updateNameEntry uses its length.
     */
    public static final String[] letters;
    /**
     * Letter currently at the wheel's selection, kept in 0 to 25.
     */
    public static int letterIndex;
    /**
     * Name typed so far; drawNameEntry calls length on it, so it must be non-null while name entry
     * is drawn.
     */
    public static String enteredName;
    public static String[] rankNames;
    /**
     * Signed remaining wheel spin. A negative value spins toward the next letter and a positive
     * one toward the previous; updateNameEntry runs it to zero before changing letterIndex.
     */
    public static int wheelOffset;
    public static final int[] jitterTableA;
    public static final int[] jitterTableB;
    public static final int[] jitterTableC;
    public static final int[] jitterTableD;
    public static final int[] itemSpriteTable;
    /**
     * Object type per slot, which selects behaviour in updateObjects and drawObjects. It indexes
     * typeLifetime and typeLayer, so it must lie in 0 to 17.
     */
    public static int[] objType;
    public static int[] objFrame;
    public static int[] objArgA;
    public static int[] objArgB;
    public static int[] objArgC;
    /**
     * Per-type scratch values. addObject zeroes objStateA and objStateB, while objStateC and
     * objStateD keep whatever the slot last held until the caller sets them.
     */
    public static int[] objStateA;
    public static int[] objStateB;
    public static int[] objStateC;
    public static int[] objStateD;
    /**
     * Positions in 8.8 fixed point of the 256 by 192 logical space; drawing shifts right by 8 to
     * get whole units.
     */
    public static int[] objX;
    public static int[] objY;
    /**
     * Starts at typeLifetime[type] + extraLife, and the object is updated and drawn only once it
     * is at or below the threshold. A positive extraLife therefore delays counting-down types by
     * that much. For types whose threshold is 1 nothing counts down, so such an object stays
     * inactive unless extraLife was at most 0.
     */
    public static int[] objLife;
    /**
     * Passed as the flip argument when drawing some types, and copied into blockFlags when a type
     * 3 block settles.
     */
    public static int[] objFlags;
    /** Index of the next linked object, or -1. */
    public static int[] nextFallIndex;
    /**
     * Number of live slots; slots 0 to objectCount - 1 are live, and removal keeps them contiguous
     * by moving the last object down.
     */
    public static int objectCount;
    /** Lifetime threshold per object type; types with a value above 1 count down. */
    public static final int[] typeLifetime;
    /** Draw layer per object type. */
    public static final int[] typeLayer;
    /**
     * Candidate frames for particles; spawnParticles picks one of the five at random.
     */
    public static final int[] particleFrames;
    public static final int[] spriteSetA;
    public static final int[] spriteSetB;
    public static final int[] spriteSetC;

    static {
        spriteIdTable = new int[]{102, 103, 104, 114, 81, 74, 73, 90, 71, 78, 72, 91, 83, 86, 89, 82, 84, 92, 87, 76, 77,
                79, 75, 88, 85, 80, 93, 94, 95, 96};
        frameIdTable = new int[]{278, 272, 263, 277, 260, 259, 257, 268, 270, 269, 258, 279, 267, 275, 271, 273, -51,
                276, 265, 274, 262, 266, 264, 261};
        characterSlotMap = new int[]{-1, -1, -1, -1, -1, -1, -1, 19, 11, 5, 21, 20, 10, 14, 18, 9, 12, 22, 15, 3, 4, 6,
                2, 17, 13, 7, 23, -1, -1, -1};
        stepKeyRowsB = new int[][]{{11, 11, 11}, {11, 11, 11}, {11, 11, 11}, {11, 11, 11}, {8, 21, 10}, {18, 9, 11},
                {18, 8, 11}, {18, 19, 20}, {0, 18, 0}, {8, 8, 1}, {11, 11, 11}, {11, 11, 11}, {11, 11, 11},
                {11, 11, 11}};
        stepKeysB = new int[][]{{8}, {8}, {8}, {11}, {8}, {18, 9, 11}, {18, 9, 11, 8}, {18, 19, 20}, {0}, {1, 8}, {8},
                {8}, {8}, {8}};
        scriptIndex = 0;
        messageBox = null;
        messageText = null;
        // Four marker slots. findFreeMarker only tests the first three and otherwise hands back
        // the last.
        markerX = new int[4];
        markerY = new int[4];
        markerTime = new int[4];
        markerSprite = new int[4];
        stepTitlesA = new int[]{230, 231, 232, 233, 253, 236, 237, 238, 239, 242, 243, 244};
        stepTitlesB = new int[]{230, 231, 232, 233, 234, 235, 236, 237, 238, 239, 240, 241, 242, 243, 244};
        bannerTextIds = new int[]{250, 251, 252};
        ignoredPairs = new int[]{210, 211, 212};
        // Each row is a step of opcodes with inline operands. Opcode 0 takes text id and position,
        // 3 takes x, y, time and sprite, 16 takes x, y and sprite, 19 takes a text id, and 2, 15,
        // 17 and 18 take none. For example the first row starts with 16, 256, 96, -83, which sets
        // the effect sprite, then 3, 128, 52, 200000, -87 places a ring marker at (128, 52).
        scriptA = new int[][]{{16, 256, 96, -83, 3, 128, 52, 200000, -87, 0, 62, 1, 15, 17, 3, 56, 160, 200000, -84,
                3, 128, 160, 200000, -84, 3, 205, 160, 200000, -84, 0, 63, 0, 15, 3, 96, 186, 200000, -84, 0, 64, 0, 15,
                3, 40, 20, 200000, -85, 0, 65, 1, 15, 3, 20, 16, 200000, -86, 3, 74, 16, 200000, -86, 0, 66, 1, 15, 3,
                192, 22, 200000, -88, 0, 67, 1, 15, 3, 192, 22, 200000, -88, 16, 256, 96, -83, 0, 68, 1, 17, 2},
                {19, 194, 2},
                {19, 245, 19, 246, 2},
                {19, 247, 19, 248, 16, 256, 96, -83, 0, 249, 1, 17, 18, 16, 256, 96, -83, 0, 226, 1, 17, 2},
                {19, 203, 19, 204, 16, 256, 96, -83, 0, 205, 1, 17, 18, 16, 256, 96, -83, 0, 228, 1, 17, 2},
                {19, 207, 19, 208, 16, 256, 96, -83, 0, 209, 1, 17, 18, 16, 256, 96, -83, 0, 229, 1, 17, 2},
                {19, 213, 19, 214, 16, 256, 96, -83, 0, 215, 1, 17, 18, 16, 256, 96, -83, 0, 226, 1, 17, 2},
                {19, 216, 16, 256, 96, -83, 0, 217, 1, 17, 18, 16, 256, 96, -83, 0, 227, 1, 17, 2}, {19, 223, 2},
                {19, 224, 2}, {19, 225, 2}};
        // Same command format as scriptA, used when lesson is not 0.
        scriptB = new int[][]{{16, 256, 96, -83, 3, 128, 52, 200000, -87, 0, 62, 1, 15, 17, 3, 56, 160, 200000, -84,
                3, 128, 160, 200000, -84, 3, 205, 160, 200000, -84, 0, 63, 0, 15, 3, 96, 186, 200000, -84, 0, 64, 0, 15,
                3, 40, 20, 200000, -85, 0, 65, 1, 15, 3, 20, 16, 200000, -86, 3, 74, 16, 200000, -86, 0, 66, 1, 15, 3,
                192, 22, 200000, -88, 0, 67, 1, 15, 3, 192, 22, 200000, -88, 16, 256, 96, -83, 0, 68, 1, 17, 2},
                {19, 194, 2},
                {19, 195, 19, 196, 2},
                {19, 197, 19, 198, 16, 256, 96, -83, 0, 199, 1, 17, 18, 16, 256, 96, -83, 0, 226, 1, 17, 2},
                {19, 200, 19, 201, 16, 256, 96, -83, 0, 202, 1, 17, 18, 16, 256, 96, -83, 0, 227, 1, 17, 2},
                {19, 203, 19, 204, 16, 256, 96, -83, 0, 205, 1, 17, 18, 16, 256, 96, -83, 0, 228, 1, 17, 2},
                {19, 207, 19, 208, 16, 256, 96, -83, 0, 209, 1, 17, 18, 16, 256, 96, -83, 0, 229, 1, 17, 2},
                {19, 213, 19, 214, 16, 256, 96, -83, 0, 215, 1, 17, 18, 16, 256, 96, -83, 0, 226, 1, 17, 2},
                {19, 216, 16, 256, 96, -83, 0, 217, 1, 17, 18, 16, 256, 96, -83, 0, 227, 1, 17, 2},
                {19, 218, 19, 219, 16, 256, 96, -83, 0, 220, 1, 17, 18, 16, 256, 96, -83, 0, 228, 1, 17, 2},
                {19, 221, 19, 222, 2}, {19, 223, 2}, {19, 224, 2}, {19, 225, 2}};
        stepKeyRowsA = new int[][]{{11, 11, 11}, {11, 11, 11}, {11, 11, 11}, {11, 11, 8}, {18, 9, 11}, {18, 9, 8},
                {18, 20, 19}, {0, 18, 0}, {11, 11, 11}, {11, 11, 11}, {11, 11, 11}};
        stepCommandsA = new byte[][]{{15}, {15}, {15}, {19, 10, 15}, {18, 10, 15}, {22, 0, 22, 1, 22, 2, 15},
                {20, 8, 15}, {11, 5, 5, 15}, {15}, {15}, {15}};
        stepCommandsB = new byte[][]{{15}, {15}, {15}, {16, 10, 15}, {17, 7, 15}, {18, 10, 15},
                {22, 0, 22, 1, 22, 2, 15}, {20, 8, 15}, {11, 5, 5, 15}, {21, 3, 15}, {15}, {15}, {15}, {15}};
        stepKeysA = new int[][]{{8}, {8}, {8}, {8, 8, 11, 11}, {18, 9, 11}, {18, 9, 11, 8}, {18, 19, 20}, {0}, {8}, {8},
                {8}};
        // Rows for steps without key sequences hold {-1} in each of their three entries.
        stepKeySequencesA = new int[][][]{{{-1}, {-1}, {-1}}, {{-1}, {-1}, {-1}}, {{-1}, {-1}, {-1}},
                {{-1}, {-1}, {-1}}, {{18, 16, 9, 16, 11}, {11}, {18}},
                {{11, 11, 11, 11, 11}, {18, 16, 9, 16, 11}, {18, 18, 18, 18, 18}}, {{20, 20, 20}, {19, 19}, {18}},
                {{5}, {5}, {0, 0, 15}}, {{-1}, {-1}, {-1}}, {{-1}, {-1}, {-1}}, {{-1}, {-1}, {-1}}};
        stepKeySequencesB = new int[][][]{{{-1}, {-1}, {-1}}, {{-1}, {-1}, {-1}}, {{-1}, {-1}, {-1}},
                {{-1}, {-1}, {-1}}, {{8, 8}, {8}, {8, 8, 8}}, {{18, 16, 9, 16, 11}, {11}, {18}},
                {{11, 11, 11, 11, 11}, {18, 16, 9, 16, 11}, {18, 18, 18, 18, 18}}, {{20, 20, 20}, {19, 19}, {18}},
                {{5}, {5}, {0, 0, 15}}, {{20}, {11}, {14}}, {{-1}, {-1}, {-1}}, {{-1}, {-1}, {-1}}, {{-1}, {-1}, {-1}},
                {{-1}, {-1}, {-1}}};
        stepSequenceFlagsA = new byte[][][]{{{-1}, {-1}, {-1}}, {{-1}, {-1}, {-1}}, {{-1}, {-1}, {-1}},
                {{-1}, {-1}, {-1}}, {{8}, {0}, {0}}, {{2}, {8}, {2}}, {{2}, {4}, {0}}, {{0}, {0}, {0}},
                {{-1}, {-1}, {-1}}, {{-1}, {-1}, {-1}}, {{-1}, {-1}, {-1}}};
        stepSequenceFlagsB = new byte[][][]{{{-1}, {-1}, {-1}}, {{-1}, {-1}, {-1}}, {{-1}, {-1}, {-1}},
                {{-1}, {-1}, {-1}}, {{0}, {0}, {0}}, {{8}, {0}, {0}}, {{2}, {8}, {4}}, {{2}, {4}, {0}},
                {{0}, {0}, {0}}, {{0}, {0}, {0}}, {{-1}, {-1}, {-1}}, {{-1}, {-1}, {-1}}, {{-1}, {-1}, {-1}},
                {{-1}, {-1}, {-1}}};
        columnX = new int[5];
        firstVisibleRank = 0;
        maxFirstRank = 0;
        // -1 in both highlight fields means no ranking row is highlighted.
        highlightTable = -1;
        highlightRank = -1;
        rankingMode = 0;
        newRankIndex = -1;
        letters = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q",
                "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
        letterIndex = 0;
        enteredName = null;
        rankNames = null;
        wheelOffset = 0;
        jitterTableA = new int[]{-8, 5, -1, -4, 8, 2, -10, 2, -1, 8, 10, -1, -8, -1, 1, 5, 8, -4, -10, -4, -1, 2, 10, 5,
                -10, 8, 1, -1, 10, 5};
        jitterTableB = new int[]{-7, 7, -1, -2, 7, 4, -9, 4, -1, 10, 9, 1, -7, 1, 1, 7, 7, -2, -9, -2, -1, 4, 9, 7, -9,
                10, 1, 1, 9, 7};
        jitterTableC = new int[]{-8, 0, 0, 0, 8, 0, -8, 0, 0, 2, 8, 0, -8, 0, 0, 0, 8, 2, -8, 2, 0, 0, 8, 0};
        jitterTableD = new int[]{-7, -4, 0, 2, 7, -4, -7, 4, 0, 0, 7, 4, -7, 2, 0, -2, 7, 2, -7, 0, 0, -4, 7, 0, -7, -2,
                0, 4, 7, -2};
        itemSpriteTable = new int[]{310, 311, 312, 283, 284, 285, 286, 287, 288, 289, 297, 298, 290, 291, 292, 296, 303,
                293, 294, 295, 299, 300, 301, 302, 305, 306, 307, 308, 309, 282, 304, 60, -1, -1, 314, -53, -52, -1, -1,
                -1, -54, -54, -54, 315, -1, -32, -1, 63, 62, 61, 64, 65, 66, 67, 68, 60};
        // The object pool is allocated once here; later code only refills slots.
        objType = new int[MAX_OBJECTS];
        objFrame = new int[MAX_OBJECTS];
        objArgA = new int[MAX_OBJECTS];
        objArgB = new int[MAX_OBJECTS];
        objArgC = new int[MAX_OBJECTS];
        objStateA = new int[MAX_OBJECTS];
        objStateB = new int[MAX_OBJECTS];
        objStateC = new int[MAX_OBJECTS];
        objStateD = new int[MAX_OBJECTS];
        objX = new int[MAX_OBJECTS];
        objY = new int[MAX_OBJECTS];
        objLife = new int[MAX_OBJECTS];
        objFlags = new int[MAX_OBJECTS];
        nextFallIndex = new int[MAX_OBJECTS];
        // Example: type 10 has threshold 400, so addObject with extraLife 200 starts it at 600. It
        // stays hidden for 200 units of elapsed time, shows for 400 more, and is removed when it
        // reaches 0.
        typeLifetime = new int[]{0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 400, 1, 1500, 1500, 1000, 500, 1500, 1500};
        // Types 1 to 9 and 11 are drawn when drawObjects is called with -1, and types 10 and 12 to
        // 17 with 1.
        typeLayer = new int[]{0, -1, -1, -1, -1, -1, -1, -1, -1, -1, 1, -1, 1, 1, 1, 1, 1, 1};
        particleFrames = new int[]{50, 51, 52, 53, 54};
        spriteSetA = new int[]{25, 28, 26, 26, 24, 27, 27, 25, 28, 28, 26, 24, 24, 27, 25};
        spriteSetB = new int[]{17, 19, 18, 18, 19, 19, 19, 17, 19, 19, 18, 17};
        spriteSetC = new int[]{21, 23, 22, 22, 20, 23, 23, 21, 23, 23, 22, 20, 20, 23, 21};
    }

    /**
     * Releases what MainGame holds, then registers the resource groups this stage uses. Game modes
     * 3 and 1 each add one extra group.
     */
    public static void loadResources() {
        MainGame.releaseResources();
        GameScreen.addGroup(0);
        GameScreen.addGroup(6);
        GameScreen.addGroup(13);
        GameScreen.addGroup(8);
        GameScreen.addGroup(2);
        GameScreen.addGroup(7);
        GameScreen.addGroup(15);
        GameScreen.addGroup(14);
        if (MainGame.gameMode == 3) {
            GameScreen.addGroup(-5);
        }
        if (MainGame.gameMode == 1) {
            GameScreen.addGroup(9);
        }
    }

    /**
     * Restarts the current step from its first command while keeping currentStep. lesson
     * 0 picks scriptA with the A key tables; any other value picks scriptB with the B
     * tables.
     */
    public static void resetScript() {
        scriptIndex = 0;
        stepCounter = 0;
        // Clearing the box unblocks updateScript, which returns early while a box exists.
        messageBox = null;
        effectSprite = -1;
        // Clears every marker, as opcode 15 does, so none carries over into the new step.
        for (int slot = 0; slot < 4; slot++) {
            markerTime[slot] = 0;
            markerSprite[slot] = -1;
        }
        // Script, key table and key-row table are switched together so their step indexes stay
        // aligned.
        if (lesson == 0) {
            currentScript = scriptA;
            currentStepKeys = stepKeysA;
            currentStepKeyRows = stepKeyRowsA;
            return;
        }
        currentScript = scriptB;
        currentStepKeys = stepKeysB;
        currentStepKeyRows = stepKeyRowsB;
    }

    /**
     * Draws the effect sprite and each live marker, mapping the 256 by 192 script space to the
     * screen: x is scaled with >> 8 and y with / 192. Example: a marker at (128, 52) on a 240 by
     * 320 screen lands at x = 128 * 240 >> 8 = 120 and y = 16640 / 192 = 86.
     */
    public static void drawScriptEffects() {
        Graphics graphics = GameScreen.getCurrentGraphics();
        if (effectSprite > -1) {
            GameScreen.drawSpriteFrame(effectX * GameScreen.screenWidth >> 8, effectY * GameScreen.screenHeight / 192, effectSprite);
        }
        for (int slot = 0; slot < 4; slot++) {
            if (markerTime[slot] > 0) {
                int x = markerX[slot] * GameScreen.screenWidth >> 8;
                int y = markerY[slot] * GameScreen.screenHeight / 192;
                // -88 rings use a 190-wide scale for x and sit at the top edge. Example: x 192 on
                // a 240-wide screen gives 46080 / 190 = 242.
                if (markerSprite[slot] == -88) {
                    x = markerX[slot] * GameScreen.screenWidth / 190;
                    y = 0;
                }
                // Negative codes are not frames, so only values of 0 or more go to drawSpriteFrame
                // and the rest fall to the shape branches.
                if (markerSprite[slot] > -1) {
                    GameScreen.drawSpriteFrame(x, y, markerSprite[slot]);
                } else if (markerSprite[slot] == -88) {
                    graphics.setColor(16711680);
                    int ringWidth = GameScreen.screenWidth / 2;
                    // A 0 to 360 arc draws a full ellipse whose box runs from x - ringWidth to x,
                    // with its top edge at y.
                    graphics.drawArc(x - ringWidth, y, ringWidth, GameScreen.screenHeight / 4, 0, 360);
                } else if (markerSprite[slot] == -87) {
                    graphics.setColor(16711680);
                    int ringWidth = GameScreen.screenWidth / 2;
                    int ringHeight = GameScreen.screenHeight / 5;
                    // This ring is centred on (x, y) by subtracting half of each dimension.
                    graphics.drawArc(x - ringWidth / 2, y - ringHeight / 2, ringWidth, ringHeight, 0, 360);
                } else if (markerSprite[slot] == -84) {
                    // downward arrow with shadow
                    graphics.setColor(0);
                    // The shadow copy, shifted one pixel right and down, is drawn first so the
                    // arrow drawn next lies over it.
                    graphics.drawLine(x + 1, y + 1, x + 1, y - 14);
                    graphics.drawLine(x + 1, y + 1, x - 4, y - 4);
                    graphics.drawLine(x + 1, y + 1, x + 6, y - 4);
                    graphics.setColor(16711680);
                    graphics.drawLine(x, y, x, y - 15);
                    graphics.drawLine(x, y, x - 5, y - 5);
                    graphics.drawLine(x, y, x + 5, y - 5);
                } else if (markerSprite[slot] == -85 || markerSprite[slot] == -86) {
                    // upward arrow with shadow
                    graphics.setColor(0);
                    // The tip is at (x, y) with the shaft running downward, the reverse of the -84
                    // arrow.
                    graphics.drawLine(x + 1, y + 1, x + 1, y + 16);
                    graphics.drawLine(x + 1, y + 1, x - 4, y + 6);
                    graphics.drawLine(x + 1, y + 1, x + 6, y + 6);
                    graphics.setColor(16711680);
                    graphics.drawLine(x, y, x, y + 15);
                    graphics.drawLine(x, y, x - 5, y + 5);
                    graphics.drawLine(x, y, x + 5, y + 5);
                }
            }
        }
    }

    /**
     * Replaces any message with a new ItemList box. Boxed messages show the upper-cased step title
     * and the whole text, with the box height fitted to the text. Unboxed messages start empty and
     * are typed out by updateScript.
     */
    public static void showMessage(int textId, boolean atTop, boolean boxed) {
        messageBox = new ItemList();
        messageBox.style = 55;
        String prefix = "";
        messageBox.setPrimaryAttr(9, 23);
        messageBox.setSecondaryAttr(13, 22);
        // The box height starts as an upper bound: 8/10 of the screen for boxed messages, 4/10
        // otherwise. On a 320-high screen that is 256 or 128.
        int boxHeight = boxed ? GameScreen.screenHeight * 8 / 10 : GameScreen.screenHeight * 4 / 10;
        messageBox.setSecondaryAttr(9, GameScreen.screenWidth * 1 / 20);
        messageBox.setSecondaryAttr(11, GameScreen.screenWidth * 9 / 10);
        messageBox.setSecondaryAttr(12, boxHeight);
        messageBox.setSecondaryAttr(2, 0);
        if (boxed) {
            // The title comes from the step-title table at currentStep + 1, chosen by
            // lesson like the script.
            String title = GameScreen.getString(lesson == 0 ? stepTitlesA[currentStep + 1]
                    : stepTitlesB[currentStep + 1]).toUpperCase();
            prefix = new StringBuffer().append(title).append("\n").toString();
        }
        String text = new StringBuffer().append(prefix).append(GameScreen.getString(textId)).toString();
        if (boxed) {
            TextItem item = new TextItem(text, -1, messageBox, -1);
            item.setAttribute(12, 3);
            // The fitted height is 1.5 times the text height, at least 30, and it can only shrink
            // the box. Text 40 high gives 60, which replaces 256. Text 180 high gives 270, which
            // is above 256, so the box stays 256.
            int fittedHeight = item.getHeight() * 15 / 10;
            if (fittedHeight < 30) {
                fittedHeight = 30;
            }
            if (fittedHeight < boxHeight) {
                boxHeight = fittedHeight;
                messageBox.setSecondaryAttr(12, boxHeight);
            }
            messageBox.addItem(item);
            // Null text tells updateScript there is nothing to type for this box.
            messageText = null;
        } else {
            // unboxed messages are typed out character by character
            messageText = text;
            // Restarting both counters makes typing begin from an empty box; the first character
            // appears after 50 units.
            messageTimer = 0;
            typedChars = 0;
        }
        // At the top the value passed is 1/20 of the screen height. Otherwise it is screenHeight -
        // boxHeight - screenHeight / 10, for example 320 - 128 - 32 = 160.
        if (atTop) {
            messageBox.setSecondaryAttr(10, GameScreen.screenHeight * 1 / 20);
        } else {
            messageBox.setSecondaryAttr(10, GameScreen.screenHeight - boxHeight - GameScreen.screenHeight * 2 / 20);
        }
        messageBox.setPrimaryAttr(1, 0);
    }

    /**
     * Runs at most one script command per call and returns its opcode. It returns -1 when the
     * tutorial is off or a message box is open, in which case only the typing animation advances.
     */
    public static int updateScript(int elapsed, int phase) {
        if (!MainGame.tutorialActive) {
            return -1;
        }
        // Marker lifetimes tick only in phase 0, so calls with other phases leave them unchanged.
        if (phase == 0) {
            for (int slot = 0; slot < 4; slot++) {
                if (markerTime[slot] > 0) {
                    markerTime[slot] -= elapsed;
                }
            }
        }
        // An open box blocks the script; no command runs until something sets messageBox back to
        // null, as resetScript does.
        if (messageBox != null) {
            if (messageText != null) {
                messageTimer += elapsed;
                // At most one character is added per call. Subtracting 50 keeps the remainder, so
                // elapsed 120 types one character and leaves 70 toward the next.
                if (messageTimer >= 50) {
                    messageTimer -= 50;
                    if (messageText.length() > typedChars) {
                        typedChars++;
                        // The single text item is swapped for a longer prefix rather than appended
                        // to, so the box holds one item at a time.
                        if (messageBox.getItemCount() > 0) {
                            messageBox.removeItem(0);
                        }
                        messageBox.addItem(new TextItem(messageText.substring(0, typedChars), -1, messageBox, -1));
                    }
                }
            }
            return -1;
        }
        int command;
        // Each call runs one command of the current step and returns its opcode. Operands follow
        // the opcode inline and are consumed with scriptIndex++, so the operand count read
        // here must match every script row.
        switch (command = currentScript[currentStep][scriptIndex++]) {
            case 0:
                {
                    // message: text id, position flag
                    int textId = currentScript[currentStep][scriptIndex++];
                    boolean atTop = false;
                    // A position operand of 0 puts the message at the top; any other value puts it
                    // at the bottom.
                    if (currentScript[currentStep][scriptIndex++] == 0) {
                        atTop = true;
                    }
                    showMessage(textId, atTop, false);
                    break;
                }
            case 2:
                // end of step: advance to the next one if allowed
                if (!advanceSteps) {
                    // Moving back onto opcode 2 makes the next call read it again, so the step end
                    // repeats until advanceSteps is true.
                    scriptIndex--;
                    GameScreen.queueId(18);
                    break;
                }
                // Advances only while another row exists. On the last step it waits in the same
                // way as the blocked case.
                if (currentStep + 1 < currentScript.length) {
                    currentStep++;
                    // resetScript restarts scriptIndex at 0, clears markers and the box, and
                    // reselects tables for the new step.
                    resetScript();
                    MainGame.onTutorialStepChanged();
                    break;
                }
                scriptIndex--;
                GameScreen.queueId(18);
                break;
            case 3:
                {
                    // marker: x, y, time, sprite
                    int slot = findFreeMarker();
                    markerX[slot] = currentScript[currentStep][scriptIndex++];
                    markerY[slot] = currentScript[currentStep][scriptIndex++];
                    markerTime[slot] = currentScript[currentStep][scriptIndex++];
                    markerSprite[slot] = currentScript[currentStep][scriptIndex++];
                    break;
                }
            case 15:
                // Opcode 15 removes all markers at once without touching the effect sprite.
                for (int slot = 0; slot < 4; slot++) {
                    markerTime[slot] = 0;
                    markerSprite[slot] = -1;
                }
                break;
            case 16:
                // Opcode 16 sets the single effect sprite, replacing any earlier one.
                effectX = currentScript[currentStep][scriptIndex++];
                effectY = currentScript[currentStep][scriptIndex++];
                effectSprite = currentScript[currentStep][scriptIndex++];
                break;
            case 17:
                effectSprite = -1;
                break;
            case 18:
                // wait: stay on this command and hand control back
                scriptIndex--;
                // Clearing scriptRunning hands control back to MainGame. scriptIndex points at
                // this 18 again, so the next call waits again.
                MainGame.scriptRunning = false;
                break;
            case 19:
                {
                    // Opcode 19 shows a boxed message with the step title at the top, taking one
                    // operand.
                    int textId = currentScript[currentStep][scriptIndex++];
                    showMessage(textId, true, true);
                    break;
                }
            // Unknown opcodes consume no operands and are still returned to the caller.
            default:
                break;
        }
        // Opcodes 2 and 18 are returned even when they stepped back and did nothing else.
        return command;
    }

    /**
     * Returns the first of slots 0 to 2 whose markerTime is 0 or less. When all three are busy it
     * returns 3 without testing it, so slot 3 is overwritten.
     */
    private static int findFreeMarker() {
        int slot;
        for (slot = 0; slot < 3 && markerTime[slot] > 0; slot++) {}
        return slot;
    }

    /**
     * Draws one ranking table for rankingMode. It shows the title between two arrow sprites, the
     * column headings, scroll indicators above and below, separators, an optional highlight and up
     * to ten rows read from MainGame's rank arrays.
     */
    public static void drawRanking(Graphics graphics) {
        int headerHeight = MainGame.drawHeader(24);
        int centerX = GameScreen.screenWidth >> 1;
        // The title band starts below the header plus twice the height returned by drawHeader.
        int top = MainGame.headerSize + (headerHeight << 1);
        String title;
        if (rankingMode == -1) {
            title = GameScreen.getString(47);
        } else if (rankingMode == 0) {
            title = GameScreen.getString(49);
        } else if (rankingMode == 2) {
            title = GameScreen.getString(160);
        } else {
            title = GameScreen.getString(48);
        }
        GameScreen.setFontAndMode(22, 0);
        int titleY = top + (MainGame.headerSize >> 1);
        GameScreen.drawText(title, 0, title.length(), centerX, titleY, 3);
        // Arrows sit half the title width plus 11 pixels either side of centre, so a title 100
        // wide puts them 61 pixels out.
        int arrowOffset = (GameScreen.getTextWidth(GameScreen.getFontIndex(), title, 0, title.length()) >> 1) + 11;
        GameScreen.drawSpriteFrame(centerX - arrowOffset, titleY, 206);
        GameScreen.drawSpriteFrame(centerX + arrowOffset, titleY, 207);
        int tableTop = titleY + (MainGame.headerSize >> 1);
        tableTop += 23;
        int left = GameScreen.screenWidth / 10;
        int right = GameScreen.screenWidth - left;
        int bottom = GameScreen.screenHeight * 85 / 100;
        int tableWidth = right - left + 1;
        int tableHeight = bottom - tableTop + 1;
        columnX[0] = left;
        // Edges are percentages of the table width. Modes 1 and 2 place columnX[3] left of
        // columnX[2], swapping the two middle columns. Example with left 24 and width 193: edges
        // 52, 91, 139 in other modes, and 52, 149, 110 in modes 1 and 2.
        columnX[1] = left + tableWidth * 15 / 100;
        if (rankingMode != 1 && rankingMode != 2) {
            columnX[2] = left + tableWidth * 35 / 100;
            columnX[3] = left + tableWidth * 60 / 100;
        } else {
            columnX[2] = left + tableWidth * 65 / 100;
            columnX[3] = left + tableWidth * 45 / 100;
        }
        columnX[4] = right;
        MainGame.drawFrame(graphics, left, tableTop, right, bottom, true, false);
        // The up indicator appears once the view is scrolled past the first row.
        if (firstVisibleRank > 0) {
            GameScreen.drawSprite(GameScreen.screenWidth / 2, tableTop - (MainGame.headerSize >> 1) - 7, 134, 3);
        }
        if (rankingMode != 1 && rankingMode != 2) {
            int headerX = columnX[2] + columnX[1] >> 1;
            if (rankingMode == 0) {
                GameScreen.drawSpriteFrame(headerX, tableTop, 4);
            } else {
                GameScreen.drawSpriteFrame(headerX, tableTop, 9);
            }
            GameScreen.drawSpriteFrame(columnX[3] + columnX[2] >> 1, tableTop, 8);
        } else {
            GameScreen.drawSpriteFrame(columnX[3] + columnX[1] >> 1, tableTop, 8);
            GameScreen.drawSpriteFrame(columnX[3] + columnX[2] >> 1, tableTop, 9);
        }
        GameScreen.drawSpriteFrame(columnX[0] + columnX[1] >> 1, tableTop, 7);
        GameScreen.drawSpriteFrame(columnX[4] + columnX[3] >> 1, tableTop, 6);
        GameScreen.setFontAndMode(23, 0);
        int margin = GameScreen.screenWidth / 80;
        int lineHeight = GameScreen.getCharHeight(GameScreen.getFontIndex());
        // Counts how many of the ten rows do not fit. With lineHeight 16 and tableHeight 120, (160
        // - 120) / 16 = 2, and firstVisibleRank may then go up to 3.
        maxFirstRank = (lineHeight * 10 - tableHeight) / lineHeight;
        if (firstVisibleRank > maxFirstRank + 1) {
            firstVisibleRank = maxFirstRank + 1;
        }
        // The down indicator shows while scrolling further is still allowed.
        if (firstVisibleRank <= maxFirstRank) {
            GameScreen.drawSprite(GameScreen.screenWidth / 2, bottom + 7, 133, 3);
        }
        // Clipping to the table keeps separators, highlight and text from spilling outside the
        // frame.
        graphics.setClip(left, tableTop, tableWidth, tableHeight);
        int rowY = tableTop;
        int rank = firstVisibleRank;
        int separatorY = tableTop;
        // Separators step a fixed 10 pixels while highlight rows step by lineHeight. Each pass
        // tests rank before incrementing it, so the highlight falls on the row whose rank equals
        // highlightRank.
        while (separatorY <= bottom) {
            graphics.setColor(1796283);
            // Only the table that insertRank marked gets a highlight, and only while it is the one
            // shown.
            if (highlightTable == rankingMode && highlightRank == rank) {
                graphics.fillRect(columnX[0] - margin + 6, rowY + 1, columnX[4] - columnX[0] - 6, lineHeight - 1);
            }
            rank++;
            GameScreen.drawSpriteFrame(columnX[1], separatorY, 14);
            GameScreen.drawSpriteFrame(columnX[2], separatorY, 14);
            GameScreen.drawSpriteFrame(columnX[3], separatorY, 14);
            separatorY += 10;
            rowY += lineHeight;
        }
        int textY = tableTop;
        int entry = firstVisibleRank;
        // Text rows stop at the bottom edge or after entry 9, whichever comes first. Each row
        // prints a one-based position, two values and a name.
        while (textY < bottom) {
            String position = new StringBuffer().append(entry + 1).append(".").toString();
            GameScreen.drawText(position, 0, position.length(), columnX[1] - margin, textY, 24);
            String firstValue;
            if (rankingMode == 0) {
                firstValue = new StringBuffer().append("").append(MainGame.rankColumnA0[entry]).toString();
            } else if (rankingMode == 2) {
                firstValue = new StringBuffer().append("").append(MainGame.rankColumnA2[entry]).toString();
            } else {
                firstValue = new StringBuffer().append("").append(MainGame.rankColumnA1[entry]).toString();
            }
            GameScreen.drawText(firstValue, 0, firstValue.length(), columnX[2] - margin, textY, 24);
            String secondValue;
            if (rankingMode == 0) {
                secondValue = new StringBuffer().append("").append(MainGame.rankColumnB0[entry]).toString();
            } else if (rankingMode == 2) {
                secondValue = new StringBuffer().append("").append(MainGame.rankColumnB2[entry]).toString();
            } else {
                secondValue = new StringBuffer().append("").append(MainGame.rankColumnB1[entry]).toString();
            }
            GameScreen.drawText(secondValue, 0, secondValue.length(), columnX[3] - margin, textY, 24);
            String name;
            if (rankingMode == 0) {
                name = MainGame.rankNames0[entry];
            } else if (rankingMode == 2) {
                name = MainGame.rankNames2[entry];
            } else {
                name = MainGame.rankNames1[entry];
            }
            if (name != " " && name.length() > 0) {
                // Names go right of the column edge that lies furthest right among the middle
                // edges: columnX[3] normally, and columnX[2] in the swapped modes 1 and 2.
                if (rankingMode != 1 && rankingMode != 2) {
                    GameScreen.drawText(name, 0, name.length(), columnX[3] + margin, textY, 0);
                } else {
                    GameScreen.drawText(name, 0, name.length(), columnX[2] + margin, textY, 0);
                }
            }
            textY += lineHeight;
            if (++entry >= 10) {
                break;
            }
        }
    }

    /**
     * Finds where a result ranks in ten-entry tables, shifts lower entries down by one, and writes
     * the player in as "YOU!". It returns 1 when the result is placed and 0 when it ranks below
     * all ten. The sort key and highlightTable depend on MainGame.gameMode.
     */
    public static int insertRank(int scoreA, int scoreB, int[] scoresA, int[] scoresB, byte[] characters,
            String[] names) {
        rankNames = names;
        int position;
        if (MainGame.gameMode == 1) {
            highlightTable = -1;
            // Game mode 1 orders by A descending, then B descending, and places a new entry after
            // equal ones. Example: A {900, 700, 700}, B {_, 30, 10}, new A 700 B 20. It passes 900
            // and the 700/30 entry, then stops at 700/10, so it takes position 2.
            for (position = 0; position < 10 && scoresA[position] >= scoreA
                    && (scoresA[position] != scoreA || scoresB[position] >= scoreB); position++) {}
        } else if (MainGame.gameMode != 0 && MainGame.gameMode != 4) {
            highlightTable = 0;
            for (position = 0; position < 10 && scoresA[position] >= scoreA
                    && (scoresA[position] != scoreA || scoresB[position] <= scoreB); position++) {}
        } else {
            // Modes 0 and 4 order by B descending, then A descending, and are highlighted in
            // rankingMode 1 and 2 respectively.
            highlightTable = MainGame.gameMode == 0 ? 1 : 2;
            for (position = 0; position < 10 && scoresB[position] >= scoreB
                    && (scoresB[position] != scoreB || scoresA[position] >= scoreA); position++) {}
        }
        // Position 10 means the result beat none of the ten entries, so the tables are left
        // untouched.
        if (position == 10) {
            return 0;
        }
        // Copying from index 8 down to position moves each entry one later. The old entry 9 is
        // overwritten and dropped, so every array needs at least ten entries.
        for (int i = 8; i >= position; i--) {
            scoresB[i + 1] = scoresB[i];
            scoresA[i + 1] = scoresA[i];
            characters[i + 1] = characters[i];
            names[i + 1] = names[i];
        }
        newRankIndex = position;
        names[position] = "YOU!";
        scoresB[position] = scoreB;
        scoresA[position] = scoreA;
        // Stores the player character plus one.
        characters[position] = (byte) (MainGame.playerCharacter + 1);
        highlightRank = position;
        // Scrolls the ranking view to the new entry; drawRanking clamps it if it is too far down.
        firstVisibleRank = position;
        GameScreen.vibrate(500);
        return 1;
    }

    /**
     * Draws the prompt, the name typed so far and four letters on an arc around the wheel.
     * wheelOffset picks the wheel sprite and the frame whose positions the letters use.
     */
    public static void drawNameEntry() {
        Graphics graphics = GameScreen.getCurrentGraphics();
        MainGame.drawHeader(25);
        int centerX = GameScreen.screenWidth >> 1;
        int centerY = GameScreen.screenHeight * 45 / 100;
        int halfWidth = GameScreen.screenWidth * 8 / 10 >> 1;
        int halfHeight = GameScreen.screenHeight * 20 / 100 >> 1;
        MainGame.drawFrame(graphics, centerX - halfWidth, centerY - halfHeight, centerX + halfWidth,
                centerY + halfHeight, false, false);
        String prompt = GameScreen.getString(126);
        int lineHeight = GameScreen.getCharHeight(GameScreen.getFontIndex());
        GameScreen.drawText(prompt, 0, prompt.length(), centerX, centerY - halfHeight - lineHeight, 3);
        if (enteredName.length() > 0) {
            GameScreen.drawText(enteredName, 0, enteredName.length(), centerX, centerY, 3);
        }
        // Sprite by offset: 0 gives 187. -100 to -1 and 100 or more give 188, frame 1. Below -100
        // and 1 to 99 give 189, frame 2.
        int wheelSprite = 187;
        int offset;
        if ((offset = wheelOffset) < 0) {
            if (offset < -100) {
                wheelSprite = 189;
            } else {
                wheelSprite = 188;
            }
        } else if (offset > 0) {
            if (offset < 100) {
                wheelSprite = 189;
            } else {
                wheelSprite = 188;
            }
        }
        GameScreen.drawSpriteFrame(GameScreen.screenWidth >> 1, GameScreen.screenHeight - 1, wheelSprite);
        GameScreen.drawSpriteFrame(centerX, GameScreen.screenHeight - 30, 186);
        int wheelFrame = 0;
        if (wheelSprite == 188) {
            wheelFrame = 1;
        } else if (wheelSprite == 189) {
            wheelFrame = 2;
        }
        int angle = GameScreen.getSpriteShort(360, wheelFrame);
        for (int slot = 0; slot < 4; slot++) {
            // point is packed as (x << 16) | (y & 0xffff)
            int point;
            int dx = (point = GameScreen.getSpriteValue(angle, slot)) >> 16;
            // The short cast restores a negative y, and the arithmetic shift keeps x's sign.
            // Example: x -5 and y -10 pack to -262154, which gives -262154 >> 16 = -5 and low bits
            // 0xFFF6 = -10.
            short dy = (short) (point & 0xffff);
            int letterX = dx + (GameScreen.screenWidth >> 1);
            int letterY = dy + (GameScreen.screenHeight - 1);
            // Shows letterIndex - 2 to letterIndex + 1, shifted one forward while spinning toward
            // the next letter. Example: letterIndex 0 gives slots 24, 25, 0, 1, that is Y, Z, A,
            // B. The range -2 to 27 needs at most one wrap.
            int letter = letterIndex - 2 + slot;
            if (wheelOffset < 0) {
                letter++;
            }
            if (letter < 0) {
                letter += letters.length;
            } else if (letter >= letters.length) {
                letter -= letters.length;
            }
            GameScreen.drawText(letters[letter], 0, 1, letterX, letterY, 3);
        }
    }

    /**
     * Runs wheelOffset toward 0 by elapsed, clamping any overshoot. On arrival letterIndex moves
     * one letter, forward for a negative offset and back for a positive one, wrapping between Z
     * and A. Example: -150 with elapsed 100 twice goes -50, then 0, then the next letter.
     */
    public static void updateNameEntry(int elapsed) {
        if (wheelOffset < 0) {
            wheelOffset += elapsed;
            if (wheelOffset >= 0) {
                wheelOffset = 0;
                int next;
                if ((next = letterIndex + 1) == letters.length) {
                    next = 0;
                }
                letterIndex = next;
            }
        } else if (wheelOffset > 0) {
            wheelOffset -= elapsed;
            if (wheelOffset <= 0) {
                wheelOffset = 0;
                int previous;
                if ((previous = letterIndex - 1) < 0) {
                    previous = letters.length - 1;
                }
                letterIndex = previous;
            }
        }
        // Queues id 33 on every call while the name is longer than four characters.
        if (enteredName != null && enteredName.length() > 4) {
            GameScreen.queueId(33);
        }
    }

    /**
     * Draws the object's sprite, then its text centred on the object's screen point. The text is
     * split at the first newline: the first part goes one line height above the point, and the
     * rest, including any further newlines, goes at the point.
     */
    private static void drawObjectLabel(int index, int sprite, int textId) {
        MainGame.drawSpriteAt(objX[index] >> 8, objY[index] >> 8, sprite);
        GameScreen.setFontAndMode(22, 0);
        // Screen coordinates use the same 256 by 192 mapping as drawScriptEffects, applied to the
        // whole-unit position.
        int textX = GameScreen.screenWidth * (objX[index] >> 8) >> 8;
        int textY = GameScreen.screenHeight * (objY[index] >> 8) / 192;
        String text;
        int lineBreak;
        if ((lineBreak = (text = GameScreen.getString(textId)).indexOf("\n")) != -1) {
            String firstLine = text.substring(0, lineBreak);
            int firstLineY = textY - GameScreen.getCharHeight(GameScreen.getFontIndex());
            GameScreen.drawText(firstLine, 0, firstLine.length(), textX, firstLineY, 17);
            int secondLineY = firstLineY + GameScreen.getCharHeight(GameScreen.getFontIndex());
            String secondLine = text.substring(lineBreak + 1);
            GameScreen.drawText(secondLine, 0, secondLine.length(), textX, secondLineY, 17);
            return;
        }
        GameScreen.drawText(text, 0, text.length(), textX, textY, 17);
    }

    /**
     * Draws each live object whose type belongs to the given layer and whose life has reached its
     * threshold, so objects still waiting out extraLife are skipped.
     */
    public static void drawObjects(int layer) {
        for (int index = 0; index < objectCount; index++) {
            if (objLife[index] <= typeLifetime[objType[index]] && typeLayer[objType[index]] == layer) {
                switch (objType[index]) {
                    case 2:
                        {
                            int flags;
                            // Only a flag value of exactly 16 flips the sprite; any other value
                            // draws it unflipped.
                            if (objFlags[index] == 16) {
                                flags = 16;
                            } else {
                                flags = 0;
                            }
                            MainGame.drawSpriteFlipped(flags, objX[index] >> 8, objY[index] >> 8, objFrame[index]);
                            break;
                        }
                    case 3:
                        {
                            // A negative objArgC marks a block still waiting in its chain; it is
                            // neither drawn nor updated until a predecessor hands it a value.
                            if (objArgC[index] < 0) {
                                break;
                            }
                            int flags;
                            if (objFlags[index] == 16) {
                                flags = 16;
                            } else {
                                flags = 0;
                            }
                            MainGame.drawSpriteFlipped(flags, objX[index] >> 8, objY[index] >> 8, objFrame[index]);
                            break;
                        }
                    case 4:
                        MainGame.drawSpriteFlipped(0, objX[index] >> 8, objY[index] >> 8, objFrame[index]);
                        break;
                    case 5:
                        MainGame.drawSpriteFlipped(objFlags[index], objX[index] >> 8, objY[index] >> 8, objFrame[index]);
                        break;
                    case 6:
                    case 7:
                    case 8:
                        // objStateB is added before the shift, sliding types 6 to 8 sideways in
                        // 8.8 units as it grows and shrinks.
                        MainGame.drawSpriteFlipped(objFlags[index], objX[index] + objStateB[index] >> 8,
                                objY[index] >> 8, objFrame[index]);
                        break;
                    case 9:
                        MainGame.drawSpriteFlipped(16, objX[index] >> 8, objY[index] >> 8, objFrame[index]);
                        break;
                    case 10:
                        {
                            // The frame follows remaining life: 400 to 268 gives 2, 267 to 134
                            // gives 1, and below that 0.
                            int frame = objLife[index] / 134;
                            int y = MainGame.rowCentreY(objArgA[index], objFrame[index]);
                            MainGame.drawSpriteAt(objX[index] >> 8, y >> 8, frame);
                            break;
                        }
                    case 11:
                        MainGame.drawSpriteAt(objX[index] >> 8, objY[index] >> 8, 30);
                        break;
                    case 12:
                        // The label text depends on game mode 1 versus the others.
                        drawObjectLabel(index, 31, MainGame.gameMode == 1 ? 153 : 152);
                        break;
                    case 13:
                        MainGame.drawSpriteAt(objX[index] >> 8, objY[index] >> 8, 44);
                        break;
                    case 14:
                        MainGame.drawSpriteAt(objX[index] >> 8, objY[index] >> 8, 45);
                        break;
                    case 15:
                        {
                            MainGame.drawSpriteAt(objX[index] >> 8, objY[index] >> 8, objFrame[index]);
                            GameScreen.setFontAndMode(22, 0);
                            int textX = GameScreen.screenWidth * (objX[index] >> 8) >> 8;
                            int textY = GameScreen.screenHeight * (objY[index] >> 8) / 192;
                            // Type 15 prints its objArgA value centred on the sprite.
                            String label = new StringBuffer().append("").append(objArgA[index]).toString();
                            GameScreen.drawText(label, 0, label.length(), textX, textY, 3);
                            break;
                        }
                    case 16:
                        MainGame.drawSpriteAt(objX[index] >> 8, objY[index] >> 8, objFrame[index]);
                        break;
                    case 17:
                        drawObjectLabel(index, 55, 151);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Empties the pool and zeroes every type. The other per-slot arrays keep their values until
     * addObject overwrites them.
     */
    public static void clearObjects() {
        for (int index = 0; index < MAX_OBJECTS; index++) {
            objType[index] = 0;
        }
        objectCount = 0;
    }

    /**
     * Only types 10, 11 and 16 are culled; every other type is never out of bounds. The 8.8 box is
     * -16 to 272 on x and -16 to 208 on y, since -4096 = -16 << 8, 69632 = 272 << 8 and 53248 =
     * 208 << 8.
     */
    private static boolean isOutOfBounds(int type, int x, int y) {
        if (type != 10 && type != 11 && type != 16 || x >= -4096 && x <= 69632 && y >= -4096 && y <= 53248) {
            return false;
        }
        return true;
    }

    /**
     * Adds an object and returns its slot. It returns -1 if a cullable type starts outside the
     * box, or if the pool is full and holds no type 10 or 11 to recycle.
     */
    public static int addObject(int type, int x, int y, int frame, int argA, int argB, int argC, int extraLife,
            int flags) {
        if (isOutOfBounds(type, x, y)) {
            return -1;
        }
        int index;
        // A full pool overwrites the first type 10 or 11 slot in place and leaves objectCount
        // unchanged.
        if (objectCount == MAX_OBJECTS) {
            // pool full: reuse a slot held by a type 10 or 11 object
            for (index = 0; index < MAX_OBJECTS && objType[index] != 10 && objType[index] != 11; index++) {}
            if (index == MAX_OBJECTS) {
                return -1;
            }
        } else {
            // Returned slots are not permanent: removal in updateObjects moves the last object
            // into freed slots, so a stored index can later name another object.
            index = objectCount++;
        }
        objType[index] = type;
        objFrame[index] = frame;
        objArgA[index] = argA;
        objArgB[index] = argB;
        objArgC[index] = argC;
        objStateA[index] = 0;
        objStateB[index] = 0;
        objX[index] = x;
        objY[index] = y;
        // See objLife: the extra amount delays when the object becomes active.
        objLife[index] = typeLifetime[type] + extraLife;
        objFlags[index] = flags;
        // -1 ends a chain; callers link objects by setting nextFallIndex afterwards.
        nextFallIndex[index] = -1;
        return index;
    }

    /**
     * Adds count type 16 particles at (x, y), each with a random frame. Horizontal speed objArgA
     * lies in -1499 to 1499, and vertical speed objArgB in -2000 to -301, since >>> 1 makes the
     * value non-negative before %. Particles beyond pool capacity are silently dropped.
     */
    private static void spawnParticles(int count, int x, int y) {
        for (int i = 0; i < count; i++) {
            addObject(16, x, y, particleFrames[(MainGame.nextRandom() >>> 1) % 5], MainGame.nextRandom() % 1500,
                    (MainGame.nextRandom() >>> 1) % 1700 - 2000, 0, 0, 0);
        }
    }

    /**
     * Advances every live slot by elapsed. It counts down delayed types, runs the type's motion
     * once active, culls out-of-box types 10, 11 and 16, and removes dead objects. Removals of
     * types 12, 13 and 17 trigger MainGame events.
     */
    public static void updateObjects(int elapsed) {
        for (int index = 0; index < objectCount; index++) {
            if (typeLifetime[objType[index]] > 1) {
                objLife[index] -= elapsed;
            }
            // Until objLife reaches the threshold the object does nothing here, and drawObjects
            // skips it as well.
            if (objLife[index] <= typeLifetime[objType[index]]) {
                switch (objType[index]) {
                    case 1:
                        {
                            // Type 1 closes a gap at row of column objArgA. It shrinks the row's
                            // offset by elapsed << objStateB and adds the same step to
                            // columnShift.
                            int row = objArgB[index];
                            int step = elapsed << objStateB[index];
                            MainGame.blockOffsets[objArgA[index]][row] -= step;
                            MainGame.columnShift[objArgA[index]] += step;
                            if (MainGame.blockOffsets[objArgA[index]][row] <= 0) {
                                // The overshoot is given back so columnShift grows by exactly the
                                // original offset. For example, an offset ending at -30 subtracts
                                // 30.
                                MainGame.columnShift[objArgA[index]] += MainGame.blockOffsets[objArgA[index]][row];
                                int removed = objArgC[index];
                                // Removes objArgC entries starting at row by pulling later rows
                                // down. Example: size 6, row 2, removed 2 moves rows 4 and 5 into
                                // 2 and 3, leaving size 4.
                                for (; row + removed < MainGame.columnSize[objArgA[index]]; row++) {
                                    MainGame.blocks[objArgA[index]][row] = MainGame.blocks[objArgA[index]][row + removed];
                                    MainGame.blockOffsets[objArgA[index]][row] =
                                            MainGame.blockOffsets[objArgA[index]][row + removed];
                                    MainGame.blockFlags[objArgA[index]][row] =
                                            MainGame.blockFlags[objArgA[index]][row + removed];
                                }
                                MainGame.columnSize[objArgA[index]] -= removed;
                                objLife[index] = 0;
                                // When objStateA is 1, the column is marked for checking at this
                                // row, unless a check index is already set.
                                if (objStateA[index] == 1 && MainGame.checkIndex[objArgA[index]] < 0) {
                                    MainGame.checkIndex[objArgA[index]] = objArgB[index];
                                }
                            }
                            break;
                        }
                    case 2:
                        // Type 2 moves 32 per elapsed unit, right when objArgA is 0 and left
                        // otherwise. Its fall speed objArgB grows by 8 per unit, and it is removed
                        // once it passes y 212.
                        if (objArgA[index] == 0) {
                            objX[index] += elapsed << 5;
                        } else {
                            objX[index] -= elapsed << 5;
                        }
                        objArgB[index] += elapsed << 3;
                        objY[index] += objArgB[index] * elapsed / 16;
                        if (objY[index] >> 8 > 212) {
                            objLife[index] = 0;
                        }
                        break;
                    case 3:
                        {
                            if (objArgC[index] < 0) {
                                break;
                            }
                            int row = objArgB[index];
                            // objStateD is a pending vertical move applied at 32 per unit in
                            // either direction. The final step is clamped so the total equals the
                            // requested amount.
                            if (objStateD[index] != 0) {
                                int step = elapsed << 5;
                                if (objStateD[index] < 0) {
                                    objY[index] -= step;
                                    objStateD[index] += step;
                                    if (objStateD[index] > 0) {
                                        objY[index] += objStateD[index];
                                        objStateD[index] = 0;
                                    }
                                } else {
                                    objY[index] += step;
                                    objStateD[index] -= step;
                                    if (objStateD[index] < 0) {
                                        objY[index] += objStateD[index];
                                        objStateD[index] = 0;
                                    }
                                }
                            }
                            int currentOffset = MainGame.blockOffsets[objArgA[index]][row];
                            // The resting offset is the block height minus 2, in 8.8. The end of a
                            // chain (no nextFallIndex) on row 0 rests at half its height.
                            // Elsewhere, unless the block at row - 1 is empty, it uses half of its
                            // own (height - 2) plus half that block's height.
                            int targetOffset = MainGame.blockHeight(objFrame[index]) - 2 << 8;
                            if (nextFallIndex[index] < 0) {
                                if (row == 0) {
                                    targetOffset = MainGame.blockHeight(objFrame[index]) << 7;
                                } else if (MainGame.blocks[objArgA[index]][row - 1] != MainGame.EMPTY) {
                                    targetOffset = (targetOffset >> 1)
                                            + (MainGame.blockHeight(MainGame.blocks[objArgA[index]][row - 1]) >> 1 << 8);
                                }
                            }
                            // A zero objStateB means not yet started, so the block takes over the
                            // row's current offset the first time that offset is non-zero.
                            if (objStateB[index] == 0 && currentOffset != 0) {
                                objStateB[index] = currentOffset;
                            }
                            int previousOffset = objStateB[index];
                            // The offset moves toward targetOffset by 16 per unit and is clamped
                            // there instead of passing it.
                            if (objStateB[index] < targetOffset) {
                                objStateB[index] += elapsed << 4;
                                if (objStateB[index] > targetOffset) {
                                    objStateB[index] = targetOffset;
                                }
                            } else if (objStateB[index] > targetOffset) {
                                objStateB[index] -= elapsed << 4;
                                if (objStateB[index] < targetOffset) {
                                    objStateB[index] = targetOffset;
                                }
                            }
                            MainGame.blockOffsets[objArgA[index]][row] = objStateB[index];
                            // nextTarget stays -1 on the column's top row, where there is no row +
                            // 1 to align.
                            int nextTarget = -1;
                            if (row < MainGame.columnSize[objArgA[index]] - 1) {
                                // Example: heights 16 and 12 give (8 << 8) + (6 << 8) - 2 = 3582.
                                // objY moves by the same amount as the next offset so the block
                                // follows it.
                                nextTarget = (MainGame.blockHeight(objFrame[index]) >> 1 << 8)
                                        + (MainGame.blockHeight(MainGame.blocks[objArgA[index]][row + 1]) >> 1 << 8);
                                nextTarget -= 2;
                                int nextOffset;
                                if ((nextOffset = MainGame.blockOffsets[objArgA[index]][row + 1]) < nextTarget) {
                                    nextOffset += elapsed << 4;
                                    objY[index] += elapsed << 4;
                                    if (nextOffset > nextTarget) {
                                        objY[index] -= nextOffset - nextTarget;
                                        nextOffset = nextTarget;
                                    }
                                } else if (nextOffset > nextTarget) {
                                    nextOffset -= elapsed << 4;
                                    objY[index] -= elapsed << 4;
                                    if (nextOffset < nextTarget) {
                                        objY[index] += nextTarget - nextOffset;
                                        nextOffset = nextTarget;
                                    }
                                }
                                MainGame.blockOffsets[objArgA[index]][row + 1] = nextOffset;
                            }
                            if (objStateC[index] == 1) {
                                // move every linked object by the same amount
                                int delta = objStateB[index] - previousOffset;
                                // Walks the chain from this object through nextFallIndex,
                                // including the object itself, shifting each by the change in
                                // offset this frame.
                                for (int linked = index; linked >= 0; linked = nextFallIndex[linked]) {
                                    objY[linked] += delta;
                                }
                            }
                            // objStateA is a settle timer capped at 8192, which takes 256 units of
                            // elapsed time at 32 per unit.
                            objStateA[index] += elapsed << 5;
                            if (objStateA[index] > 8192) {
                                objStateA[index] = 8192;
                            }
                            // The block settles only when its offset, timer, pending move and the
                            // row above are all at rest. It is then written into the column, and
                            // its objArgC is passed to the next chained block, which wakes it if
                            // that value is not negative.
                            if (objStateB[index] == targetOffset && objStateA[index] == 8192 && objStateD[index] == 0
                                    && (nextTarget < 0 || MainGame.blockOffsets[objArgA[index]][row + 1] == nextTarget)) {
                                MainGame.blocks[objArgA[index]][row] = (byte) objFrame[index];
                                MainGame.blockFlags[objArgA[index]][row] = (byte) objFlags[index];
                                if (nextFallIndex[index] >= 0) {
                                    objArgC[nextFallIndex[index]] = objArgC[index];
                                }
                                objLife[index] = 0;
                            }
                            break;
                        }
                    case 4:
                        // Type 4 decays objArgC by 64 per unit to 0 and moves by the signed
                        // remainder in objArgB at 16 per unit. It dies when objArgB reaches 0, at
                        // once if it started there.
                        objArgC[index] -= elapsed << 6;
                        if (objArgC[index] < 0) {
                            objArgC[index] = 0;
                        }
                        if (objArgB[index] > 0) {
                            objY[index] += elapsed << 4;
                            objArgB[index] -= elapsed << 4;
                            if (objArgB[index] < 0) {
                                objY[index] -= objArgB[index];
                                objArgB[index] = 0;
                            }
                        }
                        if (objArgB[index] < 0) {
                            objY[index] -= elapsed << 4;
                            objArgB[index] += elapsed << 4;
                            if (objArgB[index] > 0) {
                                objY[index] += objArgB[index];
                                objArgB[index] = 0;
                            }
                        }
                        if (objArgB[index] == 0) {
                            objLife[index] = 0;
                        }
                        break;
                    case 5:
                        {
                            int row = objArgB[index];
                            // Type 5 falls the remaining distance in objArgC at 32 per unit. At 0
                            // it writes its frame into the column and asks for a check at this row
                            // if none is pending.
                            if (objArgC[index] > 0) {
                                objY[index] += elapsed << 5;
                                objArgC[index] -= elapsed << 5;
                                if (objArgC[index] < 0) {
                                    objY[index] -= objArgC[index];
                                    objArgC[index] = 0;
                                }
                            }
                            if (objArgC[index] == 0) {
                                MainGame.blocks[objArgA[index]][row] = (byte) objFrame[index];
                                objLife[index] = 0;
                                if (MainGame.checkIndex[objArgA[index]] < 0) {
                                    MainGame.checkIndex[objArgA[index]] = row;
                                }
                            }
                            break;
                        }
                    case 6:
                        {
                            // Type 6 grows objStateA and objStateB by 64 per unit and becomes type
                            // 7 at 4096, after 64 units of elapsed time.
                            int step = elapsed << 6;
                            objStateB[index] += step;
                            objStateA[index] += step;
                            if (objStateA[index] >= 4096) {
                                objType[index] = 7;
                            }
                            break;
                        }
                    case 7:
                        {
                            int step = elapsed << 6;
                            // Type 7 rises the distance in objArgC, then becomes type 8 only when
                            // no type 1 object is working on the same column.
                            if (objArgC[index] > 0) {
                                objY[index] -= step;
                                objArgC[index] -= step;
                                if (objArgC[index] < 0) {
                                    objY[index] -= objArgC[index];
                                    objArgC[index] = 0;
                                }
                            }
                            if (objArgC[index] == 0) {
                                // wait until no type 1 object works on the same column
                                int other;
                                for (other = 0; other < objectCount
                                        && (objType[other] != 1 || objArgA[other] != objArgA[index]); other++) {}
                                if (other == objectCount) {
                                    objType[index] = 8;
                                }
                            }
                            break;
                        }
                    case 8:
                        {
                            int step = elapsed << 6;
                            // Type 8 shrinks the slide back. At objStateA 0 or below it writes the
                            // block, restores the saved offset from objStateC, and then acts on
                            // objStateD >> 1: 0 runs checkColumn, 1 sets checkIndex, and other
                            // values do neither.
                            objStateB[index] -= step;
                            objStateA[index] -= step;
                            if (objStateA[index] <= 0) {
                                int row = objArgB[index];
                                MainGame.blocks[objArgA[index]][row] = (byte) objFrame[index];
                                if (objStateC[index] != 0) {
                                    MainGame.blockOffsets[objArgA[index]][row] = objStateC[index];
                                    MainGame.columnShift[objArgA[index]] -= objStateC[index];
                                }
                                objLife[index] = 0;
                                // Row relative to the column top, so it is negative for rows
                                // inside the column.
                                int relativeRow = row - MainGame.columnSize[objArgA[index]];
                                if (objStateD[index] >> 1 == 0) {
                                    MainGame.checkColumn(objArgA[index], relativeRow + 1, relativeRow, 0);
                                    break;
                                }
                                if (objStateD[index] >> 1 == 1) {
                                    MainGame.checkIndex[objArgA[index]] = objArgB[index];
                                }
                            }
                            break;
                        }
                    case 9:
                        // Type 9 slides left at 32 per unit while objArgC climbs to 4096. It then
                        // rises at 128 per unit and is removed above y -20, since -5120 = -20 <<
                        // 8.
                        objArgC[index] += elapsed << 5;
                        if (objArgC[index] > 4096) {
                            objArgC[index] = 4096;
                        } else {
                            objX[index] -= elapsed << 5;
                        }
                        if (objArgC[index] == 4096) {
                            objY[index] -= elapsed << 7;
                        }
                        if (objY[index] < -5120) {
                            objLife[index] = 0;
                        }
                        break;
                    case 11:
                        // swings between objFrame and objArgA while falling
                        if (objArgB[index] == 0) {
                            objX[index] -= elapsed << 4;
                            // objStateA adds elapsed while moving left and subtracts it while
                            // moving right, tracking the swing between the bounds objFrame and
                            // objArgA.
                            objStateA[index] += elapsed;
                            if (objX[index] < objFrame[index]) {
                                objX[index] = objFrame[index];
                                objArgB[index] = 1;
                            }
                        } else {
                            objX[index] += elapsed << 4;
                            objStateA[index] -= elapsed;
                            if (objX[index] > objArgA[index]) {
                                objX[index] = objArgA[index];
                                objArgB[index] = 0;
                            }
                        }
                        // Falls 16 per unit and is removed past y 212, since 54272 = 212 << 8.
                        objY[index] += elapsed << 4;
                        if (objY[index] > 54272) {
                            objLife[index] = 0;
                        }
                        break;
                    case 12:
                    case 13:
                    case 14:
                        // For these types objFrame serves as a growth counter, capped at 8192 and
                        // climbing 16 per unit.
                        objFrame[index] += elapsed << 4;
                        if (objFrame[index] > 8192) {
                            objFrame[index] = 8192;
                        }
                        break;
                    case 15:
                        // objArgC set to 1 makes the 60-particle burst happen only once, the first
                        // time life drops below 100.
                        if (objLife[index] < 100 && objArgC[index] == 0) {
                            spawnParticles(60, objX[index], objY[index]);
                            objArgC[index] = 1;
                        }
                        break;
                    case 16:
                        {
                            // Velocities are per 25 units. Example: objArgB -1000 with elapsed 25
                            // moves y by -1000, and gravity then adds 75. Horizontal speed loses
                            // elapsed / 5 toward zero each update.
                            objX[index] += elapsed * objArgA[index] / 25;
                            objY[index] += elapsed * objArgB[index] / 25;
                            if (objArgA[index] < 0) {
                                objArgA[index] += elapsed / 5;
                            } else {
                                objArgA[index] -= elapsed / 5;
                            }
                            objArgB[index] += elapsed * 3;
                            break;
                        }
                    default:
                        break;
                }
                // Culling runs after motion, so an object can leave the box this frame and be
                // removed at once.
                if (isOutOfBounds(objType[index], objX[index], objY[index])) {
                    objLife[index] = 0;
                }
                if (objLife[index] <= 0) {
                    // remove by moving the last object into this slot
                    int removedType = objType[index];
                    int last;
                    // With a single live object nothing is copied; the count drop alone removes
                    // it.
                    if ((last = objectCount - 1) > 0) {
                        objType[index] = objType[last];
                        objFrame[index] = objFrame[last];
                        objArgA[index] = objArgA[last];
                        objArgB[index] = objArgB[last];
                        objArgC[index] = objArgC[last];
                        objStateA[index] = objStateA[last];
                        objStateB[index] = objStateB[last];
                        objStateC[index] = objStateC[last];
                        objStateD[index] = objStateD[last];
                        objX[index] = objX[last];
                        objY[index] = objY[last];
                        objLife[index] = objLife[last];
                        objFlags[index] = objFlags[last];
                        nextFallIndex[index] = nextFallIndex[last];
                    }
                    // Stepping index back makes the loop process this slot again, now holding the
                    // moved object, which had not been reached yet in this pass.
                    index--;
                    objectCount--;
                    // In game mode 1, removing type 12 fires the pending event if one is set, and
                    // otherwise counts a result and queues id 10. Removing type 13 sets
                    // bonusState.
                    if (MainGame.gameMode == 1) {
                        if (removedType == 12) {
                            if (MainGame.pendingEvent) {
                                MainGame.pendingEvent = false;
                                MainGame.triggerEvent(17);
                                GameScreen.queueId(69);
                            } else {
                                MainGame.counters[1]++;
                                GameScreen.queueId(10);
                                MainGame.resultState = 1;
                            }
                        } else if (removedType == 13) {
                            MainGame.bonusState = 1;
                        }
                    }
                    // Removing type 17 always sets resultState. If gameOverPending is set it
                    // queues id 73 and returns at once, leaving the rest of the pool untouched
                    // this frame.
                    if (removedType == 17) {
                        MainGame.resultState = 1;
                        if (MainGame.gameOverPending) {
                            GameScreen.queueId(73);
                            return;
                        }
                        if (MainGame.gameMode == 1) {
                            GameScreen.queueId(10);
                        } else {
                            GameScreen.queueId(56);
                        }
                    }
                }
            }
        }
    }

    /**
     * Moves every column-bound object (types 1 and 3 to 8) whose objArgA equals column by delta in
     * 8.8 y units. Types 2 and 9 to 17 are left alone.
     */
    public static void shiftColumnObjects(int column, int delta) {
        for (int index = 0; index < objectCount; index++) {
            switch (objType[index]) {
                case 1:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                    if (objArgA[index] == column) {
                        objY[index] += delta;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns 1 if any type 1 or 3 to 8 object is tied to the column and 0 otherwise, stopping at
     * the first match.
     */
    public static int hasColumnObjects(int column) {
        for (int index = 0; index < objectCount; index++) {
            switch (objType[index]) {
                case 1:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                    if (objArgA[index] == column) {
                        return 1;
                    }
                    break;
                default:
                    break;
            }
        }
        return 0;
    }
}

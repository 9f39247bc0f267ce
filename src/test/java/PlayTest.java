/*
 * Plays rounds of each mode on the running MIDlet by pressing keys and waiting on its states, and
 * writes board contents straight into MainGame's static fields while a round is paused, so that
 * resuming starts from a known board. A round-based test goes play, board, resume, then a key or a
 * wait, and leaves with quitRound or a soft key so the next test finds the menu again. The tests
 * after the rules marker skip the keys and call MainGame.update on this thread in 10 ms steps.
 * Every test shares the same static game state, so each one sets up what it checks.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Rounds of the three modes, played from the main menu on the running MIDlet. */
public class PlayTest {
    /**
     * One row's height in the fixed point that rowCentreY returns, with 8 fraction bits: 16 << 8 =
     * 4096.
     */
    private static final int SIXTEEN = 16 << 8;

    @BeforeClass
    public static void start() {
        Phone.start();
    }

    @Before
    public void atTheMenu() {
        // State 2 is where play's menu presses start, so each test waits for it before pressing
        // anything.
        Phone.waitForState(2);
    }

    /** Starts the menu's entry (0 levels, 1 endless, 2 time attack) and pauses at once. */
    private static void play(int entry) {
        // Each DOWN moves the menu cursor one entry, so entry 2 takes two presses before FIRE.
        for (int i = 0; i < entry; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        Phone.waitForState(5);
        // RIGHT_SOFT opens the pause list as soon as the round is in state 5, before any block is
        // dealt or pulled.
        Phone.press(Phone.RIGHT_SOFT);
        assertNotNull(GameScreen.objectPool.list);
    }

    private static void resume() {
        // FIRE picks the first pause entry; the list going back to null shows the round is running
        // again.
        Phone.press(Phone.FIRE);
        assertNull(GameScreen.objectPool.list);
    }

    private static void quitRound() {
        // Opens the pause list and picks its second entry, which ends the round.
        Phone.press(Phone.RIGHT_SOFT, Phone.DOWN, Phone.FIRE);
    }

    // Column 0 as given, the other two short, the cursor on column 0 at a depth from the bottom.
    private static void board(int depth, int... column) {
        // Columns 1 and 2 hold one block each, so only column 0 can make a run, and the large
        // dealTimer holds off new blocks for the whole test.
        MainGame.setColumn(0, column);
        MainGame.setColumn(1, new int[]{16});
        MainGame.setColumn(2, new int[]{18});
        MainGame.cursorColumn = 0;
        MainGame.cursorDepth = depth;
        MainGame.dealTimer = 60000;
    }

    private static boolean settled() {
        // Column 0 has settled when no object is moving over it and no run check is pending
        // (checkIndex below 0).
        return Stage.hasColumnObjects(0) == 0 && MainGame.checkIndex[0] < 0;
    }

    @Test
    public void anEndlessRoundTakesAPullThatCompletesARunAndScores() {
        play(1);
        assertEquals(2, MainGame.gameMode);
        board(0, 8, 8, 9, 8);
        resume();
        Phone.press(Phone.FIRE);
        // A run of three 8s pays 30, and the 9 is left alone at row 0.
        Phone.waitFor("the run", () -> MainGame.counters[0] == 30 && settled());
        assertEquals(1, MainGame.columnSize[0]);
        assertEquals(9, MainGame.blocks[0][0]);
        quitRound();
    }

    @Test
    public void pauseFreezesTheRoundAndResumeGoesOn() {
        play(1);
        // counters[3] is the round's clock, which must not move while the pause list is open.
        int time = MainGame.counters[3];
        Phone.pause(300);
        assertEquals(time, MainGame.counters[3]);
        resume();
        Phone.waitFor("time to run", () -> MainGame.counters[3] > time);
        // hiding the game pauses it too
        GameScreen.instance.hideNotify();
        GameScreen.instance.showNotify();
        Phone.waitFor("the pause list", () -> GameScreen.objectPool.list != null);
        Phone.press(Phone.DOWN, Phone.FIRE);
    }

    @Test
    public void aColumnOverTheTopEndsTheRoundIn73() {
        play(1);
        // Ten blocks that alternate never form a run and overflow the column, so the round ends as
        // a game over.
        board(0, 8, 9, 8, 9, 8, 9, 8, 9, 8, 9);
        resume();
        Phone.waitFor("game over", () -> MainGame.gameOverPending);
        Phone.waitForState(4);
        assertEquals(0, Stage.rankingMode);
        Phone.press(Phone.RIGHT_SOFT);
    }

    @Test
    public void timeAttackEndsIn56() {
        play(2);
        // This sets the clock close to the end of time attack, so the round ends soon after
        // resume. Running out of time is not a game over, and the ranking opens on table 2.
        MainGame.counters[3] = 89900;
        resume();
        Phone.waitForState(4);
        assertFalse(MainGame.gameOverPending);
        assertEquals(2, Stage.rankingMode);
        Phone.press(Phone.RIGHT_SOFT);
    }

    @Test
    public void aLevelsGoalLeadsToTheNextLevelAndTheLastLevelTo69() {
        play(0);
        // With this counter the single run from the board completes the level. counters[1] then
        // goes to 2, counters[2] goes back to 0, and state 10 shows the result.
        MainGame.counters[2] = 2;
        board(0, 8, 8, 9, 8);
        resume();
        Phone.press(Phone.FIRE);
        Phone.waitForState(10);
        assertEquals(2, MainGame.counters[1]);
        assertEquals(0, MainGame.counters[2]);
        assertEquals(0, MainGame.resultState);

        Phone.press(Phone.RIGHT_SOFT);
        // This jumps to the last level, so that completing it leads to name entry (state 8); the
        // five FIREs take one letter each.
        MainGame.counters[1] = Stage.numLevels;
        MainGame.counters[2] = 19;
        board(0, 8, 8, 9, 8);
        resume();
        Phone.press(Phone.FIRE);
        Phone.waitFor("the last level's end", () -> MainGame.pendingEvent);
        Phone.waitForState(8);
        for (int i = 0; i < 5; i++) {
            Phone.press(Phone.FIRE);
        }
        Phone.waitForState(4);
        assertEquals(-1, Stage.rankingMode);
        assertEquals(Stage.numLevels, MainGame.rankColumnA1[Stage.highlightRank]);
        Phone.press(Phone.RIGHT_SOFT);
    }

    // Pure rules, run on this thread while the MIDlet waits in its menu.

    private static void run(int millis) {
        // Steps the game in 10 ms ticks, the same step every test on this thread uses.
        for (int t = 0; t < millis; t += 10) {
            MainGame.update(10);
        }
    }

    private static void assertTight(int c) {
        int size = MainGame.columnSize[c];
        for (int r = 0; r < size; r++) {
            // Rows sit flush on the bottom at 176 << 8. For example, with size 1 and r 0 the
            // centre is 45056 - 4096 + 2048 = 43008.
            assertEquals((176 << 8) - (size - r) * SIXTEEN + (SIXTEEN >> 1), MainGame.rowCentreY(c, r));
        }
    }

    @Test
    public void aChainScoresMoreThanItsRuns() {
        MainGame.gameMode = 2;
        MainGame.startRound(false);
        board(3, 9, 8, 8, 11, 8, 9, 9);
        MainGame.onKey(7);
        run(8000);
        // The first run pays 30, and the run it sets off pays 60.
        assertEquals(30 + 60, MainGame.counters[0]);
        assertEquals(1, MainGame.columnSize[0]);
        assertEquals(11, MainGame.blocks[0][0]);
        assertTight(0);
    }

    @Test
    public void pullsAndFallsKeepTheColumnsGeometry() {
        MainGame.gameMode = 2;
        MainGame.startRound(false);
        board(2, 9, 8, 11, 16, 18);
        int bottom = MainGame.rowCentreY(0, 4);
        int top = MainGame.rowCentreY(0, 0);
        MainGame.onKey(7);
        int[] before = centres(0);
        for (int t = 0; t < 4000; t += 10) {
            MainGame.update(10);
            // The bottom block's centre must stay put on every tick, while blocks above it move.
            assertEquals(bottom, MainGame.rowCentreY(0, MainGame.columnSize[0] - 1));
            int[] now = centres(0);
            // Centres are compared only while the visible count is unchanged, because a removal
            // shifts the indices. Within that, no block may move more than 10 << 3 = 80 in one
            // tick.
            if (now.length == before.length) {
                for (int i = 0; i < now.length; i++) {
                    assertTrue("a block jumped", Math.abs(now[i] - before[i]) <= 10 << 3);
                }
            }
            before = now;
        }
        assertTight(0);
        assertEquals(top, MainGame.rowCentreY(0, 0));
        assertEquals(11, MainGame.blocks[0][0]);
        // a dealt block falls onto the top and the column stays tight
        MainGame.dealTimer = 0;
        MainGame.setColumn(1, new int[]{-1});
        MainGame.setColumn(2, new int[]{-1});
        int size = MainGame.columnSize[0];
        // The timer is forced to zero on each tick until a dealt block lands on column 0.
        while (MainGame.columnSize[0] == size) {
            MainGame.dealTimer = 0;
            MainGame.update(10);
        }
        run(3000);
        assertTight(0);
        assertEquals(size + 1, MainGame.columnSize[0]);
    }

    // The centres of the visible blocks of a column, top to bottom.
    private static int[] centres(int c) {
        int count = 0;
        int[] centres = new int[MainGame.columnSize[c]];
        for (int r = 0; r < MainGame.columnSize[c]; r++) {
            // EMPTY cells are skipped, and copyOf trims the array to the blocks that were counted.
            if (MainGame.blocks[c][r] != MainGame.EMPTY) {
                centres[count++] = MainGame.rowCentreY(c, r);
            }
        }
        return java.util.Arrays.copyOf(centres, count);
    }

    @Test
    public void theBonusLabelPaysOnRemovalInLevels() {
        MainGame.gameMode = 1;
        MainGame.startRound(false);
        MainGame.dealTimer = 60000;
        // The object added here pays nothing for its first 1400 ms. Its 100 points are paid only
        // when it is removed, which happens within the next 200 ms.
        Stage.addObject(13, 0, 0, 0, 0, 0, 0, 0, 0);
        MainGame.update(1400);
        assertEquals(0, MainGame.counters[0]);
        MainGame.update(200);
        assertEquals(100, MainGame.counters[0]);
        assertEquals(0, MainGame.bonusState);
        assertEquals(0, Stage.objectCount);
    }
}

/*
 * Checks the rank tables in three ways. A script is run twice in separate JVMs over one directory,
 * to show a name entered after a game over is still saved on restart. Stage.insertRank is called
 * directly on hand-built columns, to check each mode's order and tie rules. A round is played on
 * the shared MIDlet, to drive the letter wheel and the ranking scroll.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** Ranking, name entry and the saved rank tables. */
public class RankingTest {
    @BeforeClass
    public static void start() {
        Phone.start();
    }

    @Test
    public void aGameOverGoesThroughNameEntryIntoATableThatARestartKeeps() throws Exception {
        // The record files live in this directory, so the second run reads what the first one
        // saved.
        File home = Files.createTempDirectory("phone").toFile();
        int fire = Phone.FIRE;
        // Queue id 73 ends the round as a game over and leads to name entry (state 8); the keys
        // spell the name BBAAA. Empty rows print as two spaces.
        List<String> first = Phone.runScript(home, "set:MainGame.gameMode=2", "set:MainGame.counters=500,3,9,61000",
                "queue:73", "state:8", "key:" + Phone.RIGHT, "sleep:400", "key:" + fire, "key:" + fire,
                "key:" + Phone.LEFT, "sleep:400", "key:" + fire, "key:" + fire, "key:" + Phone.RIGHT_SOFT, "key:" + fire, "key:" + fire, "state:4",
                "print:Stage.highlightTable", "print:Stage.highlightRank", "print:MainGame.rankNames0");
        assertEquals(List.of("Stage.highlightTable=0", "Stage.highlightRank=0",
                "MainGame.rankNames0=[BBAAA,  ,  ,  ,  ,  ,  ,  ,  ,  ]"), first);
        List<String> second = Phone.runScript(home, "print:MainGame.rankNames0", "print:MainGame.rankColumnA0");
        assertEquals("MainGame.rankNames0=[BBAAA,  ,  ,  ,  ,  ,  ,  ,  ,  ]", second.get(0));
    }

    private static int[] column(int... values) {
        // Pads to ten entries, the length of every rank table here.
        int[] column = new int[10];
        System.arraycopy(values, 0, column, 0, values.length);
        return column;
    }

    private static int insert(int mode, int a, int b, int[] columnA, int[] columnB, String[] names) {
        MainGame.gameMode = mode;
        // insertRank picks its ordering from gameMode; the byte column is a throwaway.
        return Stage.insertRank(a, b, columnA, columnB, new byte[10], names);
    }

    @Test
    public void insertRankOrdersEachModeAndBreaksTies() {
        // levels: level, then score, both descending; an equal pair goes after
        int[] level = column(9, 5, 5, 2);
        int[] score = column(900, 500, 300, 100);
        // (5, 400) goes below (5, 500) and above (5, 300), so it lands at row 2. The return value
        // is 1 when a row was placed and 0 when it was not.
        assertEquals(1, insert(1, 5, 400, level, score, new String[10]));
        assertArrayEquals(column(9, 5, 5, 5, 2), level);
        assertArrayEquals(column(900, 500, 400, 300, 100), score);
        assertEquals(2, Stage.newRankIndex);
        // endless: score descending, then fewer seconds first
        int[] points = column(800, 500, 500);
        int[] seconds = column(60, 40, 90);
        // Ties on 500 points are ordered by seconds, so 50 goes between 40 and 90.
        insert(2, 500, 50, points, seconds, new String[10]);
        assertArrayEquals(column(40, 50, 90), java.util.Arrays.copyOfRange(seconds, 1, 11));
        assertEquals(0, Stage.highlightTable);
        // time attack: score (B) first, then runs
        int[] runs = column(4, 9, 2);
        int[] timed = column(300, 200, 200);
        // All three entries with 200 are ordered by runs: 9, then 5, then 2.
        insert(4, 5, 200, runs, timed, new String[10]);
        assertArrayEquals(column(4, 9, 5, 2), runs);
        assertEquals(2, Stage.highlightTable);
    }

    @Test
    public void aResultOutsideTheTopTenLeavesTheTablesAlone() {
        int[] a = column(10, 10, 10, 10, 10, 10, 10, 10, 10, 10);
        int[] b = column(5, 5, 5, 5, 5, 5, 5, 5, 5, 5);
        String[] names = new String[10];
        // A result equal to the tenth row does not enter. The clone leaves b unchanged for the
        // next call.
        assertEquals(0, insert(2, 10, 5, a, b.clone(), names));
        assertEquals(0, insert(2, 9, 0, a, b, names));
        assertArrayEquals(column(5, 5, 5, 5, 5, 5, 5, 5, 5, 5), b);
        assertEquals(null, names[9]);
    }

    @Test
    public void theLetterWheelWrapsAndTheRankingScrollStopsAtItsClamp() {
        // 250 points in time attack with queue id 56 lead to name entry.
        MainGame.gameMode = 4;
        MainGame.counters = new int[]{250, 1, 7, 90000};
        GameScreen.queueId(56);
        Phone.waitForState(8);
        // From A, LEFT wraps round to Z (index 25), and RIGHT wraps back to A.
        Phone.press(Phone.LEFT);
        Phone.waitFor("Z", () -> Stage.letterIndex == 25);
        Phone.press(Phone.RIGHT);
        Phone.waitFor("A", () -> Stage.letterIndex == 0);
        Phone.press(Phone.FIRE, Phone.FIRE, Phone.FIRE, Phone.FIRE, Phone.FIRE);
        Phone.waitForState(4);
        assertEquals(2, Stage.rankingMode);
        assertEquals("AAAAA", MainGame.rankNames2[Stage.highlightRank]);
        // UP at the top keeps firstVisibleRank at 0, and twelve DOWNs stop at maxFirstRank + 1.
        Phone.press(Phone.UP, Phone.UP, Phone.UP);
        assertEquals(0, Stage.firstVisibleRank);
        for (int i = 0; i < 12; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.pause(100);
        assertEquals(Stage.maxFirstRank + 1, Stage.firstVisibleRank);
        // RIGHT from table 2 moves to table 0.
        Phone.press(Phone.RIGHT);
        assertEquals(0, Stage.rankingMode);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForState(2);
    }
}

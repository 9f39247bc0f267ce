import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The two lessons of Stage's scripts, followed from the main menu as a user would. */
public class TutorialTest {
    @BeforeClass
    public static void start() {
        Phone.start();
    }

    /**
     * Opens a lesson and follows it to its end: FIRE closes each message, and at each wait a pull
     * (FIRE) lets the script go on to the next step once the board has settled. Returns the
     * number of waits passed.
     */
    private static int follow(int lesson) {
        Phone.waitForState(2);
        // Three DOWNs and FIRE open the lesson list. Each further DOWN moves to the next lesson.
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        for (int i = 0; i < lesson; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        Phone.waitForState(6);
        assertEquals(lesson, Stage.lesson);
        assertEquals(0, Stage.currentStep);
        int waits = 0;
        while (GameScreen.objectPool.state == 6) {
            ItemList message = Stage.messageBox;
            if (message != null) {
                int index = Stage.scriptIndex;
                int step = Stage.currentStep;
                Phone.press(Phone.FIRE);
                // Closing the message replaces it. The wait then needs the script index or step to
                // move, or the lesson to end.
                assertTrue(Stage.messageBox != message);
                // the script goes on past the closed message
                Phone.waitFor("the script", () -> Stage.scriptIndex != index || Stage.currentStep != step
                        || GameScreen.objectPool.state != 6);
            } else if (!MainGame.scriptRunning) {
                int step = Stage.currentStep;
                // UP, FIRE is the pull that ends a wait. The step itself must not change because
                // of it.
                Phone.press(Phone.UP, Phone.FIRE);
                Phone.waitFor("the wait's end", () -> MainGame.scriptRunning);
                assertEquals(step, Stage.currentStep);
                waits++;
            } else {
                // The script is animating, so this polls until it reaches a message or a wait.
                Phone.pause(20);
            }
        }
        Phone.waitForState(2);
        // A lesson that ran to its end leaves the step on the script's last entry.
        assertEquals(Stage.currentScript.length - 1, Stage.currentStep);
        return waits;
    }

    @Test
    public void lessonOneRunsThroughItsWaitsBackToTheMenu() {
        assertEquals(5, follow(0));
    }

    @Test
    public void lessonTwoRunsThroughItsWaitsBackToTheMenu() {
        assertEquals(7, follow(1));
    }

    @Test
    public void aPullAtAWaitClearsTheRunThatTheStepSetUp() {
        MainGame.startRound(true);
        Stage.lesson = 1;
        Stage.currentStep = 4;
        Stage.resetScript();
        // Jumping straight to step 4 of lesson 1 lays out the board that step sets up: three
        // blocks in column 2, with 8 in row 2.
        MainGame.onTutorialStepChanged();
        assertEquals(3, MainGame.columnSize[2]);
        assertEquals(8, MainGame.blocks[2][2]);
        // Cleared here so the pull below is taken as it would be at a wait.
        MainGame.scriptRunning = false;
        MainGame.cursorColumn = 2;
        MainGame.onKey(7);
        for (int t = 0; t < 6000; t += 10) {
            MainGame.update(10);
        }
        // The pull clears the whole column for a single 30-point run, and the tutorial stays
        // active.
        assertEquals(0, MainGame.columnSize[2]);
        assertEquals(30, MainGame.counters[0]);
        assertNotNull(Stage.currentScript);
        assertTrue(MainGame.tutorialActive);
        // Reset because MainGame's state is static and shared by later tests.
        MainGame.tutorialActive = false;
    }
}

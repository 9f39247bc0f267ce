/*
 * Drives the main menu as a user would. In the shared MIDlet, keys go in through Phone.press; for
 * restart and quit, PhoneScript runs in a fresh JVM with a new temporary home through
 * Phone.runScript. The in-process tests share the menu, so each one leaves it focused on "Levels".
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** The program's start, its main menu, Options and Quit, as a user drives them. */
public class MainMenuTest {
    @BeforeClass
    public static void start() {
        Phone.start();
    }

    private static ListItem focused() {
        return GameScreen.objectPool.list.getFocusedItem();
    }

    @Test
    public void startsAtTheMainMenuWithItsTextsAndFonts() {
        ItemList menu = GameScreen.objectPool.list;
        assertEquals(7, menu.getItemCount());
        assertEquals("Levels", focused().text);
        assertEquals("Quit", menu.getItem(6).text);
        assertTrue(GameScreen.isLoaded(22) && GameScreen.isLoaded(23));
        // Image slots 0 and 1 are the ones PackBuilder gives the font resources 22 and 23.
        assertNotNull(GameScreen.images[0]);
        assertNotNull(GameScreen.images[1]);
    }

    @Test
    public void menuKeysSelectAndGoBackThroughTheList() {
        // Five steps down from "Levels" reach "Options", the sixth of the seven entries.
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN);
        assertEquals("Options", focused().text);
        Phone.press(Phone.FIRE);
        assertEquals("Music: off", focused().text);
        Phone.press(Phone.DOWN, Phone.DOWN);
        assertEquals("Vibration: on", focused().text);
        // a positive soft-key code counts as the soft key
        Phone.press(7);
        assertEquals(7, GameScreen.objectPool.list.getItemCount());
        assertEquals("Levels", focused().text);
    }

    @Test
    public void keypadSteersOnlyInKeyMode2() {
        GameScreen.setKeyMode(2);
        Phone.press('8');
        assertEquals("Endless", focused().text);
        Phone.press('2');
        assertEquals("Levels", focused().text);
        GameScreen.setKeyMode(1);
        Phone.press('8');
        assertEquals("Levels", focused().text);
    }

    @Test
    public void optionSurvivesARestart() throws Exception {
        // A new home starts with no stored records. Both runs share it, so the second run reads
        // what the first one saved.
        File home = Files.createTempDirectory("phone").toFile();
        int down = Phone.DOWN;
        // Five steps down and FIRE open Options. The second FIRE toggles its first entry, the
        // music, from off to on.
        List<String> first = Phone.runScript(home, "key:" + down, "key:" + down, "key:" + down, "key:" + down,
                "key:" + down, "key:" + Phone.FIRE, "key:" + Phone.FIRE, "print:GameScreen.musicEnabled");
        assertEquals(List.of("GameScreen.musicEnabled=true"), first);
        List<String> second = Phone.runScript(home, "print:GameScreen.musicEnabled");
        assertEquals(List.of("GameScreen.musicEnabled=true"), second);
    }

    @Test
    public void quitEndsTheRunLoop() throws Exception {
        File home = Files.createTempDirectory("phone").toFile();
        int up = Phone.UP;
        // Quit is the last entry, one step up from the first when the list wraps; else six down
        List<String> lines = Phone.runScript(home, "key:" + Phone.DOWN, "key:" + Phone.DOWN, "key:" + Phone.DOWN,
                "key:" + Phone.DOWN, "key:" + Phone.DOWN, "key:" + Phone.DOWN, "key:" + Phone.FIRE, "quit");
        assertEquals(List.of("ended"), lines);
    }
}

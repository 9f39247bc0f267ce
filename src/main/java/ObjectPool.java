/*
 * Routes GameScreen's life-cycle events, loading steps, frames, keys and paints to the screen
 * whose id is in state, and builds the menus as ItemLists. While list is non-null it takes every
 * key and frame and is painted over the screen, and the ids of its chosen entries come back
 * through dispatchEvent. Ids 5 and 10 run a round, 6 a tutorial lesson, 8 the name entry and 4 the
 * ranking; other ids queue a further screen with GameScreen.queueId. Each screen is loaded in two
 * calls to loadStep: step 0 queues its resources, and a later step builds it and sets state.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The game's screens: GameScreen hands them its events, loads, frames, keys and paints.
 */
public final class ObjectPool {
    /** Height of an InfoItem row: two text lines and their padding. */
    public static int itemHeight = 34;
    // Height of the soft-key bar at the bottom of the screen.
    private static final int SOFT_KEY_BAR = 18;

    // List entry ids handed to dispatchEvent.
    private static final int LEVELS = 1;
    private static final int ENDLESS = 2;
    private static final int TIME_ATTACK = 3;
    private static final int TUTORIAL = 4;
    private static final int RANKING = 5;
    private static final int OPTIONS = 6;
    private static final int QUIT = 7;
    private static final int MUSIC = 11;
    private static final int EFFECTS = 12;
    private static final int VIBRATION = 13;
    private static final int LESSON = 21;
    private static final int RESUME = 31;
    private static final int QUIT_ROUND = 32;
    private static final int BACK = 40;

    /** The state shown, and the list over it, if any. */
    public int state = 0;
    public ItemList list = null;

    /**
     * Event 1 restores the settings record (three bytes: music, effects, vibration, as
     * dispatchEvent writes them) and the rank tables, then queues the main menu; with no saved
     * record the current settings stay. Event 3 opens the pause list on a running round, unless a
     * list is already showing.
     */
    public void handleEvent(int event) {
        if (event == 1) {
            byte[] settings = GameScreen.loadRecord("settings");
            if (settings != null) {
                GameScreen.setMusicEnabled(settings[0] != 0);
                GameScreen.setEffectsEnabled(settings[1] != 0);
                GameScreen.setVibration(settings[2] != 0);
            }
            MainGame.loadRanks();
            GameScreen.queueId(2);
        } else if (event == 3 && (state == 5 || state == 10) && list == null) {
            openPause();
        }
    }

    public int loadStep(int id, int step) {
        if (step == 0) {
            GameScreen.loadSpriteGroup(0);
            if (id == 5) {
                Stage.loadResources();
                GameScreen.addGroup(17);
            } else if (id == 6) {
                Stage.loadResources();
            } else if (id == 2 || id == 4 || id == 8) {
                MainGame.releaseResources();
                GameScreen.addGroup(6);
                GameScreen.addGroup(8);
            }
            return 1;
        }
        // Any list left from the previous screen, such as the pause list, is dropped before the
        // new screen is built.
        list = null;
        GameScreen.clearTexts();
        switch (id) {
            case 2:
                MainGame.tutorialActive = false;
                showList(mainMenu());
                GameScreen.playMidi(6, -1);
                break;
            case 5:
                MainGame.startRound(false);
                GameScreen.setText(1, GameScreen.getString(19), 1);
                break;
            case 6:
                MainGame.startRound(true);
                break;
            case 8:
                Stage.enteredName = "";
                Stage.letterIndex = 0;
                Stage.wheelOffset = 0;
                GameScreen.setText(1, GameScreen.getString(26), 1);
                break;
            case 4:
                GameScreen.setText(1, GameScreen.getString(9), 1);
                break;
            case 10:
                MainGame.startLevel();
                GameScreen.setText(1, GameScreen.getString(19), 1);
                break;
            case 18:
                GameScreen.queueId(2);
                break;
            // Stores the typed name at the new rank's slot, saves all three tables and opens the
            // ranking on the table that holds the new entry.
            case 33:
                Stage.rankNames[Stage.newRankIndex] = Stage.enteredName;
                MainGame.saveRanks();
                Stage.rankingMode = Stage.highlightTable;
                GameScreen.queueId(4);
                break;
            // A result that placed in its table goes on to name entry (8); otherwise straight to
            // the ranking (4).
            case 56:
            case 69:
            case 73:
                GameScreen.queueId(MainGame.rankResult() == 1 ? 8 : 4);
                break;
            default:
                break;
        }
        state = id;
        // Round and tutorial screens take key mode 2, every other screen mode 1.
        GameScreen.setKeyMode(id == 5 || id == 6 || id == 10 ? 2 : 1);
        return 0;
    }

    public int updateStep(int step) {
        int delta = GameScreen.frameDelta;
        // An open list holds the screen below still, so the round does not advance while the pause
        // list is up.
        if (list != null) {
            list.updateScrollText();
            return 0;
        }
        switch (state) {
            case 5:
            case 10:
                MainGame.update(delta);
                break;
            case 6:
                MainGame.updateTutorial(delta);
                break;
            case 8:
                Stage.updateNameEntry(delta);
                break;
            default:
                break;
        }
        return 0;
    }

    public int paintStep(int step, int mode) {
        Graphics g = GameScreen.getCurrentGraphics();
        // Mode 2 is the loading phase, which only blanks the screen.
        if (mode == 2) {
            // loading
            g.setColor(0);
            g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
            return 0;
        }
        switch (state) {
            case 4:
                Stage.drawRanking(g);
                break;
            case 8:
                Stage.drawNameEntry();
                break;
            case 5:
            case 10:
                MainGame.drawBoard();
                break;
            case 6:
                MainGame.drawBoard();
                Stage.drawScriptEffects();
                if (Stage.messageBox != null) {
                    Stage.messageBox.paint();
                }
                break;
            default:
                break;
        }
        // The list is painted last so it covers the screen.
        if (list != null) {
            list.paint();
        }
        return 0;
    }

    public void onKey(int key) {
        if (list != null) {
            list.handleKey(key);
            // handleKey can end in dispatchEvent, and RESUME sets list to null, so it is checked
            // again before the commands are refreshed.
            if (list != null) {
                list.updateCommands();
            }
            return;
        }
        switch (state) {
            case 4:
                if (key == 3 || key == 4) {
                    // Left and right cycle the tables 0, 1, 2; a rankingMode of -1, as rankResult
                    // sets it for the levels mode, counts as table 1. From table 1, key 4 gives 2
                    // and key 3 gives (1 + 2) % 3 = 0.
                    int table = Stage.rankingMode < 0 ? 1 : Stage.rankingMode;
                    Stage.rankingMode = (table + (key == 4 ? 1 : 2)) % 3;
                } else if (key == 1 && Stage.firstVisibleRank > 0) {
                    Stage.firstVisibleRank--;
                } else if (key == 2) {
                    Stage.firstVisibleRank++;
                } else if (key == 6) {
                    GameScreen.queueId(2);
                }
                break;
            case 8:
                // Left and right only set wheelOffset to +200 or -200 and leave the turn to Stage;
                // key 7 appends the letter at letterIndex and key 6 removes the last letter, doing
                // nothing on an empty name.
                if (key == 4) {
                    Stage.wheelOffset = -200;
                } else if (key == 3) {
                    Stage.wheelOffset = 200;
                } else if (key == 7) {
                    Stage.enteredName += Stage.letters[Stage.letterIndex];
                } else if (key == 6 && Stage.enteredName.length() > 0) {
                    Stage.enteredName = Stage.enteredName.substring(0, Stage.enteredName.length() - 1);
                }
                break;
            case 5:
            case 10:
                if (key == 6) {
                    openPause();
                } else {
                    MainGame.onKey(key);
                }
                break;
            case 6:
                if (Stage.messageBox != null) {
                    // While a tutorial message box is up, only keys 7 and 5 reach it, and they
                    // close it; other keys are ignored until then.
                    if (key == 7 || key == 5) {
                        Stage.messageBox = null;
                    }
                } else {
                    MainGame.onKey(key);
                }
                break;
            default:
                break;
        }
    }

    public void dispatchEvent(int id, ItemList from) {
        switch (id) {
            case LEVELS:
            case ENDLESS:
            case TIME_ATTACK:
                // modes 1, 2 and 4
                MainGame.gameMode = id == TIME_ATTACK ? 4 : id;
                GameScreen.queueId(5);
                break;
            case TUTORIAL:
                ItemList lessons = newList(4);
                addEntry(lessons, GameScreen.getString(15), LESSON);
                addEntry(lessons, GameScreen.getString(16), LESSON + 1);
                showList(lessons);
                break;
            case LESSON:
            case LESSON + 1:
                // The two lesson entries give lesson 0 or 1, which picks the board table in
                // MainGame.onTutorialStepChanged.
                Stage.lesson = id - LESSON;
                GameScreen.queueId(6);
                break;
            case RANKING:
                Stage.rankingMode = 0;
                Stage.firstVisibleRank = 0;
                GameScreen.queueId(4);
                break;
            case OPTIONS:
                ItemList options = newList(6);
                // The option ids 11 to 13 are the entry ids, so optionText and this dispatch agree
                // on them.
                for (int option = MUSIC; option <= VIBRATION; option++) {
                    addEntry(options, optionText(option), option);
                }
                showList(options);
                break;
            case QUIT:
                GameScreen.setQuit();
                break;
            case MUSIC:
            case EFFECTS:
            case VIBRATION:
                if (id == MUSIC) {
                    GameScreen.setMusicEnabled(!GameScreen.isMusicEnabled());
                    GameScreen.playMidi(6, -1);
                } else if (id == EFFECTS) {
                    GameScreen.setEffectsEnabled(!GameScreen.effectsEnabled);
                    GameScreen.playSound(8);
                } else {
                    GameScreen.setVibration(!GameScreen.isVibrationEnabled());
                    GameScreen.vibrate(200);
                }
                // from is the options list, and its focused entry is the one just toggled, so its
                // label is rebuilt with the new state.
                from.getFocusedItem().text = optionText(id);
                // The byte order here must match the reads in handleEvent.
                GameScreen.saveRecord("settings", new byte[]{(byte) (GameScreen.isMusicEnabled() ? 1 : 0),
                        (byte) (GameScreen.effectsEnabled ? 1 : 0), (byte) (GameScreen.isVibrationEnabled() ? 1 : 0)});
                break;
            case RESUME:
                // Closing the pause list lets updateStep run the round again; soft key 0 is
                // cleared and soft key 1 gets string 19, as loadStep sets it for a round.
                list = null;
                GameScreen.setText(0, null, 1);
                GameScreen.setText(1, GameScreen.getString(19), 1);
                break;
            case QUIT_ROUND:
                GameScreen.queueId(2);
                break;
            // BACK from a submenu rebuilds the main menu instead of returning to a kept list.
            case BACK:
                showList(mainMenu());
                break;
            default:
                break;
        }
    }

    /**
     * Returns true when the list paints this region itself. Stage's message box (style 55) gets
     * MainGame's frame as its background.
     */
    public boolean dispatchPaint(ItemList from, ListItem item, int region, int x, int y, int w, int h) {
        // Only region 1 of a style 55 list is drawn here; returning false stops the list from
        // drawing it too, while true leaves every other region to the list.
        if (from.style == 55 && region == 1) {
            MainGame.drawFrame(GameScreen.getCurrentGraphics(), x, y, x + w - 1, y + h - 1, true, true);
            return false;
        }
        return true;
    }

    /** Draws a soft-key label. */
    public static void drawString(String text, int value, int x, int y, int anchor) {
        GameScreen.setFontAndMode(23, value);
        GameScreen.drawText(text, 0, text.length(), x, y, anchor);
    }

    public static int softKeyBarHeight() {
        return SOFT_KEY_BAR;
    }

    public static int softKeyBarWidth() {
        return 0;
    }

    /** Draws the round's score and its level or time, centred on x, y. */
    public void drawInfo(int x, int y, boolean selected) {
        GameScreen.setFontAndMode(23, 1);
        int half = GameScreen.getCharHeight(23) >> 1;
        for (int line = 0; line < 2; line++) {
            String text = MainGame.hudText(line);
            GameScreen.drawText(text, 0, text.length(), x, y + (line == 0 ? -half : half), 3);
        }
    }

    public static void paintInactive(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
    }

    /**
     * The pause list carries an InfoItem with the round's HUD, and its command 1 is replaced by
     * Resume, so that key resumes the round instead of going back.
     */
    private void openPause() {
        ItemList pause = newList(19);
        pause.setSecondaryAttr(3, 32);
        pause.setSecondaryAttr(4, 64);
        pause.setSecondaryAttr(11, 150);
        pause.addItem(new InfoItem(pause, this));
        addEntry(pause, GameScreen.getString(17), RESUME);
        addEntry(pause, GameScreen.getString(18), QUIT_ROUND);
        pause.setCommand(1, GameScreen.getString(17), 1, RESUME, false);
        showList(pause);
    }

    private ItemList mainMenu() {
        ItemList menu = newList(23);
        // The entries 1 to 7 use their own ids as their string ids.
        for (int entry = LEVELS; entry <= QUIT; entry++) {
            addEntry(menu, GameScreen.getString(entry), entry);
        }
        // The main menu is the top level, so its back command is removed.
        menu.clearCommand(1);
        return menu;
    }

    // A menu list with its title, the select key on the left and back on the right.
    private static ItemList newList(int titleId) {
        ItemList menu = new ItemList();
        menu.loadStyle(1);
        menu.setTextContent(GameScreen.getString(titleId), -1, 1);
        menu.setCommand(0, null, 1, -2, true);
        menu.setCommand(1, GameScreen.getString(9), 1, BACK, false);
        return menu;
    }

    private static void addEntry(ItemList menu, String text, int id) {
        menu.addItem(new TextItem(text, 1, menu, id));
    }

    private void showList(ItemList shown) {
        list = shown;
        shown.updateCommands();
    }

    private static String optionText(int option) {
        // The string id follows the option: MUSIC gives 10, EFFECTS 11 and VIBRATION 12, each
        // formatted with string 13 when the option is on and 14 when it is off.
        boolean on = option == MUSIC ? GameScreen.isMusicEnabled()
                : option == EFFECTS ? GameScreen.effectsEnabled : GameScreen.isVibrationEnabled();
        return GameScreen.formatString(10 + option - MUSIC, new String[]{GameScreen.getString(on ? 13 : 14)});
    }
}

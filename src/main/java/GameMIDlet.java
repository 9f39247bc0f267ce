import javax.microedition.midlet.MIDlet;

/**
 * The suite's MIDlet: hands the phone's life cycle to GameScreen.
 */
public final class GameMIDlet extends MIDlet {
    /**
     * Tells the first startApp from one after pauseApp, since MIDP calls startApp again on resume.
     */
    private boolean started = false;

    protected void startApp() {
        GameScreen.midlet = this;
        // 1 starts the game thread; a later start resumes (3).
        GameScreen.handleState(started ? 3 : 1);
        started = true;
    }

    protected void pauseApp() {
        GameScreen.handleState(2);
    }

    protected void destroyApp(boolean unconditional) {
        GameScreen.setQuit();
    }
}

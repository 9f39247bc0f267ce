import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

/**
 * The real MIDlet, started in MicroEmulator's headless mode in this JVM (once), driven by the
 * phone's key codes.
 */
final class Phone {
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;

    private Phone() {
    }

    /** Starts the MIDlet unless it runs, and waits for its main menu. */
    static synchronized void start(String... options) {
        if (GameScreen.instance == null) {
            List<String> args = new ArrayList<>(List.of(options));
            // The system class loader makes the MIDlet use the same GameScreen class whose statics
            // the tests read.
            args.add("--usesystemclassloader");
            args.add("GameMIDlet");
            Headless.main(args.toArray(new String[0]));
        }
        // This runs on every call, so each test class waits for state 2 even when the MIDlet is
        // already up.
        waitForState(2);
    }

    /** Waits until the game shows state id with nothing left to load, and a frame has run. */
    static void waitForState(int state) {
        waitFor("state " + state, () -> GameScreen.objectPool != null && GameScreen.objectPool.state == state
                && GameScreen.loadSet.isEmpty());
        // This lets one frame run after loading has ended.
        pause(150);
    }

    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        // The condition is tested before the deadline, so one that turns true late still passes.
        // The wait lasts up to 20 s, polling every 20 ms.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            pause(20);
        }
    }

    /** Presses each key once keys are taken, and waits until a frame has handed it on. */
    static void press(int... keyCodes) {
        for (int keyCode : keyCodes) {
            // A key is sent only once the game takes keys again.
            waitFor("keys to be taken", () -> !((Boolean) get("ignoreKeys")));
            GameScreen.instance.keyPressed(keyCode);
            GameScreen.instance.keyReleased(keyCode);
            // The buffer count falls to 0 once a frame has taken the key, and the pause lets that
            // frame finish.
            waitFor("key " + keyCode, () -> ((Number) get("keyBufferCount")).intValue() == 0);
            pause(20);
        }
    }

    /** A private static field of GameScreen. */
    static Object get(String field) {
        try {
            Field found = GameScreen.class.getDeclaredField(field);
            found.setAccessible(true);
            return found.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs PhoneScript in a new JVM whose records are kept as files under home, and returns what
     * it printed.
     */
    static List<String> runScript(File home, String... commands) throws Exception {
        // user.home points the new JVM's records at home, so runs that share a home share their
        // records.
        List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java",
                "-Djava.awt.headless=true", "-Duser.home=" + home, "-cp", System.getProperty("java.class.path"),
                "PhoneScript"));
        command.addAll(List.of(commands));
        // Standard error is merged in and read along with the output. Only lines starting with ">
        // " are kept, without that prefix.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        List<String> lines = new ArrayList<>();
        try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            for (String line; (line = out.readLine()) != null;) {
                if (line.startsWith("> ")) {
                    lines.add(line.substring(2));
                }
            }
        }
        // Reading ends when the child closes its output. A run that lasts past 60 s or exits
        // non-zero fails with what it printed.
        if (!process.waitFor(60, TimeUnit.SECONDS) || process.exitValue() != 0) {
            throw new AssertionError("script failed: " + lines);
        }
        return lines;
    }
}

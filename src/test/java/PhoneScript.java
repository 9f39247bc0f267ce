import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * Runs the MIDlet in its own JVM, with its records in files, and follows the commands it is
 * given: "key:CODE", "sleep:MS", "state:ID", "queue:ID" (GameScreen.queueId), "set:Class.field=V" (an int, or
 * an int array as V,V,...), "print:Class.field" (printed as "> Class.field=value"), and "quit"
 * (waits until the run loop has ended and unloaded everything).
 */
public final class PhoneScript {
    public static void main(String[] args) throws Exception {
        try {
            run(args);
        } finally {
            // Exiting in finally ends the JVM whether or not a command throws, whatever threads
            // the MIDlet still has running.
            System.exit(0);
        }
    }

    private static void run(String[] args) throws Exception {
        Phone.start("--rms", "file");
        for (String command : args) {
            // The limit of 2 keeps any later colons inside the argument. "quit" has no colon, so
            // part has one element, and only the quit branch leaves part[1] unread. Words other
            // than these six are skipped.
            String[] part = command.split(":", 2);
            if (part[0].equals("key")) {
                Phone.press(Integer.parseInt(part[1]));
            } else if (part[0].equals("state")) {
                Phone.waitForState(Integer.parseInt(part[1]));
            } else if (part[0].equals("sleep")) {
                Phone.pause(Integer.parseInt(part[1]));
            } else if (part[0].equals("queue")) {
                GameScreen.queueId(Integer.parseInt(part[1]));
            } else if (part[0].equals("set")) {
                // "MainGame.counters=500,3" splits into {"MainGame", "counters", "500,3"}, so the
                // class must be named without a package.
                String[] name = part[1].split("[.=]");
                Field field = Class.forName(name[0]).getField(name[1]);
                int[] values = Arrays.stream(name[2].split(",")).mapToInt(Integer::parseInt).toArray();
                // An int field takes only the first value. Any other field is given the whole int
                // array.
                field.set(null, field.getType() == int.class ? (Object) values[0] : values);
            } else if (part[0].equals("print")) {
                String[] name = part[1].split("\\.");
                Field field = Class.forName(name[0]).getField(name[1]);
                Object value = field.get(null);
                // Only Object arrays, such as the String rank names, print as "[a, b, ...]".
                // Everything else goes through String.valueOf.
                System.out.println("> " + part[1] + "=" + (value instanceof Object[]
                        ? Arrays.toString((Object[]) value) : String.valueOf(value)));
            } else if (part[0].equals("quit")) {
                // The run has ended only when the pool is gone and every resource slot is null.
                Phone.waitFor("the run loop's end", () -> GameScreen.objectPool == null
                        && Arrays.stream(GameScreen.resources).allMatch(r -> r == null));
                System.out.println("> ended");
            }
        }
    }
}

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator's headless launcher inside the test JVM, sends keys as the
 * emulator does, and reads SDO's own fields.
 */
final class Phone {
    // Key codes as MicroEmulator's default device sends them.
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6,
            SOFT_RIGHT = -7;

    private static final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private static DisplayAccess display;

    private Phone() {
    }

    /** Starts the MIDlet once and waits for the title; returns the states seen on the way. */
    static synchronized String boot() throws Exception {
        final PrintStream console = System.out;
        System.setOut(new PrintStream(new java.io.OutputStream() {
            public void write(int b) {
                console.write(b);
                synchronized (output) {
                    output.write(b);
                }
            }
        }, true));
        Headless.main(new String[] {"--appclassloader", "system", "SDO"});
        StringBuilder states = new StringBuilder();
        long end = System.currentTimeMillis() + 20000;
        while (field("state") != 2 && System.currentTimeMillis() < end) {
            int state = field("state");
            if (states.length() == 0 || states.charAt(states.length() - 1) != '0' + state) {
                states.append(state);
            }
            Thread.sleep(2);
        }
        display = MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess();
        return states.append(field("state")).toString();
    }

    static String output() {
        synchronized (output) {
            return output.toString();
        }
    }

    static void assertNoErrors() {
        String out = output();
        assertTrue(out, out.indexOf("Error") < 0 && out.indexOf("Erroe") < 0);
    }

    /** An int or boolean field of SDO, or of the running GameMidlet; true reads as 1. */
    static int field(String name) throws Exception {
        Object value = get(name);
        return value instanceof Boolean ? ((Boolean) value ? 1 : 0) : ((Number) value).intValue();
    }

    static Object get(String name) throws Exception {
        Field f;
        try {
            f = SDO.class.getDeclaredField(name);
        } catch (NoSuchFieldException e) {
            f = GameMidlet.class.getDeclaredField(name);
        }
        f.setAccessible(true);
        return f.get(MIDletBridge.getCurrentMIDlet());
    }

    static void set(String name, Object value) throws Exception {
        Field f = SDO.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    static void press(int keyCode) {
        display.keyPressed(keyCode);
    }

    static void release(int keyCode) {
        display.keyReleased(keyCode);
    }

    /**
     * Holds a key until field name shows value, so that the game reads it on one frame only, as a
     * player's short press. Soft keys are latched by the game, so they are taken the same way.
     */
    static void tap(int keyCode, String name, int value) throws Exception {
        press(keyCode);
        try {
            waitFor(name, value, 2000);
        } finally {
            release(keyCode);
        }
        // The frame that changed the field may still be running; let it end before the next key.
        Thread.sleep(100);
    }

    static void waitFor(String name, int value, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (field(name) != value) {
            if (System.currentTimeMillis() > end) {
                fail(name + " stayed " + field(name) + ", expected " + value);
            }
            Thread.sleep(1);
        }
    }

    /** Moves the title cursor right to item, one step at a time. */
    static void titleItem(int item) throws Exception {
        while (field("cursor") != item) {
            tap(RIGHT, "cursor", (field("cursor") + 1) % 4);
        }
    }

    /** From the title, sets stage and sound in options and starts the game. */
    static void startGame(int stage, int sound) throws Exception {
        titleItem(0);
        tap(FIRE, "state", 3);
        while (field("stage") != stage) {
            tap(RIGHT, "stage", (field("stage") + 1) % 5);
        }
        tap(DOWN, "cursor", 1);
        if (field("soundOption") != sound) {
            tap(RIGHT, "soundOption", sound);
        }
        tap(SOFT_LEFT, "state", 5);
    }

    static void assertField(String name, int value) throws Exception {
        assertEquals(name, value, field(name));
    }
}

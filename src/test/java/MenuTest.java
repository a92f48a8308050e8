/*
 * Drives the title, help, about and options screens through the shared emulator session and checks
 * that each key moves the cursor, help page or state field to the expected value. One boot serves
 * every test, so each test starts on the title (state 2) and returns there, and after each test
 * the console must show no error text.
 */
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {
    private static String bootStates;

    @BeforeClass
    public static void start() throws Exception {
        bootStates = Phone.boot();
    }

    @After
    public void loggedNoError() {
        Phone.assertNoErrors();
    }

    @Test
    public void bootsThroughLogosToTitle() {
        // The boot poll may sample state 0 before the first frame changes it, so a leading 0 is
        // dropped: both "012" and "12" pass.
        assertEquals("the logos, then the title", "12", bootStates.replaceFirst("^0", ""));
    }

    @Test
    public void titleWrapsAndOpensEachScreen() throws Exception {
        Phone.titleItem(0);
        // The title has four items, so LEFT from 0 wraps to 3 and RIGHT from 3 wraps back to 0.
        Phone.tap(Phone.LEFT, "cursor", 3);
        Phone.tap(Phone.RIGHT, "cursor", 0);
        Phone.tap(Phone.FIRE, "state", 3);
        Phone.tap(Phone.SOFT_RIGHT, "state", 2);
        Phone.titleItem(1);
        Phone.tap(Phone.SOFT_LEFT, "state", 7);
        Phone.tap(Phone.FIRE, "state", 2);
        Phone.titleItem(2);
        Phone.tap(Phone.FIRE, "state", 8);
        Phone.tap(Phone.SOFT_LEFT, "state", 2);
    }

    @Test
    public void helpPagesWrapAndFireReturns() throws Exception {
        Phone.titleItem(1);
        Phone.tap(Phone.FIRE, "state", 7);
        // The help page is held in frameTimer; UP from page 0 wraps to 2, so there are three
        // pages.
        Phone.assertField("frameTimer", 0);
        Phone.tap(Phone.UP, "frameTimer", 2);
        Phone.tap(Phone.DOWN, "frameTimer", 0);
        Phone.tap(Phone.DOWN, "frameTimer", 1);
        Phone.tap(Phone.DOWN, "frameTimer", 2);
        Phone.tap(Phone.FIRE, "state", 2);
    }

    @Test
    public void aboutReturnsToTitle() throws Exception {
        Phone.titleItem(2);
        Phone.tap(Phone.FIRE, "state", 8);
        Thread.sleep(300);
        Phone.tap(Phone.FIRE, "state", 2);
        Thread.sleep(300);
        Phone.assertField("state", 2);
    }

    @Test
    public void optionsRowsAndValuesWrap() throws Exception {
        Phone.titleItem(0);
        Phone.tap(Phone.FIRE, "state", 3);
        Phone.tap(Phone.UP, "cursor", 3);
        Phone.tap(Phone.DOWN, "cursor", 0);
        String[] values = {"stage", "soundOption", "styleIndex", "bgIndex"};
        int[] counts = {5, 2, 3, 3};
        for (int row = 0; row < 4; row++) {
            if (row > 0) {
                Phone.tap(Phone.DOWN, "cursor", row);
            }
            int n = counts[row];
            for (int i = 0; i < n; i++) {
                // The expected value comes from the current one, so n taps visit every value and
                // wrap once, e.g. stage 4 with n 5 gives (4+1)%5 = 0.
                Phone.tap(Phone.RIGHT, values[row], (Phone.field(values[row]) + 1) % n);
            }
            for (int i = 0; i < n; i++) {
                // Adding n - 1 keeps the remainder non-negative: 0 becomes (0+4)%5 = 4 rather than
                // -1.
                Phone.tap(Phone.LEFT, values[row], (Phone.field(values[row]) + n - 1) % n);
            }
        }
        Phone.tap(Phone.SOFT_RIGHT, "state", 2);
        // Leaving options sets the title cursor back to 0.
        Phone.assertField("cursor", 0);
    }
}

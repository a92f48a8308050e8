import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class QuitTest {
    @Test
    public void quitOnTitleEndsTheMidlet() throws Exception {
        Phone.boot();
        Object game = MIDletBridge.getCurrentMIDlet();
        Phone.tap(Phone.LEFT, "cursor", 3);
        Phone.press(Phone.FIRE);
        Thread.sleep(500);
        // The host has taken the MIDlet down and its frame loop no longer runs.
        assertNotSame(game, MIDletBridge.getCurrentMIDlet());
        int frame = Phone.field("frameTimer");
        Thread.sleep(300);
        assertEquals(frame, Phone.field("frameTimer"));
        Phone.assertNoErrors();
    }
}

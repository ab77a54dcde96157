import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The menu's Exit ends the MIDlet, so it runs in a JVM of its own. */
public class ExitTest extends GameHarness {
    @Test
    public void exitSavesTheOptionsAndEndsTheMidlet() throws Exception {
        start();
        Utils.deleteStore("SETTINGS");
        MenuScreen menu = toMenu(0);
        // Up from the first entry wraps round to the last, Exit, at 6.
        key(UP);
        assertEquals(6, get(menu, "current"));
        display().keyPressed(SELECT);
        // the event thread ends with the MIDlet, so this waits on the test's own thread
        for (int i = 0; i < 3000 && !Midlet.destroyed; i++) {
            Thread.sleep(5);
        }
        assertTrue("the MIDlet's end", Midlet.destroyed);
        // The store was deleted at the start, so only the exit can have written it.
        assertTrue(Utils.hasRecordStore("SETTINGS"));
    }
}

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
        key(UP);
        assertEquals(6, get(menu, "current"));
        display().keyPressed(SELECT);
        waitFor("the MIDlet's end", () -> Midlet.destroyed);
        assertTrue(Utils.hasRecordStore("SETTINGS"));
    }
}

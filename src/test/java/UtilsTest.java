/*
 * Checks, without the emulator, how Utils combines sprite transforms, offsets anchors and formats
 * times, and how Rect.intersect finds an overlap.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

import com.nokia.mid.ui.DirectGraphics;

/** The drawing and timing rules every screen rests on. */
public class UtilsTest {
    @Test
    public void combineFlagsPassesOneSideCancelsFlipsAndAddsTurns() {
        // A 0 on one side passes the other through, and quarter turns add: 90 + 90 = 180, 90 + 270
        // = 0. Two horizontal flips cancel, so flip+180 with flip+270 gives 450, which is 90, and
        // flip+180 with 180 leaves just the flip.
        assertEquals(DirectGraphics.FLIP_VERTICAL, Utils.combineFlags(0, DirectGraphics.FLIP_VERTICAL));
        assertEquals(DirectGraphics.ROTATE_90, Utils.combineFlags(DirectGraphics.ROTATE_90, 0));
        assertEquals(DirectGraphics.ROTATE_180, Utils.combineFlags(DirectGraphics.ROTATE_90, DirectGraphics.ROTATE_90));
        assertEquals(0, Utils.combineFlags(DirectGraphics.ROTATE_90, DirectGraphics.ROTATE_270));
        assertEquals(DirectGraphics.ROTATE_90, Utils.combineFlags(DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_180,
                DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_270));
        assertEquals(DirectGraphics.FLIP_HORIZONTAL, Utils.combineFlags(DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_180,
                DirectGraphics.ROTATE_180));
    }

    @Test
    public void anchorOffsetCentresOrRightAligns() {
        // A centred anchor shifts by half the width (30 to -15), the value 2 by the whole width,
        // and 0 not at all.
        assertEquals(-15, Utils.anchorOffset(Graphics.HCENTER, 30));
        assertEquals(-30, Utils.anchorOffset(2, 30));
        assertEquals(0, Utils.anchorOffset(0, 30));
    }

    @Test
    public void formatTimeShowsHoursMinutesAndSeconds() {
        // Milliseconds are cut to whole seconds, so 999 gives 0, and 3723000 ms is 3600 + 120 + 3
        // s, shown as 01:02:03.
        assertEquals("00:00:00", Utils.formatTime(999));
        assertEquals("01:02:03", Utils.formatTime(3723000));
        assertEquals("12:00:59", Utils.formatTime(12 * 3600000L + 59000));
    }

    @Test
    public void rectIntersectKeepsTheOverlapOrAnswersNone() {
        Rect overlap = new Rect();
        // The overlap of (0,0,100,100) and (50,60,150,160) is (50,60,100,100). Rectangles that
        // only share the edge at x 10 do not intersect.
        assertTrue(Rect.intersect(new Rect(0, 0, 100, 100), new Rect(50, 60, 150, 160), overlap));
        assertEquals(50, overlap.left);
        assertEquals(60, overlap.top);
        assertEquals(100, overlap.right);
        assertEquals(100, overlap.bottom);
        assertFalse("touching", Rect.intersect(new Rect(0, 0, 10, 10), new Rect(10, 0, 20, 10), new Rect()));
        assertFalse("apart", Rect.intersect(new Rect(0, 0, 10, 10), new Rect(0, 20, 10, 30), new Rect()));
    }
}

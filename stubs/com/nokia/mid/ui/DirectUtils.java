package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Stand-in for the handset's Nokia UI API: DirectGraphics drawn through MIDP 2's drawRegion.
 * The flips are applied first, then the rotation; Nokia turns counter-clockwise, MIDP clockwise.
 */
public class DirectUtils {
    // MIDP transforms by [mirrored][clockwise quarter turns]
    private static final int[][] TRANSFORMS = {
        {Sprite.TRANS_NONE, Sprite.TRANS_ROT90, Sprite.TRANS_ROT180, Sprite.TRANS_ROT270},
        {Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT90, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_MIRROR_ROT270}
    };

    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
                boolean flipH = (manipulation & FLIP_HORIZONTAL) != 0;
                boolean flipV = (manipulation & FLIP_VERTICAL) != 0;
                // a vertical flip is a mirror turned half way round
                int turns = (flipV ? 2 : 0) + (4 - (manipulation & 0x1FE) / 90) % 4;
                int transform = TRANSFORMS[flipH != flipV ? 1 : 0][turns % 4];
                g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y,
                        anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
            }
        };
    }
}

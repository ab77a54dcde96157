/*
 * Draws a rectangular region of an Image at an anchored screen position, optionally rotated or
 * flipped through the Nokia DirectGraphics API. The region is kept in bounds. draw clips the
 * Graphics to the on-screen area and draws the whole image shifted so that only the region shows.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite implements Constants, Drawable {
    
	private Image image;
	private final Rect clip = new Rect();
	
	public final Rect bounds = new Rect();

	private final int flags;
	
	public Sprite(Image image, int x, int y, int width, int height) {
		this(image, x, y, width, height, 0);
    }

	public Sprite(Image image, int x, int y, int width, int height, int flags) {
		this.image = image;
		// rotation bits of the flags
		final int frameOrientation = flags & 0x1FE;
		
       // draw uses the bounds width and height as the on-screen size, so they are swapped for
       // quarter turns.
       if (frameOrientation == DirectGraphics.ROTATE_90 || frameOrientation == DirectGraphics.ROTATE_270) {
        	bounds.set(x, y, height, width);
        } else {
        	bounds.set(x, y, width, height);
        }
		
        this.flags = flags;
    }
	
	/**
	 * Synchronized because the clip field is scratch space reused by every call.
	 */
	public synchronized void draw(Graphics g, int x, int y, int anchor, int flags, Rect clip) {
		final int baseX = x + Utils.anchorOffset(anchor, bounds.width());
		final int baseY = y + Utils.anchorOffset(anchor >> 2, bounds.height());
		this.clip.set(x + Utils.anchorOffset(anchor, bounds.width()), y + Utils.anchorOffset(anchor >> 2, bounds.height()), bounds.width(), bounds.height());
		
		// The target area is clipped in place to the caller's clip, and an empty overlap draws
		// nothing.
		if (!Rect.intersect(this.clip, clip, this.clip)) {
			return;
		}

		g.setClip(this.clip.left, this.clip.top, this.clip.width(), this.clip.height());
		
		final int rotations = 0x1FE & flags;
        int rotationDegrees = 0;
        if (rotations == DirectGraphics.ROTATE_90) {
            rotationDegrees = 90;
        } else if (rotations == DirectGraphics.ROTATE_180) {
            rotationDegrees = 180;
        } else if (rotations == DirectGraphics.ROTATE_270) {
            rotationDegrees = 270;
        }

        final int imageWidth = image.getWidth();
        final int imageHeight = image.getHeight();
        final boolean flipHorizontal = (flags & DirectGraphics.FLIP_HORIZONTAL) == DirectGraphics.FLIP_HORIZONTAL;
        final boolean flipVertical = (flags & DirectGraphics.FLIP_VERTICAL) == DirectGraphics.FLIP_VERTICAL;
        
        int offsetX;
        int offsetY;
        
        switch (rotationDegrees) {
            case 90: {
                offsetX = -bounds.top;
                offsetY = -(imageWidth - bounds.right);
                break;
            }
            case 180: {
                offsetX = -(imageWidth - bounds.right);
                offsetY = -(imageHeight - bounds.bottom);
                break;
            }
            case 270: {
                offsetX = -(imageHeight - bounds.bottom);
                offsetY = -bounds.left;
                break;
            }
            default: {
                // Without a flip, the image origin sits bounds.left before baseX: with bounds.left
                // 40 and baseX 100 the image goes at 60. With a horizontal flip, in a 200-wide
                // image columns 40..60 end up at 140..160, so the offset becomes -140.
                offsetX = -bounds.left + (flipHorizontal ? bounds.left - (imageWidth - bounds.right) : 0);
                offsetY = -bounds.top + (flipVertical ? bounds.top - (imageHeight - bounds.bottom) : 0);
                break;
            }
        }
		
        final int hints = Utils.combineFlags(this.flags, flags);
		
        // With no transform the plain MIDP drawImage is used, where anchor 0 is treated as
        // top-left.
        if (hints == 0) {
            g.drawImage(image, baseX + offsetX, baseY + offsetY, 0);
        } else {
            final DirectGraphics directGraphics = DirectUtils.getDirectGraphics(g);
            directGraphics.drawImage(image, baseX + offsetX, baseY + offsetY, 0, hints);
        }
	}
	
}

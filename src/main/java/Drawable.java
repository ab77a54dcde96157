/*
 * Common drawing call for anything painted at an anchored point inside a clip rectangle.
 */
import javax.microedition.lcdui.Graphics;

public interface Drawable {
    void draw(Graphics graphics, int x, int y, int anchor, int mode, Rect clip);
}

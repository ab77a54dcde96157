/*
 * Gives every screen empty defaults for its lifecycle, key and paint hooks, so a subclass
 * overrides only the ones it needs and must supply render.
 */
import javax.microedition.lcdui.Graphics;

/** A screen that MainCanvas shows: it hands each screen its keys, paints and transitions. */
public abstract class BaseScreen {
    public void onEnter() {
    }

    public void onExit() {
    }

    /**
     * Returns 0 unless a subclass overrides it.
     */
    public int getSceneType() {
        return 0;
    }

    /**
     * Returns null unless a subclass overrides it.
     */
    public Drawable createOverlay() {
        return null;
    }

    public void onKey(int keyCode) {
    }

    public void moveUp() {
    }

    public void moveDown() {
    }

    public void moveLeft() {
    }

    public void moveRight() {
    }

    public void fire() {
    }

    public void togglePause() {
    }

    public void openMenu() {
    }

    public void onKeyHandled() {
    }

    public void stopUp() {
    }

    public void stopDown() {
    }

    public void stopLeft() {
    }

    public void stopRight() {
    }

    public void releaseLeftAction() {
    }

    public void releaseRightAction() {
    }

    public void onPainted() {
    }

    /**
     * The only abstract member; it may throw any Exception, so every caller must catch or declare
     * it.
     */
    public abstract void render(Graphics graphics, Rect clip) throws Exception;
}

/*
 * Gives the HUD the screen rectangle and fonts from Constants under its own names; lives and score
 * share the medium plain font.
 */
import javax.microedition.lcdui.Font;

/** What the game's HUD draws with. */
public interface ScreenRes {
    public static final Rect screenRect = Constants.screenRect;
    public static final Font smallFont = Constants.smallFont;
    public static final Font livesFont = Constants.mainFont;
    public static final Font scoreFont = Constants.mainFont;
}

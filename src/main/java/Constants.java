/*
 * Holds the values the whole program shares: the keypad keys used for moving and firing, a 240 by
 * 320 screen rectangle, the system fonts, and the loading, menu and sound resources needed first.
 * Fields are created when the interface is initialized, top to bottom.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

/** The screen, the keys, the fonts and what the loading screen and the menu need first. */
public interface Constants {
    /**
     * Codes of the keypad's 4, 6, 2 and 5 keys, as Canvas defines them.
     */
    public static final int KEY_LEFT = Canvas.KEY_NUM4;
    public static final int KEY_RIGHT = Canvas.KEY_NUM6;
    public static final int KEY_UP = Canvas.KEY_NUM2;
    public static final int KEY_FIRE = Canvas.KEY_NUM5;

    public static final Rect SCREEN = new Rect(0, 0, 240, 320);
    /**
     * Both names refer to SCREEN's Rect object, so all three describe one 240 by 320 area at the
     * origin.
     */
    public static final Rect screenRect = SCREEN;
    public static final Rect screenClip = SCREEN;

    public static final Font SMALL_FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final Font LARGE_FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    /**
     * Only SMALL_FONT, mainFont and LARGE_FONT are fetched; every other font name reuses one of
     * them.
     */
    public static final Font smallFont = SMALL_FONT;
    public static final Font infoFont = SMALL_FONT;
    public static final Font mainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static final Font labelFont = mainFont;
    public static final Font textFont = LARGE_FONT;
    public static final Font titleFont = LARGE_FONT;

    public static final Sprite loadingBackground = Utils.loadSprite("/loading.png");
    public static final Sprite loadingBar = Utils.loadSprite("/loading_bar.png");
    public static final Sprite menuBackground = Utils.loadSprite("/menu.png");
    /**
     * Index 0 loads the sound-on image and index 1 the sound-off image.
     */
    public static final Sprite[] SOUND_ICONS = {
        Utils.loadSprite("/sound_on.png"), Utils.loadSprite("/sound_off.png")
    };

    public static final SoundPlayer menuSound = new SoundPlayer("/sounds/menu.amr");
    public static final SoundPlayer backgroundMusic = new SoundPlayer("/sounds/music.amr");

    /**
     * Fetched last, after the sprites and sounds above are created, since interface fields
     * initialize in textual order.
     */
    public static final OptionsMenu loader = OptionsMenu.getInstance();
}

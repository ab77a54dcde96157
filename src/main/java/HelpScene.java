/*
 * Scrollable help screen. Each render tiles the background, builds a framed panel, and draws help
 * text lines and key icons into a clipped area shifted up by scrollY. Up and down presses set a
 * per-frame scroll step, and releases clear it. The finally block of render applies that step and
 * clamps scrollY to scrollMax, which render itself recomputes from how far the text reached.
 * Pressing the menu action nudges the back icon by two pixels and switches to the menu screen; the
 * release puts the icon back.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class HelpScene extends BaseScreen implements Constants2 {
    private final Rect bounds = new Rect(Constants.SCREEN.left + 8, Constants.SCREEN.top + 31, Constants.SCREEN.right - 8, 144);
    /**
     * Filled by Rect.intersect on every render and then used as the clip for all text, so its
     * value only means something during and after a render.
     */
    private final Rect textClip = new Rect();
    private static HelpScene instance = null;
    private int scrollY = 0;
    /**
     * Signed number of pixels added to scrollY at the end of every render; zero when no scroll key
     * is held.
     */
    private int scrollStep = 0;
    private static int scrollBase = 0;
    /**
     * Static and shared: scrollMax starts at 100 so the down arrow shows before the first render
     * has measured the text, and scrollSpeed is the number of pixels moved per frame while a key
     * is held.
     */
    private static int scrollMax = 100;
    private static int scrollSpeed = 14;
    /**
     * Added to both coordinates of the back icon: -2 while the menu key is down, shifting it two
     * pixels up and left.
     */
    private int shakeX = 0;

    public static HelpScene getInstance() {
        if (instance == null) {
            instance = new HelpScene();
        }
        return instance;
    }

    private HelpScene() {
        instance = this;
    }

    public final int getSceneType() {
        return 2;
    }

    public final Drawable createOverlay() {
        return ColumnRight.getInstance();
    }

    /**
     * Each visit starts at the top, with no scrolling in progress and the back icon in place.
     */
    public final void onEnter() {
        shakeX = 0;
        scrollY = 0;
        scrollStep = 0;
    }

    public final void moveUp() {
        scrollStep = -scrollSpeed;
    }

    public final void moveDown() {
        scrollStep = scrollSpeed;
    }

    /**
     * The icon offset is set before switching scenes; releaseLeftAction clears it again.
     */
    public final void openMenu() {
        shakeX = -2;
        MenuScreen menuScreen = MenuScreen.getInstance();
        menuScreen.setSelection(4);
        MainCanvas.getInstance().setScene(menuScreen);
    }

    public final void releaseLeftAction() {
        shakeX = 0;
    }

    /**
     * Releasing either direction stops scrolling outright, even if the other direction key is
     * still held.
     */
    public final void stopUp() {
        scrollStep = 0;
    }

    public final void stopDown() {
        scrollStep = 0;
    }

    public final void render(Graphics graphics, Rect rect) throws Exception {
        try {
            try {
                int x;
                int y;
                // textClip becomes the overlap of the area being painted and the text bounds; all
                // text below is clipped to it.
                Rect.intersect(rect, bounds, textClip);
                for (y = 0; y < 319; y += Assets.backgroundTile.bounds.height()) {
                    Assets.backgroundTile.draw(graphics, 0, y, 0, 0, rect);
                }
                Assets.horizon.draw(graphics, 0, 162, 0, 0, rect);
                Assets.panelTop.draw(graphics, 120, 15, 1, 0, rect);
                // Middle pieces are stacked under the top piece until y reaches 150. The loop
                // leaves y just past the last piece, which is where the closing piece goes.
                for (y = 15 + Assets.panelTop.bounds.height(); y < 150; y += Assets.panelMiddle.bounds.height()) {
                    Assets.panelMiddle.draw(graphics, 120, y, 1, 0, rect);
                }
                // The top piece is reused to close the panel, drawn with mode 16384 instead of 0.
                Assets.panelTop.draw(graphics, 120, y, 1, 16384, rect);
                Assets.helpTitle.draw(graphics, 120, 5, 1, 0, rect);
                Assets.backIcon.draw(graphics, 3 + shakeX, 317 + shakeX, 8, 0, rect);
                // From here y holds the left edge of the text and x the running vertical position,
                // starting 5 pixels into the clip and moved up by scrollY.
                y = textClip.left;
                x = -scrollY + textClip.top + 5;
                int textTop = x;
                // Arrows appear only when there is more to see: the upper one whenever scrolled at
                // all, the lower one until scrollY is within one pixel of scrollMax.
                if (scrollY > 0) {
                    Assets.scrollArrow.draw(graphics, 120, 17, 1, 0, rect);
                }
                if (scrollY < scrollMax - 1) {
                    Assets.scrollArrow.draw(graphics, 120, 153, 9, 16384, rect);
                }
                Utils.setClip(graphics, textClip);
                graphics.setFont(Constants.LARGE_FONT);
                Utils.drawShadowText("\u0110I\u1ec0U KHI\u1ec2N", graphics, 120, x, 1, 13684944);
                // Stop drawing lines once they fall below the visible text area
                drawText: {
                    // Each step advances x by the current font height plus a gap: 3 after a
                    // heading, 2 between lines, and 10 before a new heading. Skipping the rest
                    // also stops x from growing, which caps the height measured for scrollMax.
                    if ((x += graphics.getFont().getHeight() + 3) > textClip.bottom) {
                        break drawText;
                    }
                    graphics.setFont(Constants.SMALL_FONT);
                    Canvas canvas = MainCanvas.getInstance();
                    // Each line appends the device's own name for the key bound to that action,
                    // from getKeyName on the canvas.
                    Utils.drawShadowText("      TR\u00c1I - di chuy\u1ec3n tr\u00e1i, " + canvas.getKeyName(Constants.KEY_LEFT), graphics, y, x, 0, 13684944);
                    if ((x += graphics.getFont().getHeight() + 2) > textClip.bottom) {
                        break drawText;
                    }
                    Utils.drawShadowText("      PH\u1ea2I - di chuy\u1ec3n ph\u1ea3i, " + canvas.getKeyName(Constants.KEY_RIGHT), graphics, y, x, 0, 13684944);
                    if ((x += graphics.getFont().getHeight() + 2) > textClip.bottom) {
                        break drawText;
                    }
                    Utils.drawShadowText("      TR\u00caN - di chuy\u1ec3n l\u00ean tr\u00ean, " + canvas.getKeyName(Constants.KEY_UP), graphics, y, x, 0, 13684944);
                    if ((x += graphics.getFont().getHeight() + 2) > textClip.bottom) {
                        break drawText;
                    }
                    Utils.drawShadowText("      D\u01af\u1edaI - di chuy\u1ec3n xu\u1ed1ng, " + canvas.getKeyName(56), graphics, y, x, 0, 13684944);
                    if ((x += graphics.getFont().getHeight() + 2) > textClip.bottom) {
                        break drawText;
                    }
                    Utils.drawShadowText("      FIRE - b\u1eafn v\u00e0o \u0111\u1ed1i th\u1ee7, " + canvas.getKeyName(Constants.KEY_FIRE), graphics, y, x, 0, 13684944);
                    if ((x += graphics.getFont().getHeight() + 10) > textClip.bottom) {
                        break drawText;
                    }
                    graphics.setFont(Constants.LARGE_FONT);
                    Utils.drawShadowText("PH\u00cdM T\u1eaeT", graphics, 120, x, 1, 13684944);
                    if ((x += graphics.getFont().getHeight() + 3) > textClip.bottom) {
                        break drawText;
                    }
                    graphics.setFont(Constants.SMALL_FONT);
                    Utils.drawShadowText("      \u00c2M THANH T\u1eaeT/M\u1ede - *", graphics, y, x, 0, 13684944);
                    if ((x += graphics.getFont().getHeight() + 10) > textClip.bottom) {
                        break drawText;
                    }
                    graphics.setFont(Constants.LARGE_FONT);
                    Utils.drawShadowText("TH\u01af\u1edeNG", graphics, 120, x, 1, 13684944);
                    if ((x += graphics.getFont().getHeight() + 3) > textClip.bottom) {
                        break drawText;
                    }
                    graphics.setFont(Constants.SMALL_FONT);
                    // Each key icon is drawn at the text margin, clipped to textClip, with its
                    // label 5 pixels to the right of the icon and 2 pixels lower.
                    for (int i = 0; i < Assets.keyIcons.length; i++) {
                        Sprite icon = Assets.keyIcons[i];
                        icon.draw(graphics, y, x, 0, 0, textClip);
                        Utils.setClip(graphics, textClip);
                        Utils.drawShadowText(Assets.keyLabels[i], graphics, y + icon.bounds.width() + 5, x + 2, 0, 13684944);
                        if ((x += graphics.getFont().getHeight() + 2) > textClip.bottom) {
                            break;
                        }
                    }
                }
                // How far the text ran past the visible height, plus a 20 pixel margin, never
                // negative. For example, text spanning 200 pixels in a 113 pixel clip gives 200 -
                // 113 + 20 = 107.
                scrollMax = Math.max(0, x - textTop - textClip.height() + 20);
            } catch (Exception error) {
                // Wraps the failure with a prefix naming this method, so the message the canvas
                // paints shows where it came from.
                throw new Exception(">Help.render " + error.toString());
            }
        } finally {
            // Runs even when drawing fails, so held keys keep scrolling. For example, scrollY 95
            // with step 14 and scrollMax 100 becomes min(100, 109) = 100; stepping up from 5 gives
            // max(0, -9) = 0.
            scrollY = Math.max(0, Math.min(scrollMax, scrollY + scrollStep));
        }
    }
}

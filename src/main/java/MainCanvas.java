/*
 * Full-screen canvas that owns the current scene, routes key events to it and paints it
 * continuously. setScene swaps scenes and arms a transition. paint then runs that transition frame
 * by frame, next marks the scene active so keys reach it, calls its onPainted once, and from then
 * on renders it every frame. Each paint requests another, and a low-priority thread also repaints
 * once a second. A drawing failure replaces the screen with the error text and freezes later
 * paints. Sound and heap indicators are drawn for a short time after they are requested.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

final class MainCanvas extends FullCanvas implements Constants, Runnable {
    /**
     * Set after a paint error; the next paint then sleeps until its thread is interrupted.
     */
    private boolean paused = false;
    private static MainCanvas instance = null;
    private BaseScreen scene = null;
    /**
     * Read through isRepaintNeeded. It is raised by scene changes and HUD timeouts, and lowered at
     * the end of each normal frame once the scene is active.
     */
    private boolean repaintNeeded = true;
    /**
     * Key events are ignored while false. setScene clears it, and the first normal frame after the
     * transition sets it.
     */
    private boolean sceneActive = false;
    /**
     * Whether onPainted has run for the current scene; it runs on the second normal frame.
     */
    private boolean scenePainted = false;
    /**
     * The scene's type, copied in setScene. It picks the entry animation (1 interlaced slide, 2
     * split opening, anything else none) and is zeroed once the transition ends.
     */
    private int sceneState;
    private boolean transitionDone;
    /**
     * Transition progress: up to 320 for the split animations and up to 560 for the slide.
     */
    private int transitionOffset;
    private Rect clipRect = new Rect();
    /**
     * The incoming scene's overlay, created on the first transition frame and dropped when the
     * close phase ends.
     */
    private Drawable sceneLayer = null;
    /**
     * Per-frame step, with transitionAccel as its per-frame change; each animation sets its own
     * pair on its first frame.
     */
    private int transitionSpeed;
    private int transitionAccel;
    /**
     * How far the two scroll background pieces have slid in on a type 2 scene, from 0 up to the
     * piece width. paint grows it and drawTransition shrinks it.
     */
    private int scrollOffset = 0;
    /**
     * The outgoing scene's overlay, kept only when that scene was type 2, so the next transition
     * can part it over the new scene.
     */
    private Drawable overlay = null;
    /**
     * Time the sound icon was requested, or Long.MIN_VALUE when hidden; the icon shows for 500 ms.
     */
    private long soundInfoUntil = Long.MIN_VALUE;
    /**
     * Time key code -8 asked for the heap readout, or Long.MIN_VALUE; the readout shows for 1000
     * ms.
     */
    private long heapInfoUntil = Long.MIN_VALUE;

    public MainCanvas() {
        resetState();
        // 10 and 1 are Thread.MAX_PRIORITY and MIN_PRIORITY: the calling thread is raised and the
        // repaint thread lowered.
        Thread.currentThread().setPriority(10);
        Thread displayThread = new Thread(this);
        displayThread.start();
        displayThread.setPriority(1);
    }

    public static MainCanvas getInstance() {
        if (instance == null) {
            instance = new MainCanvas();
        }
        return instance;
    }

    public final void showSoundInfo() {
        soundInfoUntil = System.currentTimeMillis();
        repaintNeeded = true;
    }

    /**
     * Marks the transition finished with no incoming layer and sceneState 0, which keeps paint out
     * of the transition branch until setScene arms it again.
     */
    private void resetState() {
        sceneState = 0;
        transitionDone = true;
        transitionOffset = 0;
        transitionSpeed = 100;
        sceneLayer = null;
        System.gc();
    }

    public final boolean isRepaintNeeded() {
        return repaintNeeded;
    }

    public final boolean isScenePainted() {
        return scenePainted;
    }

    public final void setScene(BaseScreen newScene) {
        try {
            Runtime.getRuntime().gc();

            // The old scene exits, and if it is type 2 its overlay is captured, before the
            // reference is replaced. A failure in any scene hook is printed and the switch still
            // goes ahead.
            if (scene != null) {
                try {
                    scene.onExit();
                } catch (Exception error) {
                    error.toString();
                    error.printStackTrace();
                }
                overlay = null;
                if (scene.getSceneType() == 2) {
                    try {
                        overlay = scene.createOverlay();
                    } catch (Exception error) {
                        overlay = null;
                        error.toString();
                        error.printStackTrace();
                    }
                }
            }

            scene = newScene;
            // Clearing sceneActive also keeps the key handlers away from the new scene until it
            // has been shown.
            sceneActive = false;
            scenePainted = false;
            resetState();
            new StringBuffer("setScene ").append(scene).toString();
            repaintNeeded = true;
            Runtime.getRuntime().gc();

            // A null scene keeps the state from resetState, so paint simply returns until another
            // scene is set.
            if (scene != null) {
                try {
                    sceneState = scene.getSceneType();
                } catch (Exception error) {
                    error.toString();
                    error.printStackTrace();
                }
                // Arms the transition; paint keeps calling drawTransition until transitionDone
                // becomes true.
                transitionOffset = 0;
                transitionDone = false;
                try {
                    scene.onEnter();
                } catch (Exception error) {
                    error.toString();
                    error.printStackTrace();
                }
            }
        } finally {
            new StringBuffer(" free=").append(Runtime.getRuntime().freeMemory())
                .append(" total=").append(Runtime.getRuntime().totalMemory()).toString();
        }
    }

    /**
     * Returns a MIDP game action: UP 1, LEFT 2, RIGHT 5, DOWN 6, FIRE 8. The bound keys and code
     * 56 map directly. Code 42, the '*' key that toggles sound, maps to 0 so it never moves
     * anything. Other keys fall back to getGameAction.
     */
    private int mapKey(int keyCode) {
        int gameAction;
        if (keyCode == Constants.KEY_LEFT) {
            gameAction = 2;
        } else if (keyCode == Constants.KEY_RIGHT) {
            gameAction = 5;
        } else if (keyCode == Constants.KEY_UP) {
            gameAction = 1;
        } else if (keyCode == 56) {
            gameAction = 6;
        } else if (keyCode == Constants.KEY_FIRE) {
            gameAction = Canvas.FIRE;
        } else if (keyCode == 42) {
            gameAction = 0;
        } else {
            gameAction = getGameAction(keyCode);
        }
        return gameAction;
    }

    protected final void showNotify() {
    }

    protected final void hideNotify() {
    }

    protected final void keyPressed(int keyCode) {
        // Key code -8 shows the heap readout even while the scene is inactive.
        if (keyCode == -8) {
            repaint();
            heapInfoUntil = System.currentTimeMillis();
        }
        if (!sceneActive) {
            return;
        }
        try {
            int gameAction = mapKey(keyCode);
            // The scene sees the raw key code first, then the game action, then the fixed keys,
            // and finally onKeyHandled. sceneActive is checked between the steps because any
            // callback may call setScene, which clears it, so later steps never reach the
            // replacement scene.
            scene.onKey(keyCode);
            if (sceneActive) {
                switch (gameAction) {
                case 1:
                    scene.moveUp();
                    break;
                case 2:
                    scene.moveLeft();
                    break;
                case 5:
                    scene.moveRight();
                    break;
                case 6:
                    scene.moveDown();
                    break;
                case 8:
                    scene.fire();
                    break;
                }
            }
            if (sceneActive) {
                // The releases of -7 and -6 are sent on as releaseRightAction and
                // releaseLeftAction in keyReleased.
                switch (keyCode) {
                case -7:
                    scene.togglePause();
                    break;
                case -6:
                    scene.openMenu();
                    break;
                case 42:
                    SoundPlayer.toggle();
                    break;
                }
            }
            if (!sceneActive) {
                return;
            }
            scene.onKeyHandled();
        } catch (Exception error) {
            error.toString();
            error.printStackTrace();
        }
    }

    protected final void keyReleased(int keyCode) {
        if (!sceneActive) {
            return;
        }
        try {
            int gameAction = mapKey(keyCode);
            if (sceneActive) {
                // Only the four directions have stop calls; releasing fire sends nothing.
                switch (gameAction) {
                case 1:
                    scene.stopUp();
                    break;
                case 2:
                    scene.stopLeft();
                    break;
                case 5:
                    scene.stopRight();
                    break;
                case 6:
                    scene.stopDown();
                    break;
                }
            }
            if (!sceneActive) {
                return;
            }
            switch (keyCode) {
            case -7:
                scene.releaseRightAction();
                break;
            case -6:
                scene.releaseLeftAction();
                break;
            }
        } catch (Exception error) {
            error.toString();
            error.printStackTrace();
        }
    }

    protected final void keyRepeated(int keyCode) {
        if (!sceneActive) {
            return;
        }
        try {
            // A repeat is handled as a fresh press, so a held key calls onKey and its move method
            // again; the action mapped here is discarded.
            mapKey(keyCode);
            if (!sceneActive) {
                return;
            }
            keyPressed(keyCode);
        } catch (Exception error) {
            error.toString();
            error.printStackTrace();
        }
    }

    // Animates the switch from the previous overlay to the new scene
    private void drawTransition(Graphics graphics) {
        // The incoming layer is built lazily, and built again after the close phase below drops
        // it.
        if (sceneLayer == null) {
            sceneLayer = scene.createOverlay();
        }
        // Close phase, run only when an outgoing overlay exists. First the scroll pieces slide
        // back one pixel per frame, then the old overlay parts to uncover the new layer.
        if (overlay != null && sceneLayer != null) {
            if (scrollOffset > 0) {
                scrollOffset--;
                overlay.draw(graphics, 0, 0, 0, 0, Constants.SCREEN);
                drawScrollBackground(graphics);
                transitionOffset = 0;
                transitionDone = false;
                return;
            }
            if (transitionOffset == 0) {
                transitionSpeed = 1;
                transitionAccel = 1;
            }
            // The split is at row 174 (174 + 146 = 320). At offset 0 the cuts are 174 and 146, so
            // the new layer's band has height 0. At 160 they are 87 and 73, leaving a 160 pixel
            // band at y 87. At 320 the old overlay is gone.
            int topCut = (320 - transitionOffset) * 174 / 320;
            int bottomCut = (320 - transitionOffset) * 146 / 320;
            clipRect.set(0, topCut, 240, 320 - (topCut + bottomCut));
            sceneLayer.draw(graphics, 0, 0, 0, 0, clipRect);
            clipRect.set(0, 0, 240, topCut);
            overlay.draw(graphics, 0, topCut - 174, 0, 0, clipRect);
            clipRect.set(0, 319 - bottomCut, 240, bottomCut);
            overlay.draw(graphics, 0, 146 - bottomCut, 0, 0, clipRect);
            // Speed starts at 1 and grows by 1 each frame, so the offset runs 1, 3, 6, 10 and so
            // on, reaching 320 on the 25th frame (25 * 26 / 2 = 325, clamped).
            transitionOffset = Math.min(320, transitionOffset + transitionSpeed);
            transitionSpeed += transitionAccel;
            transitionDone = transitionOffset == 320;
            if (!transitionDone) {
                return;
            }
            // Resetting with transitionDone false keeps paint in the transition. The next frame
            // rebuilds the layer and runs the entry animation for sceneState.
            transitionDone = false;
            transitionOffset = 0;
            overlay = null;
            sceneLayer = null;
        }
        if (sceneLayer != null) {
            int offsetY;
            int y;
            switch (sceneState) {
            case 1:
                if (transitionOffset == 0) {
                    transitionSpeed = 80;
                    transitionAccel = 20;
                }
                // Even rows slide in from the left and odd rows from the right, each starting once
                // the offset passes its row, so lower rows lag. At offset 100, row 0 sits 140
                // pixels left of its place and row 60 is 200 pixels out. Rows more than one step
                // past full travel are skipped.
                y = 0;
                while (y < 320 && (offsetY = transitionOffset - y) >= 0) {
                    if (offsetY <= 240 + transitionSpeed + transitionAccel) {
                        if (offsetY > 240) {
                            offsetY = 240;
                        }
                        int offsetX = offsetY - 240;
                        clipRect.set(offsetX, y, 240, 1);
                        sceneLayer.draw(graphics, offsetX, 0, 0, 0, clipRect);
                    }
                    y += 2;
                }
                y = 1;
                while (y < 320 && (offsetY = transitionOffset - y) >= 0) {
                    if (offsetY <= 239 + transitionSpeed + transitionAccel) {
                        if (offsetY > 240) {
                            offsetY = 240;
                        }
                        int offsetX = 240 - offsetY;
                        clipRect.set(offsetX, y, 240, 1);
                        sceneLayer.draw(graphics, offsetX, 0, 0, 0, clipRect);
                    }
                    y += 2;
                }
                // 560 is 320 + 240, the offset at which the bottom row has travelled the full 240
                // pixels. Speed falls from 80 to 60 to 40 and then stays at 25.
                transitionOffset = Math.min(560, transitionOffset + transitionSpeed);
                transitionSpeed = Math.max(25, transitionSpeed - transitionAccel);
                transitionDone = transitionOffset == 560;
                return;
            case 2:
                if (!transitionDone) {
                    if (transitionOffset == 0) {
                        transitionSpeed = 1;
                        transitionAccel = 1;
                    }
                    // The top and bottom parts of the new layer slide in from the screen edges
                    // toward row 174, with the same accelerating speed as the close phase.
                    int topCut2 = transitionOffset * 174 / 320;
                    clipRect.set(0, 0, 240, topCut2);
                    sceneLayer.draw(graphics, 0, topCut2 - 174, 0, 0, clipRect);
                    int bottomCut2 = transitionOffset * 146 / 320;
                    clipRect.set(0, 319 - bottomCut2, 240, bottomCut2);
                    sceneLayer.draw(graphics, 0, 146 - bottomCut2, 0, 0, clipRect);
                    transitionOffset = Math.min(320, transitionOffset + transitionSpeed);
                    transitionSpeed += transitionAccel;
                }
                transitionDone = transitionOffset == 320;
                return;
            // Any other scene type has no entry animation.
            default:
                transitionDone = true;
            }
        }
    }

    private void drawScrollBackground(Graphics graphics) {
        // Both pieces are off-screen at scrollOffset 0 and move one pixel inward for each unit of
        // scrollOffset.
        int offsetX = Assets.scrollBackgrounds[0].bounds.width() - scrollOffset;
        Assets.scrollBackgrounds[0].draw(graphics, -offsetX, 160, 0, 0, Constants.SCREEN);
        Assets.scrollBackgrounds[1].draw(graphics, offsetX + 240, 160, 2, 0, Constants.SCREEN);
    }

    protected final void paint(Graphics graphics) {
        if (paused) {
            // A previous paint failed: block here until interrupted
            try {
                while (true) {
                    Thread.sleep(1000L);
                }
            } catch (InterruptedException error) {
                error.toString();
                error.printStackTrace();
                paused = false;
            }
        }

        try {
            if (scene == null) {
                return;
            }
            try {
                // Once the sound icon has been up for 500 ms it is hidden, and a repaint is
                // requested to erase it.
                if (soundInfoUntil != Long.MIN_VALUE && System.currentTimeMillis() - soundInfoUntil > 500L) {
                    soundInfoUntil = Long.MIN_VALUE;
                    repaintNeeded = true;
                    repaint();
                }
            } catch (Exception error) {
                paused = true;
                String signature = error.toString();
                new StringBuffer(String.valueOf(signature)).append("-------").toString();
                error.printStackTrace();
                Utils.resetClip(graphics);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                signature = ">paint" + error.toString();
                Utils.drawWrappedText(signature, graphics, Constants.SCREEN);
                return;
            }
            // While a transition is pending, only the transition and the HUD are drawn. When it
            // finishes, resetState zeroes sceneState so later frames skip this branch.
            if (overlay != null || sceneState != 0) {
                if (!transitionDone) {
                    try {
                        drawTransition(graphics);
                        drawHud(graphics);
                    } catch (Exception error) {
                        paused = true;
                        String signature = error.toString();
                        new StringBuffer(String.valueOf(signature)).append("-------").toString();
                        error.printStackTrace();
                        Utils.resetClip(graphics);
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, 240, 320);
                        signature = ">paint" + error.toString();
                        Utils.drawWrappedText(signature, graphics, Constants.SCREEN);
                        return;
                    }
                    if (transitionDone) {
                        resetState();
                    }
                    return;
                }
            }
            try {
                // The first normal frame only makes the scene active so keys reach it; the scene
                // is still rendered below. The next frame calls onPainted once and restarts the
                // scroll pieces from 0. If onPainted switched scenes, the old scene is not
                // rendered.
                if (!sceneActive) {
                    sceneActive = true;
                    new StringBuffer("onShow ").append(scene).toString();
                } else if (!scenePainted) {
                    scrollOffset = 0;
                    scenePainted = true;
                    BaseScreen previousScene = scene;
                    new StringBuffer("onPainted ").append(scene).toString();
                    scene.onPainted();
                    if (scene != previousScene) {
                        return;
                    }
                }
            } catch (Exception error) {
                error.toString();
                error.printStackTrace();
            }

            try {
                scene.render(graphics, Constants.SCREEN);
                drawHud(graphics);
                if (scene != null && scenePainted && scene.getSceneType() == 2) {
                    drawScrollBackground(graphics);
                    int available = Assets.scrollBackgrounds[0].bounds.width();
                    // Each frame halves the remaining distance, rounding up so the offset lands
                    // exactly on the width: with width 100 it goes 50, 75, 88, 94, 97, 99, 100.
                    if (scrollOffset < Assets.scrollBackgrounds[0].bounds.width()) {
                        scrollOffset = (scrollOffset + available + 1) / 2;
                    }
                }
            } catch (Exception error) {
                paused = true;
                String signature = error.toString();
                new StringBuffer(String.valueOf(signature)).append("-------").toString();
                error.printStackTrace();
                Utils.resetClip(graphics);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                signature = ">paint" + error.toString();
                Utils.drawWrappedText(signature, graphics, Constants.SCREEN);
                return;
            }
            // Frames drawn before the scene becomes active leave the repaint flag raised.
            if (sceneActive) {
                repaintNeeded = false;
            }
        } finally {
            // Every paint requests the next one, so frames run back to back; yield lets other
            // threads run in between.
            repaint();
            Thread.yield();
        }
    }

    /**
     * Draws the sound icon and the heap readout while their time has not run out. Failures are
     * rethrown with a prefix naming the part, and paint's handler then displays them.
     */
    private void drawHud(Graphics graphics) throws Exception {
        try {
            if (soundInfoUntil != Long.MIN_VALUE && System.currentTimeMillis() - soundInfoUntil <= 500L) {
                // Icon 0 when sound is on and icon 1 when it is off, drawn at x 239, y 1.
                int spriteIndex = SoundPlayer.isEnabled() ? 0 : 1;
                Constants.SOUND_ICONS[spriteIndex].draw(graphics, 239, 1, 2, 0, Constants.SCREEN);
            } else {
                soundInfoUntil = Long.MIN_VALUE;
            }
        } catch (Exception error) {
            String message = ">render_sound_info " + error.toString();
            throw new Exception(message);
        }
        try {
            // While the readout is not showing, each frame raises repaintNeeded and requests a
            // repaint before returning.
            if (heapInfoUntil == Long.MIN_VALUE || System.currentTimeMillis() - heapInfoUntil > 1000L) {
                heapInfoUntil = Long.MIN_VALUE;
                repaintNeeded = true;
                repaint();
                return;
            }
            int x = 166;
            int y = 0;
            Utils.resetClip(graphics);
            graphics.setFont(Constants.SMALL_FONT);
            graphics.setColor(0);
            graphics.fillRect(x, y, 55, 15);
            graphics.setColor(16777215);
            // Total and free heap in kilobytes, rounded up: 1025 bytes shows as 2K.
            Utils.drawShadowText(
                ((Runtime.getRuntime().totalMemory() + 1023L) / 1024L) + "K/"
                    + ((Runtime.getRuntime().freeMemory() + 1023L) / 1024L) + "K    ",
                graphics, x + 3, y + 0, 0, 16777215);
        } catch (Exception error) {
            String message = ">render_heap_info " + error.toString();
            throw new Exception(message);
        }
    }

    /**
     * Requests a repaint once a second until Midlet.destroyed is set; an interrupt is printed and
     * the loop goes on.
     */
    public final void run() {
        while (!Midlet.destroyed) {
            repaint();
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException error) {
                error.toString();
                error.printStackTrace();
            }
        }
    }
}

/*
 * Runs a seven-entry main menu that shows one selector image at a time in a centre slot, with
 * pressed-state images to its left and right. Up and down input steps current through the enabled
 * entries with wrap-around and remembers the entry it left in previous. Each move restarts a
 * 27-frame slide, and render plays one frame of it per call. Entry 1 is enabled only while
 * GameScreen reports a saved game, and setSelection keeps enabled and the count in selection in
 * step with that. fire then acts on the entry in current.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDletStateChangeException;

public final class MenuScreen extends BaseScreen implements Assets, Sounds
{
    private int frame = 0;
    private int animStep = 0;

    // number of enabled entries
    private int selection = 7;

    /**
     * Indexed like selectorSprites and the cases in fire; after construction only entry 1 ever
     * changes.
     */
    private boolean[] enabled = new boolean[7];

    /**
     * Screen areas of the left pressed image, the right pressed image and the centre selector;
     * each render writes their overlap with its clip into the clip rects below.
     */
    private Rect rectLeft = new Rect();
    private Rect rectRight = new Rect();
    private Rect rectCenter = new Rect();

    private Rect clipLeft = new Rect();
    private Rect clipRight = new Rect();
    private Rect clipCenter = new Rect();

    private boolean pressedUp = false;
    private boolean pressedDown = false;
    
    /**
     * current is the entry shown and acted on; previous is the last enabled entry moved away from,
     * and it slides out during the animation.
     */
    private int current = 0;
    private int previous = 0;

    // -1 up 1 down
    private int direction = 0;
    
    private static MenuScreen instance = null;

    public static MenuScreen getInstance() 
    {
        if (instance == null) 
        {
            instance = new MenuScreen();
        }
        return instance;
    }

    private MenuScreen() {
        instance = this;
		try
		{
	        for (int i = 0; i < 7; i++) {
	        	enabled[i] = true;
	        }

			// The centre slot is centred in the gap between the two side images and centred
			// vertically against frameSprite. With frameSprite 20 wide, rectLeft.right is 52, and
			// a 100-wide selector gets left = 52 + (139 - 100) / 2 = 71.
			rectLeft.set(32, 270, frameSprite.bounds.width(), frameSprite.bounds.height());
	        rectRight.set(191, 270, cursorSprite.bounds.width(), cursorSprite.bounds.height());
			final int cursorWidth = selectorSprites[0].bounds.width();
			final int cursorHeight = selectorSprites[0].bounds.height();
			
			rectCenter.set(rectLeft.right + ((rectRight.left - rectLeft.right) - cursorWidth) / 2, 
					270 + (frameSprite.bounds.height() - cursorHeight) / 2, 
															cursorWidth, cursorHeight);
			
	        // Everything starts enabled with selection 7. This call disables entry 1 and drops
	        // selection to 6 when no saved game exists, then starts on entry 0 in that case and on
	        // entry 1 otherwise.
	        setSelection(1);
		} catch (Exception localException) {
			localException.printStackTrace();
		}
    }

    public int getSceneType() 
    {
        return 0;
    }
    
    public Drawable createOverlay() {
    	return Constants.menuBackground;
    }

    public void onEnter()
    {
        Constants.menuSound.play();
        // Rechecks for a saved game on every entry, so a stale current of 1 falls back to 0 once
        // the save is gone.
        setSelection(current);
    }

    public void onExit() {
    	frame = 0;
    	animStep = 0;
    }
    
    public void setSelection(int index)  {
        // entry 1 is only available when a saved game exists
    	boolean isContinueAvailable = GameScreen.hasSavedGame();
        // selection changes only when enabled[1] flips, so it stays at 6 plus one for entry 1.
        if (enabled[1] != isContinueAvailable) {
            if (isContinueAvailable) {
                selection++;
            } else {
                selection--;
            }
            
            enabled[1] = isContinueAvailable;
        }
        
        // Asking for entry 1 without a saved game picks entry 0 instead; any other index is taken
        // as given, with previous set equal so nothing slides.
        if (index == 1) {
            if (isContinueAvailable) {
                current = 1;
                previous = 1;
            } else {
                current = 0;
                previous = 0;
            }
            
        }  else {
            current = index;
            previous = index;   
        }
    }

    private void moveTo(int index) {
        int last = current;
        // A disabled entry passed over on the way is not recorded, so previous still names the
        // entry where the move began.
        if (enabled[last]) {
            previous = last;
        }
        current = index;
        direction = 0;
    }

    public void moveUp() {
        startMoveUp();
    }

    public void openMenu() {
        startMoveUp();
    }
    
    public void moveDown() {
        startMoveDown();
    }

    public void togglePause() {
        startMoveDown();
    }
    
    public void stopUp() {
    	pressedUp = false;
    }
    
    public void releaseLeftAction() {
    	pressedUp = false;
    }

    public void stopDown() {
    	pressedDown = false;
    }

    public void releaseRightAction() {
    	pressedDown = false;
    }    
    
    /**
     * Index 1 loads the saved game, 6 destroys the MIDlet through Midlet, and every other index
     * switches MainCanvas to another scene's singleton.
     */
    public void fire()   {
    	clickAlias2.play();
        switch (current) {
	    	case 1: {
	            GameScreen.getInstance().loadGame();
	    		break;
	    	}
	        case 0:         {
	        	MainCanvas.getInstance().setScene(SelectPlayer.getInstance());
	            break;
	        }
	        case 2:    {
	        	MainCanvas.getInstance().setScene(OptionsMenu.getInstance());
	            break;
	        }
	        case 3:        {
	        	MainCanvas.getInstance().setScene(HighScoreScene.getInstance());
	            break;
	        }
	        case 4: {
	        	MainCanvas.getInstance().setScene(HelpScene.getInstance());
	            break;
	        }
	        case 5:           {
	            MainCanvas.getInstance().setScene(SplashScreen.getInstance());
	            break;
	        }
	        case 6:            {
	            try {
	                Midlet.getInstance().destroyApp(true);
	            } catch (MIDletStateChangeException e)  {
	                e.printStackTrace();
	            }
	            break;
	        }
        }
    }
    
    private void startMoveUp() {
        clickAlias.play();
        pressedUp = true;
        pressedDown = false;
        direction = 0;
        int index = current;        

        // No move happens when nothing is enabled, or when the single enabled entry is already
        // current; direction then stays 0. Example: from entry 2 with entry 1 disabled, the loop
        // visits 1 and lands on 0, leaving previous at 2. From entry 0 it wraps to 6.
        if (selection > 0 && (selection != 1 || !enabled[index])) {
            do {
                if (index > 0) {
                    moveTo(index - 1);
                } else {
                    moveTo(6);
                }
                index = current;
            } while (!enabled[index]);
            direction = -1;
        }
        resetAnimation();
    }

    private void startMoveDown() {
        clickAlias.play();
        pressedUp = false;
        pressedDown = true;

        direction = 0;
        int index = current;
        // Mirror of startMoveUp: steps forward, wraps from 6 to 0, and sets direction 1 so render
        // slides the images to the left.
        if (selection > 0 && (selection != 1 || !enabled[index])) {
            do {
               if (index < 6) {
                    moveTo(index + 1);
                } else {
                    moveTo(0);
                }
                index = current;
            } while (!enabled[index]);
            direction = 1;
        }
        resetAnimation();
    }

    private void resetAnimation() {
    	// A slide lasts 27 frames, and render advances one frame per call.
    	animStep = 27;
    	frame = 0;
    }

    public void render(Graphics g, Rect clip) {
        Rect.intersect(clip, rectLeft, clipLeft);
        Rect.intersect(clip, rectRight, clipRight);
        Rect.intersect(clip, rectCenter, clipCenter);
        
    	// A full repaint redraws the whole background first. Otherwise a released side button has
    	// the background redrawn only inside its own clip, which erases its pressed image.
    	if (MainCanvas.getInstance().isRepaintNeeded()) {
    		Constants.menuBackground.draw(g, 0, 0, 0, 0, clip);
    	}

        if (pressedUp) {
        	frameSprite.draw(g, rectLeft.left, rectLeft.top, 0, 0, clipLeft); 
        } else {
    		if (!MainCanvas.getInstance().isRepaintNeeded()) {
    			Constants.menuBackground.draw(g, 0, 0, 0, 0, clipLeft);
			}
        }

        if (pressedDown) {
        	cursorSprite.draw(g, rectRight.left, rectRight.top, 0, 0, clipRight);
        } else {
        	if (!MainCanvas.getInstance().isRepaintNeeded()) {
    			Constants.menuBackground.draw(g, 0, 0, 0, 0, clipRight);
			}
        }		

        if (frame < animStep) {
			final Sprite spritePrev = selectorSprites[previous];
			final Sprite spriteCurrent = selectorSprites[current];
	
			final int width = spriteCurrent.bounds.width();
            
            // frame * width / animStep is actual offset
            if (direction < 0) {
            	// Moving up, previous slides right and current follows one width behind it from
            	// the left. With width 100 and frame 9 the offset is 33, so previous is at left +
            	// 33 and current at left - 67; clipCenter hides whatever falls outside the slot.
            	spritePrev.draw(g, rectCenter.left + frame * width / animStep, rectCenter.top, 0, 0, clipCenter);
            	spriteCurrent.draw(g, rectCenter.left - width + frame * width / animStep, rectCenter.top, 0, 0, clipCenter); 
            } else if (direction > 0) {
            	// Moving down mirrors this. With direction 0 neither branch draws, and frame still
            	// counts up until the static draw takes over.
            	spritePrev.draw(g, rectCenter.left - frame * width / animStep, rectCenter.top, 0, 0, clipCenter);
            	spriteCurrent.draw(g, rectCenter.left + width - frame * width / animStep, rectCenter.top, 0, 0, clipCenter);            	            	
            }
            
            ++frame;
            
        } else {
        	// Once the slide ends, or after onExit zeroes both counters, the current selector is
        	// drawn still in the slot.
        	final Sprite sprite = selectorSprites[current];
        	sprite.draw(g, rectCenter.left, rectCenter.top, 0, 0, clipCenter);
        }
    }
    
}

/*
 * Shows the player-choice screen, where left and right cycle through playerImages with a sliding
 * transition and three stat bars ease toward values looked up for the chosen player. Selection and
 * animation state are static, so the chosen player is kept between visits, and onEnter only
 * restarts the bars from zero. When MainCanvas asks for a repaint, render redraws everything;
 * otherwise it repaints only the portrait area and the bar interiors under narrowed clips. After
 * drawing, render advances the animation by one frame. Fire or openMenu hands the index to
 * GameScreen and starts a game.
 */
import javax.microedition.lcdui.Graphics;

public final class SelectPlayer extends BaseScreen implements Constants2 {
	/**
	 * Scratch rectangle that render reuses for its narrowed clips; it is separate from the clip
	 * passed in.
	 */
	private final Rect clipRect;

	private static SelectPlayer instance = null; 

	private static int direction = 0;
	private static int prevIndex = 0;
	private static int selectedIndex = 0;
	private static int offsetX1 = 0;
	private static int offsetX2 = 0;
	private static int offsetX3 = 0;
	/**
	 * Transition length in frames; render advances animFrame once per call until it reaches this
	 * value.
	 */
	private static int animLength = 20;
	private static int animFrame = 0;

	private int spacing;
	private int panelWidth;
	private int panelHeight;
	private int scale;

	public static SelectPlayer getInstance() {
		if (instance == null)
			instance = new SelectPlayer();
		
		return instance;
	}

	private SelectPlayer() {
		clipRect = new Rect();
		// Vertical step between stat rows is the bar height plus the frame height plus 5. scale is
		// the marker's travel, chosen so the marker stays inside the panel width.
		spacing = Assets.barBackground.bounds.height() + Assets.barFrame.bounds.height() + 5;
		panelWidth = Assets.barBackground.bounds.width() - 14;
		panelHeight = Assets.barBackground.bounds.height();
		scale = panelWidth - Assets.barMarker.bounds.width();
		instance = this;
	}

	public int getSceneType() {
		return 2;
	}

	public Drawable createOverlay() {
		return ColumnRight.getInstance();
	}

	public void onEnter() {
		animFrame = 0;
		animLength = 20;
		offsetX1 = 0;
		offsetX2 = 0;
		offsetX3 = 0;
	}

	/**
	 * prevIndex keeps the outgoing player so render can slide both images; direction is -1 here
	 * and 1 in moveRight, and the frame count restarts on each press.
	 */
	public void moveLeft() {
		prevIndex = selectedIndex;
		
		if (selectedIndex > 0) {
			--selectedIndex;
		} else {
			selectedIndex = Assets.playerImages.length  - 1;
		}
		
		direction = -1;
		animFrame = 0;
		animLength = 20;
	}

	public void moveRight() {
		prevIndex = selectedIndex;
		
		if (selectedIndex < Assets.playerImages.length  - 1) {
			++selectedIndex;
		} else {
			selectedIndex = 0;
		}
		
		direction = 1;
		animFrame = 0;
		animLength = 20;
	}

	public void fire() {
		openMenu();
	}

	public void openMenu() {
		GameScreen.selectedPlayer = selectedIndex;
		GameScreen.getInstance().startNewGame();
	}

	public void togglePause() {
		MenuScreen menu = MenuScreen.getInstance();
		menu.setSelection(0);
		MainCanvas.getInstance().setScene(menu);
	}

	public void render(Graphics g, Rect clipRect) {
		// Step marker set as drawing proceeds, so the failure message shows how far render got.
		int s = -1;

		try {
			s = 0;
			if (MainCanvas.getInstance().isRepaintNeeded()) {
				s = 1;
				int tileX = 0;
				while (tileX < 319)
				{
					Assets.backgroundTile.draw(g, 0, tileX, 0, 0, clipRect);
					tileX += Assets.backgroundTile.bounds.height();
				}
				Assets.backgroundOverlay.draw(g, 0, 162, 0, 0, clipRect);
				
				s = 2;
				Assets.selectPlayerTitle.draw(g, 120, 5, 1, 0, clipRect);
				
				s = 3;
				Assets.startLabel.draw(g, 3, 317, 8, 0, clipRect);
				
				s = 4;
				Assets.backLabel.draw(g, 236, 317, 10, 0, clipRect);
				
				s = 5;
				Assets.arrowLeft.draw(g, 40, 30, 2, 0, clipRect);
				
				s = 6;
				Assets.arrowRight.draw(g, 199, 30, 0, 0, clipRect);
				Assets.playerImages[selectedIndex].draw(g, 120, 30, 1, 0, clipRect);
				
				s = 7;
				Assets.firstStatLabel.draw(g, 55, 100, 2, 0, clipRect);
				
				s = 8;
				Assets.barFrame.draw(g, 60, 99, 8, 0, clipRect);
				
				s = 9;
				Assets.barBackground.draw(g, 60, 100, 0, 0, clipRect);
				
				s = 10;
				Assets.barMarker.draw(g, 65 + offsetX1, 100, 0, 0, clipRect);
				
				s = 11;
				int y = 100 + spacing;
				
				s = 12;
				Assets.secondStatLabel.draw(g, 55, y, 2, 0, clipRect);
				
				s = 13;
				Assets.barFrame.draw(g, 60, y - 1, 8, 0, clipRect);
				
				s = 14;
				Assets.barBackground.draw(g, 60, y, 0, 0, clipRect);
				
				s = 15;
				Assets.barMarker.draw(g, 65 + offsetX2, y, 0, 0, clipRect);
				
				s = 16;
				y += spacing;
				
				s = 17;
				Assets.thirdStatLabel.draw(g, 55, y, 2, 0, clipRect);
				
				s = 18;
				Assets.barFrame.draw(g, 60, y - 1, 8, 0, clipRect);
				
				s = 19;
				Assets.barBackground.draw(g, 60, y, 0, 0, clipRect);
				
				s = 20;
				Assets.barMarker.draw(g, 65 + offsetX3, y, 0, 0, clipRect);
				
				s = 21;
			} else {
				s = 22;
				// Slides only while frames remain and the player has changed; once the frames run
				// out, prevIndex is set to selectedIndex and this branch is skipped.
				if (animFrame < animLength && selectedIndex != prevIndex) {
					s = 23;
					this.clipRect.set(45, 30, 150, 63);
					Rect.intersect(clipRect, this.clipRect, this.clipRect);
					
					s = 24;
					int tileX = 0;
					while (tileX < 319)
					{
						Assets.backgroundTile.draw(g, 0, tileX, 0, 0, this.clipRect);
						tileX += Assets.backgroundTile.bounds.height();
					}
					Assets.backgroundOverlay.draw(g, 0, 162, 0, 0, this.clipRect);
					
					s = 25;
				
					s = 26;

					s = 27;
					// The outgoing image moves from 0 to 85 pixels in the direction of travel, and
					// the incoming one moves from 85 pixels on the other side to 0. With direction
					// 1, animLength 20 and animFrame 10, the old image is at 120+42=162 and the
					// new one at 120-42=78.
					int playerIndex1 = direction * animFrame * 85 / animLength;

					s = 28;
					int playerIndex2 = -direction * (animLength - animFrame) * 85 / animLength;

					s = 29;
					Assets.playerImages[prevIndex].draw(g, playerIndex1 + 120, 30, 1, 0, this.clipRect);

					s = 30;
					Assets.playerImages[selectedIndex].draw(g, playerIndex2 + 120, 30, 1, 0, this.clipRect);
					
					s = 32;
				} else {
					s = 33;
					this.clipRect.set(45, 30, 150, 63);
					Rect.intersect(clipRect, this.clipRect, this.clipRect);
					
					s = 34;
					int tileX = 0;
					while (tileX < 319)
					{
						Assets.backgroundTile.draw(g, 0, tileX, 0, 0, this.clipRect);
						tileX += Assets.backgroundTile.bounds.height();
					}
					Assets.backgroundOverlay.draw(g, 0, 162, 0, 0, this.clipRect);
					
					s = 35;
					Assets.playerImages[selectedIndex].draw(g, 120, 30, 1, 0, clipRect);
					
					s = 36;
				}
				s = 37;
				// Repaints only the bar interiors, shifting the clip down by spacing for the
				// second and third bars.
				this.clipRect.set(65, 100, panelWidth, panelHeight);
				Rect.intersect(clipRect, this.clipRect, this.clipRect);

				s = 38;
				Assets.barBackground.draw(g, 60, 100, 0, 0, this.clipRect);

				s = 39;
				Assets.barMarker.draw(g, 65 + offsetX1, 100, 0, 0, this.clipRect);

				s = 40;
				int y = 100 + spacing;

				s = 41;
				this.clipRect.offset(0, spacing);
				s = 42;
				Assets.barBackground.draw(g, 60, y, 0, 0, this.clipRect);

				s = 43;
				Assets.barMarker.draw(g, 65 + offsetX2, y, 0, 0, this.clipRect);

				s = 44;
				y += spacing;

				s = 45;
				this.clipRect.offset(0, spacing);
				s = 46;
				Assets.barBackground.draw(g, 60, y, 0, 0, this.clipRect);

				s = 47;
				Assets.barMarker.draw(g, 65 + offsetX3, y, 0, 0, this.clipRect);
				s = 48;
			}
			s = 49;
			// Each target scales a player's stat against a fixed divisor; with a scale of 100, a
			// first stat of 3 gives 3*100/6 = 50 pixels.
			int targetOffset1 = Constants2.firstStatValues[selectedIndex] * scale / 6;
			int targetOffset2 = Constants2.secondStatValues[selectedIndex] * scale / 5000;
			int targetOffset3 = Constants2.thirdStatValues[selectedIndex] * scale / 300;

			s = 50;
			if (animFrame < animLength) {
				s = 51;
				++animFrame;
				// Each frame covers a quarter of the remaining distance: easing from 0 toward 80
				// gives 20, 35, 46. After animLength frames the else branch snaps the bars to the
				// exact targets and ends the slide.
				offsetX1 = offsetX1 * 3 / 4 + targetOffset1 / 4;
				offsetX2 = offsetX2 * 3 / 4 + targetOffset2 / 4;
				offsetX3 = offsetX3 * 3 / 4 + targetOffset3 / 4;
				s = 52;
			} else {
				s = 53;
				prevIndex = selectedIndex;
				offsetX1 = targetOffset1;
				offsetX2 = targetOffset2;
				offsetX3 = targetOffset3;
				s = 54;
			}
		} catch (Exception err) {
			err.printStackTrace();
			// Wraps the failure together with the step marker and throws it as an unchecked
			// exception, so the caller sees where drawing stopped.
			throw SelectPlayer.<RuntimeException>rethrow(new Exception(">SelectPlayer.render s=" + s + " " + err.toString()));
		}
	}

	// Throws a checked exception without declaring it in the signature.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}

/*
 * Three-stage startup screen kept as a singleton with a static state: 0 shows the logo, 1 a
 * loading bar and 2 the title backdrop. After the logo is painted, onPainted() starts run() on a
 * new thread. That thread waits for the canvas to report a painted scene, sleeps, runs
 * Constants.loader.load(), switches to state 1, waits for another paint, then hands the canvas to
 * MenuScreen and sets state 2. getSceneType(), createOverlay() and render() all switch on that
 * same state.
 */
import javax.microedition.lcdui.Graphics;

public final class SplashScreen extends BaseScreen implements Constants,
		Runnable {
	// Singleton
	private static SplashScreen instance = null;

	/**
	 * Written by the loading thread and read by the painting calls.
	 */
	private static int state = 0;

	/**
	 * 240x320 region of /logo.png, released in run() once the logo stage is over.
	 */
	private Sprite logo = new Sprite(Utils.loadImage("/logo.png"), 0, 0, 240,
			320);

	private SplashScreen() {
		super();
		// set singleton instance
		instance = this;
	}

	/**
	 * Get singleton instance
	 */
	public static SplashScreen getInstance() {
		if (instance == null)
			instance = new SplashScreen();

		return instance;
	}

	public final int getSceneType() {
		// Maps state 0 to 1, state 1 to 0 and anything else to 2.
		switch (state) {
		case 0:
			return 1;
		case 1:
			return 0;
		default:
			return 2;
		}
	}

	public final Drawable createOverlay() {
		switch (state) {
		case 0:
			return logo;
		case 1:
			return Constants.loadingBackground;
		case 2:
		default:
			return ColumnRight.getInstance();
		}
	}

	public final void onEnter() {

	}

	public final void openMenu() {
		// Only the title stage opens the menu, with selection 5; earlier stages ignore the call.
		if (state == 2) {
			MenuScreen menu = MenuScreen.getInstance();
			menu.setSelection(5);
			MainCanvas.getInstance().setScene(menu);
		}
	}

	public final void onPainted() {
		// The test is true for every state except 0, so the loading thread starts only while the
		// logo is shown.
		if (state == 2 || state != 0)
			;
		else {
			Thread loading = new Thread(this);
			loading.start();
		}
	}

	private void paint2(Graphics g, Rect r) {
		// background, only when a full repaint is needed
		if (MainCanvas.getInstance().isRepaintNeeded())
			Constants.loadingBackground.draw(g, 0, 0, 0, 0, r);
		// loading indicator
		Constants.loadingBar.draw(g, 120, 182, 5, 0, r);
		g.setColor(0x000000);

		g.setColor(0x0000ff);
		g.setFont(Constants.mainFont);
		// Shows loadProgress as a percentage, and the bar below scales 0..100 to 0..90 pixels,
		// e.g. 50 draws 45 pixels from x 55.
		Utils.drawShadowText(Midlet.loadProgress * 100 / 100 + "%", g, 169,
				182, 5, 0xd0d0d0);

		g.fillRect(55, 178, (Midlet.loadProgress * 90) / 100, 8);
	}

	private void paint3(Graphics g, Rect r) {
		// tile the background down the whole screen
		for (int i = 0; i < 319; i += Assets.backgroundTile.bounds.height()) {
			Assets.backgroundTile.draw(g, 0, i, 0, 0, r);
		}
		Sprite hills = Assets.groundImage;

		hills.draw(g, 0, 162, 0, 0, r);
		hills = Assets.panelEdge;
		hills.draw(g, 120, 15, Graphics.HCENTER, 0, r);
		// The panel is built downward: an edge at 15, middle pieces stacked until y reaches 150,
		// then the flipped edge at the final y.
		int y = 15 + hills.bounds.height();
		while (y < 150) {
			hills = Assets.panelMiddle;
			hills.draw(g, 120, y, Graphics.HCENTER, 0, r);
			y += hills.bounds.height();
		}
		hills = Assets.panelEdge;
		// closing edge, drawn with flag 16384 (vertical flip)
		hills.draw(g, 120, y, Graphics.HCENTER, 16384, r);
		hills = Assets.titleImage;
		hills.draw(g, 120, 5, Graphics.HCENTER, 0, r);

		Sprite cloud = Assets.cornerImage;
		cloud.draw(g, 3, 317, 8, 0, r);
		Utils.setClip(g, r);

		g.setFont(Constants.smallFont);
		// The credit lines appear only when the /publisher resource was found at startup;
		// otherwise a single line is drawn.
		if (Midlet.publisherPresent) {
			Utils.drawShadowText("(c) Phát triển bởi:", g, 120, 52,
					5, 0xd0d0d0);
			Utils.drawShadowText("studio.example", g, 120, 67,
					5, 0xd0d0d0);
			Utils.drawShadowText("(c) Việt hóa bởi:", g, 120, 107,
					5, 0xd0d0d0);
			Utils.drawShadowText("công ty Sample Games", g, 120, 122,
					5, 0xd0d0d0);
		} else {
			Utils.drawShadowText("", g, 120, 87,
					5, 0xd0d0d0);
		}
	}

	public final void render(Graphics g, Rect r) {
		switch (state) {
		case 0:
			logo.draw(g, 0, 0, 0, 0, Constants.screenRect);
			break;
		case 1:
			paint2(g, r);
			break;
		case 2:
		default:
			paint3(g, r);
			break;
		}
	}

	public final void run() {
		// wait until the logo has been painted
		while (!MainCanvas.getInstance().isScenePainted()) {
			Thread.yield();
		}
		long t = System.currentTimeMillis();
		// keep the logo on screen for three seconds
		if ((t = 3000 - (System.currentTimeMillis() - t)) > 0) {
			try {
				Thread.sleep(t);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// Resources load on this thread while the logo stays on screen.
		Constants.loader.load();

		// switch to the loading screen
		state = 1;
		// Dropping the logo lets its image be freed; state has already moved past 0, so render()
		// and createOverlay() no longer reach it.
		logo = null;

		Midlet.loadProgress = 0;
		// Setting this scene again makes the canvas show the loading stage, and the wait below
		// ensures it is painted at least once before the menu replaces it.
		MainCanvas.getInstance().setScene(this);

		while (!MainCanvas.getInstance().isScenePainted()) {
			Thread.yield();
		}

		MenuScreen ms = MenuScreen.getInstance();
		ms.setSelection(1);

		MainCanvas.getInstance().setScene(ms);

		// State 2 is set after the menu takes over, so a later return to this scene shows the
		// title backdrop and lets openMenu() work.
		state = 2;
	}
}

/*
 * Application entry point. The constructor records whether a /publisher resource is bundled,
 * stores the singleton and the Display, loads the options and sets the backlight. startApp() puts
 * the splash screen on the main canvas and shows it. destroyApp() clears the scene, saves the
 * options and sets destroyed before notifying the platform.
 */
import com.nokia.mid.ui.DeviceControl;

import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Midlet extends MIDlet {
	public static int loadProgress = 0;

	public static boolean destroyed = false;

	private static Midlet instance = null;

	private static Display display = null;

	public Midlet() {
		super();

		try {
			InputStream publisher = this.getClass()
					.getResourceAsStream("/publisher");
			// getResourceAsStream returns null for a missing resource; the stream is only probed
			// and closed, never read, and SplashScreen uses the flag to choose its credit lines.
			publisherPresent = (publisher != null);
			if (publisherPresent)
				publisher.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			publisherPresent = false;
		}

		instance = this;
		display = Display.getDisplay(this);

		OptionsMenu menu = OptionsMenu.getInstance();
		menu.load();

		try {
			// Sets the lights to level 100; if this fails the error is printed and construction
			// continues.
			DeviceControl.setLights(0, 100);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static Midlet getInstance() {
		return instance;
	}

	protected void startApp() {
		Bootstrap bootstrap = new Bootstrap(this);

		try {
			new StringBuffer("_dispaly=").append(display).toString();
			MainCanvas canvas = MainCanvas.getInstance();
			canvas.setScene(SplashScreen.getInstance());
			display.setCurrent(canvas);
		}

		catch (Exception ex) {
			ex.toString();
			ex.printStackTrace();
		}
	}

	public void pauseApp() {
		notifyPaused();
	}

	public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		new StringBuffer("destroyApp(").append(unconditional).append(")").toString();
		// The scene is cleared first and the options are saved before destroyed is set and the
		// platform is told the app is gone.
		MainCanvas.getInstance().setScene(null);

		OptionsMenu.getInstance().save();

		destroyed = true;
		notifyDestroyed();
	}

	protected void startAppBackup(Midlet midlet) {
		try {
			new StringBuffer("_dispaly=").append(display).toString();
			MainCanvas canvas = MainCanvas.getInstance();

			canvas.setScene(SplashScreen.getInstance());
			display.setCurrent(canvas);
		}

		catch (Exception ex) {
			ex.toString();
			ex.printStackTrace();
		}
	}

	/** True when a /publisher resource is bundled with the application. */
	public static boolean publisherPresent;
}

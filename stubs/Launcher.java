import org.microemu.app.Main;
import org.microemu.device.ui.EventDispatcher;

/**
 * Stand-in for the handset's part of the start: a handset refreshes its display about 20 times a
 * second, so the emulator is held to that rate; then MicroEmulator runs the MIDlet named in args.
 */
public class Launcher {
    public static void main(String[] args) {
        EventDispatcher.maxFps = 20;
        Main.main(args);
    }
}

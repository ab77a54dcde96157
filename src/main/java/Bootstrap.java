/** Starts the screens for the MIDlet it is given. */
public final class Bootstrap {
    public Bootstrap(Midlet midlet) {
        midlet.startAppBackup(midlet);
    }
}

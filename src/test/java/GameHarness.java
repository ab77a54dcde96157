import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.EventDispatcher;

/**
 * Starts the real Midlet once per test JVM in MicroEmulator's Headless (record stores in memory) and presses
 * keys the way the device delivers them, through the emulator's event thread.
 */
abstract class GameHarness {
    /**
     * Negative codes are the game and soft keys as the emulated device sends them; STAR is the
     * character code of '*'.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7,
            CLEAR = -8, STAR = 42;

    // what the start showed: when the logo was first painted, when the loading screen and the menu came
    static long logoPainted, loadingShown, menuShown;
    static int loadingProgress;

    private static boolean started;

    static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        // Set before the emulator starts, so a start that throws is not tried again in this JVM.
        started = true;
        // a handset refreshes its display some 20 times a second; the tests run the game a little faster
        EventDispatcher.maxFps = 50;
        Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "Midlet" });
        // The whole start, from logo to menu, gets 30 s.
        long end = System.currentTimeMillis() + 30000;
        while (menuShown == 0 && System.currentTimeMillis() < end) {
            // Polled off the event thread every 2 ms, so each time taken is that of the first poll
            // that saw it.
            int state = ((Integer) get(SplashScreen.class, null, "state")).intValue();
            long now = System.currentTimeMillis();
            if (state == 0 && logoPainted == 0 && MainCanvas.getInstance().isScenePainted()) {
                logoPainted = now;
            }
            if (state == 1) {
                // Keeps the first time the loading screen was seen.
                loadingShown = loadingShown == 0 ? now : loadingShown;
                // Keeps the highest progress seen, since a poll can miss steps.
                loadingProgress = Math.max(loadingProgress, Midlet.loadProgress);
            }
            if (scene() instanceof MenuScreen && MainCanvas.getInstance().isScenePainted()) {
                menuShown = now;
            }
            Thread.sleep(2);
        }
        if (menuShown == 0) {
            throw new IllegalStateException("the menu did not show");
        }
    }

    static BaseScreen scene() throws Exception {
        return (BaseScreen) get(MainCanvas.getInstance(), "scene");
    }

    /** Waits until the screen shows, its transition done and its first paint handed on. */
    static void awaitScene(final BaseScreen screen) throws Exception {
        // Compared by identity: the screens are single instances.
        waitFor("screen " + screen, () -> scene() == screen && MainCanvas.getInstance().isScenePainted());
    }

    /** Brings the menu back with an entry chosen, the way the screens do. */
    static MenuScreen toMenu(final int selection) throws Exception {
        final MenuScreen menu = MenuScreen.getInstance();
        // The selection and the scene change in one event, so no paint sees the menu with the old
        // selection.
        onEventThread(() -> {
            menu.setSelection(selection);
            MainCanvas.getInstance().setScene(menu);
        });
        awaitScene(menu);
        return menu;
    }

    /** Chooses a menu entry with Select and waits for the screen it opens. */
    static <T extends BaseScreen> T openFromMenu(int entry, T screen) throws Exception {
        toMenu(entry);
        key(SELECT);
        awaitScene(screen);
        return screen;
    }

    /** From the menu through Select player (the player as it is) into a level being played. */
    static GameState startGame() throws Exception {
        openFromMenu(0, SelectPlayer.getInstance());
        key(SELECT);
        return awaitMode(4);
    }

    /** No enemies, no shots and no new wave: the level's closing stretch, held. */
    static void quietField(GameState data) {
        data.groundEnemies.removeAllElements();
        data.flyEnemies.removeAllElements();
        data.effects.removeAllElements();
        data.flags = 14;
        data.scrollSpeed = 2;
        data.speed = 0;
    }

    /** Drops a record where the player is: an enemy shot, a bonus. */
    static StateRecord atPlayer(StateRecord record, GameState data) {
        // The position is carried in timer and state; moving left lowers hero.timer.
        record.timer = data.hero.timer;
        record.state = data.hero.state;
        return record;
    }

    /** Fires an enemy shot of that damage onto the player. */
    static void shootPlayer(GameState data, int damage) {
        StateRecord shot = atPlayer(new StateRecord(), data);
        // A shot's damage is carried in ammo.
        shot.ammo = damage;
        data.effects.addElement(shot);
    }

    static GameState data() throws Exception {
        return (GameState) get(GameScreen.getInstance(), "data");
    }

    static GameState awaitMode(final int mode) throws Exception {
        final GameState data = data();
        // The mode alone is not enough: the game screen must also be shown and painted.
        waitFor("game mode " + mode, () -> data.mode == mode && scene() == GameScreen.getInstance()
                && MainCanvas.getInstance().isScenePainted());
        return data;
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    /** Checks on the event thread, between two events, so that one paint's changes are seen whole. */
    static void waitFor(String what, final Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        // Carries the answer out of the lambda; the latch in onEventThread makes the write seen
        // here.
        final boolean[] holds = new boolean[1];
        while (true) {
            onEventThread(() -> holds[0] = condition.holds());
            if (holds[0]) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(5);
        }
    }

    static void press(int key) throws Exception {
        display().keyPressed(key);
        // The empty call is queued behind the key, so the test reads state only after the key was
        // handled.
        sync();
    }

    static void release(int key) throws Exception {
        display().keyReleased(key);
        sync();
    }

    static void key(int... keys) throws Exception {
        for (int key : keys) {
            press(key);
            release(key);
        }
    }

    interface Action {
        void run() throws Exception;
    }

    /** Runs on the event thread, in turn with the keys and the paints, and waits for it. */
    static void onEventThread(final Action action) throws Exception {
        // An Exception in the action is handed back and rethrown on the test's thread, so the test
        // fails there.
        final Exception[] failure = new Exception[1];
        final CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(Midlet.getInstance()).callSerially(() -> {
            try {
                action.run();
            } catch (Exception e) {
                failure[0] = e;
            } finally {
                done.countDown();
            }
        });
        // Ten seconds without an answer means the event thread is stuck or gone.
        if (!done.await(10, TimeUnit.SECONDS)) {
            throw new AssertionError("the event thread did not answer");
        }
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    static void sync() throws Exception {
        onEventThread(() -> {
        });
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** The first record of a record store, as the game wrote it. */
    static DataInputStream record(String name) throws Exception {
        // false: the store must already exist, or MIDP throws RecordStoreNotFoundException.
        RecordStore store = RecordStore.openRecordStore(name, false);
        try {
            // Record IDs in a MIDP record store start at 1.
            return new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        } finally {
            store.closeRecordStore();
        }
    }

    static void set(Object owner, String name, Object value) throws Exception {
        // getDeclaredField sees only fields declared in the owner's own class, not inherited ones.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    static Object get(Object owner, String name) throws Exception {
        return get(owner.getClass(), owner, name);
    }

    /**
     * Pass a null owner to read a static field.
     */
    static Object get(Class<?> type, Object owner, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}

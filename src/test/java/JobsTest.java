/*
 * Drives the running MIDlet through what a player does: start-up, the menu, choosing a player,
 * playing, pausing, saving and continuing, entering a high score, options, help, about, the sound
 * key and the Clear key. The tests reach their screen through toMenu, openFromMenu or startGame,
 * press keys as the device delivers them, then read the screens' private fields by reflection. The
 * MIDlet is started once and shared, so stores, the sound setting and the current screen carry
 * over from test to test, and some tests restore what they change.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/** One short test for each of the player's jobs, run in the real MIDlet. */
public class JobsTest extends GameHarness {
    /**
     * start() runs the start-up only once per JVM, so the logo, loading and menu times checked
     * below come from whichever test class ran first.
     */
    @BeforeClass
    public static void startMidlet() throws Exception {
        start();
    }

    @Test
    public void startShowsTheLogoThenTheLoadingScreenThenTheMenu() {
        // The harness polls every 2 ms, and the logo must stay at least 2500 ms between its first
        // paint and the loading screen.
        assertTrue("logo for 3 s", loadingShown - logoPainted >= 2500);
        assertTrue("loading shows its progress", loadingProgress > 0);
        assertTrue(menuShown > loadingShown);
    }

    @Test
    public void menuSkipsContinueWithoutASavedGameAndOpensTheEntry() throws Exception {
        // Without a GAME store, Continue (entry 1) cannot be chosen: asking for it lands on 0, and
        // DOWN from 0 goes straight to 2.
        Utils.deleteStore("GAME");
        MenuScreen menu = toMenu(1);
        assertEquals(0, get(menu, "current"));
        key(DOWN);
        assertEquals(2, get(menu, "current"));
        key(SELECT);
        awaitScene(OptionsMenu.getInstance());
        startGame();
        // Left soft in a level saves the game, so the store is deleted again before the skip is
        // checked from below.
        key(LEFT_SOFT);
        awaitScene(menu);
        Utils.deleteStore("GAME"); // as a game over does, before the high scores lead back to the menu
        toMenu(3);
        // From entry 3, the first UP reaches 2 and the second skips 1 to land on 0.
        key(UP, UP);
        assertEquals(0, get(menu, "current"));
    }

    @Test
    public void selectPlayerChangesThePlayerAndStartsWithIt() throws Exception {
        openFromMenu(0, SelectPlayer.getInstance());
        // Right soft goes back to the menu, and Select on its entry 0 opens Select player again.
        key(RIGHT_SOFT);
        awaitScene(MenuScreen.getInstance());
        key(SELECT);
        awaitScene(SelectPlayer.getInstance());
        int before = (Integer) get(SelectPlayer.class, null, "selectedIndex");
        key(RIGHT);
        // The index wraps: with three images, RIGHT from 2 gives 0.
        int player = (before + 1) % Assets.playerImages.length;
        assertEquals(player, get(SelectPlayer.class, null, "selectedIndex"));
        key(LEFT_SOFT);
        GameState data = awaitMode(1);
        // The game keeps the chosen player's index in hero.x and its full health in hero.ammo, for
        // example 2000 for player 1.
        assertEquals(player, data.hero.x);
        assertEquals(Constants2.playerMaxHealth[player], data.hero.ammo);
    }

    @Test
    public void playMovesFiresAndMeetsEnemies() throws Exception {
        final GameState data = startGame();
        waitFor("the first ground wave", () -> data.flags == 1 && data.groundEnemies.size() > 0);
        int x = data.hero.timer;
        // The key is held until hero.timer drops below its starting value, then released.
        press(LEFT);
        waitFor("the player moving left", () -> data.hero.timer < x);
        release(LEFT);
        key(SELECT);
        waitFor("a shot", () -> data.items.size() > 0);
    }

    @Test
    public void rightSoftKeyPausesAndResumes() throws Exception {
        final GameState data = startGame();
        key(RIGHT_SOFT);
        // key() syncs with the event thread, so the pause has already taken effect here.
        assertTrue(data.paused);
        long elapsed = data.elapsedTime;
        // While paused, elapsedTime must stay the same for 200 ms.
        Thread.sleep(200);
        assertEquals(elapsed, data.elapsedTime);
        key(RIGHT_SOFT);
        assertFalse(data.paused);
        waitFor("the level moving on", () -> data.elapsedTime > elapsed);
    }

    @Test
    public void leftSoftKeySavesTheGameAndContinueResumesIt() throws Exception {
        final GameState data = startGame();
        // The score is set on the event thread so that no frame is part-way through when it
        // changes.
        onEventThread(() -> data.score = 1234);
        key(LEFT_SOFT);
        MenuScreen menu = MenuScreen.getInstance();
        awaitScene(menu);
        assertEquals(1, get(menu, "current"));
        // With the score set to 0, a 1234 after Continue can only come from the saved game.
        onEventThread(() -> data.score = 0);
        key(SELECT);
        awaitScene(GameScreen.getInstance());
        assertEquals(1234, data.score);
        assertEquals(4, data.mode);
    }

    @Test
    public void aScoreThatEntersTheTableIsNamedAndKept() throws Exception {
        final GameState data = startGame();
        waitFor("the first wave", () -> data.flags == 1);
        onEventThread(() -> {
            // With no lives left, shield at -1 and a shot as strong as the player's whole health
            // (hero.ammo), one hit ends the game, and 98765 is expected to enter the table.
            data.lives = 0;
            data.score = 98765;
            data.shield = -1;
            shootPlayer(data, data.hero.ammo);
        });
        awaitMode(6);
        waitFor("the name entry", () -> scene() == NameInput.getInstance() && MainCanvas.getInstance().isScenePainted());
        // Eight CLEARs empty the name. Then 2 tapped twice gives B, 3 commits the B and starts D,
        // and the 700 ms wait lets the D settle, giving BD.
        for (int i = 0; i < 8; i++) {
            key(CLEAR);
        }
        key('2', '2', '3');
        Thread.sleep(700);
        key(LEFT_SOFT);
        HighScoreScene scores = HighScoreScene.getInstance();
        awaitScene(scores);
        int row = (Integer) get(scores, "highlightIndex");
        assertEquals("BD", ((String[]) get(HighScoreScene.class, null, "names"))[row]);
        // The HighScores record holds, row after row, a UTF name followed by an int score, so the
        // rows above the highlighted one are read and skipped.
        DataInputStream stored = record("HighScores");
        for (int i = 0; i < row; i++) {
            stored.readUTF();
            stored.readInt();
        }
        assertEquals("BD", stored.readUTF());
        assertEquals(98765, stored.readInt());
    }

    @Test
    public void highScoresShowTheTableAndGoBack() throws Exception {
        openFromMenu(3, HighScoreScene.getInstance());
        key(LEFT_SOFT);
        awaitScene(MenuScreen.getInstance());
        assertEquals(3, get(MenuScreen.getInstance(), "current"));
    }

    @Test
    public void optionsAreChosenKeptAndReadBack() throws Exception {
        final OptionsMenu options = openFromMenu(2, OptionsMenu.getInstance());
        boolean autoFire = options.isExtraEnabled();
        // From row 0 the keys go to row 1, press RIGHT there, go down to row 4, press Select, and
        // Left soft saves and leaves. SETTINGS should then hold the sound flag, 1 and the flipped
        // auto-fire flag.
        key(DOWN, RIGHT, DOWN, DOWN, DOWN, SELECT, LEFT_SOFT);
        awaitScene(MenuScreen.getInstance());
        DataInputStream stored = record("SETTINGS");
        assertEquals(SoundPlayer.isEnabled(), stored.readBoolean());
        assertEquals(1, stored.readInt());
        assertEquals(!autoFire, stored.readBoolean());
        // Clearing selectedOption and then loading must bring the stored 1 back. Afterwards
        // auto-fire is put back and saved for the later tests.
        onEventThread(() -> {
            set(options, "selectedOption", 0);
            options.load();
        });
        assertEquals(1, options.getSelectedOption());
        onEventThread(() -> {
            set(options, "extraEnabled", autoFire);
            options.save();
        });
    }

    @Test
    public void helpScrollsAndGoesBack() throws Exception {
        final HelpScene help = openFromMenu(4, HelpScene.getInstance());
        press(DOWN);
        waitFor("the help scrolling", () -> (Integer) get(help, "scrollY") > 0);
        release(DOWN);
        key(LEFT_SOFT);
        awaitScene(MenuScreen.getInstance());
        assertEquals(4, get(MenuScreen.getInstance(), "current"));
    }

    @Test
    public void aboutShowsTheCreditsAndGoesBack() throws Exception {
        // About reuses SplashScreen, with scene type 2.
        openFromMenu(5, SplashScreen.getInstance());
        assertEquals(2, SplashScreen.getInstance().getSceneType());
        assertTrue("the localiser's credits", Midlet.publisherPresent);
        key(LEFT_SOFT);
        awaitScene(MenuScreen.getInstance());
        assertEquals(5, get(MenuScreen.getInstance(), "current"));
    }

    @Test
    public void starTogglesTheSoundAndShowsItsIcon() throws Exception {
        toMenu(0);
        boolean sound = SoundPlayer.isEnabled();
        // STAR flips the sound and moves soundInfoUntil off Long.MIN_VALUE. The second press
        // restores the sound setting.
        key(STAR);
        assertNotEquals(sound, SoundPlayer.isEnabled());
        assertNotEquals(Long.MIN_VALUE, get(MainCanvas.getInstance(), "soundInfoUntil"));
        key(STAR);
        assertEquals(sound, SoundPlayer.isEnabled());
    }

    @Test
    public void clearShowsTheHeapAndEndsTheLevel() throws Exception {
        GameState data = startGame();
        int level = data.level;
        // CLEAR moves heapInfoUntil off Long.MIN_VALUE and ends the level: mode 2 comes with the
        // level number unchanged.
        key(CLEAR);
        assertNotEquals(Long.MIN_VALUE, get(MainCanvas.getInstance(), "heapInfoUntil"));
        awaitMode(2);
        assertEquals(level, data.level);
    }
}

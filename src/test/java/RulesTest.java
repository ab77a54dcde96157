/*
 * Checks the finer rules under the player's jobs in the shared running MIDlet: menu skipping and
 * wrap-around, option rows, GameState save and load, high-score insertion, multi-tap name entry,
 * wrapped text, level progression, elite waves and the boss, damage and the shield, bonuses, and
 * an enemy destroyed by a shot. Most tests build the state they need directly, writing record
 * stores, setting GameState fields or planting StateRecords on the event thread, and then wait for
 * the game loop to react. quietField empties the field and holds the level's closing stretch, so
 * that only the planted records act.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules and branches the jobs rest on, run in the real MIDlet. */
public class RulesTest extends GameHarness {
    /**
     * If another class has already started the MIDlet, start() returns at once.
     */
    @BeforeClass
    public static void startMidlet() throws Exception {
        start();
    }

    @Test
    public void menuReachesContinueOnlyWithASavedGameAndWrapsAround() throws Exception {
        // The bytes of a fresh GameState are enough for the menu to treat the GAME store as a
        // saved game.
        onEventThread(() -> {
            RecordStore store = RecordStore.openRecordStore("GAME", true);
            byte[] saved = new GameState().save();
            store.addRecord(saved, 0, saved.length);
            store.closeRecordStore();
        });
        MenuScreen menu = toMenu(1);
        assertEquals(1, get(menu, "current"));
        // With a save, UP from 1 reaches 0 and DOWN goes back to 1.
        key(UP);
        assertEquals(0, get(menu, "current"));
        key(DOWN);
        assertEquals(1, get(menu, "current"));
        Utils.deleteStore("GAME");
        toMenu(1);
        // Without the store, DOWN from 0 jumps to 2 and UP returns to 0. UP from 0 wraps to the
        // last entry, 6, and DOWN from 6 wraps to 0.
        key(DOWN, UP);
        assertEquals(0, get(menu, "current"));
        key(UP);
        assertEquals(6, get(menu, "current"));
        key(DOWN);
        assertEquals(0, get(menu, "current"));
    }

    @Test
    public void optionRowsWrapAndTheSoundRowTogglesTheSound() throws Exception {
        OptionsMenu options = openFromMenu(2, OptionsMenu.getInstance());
        boolean sound = SoundPlayer.isEnabled();
        // The five rows wrap: UP from row 0 reaches row 4, and the next UP reaches row 3, where
        // Select and LEFT each flip the sound. Two DOWNs from 3 pass 4 and wrap to 0.
        key(UP);
        assertEquals(4, get(options, "cursor"));
        key(UP, SELECT);
        assertEquals(!sound, SoundPlayer.isEnabled());
        key(LEFT);
        assertEquals(sound, SoundPlayer.isEnabled());
        key(DOWN, DOWN);
        assertEquals(0, get(options, "cursor"));
        key(LEFT_SOFT);
    }

    @Test
    public void gameStateSaveAndLoadRoundTrip() throws Exception {
        // Each field gets a distinct value, so any field lost or swapped by save and load shows
        // up. hero.score is the one a load is expected to reset to 0.
        GameState saved = new GameState();
        saved.level = 6;
        saved.score = 4321;
        saved.lives = 2;
        saved.flags = 5;
        saved.cursor = 2;
        saved.groundCount = 3;
        saved.bossCount = 1;
        saved.hero.timer = 77;
        saved.hero.score = 4;
        saved.boss.anchor = 5;
        saved.boss.transform = 8192;
        StateRecord enemy = new StateRecord();
        enemy.ammo = 99;
        saved.groundEnemies.addElement(enemy);
        GameState loaded = new GameState();
        loaded.load(saved.save());
        assertEquals(6, loaded.level);
        assertEquals(4321, loaded.score);
        assertEquals(2, loaded.lives);
        assertEquals(5, loaded.flags);
        assertEquals(2, loaded.cursor);
        assertEquals(3, loaded.groundCount);
        assertEquals(1, loaded.bossCount);
        assertEquals(77, loaded.hero.timer);
        assertEquals("a resumed player stands still", 0, loaded.hero.score);
        assertEquals(5, loaded.boss.anchor);
        assertEquals(8192, loaded.boss.transform);
        assertEquals(99, ((StateRecord) loaded.groundEnemies.elementAt(0)).ammo);
    }

    @Test
    public void aHighScoreIsInsertedAndShiftsTheRowsBelowOrIsTurnedAway() throws Exception {
        final HighScoreScene scores = HighScoreScene.getInstance();
        // These are the scene's static arrays read by reflection, so writing them changes the live
        // table.
        final int[] table = (int[]) get(HighScoreScene.class, null, "scores");
        final String[] names = (String[]) get(HighScoreScene.class, null, "names");
        final boolean[] entered = new boolean[2];
        onEventThread(() -> {
            // The rows run from 1000 down to 100 in steps of 100, so a score of 100 only ties the
            // last row and is refused.
            for (int i = 0; i < 10; i++) {
                table[i] = 1000 - 100 * i;
                names[i] = "N" + i;
            }
            entered[0] = scores.submitScore(100);
        });
        assertFalse("equal to the last row", entered[0]);
        // 850 falls between 900 (row 1) and 800 (row 2), so it takes row 2 and opens the name
        // entry. Saving pushes 800 to row 3 and 200 from row 8 to row 9, dropping 100.
        onEventThread(() -> entered[1] = scores.submitScore(850));
        assertTrue(entered[1]);
        awaitScene(NameInput.getInstance());
        onEventThread(() -> scores.saveScore("NEW"));
        awaitScene(scores);
        assertEquals(2, get(scores, "highlightIndex"));
        assertEquals("NEW", names[2]);
        assertEquals(850, table[2]);
        assertEquals("N2", names[3]);
        assertEquals(800, table[3]);
        assertEquals(200, table[9]);
    }

    @Test
    public void nameEntryTapsLettersKeepsEightAndClearsDownToEmpty() throws Exception {
        onEventThread(() -> {
            // The record is a two-byte length of 8 followed by the letters, the form readUTF
            // reads, so the entry opens already full with ABCDEFGH.
            Utils.deleteStore("InputName");
            RecordStore store = RecordStore.openRecordStore("InputName", true);
            byte[] name = { 0, 8, 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H' };
            store.addRecord(name, 0, name.length);
            store.closeRecordStore();
            HighScoreScene.getInstance().submitScore(Integer.MAX_VALUE);
        });
        NameInput input = NameInput.getInstance();
        awaitScene(input);
        StringBuffer buffer = (StringBuffer) get(input, "buffer");
        // With eight letters already there, a tapped 2 adds nothing.
        key('2');
        Thread.sleep(700);
        assertEquals("no ninth letter", "ABCDEFGH", buffer.toString());
        // CLEAR frees a place. Four taps of 7 make S, and the 2 that follows commits the S but
        // then finds the buffer full again.
        key(CLEAR, '7', '7', '7', '7', '2');
        Thread.sleep(700);
        assertEquals("another key commits the pending letter", "ABCDEFGS", buffer.toString());
        // Three taps of 2 cycle to C, which the 700 ms wait commits.
        key(CLEAR, '2', '2', '2');
        Thread.sleep(700);
        assertEquals("ABCDEFGC", buffer.toString());
        // Nine CLEARs on eight letters also show that CLEAR on an empty buffer leaves it empty.
        for (int i = 0; i < 9; i++) {
            key(CLEAR);
        }
        assertEquals("", buffer.toString());
        toMenu(0);
    }

    @Test
    public void wrappedTextEndsAfterATrailingNewlineOrABreakOnTheLastCharacter() throws Exception {
        // There is no assertion: the test passes if neither call throws, first for text ending in
        // a newline, then for a box exactly as wide as the text, so the break falls on the last
        // character.
        Graphics graphics = Image.createImage(240, 320).getGraphics();
        Utils.drawWrappedText(">paint error\n", graphics, Constants.SCREEN);
        Utils.drawWrappedText(">paint", graphics, new Rect(0, 0, Constants.infoFont.stringWidth(">paint"), 320));
    }

    @Test
    public void aLevelCompleteLeadsOnAndLevelTenToTheWin() throws Exception {
        final GameState data = startGame();
        int level = data.level;
        // Lives at 2 show the level clear giving one back, making 3.
        onEventThread(() -> data.lives = 2);
        key(CLEAR);
        awaitMode(2);
        awaitMode(1);
        assertEquals(level + 1, data.level);
        assertEquals("a life back", 3, data.lives);
        awaitMode(4);
        // Going from level 4 to level 5 is expected to move the stage from 0 to 1.
        onEventThread(() -> {
            data.level = 4;
            data.stage = 0;
        });
        key(CLEAR);
        awaitMode(1);
        assertEquals("level 6 is on the second stage", 1, data.stage);
        awaitMode(4);
        // Clearing level 9 leads to mode 7 rather than a next level, and leaves no GAME store.
        onEventThread(() -> data.level = 9);
        key(CLEAR);
        awaitMode(7);
        assertFalse("a won game is not saved", Utils.hasRecordStore("GAME"));
    }

    @Test
    public void theEliteWaveDependsOnTheLevelAndLevelFiveEndsWithTheBoss() throws Exception {
        final GameState data = startGame();
        // Each pair is a level and the flags value expected to replace 8: level 2 gives 9, level 6
        // gives 10 and level 4 gives 11.
        int[][] eliteWaves = { { 2, 9 }, { 6, 10 }, { 4, 11 } };
        for (final int[] wave : eliteWaves) {
            onEventThread(() -> {
                // quietField clears the field first, then flags 8 and scroll speed 1 leave the
                // wave choice to the game.
                quietField(data);
                data.level = wave[0];
                data.flags = 8;
                data.scrollSpeed = 1;
            });
            waitFor("the elite wave", () -> data.flags != 8);
            assertEquals(wave[1], data.flags);
        }
        waitFor("both elite waves", () -> data.groundEnemies.size() > 0 && data.flyEnemies.size() > 0);
        StateRecord elite = (StateRecord) data.groundEnemies.elementAt(0);
        // An elite ground enemy's health, held in its level field, is its type's health (indexed
        // by width) plus 100 per difficulty step, times 20. For example, type 0 at difficulty 0
        // gives 150 * 20 = 3000.
        assertEquals((Constants2.groundEnemyHealth[elite.width] + 100 * data.difficulty) * 20, elite.level);
        onEventThread(() -> {
            data.groundEnemies.removeAllElements();
            data.flyEnemies.removeAllElements();
            data.effects.removeAllElements();
        });
        // Once the field is cleared the boss comes, flags reach 13, and its health is its stage's
        // value plus 10000 per difficulty step. For example, stage 0 at difficulty 1 gives 5000 +
        // 10000 = 15000.
        waitFor("the boss", () -> data.boss.ammo > 0);
        assertEquals(13, data.flags);
        assertEquals(Constants2.bossHealth[data.stage] + 10000 * data.difficulty, data.boss.level);
    }

    @Test
    public void aShotHurtsThePlayerUnlessTheShieldBonusIsUp() throws Exception {
        final GameState data = startGame();
        final int health = data.hero.ammo;
        // The enemy shot is an effects record at the player's spot, with its damage in ammo, and
        // its removal marks the hit.
        onEventThread(() -> {
            quietField(data);
            shootPlayer(data, 100);
        });
        waitFor("the hit", () -> data.effects.isEmpty());
        assertEquals(health - 100, data.hero.ammo);
        // A bonus of width 1 dropped on the player sets shield to 0. The next 100-damage shot must
        // then leave health unchanged.
        onEventThread(() -> atPlayer(data.bonus, data).width = 1);
        waitFor("the shield", () -> data.shield == 0);
        onEventThread(() -> shootPlayer(data, 100));
        waitFor("the shot on the shield", () -> data.effects.isEmpty());
        assertEquals(health - 100, data.hero.ammo);
    }

    @Test
    public void bonusesGiveALifeAndMoreShots() throws Exception {
        final GameState data = startGame();
        waitFor("the first wave", () -> data.flags == 1 && data.groundEnemies.size() > 0);
        onEventThread(() -> {
            // A bonus of width 0 gives a life, 2 to 3. Width 5 sets hero.health to 3, and after
            // that a single Select, once hero.speed is back at 0, must add three shots.
            data.lives = 2;
            atPlayer(data.bonus, data).width = 0;
        });
        waitFor("the life", () -> data.lives == 3);
        onEventThread(() -> atPlayer(data.bonus, data).width = 5);
        waitFor("three shots", () -> data.hero.health == 3);
        waitFor("no shot in flight", () -> data.hero.speed == 0);
        key(SELECT);
        assertEquals(3, data.items.size());
    }

    @Test
    public void aShotThatDestroysAnEnemyRemovesItAndScores() throws Exception {
        final GameState data = startGame();
        final int score = data.score;
        onEventThread(() -> {
            quietField(data);
            StateRecord enemy = new StateRecord();
            // The enemy and the shot share the position 120, 100, so they meet on the next frame.
            // hero.speed, which the bonus test waits to see at 0, is raised to match the planted
            // shot.
            enemy.timer = 120;
            enemy.state = 100;
            enemy.ammo = 1;
            enemy.level = 100;
            data.groundEnemies.addElement(enemy);
            StateRecord shot = new StateRecord();
            shot.timer = 120;
            shot.state = 100;
            shot.ammo = 50;
            data.items.addElement(shot);
            data.hero.speed++;
        });
        // The score must rise by exactly 50, and the shot must be used up.
        waitFor("the enemy destroyed", () -> data.groundEnemies.isEmpty());
        assertEquals(score + 50, data.score);
        assertTrue(data.items.isEmpty());
    }
}

/*
 * Runs the in-game scene of a vertical scrolling shooter around one shared GameState: each render
 * call draws the world for the current mode and then, unless paused, advances scrolling, ships,
 * shots, pickups, effects and collisions. setState drives the screen modes (level title, ready
 * countdown, play, death, game lost, level cleared, all levels cleared). updateWaveState runs a
 * second state machine in data.flags that spawns ground, flying and boss waves and decides when a
 * level is cleared. Input methods only set steps, sprite frames and fire requests on the hero
 * record; movement and hit tests happen later in the update methods and doWorldInteraction. A game
 * clock built from data.startTime and gameStartTime leaves out pauses and menu visits and times
 * shields, effects, smoke and enemy cooldowns, while mode delays use wall-clock time; openMenu
 * saves unfinished games to the "GAME" record store and loadGame restores them.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameScreen extends BaseScreen implements Constants2 {
  /**
   * Toggled between 0 and 1 once per frame while dying (mode 5); renderLives hides one life icon
   * on odd values and hit bursts are spawned on even values, so both blink at half the frame rate.
   */
  private int frameParity = 0;
  private static GameScreen instance = null;
  /**
   * All game progress lives here, so openMenu can save it and loadGame restore it as one record:
   * mode, level, stage, wave state in flags, the hero, the object lists and the clock. Records
   * reuse generic field names: for ships and shots, timer and state are the x and y centre and
   * score and lives the per-frame x and y steps; for ships, ammo is current health with level as
   * its maximum, while for shots ammo is damage.
   */
  private GameState data;
  /**
   * Score figure actually drawn; renderScores eases it toward data.score each frame, and loadGame
   * and startNewGame set it equal so a loaded game does not count up from zero.
   */
  private int displayedScore = 0;
  /**
   * Wall-clock time when the current mode began; getStateElapsed measures the title, ready, death
   * and end-screen delays from it, so those delays keep running while the game is paused.
   */
  private long stateStartTime = Long.MIN_VALUE;
  /**
   * Set by onKeyHandled once a key is handled more than 750 ms into a mode; the level title and
   * level-cleared screens end early when it is set, and setState clears it.
   */
  private boolean introDone = false;
  /**
   * Set on the game-lost and all-cleared screens after submitScore returned false, which stops
   * further submissions for that screen; setState clears it.
   */
  private boolean endHandled = false;
  /**
   * Stamped when the hero or an enemy explodes. Shot, hit, pickup and shield sounds play only when
   * more than 750 ms have passed since it, so smaller sounds stay silent for 750 ms after an
   * explosion.
   */
  private long lastFireTime = System.currentTimeMillis();

  /**
   * Wall-clock start of the running game-clock segment, or Long.MIN_VALUE while the clock is
   * stopped; data.startTime holds the time banked before the segment began.
   */
  private long gameStartTime = Long.MIN_VALUE;
  /**
   * While this is Long.MIN_VALUE a running segment extends to the current time; getGameTime uses
   * any other value as a fixed segment end.
   */
  private long gameEndTime = Long.MIN_VALUE;
  /**
   * True only in modes 3, 4 and 5, where the hero moves; setState sets it, loadGame rebuilds it
   * from the saved mode, and the move and stop methods ignore input without it.
   */
  private boolean inGameplay = false;

  /**
   * Shield lifetime in ms of game time, indexed by data.shield, which updateShield and
   * renderBonusInfo read. The pickup in doWorldInteraction sets shield 0, giving 30 s.
   */
  private static long[] shieldDurations = {
      30000
  };
  /**
   * Ship type copied into hero.x by startNewGame; it indexes playerMaxHealth, playerSpeed, the
   * player sprite tables and playerAmmoDamage.
   */
  public static int selectedPlayer = 0;
  /**
   * Stock added by a rocket pickup (bonus type 2); megaShotPickupValue below is the matching
   * amount for a mega-shot pickup (type 3).
   */
  private static int ammoPickupValue = 20;
  private static int megaShotPickupValue = 1;

  public final int getSceneType() {
    return 0;
  }

  public final Drawable createOverlay() {
    return ColumnLeft.getInstance();
  }

  /**
   * Creates the shared instance on the first call and returns the same object afterwards, so its
   * GameState survives scene switches to the menu and back.
   */
  public static GameScreen getInstance() {
    if (instance == null) {
      instance = new GameScreen();
    }
    return instance;
  }

  /**
   * The GameState starts empty: startNewGame initialises it with init and loadGame fills it from
   * the saved record.
   */
  public GameScreen() {
    this.data = new GameState();
  }

  /**
   * True while the "GAME" store exists. openMenu rewrites it for unfinished games and deletes it
   * for finished ones, and modes 6 and 7 delete it on entry, so only a game that can continue is
   * offered.
   */
  public static boolean hasSavedGame() {
    return Utils.hasRecordStore("GAME");
  }

  /**
   * Resumes the saved game, or starts a new one when the store is missing. Either way the clock is
   * restarted and this scene is made current, after which the next render call continues in the
   * saved mode.
   */
  public final void loadGame() {
    if (!Utils.hasRecordStore("GAME")) {
      startNewGame();
    } else {
      try {
        // The game is stored as record 1: openMenu deletes the store before adding, and the first
        // record added to a new store gets id 1. The store is opened without create because its
        // existence was just checked.
        RecordStore store = RecordStore.openRecordStore("GAME", false);
        data.load(store.getRecord(1));
        store.closeRecordStore();
        // setState is not run on load, so the gameplay flag it would set is rebuilt from the saved
        // mode, and stateStartTime restarts so a timed mode waits its full delay again.
        inGameplay = data.mode == 3 || data.mode == 4 || data.mode == 5;
        stateStartTime = System.currentTimeMillis();
      } catch (RecordStoreException ex) {
        Throwable cause = ex;
        ex.toString();
        cause.printStackTrace();
      }
    }

    // Starts a new segment from now; data.startTime from the save is added on top, so time spent
    // in the menu is not counted. Example: saved at 95000 ms, two seconds after loading
    // getGameTime gives 97000.
    startGameTimer();
    displayedScore = data.score;
    MainCanvas.getInstance().setScene(this);
  }

  /**
   * Starts a game from the options menu and the chosen ship. Difficulty is the options menu's
   * selected index and feeds enemy health, shot damage, enemy cooldowns and wave sizes.
   */
  public final void startNewGame() {
    data.init();
    setState(1);
    // Game time restarts from zero; the two clock fields are set directly to the same values
    // startGameTimer would set.
    data.startTime = 0L;
    gameStartTime = System.currentTimeMillis();
    gameEndTime = Long.MIN_VALUE;
    data.difficulty = OptionsMenu.getInstance().getSelectedOption();
    data.hero.x = selectedPlayer;
    // hero.level is the ship's maximum health and hero.ammo its current health; both come from
    // playerMaxHealth for the chosen type.
    data.hero.level = playerMaxHealth[data.hero.x];
    data.hero.ammo = data.hero.level;

    displayedScore = data.score;
    MainCanvas.getInstance().setScene(this);
  }

  /**
   * Called when a level is cleared and for bonus type 0. Below 3 spare lives it adds one; at 3 or
   * more it refills health instead. Example: 2 lives become 3, while with 3 lives the ship's
   * health returns to playerMaxHealth for its type.
   */
  private void recoverPlayer() {
    if (data.lives < 3) {
      data.lives++;
      return;
    }

    data.hero.ammo = Constants2.playerMaxHealth[data.hero.x];
  }

  /**
   * Opens a new running segment; the banked data.startTime is kept and added on top by
   * getGameTime.
   */
  private final void startGameTimer() {
    gameStartTime = System.currentTimeMillis();
    gameEndTime = Long.MIN_VALUE;
  }

  /**
   * getGameTime must be read before gameStartTime is cleared: the running segment is banked into
   * data.startTime first, otherwise it would be lost and the clock would jump back. Used by
   * togglePause and by openMenu, which then saves the banked time.
   */
  private final void pauseGameTimer() {
    data.startTime = getGameTime();
    gameStartTime = Long.MIN_VALUE;
    gameEndTime = Long.MIN_VALUE;
  }

  /**
   * Game time in ms: data.startTime alone while stopped, plus now minus gameStartTime while
   * running. Example: 60000 banked and resumed 5000 ms ago gives 65000. Shields, effects, smoke,
   * enemy cooldowns and the HUD clock all use it, so they freeze while paused.
   */
  private final long getGameTime() {
    if (gameStartTime == Long.MIN_VALUE) {
      return data.startTime;
    }
    if (gameEndTime == Long.MIN_VALUE) {
      return (System.currentTimeMillis() - gameStartTime + data.startTime);
    }
    return (gameEndTime - gameStartTime + data.startTime);
  }

  /**
   * Switches data.mode, restarts the mode timer and clears the key, end and gameplay flags before
   * the per-mode setup below; the built string is discarded. Modes: 1 level title, 2 level
   * cleared, 3 ready countdown, 4 play, 5 death, 6 game lost, 7 all levels cleared.
   */
  private final void setState(int state) {
    new StringBuffer("Game.setState(").append(state).append(")").toString();

    data.mode = state;
    stateStartTime = System.currentTimeMillis();
    introDone = false;
    endHandled = false;
    inGameplay = false;

    switch (data.mode) {
      case 1:
        data.reset();
        // When level 5 begins the stage alternates: (stage + 1) & 1 turns 0 into 1 and 1 into 0,
        // which switches the background, scenery layers, cloud set and boss sprite.
        if (data.level == 5) {
          data.stage = data.stage + 1 & 1;
        }
        data.paused = false;
        Sounds.silenceAlias.play();
        break;
      case 2:
        data.reset();
        Sounds.musicSound.play();
        break;
      // Each ready phase clears rocket and mega-shot stocks, refills health, resets the shot type
      // in angle to 0 and the spread count in health to 1, and zeroes the live-shot count in speed
      // so no earlier volley blocks firing.
      case 3:
        inGameplay = true;
        data.megaShots = 0;
        data.rockets = 0;
        data.hero.level = playerMaxHealth[data.hero.x];
        data.hero.ammo = data.hero.level;
        data.hero.angle = 0;
        data.hero.health = 1;
        data.hero.speed = 0;
        Sounds.readyAlias2.play();
        break;
      case 4:
        inGameplay = true;
        Sounds.silenceAlias4.play();
        break;
      case 5:
        inGameplay = true;
        Sounds.boomBigAlias2.play();
        break;
      // Finished games lose their save so the menu cannot resume them.
      case 6:
        Utils.deleteStore("GAME");
        Sounds.silenceAlias3.play();
        break;
      case 7:
        Utils.deleteStore("GAME");
        Sounds.silenceAlias2.play();
        break;
    }

    MainCanvas.getInstance().setScene(this);
  }

  /**
   * Measured in wall-clock time, unlike getGameTime, so it keeps counting while paused.
   */
  private final long getStateElapsed() {
    return (System.currentTimeMillis() - stateStartTime);
  }

  public final void onEnter() {
  }

  public final void onExit() {
  }

  /**
   * Saves and leaves for the menu. Unfinished games (mode below 6) bank the clock and are written
   * as a fresh single record; the store is deleted first so the new record gets id 1 for loadGame.
   * The clock is left stopped and loadGame restarts it.
   */
  public final void openMenu() {
    if (data.mode < 6) {
      pauseGameTimer();
      Utils.deleteStore("GAME");
      try {
        RecordStore store = RecordStore.openRecordStore("GAME", true);
        byte[] bs = data.save();
        store.addRecord(bs, 0, bs.length);
        store.closeRecordStore();
      } catch (RecordStoreException ex) {
        Throwable cause = ex;
        ex.toString();
        cause.printStackTrace();
      }
    } else {
      Utils.deleteStore("GAME");
    }
    MenuScreen menu;
    (menu = MenuScreen.getInstance()).setSelection(1);
    MainCanvas.getInstance().setScene(menu);
  }

  /**
   * Pausing stops the game clock so shields and cooldowns freeze with the world; resuming opens a
   * new clock segment.
   */
  public final void togglePause() {
    data.paused = !data.paused;
    if (this.data.paused) {
      pauseGameTimer();
      return;
    }
    startGameTimer();
  }

  /**
   * A key handled in the first 750 ms of a mode has no effect here, so a press carried over from
   * the previous screen does not skip the next one.
   */
  public final void onKeyHandled() {
    if (getStateElapsed() > 750L) {
      introDone = true;
    }
  }

  /**
   * Key code -8 sets the wave state to 15, which updateWaveState's default branch turns into the
   * level-cleared or all-cleared mode on its next call.
   */
  public final void onKey(int key) {
    if (key == -8) {
      data.flags = 15;
    }
  }

  /**
   * hero.score is the per-frame x step and hero.width the sprite column: 1 while stepping left, 3
   * right, 2 level. updatePlayer applies the step and returns to 2 once both steps are zero.
   */
  public final void moveLeft() {
    if (data.paused) {
      return;
    }
    if (!inGameplay) {
      return;
    }
    data.hero.score = -playerSpeed[data.hero.x];
    data.hero.width = 1;
  }

  public final void moveRight() {
    if (data.paused) {
      return;
    }
    if (!inGameplay) {
      return;
    }
    data.hero.score = playerSpeed[data.hero.x];
    data.hero.width = 3;
  }

  public final void moveUp() {
    if (data.paused) {
      return;
    }
    if (!inGameplay) {
      return;
    }
    // hero.lives is the per-frame y step; negative values move the ship up, and vertical movement
    // keeps the level frame 2.
    data.hero.lives = -playerSpeed[data.hero.x];
    data.hero.width = 2;
  }

  public final void moveDown() {
    if (data.paused) {
      return;
    }
    if (!inGameplay) {
      return;
    }
    data.hero.lives = playerSpeed[data.hero.x];
    data.hero.width = 2;
  }

  /**
   * Fires on request only in play mode and when not paused. The strings built here are discarded
   * and change no state; failures from doPlayerFire are printed, wrapped with a prefix and
   * rethrown unchecked.
   */
  public final void fire() {

    try {
      if (data.mode != 4) {
        return;
      }

      if (data.paused) {
        return;
      }

      if (!inGameplay) {
        return;
      }

      if (gameStartTime == Long.MIN_VALUE) {
        new StringBuffer("[_lGameStart is NULL] _data._lGameTime=").append(data.startTime).toString();
      } else if (gameEndTime == Long.MIN_VALUE) {
        new StringBuffer("[_lGameEnd is NULL] _data._lGameTime=").append(data.startTime).toString();
      }
      new StringBuffer("# _lGameStart=").append(gameStartTime).append("_lGameEnd=").append(gameEndTime).append("  _data._lGameTime=").append(data.startTime).toString();

      try {
        doPlayerFire();

      } catch (Exception ex) {
        Throwable cause = ex;
        ex.printStackTrace();
        throw new Exception(new StringBuffer().append(">onPressedFire ").append(cause.toString()).toString());
      }
    } catch (Throwable throwable) {
      throw sneakyThrow(throwable);
    }
  }

  /**
   * Clears the x step whatever its direction, so releasing left while the ship is moving right
   * also stops it.
   */
  public final void stopLeft() {
    if (data.paused) {
      return;
    }
    if (!inGameplay) {
      return;
    }
    data.hero.score = 0;
  }

  public final void stopRight() {
    if (data.paused) {
      return;
    }
    if (!inGameplay) {
      return;
    }
    data.hero.score = 0;
  }

  /**
   * As with the horizontal stops, the y step is cleared whichever direction set it.
   */
  public final void stopUp() {
    if (data.paused) {
      return;
    }
    if (!inGameplay) {
      return;
    }
    data.hero.lives = 0;
  }

  public final void stopDown() {
    if (data.paused) {
      return;
    }
    if (!inGameplay) {
      return;
    }
    data.hero.lives = 0;
  }

  /**
   * Called once per frame: draws the current mode, then advances the simulation, so drawing and
   * updating share one call and pausing simply skips the update half. Nested methods wrap failures
   * with prefixes such as ">render_player ", so a rethrown message reads as a path to the failing
   * step.
   */
  public final void render(Graphics graphics, Rect clip) {
    try {
      try {
        switch (data.mode) {
          case 1:
            try {
              renderBackground(graphics, clip);
              Utils.setClip(graphics, clip);
              Utils.drawTitle(new StringBuffer("Màn chơi ").append(data.level + 1).toString(), graphics);
              Utils.drawSmallText("Lựa Chọn", graphics);
            } catch (Exception ex) {
              Throwable cause = ex;
              ex.toString();
              cause.printStackTrace();
            }

            // The title leaves after 1000 ms, or earlier once introDone is set, which needs a key
            // after 750 ms. Example: a key at 800 ms ends the title on the next frame.
            if (getStateElapsed() <= 1000L) {
              if (!introDone) {
                return;
              }
            }

            setState(3);
            break;
          case 2:
            try {
              renderBackground(graphics, clip);
              Utils.setClip(graphics, clip);
              Utils.drawTitle(new StringBuffer("Màn chơi ").append(data.level + 1).append(" hoàn thành").toString(), graphics);
              Utils.drawSmallText("Lựa Chọn", graphics);
            } catch (Exception ex) {
              Throwable cause = ex;
              ex.toString();
              cause.printStackTrace();
            }

            if (getStateElapsed() <= 2000L) {
              if (!introDone) {
                return;
              }
            }

            // The level counter advances only here, after the cleared screen; recoverPlayer then
            // grants a life or a health refill before the next title.
            data.level++;
            recoverPlayer();
            setState(1);
            break;
          case 3:
            // Parks the pickup far below the screen: it is not drawn, and on the first play frame
            // updateBonus sees state >= 320 and spawns a fresh one at the top.
            data.bonus.state = Integer.MAX_VALUE;

            try {
              renderBackground(graphics, clip);

              if (data.stage == 0) {
                renderBackThings(graphics, clip);
              }

              renderGroundEnemies(graphics, clip);

              if (data.stage == 1) {
                renderFrontThings(graphics, clip);
              }

              renderFlyEnemies(graphics, clip);
              renderSuperBoss(graphics, clip);
              renderEnemyAmmo(graphics, clip);
              renderAmmo(graphics, clip);
              renderPlayer(graphics, clip);
              renderShield(graphics, clip);
              renderEffects(graphics, clip);

              renderClouds(graphics, clip);

              renderBonusInfo(graphics, clip);
              renderLives(graphics, clip);
              renderScores(graphics, clip);
              renderHud(graphics, clip);
              Utils.setClip(graphics, clip);
              Utils.drawTitle("SẴN SÀNG!", graphics);
              Utils.setClip(graphics, clip);
              Utils.drawSmallText("Lựa Chọn", graphics);
            } catch (Exception ex) {
              Throwable cause = ex;
              ex.toString();
              cause.printStackTrace();
            }

            if (!data.paused) {
              updateWaveState();
              updateSpeed();
              updateBackThings();
              updatePlayer();
              updateShield();
              updatePlayerAmmo();
              updateEnemyAmmo();
              updateGroundEnemies();
              updateFlyEnemies();
              updateSuperBoss();
              updateEffects();

              // With false, shots still hit enemies but pickups and enemy shots ignore the hero,
              // so the ship cannot be hurt during the countdown.
              doWorldInteraction(false);
            }
            // Play starts after 1 s of wall-clock time, even while paused.
            if (getStateElapsed() > 1000L) {
              setState(4);
            }
            break;
          case 4:
            try {
              renderBackground(graphics, clip);
              if (data.stage == 0) {
                renderBackThings(graphics, clip);
              }

              renderGroundEnemies(graphics, clip);
              if (data.stage == 1) {
                renderFrontThings(graphics, clip);
              }

              renderFlyEnemies(graphics, clip);
              renderSuperBoss(graphics, clip);
              renderBonus(graphics, clip);
              renderEnemyAmmo(graphics, clip);
              renderAmmo(graphics, clip);
              renderPlayer(graphics, clip);
              renderShield(graphics, clip);
              renderEffects(graphics, clip);
              renderClouds(graphics, clip);
              renderBonusInfo(graphics, clip);
              renderLives(graphics, clip);
              renderScores(graphics, clip);
              renderHud(graphics, clip);

              if (data.paused) {
                Utils.drawTitle("TẠM DỪNG", graphics);
              }

              Utils.setClip(graphics, clip);
              Utils.drawSmallText("Lựa Chọn", graphics);
              Utils.drawBottomRightText("Tạm Dừng", graphics);
            } catch (Exception ex) {
              // Unlike the other modes, a drawing error here is rethrown instead of only printed.
              throw new Exception(new StringBuffer(">render_Playing ").append(ex.toString()).toString());
            }

            // Paused: the frame and pause title are drawn but nothing moves.
            if (data.paused) {
              return;
            }

            updateWaveState();
            updateSpeed();
            updateBackThings();
            updatePlayer();
            updateShield();
            updatePlayerAmmo();
            updateBonus();
            updateEnemyAmmo();
            updateEffects();
            updateGroundEnemies();
            updateFlyEnemies();
            updateSuperBoss();
            // true enables pickups and enemy shots hitting the hero; a fatal hit inside switches
            // to mode 5 for the next frame.
            doWorldInteraction(true);
            break;
          case 5:
            try {
              renderBackground(graphics, clip);
              if (data.stage == 0) {
                renderBackThings(graphics, clip);
              }
              renderGroundEnemies(graphics, clip);

              if (data.stage == 1) {
                renderFrontThings(graphics, clip);
              }
              renderFlyEnemies(graphics, clip);
              renderSuperBoss(graphics, clip);
              renderEnemyAmmo(graphics, clip);
              renderAmmo(graphics, clip);

              // The ship is not drawn while dying; every second frame another burst of 35 effects
              // is spawned where it was.
              frameParity = frameParity + 1 & 1;
              if (frameParity == 0) {
                spawnHitEffects(data.hero);
              }
              renderEffects(graphics, clip);
              renderBonus(graphics, clip);
              renderClouds(graphics, clip);

              renderBonusInfo(graphics, clip);
              renderLives(graphics, clip);
              renderScores(graphics, clip);
              renderHud(graphics, clip);
              Utils.setClip(graphics, clip);
              Utils.drawTitle("Á....!", graphics);
              Utils.drawSmallText("Lựa Chọn", graphics);
            } catch (Exception ex) {
              Throwable cause = ex;
              ex.toString();
              cause.printStackTrace();
            }

            if (!data.paused) {
              updateWaveState();
              updateSpeed();
              updateBackThings();
              updatePlayer();
              updateShield();
              updatePlayerAmmo();
              updateBonus();
              updateEnemyAmmo();
              updateEffects();
              updateGroundEnemies();
              updateFlyEnemies();
              updateSuperBoss();
              doWorldInteraction(false);
            }

            // lives counts spare ships. With any left, after 2 s one is spent and the ready
            // countdown respawns the hero; with none, the game-lost mode starts on the first dying
            // frame and lives drops to -1, which renderLives draws as no icons.
            if (data.lives > 0) {
              if (getStateElapsed() > 2000L) {
                data.lives--;
                setState(3);
              }
              return;
            }

            data.lives--;
            setState(6);
            break;
          case 6:
            try {
              renderBackground(graphics, clip);

              if (data.stage == 0) {
                renderBackThings(graphics, clip);
              }
              renderGroundEnemies(graphics, clip);
              if (data.stage == 1) {
                renderFrontThings(graphics, clip);
              }
              renderFlyEnemies(graphics, clip);
              renderSuperBoss(graphics, clip);
              renderEnemyAmmo(graphics, clip);
              renderAmmo(graphics, clip);
              renderPlayer(graphics, clip);
              renderShield(graphics, clip);
              renderEffects(graphics, clip);
              renderBonus(graphics, clip);
              renderClouds(graphics, clip);
              renderBonusInfo(graphics, clip);
              renderLives(graphics, clip);
              renderScores(graphics, clip);
              renderHud(graphics, clip);
              Utils.setClip(graphics, clip);
              Utils.drawTitle("Trò Chơi Kết Thúc!", graphics);
              Utils.drawSmallText("Lựa Chọn", graphics);
            } catch (Exception ex) {
              Throwable cause = ex;
              ex.toString();
              cause.printStackTrace();
            }

            // The world keeps moving on the end screens, but without wave updates or collisions
            // nothing can be hit, picked up or end the level.
            if (!data.paused) {
              updateSpeed();
              updateBackThings();
              updatePlayer();
              updateShield();
              updatePlayerAmmo();
              updateBonus();
              updateEnemyAmmo();
              updateGroundEnemies();
              updateFlyEnemies();
              updateSuperBoss();
              updateEffects();
            }

            // After 3 s the score is passed to HighScoreScene.submitScore. A true result returns
            // with endHandled still false, so the call repeats next frame; false marks it handled.
            if (!endHandled && getStateElapsed() >= 3000L) {
              if (HighScoreScene.getInstance().submitScore(data.score)) {
                return;
              }

              endHandled = true;
            }
            break;
          case 7:
            try {
              renderBackground(graphics, clip);
              if (data.stage == 0) {
                renderBackThings(graphics, clip);
              }
              renderGroundEnemies(graphics, clip);
              if (data.stage == 1) {
                renderFrontThings(graphics, clip);
              }
              renderFlyEnemies(graphics, clip);
              renderSuperBoss(graphics, clip);
              renderEnemyAmmo(graphics, clip);
              renderAmmo(graphics, clip);
              renderPlayer(graphics, clip);
              renderShield(graphics, clip);
              renderEffects(graphics, clip);
              renderBonus(graphics, clip);
              renderClouds(graphics, clip);
              renderBonusInfo(graphics, clip);
              renderLives(graphics, clip);
              renderScores(graphics, clip);
              renderHud(graphics, clip);
              Utils.setClip(graphics, clip);
              Utils.drawTitle("Bạn Đã Thắng!", graphics);
              Utils.drawSmallText("Lựa Chọn", graphics);
            } catch (Exception ex) {
              Throwable cause = ex;
              ex.toString();
              cause.printStackTrace();
            }

            if (!data.paused) {
              updateSpeed();
              updateBackThings();
              updatePlayer();
              updateShield();
              updatePlayerAmmo();
              updateBonus();
              updateEnemyAmmo();
              updateGroundEnemies();
              updateFlyEnemies();
              updateSuperBoss();
              updateEffects();
            }

            if (!endHandled && getStateElapsed() >= 3000L) {
              if (HighScoreScene.getInstance().submitScore(data.score)) {
                return;
              }

              endHandled = true;
            }
            break;
        }
      } catch (Exception ex) {
        throw new Exception(new StringBuffer(">Game.render ").append(ex.toString()).toString());
      }
    } catch (Throwable throwable) {
      throw sneakyThrow(throwable);
    }
  }

  /**
   * Tiles the stage's background sprite vertically with a phase taken from elapsedTime, so as
   * updateSpeed raises elapsedTime the pattern moves down the screen.
   */
  private void renderBackground(Graphics graphics, Rect clip) {
    try {
      try {
        Sprite sprite = Assets.backgrounds[this.data.stage];

        int height = sprite.bounds.height();

        int offset;
        // The first tile starts at offset - height so it covers the top rows. Example: height 128
        // and elapsedTime 300 give offset 44, so tiles go at -84, 44, 172 and 300; an offset of 0
        // starts at 0.
        int y = (offset = (int) (this.data.elapsedTime % height)) + (offset > 0 ? -height : 0);

        // Tiles go down to y 320, the screen height used throughout; after each drawn tile the
        // loop ends once the next one would start below clip.bottom.
        while (y < 320) {
          if (y + height >= clip.top) {
            sprite.draw(graphics, 0, y, 0, 0, clip);

            if ((y += height) <= clip.bottom) {
              continue;
            }

            return;
          }
        }
      } catch (Exception ex) {
        throw new Exception(new StringBuffer(">render_background ").append(ex.toString()).toString());
      }
    } catch (Throwable throwable) {
      throw sneakyThrow(throwable);
    }
  }

  /**
   * In play mode scrollSpeed eases toward 1 by data.speed per frame: 20 with speed 1 takes 19
   * frames. With speed -2 the subtraction adds 2, so from 2 it climbs 4, 6, 8 until wave state 14
   * sees 75. Exactly 1 stays put, values up to 0 rise to 1, and outside play mode the speed is
   * held.
   */
  private void updateSpeed() {
    if (data.mode == 4) {
      if (data.scrollSpeed > 1) {
        data.scrollSpeed = Math.max(1, data.scrollSpeed - data.speed);
      } else if (data.scrollSpeed <= 0) {
        data.scrollSpeed = Math.min(1, data.scrollSpeed + data.speed);
      }
    }

    // The accumulated scroll drives the background phase and the spacing of respawned wide and big
    // scenery.
    this.data.elapsedTime += data.scrollSpeed;
  }

  /**
   * Draws the game clock at x 239 in white (0xFFFFFF) with the small font.
   */
  private void renderHud(Graphics graphics, Rect clip) {
    Utils.setClip(graphics, clip);
    graphics.setFont(ScreenRes.smallFont);
    Utils.drawShadowText(Utils.formatTime(getGameTime()), graphics, 239, 0, 2, 16777215);
  }

  /**
   * With up to 3 lives one icon per life is drawn 20 px apart; with more, one icon followed by the
   * number. During death the last icon, or the single icon, is skipped on odd frames so it blinks,
   * and the shared icon animation advances once per call.
   */
  private void renderLives(Graphics graphics, Rect clip) {

    try {
      try {
        if (data.lives <= 3) {
          int lives = this.data.lives;
          if (data.mode == 5 && frameParity != 0) {
            lives--;
          }

          for (int i = 0; i < lives; i++) {
            Assets.lifeIcon.paint(graphics, 1 + i * 20, 0, 0, 0, ScreenRes.screenRect);
          }

        } else {
          int i = 1;
          if (data.mode == 5) {
            i = frameParity == 0 ? 1 : 0;
          }

          if (i != 0) {
            Assets.lifeIcon.paint(graphics, 1, 0, 0, 0, ScreenRes.screenRect);

            int lives = this.data.lives;
            Utils.setClip(graphics, clip);
            graphics.setFont(ScreenRes.livesFont);
            Utils.drawShadowText(new StringBuffer().append(lives).toString(), graphics, 25, 2, 0, 16752800);
          }
        }

        Assets.lifeIcon.advance();
      } catch (Exception ex) {
        throw new Exception(new StringBuffer(">render_lifes ").append(ex.toString()).toString());
      }
    } catch (Throwable throwable) {
      throw sneakyThrow(throwable);
    }

  }

  /**
   * Adds a tenth of the points, rounded up: 25 gives 3, 10 gives 1, 0 gives 0. Callers pass damage
   * dealt or five times a killed enemy's maximum health.
   */
  private void addScore(int points) {
    this.data.score += (points + 9) / 10;
  }

  private void renderScores(Graphics graphics, Rect clip) {
    try {
      try {
        // Moves the figure a quarter of the remaining gap per frame in integer arithmetic: from 0
        // toward 100 it shows 25, 43, 57.
        this.displayedScore = this.displayedScore * 3 / 4 + this.data.score / 4;
        Utils.setClip(graphics, clip);
        String text = new StringBuffer().append(displayedScore).toString();
        graphics.setFont(ScreenRes.scoreFont);
        Utils.drawShadowText(text, graphics, 130, 1, 1, 16777215);
      } catch (Exception ex) {
        throw new Exception(new StringBuffer(">render_scores ").append(ex.toString()).toString());
      }
    } catch (Throwable throwable) {
      throw sneakyThrow(throwable);
    }
  }

  /**
   * Draws a bar centred on x: a 2 px black strip when the value is below max, then a 1 px fill of
   * value * width / max pixels. A max of 0 or less draws nothing and a negative value counts as 0.
   */
  private static void renderHealthBar(Graphics graphics, Rect clip,
                                      int max, int value,
                                      int x, int y, int width) {

    if (max <= 0) {
      return;
    }

    if (value < 0) {
      value = 0;
    }

    int half = width / 2;
    Utils.setClip(graphics, clip);
    if (value < max) {
      graphics.setColor(0);
      graphics.fillRect(x - half, y, width, 2);
    }

    if (value > 0) {
      int color;
      // Colour by share left: green above 3/4, yellow above 1/2, orange above 1/4, red otherwise.
      // Example: max 200, value 90, width 20 is orange with a 9 px fill.
      if (value > max * 3 / 4) {
        color = 65280;
      } else if (value > max / 2) {
        color = 16776960;
      } else if (value > max / 4) {
        color = 16744448;
      } else {
        color = 16711680;
      }
      graphics.setColor(color);
      graphics.fillRect(x - half, y, value * width / max, 1);
    }
  }

  private void renderPlayer(Graphics graphics, Rect clip) {
    try {
      try {
        // The shadow is drawn first, offset diagonally by hero.index, so the ship covers it.
        int x = this.data.hero.timer;
        int y = this.data.hero.state;
        Sprite sprite = playerSprites[this.data.hero.x][this.data.hero.width];

        Sprite sprite1;
        (sprite1 = playerShadows[this.data.hero.x][this.data.hero.width]).draw(graphics, x + this.data.hero.index, y + this.data.hero.index, 5, 0, ScreenRes.screenRect);
        sprite.draw(graphics, x, y, 5, 0, ScreenRes.screenRect);

        int maxHealth = data.hero.level;
        int health = data.hero.ammo;
        // The health bar sits 3 px above the sprite's top edge, measured from y as the centre, and
        // is 20 px wide.
        renderHealthBar(graphics, clip, maxHealth, health, x, y - sprite.bounds.height() / 2 - 3, 20);
      } catch (Exception ex) {
        throw new Exception(new StringBuffer(">render_player ").append(ex.toString()).toString());
      }
    } catch (Throwable throwable) {
      throw sneakyThrow(throwable);
    }
  }

  /**
   * step records the last stage reached and appears in the wrapped error message as s=, pointing
   * at the failing part.
   */
  private void updatePlayer() {
    try {
      int step = -1;
      try {
        step = 0;

        Sprite sprite = playerSprites[this.data.hero.x][this.data.hero.width];

        step = 2;
        int height = sprite.bounds.height();
        step = 3;
        int halfWidth = sprite.bounds.width() / 2;
        step = 4;
        int halfHeight = height / 2;
        data.hero.timer += data.hero.score;

        // Keeps the ship within 0..239 by half its width; reaching an edge also zeroes the x step.
        if (data.hero.timer > 239 - halfWidth) {
          data.hero.timer = 239 - halfWidth;
          data.hero.score = 0;
        } else if (data.hero.timer < halfWidth) {
          data.hero.timer = halfWidth;
          data.hero.score = 0;
        }

        // From wave state 12 onward the ship is confined to the lower half (y >= 160); otherwise a
        // 10 px top margin applies. Example: sprite height 30 gives a y range of 25..294, or
        // 160..294 in those states.
        int minY = data.flags >= 12 ? 160 : halfHeight + 10;
        int maxY = 319 - halfHeight - 10;

        data.hero.state += data.hero.lives;

        if (data.hero.state > maxY) {
          data.hero.state = maxY;
          data.hero.lives = 0;
        } else if (data.hero.state < minY) {
          data.hero.state = minY;
          data.hero.lives = 0;
        }

        if (data.hero.score == 0 && data.hero.lives == 0) {
          data.hero.width = 2;
        }

        // Occasionally nudges the shadow offset by randomInt(2) - 1, kept within 10..20.
        if (Utils.randomInt(3) == 3) {
          data.hero.index = Math.max(10, Math.min(20, data.hero.index + Utils.randomInt(2) - 1));
        }

        step = 27;
        // With the options' extra setting on, firing is attempted on every frame; doPlayerFire
        // still waits until the previous volley has left.
        if (OptionsMenu.getInstance().isExtraEnabled()) {
          step = 28;
          doPlayerFire();
          step = 29;
        }

        step = 30;
        // Damaged ships, the hero included, trail smoke through spawnSmoke.
        spawnSmoke(data.hero);
      } catch (Exception ex) {
        throw new Exception(new StringBuffer(">update_player s=").append(step).append(" ").append(ex.toString()).toString());
      }
    } catch (Throwable throwable) {
      throw sneakyThrow(throwable);
    }
  }

  /**
   * -1 means no shield. Ready mode forces shield 0, so the ship shows a shield during the
   * countdown, when it cannot be hit.
   */
  private int getShieldIndex() {
    int index;
    if (data.mode == 3) {
      index = 0;
    } else {
      index = data.shield;
    }

    return index;
  }

  private void renderShield(Graphics graphics, Rect clip) {
    try {
      try {
        int index;
        if ((index = getShieldIndex()) == -1) {
          return;
        }

        int x = this.data.hero.timer;
        int y = this.data.hero.state;
        Assets.shieldAnims[index].paint(graphics, x, y, 5, 0, clip);
      } catch (Exception ex) {
        throw new Exception(new StringBuffer(">render_shield ").append(ex.toString()).toString());
      }
    } catch (Throwable throwable) {
      throw sneakyThrow(throwable);
    }
  }

  private void updateShield() {
    try {
      long elapsed;
      try {
        // Expires the shield once more game time than its duration has passed since pickup; game
        // time stops while paused, so pausing does not use it up. Example: picked up at 40000 ms,
        // it ends once game time passes 70000.
        if (data.shield != -1 && (elapsed = getGameTime() - data.shieldStartTime) > shieldDurations[data.shield]) {
          data.shield = -1;
        }

        int index;
        if ((index = getShieldIndex()) == -1) {
          return;
        }
        Assets.shieldAnims[index].advance();
      } catch (Exception ex) {
        throw new Exception(new StringBuffer(">update_shield ").append(ex.toString()).toString());
      }
    } catch (Throwable throwable) {
      throw sneakyThrow(throwable);
    }
  }

  /**
   * Shot type in rec.width picks the animation and shadow; rec.index, copied from the hero when
   * fired, offsets the shadow.
   */
  private void renderAmmo(Graphics graphics, Rect clip) {
    try {
      StateRecord rec = null;

      try {
        for (int i = 0; i < this.data.items.size(); i++) {
          int x = (rec = (StateRecord) this.data.items.elementAt(i)).timer;
          int y = rec.state;
          FrameAnimation anim = playerAmmoAnims[rec.width];

          Sprite sprite;
          (sprite = playerAmmoShadows[rec.width]).draw(graphics, x + rec.index, y + rec.index, 5, 0, clip);
          anim.paint(graphics, x, y, 5, 0, clip);
        }
      } catch (Exception ex) {
        throw new Exception(new StringBuffer(">render_ammo ").append(ex.toString()).append(" o.iType=").append(rec.width).toString());
      }
    } catch (Throwable throwable) {
      throw sneakyThrow(throwable);
    }
  }

  private void updatePlayerAmmo() {
    try {
      try {
        // Iterates backwards so removePlayerAmmo at index i does not skip the next shot.
        for (int i = data.items.size() - 1; i >= 0; i--) {
          StateRecord rec = (StateRecord) this.data.items.elementAt(i);
          FrameAnimation anim;
          (anim = playerAmmoAnims[rec.width]).advance();

          rec.timer += rec.score;
          rec.state += rec.lives;

          FrameAnimation anim1 = anim;
          Sprite sprite = anim.getCurrentFrame();
          int halfW = (sprite.bounds.width() + 1) / 2;
          int halfH = (sprite.bounds.height() + 1) / 2;

          // Removed once outside the screen by more than half its size, with the vertical limits
          // shifted 10 px inward; removal goes through removePlayerAmmo so the live-shot count
          // stays right.
          if (rec.timer < -halfW || rec.timer > halfW + 240 || rec.state < -halfH + 10 || rec.state > halfH + 310) {
            removePlayerAmmo(i);
            continue;
          }

          switch (rec.width) {
            case 0:
            case 2:
            case 3:
              // Types 0, 2 and 3 wobble their shadow offset within 10..20.
              if (Utils.randomInt(3) == 3) {
                rec.index = Math.max(10, Math.min(20, rec.index + Utils.randomInt(2) - 1));
                break;
              }
              break;
            case 1:
              // Type 1 drops its shadow offset by 4 per frame and at 1 turns into type 2 with type
              // 2's upward speed and damage. Example: offset 15 goes 11, 7, 3, 1 and converts on
              // the fourth frame.
              rec.index = Math.max(1, rec.index - 4);

              if (rec.index == 1) {
                rec.width = 2;
                rec.lives = -playerAmmoSpeed[rec.width];
                rec.ammo = playerAmmoDamage[rec.x][rec.width];
              }
              break;
          }
        }
      } catch (Exception ex) {
        throw new Exception(new StringBuffer(">update_PlayerAmmo ").append(ex.toString()).toString());
      }
    } catch (Throwable throwable) {
      throw sneakyThrow(throwable);
    }
  }

  /**
   * Builds the first shot of a volley, or returns null while any earlier player shot is still
   * alive (hero.speed counts them), so only one volley exists at a time. hero.angle is the shot
   * type and is downgraded here when its stock runs out.
   */
  private StateRecord firePlayerShot() {
    try {
      int step = -1;

      try {
        step = 0;
        StateRecord hero = this.data.hero;
        step = 1;
        if (hero.speed > 0) {
          return null;
        }
        step = 2;

        // Types 1 and 2 spend a rocket, falling back to type 0 with spread 1 when none are left.
        // Type 3 spends a mega shot; with none left it becomes type 1 if rockets remain, otherwise
        // type 0, and that shot costs nothing.
        switch (hero.angle) {
          case 0:
            break;
          case 1:
          case 2:
            step = 3;
            if (this.data.rockets > 0) {
              step = 4;
              data.rockets--;
              step = 5;
            } else {
              step = 6;
              hero.angle = 0;
              hero.health = 1;
              step = 7;
            }

            step = 8;
            break;
          case 3:
            step = 9;
            if (data.megaShots > 0) {
              step = 10;
              data.megaShots--;
              step = 11;
            } else if (data.rockets > 0) {
              step = 12;
              hero.angle = 1;
              step = 13;
            } else {
              step = 14;
              hero.angle = 0;
              step = 15;
            }

            step = 16;
            break;
        }
        step = 17;

        Sprite sprite = playerSprites[this.data.hero.x][this.data.hero.width];

        step = 18;
        StateRecord rec = new StateRecord();
        step = 19;
        rec.width = hero.angle;
        step = 20;
        rec.y = 1;
        step = 21;
        rec.timer = hero.timer;
        step = 22;
        int heroY = this.data.hero.state;

        // The shot starts 5 px below the ship's top edge and moves straight up at its type's
        // speed; its damage comes from the ship and shot type.
        rec.state = heroY - sprite.bounds.height() / 2 + 5;
        step = 23;
        rec.score = 0;
        step = 24;
        rec.lives = -playerAmmoSpeed[hero.angle];
        step = 25;
        rec.index = this.data.hero.index;
        step = 26;
        rec.timeA = getGameTime();
        step = 27;
        rec.ammo = playerAmmoDamage[this.data.hero.x][rec.width];
        step = 28;
        this.data.items.addElement(rec);
        step = 29;
        // Counts the shot as alive; removePlayerAmmo undoes this.
        hero.speed++;
        return rec;
      } catch (Exception ex) {
        Throwable cause = ex;
        ex.printStackTrace();
        throw new Exception(new StringBuffer(">__player_fire s=").append(step).append(" ").append(cause.toString()).toString());
      }
    } catch (Throwable throwable) {
      throw sneakyThrow(throwable);
    }
  }

  /**
   * Fires a volley and returns whether one was fired. No shot is made with health at 0 or below,
   * or in wave states 0, 2, 4, 6, 8 and 14, where updateWaveState waits on the scroll speed before
   * the next stage.
   */
  private boolean doPlayerFire() {
    try {
      int step = -1;

      try {
        step = 0;
        StateRecord hero = this.data.hero;
        step = 1;
        if (hero.ammo <= 0) {
          return false;
        }

        step = 2;
        switch (data.flags) {
          case 0:
          case 2:
          case 4:
          case 6:
          case 8:
          case 14:
            return false;
        }

        step = 4;
        StateRecord rec = firePlayerShot();

        step = 5;
        if (rec == null) {
          return false;
        }

        step = 6;

        // The shot sound is skipped within 750 ms of an explosion.
        if (System.currentTimeMillis() - lastFireTime > 750L) {

          step = 7;
          Sounds.shotSounds[rec.width].play();

          step = 8;
        }

        // Each volley kicks the scroll speed, which updateSpeed then eases back to 1. Past wave
        // state 8, type 3 sets 20 and others damage * spread / 20; earlier, type 3 sets 10 and
        // others damage / 50. Example: damage 100 and spread 3 in the boss wave give 15.
        if (this.data.flags > 8) {

          step = 9;
          if (rec.width == 3) {
            step = 10;
            data.scrollSpeed = 20;
            step = 11;
          } else {
            step = 12;
            data.scrollSpeed = rec.ammo * hero.health / 20;
            step = 13;
          }

          step = 14;
        } else {
          step = 15;
          if (rec.width == 3) {
            step = 16;
            data.scrollSpeed = 10;
            step = 17;
          } else {
            step = 18;
            data.scrollSpeed = rec.ammo / 50;
            step = 19;
          }

          step = 20;
        }

        step = 21;
        // Spread 1 (hero.health) is a single shot.
        if (hero.health <= 1) {
          return true;
        }

        step = 22;
        // Spread n adds n - 1 copies placed 15 px apart. A copy's slot is n - extra / 2 below the
        // middle and one more from the middle up, skipping slot 0; the odd and even branches
        // compute the same values. Example: extra 2 gives copies at -1 and +1 with the original
        // staying at slot 0.
        int extra = hero.health - 1;

        step = 23;
        switch (hero.angle) {
          case 0:
            step = 24;

            // Type 0 copies also take their slot as x step, fanning out, and start 10 px lower
            // than the original.
            for (int n = 0; n < extra; n++) {
              step = 25;

              StateRecord rec1 = new StateRecord();
              rec.copyTo(rec1);
              if ((extra & 1) == 1) {
                if (n < extra / 2) {
                  rec1.score = n - extra / 2;
                } else {
                  rec1.score = n - extra / 2 + 1;
                }
              } else if (n < extra / 2) {
                rec1.score = n - extra / 2;
              } else {
                rec1.score = n - extra / 2 + 1;
              }
              if ((extra & 1) == 1) {
                if (n < extra / 2) {
                  rec1.timer = rec.timer + (n - extra / 2) * 15;
                } else {
                  rec1.timer = rec.timer + (n - extra / 2 + 1) * 15;
                }
              } else if (n < extra / 2) {
                rec1.timer = rec.timer + (n - extra / 2) * 15;
              } else {
                rec1.timer = rec.timer + (n - extra / 2 + 1) * 15;
              }
              rec1.state = rec.state + 10;
              this.data.items.addElement(rec1);
              hero.speed++;
            }

            step = 26;
            // With an odd count the original moves into slot -1 - extra / 2 to keep the fan
            // symmetric. Example: extra 3 gives copies at -1, 1, 2 and the original at -2; extra 1
            // gives a copy at 1 and the original at -1.
            if ((extra & 1) == 1) {
              step = 27;
              rec.timer += (-1 - extra / 2) * 15;
              rec.state += 10;
              step = 28;
            }
            step = 29;
            if ((extra & 1) == 1) {
              step = 31;
              rec.score = -1 - extra / 2;
              step = 32;
            }

            step = 34;
            return true;
          // Type 1 volleys use the same slots but keep no x step, so the shots fly in parallel.
          // Other types fire only the single shot.
          case 1:
            step = 36;

            for (int n = 0; n < extra; n++) {
              step = 37;
              StateRecord rec1 = new StateRecord();
              rec.copyTo(rec1);
              step = 38;
              if ((extra & 1) == 1) {
                if (n < extra / 2) {
                  rec1.timer = rec.timer + (n - extra / 2) * 15;
                } else {
                  rec1.timer = rec.timer + (n - extra / 2 + 1) * 15;
                }
              } else if (n < extra / 2) {
                rec1.timer = rec.timer + (n - extra / 2) * 15;
              } else {
                rec1.timer = rec.timer + (n - extra / 2 + 1) * 15;
              }
              rec1.state = rec.state + 10;
              step = 39;
              this.data.items.addElement(rec1);
              hero.speed++;
              step = 40;
            }

            step = 41;
            if ((extra & 1) == 1) {
              step = 42;
              rec.timer += (-1 - extra / 2) * 15;
              rec.state += 10;
              step = 43;
            }

            step = 45;
            return true;
        }

        return true;

      } catch (Exception ex) {
        Throwable cause = ex;
        ex.printStackTrace();
        throw new Exception(new StringBuffer(">doPlayerFire s=").append(step).append(" ").append(cause.toString()).toString());
      }
    } catch (Throwable throwable) {
      throw sneakyThrow(throwable);
    }
  }

  /**
   * Stage 0 draws the four scenery layers before ground enemies, widest first; renderFrontThings
   * draws the same layers in reverse order after them, which stage 1 uses.
   */
  private void renderBackThings(Graphics graphics, Rect clip) {
    try {
      try {
        renderWideThings(graphics, clip);
        renderBigThings(graphics, clip);
        renderMediumThings(graphics, clip);
        renderSmallThings(graphics, clip);
      } catch (Exception ex) {
        throw new Exception(new StringBuffer(">render_back_things ").append(ex.toString()).toString());
      }
    } catch (Throwable throwable) {
      throw sneakyThrow(throwable);
    }
  }

  private void renderFrontThings(Graphics graphics, Rect clip) {
    try {
      try {
        renderSmallThings(graphics, clip);
        renderMediumThings(graphics, clip);
        renderBigThings(graphics, clip);
        renderWideThings(graphics, clip);
      } catch (Exception ex) {
        throw new Exception(new StringBuffer(">render_back_things ").append(ex.toString()).toString());
      }
    } catch (Throwable throwable) {
      throw sneakyThrow(throwable);
    }
  }

  /**
   * Scrolls and recycles the scenery layers and clouds. Wide pieces live in data.bullets, big ones
   * in data.enemies, medium in data.particles and small in data.coins; pieces move by the scroll
   * speed, one pixel more per frame on stage 1.
   */
  private void updateBackThings() {
    try {
      try {
        try {
          if (Assets.wideThings[data.stage].length != 0) {

            for (int i = 0; i < data.bullets.length; i++) {

              StateRecord rec = data.bullets[i];
              Sprite sprite = Assets.wideThings[data.stage][rec.width];
              int height = sprite.bounds.height();
              if (rec.state < 320) {
                if (data.stage == 0) {
                  rec.state += data.scrollSpeed;
                } else {
                  rec.state += data.scrollSpeed + 1;
                }
              } else if (Utils.randomInt(2) == 2) {
                rec.width = Utils.randomInt(Assets.wideThings[data.stage].length - 1);
                rec.timer = 0;
                // lastTick is stored as elapsedTime - state, so elapsedTime - lastTick later
                // equals the current y of the last piece respawned on stage 0, where pieces move
                // with elapsedTime. Taking the minimum with -height - 20 and subtracting a random
                // amount places the new piece above both that piece and the screen. Example:
                // respawned at y -150 when elapsedTime was 1000, at 1100 that piece is at -50.
                rec.state = Math.min((int) (data.elapsedTime - data.lastTick), -height - 20) -
                            Utils.randomInt(320);
                data.lastTick = data.elapsedTime - rec.state;
              }
            }
          }
        } catch (Exception ex) {
          throw new Exception(new StringBuffer(">update_wide_things ").append(ex.toString()).toString());
        }

        updateBigThings();
        updateMediumThings();
        updateSmallThings();
        updateClouds();
      } catch (Exception ex) {
        throw new Exception(new StringBuffer(">update_back_things ").append(ex.toString()).toString());
      }
    } catch (Throwable throwable) {
      throw sneakyThrow(throwable);
    }
  }

  /**
   * elapsed holds a marker of the last stage reached; the error message reports it with the slot
   * index.
   */
  private void renderWideThings(Graphics graphics, Rect clip) {
    try {
      int index = -1;
      StateRecord rec = null;

      String elapsed = "1";

      try {
        if (Assets.wideThings[data.stage].length == 0) {
          return;
        }

        elapsed = "2";

        for (index = 0; index < data.bullets.length; index++) {
          elapsed = "3";

          rec = data.bullets[index];
          elapsed = "4";

          Sprite sprite = Assets.wideThings[data.stage][rec.width];
          elapsed = "5";

          int height = sprite.bounds.height();
          elapsed = "6";

          // Drawn only while some part can be on screen: from -height until 320.
          if (rec.state >= -height && rec.state < 320) {
            elapsed = "7";

            sprite.draw(graphics, rec.timer, rec.state, 0, 0, clip);
            elapsed = "8";
          }
        }
      } catch (Exception ex) {
        throw new Exception(new StringBuffer(">render_wide_things [i=").append(index).append(" msg=").append(elapsed).append(" o.iType").append(rec.width).append("]").append(ex.toString()).toString());
      }
    } catch (Throwable throwable) {
      throw sneakyThrow(throwable);
    }
  }

  /**
   * Stage 1 uses only the first slot, and the update methods move just that one.
   */
  private void renderBigThings(Graphics graphics, Rect clip) {

    if (Assets.bigThings[data.stage].length == 0) {
      return;
    }

    int count;
    if (this.data.stage == 0) {
      count = this.data.enemies.length;
    } else {
      count = 1;
    }

    for (int n = 0; n < count; n++) {
      StateRecord rec = this.data.enemies[n];
      Sprite sprite = Assets.bigThings[data.stage][rec.width];
      int height = sprite.bounds.height();
      if (rec.state >= -height && rec.state < 320) {
        sprite.draw(graphics, rec.timer, rec.state, 0, 0, clip);
      }
    }
  }

  /**
   * Same recycling as wide pieces but with a random x starting up to half a sprite off the left
   * edge, sharing lastTick with them.
   */
  private void updateBigThings() {
    try {
      if (Assets.bigThings[data.stage].length == 0) {
        return;
      }

      try {
        int count;
        if (data.stage == 0) {
          count = data.enemies.length;
        } else {
          count = 1;
        }

        for (int n = 0; n < count; n++) {
          StateRecord rec = data.enemies[n];
          Sprite sprite = Assets.bigThings[this.data.stage][rec.width];
          int width = sprite.bounds.width();
          int height = sprite.bounds.height();
          if (rec.state < 320) {
            if (data.stage == 0) {
              rec.state += this.data.scrollSpeed;
            } else {
              rec.state += data.scrollSpeed + 1;
            }
          } else if (Utils.randomInt(1) == 1) {
            rec.width = Utils.randomInt(Assets.bigThings[data.stage].length - 1);
            rec.timer = -width / 2 + Utils.randomInt(240);
            rec.state = Math.min((int) (data.elapsedTime - data.lastTick), -height - 20) -
                        Utils.randomInt(320);
            data.lastTick = data.elapsedTime - rec.state;
          }
        }
      } catch (Exception ex) {
        throw new Exception(new StringBuffer(">update_big_things ").append(ex.toString()).toString());
      }
    } catch (Throwable throwable) {
      throw sneakyThrow(throwable);
    }
  }

  private void renderMediumThings(Graphics graphics, Rect clip) {

    if (Assets.mediumThings[data.stage].length == 0) {
      return;
    }

    int count;

    if (data.stage == 0) {
      count = data.particles.length;
    } else {
      count = 1;
    }

    for (int n = 0; n < count; n++) {
      StateRecord rec = data.particles[n];
      Sprite sprite = Assets.mediumThings[data.stage][rec.width];
      int height = sprite.bounds.height();
      if (rec.state >= -height && rec.state < 320) {
        sprite.draw(graphics, rec.timer, rec.state, 0, 0, clip);
      }
    }
  }

  /**
   * Medium and small pieces respawn 20 px plus a random amount above the screen, without the
   * lastTick spacing.
   */
  private void updateMediumThings() {
    try {
      if (Assets.mediumThings[data.stage].length == 0) {
        return;
      }

      try {
        int count;
        if (data.stage == 0) {
          count = data.particles.length;
        } else {
          count = 1;
        }

        for (int n = 0; n < count; n++) {
          StateRecord rec = data.particles[n];
          Sprite sprite = Assets.mediumThings[data.stage][rec.width];
          int width = sprite.bounds.width();
          int height = sprite.bounds.height();
          if (rec.state < 320) {

            if (data.stage == 0) {
              rec.state += data.scrollSpeed;
            } else {
              rec.state += data.scrollSpeed + 1;
            }

          } else {

            if (Utils.randomInt(1) == 1) {
              rec.width = Utils.randomInt(Assets.mediumThings[data.stage].length - 1);
              rec.timer = -width / 2 + Utils.randomInt(240);
              rec.state = -height - 20 - Utils.randomInt(320);
            }

          }
        }
      } catch (Exception ex) {
        throw new Exception(new StringBuffer(">update_medium_things ").append(ex.toString()).toString());
      }
    } catch (Throwable throwable) {
      throw sneakyThrow(throwable);
    }
  }

  private void renderSmallThings(Graphics graphics, Rect clip) {

    if (Assets.smallThings[data.stage].length == 0) {
      return;
    }
    int count;
    if (data.stage == 0) {
      count = data.coins.length;
    } else {
      count = 1;
    }

    for (int n = 0; n < count; n++) {
      StateRecord rec = data.coins[n];
      Sprite sprite = Assets.smallThings[data.stage][rec.width];
      int height = sprite.bounds.height();
      if (rec.state >= -height && rec.state < 320) {
        sprite.draw(graphics, rec.timer, rec.state, 0, 0, clip);
      }
    }
  }

  /**
   * Same as the medium layer, using data.coins.
   */
  private void updateSmallThings() {
    try {
      if (Assets.smallThings[data.stage].length == 0) {
        return;
      }
      try {
        int count;

        if (data.stage == 0) {
          count = data.coins.length;
        } else {
          count = 1;
        }

        for (int n = 0; n < count; n++) {
          StateRecord rec = data.coins[n];
          Sprite sprite = Assets.smallThings[data.stage][rec.width];
          int width = sprite.bounds.width();
          int height = sprite.bounds.height();
          if (rec.state < 320) {
            if (data.stage == 0) {
              rec.state += data.scrollSpeed;
            } else {
              rec.state += data.scrollSpeed + 1;
            }
          } else if (Utils.randomInt(1) == 1) {
            rec.width = Utils.randomInt(Assets.smallThings[data.stage].length - 1);
            rec.timer = -width / 2 + Utils.randomInt(240);
            rec.state = -height - 20 - Utils.randomInt(320);
          }
        }
      } catch (Exception ex) {
        throw new Exception(new StringBuffer(">update_small_things ").append(ex.toString()).toString());
      }
    } catch (Throwable throwable) {
      throw sneakyThrow(throwable);
    }
  }

  /**
   * Clouds are drawn after all actors, so they pass over them; a stage beyond the cloud table has
   * none.
   */
  private void renderClouds(Graphics graphics, Rect clip) {
    try {
      try {
        if (this.data.stage >= Assets.clouds.length) {
          return;
        }

        for (int i = 0; i < this.data.blocks.length; i++) {
          StateRecord rec = this.data.blocks[i];
          FrameAnimation anim;
          int height = (anim = Assets.clouds[this.data.stage][rec.width]).getCurrentHeight();
          if (rec.state >= -height && rec.state < 320) {
            anim.paint(graphics, rec.timer, rec.state, 5, 0, clip);
          }
        }
      } catch (Exception ex) {
        throw new Exception(new StringBuffer(">render_clouds ").append(ex.toString()).toString());
      }
    } catch (Throwable throwable) {
      throw sneakyThrow(throwable);
    }
  }

  private void updateClouds() {
    try {
      if (this.data.stage >= Assets.clouds.length) {
        return;
      }

      try {
        for (int i = 0; i < this.data.blocks.length; i++) {
          StateRecord rec = this.data.blocks[i];
          FrameAnimation anim;
          (anim = Assets.clouds[this.data.stage][rec.width]).advance();
          if (rec.state < 320) {

            // Clouds outrun the ground by 1 plus their own extra speed, set to 3 on respawn.
            rec.state += this.data.scrollSpeed + 1 + rec.lives;

            continue;
          }

          if (Utils.randomInt(1) == 1) {
            rec.width = Utils.randomInt(Assets.clouds[this.data.stage].length - 1);
            int width = anim.getCurrentWidth();
            int height = anim.getCurrentHeight();
            rec.timer = Utils.randomInt(240 - width);
            rec.state = -height - 20 - Utils.randomInt(320);
            rec.lives = 3;
          }
        }
      } catch (Exception ex) {
        throw new Exception(new StringBuffer(">update_clouds ").append(ex.toString()).toString());
      }
    } catch (Throwable throwable) {
      throw sneakyThrow(throwable);
    }
  }

  /**
   * Stacks status icons down the left edge from y 18, each row adding its sprite height plus 2:
   * shield with seconds left, spread level, mega shots and rockets with their counts.
   */
  private void renderBonusInfo(Graphics graphics, Rect clip) {
    try {
      int i = 18;
      try {
        if (data.shield != -1) {
          Sprite sprite;
          (sprite = Assets.bonusSprites[1]).draw(graphics, 1, 18, 0, 0, ScreenRes.screenRect);
          Utils.setClip(graphics, clip);
          graphics.setFont(ScreenRes.smallFont);
          // Seconds left rounded up: 30000 minus 12500 elapsed gives (17500 + 999) / 1000 = 18.
          long remaining = (shieldDurations[data.shield] - (getGameTime() - this.data.shieldStartTime) + 999L) / 1000L;
          String text = new StringBuffer().append(remaining).toString();
          Sprite sprite1 = sprite;
          Utils.drawShadowText(text, graphics, 6 + sprite.bounds.width(), 20, 0, 16777215);

          Sprite sprite2 = sprite;
          i += (sprite.bounds.height() + 2);
        }

        // Spread n uses bonus sprite 4 + n - 2, the same sprite as the pickup that set it (types
        // 4..7 set spread 2..5).
        if (data.hero.health > 1) {
          Sprite sprite;
          (sprite = Assets.bonusSprites[4 + data.hero.health - 2]).draw(graphics, 1, i, 0, 0, ScreenRes.screenRect);
          Sprite sprite1 = sprite;
          i += (sprite.bounds.height() + 2);
        }

        if (data.megaShots > 0) {
          Sprite sprite;
          (sprite = Assets.bonusSprites[3]).draw(graphics, 1, i, 0, 0, ScreenRes.screenRect);
          Utils.setClip(graphics, clip);
          graphics.setFont(ScreenRes.smallFont);
          String text = new StringBuffer().append(data.megaShots).toString();
          Sprite sprite1 = sprite;
          Utils.drawShadowText(text, graphics, 6 + sprite.bounds.width(), i + 2, 0, 16777215);

          Sprite sprite2 = sprite;
          i += (sprite.bounds.height() + 2);
        }

        if (this.data.rockets <= 0) {
          return;
        }

        Sprite sprite1;
        (sprite1 = Assets.bonusSprites[2]).draw(graphics, 1, i, 0, 0, ScreenRes.screenRect);
        Utils.setClip(graphics, clip);
        graphics.setFont(ScreenRes.smallFont);
        String text = new StringBuffer().append(data.rockets).toString();
        Sprite sprite2 = sprite1;
        Utils.drawShadowText(text, graphics, 6 + sprite1.bounds.width(), i + 2, 0, 16777215);

      } catch (Exception ex) {
        throw new Exception(new StringBuffer(">render_bonus_info ").append(ex.toString()).toString());
      }
    } catch (Throwable throwable) {
      throw sneakyThrow(throwable);
    }
  }

  /**
   * Draws the single pickup when its type is a valid sprite index and it is within half a sprite
   * of the screen vertically.
   */
  private void renderBonus(Graphics graphics, Rect clip) {
    try {
      StateRecord rec = null;

      try {
        if ((rec = this.data.bonus).width >= 0 && rec.width < Assets.bonusSprites.length) {

          Sprite sprite = Assets.bonusSprites[rec.width];

          int height = sprite.bounds.height();

          if (rec.state >= -height / 2 && rec.state < 320 + height / 2) {
            sprite.draw(graphics, rec.timer, rec.state, 5, 0, clip);
          }
        }
      } catch (Exception ex) {
        throw new Exception(new StringBuffer(">render_bonus o.iType=").append(rec.width).append(" ").append(ex.toString()).toString());
      }
    } catch (Throwable throwable) {
      throw sneakyThrow(throwable);
    }
  }

  /**
   * Moves the pickup down by the scroll speed plus its own speed, jittering x. Once at 320 or
   * below, whether it fell off or was collected (doWorldInteraction sets 320), it respawns with a
   * random type, x kept on screen, y above the top and speed 1 + randomInt(2).
   */
  private void updateBonus() {
    try {
      try {
        StateRecord rec = this.data.bonus;
        if (rec.state < 320) {
          rec.state += this.data.scrollSpeed + rec.lives;
          rec.timer += Utils.randomInt(2) - 1;
        } else {
          rec.width = Utils.randomInt(Assets.bonusSprites.length - 1);
          Sprite sprite = Assets.bonusSprites[rec.width];
          int width = sprite.bounds.width();
          int height = sprite.bounds.height();

          rec.timer = Utils.randomInt(240 - width) + width / 2;
          rec.state = -height / 2 - Utils.randomInt(320);
          rec.lives = 1 + Utils.randomInt(2);
        }

      } catch (Exception ex) {
        throw new Exception(new StringBuffer(">update_bonus ").append(ex.toString()).toString());
      }
    } catch (Throwable throwable) {
      throw sneakyThrow(throwable);
    }
  }

  /**
   * Centre-based box overlap with strict edges. Example: widths 20 and 10 give a limit of 15, so
   * centres 14 px apart hit and 15 px apart do not; heights work the same way.
   */
  private static boolean checkCollision(int x1, int y1, Sprite sprite1, int x2, int y2, Sprite sprite2) {
    boolean hit = false;

    int w1 = sprite1.bounds.width();
    int h1 = sprite1.bounds.height();

    int w2 = sprite2.bounds.width();
    int h2 = sprite2.bounds.height();

    int dx = Math.abs(x1 - x2);
    int dy = Math.abs(y1 - y2);

    int halfW = (w1 + w2) / 2;
    int halfH = (h1 + h2) / 2;

    if (dx < halfW && dy < halfH) {
      hit = true;
    }

    return hit;
  }

  private void removeEffect(int index) {
    this.data.listB.removeElementAt(index);
  }

  /**
   * Every removal of a player shot must come through here: hero.speed counts live shots and
   * firePlayerShot refuses to fire while it is above 0.
   */
  private void removePlayerAmmo(int index) {
    this.data.hero.speed--;
    this.data.items.removeElementAt(index);
  }

  /**
   * An enemy shot's kind is its shooter's id (ground n, flying 1000 + n, boss 5000). The first
   * ship found with that id has its live-shot count in speed lowered, re-enabling its fire; a
   * detached shot (kind Integer.MIN_VALUE) matches none.
   */
  private void removeEnemyShot(int index) {
    StateRecord rec = (StateRecord) this.data.effects.elementAt(index);
    for (int n = 0; n < this.data.groundEnemies.size(); n++) {
      StateRecord rec1;
      if ((rec1 = (StateRecord) this.data.groundEnemies.elementAt(n)).x == rec.kind) {
        rec1.speed--;
        break;
      }
    }

    for (int n = 0; n < this.data.flyEnemies.size(); n++) {
      StateRecord rec1;
      if ((rec1 = (StateRecord) this.data.flyEnemies.elementAt(n)).x == rec.kind) {
        rec1.speed--;
        break;
      }
    }

    StateRecord rec1;
    if ((rec1 = this.data.boss).x == rec.kind) {
      rec1.speed--;
    }

    this.data.effects.removeElementAt(index);
  }

  /**
   * Called when a shooter dies: its shots keep flying but no longer name it, so their later
   * removal adjusts no ship.
   */
  private void detachShots(int kind) {
    for (int n = 0; n < this.data.effects.size(); n++) {
      StateRecord rec;
      if ((rec = (StateRecord) this.data.effects.elementAt(n)).kind == kind) {
        rec.kind = Integer.MIN_VALUE;
      }
    }
  }

  /**
   * Five bursts of seven effects at random offsets (randomInt(80) - 40 on each axis) around rec,
   * 35 effects in all.
   */
  private void spawnHitEffects(StateRecord rec) {
    for (int i = 0; i < 5; i++) {
      spawnEffects(0, rec, rec, Utils.randomInt(80) - 40,
                   Utils.randomInt(80) - 40);
    }
  }

  /**
   * Applies an enemy shot's damage to hero health and returns true when the hero died. A surviving
   * hit shows one effect and a sound; a fatal one stops movement, spawns the 35-effect burst and
   * stamps lastFireTime, which mutes smaller sounds for 750 ms.
   */
  private boolean onPlayerDamaged(StateRecord rec) {
    StateRecord hero = this.data.hero;
    hero.ammo -= rec.ammo;
    boolean result;
    if (hero.ammo > 0) {
      result = false;
      spawnEffect(0, hero, rec, 0, 0);

      if (System.currentTimeMillis() - this.lastFireTime > 750L) {
        Sounds.boomSmallAlias.play();
      }

    } else {
      hero.score = 0;
      hero.lives = 0;
      spawnHitEffects(hero);
      this.lastFireTime = System.currentTimeMillis();
      Sounds.boomBigAlias.play();
      result = true;
    }
    return result;
  }

  /**
   * Creates an effect of type at target's position plus (dx, dy), tagged with source's id and
   * stamped with game time; updateEffects drops it 500 ms later. Callers may set a drift through
   * the returned record's score and lives.
   */
  private StateRecord spawnEffect(int type, StateRecord source, StateRecord target, int dx, int dy) {
    StateRecord effect;
    (effect = new StateRecord()).kind = source.x;
    effect.width = type;
    effect.timer = target.timer + dx;
    effect.state = target.state + dy;
    effect.timeA = this.getGameTime();
    data.listB.addElement(effect);
    return effect;
  }

  // Spawns a burst of seven scattered effects and returns how many were added.
  private int spawnEffects(int type, StateRecord source, StateRecord target, int dx, int dy) {
    for (int n = 0; n < 7; n++) {
      spawnEffect(type, source, target, dx + Utils.randomInt(30) - 15, dy +
                  Utils.randomInt(30) - 15);
    }
    return 7;
  }

  /**
   * Resolves hits once per frame in four phases, numbered by step: player shots against ground and
   * flying enemies, against the boss, against enemy shots, and, when flag is true, pickups and
   * enemy shots against the hero. Lists are walked backwards so removals do not skip entries.
   */
  private void doWorldInteraction(boolean flag) {
    try {
      int step = -1;
      try {
        step = 0;
        Sprite heroSprite = Constants2.playerSprites[this.data.hero.x][this.data.hero.width];

        int heroX = this.data.hero.timer;
        int heroY = this.data.hero.state;

        step = 1;
        for (int n = this.data.items.size() - 1; n >= 0; n--) {
          StateRecord rec = (StateRecord) this.data.items.elementAt(n);
          FrameAnimation anim;
          Sprite sprite = (anim = playerAmmoAnims[rec.width]).getCurrentFrame();

          boolean removed = false;

          for (int m = this.data.groundEnemies.size() - 1; m >= 0; m--) {
            StateRecord rec1 = (StateRecord) this.data.groundEnemies.elementAt(m);
            FrameAnimation anim1;
            Sprite sprite1 = (anim1 = groundEnemyAnims[rec1.width]).getCurrentFrame();

            // A shot can damage several enemies in one frame; removed only marks that it hit
            // something.
            if (checkCollision(rec1.timer, rec1.state, sprite1, rec.timer, rec.state, sprite)) {
              removed = true;
              int enemyIndex = m;
              StateRecord rec3 = (StateRecord) data.groundEnemies.elementAt(enemyIndex);
              // Enemy health is reduced by the shot's damage. A survivor scores a tenth of that
              // damage and shows one hit effect, or three scattered ones past wave state 8.
              rec3.ammo -= rec.ammo;

              if (rec3.ammo > 0) {

                addScore(rec.ammo);
                if (data.flags > 8) {
                  for (int k = 0; k < 3; k++) {
                    spawnEffect(0, rec3, rec, Utils.randomInt(20), Utils.randomInt(20));
                  }
                } else {
                  spawnEffect(0, rec3, rec, 0, 0);
                }

                if (System.currentTimeMillis() - lastFireTime > 750L) {
                  Sounds.boomSmallAlias.play();
                }

              } else {

                // A kill detaches the enemy's shots, removes it and scores five times its maximum
                // health, tenth-rounded: 300 gives 150 points. Its burst is seven effects, or
                // three bursts past wave state 8.
                int removeIndex = enemyIndex;

                StateRecord rec5 = (StateRecord) data.groundEnemies.elementAt(removeIndex);

                detachShots(rec5.x);
                data.groundEnemies.removeElementAt(removeIndex);
                addScore(rec5.level * 5);
                if (data.flags > 8) {
                  for (int k = 0; k < 3; k++) {
                    spawnEffects(2, rec3, rec, Utils.randomInt(20), Utils.randomInt(20));
                  }
                } else {
                  spawnEffects(2, rec3, rec, 0, 0);
                }

                lastFireTime = System.currentTimeMillis();
                Sounds.boomAlias.play();

              }
            }
          }

          for (int m = this.data.flyEnemies.size() - 1; m >= 0; m--) {
            StateRecord rec1 = (StateRecord) this.data.flyEnemies.elementAt(m);
            FrameAnimation anim1;
            Sprite sprite2 = (anim1 = flyEnemyAnims[rec1.width]).getCurrentFrame();

            if (checkCollision(rec1.timer, rec1.state, sprite2, rec.timer, rec.state, sprite)) {

              removed = true;

              int enemyIndex = m;
              StateRecord rec3 = (StateRecord) data.flyEnemies.elementAt(enemyIndex);
              rec3.ammo -= rec.ammo;
              if (rec3.ammo > 0) {
                addScore(rec.ammo);
                if (data.flags > 8) {
                  for (int k = 0; k < 3; k++) {
                    spawnEffect(0, rec3, rec, Utils.randomInt(20),
                                     Utils.randomInt(20));
                  }
                } else {
                  spawnEffect(0, rec3, rec, 0, 0);
                }

                if (System.currentTimeMillis() - lastFireTime > 750L) {
                  Sounds.boomSmallAlias.play();
                }

              } else {
                int removeIndex = enemyIndex;
                StateRecord rec5 = (StateRecord) data.flyEnemies.elementAt(removeIndex);
                detachShots(rec5.x);
                data.flyEnemies.removeElementAt(removeIndex);
                addScore(rec5.level * 5);

                if (data.flags > 8) {
                  for (int k = 0; k < 3; k++) {
                    spawnEffects(2, rec3, rec, Utils.randomInt(20), Utils.randomInt(20));
                  }
                } else {
                  spawnEffects(2, rec3, rec, 0, 0);
                }

                lastFireTime = System.currentTimeMillis();
                Sounds.boomAlias2.play();

              }
            }
          }

          // Type 3 shots pierce and are kept after hitting; others are removed with a small
          // effect.
          if (removed && rec.width != 3) {

            removePlayerAmmo(n);
            spawnEffect(0, rec, rec, 0, 0);

          }

        }

        step = 2;
        // The boss only takes hits in wave state 13 while alive (level > 0).
        if (this.data.flags == 13 && this.data.boss.level > 0) {
          for (int n = this.data.items.size() - 1; n >= 0; n--) {
            StateRecord rec = (StateRecord) this.data.items.elementAt(n);
            FrameAnimation anim;
            Sprite sprite = (anim = playerAmmoAnims[rec.width]).getCurrentFrame();

            StateRecord rec1 = this.data.boss;

            int stage = this.data.stage;
            Sprite sprite1 = Constants2.bossSprites[stage];

            if (checkCollision(rec1.timer, rec1.state, sprite1, rec.timer, rec.state, sprite)) {
              StateRecord rec3 = this.data.boss;
              rec3.ammo -= rec.ammo;

              if (rec3.ammo > 0) {

                addScore(rec.ammo);
                // A non-lethal boss hit moves the shot 40 px further up.
                rec.state -= 40;
                if (data.flags > 8) {
                  for (int k = 0; k < 3; k++) {
                    spawnEffect(0, rec3, rec, Utils.randomInt(20), Utils.randomInt(20));
                  }
                } else {
                  spawnEffect(0, rec3, rec, 0, 0);
                }

                if (System.currentTimeMillis() - lastFireTime > 750L) {
                  Sounds.boomSmallAlias.play();
                }

              } else {

                StateRecord rec5 = data.boss;

                if (data.flags > 8) {
                  for (int k = 0; k < 10; k++) {
                    spawnEffects(2, rec5, rec, Utils.randomInt(50), Utils.randomInt(50));
                  }
                } else {
                  spawnEffects(2, rec5, rec, 0, 0);
                }

                lastFireTime = System.currentTimeMillis();
                Sounds.boomAlias2.play();

                // level -1 marks the boss dead: rendering, updates and this phase skip it, and
                // wave state 13 moves on once its health is gone and enemy shots and effects have
                // cleared.
                data.boss.level = -1;
              }

              if (rec.width != 3) {
                removePlayerAmmo(n);
                spawnEffect(0, rec, rec, 0, 0);

              }
            }
          }
        }

        step = 3;

        // Enemy shots touching player shots are cancelled together; the enemy shot goes through
        // removeEnemyShot so its shooter may fire again, and scores a tenth of its damage. Type 3
        // player shots survive.
        for (int n = this.data.effects.size() - 1; n >= 0; n--) {
          StateRecord rec = (StateRecord) this.data.effects.elementAt(n);
          FrameAnimation anim;
          Sprite sprite = (anim = enemyAmmoAnims[rec.width]).getCurrentFrame();

          boolean removed = false;

          for (int m = this.data.items.size() - 1; m >= 0; m--) {
            StateRecord rec1 = (StateRecord) this.data.items.elementAt(m);
            FrameAnimation anim1;
            Sprite sprite1 = (anim1 = playerAmmoAnims[rec1.width]).getCurrentFrame();

            if (checkCollision(rec.timer, rec.state, sprite, rec1.timer, rec1.state, sprite1)) {
              if (rec1.width != 3) {
                removePlayerAmmo(m);
                spawnEffect(0, rec1, rec, 0, 0);
              }

              removed = true;
            }

          }

          if (removed) {
            removeEnemyShot(n);

            spawnEffect(0, rec, rec, 0, 0);

            addScore(rec.ammo);

            if (System.currentTimeMillis() - this.lastFireTime > 750L) {
              Sounds.boomSmallAlias.play();
            }

          }

        }

        step = 4;

        if (flag) {
          // A pickup at or below 320 is off screen or already collected.
          if (this.data.bonus.state >= 320) {
            return;
          }

          if (checkCollision(heroX, heroY, heroSprite, this.data.bonus.timer, this.data.bonus.state, Assets.bonusSprites[this.data.bonus.width])) {
            // Setting 320 hides the pickup and makes updateBonus respawn it.
            data.bonus.state = 320;

            int bonusType = this.data.bonus.width;
            try {
              switch (bonusType) {
                case 0:
                  recoverPlayer();
                  break;
                case 1:
                  data.shield = 0;
                  data.shieldStartTime = getGameTime();
                  break;
                case 2:
                  // A rocket pickup switches to type 1 with spread 1 unless the ship already fires
                  // type 1, or fires type 3 with mega shots left; the stock grows either way.
                  if ((data.hero.angle != 3 || data.megaShots <= 0) && data.hero.angle != 1) {
                    data.hero.health = 1;
                    data.hero.angle = 1;
                  }

                  data.rockets += ammoPickupValue;
                  break;
                case 3:
                  data.hero.angle = 3;
                  data.megaShots += megaShotPickupValue;
                  break;
                case 4:
                  data.hero.health = 2;
                  break;
                case 5:
                  data.hero.health = 3;
                  break;
                case 6:
                  data.hero.health = 4;
                  break;
                case 7:
                  data.hero.health = 5;
                  break;
              }

              if (System.currentTimeMillis() - lastFireTime > 750L) {
                Sounds.bonusAlias.play();
              }

            } catch (Exception ex) {
              throw new Exception(new StringBuffer(">bonus_catched ").append(ex.toString()).toString());
            }
          }

          for (int n = this.data.effects.size() - 1; n >= 0; n--) {
            StateRecord rec = (StateRecord) this.data.effects.elementAt(n);
            FrameAnimation anim;
            FrameAnimation anim1 = anim = enemyAmmoAnims[rec.width];
            FrameAnimation anim2 = anim;
            Sprite sprite = anim.getCurrentFrame();

            // Each enemy shot touching the hero is removed. Without a shield it deals damage and a
            // fatal hit switches to the death mode and ends the method; with a shield only a
            // shield effect and sound appear.
            if (checkCollision(heroX, heroY, heroSprite, rec.timer, rec.state, sprite)) {
              removeEnemyShot(n);

              if (data.shield == -1) {
                if (onPlayerDamaged(rec)) {
                  setState(5);
                  return;
                }
              } else {
                spawnEffect(1, this.data.hero, rec, 0, 0);

                if (System.currentTimeMillis() - this.lastFireTime > 750L) {
                  Sounds.shieldHitSound.play();
                }

              }
            }
          }

          return;
        }
      } catch (Exception ex) {
        throw new Exception(new StringBuffer(">doWordlInteraction c=").append(step).append(" ").append(ex.toString()).toString());
      }
    } catch (Throwable throwable) {
      throw sneakyThrow(throwable);
    }
  }

  /**
   * Shots moving up (lives 0 or less) are drawn with transform 16384, those moving down with 0;
   * the shadow is offset diagonally by rec.index.
   */
  private void renderEnemyAmmo(Graphics graphics, Rect clip) {
    try {
      try {
        for (int i = 0; i < this.data.effects.size(); i++) {
          StateRecord rec;
          int x = (rec = (StateRecord) this.data.effects.elementAt(i)).timer;
          int y = rec.state;
          int flipFlag;

          if (rec.lives > 0) {
            flipFlag = 0;
          } else {
            flipFlag = 16384;
          }

          FrameAnimation anim = enemyAmmoAnims[rec.width];
          Sprite sprite;
          (sprite = enemyAmmoShadows[rec.width]).draw(graphics, x + rec.index, y + rec.index, 5, flipFlag, clip);
          anim.paint(graphics, x, y, 5, flipFlag, clip);
        }

      } catch (Exception ex) {
        throw new Exception(new StringBuffer(">render_enemy_ammo ").append(ex.toString()).toString());
      }
    } catch (Throwable throwable) {
      throw sneakyThrow(throwable);
    }
  }

  private void updateEnemyAmmo() {
    try {
      try {
        // Iterates backwards because removeEnemyShot deletes at i.
        for (int i = this.data.effects.size() - 1; i >= 0; i--) {
          StateRecord rec = (StateRecord) this.data.effects.elementAt(i);
          FrameAnimation anim;
          (anim = enemyAmmoAnims[rec.width]).advance();

          rec.timer += rec.score;
          rec.state += rec.lives;

          // On stage 1 enemy shots move one extra pixel per frame in their vertical direction.
          if (this.data.stage == 1) {

            if (rec.lives > 0) {

              rec.state++;

            } else if (rec.lives < 0) {

              rec.state--;

            }
          }

          FrameAnimation anim1 = anim;
          Sprite sprite = anim.getCurrentFrame();
          int halfW = (sprite.bounds.width() + 1) / 2;
          int halfH = (sprite.bounds.height() + 1) / 2;

          // Same off-screen margins as player shots.
          if (rec.timer < -halfW || rec.timer > halfW + 240 || rec.state < -halfH + 10 || rec.state > halfH + 310) {
            removeEnemyShot(i);
          }

          switch (rec.width) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 5:
              if (Utils.randomInt(3) == 3) {
                rec.index = Math.max(10, Math.min(20, rec.index + Utils.randomInt(2) - 1));

              }
              break;

            case 4:
              // Type 4 (and likewise 6) shrinks its shadow offset by 2 per frame and at 1 becomes
              // type 5 (or 7), keeping the direction sign with the new type's speed. Example:
              // offset 9 goes 7, 5, 3, 1.
              rec.index = Math.max(1, rec.index - 2);

              if (rec.index == 1) {
                rec.width = 5;
                rec.lives = rec.lives >= 0 ? enemyAmmoSpeed[rec.width] : -enemyAmmoSpeed[rec.width];

              }

              break;

            case 6:
              rec.index = Math.max(1, rec.index - 2);

              if (rec.index == 1) {
                rec.width = 7;
                rec.lives = rec.lives >= 0 ? enemyAmmoSpeed[rec.width] : -enemyAmmoSpeed[rec.width];

              }

              break;

            case 7:
              // Type 7 homes in on the hero horizontally one pixel per frame.
              if (this.data.hero.timer < rec.timer) {
                rec.score = -1;
              } else if (this.data.hero.timer > rec.timer) {
                rec.score = 1;
              } else if (this.data.hero.timer == rec.timer) {
                rec.score = 0;
              }

              if (Utils.randomInt(3) == 3) {
                rec.index = Math.max(10, Math.min(20, rec.index + Utils.randomInt(2) - 1));
              }

              break;

          }
        }

      } catch (Exception ex) {
        throw new Exception(new StringBuffer(">update_EnemyAmmo ").append(ex.toString()).toString());
      }
    } catch (Throwable throwable) {
      throw sneakyThrow(throwable);
    }
  }

  /**
   * Fires one aimed shot for an enemy or the boss and returns it, or null when the shooter has no
   * shot type (angle -1), still has a live shot, is cooling down, or has an unknown y tag.
   */
  private StateRecord fireEnemyShot(StateRecord rec) {

    if (rec.angle == -1) {
      return null;
    }

    if (rec.speed > 0) {
      return null;
    }

    // Cooldown since the last shot is 2000 - 500 * difficulty ms of game time: 2 s at difficulty
    // 0, 1 s at 2. timeC of Long.MIN_VALUE means never fired.
    if (rec.timeC != Long.MIN_VALUE && this.getGameTime() - rec.timeC <
        2000 - this.data.difficulty * 500) {
      return null;
    }

    rec.timeC = this.getGameTime();

    StateRecord rec2;
    (rec2 = new StateRecord()).kind = rec.x;
    rec2.width = rec.angle;
    rec2.y = 14;
    rec2.timer = rec.timer;
    int shooterHeight;

    // The shooter's y tag picks its size source and damage bonus per difficulty: 11 flying (+10),
    // 12 ground (+5), 100 boss (+15).
    switch (rec.y) {
      case 11:
        FrameAnimation anim;
        (anim = flyEnemyAnims[rec.width]).getCurrentWidth();
        shooterHeight = anim.getCurrentHeight();
        rec2.ammo = enemyAmmoDamage[rec2.width] + 10 * data.difficulty;

        break;
      case 12:
        FrameAnimation anim2;
        (anim2 = groundEnemyAnims[rec.width]).getCurrentWidth();
        shooterHeight = anim2.getCurrentHeight();
        rec2.ammo = enemyAmmoDamage[rec2.width] + 5 * data.difficulty;

        break;
      case 100:
        int stage = this.data.stage;
        Sprite sprite = Constants2.bossSprites[stage];
        shooterHeight = sprite.bounds.height();
        rec2.ammo = enemyAmmoDamage[rec2.width] + 15 * data.difficulty;

        break;

      default:
        return null;
    }

    int dx = this.data.hero.timer - rec.timer;
    int dy;

    // lives is the type's speed toward the hero and score = dx * lives / dy. Example: hero 60 px
    // right and 120 px below, speed 4, gives steps (2, 4). Shots start at the edge facing the hero
    // shifted 10 px up; on the same row they move sideways at (speed + 3) / 4, and with the hero
    // at the same spot straight down.
    if ((dy = this.data.hero.state - rec.state) > 0) {
      rec2.lives = enemyAmmoSpeed[rec.angle];
      rec2.score = dx * rec2.lives / dy;
      rec2.state = rec.state + shooterHeight / 2 - 10;
    } else if (dy < 0) {
      rec2.lives = -enemyAmmoSpeed[rec.angle];
      rec2.score = dx * rec2.lives / dy;
      rec2.state = rec.state - shooterHeight / 2 - 10;
    } else if (dx > 0) {
      rec2.score = (enemyAmmoSpeed[rec.angle] + 3) / 4;
      rec2.lives = dy * rec2.score / dx;
      rec2.state = rec.state;
    } else if (dx < 0) {
      rec2.score = -(enemyAmmoSpeed[rec.angle] + 3) / 4;
      rec2.lives = dy * rec2.score / dx;
      rec2.state = rec.state;
    } else {
      rec2.lives = enemyAmmoSpeed[rec.angle];
      rec2.score = 0;
      rec2.state = rec.state;
    }

    // Boss shots always start at the boss's centre y.
    if (rec.y == 100) {
      rec2.state = rec.state;
    }

    rec2.index = rec.index;
    rec2.timeA = this.getGameTime();
    this.data.effects.addElement(rec2);
    // Counts the live shot; removeEnemyShot lowers it again.
    rec.speed++;
    return rec2;
  }

  /**
   * Draws visible ground enemies with transform 0 when the hero is below them, 16384 otherwise,
   * and a health bar above each.
   */
  private void renderGroundEnemies(Graphics graphics, Rect clip) {
    int size = this.data.groundEnemies.size();

    for (int i = 0; i < size; i++) {
      StateRecord rec = (StateRecord) this.data.groundEnemies.elementAt(i);
      FrameAnimation anim;
      int height = (anim = groundEnemyAnims[rec.width]).getCurrentHeight();

      if (rec.state >= -height / 2 && rec.state <= 319 + height / 2) {
        int dx;
        int flipFlag;

        if ((dx = this.data.hero.state - rec.state) > 0) {
          flipFlag = 0;
        } else {
          flipFlag = 16384;
        }

        anim.paint(graphics, rec.timer, rec.state, 5, flipFlag, ScreenRes.screenRect);

        // Bars are wider later in a level: 100 px in the boss wave, 50 px from wave state 9
        // otherwise, 20 px before.
        int barMax;
        if (this.data.flags == 13) {
          barMax = 100;
        } else if (this.data.flags >= 9) {
          barMax = 50;
        } else {
          barMax = 20;
        }
        renderHealthBar(graphics, clip, rec.level, rec.ammo, rec.timer, rec.state -
                        anim.getCurrentHeight() / 2 - 3, barMax);

      }
    }
  }

  /**
   * Only enemies with health above 0 are moved, fired and smoked.
   */
  private void updateGroundEnemies() {
    try {
      try {
        if (Constants2.groundEnemyAnims.length == 0) {
          return;
        }
        boolean hasFired = false;
        int size = data.groundEnemies.size();

        for (int n = 0; n < size; n++) {
          StateRecord rec;

          if ((rec = (StateRecord) data.groundEnemies.elementAt(n)).ammo > 0) {
            FrameAnimation anim;
            int width = (anim = Constants2.groundEnemyAnims[rec.width]).getCurrentWidth();
            int height = anim.getCurrentHeight();
            int dy = this.data.hero.state - rec.state;

            // At most one enemy fires per frame: the first in list order whose fireEnemyShot
            // succeeds. It then gets a 2 px vertical step away from the hero, which the rules
            // below may replace in the same frame.
            if (!hasFired && fireEnemyShot(rec) != null) {
              if (dy > 0) {
                rec.lives = -2;
              } else {
                rec.lives = 2;
              }

              hasFired = true;

            }
            // Near a side edge the x step becomes 5 px back toward the middle.
            if (rec.timer < width / 2) {

              rec.score = 5;

            } else if (rec.timer > 239 - width / 2) {

              rec.score = -5;

            }
            // When enemy and hero are in the same half (split at y 160) the enemy moves 10 px per
            // frame toward the other half. Otherwise, near or past the top or bottom edge a 2 px
            // step turns it back, snapping it to half a sprite outside when further out.
            if (rec.state > 160 && this.data.hero.state > 160) {

              rec.lives = -10;

            } else if (rec.state < 160 && this.data.hero.state < 160) {

              rec.lives = 10;

            } else if (rec.state < -height / 2) {

              rec.lives = 2;
              rec.state = -height / 2;

            } else if (rec.state > 319 + height / 2) {

              rec.lives = -2;
              rec.state = 319 + height / 2;

            } else if (rec.state < height / 2) {

              rec.lives = 2;

            } else if (rec.state > 319 - height / 2) {

              rec.lives = -2;

            }
            rec.timer += rec.score;
            rec.state += rec.lives;

            anim.advance();
            spawnSmoke(rec);

          }
        }
      } catch (Exception ex) {
        throw new Exception(new StringBuffer(">update_ground_enemies ").append(ex.toString()).toString());
      }
    } catch (Throwable throwable) {
      throw sneakyThrow(throwable);
    }
  }

  /**
   * Flying enemies use left, right or straight animations and shadows by the sign of their x step;
   * visibility, transform and health bars follow the ground rules.
   */
  private void renderFlyEnemies(Graphics graphics, Rect clip) {
    try {
      try {
        int size = this.data.flyEnemies.size();
        for (int i = 0; i < size; i++) {
          StateRecord rec;
          FrameAnimation anim;
          if ((rec = (StateRecord) data.flyEnemies.elementAt(i)).score < 0) {
            anim = flyEnemyLeftAnims[rec.width];
          } else if (rec.score > 0) {
            anim = flyEnemyRightAnims[rec.width];
          } else {
            anim = Constants2.flyEnemyAnims[rec.width];
          }

          FrameAnimation anim1;
          if (rec.score < 0) {
            anim1 = flyEnemyLeftShadows[rec.width];
          } else if (rec.score > 0) {
            anim1 = flyEnemyRightShadows[rec.width];
          } else {
            anim1 = flyEnemyShadows[rec.width];
          }

          int height = anim.getCurrentHeight();

          if (rec.state >= -height / 2 && rec.state <= 319 + height / 2) {

            int dx;
            int flipFlag;

            if ((dx = this.data.hero.state - rec.state) > 0) {
              flipFlag = 0;
            } else {
              flipFlag = 16384;
            }

            anim1.paint(graphics, rec.timer + rec.index, rec.state +
                        rec.index, 5, flipFlag, ScreenRes.screenRect);
            anim.paint(graphics, rec.timer, rec.state, 5, flipFlag, ScreenRes.screenRect);

            int barMax;

            if (this.data.flags == 13) {
              barMax = 100;
            } else if (this.data.flags >= 9) {
              barMax = 50;
            } else {
              barMax = 20;
            }

            renderHealthBar(graphics, clip, rec.level, rec.ammo, rec.timer,
                            rec.state - anim.getCurrentHeight() / 2 - 3, barMax);

          }
        }
      } catch (Exception ex) {
        throw new Exception(new StringBuffer(">render_fly_enemies ").append(ex.toString()).toString());
      }
    } catch (Throwable throwable) {
      throw sneakyThrow(throwable);
    }
  }

  /**
   * Ground waves in a level number level % type count + 1. Example: 3 types at level 4 gives 4 % 3
   * = 1, done after 2 waves.
   */
  private boolean groundWavesDone() {
    if (this.data.groundCount > this.data.level % Constants2.groundEnemyAnims.length) {
      return true;
    }
    return false;
  }

  /**
   * Same rule for flying waves, counted in data.cursor.
   */
  private boolean flyWavesDone() {
    if (this.data.cursor > this.data.level % flyEnemyAnims.length) {
      return true;
    }
    return false;
  }

  private boolean allWavesDone() {
    return this.groundWavesDone() && this.flyWavesDone();
  }

  /**
   * Spawns count ground enemies as one wave. Normal waves introduce types 0 up to level % type
   * count in order, then pick randomly; the special wave (flag) uses the next type, wrapping to 0,
   * with 20 times the health.
   */
  private void spawnGroundEnemies(int count, boolean flag) {
    int maxType = this.data.level % Constants2.groundEnemyAnims.length;

    int type;

    if (flag) {
      type = (maxType + 1) % Constants2.groundEnemyAnims.length;
    } else if (this.data.groundCount <= maxType) {
      type = this.data.groundCount;
    } else {
      type = Utils.randomInt(maxType);
    }

    int height;
    FrameAnimation anim;
    height = (anim = Constants2.groundEnemyAnims[type]).getCurrentHeight();

    for (int n = 0; n < count; n++) {
      StateRecord rec;
      (rec = new StateRecord()).x = n + 0;
      rec.y = 12;
      rec.width = type;
      // Spaced evenly across 5..235: count 3 puts them at x 62, 120 and 177, each starting above
      // the screen by half a sprite plus a random amount.
      rec.timer = (230 * (n + 1) / (count + 1)) + 5;
      rec.state = -height / 2 - Utils.randomInt(160);
      rec.score = 0;
      rec.lives = 1;
      rec.index = 1;
      rec.speed = 0;
      rec.angle = groundEnemyAmmo[rec.width];
      // Health is the table value plus 100 per difficulty level, times 20 in a special wave.
      // Example: table 50 at difficulty 1 gives 150, or 3000.
      rec.level = (groundEnemyHealth[rec.width] + 100 * this.data.difficulty) * (flag ? 20 : 1);
      rec.ammo = rec.level;
      rec.timeA = getGameTime();

      this.data.groundEnemies.addElement(rec);
    }
    this.data.groundCount++;
  }

  /**
   * Same as spawnGroundEnemies for flying enemies: ids 1000 + n, y tag 11, x step from
   * flyEnemySpeed, a random shadow offset, and 25 times the health in a special wave.
   */
  private void spawnFlyEnemies(int count, boolean flag) {
    {
      int maxType = this.data.level % flyEnemyAnims.length;

      int type;

      if (flag) {
        type = (maxType + 1) % flyEnemyAnims.length;
      } else if (this.data.cursor <= maxType) {
        type = this.data.cursor;
      } else {
        type = Utils.randomInt(maxType);
      }

      int height;
      FrameAnimation anim;

      height = (anim = flyEnemyAnims[type]).getCurrentHeight();

      for (int n = 0; n < count; n++) {
        StateRecord rec;
        (rec = new StateRecord()).x = n + 1000;
        rec.y = 11;
        rec.width = type;
        rec.timer = (230 * (n + 1) / (count + 1)) + 5;
        rec.state = -height / 2 - Utils.randomInt(160);
        rec.score = flyEnemySpeed[rec.width];
        rec.lives = 1;
        rec.index = 10 + Utils.randomInt(10);
        rec.speed = 0;
        rec.angle = Constants2.flyEnemyAmmo[rec.width];
        rec.level = (flyEnemyHealth[rec.width] + 100 * data.difficulty) * (flag ? 25 : 1);
        rec.ammo = rec.level;
        rec.timeA = getGameTime();

        data.flyEnemies.addElement(rec);
      }
      data.cursor++;
    }
  }

  /**
   * Drawn only in wave state 13 while alive; its health bar is three quarters of the sprite width,
   * a third of its height above the centre.
   */
  private void renderSuperBoss(Graphics graphics, Rect clip) {
    try {

      if (this.data.flags != 13) {
        return;
      }

      if (this.data.boss.level <= 0) {
        return;
      }

      try {
        int stage = this.data.stage;
        StateRecord rec = this.data.boss;
        Sprite shadow;

        (shadow = bossShadows[stage]).draw(graphics, rec.timer + rec.index, rec.state + rec.index, rec.anchor, rec.transform, clip);

        Sprite sprite = Constants2.bossSprites[stage];
        int width = sprite.bounds.width();
        int height = sprite.bounds.height();

        sprite.draw(graphics, rec.timer, rec.state, rec.anchor, rec.transform, clip);

        renderHealthBar(graphics, clip, rec.level, rec.ammo, rec.timer,
                        rec.state - height / 3, width * 3 / 4);

      } catch (Exception ex) {
        throw new Exception(new StringBuffer(">render_super_boss ").append(ex.toString()).toString());
      }
    } catch (Throwable throwable) {
      throw sneakyThrow(throwable);
    }
  }

  /**
   * Moves the living boss along x only (its y step is 0 at spawn), bounces at the edges with step
   * 1 or -1, sometimes changes speed randomly, shakes and tries to fire.
   */
  private void updateSuperBoss() {
    try {
      if (this.data.flags != 13) {
        return;
      }

      if (this.data.boss.level <= 0) {
        return;
      }

      int step = -1;

      try {
        int stage = this.data.stage;
        int lowBit = 1;
        int animDelay = 4;

        step = 7;
        StateRecord rec = this.data.boss;
        step = 8;
        rec.timer += rec.score;
        rec.state += rec.lives;

        step = 9;
        if (rec.ammo > 0) {
          // While health remains the shadow offset wanders within 5..40.
          rec.index = Math.max(5, Math.min(40, rec.index + Utils.randomInt(2) - 1));

        }
        step = 10;

        Sprite sprite = Constants2.bossSprites[stage];
        int width = sprite.bounds.width();

        if (rec.timer > 240 - width / 2) {

          rec.timer = 240 - width / 2;
          rec.score = -1;

        } else if (rec.timer < width / 2) {

          rec.timer = width / 2;
          rec.score = 1;

        } else if (Utils.randomInt(8) == 8) {

          rec.score += Utils.randomInt(2) - 1;

        }

        // Toggling the low bits of the position makes the boss shake.
        if ((rec.state & lowBit) == lowBit) {

          rec.state &= ~lowBit;

        } else {

          rec.state |= lowBit;
        }

        // Bit 1 is toggled only when randomInt(animDelay) returns animDelay, adding an irregular
        // second shake.
        if (Utils.randomInt(animDelay) == animDelay) {

          if ((rec.state & 2) == 2) {

            rec.state &= ~2;

          } else {

            rec.state |= 2;
          }
        }

        // Subject to fireEnemyShot's cooldown and its one-live-shot rule.
        fireEnemyShot(rec);

      } catch (Exception ex) {
        throw new Exception(new StringBuffer(">update_super_boss s=").append(step).append(" iType=").append(-10000000).append(" ").append(ex.toString()).toString());
      }
    } catch (Throwable throwable) {
      throw sneakyThrow(throwable);
    }
  }

  /**
   * Advances to the next wave state with the scroll at 1 and easing step 5, and clears the spawn
   * counters the next stage counts with.
   */
  private void nextWave() {
    data.flags++;
    data.scrollSpeed = 1;
    data.speed = 5;
    data.bossCount = 0;
    data.groundCount = 0;
    data.cursor = 0;
  }

  /**
   * Wave state machine in data.flags, run once per frame. Even states 0 to 8 wait for the scroll
   * to settle at 1. States 1, 3, 5 and 7 spawn ground, flying, alternating, then both kinds of
   * waves whenever the field and enemy shots are clear; 9, 10 and 11 hold special waves, 13 is the
   * boss, 14 speeds the scroll up, and 15 and above end the level.
   */
  private void updateWaveState() {
    switch (data.flags) {
      case 0:
        if (data.scrollSpeed == 1) {
          nextWave();
          return;
        }

        break;
      case 1:
        if (this.data.mode != 4) {
          return;
        }
        if (data.groundEnemies.size() <= 0 && data.effects.size() <= 0) {
          if (groundWavesDone()) {
            // All ground waves cleared: jump to state 2 with a fast scroll of 20 easing down 1 per
            // frame, which state 2 waits out.
            data.flags++;
            data.scrollSpeed = 20;
            data.speed = 1;
            return;
          }
          // Each new wave also kicks the scroll to 15.
          data.scrollSpeed = 15;
          data.speed = 1;
          spawnGroundEnemies(2 + data.difficulty, false);
          return;
        }
        break;
      case 2:
        if (this.data.mode != 4) {
          return;
        }
        if (data.scrollSpeed == 1) {
          nextWave();
          return;
        }
        break;
      case 3:
        if (this.data.mode != 4) {
          return;
        }
        if (data.flyEnemies.size() <= 0 && data.effects.size() <= 0) {
          if (flyWavesDone()) {
            data.flags++;
            data.scrollSpeed = 20;
            data.speed = 1;
            return;
          }
          data.scrollSpeed = 15;
          data.speed = 1;
          spawnFlyEnemies(2 + data.difficulty, false);
          return;
        }
        break;
      case 4:
        if (this.data.mode != 4) {
          return;
        }
        if (data.scrollSpeed == 1) {
          nextWave();
          return;
        }
        break;
      case 5:
        if (this.data.mode != 4) {
          return;
        }
        if (data.effects.size() <= 0 && data.groundEnemies.size() <= 0 && data.flyEnemies.size() <= 0) {
          if (allWavesDone()) {
            data.flags++;
            data.scrollSpeed = 20;
            data.speed = 1;
            return;
          }
          data.scrollSpeed = 15;
          data.speed = 1;
          // Alternates kinds: ground while no more ground than flying waves have spawned.
          if (this.data.groundCount <= this.data.cursor) {
            spawnGroundEnemies(2 + data.difficulty, false);
            return;
          }
          spawnFlyEnemies(2 + data.difficulty, false);
          return;
        }
        break;
      case 6:
        if (this.data.mode != 4) {
          return;
        }
        if (data.scrollSpeed == 1) {
          nextWave();
          return;
        }
        break;
      case 7:
        if (this.data.mode != 4) {
          return;
        }
        if (data.effects.size() <= 0 && data.groundEnemies.size() <= 0 && data.flyEnemies.size() <= 0) {
          if (allWavesDone()) {
            data.flags++;
            // State 8 then runs with a scroll of 50.
            data.scrollSpeed = 50;
            data.speed = 1;
            Sounds.readyAlias.play();
            return;
          }
          data.scrollSpeed = 15;
          data.speed = 1;
          spawnGroundEnemies(2 + data.difficulty, false);
          spawnFlyEnemies(2 + data.difficulty, false);
          return;
        }
        break;
      case 8:
        if (this.data.mode != 4) {
          return;
        }
        if (data.scrollSpeed == 1) {
          Sounds.readyAlias.play();
          nextWave();
          // Levels 4 and 9 go to state 11 (both special waves, then the boss); earlier levels go
          // to 9 (special ground wave), later ones to 10 (special flying wave).
          if (data.level != 4 && data.level != 9) {
            if (data.level < 4) {
              data.flags = 9;
              return;
            }
            data.flags = 10;
            return;
          }
          data.flags = 11;
          return;
        }
        break;
      case 9:
        if (this.data.mode != 4) {
          return;
        }
        if (data.effects.size() <= 0 && data.groundEnemies.size() <= 0) {
          // A counter of 0 means the special wave has not spawned yet; once it is cleared the
          // level heads to state 14, which starts the scroll at 2 and raises it 2 per frame.
          if (this.data.groundCount == 0) {
            spawnGroundEnemies(2 + data.difficulty, true);
            return;
          }
          data.flags = 14;
          data.scrollSpeed = 2;
          data.speed = -2;
          return;
        }
        break;
      case 10:
        if (this.data.mode != 4) {
          return;
        }
        if (data.effects.size() <= 0 && data.flyEnemies.size() <= 0) {
          if (this.data.cursor == 0) {
            spawnFlyEnemies(2 + data.difficulty, true);
            return;
          }
          data.flags = 14;
          data.scrollSpeed = 2;
          data.speed = -2;
          return;
        }
        break;
      case 11:
        if (this.data.mode != 4) {
          return;
        }
        if (data.effects.size() <= 0 && data.groundEnemies.size() <= 0 && data.flyEnemies.size() <= 0) {
          if (this.data.cursor == 0) {
            spawnGroundEnemies(2 + data.difficulty, true);
            spawnFlyEnemies(2 + data.difficulty, true);
            return;
          }
          data.flags++;
          data.scrollSpeed = 50;
          data.speed = 1;
          Sounds.readyAlias.play();
          return;
        }
        break;
      case 12:
        if (this.data.mode != 4) {
          return;
        }
        if (data.scrollSpeed == 1) {
          Sounds.readyAlias.play();
          nextWave();
          data.flags = 13;
          return;
        }
        break;
      case 13:
        if (this.data.mode != 4) {
          return;
        }
        // Waits until enemy shots, boss health and effects are all gone. The first time it spawns
        // the boss at the top centre (x 120) with id 5000; the second time, after its death, it
        // goes to state 14.
        if (data.effects.size() <= 0 && data.boss.ammo <= 0 && data.listB.size() <= 0) {
          if (this.data.bossCount == 0) {
            int stage = this.data.stage;
            Sprite sprite = Constants2.bossSprites[stage];
            StateRecord rec;
            (rec = data.boss).y = 100;
            rec.x = 5000;
            rec.timer = 120;

            rec.state = sprite.bounds.height() / 2;
            rec.score = 0;
            rec.lives = 0;
            rec.transform = 0;
            rec.anchor = 5;
            rec.index = 10 + Utils.randomInt(10);
            rec.speed = 0;
            rec.angle = bossAmmo[stage];
            rec.health = 1;

            rec.timeA = getGameTime();
            // Boss health is the stage value plus 10000 per difficulty level.
            rec.level = bossHealth[stage] + (data.difficulty * 10000);
            rec.ammo = this.data.boss.level;

            data.bossCount++;

            return;
          }

          data.flags = 14;
          data.scrollSpeed = 2;
          data.speed = -2;
          return;
        }
        break;
      case 14:
        if (this.data.mode != 4) {
          return;
        }

        // Once the climbing scroll reaches 75 the level is over.
        if (data.scrollSpeed >= 75) {
          data.flags++;
          return;
        }
        break;
      default:
        // Finishing level index 9 or later wins the game; otherwise the level-cleared screen
        // follows.
        if (this.data.level >= 9) {
          this.setState(7);
          return;
        }

        this.setState(2);
        break;
    }
  }

  /**
   * Same movement and firing rules as updateGroundEnemies, also advancing the shadow animation.
   */
  private void updateFlyEnemies() {
    try {
      try {
        if (flyEnemyAnims.length == 0) {
          return;
        }

        boolean hasFired = false;
        int size = data.flyEnemies.size();
        for (int n = 0; n < size; n++) {
          StateRecord rec;
          if ((rec = (StateRecord) data.flyEnemies.elementAt(n)).ammo > 0) {
            FrameAnimation anim = Constants2.flyEnemyAnims[rec.width];
            FrameAnimation anim1 = flyEnemyShadows[rec.width];
            int width = anim.getCurrentWidth();
            int height = anim.getCurrentHeight();
            int dy = data.hero.state - rec.state;
            if (!hasFired && fireEnemyShot(rec) != null) {
              if (dy > 0) {
                rec.lives = -2;
              } else {
                rec.lives = 2;
              }

              hasFired = true;
            }

            if (rec.timer < width / 2) {
              rec.score = 5;
            } else if (rec.timer > 239 - width / 2) {
              rec.score = -5;
            }

            if (rec.state > 160 && data.hero.state > 160) {
              rec.lives = -10;
            } else if (rec.state < 160 && data.hero.state < 160) {
              rec.lives = 10;
            } else if (rec.state < -height / 2) {
              rec.lives = 2;
              rec.state = -height / 2;
            } else if (rec.state > 319 + height / 2) {
              rec.lives = -2;
              rec.state = 319 + height / 2;
            } else if (rec.state < height / 2) {
              rec.lives = 2;
            } else if (rec.state > 319 - height / 2) {
              rec.lives = -2;
            }
            rec.timer += rec.score;
            rec.state += rec.lives;
            anim.advance();
            anim1.advance();
            spawnSmoke(rec);
          }
        }
      } catch (Exception ex) {
        throw new Exception(new StringBuffer(">update_fly_enemies ").append(ex.toString()).toString());
      }
    } catch (Throwable throwable) {
      throw sneakyThrow(throwable);
    }
  }

  // Emits smoke more often the more damaged the object is.
  private void spawnSmoke(StateRecord rec) {
    // Thresholds by remaining share of maximum health: above 3/4 no smoke, above 1/2 a puff every
    // 500 ms, above 1/4 every 250 ms, else every 125 ms of game time. Puffs are type 2 effects
    // near the ship drifting down at scroll speed + 1. Example: health 40 of 100 smokes every 250
    // ms.
    int step = -1;
    try {
      try {
        step = 0;
        if (rec.ammo > rec.level * 3 / 4) {
          step = 1;
          return;
        }

        if (rec.ammo > rec.level / 2) {
          step = 2;
          if (rec.timeB == Long.MIN_VALUE || getGameTime() - rec.timeB > 500L) {

            step = 3;
            StateRecord rec1 = spawnEffect(2, rec, rec, Utils.randomInt(20) - 10, Utils.randomInt(10) - 5);
            step = 4;
            rec1.lives = data.scrollSpeed + 1;
            step = 5;
            rec.timeB = getGameTime();
            step = 6;
          }
          step = 7;
        } else if (rec.ammo > rec.level / 4) {
          step = 8;
          if (rec.timeB == Long.MIN_VALUE || getGameTime() - rec.timeB > 250L) {

            step = 9;
            StateRecord rec1 = spawnEffect(2, rec, rec, Utils.randomInt(20) - 10, Utils.randomInt(10) - 5);
            step = 10;
            rec1.lives = data.scrollSpeed + 1;
            step = 11;
            rec.timeB = getGameTime();
            step = 12;
          }
          step = 13;
        } else {
          step = 14;
          if (rec.timeB == Long.MIN_VALUE || getGameTime() - rec.timeB > 125L) {

            step = 15;
            StateRecord rec1 = spawnEffect(2, rec, rec, Utils.randomInt(20) - 10, Utils.randomInt(10) - 5);
            step = 16;
            rec1.lives = data.scrollSpeed + 1;
            step = 17;
            rec.timeB = getGameTime();
            step = 18;
          }
        }
      } catch (Exception ex) {
        Throwable cause = ex;
        ex.printStackTrace();
        throw new Exception(new StringBuffer(">generateDiim s=").append(step).append(" ").append(cause.toString()).toString());
      }
    } catch (Throwable throwable) {
      throw sneakyThrow(throwable);
    }
    step = 19;
  }

  /**
   * Draws every effect at its position with the shared animation for its type.
   */
  private void renderEffects(Graphics graphics, Rect clip) {
    try {
      try {
        for (int i = 0; i < this.data.listB.size(); i++) {
          StateRecord rec;
          int x = (rec = (StateRecord) this.data.listB.elementAt(i)).timer;
          int y = rec.state;
          FrameAnimation anim;
          (anim = effectAnims[rec.width]).paint(graphics, x, y, 5, 0, clip);
        }

      } catch (Exception ex) {
        throw new Exception(new StringBuffer(">render_effects ").append(ex.toString()).toString());
      }
    } catch (Throwable throwable) {
      throw sneakyThrow(throwable);
    }
  }

  /**
   * Each type's animation is shared by all its effects and advanced once per frame here, so they
   * show the same frame.
   */
  private void updateEffects() {
    try {
      try {
        for (int i = 0; i < effectAnims.length; i++) {
          FrameAnimation anim;
          (anim = effectAnims[i]).advance();
        }

        for (int i = this.data.listB.size() - 1; i >= 0; i--) {
          StateRecord rec = (StateRecord) this.data.listB.elementAt(i);

          // Effects are removed after 500 ms of game time or once off screen by the same margins
          // as shots; the rest drift by their x and y steps.
          if (getGameTime() - rec.timeA > 500L) {
            removeEffect(i);

          } else {

            FrameAnimation anim = effectAnims[rec.width];
            rec.timer += rec.score;
            rec.state += rec.lives;

            Sprite sprite = anim.getCurrentFrame();
            int halfW = (sprite.bounds.width() + 1) / 2;
            int halfH = (sprite.bounds.height() + 1) / 2;

            if (rec.timer < -halfW || rec.timer > halfW + 240 ||
                rec.state < -halfH + 10 || rec.state > halfH + 310) {

              removeEffect(i);
              continue;
            }

          }
        }
      } catch (Exception ex) {
        throw new Exception(new StringBuffer(">update_PlayerAmmo ").append(ex.toString()).toString());
      }
    } catch (Throwable throwable) {
      throw sneakyThrow(throwable);
    }
  }

  // Rethrows any throwable without it having to be declared.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The unchecked cast to T is erased, so the throwable leaves unchanged; the RuntimeException
    // return type only lets callers write throw sneakyThrow(t) to end their flow.
    throw (T) thrown;
  }

}

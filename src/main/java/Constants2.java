import javax.microedition.lcdui.Image;

/** The game's tables: the players, their shots, the enemies, their shots, the bosses and the effects. */
public interface Constants2 {
    // a player: [player], sprites [player][0 idle, 1 left, 2 straight, 3 right]
    public static final int[] playerMaxHealth = { 3000, 2000, 4500 };
    public static final int[] playerSpeed = { 4, 6, 3 };
    public static final Sprite[][] playerSprites = {
        tiles("/player0.png", 4), tiles("/player1.png", 4), tiles("/player2.png", 4)
    };
    public static final Sprite[][] playerShadows = {
        tiles("/player_shadow0.png", 4), tiles("/player_shadow1.png", 4), tiles("/player_shadow2.png", 4)
    };
    // [player][shot type]
    public static final int[][] playerAmmoDamage = {
        { 150, 200, 200, 250 }, { 100, 150, 150, 200 }, { 250, 300, 300, 300 }
    };

    // player shots, types 0-3 (1 turns into 2)
    public static final FrameAnimation[] playerAmmoAnims = animations("/player_ammo", 4);
    public static final Sprite[] playerAmmoShadows = tiles("/player_ammo_shadow.png", 4);
    public static final int[] playerAmmoSpeed = { 14, 3, 12, 16 };

    // enemy shots, types 0-7 (4 turns into 5, 6 into 7)
    public static final FrameAnimation[] enemyAmmoAnims = animations("/enemy_ammo", 8);
    public static final Sprite[] enemyAmmoShadows = tiles("/enemy_ammo_shadow.png", 8);
    public static final int[] enemyAmmoSpeed = { 6, 7, 8, 9, 2, 10, 2, 7 };
    public static final int[] enemyAmmoDamage = { 150, 200, 250, 300, 250, 350, 300, 400 };

    // ground and flying enemies
    public static final FrameAnimation[] groundEnemyAnims = animations("/ground_enemy", 3);
    public static final int[] groundEnemyHealth = { 150, 250, 350 };
    public static final int[] groundEnemyAmmo = { 0, 1, 4 };
    public static final FrameAnimation[] flyEnemyAnims = animations("/fly_enemy", 3);
    public static final FrameAnimation[] flyEnemyLeftAnims = animations("/fly_enemy_left", 3);
    public static final FrameAnimation[] flyEnemyRightAnims = animations("/fly_enemy_right", 3);
    public static final FrameAnimation[] flyEnemyShadows = animations("/fly_shadow", 3);
    public static final FrameAnimation[] flyEnemyLeftShadows = animations("/fly_shadow_left", 3);
    public static final FrameAnimation[] flyEnemyRightShadows = animations("/fly_shadow_right", 3);
    public static final int[] flyEnemySpeed = { 2, 3, 4 };
    public static final int[] flyEnemyHealth = { 100, 200, 300 };
    public static final int[] flyEnemyAmmo = { 2, 3, 6 };

    // a boss a stage
    public static final Sprite[] bossSprites = tiles("/boss.png", 2);
    public static final Sprite[] bossShadows = tiles("/boss_shadow.png", 2);
    public static final int[] bossHealth = { 5000, 8000 };
    public static final int[] bossAmmo = { 5, 7 };

    // effects: 0 hit, 1 shield hit, 2 smoke and blast
    public static final FrameAnimation[] effectAnims = animations("/effect", 3);

    // the stat bars of Select player, drawn against 6, 5000 and 300
    public static final int[] firstStatValues = playerSpeed;
    public static final int[] secondStatValues = playerMaxHealth;
    public static final int[] thirdStatValues = {
        playerAmmoDamage[0][0], playerAmmoDamage[1][0], playerAmmoDamage[2][0]
    };

    // a sheet of count frames side by side
    private static Sprite[] tiles(String name, int count) {
        Image sheet = Utils.loadImage(name);
        Sprite[] tiles = new Sprite[count];
        for (int i = 0; i < count; i++) {
            tiles[i] = Utils.createTile(sheet, count, 1, i);
        }
        return tiles;
    }

    // name0.png, name1.png, ...: each a sheet of two frames, shown in turn
    private static FrameAnimation[] animations(String name, int count) {
        FrameAnimation[] animations = new FrameAnimation[count];
        for (int i = 0; i < count; i++) {
            animations[i] = new FrameAnimation(tiles(name + i + ".png", 2), new int[] { 0, 1 }, new long[] { 150L, 150L });
        }
        return animations;
    }
}

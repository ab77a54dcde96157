/** The sprites of the menus, the panel screens and the game's scenery and bonuses. */
public interface Assets extends Constants {
    // tiled down the screen
    public static final Sprite backgroundTile = Utils.loadSprite("/background.png");
    /**
     * Same Sprite object as backgroundTile, so the image is loaded once and both names draw it.
     */
    public static final Sprite columnTile = backgroundTile;

    // drawn at 0,162
    public static final Sprite backgroundOverlay = Utils.loadSprite("/horizon.png");
    /**
     * Three more names for the one horizon sprite; none of them loads its own image.
     */
    public static final Sprite groundImage = backgroundOverlay;
    public static final Sprite horizon = backgroundOverlay;
    public static final Sprite midSprite = backgroundOverlay;

    // the text panel: its top, flipped at its end, and its middle
    public static final Sprite panelEdge = Utils.loadSprite("/panel_edge.png");
    /**
     * Shares the edge sprite, so the top and the end are one image.
     */
    public static final Sprite panelTop = panelEdge;
    public static final Sprite panelMiddle = Utils.loadSprite("/panel_middle.png");

    // the back label at the bottom left
    public static final Sprite backLabel = Utils.loadSprite("/back.png");
    /**
     * Both names reuse backLabel's sprite rather than loading another file.
     */
    public static final Sprite backIcon = backLabel;
    public static final Sprite cornerImage = backLabel;

    // the left soft key's label on Select player and the name entry
    public static final Sprite startLabel = Utils.loadSprite("/start.png");
    public static final Sprite footerSprite = startLabel;

    /**
     * Each title loads its own file, one image per title.
     */
    public static final Sprite titleImage = Utils.loadSprite("/title_about.png");
    public static final Sprite helpTitle = Utils.loadSprite("/title_help.png");
    public static final Sprite scoreTitle = Utils.loadSprite("/title_scores.png");
    public static final Sprite optionsTitle = Utils.loadSprite("/title_options.png");
    public static final Sprite selectPlayerTitle = Utils.loadSprite("/title_player.png");
    /**
     * Going by the files, headerSprite holds the name-entry title and titleSprite the name field.
     */
    public static final Sprite headerSprite = Utils.loadSprite("/title_name.png");
    public static final Sprite titleSprite = Utils.loadSprite("/name_field.png");

    public static final Sprite scrollArrow = Utils.loadSprite("/scroll_arrow.png");
    public static final Sprite rowMarker = Utils.loadSprite("/row_marker.png");
    public static final Sprite arrowLeft = Utils.loadSprite("/arrow_left.png");
    public static final Sprite arrowRight = Utils.loadSprite("/arrow_right.png");
    public static final Sprite barBackground = Utils.loadSprite("/bar_background.png");
    public static final Sprite barFrame = Utils.loadSprite("/bar_frame.png");
    public static final Sprite barMarker = Utils.loadSprite("/bar_marker.png");
    public static final Sprite firstStatLabel = Utils.loadSprite("/stat_speed.png");
    public static final Sprite secondStatLabel = Utils.loadSprite("/stat_health.png");
    public static final Sprite thirdStatLabel = Utils.loadSprite("/stat_damage.png");
    /**
     * Loads /player_image0.png to /player_image2.png: three entries, like the three-entry player
     * tables in Constants2.
     */
    public static final Sprite[] playerImages = sprites("/player_image", 3);

    // the menu: its up and down buttons and its 7 entries
    public static final Sprite frameSprite = Utils.loadSprite("/menu_up.png");
    public static final Sprite cursorSprite = Utils.loadSprite("/menu_down.png");
    public static final Sprite[] selectorSprites = sprites("/menu_entry", 7);

    // the options: difficulty (3), sound, auto-fire; each value chosen and not chosen
    public static final Sprite[] optionLabels = sprites("/option_label", 5);
    /**
     * Row i pairs with optionLabels[i]; each row loads two files, e.g. /option3_0.png and
     * /option3_1.png for row 3.
     */
    public static final Sprite[][] optionValues = {
        sprites("/option0_", 2), sprites("/option1_", 2), sprites("/option2_", 2),
        sprites("/option3_", 2), sprites("/option4_", 2)
    };

    public static final Sprite[] bonusSprites = sprites("/bonus", 8);
    /**
     * Same array object as bonusSprites, so writing an element through either name changes both.
     */
    public static final Sprite[] keyIcons = bonusSprites;
    /**
     * Entry i goes with keyIcons[i]; both have eight entries and must grow together if a bonus is
     * added.
     */
    public static final String[] keyLabels = {
        "Thêm mạng, hoặc hồi đầy máu",
        "Khiên bảo vệ trong 30 giây",
        "Tên lửa: thêm 20 phát",
        "Phát bắn siêu mạnh: thêm 1",
        "Bắn 2 tia cùng lúc",
        "Bắn 3 tia cùng lúc",
        "Bắn 4 tia cùng lúc",
        "Bắn 5 tia cùng lúc"
    };

    /**
     * A count of 1 loads only /column_left0.png.
     */
    public static final Sprite[] leftColumnTiles = sprites("/column_left", 1);
    public static final Sprite[] scrollBackgrounds = sprites("/side", 2);

    // the game's scenery, a list a stage
    public static final Sprite[] backgrounds = sprites("/stage", 2);
    /**
     * Stage 1 has no wide things: its row is an empty array, not null, so its length is 0.
     */
    public static final Sprite[][] wideThings = { sprites("/wide_a", 1), new Sprite[0] };
    /**
     * Rows differ in length: stage 0 loads /big_a0.png and /big_a1.png, stage 1 only /big_b0.png.
     */
    public static final Sprite[][] bigThings = { sprites("/big_a", 2), sprites("/big_b", 1) };
    public static final Sprite[][] mediumThings = { sprites("/medium_a", 2), sprites("/medium_b", 1) };
    public static final Sprite[][] smallThings = { sprites("/small_a", 2), sprites("/small_b", 2) };
    /**
     * Stage 0 has two cloud animations and stage 1 has one, each a single held frame.
     */
    public static final FrameAnimation[][] clouds = {
        { animation("/cloud_a0.png"), animation("/cloud_a1.png") }, { animation("/cloud_b0.png") }
    };

    public static final FrameAnimation lifeIcon = animation("/life.png");
    /**
     * A one-element array holding the shield's single-frame animation.
     */
    public static final FrameAnimation[] shieldAnims = { animation("/shield.png") };

    // name0.png, name1.png, ...
    private static Sprite[] sprites(String name, int count) {
        // Builds each path as name, index and .png; a count of 0 returns an empty array without
        // loading anything.
        Sprite[] sprites = new Sprite[count];
        for (int i = 0; i < count; i++) {
            sprites[i] = Utils.loadSprite(name + i + ".png");
        }
        return sprites;
    }

    // a single frame, held
    private static FrameAnimation animation(String name) {
        // All three arrays have one element: the sprite, a sequence naming frame 0, and that
        // frame's time.
        return new FrameAnimation(new Sprite[] { Utils.loadSprite(name) }, new int[] { 0 }, new long[] { -1L });
    }
}

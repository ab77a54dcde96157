/**
 * Holds the sound players as interface constants, so implementing classes use them by plain name.
 * Many constants are aliases for the same player, so playing an alias plays that shared object.
 * The players are built once, in textual order, when the interface is initialized.
 */
public interface Sounds {

    public static final SoundPlayer silence = new SoundPlayer();

	public static final SoundPlayer clickSound = new SoundPlayer("/sounds/click.amr");
	public static final SoundPlayer readySound = new SoundPlayer("/sounds/ready.amr");

	public static final SoundPlayer shieldHitSound = new SoundPlayer("/sounds/boom_anti.amr");

	private static SoundPlayer createBoomSmallSound() {
    	return new SoundPlayer("/sounds/boom_small.amr");
    }

    private static SoundPlayer createSelectSound() {
    	final SoundPlayer selectSounds[] = new SoundPlayer[] {
    		silence, silence, silence, silence, silence, silence, silence, silence
    	};
    	
    	// Returns the click player itself, so selectSound and clickSound are one object;
    	// clickSound is declared earlier and is therefore already set when this runs.
    	return clickSound;
    }
    
    public static final SoundPlayer boomSmallSound = createBoomSmallSound();

    public static final SoundPlayer boomSound = new SoundPlayer("/sounds/boom.amr");
    public static final SoundPlayer boomBigSound = new SoundPlayer("/sounds/boom_big.amr");
    public static final SoundPlayer bonusSound = new SoundPlayer("/sounds/bonus.amr");

    public static final SoundPlayer fireSound = new SoundPlayer("/sounds/fire.amr");
    public static final SoundPlayer rocketSound = new SoundPlayer("/sounds/rocket.amr");
    public static final SoundPlayer megaShootSound = new SoundPlayer("/sounds/megashoot.amr");
 
    public static final SoundPlayer readyAlias = readySound;
    public static final SoundPlayer boomBigAlias = boomBigSound;
    public static final SoundPlayer boomAlias = boomSound;
    public static final SoundPlayer boomAlias2 = boomSound;

    public static final SoundPlayer boomSmallAlias = boomSmallSound;
    public static final SoundPlayer boomSmallAlias2 = boomSmallSound;
    public static final SoundPlayer bonusAlias = bonusSound;

	/**
	 * Indexed 0 to 3, with indexes 1 and 2 sharing the rocket player.
	 */
	public static final SoundPlayer shotSounds[] = new SoundPlayer[] {
    	fireSound,
    	rocketSound,
    	rocketSound,
    	megaShootSound,
    };
	
	public static final SoundPlayer selectSound  = createSelectSound();

	public static final SoundPlayer clickAlias = clickSound;
	public static final SoundPlayer clickAlias2 = clickSound;
	public static final SoundPlayer silenceAlias = silence;

	/**
	 * Reading this field from Constants means initializing this interface also initializes
	 * Constants.
	 */
	public static final SoundPlayer musicSound = Constants.backgroundMusic;
	public static final SoundPlayer silenceAlias2 = silence;
	public static final SoundPlayer silenceAlias3 = silence;
	public static final SoundPlayer readyAlias2 = readySound;
	public static final SoundPlayer silenceAlias4 = silence;
	public static final SoundPlayer boomBigAlias2 = boomBigAlias;
	
}

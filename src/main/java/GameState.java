/*
 * Holds the mutable state of one game session and converts it to a byte array and back. The
 * constructor fills fixed pools of StateRecord slots and then calls init(), which sets session
 * values such as the camera, 3 lives and score 0 and ends by calling reset(), which clears the
 * play values. save() writes the fields with DataOutputStream and load() reads them back in the
 * same order, handing each record to StateRecord.read/write and each Vector to readList/writeList.
 * Pools keep their length across loads, while Vectors are emptied and refilled with new records.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class GameState implements Constants2
{
	/**
	 * init() places this below a band one font height plus 2 pixels tall and reduces the height by
	 * two such bands.
	 */
	public Rect camera = new Rect();

	public int mode;

	public long startTime;

	public boolean paused;

	public int stage;

	public int difficulty;

	public int level;

	public int lives;

	public int score;

	public StateRecord hero = new StateRecord();

	public int rockets;

	public int megaShots;

	public StateRecord bonus = new StateRecord();;

	public long elapsedTime;

	public long lastTick;

	public int scrollSpeed;

	public int speed;

	public int shield;

	public long shieldStartTime;

	public Vector items = new Vector();

	public Vector effects = new Vector();

	/**
	 * Fixed pools with lengths 1, 1, 4, 10 and 3; these lengths decide how many records save()
	 * writes and the largest count load() can accept.
	 */
	public StateRecord[] bullets = new StateRecord[1];

	public StateRecord[] enemies = new StateRecord[1];

	public StateRecord[] particles = new StateRecord[4];

	public StateRecord[] coins = new StateRecord[10];

	public StateRecord[] blocks = new StateRecord[3];

	public int tick;

	public StateRecord boss = new StateRecord();

	public int bossPhase;

	public Vector groundEnemies;

	public int cursor;

	public int groundCount;

	public int bossCount;

	public Vector flyEnemies = new Vector();

	public Vector listB = new Vector();

	public long seed;

	public int flags;

	public GameState()
	{
		super();
		groundEnemies = new Vector();
		int i;

		// Each slot gets its pool index in x and Integer.MAX_VALUE in state; reset() puts state
		// back to MAX_VALUE and width to 0 but does not touch x.
		for( i = 0; i < this.bullets.length; ++i )
		{
			StateRecord record = new StateRecord();
			record.x = i;
			record.state = Integer.MAX_VALUE;
			this.bullets[i] = record;
		}

		for( i = 0; i < this.enemies.length; ++i )
		{
			StateRecord record = new StateRecord();
			record.x = i;
			record.state = Integer.MAX_VALUE;
			this.enemies[i] = record;
		}

		for( i = 0; i < this.particles.length; ++i )
		{
			StateRecord record = new StateRecord();
			record.x = i;
			record.state = Integer.MAX_VALUE;
			this.particles[i] = record;
		}

		for( i = 0; i < this.coins.length; ++i )
		{
			StateRecord record = new StateRecord();
			record.x = i;
			record.state = Integer.MAX_VALUE;
			this.coins[i] = record;
		}

		for( i = 0; i < this.blocks.length; ++i )
		{
			StateRecord record = new StateRecord();
			record.x = i;
			record.state = Integer.MAX_VALUE;
			this.blocks[i] = record;
		}

		// init() has to run after the pools are filled, because the reset() it calls loops over
		// every slot.
		this.init();
	}

	public final void reset()
	{
		this.paused = false;
		this.elapsedTime = 0L;
		this.lastTick = 0L;
		this.scrollSpeed = 50;
		this.speed = 2;
		this.hero.timer = 120;
		this.hero.state = 240;
		this.hero.score = 0;
		this.hero.lives = 0;
		// hero.x indexes playerMaxHealth, so it must be a valid index before reset(); init() sets
		// it to 0 first, and ammo starts equal to this level.
		this.hero.level = playerMaxHealth[this.hero.x];
		this.hero.ammo = this.hero.level;
		this.hero.speed = 0;
		this.hero.angle = 0;
		this.hero.health = 1;
		this.rockets = 0;
		this.megaShots = 0;
		this.shield = -1;
		this.shieldStartTime = 0L;
		this.bonus.state = Integer.MAX_VALUE;
		this.items.removeAllElements();
		this.effects.removeAllElements();
		StateRecord record;
		int i;

		for( i = 0; i < this.bullets.length; ++i )
		{
			record = this.bullets[i];
			record.width = 0;
			record.state = Integer.MAX_VALUE;
		}

		for( i = 0; i < this.enemies.length; ++i )
		{
			record = this.enemies[i];
			record.width = 0;
			record.state = Integer.MAX_VALUE;
		}

		for( i = 0; i < this.particles.length; ++i )
		{
			record = this.particles[i];
			record.width = 0;
			record.state = Integer.MAX_VALUE;
		}

		for( i = 0; i < this.coins.length; ++i )
		{
			record = this.coins[i];
			record.width = 0;
			record.state = Integer.MAX_VALUE;
		}

		for( i = 0; i < this.blocks.length; ++i )
		{
			record = this.blocks[i];
			record.width = 0;
			record.state = Integer.MAX_VALUE;
		}

		this.tick = 0;
		this.bossPhase = 0;
		this.groundEnemies.removeAllElements();
		this.cursor = 0;
		this.groundCount = 0;
		this.bossCount = 0;
		this.flyEnemies.removeAllElements();
		this.listB.removeAllElements();
		this.seed = Long.MIN_VALUE;
		this.flags = 0;
		this.boss.level = 0;
		this.boss.ammo = 0;
	}

	public final void init()
	{
		int fontHeight = Constants.mainFont.getHeight();
		// With a font height of 16 the second argument is 18 and the fourth is 320 - 36 = 284.
		this.camera.set( 0, fontHeight + 2, 960, 320 - 2 * ( fontHeight + 2 ) );
		this.mode = 0;
		this.startTime = 0L;
		this.stage = 0;
		this.difficulty = 0;
		this.level = 0;
		this.lives = 3;
		this.score = 0;
		this.hero.x = 0;
		this.hero.y = 0;
		this.hero.width = 0;
		this.hero.index = 5;
		this.hero.timeA = Long.MIN_VALUE;
		// A new session therefore also gets a cleared play state, while reset() on its own keeps
		// stage, lives and score.
		this.reset();
	}

	// field order must match save()
	public final void load( byte[] data )
	{
		// An IOException, including running out of data, stops reading at that point and leaves
		// the fields read so far in place.
		try
		{
			ByteArrayInputStream bytes = new ByteArrayInputStream( data );
			DataInputStream in = new DataInputStream( bytes );
			Rect rect = this.camera;

			// A failure while reading the camera is printed and reading continues with the next
			// field.
			try
			{
				rect.left = in.readInt();
				rect.top = in.readInt();
				rect.right = in.readInt();
				rect.bottom = in.readInt();
			}
			catch( IOException e )
			{
				e.toString();
				e.printStackTrace();
			}

			this.mode = in.readInt();
			this.startTime = in.readLong();
			this.paused = in.readBoolean();
			this.stage = in.readInt();
			this.difficulty = in.readInt();
			this.level = in.readInt();
			this.lives = in.readInt();
			this.score = in.readInt();
			this.elapsedTime = in.readLong();
			this.lastTick = in.readLong();
			this.scrollSpeed = in.readInt();
			this.speed = in.readInt();
			this.hero.read( in );
			// The hero's score and lives from the stream are zeroed right after reading, so they
			// never carry over from saved data.
			this.hero.score = 0;
			this.hero.lives = 0;
			this.rockets = in.readInt();
			this.megaShots = in.readInt();
			this.bonus.read( in );
			this.shield = in.readInt();
			this.shieldStartTime = in.readLong();
			readList( in, this.items );
			readList( in, this.effects );
			// Saved records are read into the existing pool slots rather than into new objects.
			readObjects( in, this.bullets );
			readObjects( in, this.enemies );
			readObjects( in, this.particles );
			readObjects( in, this.coins );
			readObjects( in, this.blocks );
			this.tick = in.readInt();
			this.boss.read( in );
			this.bossPhase = in.readInt();
			readList( in, this.groundEnemies );
			this.cursor = in.readInt();
			this.groundCount = in.readInt();
			this.bossCount = in.readInt();
			readList( in, this.flyEnemies );
			readList( in, this.listB );
			this.seed = in.readLong();
			this.flags = in.readInt();
		}
		catch( IOException e )
		{
			e.toString();
			e.printStackTrace();
		}
	}

	public final byte[] save()
	{
		byte[] data = null;

		try
		{
			// 1000 is only the starting buffer size; the stream grows as more bytes are written.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream( 1000 );
			DataOutputStream out = new DataOutputStream( bytes );
			Rect rect = this.camera;

			try
			{
				out.writeInt( rect.left );
				out.writeInt( rect.top );
				out.writeInt( rect.right );
				out.writeInt( rect.bottom );
			}
			catch( IOException e )
			{
				e.toString();
				e.printStackTrace();
			}

			out.writeInt( this.mode );
			out.writeLong( this.startTime );
			out.writeBoolean( this.paused );
			out.writeInt( this.stage );
			out.writeInt( this.difficulty );
			out.writeInt( this.level );
			out.writeInt( this.lives );
			out.writeInt( this.score );
			out.writeLong( this.elapsedTime );
			out.writeLong( this.lastTick );
			out.writeInt( this.scrollSpeed );
			out.writeInt( this.speed );
			this.hero.write( out );
			out.writeInt( this.rockets );
			out.writeInt( this.megaShots );
			this.bonus.write( out );
			out.writeInt( this.shield );
			out.writeLong( this.shieldStartTime );
			writeList( out, this.items );
			writeList( out, this.effects );
			writeObjects( out, this.bullets );
			writeObjects( out, this.enemies );
			writeObjects( out, this.particles );
			writeObjects( out, this.coins );
			writeObjects( out, this.blocks );
			out.writeInt( this.tick );
			this.boss.write( out );
			out.writeInt( this.bossPhase );
			writeList( out, this.groundEnemies );
			out.writeInt( this.cursor );
			out.writeInt( this.groundCount );
			out.writeInt( this.bossCount );
			writeList( out, this.flyEnemies );
			writeList( out, this.listB );
			out.writeLong( this.seed );
			out.writeInt( this.flags );
			// data stays null if an IOException escapes any write above.
			data = bytes.toByteArray();

		}
		catch( IOException e )
		{
			e.toString();
			e.printStackTrace();
		}

		return data;
	}

	public static void readObjects( DataInputStream in, StateRecord[] records ) throws IOException
	{
		// If the stored count is larger than the pool, the index throws
		// ArrayIndexOutOfBoundsException, which load() does not catch; with a smaller count the
		// remaining slots keep their previous values.
		int count = in.readInt();

		for( int i = 0; i < count; ++i )
		{
			records[i].read( in );
		}
	}

	private static void writeObjects( DataOutputStream out, StateRecord[] records ) throws IOException
	{
		// The full pool length is written, unused slots included, so each pool round-trips its
		// whole size.
		out.writeInt( records.length );

		for( int i = 0; i < records.length; ++i )
			records[i].write( out );

	}

	public static void readList( DataInputStream in, Vector list ) throws IOException
	{
		// The list is emptied first so loaded content replaces it rather than being appended;
		// every element is a new StateRecord.
		list.removeAllElements();
		int count = in.readInt();

		for( int i = 0; i < count; ++i )
		{
			StateRecord record = new StateRecord();
			record.read( in );
			list.addElement( record );
		}
	}

	private static void writeList( DataOutputStream out, Vector list ) throws IOException
	{
		out.writeInt( list.size() );

		// The count is followed by the records in index order; an element that is not a
		// StateRecord makes the cast throw.
		for( int i = 0; i < list.size(); ++i )
		{
			StateRecord record = (StateRecord)list.elementAt( i );
			record.write( out );
		}
	}
}

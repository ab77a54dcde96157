/*
 * Steps through a sequence of sprite frames on a timer and draws the current one. The constructor
 * sizes a bounding box to the widest and tallest sprite. advance() moves activeFrame forward once
 * its timing has passed and wraps back to 0 after the last position. The getters and paint()
 * resolve activeFrame through the sequence array into the sprite array, so sequence values index
 * sprites while timings and flags are indexed by sequence position. Exceptions inside each method
 * are printed and turn into a null, 0 or false result.
 */
import javax.microedition.lcdui.Graphics;

public final class FrameAnimation
{
	private Sprite[] sprites;

	/**
	 * Sequence of sprite indices; activeFrame indexes this array and its values index sprites.
	 */
	private int[] modes;

	/**
	 * Hold time per sequence position in milliseconds, compared against System.currentTimeMillis
	 * deltas in advance(); -1 holds the frame.
	 */
	private long[] timings;

	private int[] flags;

	private Rect box = new Rect( 0, 0, 0, 0 );

	/**
	 * Time of the last frame change; Long.MIN_VALUE means none yet, so the first advance() steps
	 * at once unless the current timing is -1.
	 */
	private long lT = Long.MIN_VALUE;

	private int activeFrame = 0;

	public FrameAnimation( Sprite[] sprites, int[] sequence, long[] timings )
	{
		this( sprites, sequence, timings, null );
	}

	public FrameAnimation( Sprite[] sprites, int[] sequence, long[] timings, int[] flags )
	{
		this.sprites = sprites;
		this.modes = sequence;
		this.timings = timings;
		this.flags = flags;

		// left and top stay 0 while right and bottom become the largest width and height, e.g.
		// sprites of 16x20 and 24x12 give a box of 0,0,24,20.
		Rect box = this.box;
		box.left = 0;
		box.top = 0;
		box.right = 0;
		box.bottom = 0;

		// the box grows to the largest frame size
		for( int i = 0; i < sprites.length; ++i )
		{
			Rect bounds = sprites[i].bounds;

			if( bounds.width() > this.box.right ) this.box.right = bounds.width();

			if( bounds.height() > this.box.bottom ) this.box.bottom = bounds.height();
		}
	}

	public final Sprite getCurrentFrame()
	{
		Sprite frame = null;

		try
		{
			frame = this.sprites[this.modes[this.activeFrame]];
		}
		catch( Exception e )
		{
			e.toString();
			e.printStackTrace();
		}

		return frame;
	}

	public final int getCurrentWidth()
	{
		int width = 0;

		try
		{
			Rect bounds = this.getCurrentFrame().bounds;
			width = bounds.width();
		}
		catch( Exception e )
		{
			StringBuffer message = new StringBuffer( String.valueOf( e.toString() ) );
			message.append( "_iActiveFrame=" );
			message.append( this.activeFrame );
			e.printStackTrace();
		}

		return width;
	}

	public final int getCurrentHeight()
	{
		int height = 0;

		try
		{
			Rect bounds = this.getCurrentFrame().bounds;
			height = bounds.height();
		}
		catch( Exception e )
		{
			StringBuffer message = new StringBuffer( String.valueOf( e.toString() ) );
			message.append( "_iActiveFrame=" );
			message.append( this.activeFrame );
			e.printStackTrace();
		}

		return height;
	}

	public final void paint( Graphics g, int x, int y, int anchor, int transform, Rect clip )
	{
		int frame = this.activeFrame;

		try
		{
			// With flags, the per-position flag is merged with the caller's transform through
			// Utils.combineFlags; without them the transform passes unchanged.
			int combined = this.flags == null ? transform : Utils.combineFlags( transform, this.flags[frame] );
			Sprite sprite = this.sprites[this.modes[frame]];
			sprite.draw( g, x, y, anchor, combined, clip );
		}
		catch( Exception e )
		{
			e.toString();
			e.printStackTrace();
		}
	}

	public final boolean advance()
	{
		boolean advanced = false;

		try
		{
			// a timing of -1 holds the current frame
			if( this.timings[this.activeFrame] != -1L )
			{
				long now = System.currentTimeMillis();

				// E.g. with timing 100 and lT 1000, a call at 1099 returns false and one at 1100
				// steps and sets lT to 1100; lT takes the current time, not lT plus timing, so
				// late calls do not catch up.
				if( this.lT == Long.MIN_VALUE || now - this.lT >= this.timings[this.activeFrame] )
				{
					this.lT = now;

					// With 4 positions activeFrame runs 0, 1, 2, 3, 0.
					if( this.activeFrame < this.modes.length - 1 )
						++this.activeFrame;
					else
						this.activeFrame = 0;

					advanced = true;
				}
			}
		}
		catch( Exception e )
		{
			e.toString();
			e.printStackTrace();
		}

		return advanced;
	}
}

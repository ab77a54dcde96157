/*
 * A singleton Sprite with no image of its own that tiles the first left-column tile down the
 * screen's left edge.
 */
import javax.microedition.lcdui.Graphics;

public final class ColumnLeft extends Sprite
{
	private static ColumnLeft instance = null;

	public static ColumnLeft getInstance()
	{
		if (instance == null)
		{
			instance = new ColumnLeft();
		}
		return instance;
	}

	public ColumnLeft()
	{
		super(null, 0, 0, 0, 0, 0);
	}
	   
	public final synchronized void draw(Graphics g, int x, int y, int anchor, int flags, Rect clip)
	{		
		try {
			Sprite sprite = Assets.leftColumnTiles[0];
			int spriteHeight = sprite.bounds.height();
					
			// The x and y arguments are ignored and tiles stack from y 0. With tile height 40 and
			// clip 100..150, the tiles at 0 and 40 are skipped, the ones at 80 and 120 are drawn,
			// and then the loop stops.
			for (int i = 0; 320 > i; i += spriteHeight)
			{
				if (spriteHeight + i >= clip.top)
				{
					sprite.draw(g, 0, i, 0, 0, clip);
					if (i + spriteHeight > clip.bottom)
					{
						break;
					}
				}
			}
		} catch (Exception localException) {
		}
	}
}

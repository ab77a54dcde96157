/*
 * A singleton Sprite with no image that fills a column with columnTile at the given offset, then
 * draws midSprite 162 pixels down after the tiles so it lies on top.
 */
import javax.microedition.lcdui.Graphics;

public final class ColumnRight extends Sprite
{
	private static ColumnRight instance=null;
	
	public static ColumnRight getInstance() {
		if (instance == null) {
			instance = new ColumnRight();
		}
		return instance;
	}
	
	public ColumnRight() {
		super(null, 0, 0, 0, 0, 0);
	}
	   
	public final synchronized void draw(Graphics g, int x, int y, int anchor, int flags, Rect clip) {
		for (int i = 0; 319 > i; i += Assets.columnTile.bounds.height()) {
			Assets.columnTile.draw(g, 0 + x, i + y, 0, 0, clip);
		}
		
		Assets.midSprite.draw(g, 0 + x, 162 + y, 0, 0, clip);
	}
	
}

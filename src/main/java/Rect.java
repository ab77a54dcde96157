/**
 * An axis-aligned rectangle stored as edges, with right and bottom one past the last pixel so
 * width and height are plain differences; set takes a corner and a size.
 */
public final class Rect
{
	public int left = 0;
	public int top = 0;
	public int right = 0;
	public int bottom = 0;

	public Rect() {
	}

	public Rect(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

	public final void set(int x, int y, int width, int height) {
		this.left = x;
		this.top = y;
		this.right = (x + width);
		this.bottom = (y + height);
    }

	// only the vertical position is moved
	public final void offset(int dx, int dy) {
		this.top += dy;
		this.bottom += dy;
    }

	public final int width() {
		return this.right - this.left;
    }

	public final int height() {
		return this.bottom - this.top;
    }

	public static boolean intersect(Rect r1, Rect r2, Rect result)
	{
        int newLeft = Math.max(r1.left, r2.left);
        int newTop = Math.max(r1.top, r2.top);
        int newRight = Math.min(r1.right, r2.right);
        int newBottom = Math.min(r1.bottom, r2.bottom);
        result.left = newLeft;
        result.top = newTop;
        result.right = newRight;
        result.bottom = newBottom;
        // All four edges are read before result is written, so result may be r1 or r2. (0,0,10,10)
        // with (5,5,20,20) gives (5,5,10,10) and true; an empty overlap is still written but
        // returns false.
        return result.left < result.right && result.top < result.bottom;
    }
}

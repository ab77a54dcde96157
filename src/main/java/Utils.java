/*
 * Static helpers for loading images and sprites, cutting tiles, merging transform flags, drawing
 * text with a shadow or wrapped in a box, checking and deleting RMS stores, random numbers and
 * time formatting. The text helpers resolve their anchor through anchorOffset and call drawString
 * with anchor 0. They draw a black copy one pixel down and right before the coloured text. The
 * loaders print the stack trace and return null on failure.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class Utils implements Constants {

	private static java.io.ByteArrayOutputStream baos = new ByteArrayOutputStream(1000);
    private static java.util.Random rand;

	static {
		new DataOutputStream(baos);
		rand = new Random(System.currentTimeMillis());
	}

	/**
	 * Returns null when the image cannot be read; loadProgress counts only successful loads.
	 */
	public static Image loadImage(String name) {
		Image im = null;
		try {
			new StringBuffer().append("loading image: ").append(name).toString();
			im = Image.createImage(name);
			Midlet.loadProgress++;
			Thread.yield();
		} catch (java.io.IOException e) {
			e.toString();
			e.printStackTrace();
		}

		return im;
	}

	/**
	 * A null image from loadImage makes getWidth throw, which is caught here, so the result is
	 * null as well.
	 */
	public static Sprite loadSprite(String name) {
		Sprite s = null;
		try {
			Image im = loadImage(name);
			s = new Sprite(im, 0, 0, im.getWidth(), im.getHeight());
			Thread.yield();
		} catch (Exception e) {
			e.toString();
			e.printStackTrace();
		}
		return s;
	}

	public static Sprite createTile(Image im, int tiles_x, int tiles_y, int index) {
		return createSubTile(im, tiles_x, tiles_y, index, 0);
	}
	
	public static Sprite createSprite(Image im) {
		return createSpriteWithFlags(im, 0);
	}
	
	public static Sprite createSpriteWithFlags(Image im, int flipTransform) {
		Sprite s = null;
		try {
			int imgWidth = im.getWidth();
			int imgHeight = im.getHeight();
			s = new Sprite(im, 0, 0, imgWidth, imgHeight, flipTransform);
		} catch (Exception e) {
			e.toString();
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * Cuts cell index from a tiles_x by tiles_y grid numbered row by row. For a 64x32 image in a 4
	 * by 2 grid, index 5 is column 1, row 1: origin (16, 16), size 16 by 16.
	 */
	private static Sprite createSubTile(Image im, int tiles_x, int tiles_y, int index, int flips) {
		Sprite s = null;
		try {
			int imgWidth = im.getWidth();
			int imgHeight = im.getHeight();
			int xpos = index % tiles_x;
			int ypos = index / tiles_x;
			xpos *= imgWidth;
			xpos /= tiles_x;
			ypos *= imgHeight;
			ypos /= tiles_y;
			imgWidth /= tiles_x;
			imgHeight /= tiles_y;
			s = new Sprite(im, xpos, ypos, imgWidth, imgHeight, 0);
		} catch (Exception e) {
			e.toString();
			e.printStackTrace();
		}
		return s;
	}


	public static void resetClip(Graphics g) {
		g.setClip(0, 0, 240, 320);
	}


	public static void setClip(Graphics g, Rect clip) {
		g.setClip(clip.left, clip.top, clip.width(), clip.height());
	}
	
	/**
	 * A 0 flag returns the other flag unchanged. Otherwise each mirror bit (0x2000, 0x4000) is
	 * kept only if exactly one side has it, and the rotations add modulo 360; for example, 90 plus
	 * 270 gives 0, so no rotation bit is set.
	 */
	public static int combineFlags(int flip1, int flip2) {
		int flip = 0;

		if (flip1 == 0)
			flip = flip2;
		else if (flip2 == 0)
			flip = flip1;
		else {
			if ((flip1 & 0x2000) != (flip2 & 0x2000))
				flip |= 8192;
			if ((flip1 & 0x4000) != (flip2 & 0x4000))
				flip |= 16384;

			int angle = 0;
			if ((flip1 & 510) == 270)
				angle += 270;
			else if ((flip1 & 510) == 180)
				angle += 180;
			else if ((flip1 & 510) == 90)
				angle += 90;
			if ((flip2 & 510) == 270)
				angle += 270;
			else if ((flip2 & 510) == 180)
				angle += 180;
			else if ((flip2 & 510) == 90)
				angle += 90;
			angle %= 360;
			if (angle == 270)
				flip |= 270;
			else if (angle == 180)
				flip |= 180;
			else if (angle == 90)
				flip |= 90;
		}
		return flip;
	}
	
	/**
	 * Flag bit value 1 centres the text by subtracting half the size, and bit value 2 aligns it to
	 * the far edge by subtracting all of it; callers pass flag >> 2 for the vertical axis. Flag 10
	 * therefore right-aligns and bottom-aligns, so drawBottomRightText ends its text at (237,
	 * 319).
	 */
	public static int anchorOffset(int flag, int size) {
		if ((flag & Graphics.HCENTER) != 0) {
			return -(size / 2);
		} else if ((flag & 2) != 0) {
			return -size;
		} else
			return 0;
	}

	public static void drawShadowText(String str, Graphics g, int x, int y, int flag, int color) {
		Font f = g.getFont();
		int fontWidth = f.stringWidth(str);
		int fontHeight = f.getHeight();
		x += anchorOffset(flag, fontWidth);
		y += anchorOffset(flag >> 2, fontHeight);

		g.setColor(0);
		g.drawString(str, x + 1, y + 1, 0);
		g.setColor(color);
		g.drawString(str, x, y, 0);
	}

	public static void drawSmallText(String str, Graphics g) {
		g.setFont(smallFont);

		drawShadowText(str, g, 2, 319, 8, 0x00ffffff);
	}

	public static void drawBottomRightText(String str, Graphics g) {
		g.setFont(smallFont);

		drawShadowText(str, g, 237, 319, 10, 0x00ffffff);
	}

	public static void drawWrappedText(String sMsg, Graphics g, Rect pClip) {
		new StringBuffer().append("[drawInfoText]").append(sMsg).toString();
		int iLen = sMsg.length();
		new StringBuffer().append("iLen=").append(iLen).toString();

		if (iLen == 0)
			return;
		setClip(g, pClip);
		g.setFont(infoFont);
		Font f = g.getFont();
		int charOff = 0, sub = 0, y = pClip.top, x = 0;
		int maxWidth = pClip.width();
		char nextChar;

		// Adds character widths until the line reaches the clip width or a newline. The character
		// at which a line overflowed starts the next line, and a newline ends a line without being
		// drawn.
		while (charOff < iLen) {
			nextChar = sMsg.charAt(charOff);
			x += f.charWidth(nextChar);

			if (x >= maxWidth || nextChar == '\n') {
				if (x > maxWidth)
					--charOff;
				if (sub <= charOff) {
					String sLine = sMsg.substring(sub, charOff);
					new StringBuffer().append("sLine=").append(sLine).toString();
					drawShadowText(sLine, g, pClip.left, y, 0, 0x00ffffff);
				}
				x = 0;
				y += f.getHeight() + 2;
				sub = charOff;
				++charOff;
				if (charOff < iLen && sMsg.charAt(charOff) == ' ') {
					++charOff;
					++sub;
				}
				if (nextChar == '\n') {
					++sub;
					continue;
				}
			} else {
				++charOff;
				if (charOff >= iLen) {
					String sLine = sMsg.substring(sub, charOff);
					new StringBuffer().append("sLine=").append(sLine).toString();
					drawShadowText(sLine, g, pClip.left, y, 0, 0x00ffffff);
					return;
				}
			}
		}
		// a break on the last character leaves that character for a line of its own
		if (sub < iLen)
			drawShadowText(sMsg.substring(sub), g, pClip.left, y, 0, 0x00ffffff);
	}

	public static void drawTitle(String str, Graphics g) {
		g.setFont(titleFont);

		drawShadowText(str, g, 120, 160, 5, 0x00b0b0ff);
	}

	/**
	 * Returns quietly when the store does not exist.
	 */
	public static void deleteStore(String name) {
		new StringBuffer().append("deleteRS(").append(name).append(")").toString();
		try {
			if (!hasRecordStore(name))
				return;
			RecordStore.deleteRecordStore(name);
		} catch (RecordStoreException e) {
			e.toString();
			e.printStackTrace();
		}
	}

	/**
	 * Searches the names from listRecordStores; a null list or any exception yields false.
	 */
	public static boolean hasRecordStore(String name) {
		new StringBuffer().append("hasRS(").append(name).append(")").toString();
		boolean result = false;

		try {
			String[] rms = RecordStore.listRecordStores();
			if (rms != null) {
				for (int i = 0; i < rms.length; ++i) {
					if (rms[i].equals(name)) {
						result = true;
						break;
					}
				}
			}
		} catch (Exception e) {
			e.toString();
			e.printStackTrace();
		}
		new StringBuffer().append("hasRS() return ").append(result).toString();
		return result;
	}


	/**
	 * Clearing the sign bit keeps the remainder non-negative, so the result runs from 0 to span
	 * inclusive: randomInt(6) returns 0 to 6. A span of 0 or below returns 0.
	 */
	public static int randomInt(int span) {
		if (span <= 0)
			return 0;
		return (rand.nextInt() & 0x7FFFFFFF) % (span + 1);
	}


	/**
	 * Splits milliseconds into zero-padded hours, minutes and seconds, so 3723000 gives
	 * "01:02:03". Hours are not wrapped, so 100 hours or more shows three digits.
	 */
	public static final String formatTime(long iTime) {
		StringBuffer sb = new StringBuffer();

		long iHours = iTime / 3600000L;
		if (iHours < 10L)
			sb.append("0");
		sb.append(iHours);
		sb.append(":");

		long iMinutes = (iTime / 60000L) % 60L;
		if (iMinutes < 10L)
			sb.append("0");
		sb.append(iMinutes);
		sb.append(":");

		long iSeconds = (iTime / 1000L) % 60L;
		if (iSeconds < 10L)
			sb.append("0");
		sb.append(iSeconds);

		return sb.toString();
	}
}

/*
 * Runs the options screen: a five-row cursor where rows 0 to 2 pick one of three exclusive
 * choices, row 3 flips sound through SoundPlayer and row 4 flips a boolean flag. The rows are
 * drawn over a tiled background with a highlight frame that eases between rows. The three settings
 * live in one RMS record that onEnter reloads and onExit writes back, so changes reach storage
 * only when the screen is left. A single shared instance comes from getInstance, and its
 * constructor also loads the stored values.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class OptionsMenu extends BaseScreen implements Assets, Sounds {
	private static OptionsMenu instance = null;

	private static String recordName = "SETTINGS";

	/**
	 * Index 0 to 2 of the chosen exclusive option; render shows value image 0 on that row and
	 * image 1 on the other two.
	 */
	private int selectedOption = 1;
	private boolean extraEnabled = false;
	private int cursor = 0;
	
	/**
	 * Current frame position and height, eased toward the highlighted row by drawMarker; -1 means
	 * there is no previous frame, so the next draw jumps straight to the row.
	 */
	private int markerY = -1;
	private int markerHeight = -1;
	
	public static OptionsMenu getInstance() {
		if (instance == null)
			instance = new OptionsMenu();
		
		return instance;
	}

	private OptionsMenu() {
		instance = this;
		load();
	}

	public int getSelectedOption() {
		return selectedOption;
	}

	public boolean isExtraEnabled() {
		return extraEnabled;
	}

	public int getSceneType() {
		return 2;
	}

	public Drawable createOverlay() {
		return ColumnRight.getInstance();
	}

	/**
	 * The cursor wraps at both ends: up from row 0 goes to row 4, and moveDown takes row 4 back to
	 * row 0.
	 */
	public void moveUp() {
		if (cursor <= 0) {
			cursor = 4;
		} else {
			cursor--;
		}
	}

	public void moveDown() {
		if (cursor == 4) {
			cursor = 0;
		} else {
			cursor++;
		}
	}

	/**
	 * Left and right both act like fire, so on rows 3 and 4 either key flips the value, and on
	 * rows 0 to 2 it selects that row.
	 */
	public void moveLeft() {
		fire();
	}

	public void moveRight() {
		fire();
	}

	public void fire() {
		if (cursor < 3) {
			selectedOption = cursor;
		} else if (cursor == 3) {
			SoundPlayer.toggle();
		} else if (cursor == 4) {
			extraEnabled = !extraEnabled;
		}
		selectSound.play();
	}

	public void openMenu() {
		MenuScreen sub = MenuScreen.getInstance();
		sub.setSelection(2);
		MainCanvas.getInstance().setScene(sub);
	}

	public void onEnter() {
		markerY = -1;
		markerHeight = -1;
		load();
	}

	public void onExit() {
		save();
	}

	/**
	 * Reads the fields in the order save writes them: a boolean sound flag, an int option and a
	 * boolean flag. On any failure, such as a short record, the store is closed if it was opened
	 * and then deleted; values read before the failure stay applied.
	 */
	public void load() {
		RecordStore store = null;
		try {
			if (Utils.hasRecordStore(recordName)) {
				store = RecordStore.openRecordStore(recordName, false);
				ByteArrayInputStream baos = new ByteArrayInputStream(store.getRecord(1));
				DataInputStream stream = new DataInputStream(baos);
				
				SoundPlayer.setEnabled(stream.readBoolean());
				selectedOption = stream.readInt();
				extraEnabled = stream.readBoolean();
				store.closeRecordStore();
			}
		} catch (Exception e) {
			try {
				if (store != null) {
					store.closeRecordStore();
				}
			} catch (RecordStoreException er) {
				er.toString();
				er.printStackTrace();
			}
			Utils.deleteStore(recordName);
			e.printStackTrace();
		}
	}

	/**
	 * Deleting and recreating the store keeps it to a single record, which is record 1 as load
	 * expects. The record is 6 bytes: one per boolean and four for the int.
	 */
	public void save() {
		try {
			try {
				if (Utils.hasRecordStore(recordName)) {
					RecordStore.deleteRecordStore(recordName);
				}
			} catch (RecordStoreException e) {
				e.printStackTrace();
			}
			
			RecordStore store = RecordStore.openRecordStore(recordName, true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream(20);
			DataOutputStream stream = new DataOutputStream(baos);
			
			stream.writeBoolean(SoundPlayer.isEnabled());
			stream.writeInt(selectedOption);
			stream.writeBoolean(extraEnabled);
			store.addRecord(baos.toByteArray(), 0, baos.size());
			store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Averages the previous position with the target on each call, so moving from 20 to 60 gives
	 * 40, 50, 55, 57 and then settles. The frame is drawn under the screen clip, not the clip
	 * passed to render.
	 */
	private void drawMarker(Graphics g, int y, int h) {
		if (markerY == -1) {
			markerY = y;
			markerHeight = h;
		} else {
			markerY = (markerY + y) / 2;
			markerHeight = (markerHeight + h) / 2;
		}
		Utils.setClip(g, Constants.screenClip);
		g.setColor(0xd0d0d0);
		g.drawLine(21, markerY - 3, 218, markerY - 3);
		g.drawLine(20, markerY - 2, 219, markerY - 2);
		g.drawLine(20, markerY + markerHeight + 2, 219, markerY + markerHeight + 2);
		g.drawLine(21, markerY + markerHeight + 3, 218, markerY + markerHeight + 3);
		g.drawLine(19, markerY, 19, markerY + markerHeight);
		g.drawLine(18, markerY + 1, 18, markerY + markerHeight - 1);
		g.drawLine(220, markerY, 220, markerY + markerHeight);
		g.drawLine(221, markerY + 1, 221, markerY + markerHeight - 1);
		g.drawRect(0, markerY + markerHeight / 2 - 1, 17, 2);
		g.drawRect(222, markerY + markerHeight / 2 - 1, 17, 2);
	}

	public void render(Graphics g, Rect clip) {
		try {
			int x = 0;
			while (x < 319)
			{
				backgroundTile.draw(g, 0, x, 0, 0, clip);
				x += backgroundTile.bounds.height();
			}
			backgroundOverlay.draw(g, 0, 162, 0, 0, clip);
			optionsTitle.draw(g, 120, 5, 1, 0, clip);
			backLabel.draw(g, 3, 317, 8, 0, clip);

			g.setFont(smallFont);
			int y = 20;
			for (int i = 0; i < 3; ++i) {
				// Each row is as tall as the taller of its label and value, the label is centred
				// vertically within that height, and the next row starts 6 pixels lower.
				int h = Math.max(optionValues[i][0].bounds.height(), optionLabels[i].bounds.height());
				if (cursor == i) {
					drawMarker(g, y, h);
				}
				optionLabels[i].draw(g, 85, y + (h - optionLabels[i].bounds.height()) / 2, 2, 0, clip);
				int index = i == selectedOption ? 0 : 1;
				optionValues[i][index].draw(g, 120, y, 1, 0, clip);
				y += h + 6;
			}
			
			int h = Math.max(optionValues[3][0].bounds.height(), optionLabels[3].bounds.height());
			if (cursor == 3) {
				drawMarker(g, y, h);
			}
			optionLabels[3].draw(g, 85, y + (h - optionLabels[3].bounds.height()) / 2, 2, 0, clip);
			// Rows 3 and 4 use the same layout, but their value image follows the sound flag and
			// extraEnabled rather than selectedOption.
			int index = SoundPlayer.isEnabled() ? 0 : 1;
			optionValues[3][index].draw(g, 120, y, 1, 0, clip);

			y += h + 6;
			h = Math.max(optionValues[4][0].bounds.height(), optionLabels[4].bounds.height());
			if (cursor == 4) {
				drawMarker(g, y, h);
			}
			optionLabels[4].draw(g, 85, y + (h - optionLabels[4].bounds.height()) / 2, 2, 0, clip);
			index = extraEnabled ? 0 : 1;
			optionValues[4][index].draw(g, 120, y, 1, 0, clip);
		} catch (Exception e) {
			e.toString();
			e.printStackTrace();
		}
	}
}

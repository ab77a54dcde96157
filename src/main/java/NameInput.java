/*
 * Edits a name of at most eight characters using phone-keypad multi-tap and keeps it in the
 * RecordStore InputName between visits. onEnter loads the stored name into buffer and onExit
 * writes it back. onKey builds a pending letter from digit keys. A different digit commits it, and
 * so do 500 ms without a digit press or openMenu, which also hands the name to HighScoreScene and
 * drops the singleton.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class NameInput extends BaseScreen implements Constants2 {
	   
    private static NameInput instance = null;

    public static NameInput getInstance() 
    {
        if (instance == null) 
        {
        	NameInput window = new NameInput();
            instance = window;
        }
        return instance;
    }

    private NameInput() {
    }


    public int getSceneType() 
    {
        return 2;
    }
    
    public Drawable createOverlay() {
    	return ColumnRight.getInstance();
    }

	public String text = "";
    private final StringBuffer buffer = new StringBuffer("");

    public void onEnter() {
    	this.buffer.setLength(0);
    	
    	try {
    		// Opening without create throws when no name was ever saved; the exception is printed
    		// and buffer stays empty.
    		final RecordStore rs = RecordStore.openRecordStore("InputName", false);    		
			
            final ByteArrayInputStream inputBuffer = new ByteArrayInputStream(rs.getRecord(1));
            final DataInputStream in = new DataInputStream(inputBuffer);
            buffer.append(in.readUTF());
    		
            rs.closeRecordStore();

    	} catch (Exception localException) {
    		localException.printStackTrace();
    	}
    }

    public void onExit() {
    	try
    	{    		
            try {
				// Deleting and recreating the store leaves exactly one record, and a fresh store
				// numbers its first record 1, which is the id onEnter reads. The delete fails when
				// no store exists yet, and that failure is only printed.
				RecordStore.deleteRecordStore("InputName");
			} catch (RecordStoreException e1) {
				e1.printStackTrace();
			}
            
    	    final RecordStore store = RecordStore.openRecordStore("InputName", true);

    	    final ByteArrayOutputStream outputBuffer = new ByteArrayOutputStream(20);
            final DataOutputStream dos = new DataOutputStream(outputBuffer);

    		// writeUTF puts a two-byte length before the modified UTF-8 bytes, matching readUTF in
    		// onEnter; the output buffer grows past 20 bytes when needed.
    		dos.writeUTF(buffer.toString());
    	    
    	    store.addRecord(outputBuffer.toByteArray(), 0, outputBuffer.size());

    	    store.closeRecordStore();
    	}
    	catch (Exception localException) {
    		localException.printStackTrace();
    	}
    }   

    private int row = 0;
    private int column = 0;
    
    public void onKey(int key) {
    	// -1..-4 are the device's arrow key codes, -8 its clear key
    	switch(key) {
    		// The arrow keys wrap the cursor over columns 0..3 and rows 0..6.
    		case -1: {
    			if (column <= 0) {
    				column = 3;
    			} else {
    				--column;
    			}
    			
    			break;
    		}
    		case -2: {
    			if (column == 3) {
    				column = 0;
    			} else {
    				++column;
    			}
    			
    			break;
    		}
    		case -3: {
    			if (row <= 0) {
    				row = 6;
    			} else {
    				--row;
    			}
    			
    			break;
    		}
    		case -4: {
    			if (row == 6) {
    				row = 0;
    			} else {
    				++row;
    			}
    			
    			break;
    		}
    		case -8: {
    			if (buffer.length() > 0) {
    				buffer.deleteCharAt(buffer.length() - 1);
    			}
    			
    			break;
    		}
    	}

    	// another key commits the pending letter before it starts its own
    	if (keyIndex != -1 && key >= '0' && key <= '9' && key - '0' != keyIndex) {
    		commitPendingChar();
    	}

    	// Once eight characters are committed, digit keys are ignored.
    	if (buffer.length() < 8) {
        	if (key >= '0' && key <= '9') {
        		if (keyIndex == -1) {
        			// Starting a letter sets charIndex 0, the key's first letter. Key 1 has no
        			// letters, and the commit in that case does nothing because no key is pending
        			// yet.
        			final int keyIndex = key - '0';
		    		int keyLen = keys[keyIndex].length();
		    		if (keyLen > 0) {
		        		this.keyIndex = keyIndex;
		    			this.charIndex = 0;
		    			
		    			if (keyLen == 1) {
		    				// a key of one letter commits it at once
		    				commitPendingChar();
		    			}
		    		} else {
	    				commitPendingChar();		    			
		    		}
        		} else {
	        		int keyLen = keys[keyIndex].length();
	        		
	        		if (keyLen > 0) {
	        			// Repeated presses cycle through the letters: pressing 7 three times shows
	        			// R, and a fifth press returns to P.
	        			if (this.charIndex == keyLen - 1) {
	        				this.charIndex = 0;
	        			} else {
	        				this.charIndex++;
	        			}
	        		}
        		}
        		
        		// Records the digit press that render's 500 ms timeout counts from.
        		lastKeyTime = System.currentTimeMillis();
        	}
    	} 
    }

    
    private StringBuffer drawBuffer = new StringBuffer();

    private int charIndex = -1;
    private int keyIndex = -1;
    
    /**
     * This starting value never reaches the subtraction in render, because keyIndex is set only
     * together with a fresh lastKeyTime.
     */
    private long lastKeyTime = Long.MIN_VALUE;
    
	/**
	 * Letters for each digit key, indexed by key - '0': 0 gives a space and 1 gives nothing.
	 */
	private static final String[] keys = new String[] {
    	" ",
    	"",
    	"ABC",
    	"DEF",
    	"GHI",
    	"JKL",
    	"MNO",
    	"PQRS",
    	"TUV",
    	"WXYZ"
	};

	private void commitPendingChar() {
		if (keyIndex != -1) {
			if (buffer.length() < 8) {
				buffer.append(keys[keyIndex].charAt(charIndex));
    		}
			
			keyIndex = -1;
		}
	}
	

	public void openMenu() {	
		Sounds.selectSound.play();
		commitPendingChar();
		HighScoreScene.getInstance().saveScore(buffer.toString());		
		// Clearing the singleton makes the next getInstance build a fresh screen with an empty
		// text and no pending letter.
		instance = null;
	}

	public void togglePause() {
		
	}
	
	public void render(Graphics g, Rect clip) {
		{
			for ( int i = 0; 319 > i; i += Assets.columnTile.bounds.height()) {
				Assets.columnTile.draw(g, 0 , i, 0, 0, clip);
			}
			Assets.midSprite.draw(g, 0, 162, 0, 0, clip);
			Assets.titleSprite.draw(g, 120, 159, 9, 0, clip);
			Assets.headerSprite.draw(g, 120, 5, Graphics.HCENTER, 0, clip);
			
			Assets.footerSprite.draw(g, 3, 317, 8, 0, clip);
			
			// Each Sprite.draw leaves the Graphics clipped to that sprite's area, so the clip is
			// reset before the text is drawn.
			Utils.resetClip(g);
		}
		
		if (text != null) {
	    	g.setFont(Constants.labelFont);
	    	
	    	Utils.drawShadowText(text, g, 120,  29,  Graphics.HCENTER, 0xFFFFFF);
		}
		
    	g.setFont(Constants.textFont);
    	

    	if (keyIndex != -1 && System.currentTimeMillis() - lastKeyTime > 500) {
    		commitPendingChar();
    	}    	
    	


		// The displayed text is the committed buffer plus the pending letter, so a key being
		// cycled shows its current choice.
		drawBuffer.setLength(0);
		drawBuffer.append(buffer);
		if (keyIndex != -1) {
			drawBuffer.append(keys[keyIndex].charAt(charIndex));
		}
    	Utils.drawShadowText(drawBuffer.toString(), g, 80, 58, 0, 0xFFFFFF);  	
    }

}

/*
 * Ten-entry high score table kept in descending order in static arrays. It is loaded from the
 * HighScores record store when the singleton is first built and rewritten in full after each new
 * entry. submitScore decides whether a score makes the table and, if it does, hands over to the
 * name entry scene. saveScore must then be called with the chosen name to insert the entry,
 * persist the table and return here with the new row highlighted. render paints rank, name and
 * score for each row.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class HighScoreScene extends BaseScreen implements Assets {
    private static int SCORE_COUNT = 10;
    /**
     * Parallel to scores: entry i is names[i] with scores[i], highest first.
     */
    private static String[] names = new String[10];
    private static int[] scores = new int[SCORE_COUNT];
    /**
     * Row drawn in the highlight colour, or -1 for none; set by saveScore and cleared on exit and
     * by each submitScore.
     */
    private int highlightIndex = -1;
    /**
     * Score waiting for a name between submitScore and saveScore.
     */
    private int currentScore = 0;
    private final int lineHeight = Constants.LARGE_FONT.getHeight();
    private static HighScoreScene instance = null;

    public static HighScoreScene getInstance() {
        if (instance == null) {
            instance = new HighScoreScene();
        }
        return instance;
    }

    private HighScoreScene() {
        instance = this;
        for (int i = 0; i < SCORE_COUNT; i++) {
            names[i] = "";
            scores[i] = 0;
        }

        // The store holds one record, id 1, containing ten pairs of a writeUTF name followed by
        // its int score. Any failure is printed and keeps the pairs read so far, leaving the
        // remaining rows empty and zero.
        try {
            if (Utils.hasRecordStore("HighScores")) {
                RecordStore recordStore = RecordStore.openRecordStore("HighScores", false);
                ByteArrayInputStream byteStream = new ByteArrayInputStream(recordStore.getRecord(1));
                DataInputStream dataStream = new DataInputStream(byteStream);
                for (int i = 0; i < SCORE_COUNT; i++) {
                    names[i] = dataStream.readUTF();
                    scores[i] = dataStream.readInt();
                }
                recordStore.closeRecordStore();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final int getSceneType() {
        return 2;
    }

    public final Drawable createOverlay() {
        return ColumnRight.getInstance();
    }

    public final boolean submitScore(int score) {
        boolean qualified = false;
        highlightIndex = -1;
        // Only a score strictly above the tenth entry qualifies, so matching the lowest score is
        // not enough.
        if (score > scores[SCORE_COUNT - 1]) {
            currentScore = score;
            NameInput.getInstance().text = "\u0110i\u1ec3m c\u1ee7a b\u1ea1n: " + score;
            MainCanvas.getInstance().setScene(NameInput.getInstance());
            qualified = true;
        }
        return qualified;
    }

    public final void saveScore(String name) {
        // Because scores are sorted descending, the first entry the new score beats is its slot.
        // With 90, 80, 70 at the top, a score of 75 lands at index 2.
        for (int i = 0; i < SCORE_COUNT; i++) {
            if (currentScore > scores[i]) {
                highlightIndex = i;
                break;
            }
        }

        // Shifts the entries from the slot downward by one place, dropping the old tenth entry.
        for (int i = SCORE_COUNT - 1; i > highlightIndex; i--) {
            names[i] = names[i - 1];
            scores[i] = scores[i - 1];
        }

        names[highlightIndex] = name;
        scores[highlightIndex] = currentScore;

        // The old store is deleted and recreated so the table stays a single record; a fresh store
        // numbers its first record 1, which is the id the constructor reads back.
        try {
            try {
                if (Utils.hasRecordStore("HighScores")) {
                    RecordStore.deleteRecordStore("HighScores");
                }
            } catch (RecordStoreException e) {
                e.printStackTrace();
            }

            RecordStore recordStore = RecordStore.openRecordStore("HighScores", true);
            // 200 is only the starting buffer size; the stream grows for longer names.
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream(200);
            DataOutputStream dataStream = new DataOutputStream(byteStream);
            for (int i = 0; i < SCORE_COUNT; i++) {
                dataStream.writeUTF(names[i]);
                dataStream.writeInt(scores[i]);
            }
            recordStore.addRecord(byteStream.toByteArray(), 0, byteStream.size());
            recordStore.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Shows this scene again, now with highlightIndex marking the new row.
        MainCanvas.getInstance().setScene(getInstance());
    }

    /**
     * Leaving the table clears the highlight, so a later visit shows plain rows.
     */
    public final void onExit() {
        currentScore = 0;
        highlightIndex = -1;
    }

    public final void openMenu() {
        MenuScreen menuScreen = MenuScreen.getInstance();
        menuScreen.setSelection(3);
        MainCanvas.getInstance().setScene(menuScreen);
    }

    public final void render(Graphics graphics, Rect rect) {
        try {
            for (int y = 0; y < 319; y += Assets.backgroundTile.bounds.height()) {
                Assets.backgroundTile.draw(graphics, 0, y, 0, 0, rect);
            }

            Assets.horizon.draw(graphics, 0, 162, 0, 0, rect);
            Assets.scoreTitle.draw(graphics, 120, 5, 1, 0, rect);
            Assets.backIcon.draw(graphics, 3, 317, 8, 0, rect);
            graphics.setFont(Constants.LARGE_FONT);

            for (int i = 0; i < SCORE_COUNT; i++) {
                // Rows are one large-font line apart starting at y 20, and each marker sits 2
                // pixels above the next row's top.
                int y = 20 + i * lineHeight;
                String scoreText = new StringBuffer().append(scores[i]).toString();
                String nameText = names[i];
                int color = i == highlightIndex ? 16776960 : 13684944;
                Utils.resetClip(graphics);
                Utils.drawShadowText(new StringBuffer().append(i + 1).toString(), graphics, 20, y, 2, color);
                Utils.drawShadowText(nameText, graphics, 25, y, 0, color);
                Utils.drawShadowText(scoreText, graphics, 233, y, 2, color);
                Assets.rowMarker.draw(graphics, 120, y + lineHeight - 2, 9, 0, rect);
            }

            Utils.drawSmallText("L\u1ef1a Ch\u1ecdn", graphics);
        } catch (Exception e) {
            System.out.println(e);
            e.printStackTrace();
        }
    }
}

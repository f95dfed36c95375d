package game.sprites;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

/**
 * The best scores, highest first, kept in one record of the "scores" record store so that they
 * last between runs.
 */
public class ScoreBoard extends Form implements CommandListener {

    private static final Command backCommand = new Command("Back", Command.BACK, 1);
    private final GameMidlet app;
    private final int[] scores = new int[5];

    public ScoreBoard(GameMidlet app) {
        super("Scores");
        this.app = app;
        addCommand(backCommand);
        setCommandListener(this);
        // A missing or unreadable store leaves the table empty.
        try {
            RecordStore store = RecordStore.openRecordStore("scores", true);
            if (store.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                for (int i = 0; i < scores.length; ++i) {
                    scores[i] = in.readInt();
                }
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * A score above one of the kept ones takes its place and is stored; the lower ones move down.
     * A score of 0 only shows the table.
     */
    public void showScores(int score) {
        for (int i = 0; i < scores.length; ++i) {
            if (score > scores[i]) {
                for (int j = scores.length - 1; j > i; --j) {
                    scores[j] = scores[j - 1];
                }
                scores[i] = score;
                save();
                break;
            }
        }

        deleteAll();
        if (score > 0) {
            append("Score " + GameCanvas.padNumber(score, 5));
        }
        for (int i = 0; i < scores.length; ++i) {
            append((i + 1) + ". " + GameCanvas.padNumber(scores[i], 5));
        }
        app.showScreen(this, false);
    }

    private void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int i = 0; i < scores.length; ++i) {
                out.writeInt(scores[i]);
            }
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore("scores", true);
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    public void commandAction(Command c, Displayable d) {
        app.closeDialog();
    }
}

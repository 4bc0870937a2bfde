/*
 * Turns a GameRecord into bytes and back, and keeps the SMS purchase text; each is stored as
 * record 1 of its own RMS record store, named by the caller or by SMS_STORE. saveGame writes
 * through writeInts and writeTable, which put a length before the values and use -1 for null.
 * loadGame reads the same fields in the same order, so a change to one must be made in the other
 * too. readRecord and writeRecord open, use and close the store on every call, and they swallow
 * errors: readRecord reports any failure as null.
 */
package app.save;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import com.calroren.core.SmsSender;

/**
 * Saved games and the list of what was bought by SMS, each kept as the first record of an RMS
 * record store.
 */
public class GameStore {
    /** Holds the ids of the transports bought by SMS. */
    static final String SMS_STORE = "mzmSms";

    /**
     * Returns null when no game is saved under that name.
     */
    public static GameRecord loadGame(String name) {
        // A missing store or an empty store gives null here, so a fresh install reports that no
        // game is saved.
        byte[] data = readRecord(name);
        if (data == null)
            return null;
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            String taskName = in.readUTF();
            int[][] taskState = readTable(in);
            String sceneName = in.readUTF();
            int x = in.readInt();
            int y = in.readInt();
            int way = in.readInt();
            int[] stats = readInts(in);
            // A pack saved as null (length -1) stays null, while an empty pack comes back as an
            // empty Vector.
            Vector pack = null;
            int[][] items = readTable(in);
            if (items != null) {
                pack = new Vector();
                for (int i = 0; i < items.length; i++)
                    pack.addElement(items[i]);
            }
            int outoPlay = in.readInt();
            // Java evaluates the arguments left to right, so saveAnagenesis is read before
            // saveintSkills, matching the order in saveGame.
            return new GameRecord(taskName, taskState, sceneName, x, y, way, stats, pack,
                    outoPlay, readTable(in), readTable(in));
        } catch (IOException e) {
            // A record that is cut short throws EOFException, which is an IOException, so a
            // damaged save also loads as null.
            e.printStackTrace();
            return null;
        }
    }

    public static void saveGame(String name, GameRecord rec) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // writeUTF cannot take null, so a missing name is stored as an empty string and loads
            // back as empty, not as null.
            out.writeUTF(rec.taskName == null ? "" : rec.taskName);
            writeTable(out, rec.taskState);
            out.writeUTF(rec.sceneName == null ? "" : rec.sceneName);
            out.writeInt(rec.sceneJerryX);
            out.writeInt(rec.sceneJerryY);
            out.writeInt(rec.jerryWay);
            writeInts(out, rec.jerryState);
            int[][] items = null;
            if (rec.pack != null) {
                // copyInto fills a typed array, so every element of the pack must be an int[] or
                // it throws ArrayStoreException.
                items = new int[rec.pack.size()][];
                rec.pack.copyInto(items);
            }
            writeTable(out, items);
            out.writeInt(rec.outoPlay);
            writeTable(out, rec.saveAnagenesis);
            writeTable(out, rec.saveintSkills);
            // Nothing reaches the store until every field has been written, so a failure while
            // writing leaves the earlier save as it was.
            writeRecord(name, bytes.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void deleteGame(String name) {
        try {
            // Deleting the whole store removes the save; for a store that does not exist, the
            // exception is ignored.
            RecordStore.deleteRecordStore(name);
        } catch (Exception e) {
            // nothing saved under that name
        }
    }

    /**
     * Hands on to the SMS billing service; true only when the message was paid for.
     */
    public static boolean sendSms(String text, String number) {
        return SmsSender.sendSms(text, number);
    }

    public static String readSms() {
        byte[] data = readRecord(SMS_STORE);
        // Decodes with the platform's default charset, the same one saveSms encodes with.
        return data == null ? null : new String(data);
    }

    public static void saveSms(String sms) {
        // Replaces the whole stored text; a null sms throws NullPointerException here.
        writeRecord(SMS_STORE, sms.getBytes());
    }

    static byte[] readRecord(String name) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(name, false);
            // Only record id 1 is read; this class itself only ever adds a record to a store that
            // has none, through writeRecord.
            return rs.getNumRecords() > 0 ? rs.getRecord(1) : null;
        } catch (Exception e) {
            return null;
        } finally {
            // The finally block closes the store even after the early returns above.
            close(rs);
        }
    }

    static void writeRecord(String name, byte[] data) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(name, true);
            // Overwrites record 1 when it exists, so a store written here holds one record.
            if (rs.getNumRecords() > 0)
                rs.setRecord(1, data, 0, data.length);
            else
                rs.addRecord(data, 0, data.length);
        } catch (Exception e) {
            // Failures such as a full store are only printed, and callers get no sign that the
            // save failed.
            e.printStackTrace();
        } finally {
            close(rs);
        }
    }

    private static void close(RecordStore rs) {
        try {
            if (rs != null)
                rs.closeRecordStore();
        } catch (Exception e) {
        }
    }

    // A null array is written as length -1.
    static void writeInts(DataOutputStream out, int[] values) throws IOException {
        // For example, {7, 8} becomes the ints 2, 7, 8, and an empty array becomes just 0, so
        // readInts can tell empty from null.
        out.writeInt(values == null ? -1 : values.length);
        for (int i = 0; values != null && i < values.length; i++)
            out.writeInt(values[i]);
    }

    static int[] readInts(DataInputStream in) throws IOException {
        int length = in.readInt();
        // Any negative length means null, which matches the -1 that writeInts writes.
        if (length < 0)
            return null;
        int[] values = new int[length];
        for (int i = 0; i < length; i++)
            values[i] = in.readInt();
        return values;
    }

    static void writeTable(DataOutputStream out, int[][] rows) throws IOException {
        // Each row goes through writeInts, so null rows inside a table survive too; {{1}, {}} is
        // written as 2, 1, 1, 0.
        out.writeInt(rows == null ? -1 : rows.length);
        for (int i = 0; rows != null && i < rows.length; i++)
            writeInts(out, rows[i]);
    }

    static int[][] readTable(DataInputStream in) throws IOException {
        int length = in.readInt();
        if (length < 0)
            return null;
        int[][] rows = new int[length][];
        for (int i = 0; i < length; i++)
            rows[i] = readInts(in);
        return rows;
    }
}

/*
 * Builds res.map and plain image files from text. main sorts the data folder's .txt files into
 * images.txt, whose lines become PNGs via png, and table files, which become bytes via table and
 * value. put asks the given class's getOffset for each entry's place and files the bytes in two
 * TreeMaps keyed by offset. main then lays the entries out in ascending offset order, so the
 * folder listing order does not matter. Reading skips blank and comment lines before any parsing
 * is done.
 */
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

/**
 * Writes a program's resource folder from plain text: res.map, with each entry at the offset that
 * the program's own table gives (a 4-byte big-endian length, then the bytes, zeros between), and
 * the plain images read from the classpath.
 *
 * Usage: ResMapWriter <offset table class> <data folder> <output folder>
 *
 * In the data folder, images.txt has a line "name width height" for each blank one-colour
 * placeholder image; a name starting with "/" is a plain file, any other is a res.map entry. Every
 * other NAME.txt is the res.map entry NAME, written with DataOutputStream in its reader's order:
 * - "= T F1 F2 ..." starts a table: its row count as type T, then each row's fields;
 * - "+ T value" writes one value;
 * - any other line is a row of the current table, its fields separated by "|".
 * Types: b byte, i int, u UTF string, n a byte count followed by that many ints (written "1,2,3").
 * Lines starting with "#" are comments.
 */
public class ResMapWriter {

    public static void main(String[] args) throws Exception {
        // getOffset must be public and static (invoke gets a null receiver) and return a long; a
        // negative result marks an unknown name.
        Method getOffset = Class.forName(args[0]).getMethod("getOffset", String.class);
        File dataDir = new File(args[1]);
        File outDir = new File(args[2]);
        outDir.mkdirs();
        // Holds names by offset only for error messages.
        Map<Long, String> names = new TreeMap<Long, String>();
        Map<Long, byte[]> entries = new TreeMap<Long, byte[]>();
        // If args[1] is not a readable directory, listFiles gives null and the loop throws
        // NullPointerException.
        File[] files = dataDir.listFiles();
        for (int f = 0; f < files.length; f++) {
            String file = files[f].getName();
            if (!file.endsWith(".txt")) {
                continue;
            }
            if (file.equals("images.txt")) {
                for (String line : readLines(files[f])) {
                    // A line with fewer than three whitespace-separated fields throws
                    // ArrayIndexOutOfBoundsException.
                    String[] p = line.split("\\s+");
                    byte[] data = png(p[0], Integer.parseInt(p[1]), Integer.parseInt(p[2]));
                    if (p[0].startsWith("/")) {
                        // Only outDir itself is created, so a name with more slashes needs its
                        // folder to exist already.
                        write(new File(outDir, p[0].substring(1)), data);
                    } else {
                        put(getOffset, names, entries, p[0], data);
                    }
                }
            } else {
                // Drops ".txt", so items.txt becomes the entry "items".
                String name = file.substring(0, file.length() - 4);
                put(getOffset, names, entries, name, table(readLines(files[f])));
            }
        }
        ByteArrayOutputStream map = new ByteArrayOutputStream();
        for (Map.Entry<Long, byte[]> e : entries.entrySet()) {
            // Each entry takes 4 length bytes plus its data. An entry at 0 with 10 bytes ends at
            // 14: a next offset of 12 throws, and one of 20 gets six zero bytes first.
            if (map.size() > e.getKey()) {
                throw new IOException(names.get(e.getKey()) + " overlaps the entry before it");
            }
            while (map.size() < e.getKey()) {
                map.write(0);
            }
            // A fresh DataOutputStream per entry writes straight into map, so map.size() stays
            // exact.
            new DataOutputStream(map).writeInt(e.getValue().length);
            map.write(e.getValue());
        }
        write(new File(outDir, "res.map"), map.toByteArray());
    }

    private static void put(Method getOffset, Map<Long, String> names, Map<Long, byte[]> entries,
            String name, byte[] data) throws Exception {
        long offset = ((Long) getOffset.invoke(null, name)).longValue();
        if (offset < 0) {
            throw new IOException(name + " has no offset in the table");
        }
        // Two names with the same offset: the later one silently replaces the earlier.
        names.put(offset, name);
        entries.put(offset, data);
    }

    private static byte[] table(java.util.List<String> lines) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Null until the first "=" header, so a row before any header throws NullPointerException.
        String[] types = null;
        for (int l = 0; l < lines.size(); l++) {
            String line = lines.get(l);
            if (isHeader(line)) {
                // Drops the two-character "= " or "+ " prefix.
                String[] p = line.substring(2).split(" ");
                if (line.startsWith("+")) {
                    // Only the word after the type is written, because the line is split on single
                    // spaces: "+ u hello world" writes "hello".
                    value(out, p[0], p[1]);
                    continue;
                }
                // The words after the count's type are the column types, one per field in each
                // row.
                types = new String[p.length - 1];
                System.arraycopy(p, 1, types, 0, types.length);
                int count = 0;
                // Counts the rows up to the next header or the end. For "= b u i" followed by
                // three rows and "+ i 5", the count is 3.
                while (l + 1 + count < lines.size() && !isHeader(lines.get(l + 1 + count))) {
                    count++;
                }
                // The count is written with the header's own type; under "b", only its low 8 bits
                // are kept.
                value(out, p[0], String.valueOf(count));
                continue;
            }
            // The limit of -1 keeps trailing empty fields, so "a||" has three fields and passes a
            // three-column check.
            String[] fields = line.split("\\|", -1);
            if (fields.length != types.length) {
                throw new IOException("expected " + types.length + " fields: " + line);
            }
            for (int i = 0; i < types.length; i++) {
                value(out, types[i], fields[i]);
            }
        }
        return bytes.toByteArray();
    }

    private static boolean isHeader(String line) {
        return line.startsWith("= ") || line.startsWith("+ ");
    }

    private static void value(DataOutputStream out, String type, String text) throws IOException {
        if (type.equals("u")) {
            // Unlike the number types, the text is not trimmed, so spaces around a "|" stay in the
            // string.
            out.writeUTF(text);
        } else if (type.equals("b")) {
            out.writeByte(Integer.parseInt(text.trim()));
        } else if (type.equals("i")) {
            out.writeInt(Integer.parseInt(text.trim()));
        } else if (type.equals("n")) {
            // Blank text writes a count of 0 and nothing else; "1,2,3" writes byte 3 and then
            // three ints, 13 bytes in all.
            String[] values = text.trim().length() == 0 ? new String[0] : text.split(",");
            out.writeByte(values.length);
            for (int i = 0; i < values.length; i++) {
                out.writeInt(Integer.parseInt(values[i].trim()));
            }
        } else {
            throw new IOException("unknown type " + type);
        }
    }

    /** A blank image of one flat colour, taken from the name. */
    private static byte[] png(String name, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // Masking with 0xbfbfbf clears bit 0x40 of each channel and OR-ing 0x404040 sets it again,
        // so every channel is between 0x40 and 0xff. The same name always gives the same colour.
        int colour = 0x404040 | (name.hashCode() & 0xbfbfbf);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, colour);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }

    private static java.util.List<String> readLines(File file) throws IOException {
        java.util.List<String> lines = new java.util.ArrayList<String>();
        // Read as UTF-8 so that the Chinese text in entries survives whatever the platform's
        // default charset is.
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
        try {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                // A "#" only starts a comment in the first column; after leading spaces the line
                // is kept.
                if (line.trim().length() > 0 && !line.startsWith("#")) {
                    lines.add(line);
                }
            }
        } finally {
            in.close();
        }
        return lines;
    }

    private static void write(File file, byte[] data) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }
}

/*
 * Reads the language resource named by code as UTF-8, splits it into lines, and replaces the
 * static values table with them, padding it with empty strings to at least 173 entries, so indexed
 * lookups elsewhere stay in range.
 */
package Main;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * The string table of the chosen language: line i of /lang/&lt;code&gt; is values[i].
 */
public final class Strings {
    public static String[] values = new String[173];

    public static void load(String code) {
        Vector lines = new Vector();
        try {
            InputStream in = Strings.class.getResourceAsStream("/lang/" + code);
            // The extra byte keeps the buffer non-empty; with length 0, read would return 0 and
            // end the loop at once.
            byte[] buffer = new byte[in.available() + 1];
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            int n;
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            String text = new String(bytes.toByteArray(), "UTF-8");
            int start = 0;
            // Running to text.length() keeps a last line that has no newline; a trailing newline
            // adds one empty line.
            for (int i = 0; i <= text.length(); i++) {
                if (i == text.length() || text.charAt(i) == '\n') {
                    String line = text.substring(start, i);
                    lines.addElement(line.endsWith("\r") ? line.substring(0, line.length() - 1) : line);
                    start = i + 1;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // After an IOException, the lines read so far are used and the rest are empty strings.
        String[] table = new String[Math.max(173, lines.size())];
        for (int i = 0; i < table.length; i++) {
            table[i] = i < lines.size() ? (String) lines.elementAt(i) : "";
        }
        values = table;
    }
}

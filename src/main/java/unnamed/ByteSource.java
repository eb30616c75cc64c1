package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The whole of a stream in memory, with a read position (TextViewer's byte store).
 */
public final class ByteSource {
    public byte[] data;
    /** The first 3 bytes, 0 where the data is shorter. */
    public byte[] head = new byte[3];
    /** The read position. */
    public int charIndex;
    /** The data length. */
    public int limit;

    /** Reads the stream to its end and closes it; null gives no data. */
    public ByteSource(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
        }
        data = out.toByteArray();
        limit = data.length;
        System.arraycopy(data, 0, head, 0, Math.min(3, limit));
    }

    public int available() {
        return limit - charIndex;
    }

    /** True when bytes occur at or after the position, which then moves past them. */
    public boolean containsBytes(byte[] bytes) {
        for (int i = charIndex; i <= limit - bytes.length; i++) {
            int j = 0;
            while (j < bytes.length && data[i + j] == bytes[j]) {
                j++;
            }
            if (j == bytes.length) {
                charIndex = i + j;
                return true;
            }
        }
        return false;
    }

    public int position() throws IOException {
        return charIndex;
    }

    /** Moves to pos, kept within 0..limit. */
    public void seek(int pos) throws IOException {
        charIndex = pos < 0 ? 0 : pos > limit ? limit : pos;
    }

    public int length() {
        return limit;
    }

    public void close() throws IOException {
    }
}

package unnamed;

/**
 * Reads chars forward and backward over a ByteSource, in windows-1251 or UTF-8.
 * '\uFFFF' marks either end.
 */
public final class CharSource {
    private final ByteSource source;
    private final boolean utf8;

    public CharSource(ByteSource source, String encoding) {
        this.source = source;
        utf8 = "UTF-8".equals(encoding);
    }

    /** Decodes the char at the position and moves past it. */
    public char nextChar() {
        ByteSource s = source;
        if (s.charIndex >= s.limit) {
            return '\uFFFF';
        }
        int b = s.data[s.charIndex++] & 0xFF;
        if (!utf8) {
            return Windows1251.decode((byte) b);
        }
        if (b < 0x80) {
            return (char) b;
        }
        if (b < 0xC0) {
            return '?';
        }
        int more = b < 0xE0 ? 1 : 2;
        int c = b & (more == 1 ? 0x1F : 0x0F);
        for (int i = 0; i < more && s.charIndex < s.limit && (s.data[s.charIndex] & 0xC0) == 0x80; i++) {
            c = (c << 6) | (s.data[s.charIndex++] & 0x3F);
        }
        return (char) c;
    }

    /** Decodes the char before the position and moves to its start. */
    public char previousChar() {
        ByteSource s = source;
        if (s.charIndex <= 0) {
            return '\uFFFF';
        }
        if (!utf8) {
            return Windows1251.decode(s.data[--s.charIndex]);
        }
        int start = s.charIndex - 1;
        while (start > 0 && s.charIndex - start < 3 && (s.data[start] & 0xC0) == 0x80) {
            start--;
        }
        s.charIndex = start;
        char c = nextChar();
        s.charIndex = start;
        return c;
    }
}

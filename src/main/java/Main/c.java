package Main;

/**
 * The colours of the chosen theme, and a few values the screens share.
 */
public final class c {
    /** Background of the language and theme screens. */
    public static int lI1I = 0xFFFFFF;
    /** Background of the list screens; clock text. */
    public static int lI1l = 0xFFFFFF;
    /** Bar gradient start, title rule and accent frames. */
    public static int IlI1 = 0x3060C0;
    /** Bar gradient end and progress bar. */
    public static int IIl1 = 0x102040;
    /** Highlight gradient pair. */
    public static int III1 = 0xC8D8F0, ll1l = 0x90B0E0;
    /** Text on boxes. */
    public static int Il1l = 0x000000;
    /** Text shadow; pen preview. */
    public static int Il1I = 0x404040;
    /** Frame of the selected tile. */
    public static int ll1I = 0xFF0000;
    /** Checkbox and colour-cell frame. */
    public static int II1l = 0x000000, l1ll = 0x000000;
    /** Theme index 0..7. */
    public static byte llII = 0;
    /** Flat mode: no gradients, unsorted file lists. */
    public static boolean ItII = false;
    /** Screenshot key. */
    public static int lIIl = -26;
    /** Name of the last brush opened in the file browser. */
    public static String lltt;

    /** One row per theme: lI1I, lI1l, IlI1, IIl1, III1, ll1l, Il1l, Il1I, ll1I, II1l, l1ll. */
    private static final int[][] THEMES = {
        {0xFFFFFF, 0xFFFFFF, 0x3060C0, 0x102040, 0xC8D8F0, 0x90B0E0, 0x000000, 0x404040, 0xFF0000, 0x000000, 0x000000},
        {0xF0F0F0, 0xFFFFFF, 0x4080FF, 0x0030A0, 0xFFE080, 0xFFB020, 0x000000, 0x808080, 0xFF0000, 0x000000, 0x404040},
        {0xE0FFE0, 0xF0FFF0, 0x40A040, 0x104010, 0xC0F0C0, 0x80D080, 0x002000, 0x406040, 0xFF8000, 0x004000, 0x004000},
        {0xFFFFFF, 0xF8F8F8, 0xFF8000, 0x803000, 0xFFE0C0, 0xFFB080, 0x000000, 0x606060, 0x0000FF, 0x000000, 0x000000},
        {0x000000, 0x101010, 0x404040, 0x000000, 0x303060, 0x202040, 0xE0E0E0, 0x000000, 0xFFFF00, 0xC0C0C0, 0x808080},
        {0xC0C0C0, 0xD0D0D0, 0x000080, 0x000040, 0xFFFFFF, 0xE0E0E0, 0x000000, 0x808080, 0xFF0000, 0x000000, 0x000000},
        {0xD0D0D0, 0xE0E0E0, 0x606060, 0x202020, 0xF0F0F0, 0xB0B0B0, 0x000000, 0x808080, 0x000000, 0x000000, 0x404040},
        {0xFFE0F0, 0xFFF0F8, 0xE04080, 0x801040, 0xFFC0E0, 0xFF80C0, 0x400020, 0x806070, 0xFF0000, 0x800040, 0x800040}
    };

    /** Applies theme llII. */
    public static void ___2() {
        int[] row = THEMES[llII];
        lI1I = row[0];
        lI1l = row[1];
        IlI1 = row[2];
        IIl1 = row[3];
        III1 = row[4];
        ll1l = row[5];
        Il1l = row[6];
        Il1I = row[7];
        ll1I = row[8];
        II1l = row[9];
        l1ll = row[10];
    }
}

package Main;

/**
 * The colours of the chosen theme, and a few values the screens share.
 */
public final class Theme {
    /** Background of the language and theme screens. */
    public static int pickerBackground = 0xFFFFFF;
    /** Background of the list screens; clock text. */
    public static int background = 0xFFFFFF;
    /** Bar gradient start, title rule and accent frames. */
    public static int accent = 0x3060C0;
    /** Bar gradient end and progress bar. */
    public static int accentDark = 0x102040;
    /** Highlight gradient pair. */
    public static int highlight = 0xC8D8F0, highlightEnd = 0x90B0E0;
    /** Text on boxes. */
    public static int boxText = 0x000000;
    /** Text shadow; pen preview. */
    public static int textShadow = 0x404040;
    /** Frame of the selected tile. */
    public static int selectedFrame = 0xFF0000;
    /** Checkbox and colour-cell frame. */
    public static int checkbox = 0x000000, cellFrame = 0x000000;
    /** Theme index 0..7. */
    public static byte index = 0;
    /** Flat mode: no gradients, unsorted file lists. */
    public static boolean flat = false;
    /** Screenshot key. */
    public static int screenshotKey = -26;
    /** Name of the last brush opened in the file browser. */
    public static String brushName;

    /**
     * One row per theme: pickerBackground, background, accent, accentDark, highlight, highlightEnd,
     * boxText, textShadow, selectedFrame, checkbox, cellFrame.
     */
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

    /** Applies the theme in row index. */
    public static void apply() {
        int[] row = THEMES[index];
        pickerBackground = row[0];
        background = row[1];
        accent = row[2];
        accentDark = row[3];
        highlight = row[4];
        highlightEnd = row[5];
        boxText = row[6];
        textShadow = row[7];
        selectedFrame = row[8];
        checkbox = row[9];
        cellFrame = row[10];
    }
}

package Main;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import unnamed.BitmapFont;

/**
 * Settings and values that the screens hand to one another.
 */
public final class Config {
    public static Font font = Font.getDefaultFont();
    public static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Font customFont = Font.getDefaultFont();
    public static boolean useSystemFont = true;
    public static String text = "Text";
    public static BitmapFont currentFont, ppfFont, ttfFont, bitmapFont;
    public static String ppfFontName, ttfFontName, bitmapFontName;
    public static int fontIndex = 1;
    public static int fontSourceIndex, faceIndex, sizeIndex, styleIndex;

    public static int backgroundColor = 0xFFFFFF, splashColor = 0xFFFFFF;
    public static int textColor, labelColor, borderColor, selectedEntryColor, defaultTextColor, lineColor, frameColor, accentRgb;
    public static int itemColor = 0x404040;
    public static int selectedColor = 0x000080;
    public static int selectionColor = 0xC8D8F0, panelColor = 0xC8D8F0;
    public static int highlightColor = 0x3060C0;
    public static int selectedBorderColor = 0xFFFFFF, selectedTextColor = 0xFFFFFF;
    public static int cursorColor = 0xFF0000;

    public static boolean noBackground, hideChecker, symmetry, labelShadow, customCursorColor, useGradientColors, showHelp,
            showGrid, showBorder, autoRepeat, useOriginal, loopPlayback;
    public static boolean scalePreview = true, undoEnabled = true;

    public static int penSize = 3;
    public static int gradientColorCount = 2;
    public static int[] gradientColors = {0xFF000000, 0xFFFFFFFF, 0xFFFF0000, 0xFF00FF00, 0xFF0000FF,
            0xFFFFFF00, 0xFF00FFFF, 0xFFFF00FF, 0xFF808080, 0xFFFFFFFF};
    public static int magnifierSize;
    public static int magnifierBrightness = 100;
    public static int undoDepth = 5;
    /** Seconds between the editor's garbage collections; at least 1. */
    public static int gcInterval = 10;
    public static int selectionLeft, selectionRight, selectionTop, selectionBottom, pasteOffsetX, pasteOffsetY,
            savedX, savedY, drawMode, colorValue;
    public static int alpha = 255;
    public static int red, green, blue;
    public static int cellSize = 8;
    public static int speed = 1, sizeValue = 1;
    public static int maxItems = 999;
    public static Random random = new Random();

    /** The image the save, export and upload screens work on. */
    public static Image savedImage;
    /** 0 JPG, 1 BMP, 2 PNG, 3 GIF89, 4 GIF87, 5 PPM. */
    public static int saveFormat = 2;
    /** JPG and GIF quality, BMP bits (24 or 8), PNG mode (0, 15, 30). */
    public static int saveQuality = 85;
    /** The folder the file browser shows last; the writers save into it. */
    public static String lastDirectory = "/";
    public static String errorText = "-";
    public static byte[][] fallbackPattern = {{1}};
}

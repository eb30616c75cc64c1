package Main;

/**
 * Key codes of the phone. The soft keys and Clear are those of MicroEmulator's default device;
 * the others are keys that device lacks, reached from the menus there.
 */
public final class KeyCodes {
    public static int SOFT_LEFT = -6;
    public static int SOFT_RIGHT = -7;
    public static int CLEAR = -8;
    /** Ends a polyline or Bezier and drops a floating paste. */
    public static int CANCEL = -8;
    public static int ZOOM_IN = -36;
    public static int ZOOM_OUT = -37;
    public static int UNDO = -10;
    public static int CANCEL_ALT = -11;
    public static int EXPORT = -12;
    /** MIDlet-Version, shown in the main menu title. */
    public static String version = "";
}

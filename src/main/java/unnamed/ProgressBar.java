package unnamed;

import Main.PPM;

/**
 * Progress shown on the editor's splash while a long task runs.
 */
public final class ProgressBar {
    public static int value;
    /** The value at which the task is done and the splash ends. */
    public static int total;
    public static String label;

    /** Stores the value on the editor canvas, which ends the splash once value reaches total. */
    public static void setProgress(int value) {
        PPM.host.mainScreen.setProgress(value);
    }
}

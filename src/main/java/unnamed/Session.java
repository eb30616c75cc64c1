/*
 * Static width, height and title fields, plus show, which forwards its id to the main screen's
 * setProgress.
 */
package unnamed;

import Main.PPM;

public final class Session {
    public static int width;
    public static int height;
    public static String title;

    public static void show(int screenId) {
        PPM.host.mainScreen.setProgress(screenId);
    }
}

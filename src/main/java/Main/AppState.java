package Main;

/**
 * Login and password of the web album, kept between uploads.
 */
public final class AppState {
    public static String login = "", password = "";
}

package unnamed;

import Main.PPM;

/**
 * The server host, from the MIDlet attribute PPM-Host; empty when the attribute is absent.
 * Read on first use, which comes after startApp has set PPM.host.
 */
final class ServerConfig {
    static char[] host;

    static {
        String value = PPM.host.getAppProperty("PPM-Host");
        host = (value != null ? value : "").toCharArray();
    }
}

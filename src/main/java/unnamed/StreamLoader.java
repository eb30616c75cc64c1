/*
 * Loads the text at location on its own thread and passes the stream to TextViewer.loadStream. The
 * location's prefix picks the source: HTTP, file access through ImageTools, or a resource bundled
 * with PPM.host's class.
 */
package unnamed;

import Main.PPM;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

final class StreamLoader implements Runnable {
    private final TextViewer owner;
    private final String location;

    StreamLoader(TextViewer viewer, String location) {
        owner = viewer;
        this.location = location;
    }

    public final void run() {
        try {
            InputStream input = null;
            HttpConnection http = null;
            if (location.toLowerCase().startsWith("http://")) {
                // Each '^' becomes '-' before the connection opens. getResponseCode is called
                // first so the request is sent and the status read before the body stream is
                // opened.
                http = (HttpConnection) Connector.open(location.replace('^', '-'));
                http.getResponseCode();
                input = http.openInputStream();
            } else if (location.toLowerCase().startsWith("file://")) {
                input = ImageTools.openStream(location);
            } else {
                input = PPM.host.getClass().getResourceAsStream(location);
            }
            TextViewer.loadStream(owner, input);
            // loadStream reads the text whole (or fails), so the connection is done with.
            if (http != null) http.close();
        } catch (Exception e) {
            // A failure while opening the source is only printed, so loadStream is never reached
            // and the display does not switch to the viewer.
            e.printStackTrace();
        }
    }
}

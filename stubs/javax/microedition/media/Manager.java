// Stand-in for the device's media system: replaces MicroEmulator's audio-only Manager and adds the camera and video player.
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import org.microemu.MIDletBridge;
import org.microemu.midp.media.audio.PCTone;

/**
 * Creates players. The camera ("capture://video") and video files or streams get a
 * StandInPlayer; audio streams go to MicroEmulator's players as before.
 */
public final class Manager {
    public static final String TONE_DEVICE_LOCATOR = "device://tone";

    private static final PCTone pcTone = new PCTone();

    private static final String[] VIDEO_EXTENSIONS = { ".3gp", ".mp4", ".mpeg", ".wmv" };

    private static final String[] VIDEO_TYPES = { "video/3gpp", "video/mp4", "video/mpeg", "video/x-ms-wmv" };

    /**
     * The protocol argument is ignored and this fixed list is returned for every protocol, unlike
     * MMAPI, where the types depend on the protocol asked for.
     */
    public static String[] getSupportedContentTypes(String protocol) {
        return new String[] { "video/3gpp", "video/mp4", "video/mpeg", "video/x-ms-wmv",
                "audio/x-wav", "audio/basic", "audio/mpeg", "audio/midi" };
    }

    /**
     * The contentType argument is ignored too; "capture" and "file" are returned for any type.
     */
    public static String[] getSupportedProtocols(String contentType) {
        return new String[] { "capture", "file" };
    }

    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (locator.startsWith("capture://video")) {
            return new StandInPlayer("video/x-capture");
        }
        String lower = locator.toLowerCase();
        for (int i = 0; i < VIDEO_EXTENSIONS.length; i++) {
            if (lower.endsWith(VIDEO_EXTENSIONS[i])) {
                return new StandInPlayer(VIDEO_TYPES[i]);
            }
        }
        throw new MediaException("Unsupported locator: " + locator);
    }

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        if (type != null && type.startsWith("video/")) {
            return new StandInPlayer(type);
        }
        if ("audio/x-wav".equals(type) || "audio/basic".equals(type) || "audio/mpeg".equals(type)) {
            SampledAudioPlayer player = new SampledAudioPlayer();
            player.open(stream, type);
            MIDletBridge.addMediaPlayer(player);
            return player;
        }
        if ("audio/midi".equals(type)) {
            MidiAudioPlayer player = new MidiAudioPlayer();
            player.open(stream, type);
            MIDletBridge.addMediaPlayer(player);
            return player;
        }
        throw new MediaException("Unsupported content type: " + type);
    }

    public static synchronized void playTone(int note, int duration, int volume) throws MediaException {
        pcTone.play(note, duration, volume);
    }
}

// Stand-in for the device's video and camera player (MicroEmulator has none): plays nothing, keeps the media time.
package javax.microedition.media;

import javax.microedition.media.control.VideoControl;

/**
 * A player that shows nothing. Its media time is kept, its duration is 10 s and its
 * "VideoControl" is a StandInVideoControl.
 */
public final class StandInPlayer implements Player {
    private static final long DURATION = 10000000L;

    private final String contentType;

    private final VideoControl videoControl = new StandInVideoControl();

    private int state = UNREALIZED;

    private long mediaTime;

    public StandInPlayer(String contentType) {
        this.contentType = contentType;
    }

    public void realize() throws MediaException {
        if (state == UNREALIZED) {
            state = REALIZED;
        }
    }

    public void prefetch() throws MediaException {
        realize();
        if (state == REALIZED) {
            state = PREFETCHED;
        }
    }

    public void start() throws MediaException {
        prefetch();
        state = STARTED;
    }

    public void stop() throws MediaException {
        if (state == STARTED) {
            state = PREFETCHED;
        }
    }

    /** As the device's players: a closed player can't be deallocated. */
    public void deallocate() {
        if (state == CLOSED) {
            throw new IllegalStateException("Player is closed");
        }
        if (state == PREFETCHED || state == STARTED) {
            state = REALIZED;
        }
    }

    public void close() {
        state = CLOSED;
    }

    public long setMediaTime(long now) throws MediaException {
        mediaTime = Math.max(0L, Math.min(now, DURATION));
        return mediaTime;
    }

    public long getMediaTime() {
        return mediaTime;
    }

    public int getState() {
        return state;
    }

    public long getDuration() {
        return DURATION;
    }

    public String getContentType() {
        return contentType;
    }

    public void setLoopCount(int count) {
    }

    public void addPlayerListener(PlayerListener listener) {
    }

    public void removePlayerListener(PlayerListener listener) {
    }

    public Control[] getControls() {
        return new Control[] { videoControl };
    }

    public Control getControl(String controlType) {
        if ("VideoControl".equals(controlType) || "javax.microedition.media.control.VideoControl".equals(controlType)) {
            return videoControl;
        }
        return null;
    }
}

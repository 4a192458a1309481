package unnamed;

/**
 * Formats a track entry as the milliseconds-or-units elapsed since its session start, caching the
 * last result.
 */
public class TimeAgoFormatter extends TextFormatter {

    @Override
    public String format(TrackInfo trackInfo) {
        long timestamp = trackInfo.getTimestamp();
        // Lock guards the timestamp and text pair so callers on other threads never see a text
        // built for a different timestamp.
        synchronized (this) {
            // Repeated calls with the same timestamp reuse the cached string; -1 as the start
            // value forces the first computation.
            if (timestamp != lastTimestamp) {
                lastTimestamp = timestamp;
                cachedText = Long.toString(timestamp - trackInfo.getSession().getStartTime());
            }
            return cachedText;
        }
    }

    long lastTimestamp = -1;
    String cachedText = null;
}

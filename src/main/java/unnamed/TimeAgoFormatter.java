package unnamed;

import ch.qos.logback.classic.pattern.ClassicConverter;
import ch.qos.logback.classic.spi.ILoggingEvent;

/**
 * Formats a logging event as the milliseconds-or-units elapsed since its logger context started,
 * caching the last result.
 */
public class TimeAgoFormatter extends ClassicConverter {

    @Override
    public String convert(ILoggingEvent event) {
        long timestamp = event.getTimeStamp();
        // Lock guards the timestamp and text pair so callers on other threads never see a text
        // built for a different timestamp.
        synchronized (this) {
            // Repeated calls with the same timestamp reuse the cached string; -1 as the start
            // value forces the first computation.
            if (timestamp != lastTimestamp) {
                lastTimestamp = timestamp;
                cachedText = Long.toString(timestamp - event.getLoggerContextVO().getBirthTime());
            }
            return cachedText;
        }
    }

    long lastTimestamp = -1;
    String cachedText = null;
}

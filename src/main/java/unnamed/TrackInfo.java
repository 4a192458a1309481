package unnamed;

/**
 * One tracked entry: when it happened and the session it belongs to.
 */
public interface TrackInfo {

    /** Milliseconds since the epoch. */
    long getTimestamp();

    Session getSession();

    interface Session {
        /** Milliseconds since the epoch. */
        long getStartTime();
    }
}

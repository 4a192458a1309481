package unnamed;

/**
 * Turns a track entry into the text shown for it.
 */
public abstract class TextFormatter {

    public abstract String format(TrackInfo trackInfo);
}

package unnamed;

/**
 * One picked media file, by its local path.
 */
public class MediaItem {
    private String path;

    public MediaItem(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}

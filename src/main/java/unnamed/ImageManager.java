/*
 * A single lazily created instance that hands every image load to ImageLoader's own instance.
 */
package unnamed;

import android.widget.ImageView;

/**
 * The ImageLoader under the name the order detail uses.
 */
public class ImageManager {

    private static ImageManager instance;

    public static ImageManager getInstance() {
        if (instance == null) {
            instance = new ImageManager();
        }
        return instance;
    }

    private ImageManager() {
    }

    /**
     * Loads url into imageView by calling ImageLoader.
     */
    public void loadImage(ImageView imageView, String url) {
        ImageLoader.getInstance().loadImage(imageView, url);
    }
}

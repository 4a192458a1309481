package unnamed;

import android.graphics.drawable.Drawable;

/**
 * A picture ImageEngine has loaded, handed to a SimpleImageTarget.
 */
public class ImageDrawable {

    private final Drawable drawable;

    ImageDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public int getIntrinsicWidth() {
        return drawable.getIntrinsicWidth();
    }

    public int getIntrinsicHeight() {
        return drawable.getIntrinsicHeight();
    }
}

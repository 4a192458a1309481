package unnamed;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Sizes derived from the screen. A ratio is width over height; pictures with no given ratio
 * (banners, covers, cards) use 16:9.
 */
public class ScreenUtils {

    private static final float IMAGE_RATIO = 16f / 9f;

    /**
     * Screen width and height in pixels, in that order.
     */
    public static int[] getScreenSize() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /**
     * The height for a width at a ratio; 720 at 2.0 gives 360.
     */
    public static int heightForRatio(int width, float ratio) {
        return (int) (width / ratio);
    }

    /**
     * Full screen width and the height for it at the ratio.
     */
    public static int[] getSizeByRatio(float ratio) {
        int width = getScreenSize()[0];
        return new int[]{width, heightForRatio(width, ratio)};
    }

    public static int[] computeRatioSize(float ratio) {
        return getSizeByRatio(ratio);
    }

    public static int[] calcSizeByRatio(float ratio) {
        return getSizeByRatio(ratio);
    }

    /**
     * Full screen width and the picture height for it.
     */
    public static int[] getSize() {
        return getSizeByRatio(IMAGE_RATIO);
    }

    /**
     * The picture height for a width.
     */
    public static int heightForWidth(int width) {
        return heightForRatio(width, IMAGE_RATIO);
    }

    public static int cardHeight(int width) {
        return heightForWidth(width);
    }

    public static int coverHeight(int width) {
        return heightForWidth(width);
    }

    public static int getBannerHeight(int width) {
        return heightForWidth(width);
    }
}

package unnamed;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Image and media urls: a server path is made whole against the backend's base URL.
 */
public class ImageUrlBuilder {

    public static String getBaseUrl() {
        return ApiClient.getBaseUrl();
    }

    /**
     * A full http(s) url and a local path (a file: or asset url, an absolute path of a file on the
     * device) are kept as they are. A server path is appended to the base URL with one slash
     * between, so "/a.jpg" and "a.jpg" give the same url; null gives the base URL itself.
     */
    public static String build(String path) {
        if (path == null) {
            path = "";
        }
        if (path.startsWith("http") || path.startsWith("file:") || path.startsWith("/") && new File(path).exists()) {
            return path;
        }
        return getBaseUrl() + (path.startsWith("/") ? path.substring(1) : path);
    }

    public static String buildUrl(String path) {
        return build(path);
    }

    public static String getFullUrl(String path) {
        return build(path);
    }

    /**
     * The file:// url of a local file.
     */
    public static String toFileUrl(String path) {
        return Uri.fromFile(new File(path)).toString();
    }

    /**
     * A frame of the local video as a small bitmap, or null when it cannot be decoded.
     */
    public static Bitmap createVideoThumbnail(String videoPath) {
        return ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
    }

    public static Bitmap loadBitmap(String videoPath) {
        return createVideoThumbnail(videoPath);
    }
}

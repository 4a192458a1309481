package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Local files: the picture checks made before an upload, and the files the app writes itself.
 */
public class FileUtils {

    /**
     * Pictures over 5M are refused before upload (common_picture_less_than_5m_hint).
     */
    private static final long MAX_PICTURE_SIZE = 5 * 1024 * 1024;

    public static boolean isOverSize(String path) {
        return new File(path).length() > MAX_PICTURE_SIZE;
    }

    public static boolean isFileTooLarge(String path) {
        return isOverSize(path);
    }

    public static boolean isTooLarge(String path) {
        return isOverSize(path);
    }

    /**
     * Only jpg, jpeg and png pictures are accepted, in any letter case.
     */
    public static boolean hasPictureSuffix(String path) {
        String lower = path.toLowerCase(Locale.ENGLISH);
        return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png");
    }

    /**
     * A file's size in megabytes for display, e.g. "12.35M".
     */
    public static String getFileSize(String path) {
        return String.format(Locale.ENGLISH, "%.2fM", new File(path).length() / 1024f / 1024f);
    }

    /**
     * The app's own folder on external storage, ending with a separator so a file name can be
     * appended.
     */
    public static String getStorageDir(Context context) {
        return context.getExternalFilesDir(null).getAbsolutePath() + File.separator;
    }

    /**
     * Writes the bitmap as name.jpg into the pictures folder and returns the file.
     */
    public static File saveBitmap(Bitmap bitmap, String name) throws IOException {
        File file = new File(getPictureDir(), name + ".jpg");
        OutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } finally {
            out.close();
        }
        return file;
    }

    /**
     * Copies the local file a file:// url points at into the pictures folder under name and
     * returns the copy.
     */
    public static File saveFile(String fileUrl, String name) throws IOException {
        File file = new File(getPictureDir(), name);
        InputStream in = new FileInputStream(Uri.parse(fileUrl).getPath());
        OutputStream out;
        try {
            out = new FileOutputStream(file);
        } catch (IOException e) {
            in.close();
            throw e;
        }
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            in.close();
            out.close();
        }
        return file;
    }

    /**
     * A missing file counts as deleted; a file that stays throws.
     */
    public static void deleteFile(String path) throws IOException {
        File file = new File(path);
        if (file.exists() && !file.delete()) {
            throw new IOException("cannot delete " + path);
        }
    }

    /**
     * Closes a stream that may be null; a failure to close is only printed.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static File getPictureDir() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        return dir;
    }
}

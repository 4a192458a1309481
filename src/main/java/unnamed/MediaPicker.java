package unnamed;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks media with the system picker (ACTION_GET_CONTENT for the configured type) and hands the
 * chosen files to a MediaCallback. The picker's result comes back to a headless fragment added to
 * the caller's activity, so the caller's own onActivityResult is not involved.
 */
public class MediaPicker {
    private static final String TAG_FRAGMENT = "media_picker";
    private static final int REQUEST_PICK = 0x4D50;

    private static MediaPicker instance;
    private MediaPickerConfig config = new MediaPickerConfig();

    public interface MediaCallback {
        /**
         * Gets the picked files in the picker's order; it is not called when nothing was picked.
         */
        void onSelected(List<MediaItem> items);
    }

    public static MediaPicker getInstance() {
        if (instance == null) {
            instance = new MediaPicker();
        }
        return instance;
    }

    /**
     * The config stays in force for every later pick until the next init.
     */
    public static void init(MediaPickerConfig config) {
        getInstance().config = config;
    }

    public void pick(FragmentActivity activity, MediaCallback callback) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(config.getMediaType() == 2 ? "video/*" : "image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, config.isMultiSelect());

        PickFragment fragment = new PickFragment();
        fragment.callback = callback;
        fragment.maxSelect = config.getMaxSelect();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, TAG_FRAGMENT).commitNow();
        fragment.startActivityForResult(intent, REQUEST_PICK);
    }

    /**
     * A file Uri gives its path. A content Uri gives the media store's path when it has one;
     * otherwise its content is copied into the cache directory and that copy is used.
     */
    private static String toPath(Context context, Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst() && cursor.getString(0) != null
                        && new File(cursor.getString(0)).exists()) {
                    return cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        String extension = MimeTypeMap.getSingleton()
                .getExtensionFromMimeType(context.getContentResolver().getType(uri));
        File copy = File.createTempFile("media_",
                extension == null ? "" : "." + extension, context.getCacheDir());
        InputStream in = context.getContentResolver().openInputStream(uri);
        OutputStream out = new FileOutputStream(copy);
        try {
            byte[] buffer = new byte[8 * 1024];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        } finally {
            in.close();
            out.close();
        }
        return copy.getPath();
    }

    public static class PickFragment extends Fragment {
        private MediaCallback callback;
        private int maxSelect;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode != REQUEST_PICK) {
                return;
            }
            // A fragment brought back after the activity was recreated has no callback; it only
            // removes itself.
            if (resultCode != android.app.Activity.RESULT_OK || data == null || callback == null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }

            List<Uri> uris = new ArrayList<>();
            ClipData clipData = data.getClipData();
            if (clipData != null) {
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    uris.add(clipData.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
            // The system picker has no limit of its own, so extra items are dropped here.
            if (maxSelect > 0 && uris.size() > maxSelect) {
                uris = uris.subList(0, maxSelect);
            }

            List<MediaItem> items = new ArrayList<>();
            for (Uri uri : uris) {
                try {
                    items.add(new MediaItem(toPath(getContext(), uri)));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (!items.isEmpty()) {
                callback.onSelected(items);
            }
        }
    }
}

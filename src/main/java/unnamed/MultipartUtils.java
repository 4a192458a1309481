/*
 * Wraps a file as a multipart form part, sent as application/octet-stream under the file's own
 * name, whatever the file's real type.
 */
package unnamed;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * File parts of multipart requests.
 */
public class MultipartUtils {

    public static MultipartBody.Part createFilePart(String name, File file) {
        RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        return MultipartBody.Part.createFormData(name, file.getName(), body);
    }
}

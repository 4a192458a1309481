/*
 * Adapts progress callbacks to Handler messages, so progress can be handled on the handler's
 * thread.
 */
package tv.v51.android.api;

import android.os.Handler;
import android.os.Message;

public class ProgressMessenger implements ProgressListener {

    private Handler handler;
    private int progressArg;

    public ProgressMessenger(Handler handler, int progressArg) {
        this.handler = handler;
        this.progressArg = progressArg;
    }

    @Override
    public void onProgress(long currentBytes, long totalBytes) {
        Message message = Message.obtain();
        // Each call posts a new pooled Message: what holds the reported byte count cast to int,
        // and arg1 holds the tag from the constructor; totalBytes is not forwarded.
        message.what = (int) currentBytes;
        message.arg1 = progressArg;
        handler.sendMessage(message);
    }
}

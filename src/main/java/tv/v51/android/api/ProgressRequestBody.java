/*
 * Wraps an OkHttp request body so that its upload reports progress. writeTo routes the delegate's
 * bytes through a CountingSink, which passes each chunk to the real sink and then calls the
 * listener with the chunk size and the delegate's length. A body can be built from a file, sent as
 * application/octet-stream, or from any existing RequestBody.
 */
package tv.v51.android.api;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class ProgressRequestBody extends RequestBody{

    private RequestBody delegate;
    private ProgressListener listener;
    protected CountingSink countingSink;
    /**
     * Only the File constructor sets this, and getFileName reads it.
     */
    private File file;

    public ProgressRequestBody(File file, ProgressListener listener) {
        this.delegate = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        this.listener = listener;
        this.file = file;
    }

    public ProgressRequestBody(RequestBody delegate, ProgressListener listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    public String getFileName(){
        return file.getName();
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        // A failure to read the delegate's length is turned into -1, which is what the listener
        // then receives as the total.
        long length;
        try {
            length = delegate.contentLength();
        } catch (IOException e) {
            e.printStackTrace();
            length = -1;
        }
        return length;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // A new counting sink is made for each write, and the field keeps the latest one.
        countingSink = new CountingSink(sink);
        BufferedSink bufferedSink = Okio.buffer(countingSink);
        delegate.writeTo(bufferedSink);
        // The flush pushes the bytes still held in the buffer through the counting sink before
        // returning, so the final chunk gets written and reported.
        bufferedSink.flush();
    }

    // Reports each written chunk to the listener.
    protected final class CountingSink extends ForwardingSink {
        public CountingSink(Sink delegate) {
            super(delegate);
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);
            // This is an inner class, so it uses the outer listener and calls contentLength()
            // again for every chunk.
            listener.onProgress(byteCount, contentLength());
        }
    }
}

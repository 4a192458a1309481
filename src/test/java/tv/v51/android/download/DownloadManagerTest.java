/*
 * Serves a 300000-byte patterned body from a local HTTP server and downloads it through
 * DownloadManager with a DownloadPathHelper task. The server binds a free loopback port before
 * each test and stops after it. The test registers a listener that records each progress value and
 * state, enqueues the task, and then keeps running the Robolectric main looper until a finished
 * state is reported or ten seconds pass. It then checks four things: the last state is finished,
 * the last progress is 100, some progress strictly between 0 and 100 was reported, and progress
 * never decreased. Finally it compares the saved file byte for byte with the served body.
 */
package tv.v51.android.download;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A chapter video download (H9): fetched on a background thread into its local file, with its
 * progress told on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    private HttpServer server;
    /**
     * This is filled in startServer and used both as the response body and as the expected file
     * contents.
     */
    private final byte[] video = new byte[300000];

    @Before
    public void startServer() throws IOException {
        for (int i = 0; i < video.length; i++) {
            // Multiplying by 31 and truncating to a byte makes the bytes vary along the file, so a
            // piece written at the wrong offset fails the comparison.
            video[i] = (byte) (i * 31);
        }
        // Port 0 lets the system pick a free port, and the test reads that port back when it
        // builds the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/upload/lesson.mp4", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The full length is declared up front, so the response carries a Content-Length
                // rather than being chunked.
                exchange.sendResponseHeaders(200, video.length);
                OutputStream out = exchange.getResponseBody();
                // Sent in paced pieces, so the client reads it in several steps that the main
                // looper sees one by one.
                for (int i = 0; i < video.length; i += 30000) {
                    out.write(video, i, Math.min(30000, video.length - i));
                    out.flush();
                    try {
                        // The body goes out as ten pieces of 30000 bytes with 60 ms between them,
                        // about 600 ms in total, which is well inside the test's ten-second
                        // deadline.
                        Thread.sleep(60);
                    } catch (InterruptedException e) {
                        // If the handler thread is interrupted it stops sending, and the client
                        // then gets a short body.
                        break;
                    }
                }
                out.close();
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void h9_chapterVideoReachesItsFileWithProgressOnTheMainThread() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The port is read from the bound address because it was only chosen when the server
        // started.
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/upload/lesson.mp4";
        final DownloadPathHelper task = new DownloadPathHelper();
        task.chapterId = 31;
        task.moviesDir = Environment.DIRECTORY_MOVIES;
        task.contentPath = url;
        task.localPath = task.resolvePath(context, Environment.DIRECTORY_MOVIES, url);
        // The resolved local path must keep the last URL segment as its file name.
        assertTrue(task.localPath.endsWith(File.separator + "lesson.mp4"));

        final List<Integer> progresses = new ArrayList<>();
        final List<Integer> states = new ArrayList<>();
        task.addListener(new DownloadListener() {
            @Override
            public void onProgress(DownloadPathHelper t) {
                // If this assertion fails, it throws on the main looper during idle() and fails
                // the test there.
                assertEquals(Looper.getMainLooper(), Looper.myLooper());
                progresses.add(t.progress);
                states.add(t.state);
            }
        });
        DownloadManager.getInstance(context).enqueue(task);

        long deadline = System.currentTimeMillis() + 10000;
        // Each pass runs whatever the download thread has posted to the main looper, then sleeps
        // 10 ms so the download can move on.
        while (!states.contains(DownloadPathHelper.STATE_FINISHED) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        // If the deadline ran out before a finished state arrived, this check fails.
        assertEquals(DownloadPathHelper.STATE_FINISHED, (int) states.get(states.size() - 1));
        assertEquals(100, (int) progresses.get(progresses.size() - 1));
        boolean between = false;
        for (int progress : progresses) {
            // The flag becomes true once any reported value lies strictly between 0 and 100.
            between |= progress > 0 && progress < 100;
        }
        assertTrue("progress between 0 and 100 was told: " + progresses, between);
        for (int i = 1; i < progresses.size(); i++) {
            assertTrue("progress never goes back: " + progresses, progresses.get(i) >= progresses.get(i - 1));
        }
        assertArrayEquals(video, Files.readAllBytes(new File(task.localPath).toPath()));
    }
}

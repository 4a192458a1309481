/*
 * Downloads chapter videos over HTTP into local files, one at a time in the order they were
 * enqueued, using a single worker thread. The shared tasks list is touched by enqueue and cancel
 * on the caller's thread and by the worker, always under its own lock. Cancelling only changes a
 * task's volatile state, which the worker checks before starting and between reads. Every change
 * is posted to the main thread, where the task's listeners are called with the task itself.
 */
package tv.v51.android.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads files one after another on a background thread and tells each download's listeners
 * about its progress on the main thread.
 */
public class DownloadManager {
    /**
     * There is one instance per process, made on the first call.
     */
    private static DownloadManager instance;

    /**
     * Because there is a single thread, a queued download starts only after the one before it has
     * ended.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Downloads that are waiting or running. */
    private final List<DownloadPathHelper> tasks = new ArrayList<>();

    /**
     * The method is synchronized, so two threads calling it at once still share one instance.
     */
    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    private DownloadManager() {
    }

    /**
     * Queues the download of task.contentPath into task.localPath.
     */
    public void enqueue(final DownloadPathHelper task) {
        // The task is listed before it is queued, so cancel can reach a download that is still
        // waiting.
        synchronized (tasks) {
            tasks.add(task);
        }
        task.state = DownloadPathHelper.STATE_WAITING;
        notifyProgress(task);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                download(task);
                // Removal happens whatever the outcome, so once the task has ended cancel no
                // longer finds it, and a finished file stays.
                synchronized (tasks) {
                    tasks.remove(task);
                }
            }
        });
    }

    /**
     * Stops the waiting or running download of the chapter saved in dir; its partial file is
     * removed. A finished download is kept.
     */
    public void cancel(String dir, int chapterId) {
        // dir must not be null, since equals is called on it. Every listed task with that chapter
        // and folder is marked.
        synchronized (tasks) {
            for (DownloadPathHelper task : tasks) {
                if (task.chapterId == chapterId && dir.equals(task.moviesDir)) {
                    // Nothing is stopped directly: the worker sees this state before starting or
                    // after its next read.
                    task.state = DownloadPathHelper.STATE_CANCELLED;
                }
            }
        }
    }

    private void download(DownloadPathHelper task) {
        // A task cancelled while waiting never connects, and its listeners are told once.
        if (task.state == DownloadPathHelper.STATE_CANCELLED) {
            notifyProgress(task);
            return;
        }
        task.state = DownloadPathHelper.STATE_DOWNLOADING;
        notifyProgress(task);
        File file = new File(task.localPath);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(task.contentPath).openConnection();
            // Any status other than 200 is turned into an IOException, so it takes the failure
            // path and the file is deleted.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            // The length is -1 when the server does not send it, and progress then stays 0 until
            // the download finishes.
            long total = connection.getContentLength();
            long done = 0;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    // The state is checked before writing, so a cancel costs at most one more
                    // buffer read.
                    if (task.state == DownloadPathHelper.STATE_CANCELLED) {
                        break;
                    }
                    out.write(buffer, 0, count);
                    done += count;
                    // The arithmetic is in long, so large files do not overflow. For example,
                    // 10,000 of 1,000,000 bytes gives 1.
                    int progress = total > 0 ? (int) (done * 100 / total) : 0;
                    // Listeners hear only when the percentage changes, which is at most about a
                    // hundred times per download.
                    if (progress != task.progress) {
                        task.progress = progress;
                        notifyProgress(task);
                    }
                }
            } finally {
                // The streams are closed even after an error, before the file is deleted below.
                out.close();
                in.close();
            }
            // A download cancelled part way is deleted and reported as cancelled, never as
            // finished.
            if (task.state == DownloadPathHelper.STATE_CANCELLED) {
                file.delete();
                notifyProgress(task);
                return;
            }
            task.progress = 100;
            task.state = DownloadPathHelper.STATE_FINISHED;
        } catch (IOException e) {
            e.printStackTrace();
            // Failing to open the output file also lands here and marks the task failed.
            file.delete();
            task.state = DownloadPathHelper.STATE_FAILED;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // This last report carries the finished or failed state.
        notifyProgress(task);
    }

    private void notifyProgress(final DownloadPathHelper task) {
        // The task object itself is posted, not a copy, so listeners read its values when the post
        // runs, and those values may be newer than when it was posted.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : task.listeners) {
                    listener.onProgress(task);
                }
            }
        });
    }
}

/*
 * Shows one chapter of a tutorial and lets the user download its video once and then play it from
 * local storage. bindChapter fills the header views from the launching intent and calls
 * loadLocalCourse, which reuses an earlier download when its file still exists or deletes the
 * stale record. The first tap on the start button calls startDownload, which enqueues a
 * DownloadPathHelper whose listener posts each progress update to handler. The handler moves the
 * bar, stores a Course record once the task finishes and restores the start button on failure.
 * After that, chapterStarted makes the same button open ChapterVideoActivity with localPath, and
 * onDestroy cancels the queued task.
 */
package unnamed;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrorio.android.R;

import java.io.File;

import tv.v51.android.base.BaseActivity2;
import tv.v51.android.db.Course;
import tv.v51.android.db.CourseHelper;
import tv.v51.android.download.DownloadListener;
import tv.v51.android.download.DownloadManager;
import tv.v51.android.download.DownloadPathHelper;
import tv.v51.android.model.ChapterDetailBean;
import tv.v51.android.model.ChapterListBean;
import tv.v51.android.model.ThirdlyClassificationTutorialBean;
import tv.v51.android.ui.chapterdetail.ChapterVideoActivity;

public class ChapterDetailPresenter extends BaseActivity2 implements View.OnClickListener{
    private LinearLayout trainingLayout;
    public ProgressBar downloadProgress;
    /**
     * This flag is static, so it is shared across instances. It is reset in onCreate and when a
     * download fails, and set once the chapter is downloaded or its download has started.
     */
    public static boolean downloadStarted = false;
    private String courseTitle;
    private RelativeLayout startLayout;
    private ChapterDetailBean detail;
    private ThirdlyClassificationTutorialBean tutorial;
    private ImageView downloadIcon;
    private LinearLayout downloadLayout;
    private String localPath;
    private DownloadPathHelper downloadTask;
    private String moviesDir;
    private String contentPath;
    private DownloadListener progressListener;
    private DownloadManager downloadManager;
    /**
     * Keeps handler from saving the same Course twice when it sees the finished state in more than
     * one message.
     */
    private boolean saved = false;
    /**
     * False until the chapter is downloaded or a download is under way; onClick uses it to choose
     * between starting a download and playing the video.
     */
    private boolean chapterStarted = false;
    private int chapterId;

    /**
     * Built with the Looper of the thread that constructs this object, so progress messages sent
     * from the download listener are handled on that thread, where the views are touched.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            DownloadPathHelper downloadTask = (DownloadPathHelper) msg.obj;
            // Every message updates the bar, whatever its state, before the finished and failed
            // cases are checked.
            downloadProgress.setProgress(downloadTask.progress);
            // state 5: download finished
            if (downloadTask.state == 5) {
                // The record ties the chapter id to localPath, and loadLocalCourse later looks it
                // up by detail.id to skip downloading again; fileSize is read from the file on
                // disk at localPath.
                Course course = new Course();
                course.tutorialId = tutorial.id;
                course.courseTitle = courseTitle;
                course.chapterId = detail.id;
                course.chapterTitle = detail.title;
                course.localPath = localPath;
                course.contentUrl = contentPath;
                course.mp4 = detail.mp4;
                course.duration = detail.shichang;
                course.downloadTime = System.currentTimeMillis();
                course.fileSize = FileUtils.getFileSize(localPath);
                if(!saved) {
                    CourseHelper.getInstance().saveCourse(course);
                    saved = true;
                }
                showDownloaded();
            } else if (downloadTask.state == 4) {
                // state 4: download failed; the start button can begin it again
                startLayout.setClickable(true);
                downloadLayout.setVisibility(View.GONE);
                trainingLayout.setVisibility(View.VISIBLE);
                downloadStarted = false;
                chapterStarted = false;
            }
            return false;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        downloadStarted = false;
    }

    public void bindChapter(ChapterDetailBean detail) {
        this.detail = detail;
        String courseTitle = activity.getIntent().getStringExtra("chapter_detail_title");
        // tutorial and chapter come from the intent and are dereferenced below without null
        // checks, so the launching activity must supply both extras.
        tutorial = activity.getIntent().getParcelableExtra("thirdly_detail_data");
        ChapterListBean chapter = activity.getIntent().getParcelableExtra("chapter_detail_data");
        ImageView avatar = ViewFinder.find(activity, R.id.iv_chapter_detail_avatar);
        if (!TextUtils.isEmpty(tutorial.pic)) {
            ImageLoader.getInstance().loadImageWithColorPlaceholder(avatar, ImageUrlBuilder.build(tutorial.pic));
        }
        TextView title1 = ViewFinder.find(activity, R.id.tv_chapter_detail_title1);
        TextView title2 = ViewFinder.find(activity, R.id.tv_chapter_detail_title2);
        // The local courseTitle shadows the field: title1 uses the raw extra, while the field
        // keeps a bracketed form for the saved Course. With the extra "Yoga" and classifyname
        // "Basics", the field becomes "Yoga《Basics》" and title1 shows "Yoga > Basics".
        this.courseTitle = courseTitle + "《" + tutorial.classifyname + "》";
        title1.setText(courseTitle + " > " + tutorial.classifyname);
        title2.setText(chapter.title);
        TextView time = ViewFinder.find(activity, R.id.tv_chapter_detail_time);
        time.setText(detail.shichang);
        int position = activity.getIntent().getIntExtra("position", 0);
        // The extra is zero based, so position 0 is shown as chapter 1 in the start text.
        String trainText = activity.getString(R.string.chapter_detail_start_training, String.valueOf(position + 1));
        TextView strainTime = ViewFinder.find(activity, R.id.tv_chapter_detail_start_train);
        strainTime.setText(trainText);
        startLayout = ViewFinder.find(activity, R.id.rl_chapter_detail_start_train);
        startLayout.setOnClickListener(this);
        trainingLayout = ViewFinder.find(activity, R.id.ll_chapter_detail_start_train);
        downloadIcon = ViewFinder.find(activity, R.id.iv_chapter_detail_download);
        downloadLayout = ViewFinder.find(activity, R.id.ll_chapter_detail_download);
        downloadProgress = ViewFinder.find(activity, R.id.pb_chapter_detail_download);

        // Must run after the views above are found, because showDownloaded touches startLayout and
        // the other layouts; it also creates the downloadTask that startDownload later fills in.
        loadLocalCourse();
    }

    private void loadLocalCourse() {
        // A fresh task is created each time a chapter is bound, even when a download already
        // exists.
        downloadTask = new DownloadPathHelper();
        String findChapterId = detail.id;
        Course course = CourseHelper.getInstance().findCourseByName(findChapterId);
        if (course != null) {
            String localMp4Path = course.localPath;
            // A record whose file has been removed from disk is deleted, leaving chapterStarted
            // false so the next tap downloads again.
            if (new File(localMp4Path).exists()) {
                this.localPath = localMp4Path;
                showDownloaded();
            } else {
                CourseHelper.getInstance().deleteCourse(course.id);
            }
        }
    }

    private void showDownloaded() {
        startLayout.setClickable(true);
        downloadLayout.setVisibility(View.GONE);
        trainingLayout.setVisibility(View.VISIBLE);
        downloadIcon.setVisibility(View.GONE);
        // With both flags true, a later tap on the start button plays localPath instead of
        // downloading.
        downloadStarted = true;
        chapterStarted = true;
    }

    private void startDownload() {
        moviesDir = Environment.DIRECTORY_MOVIES;
        contentPath = ImageUrlBuilder.build(detail.content);
        // detail.id must be a decimal integer, or Integer.valueOf throws NumberFormatException.
        // chapterId and moviesDir are kept in fields so onDestroy can cancel this task.
        chapterId = Integer.valueOf(detail.id);
        // resolvePath chooses the file the video is written to; the same path is saved in the
        // Course and passed to the player.
        localPath = downloadTask.resolvePath(activity, moviesDir, contentPath);
        downloadTask.chapterId = Integer.valueOf(detail.id);
        downloadTask.moviesDir = moviesDir;
        downloadTask.title = detail.title;
        downloadTask.contentPath = contentPath;
        downloadTask.localPath = localPath;
        progressListener = new DownloadListener() {
            @Override
            public void onProgress(DownloadPathHelper pullTask) {
                // Only the task is sent; handler reads its progress and state when the message is
                // handled.
                Message message = handler.obtainMessage();
                message.obj = pullTask;
                handler.sendMessage(message);
            }
        };
        downloadTask.addListener(progressListener);
        downloadManager = DownloadManager.getInstance(activity);
        // downloadManager stays null until this point, which is how onDestroy tells whether
        // anything was enqueued.
        downloadManager.enqueue(downloadTask);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_chapter_detail_start_train:
                if (!chapterStarted) {
                    // Disables the button until the download finishes, so it cannot be tapped
                    // twice. showDownloaded, or a failed download, makes it clickable again.
                    startLayout.setClickable(false);
                    downloadStarted = true;
                    chapterStarted = true;
                    trainingLayout.setVisibility(View.GONE);
                    downloadLayout.setVisibility(View.VISIBLE);
                    startDownload();
                } else {
                    // localPath is set by loadLocalCourse or startDownload. While a download runs
                    // the button is not clickable, so this branch is reached only after
                    // showDownloaded.
                    ChapterVideoActivity.start(activity, localPath, detail);
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels by the moviesDir and chapterId set in startDownload, so leaving the screen stops
        // an unfinished download; the call is also made after a finished one.
        if (downloadManager != null) {
            downloadManager.cancel(moviesDir, chapterId);
        }
    }
}

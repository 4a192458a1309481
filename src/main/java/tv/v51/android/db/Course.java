package tv.v51.android.db;

/**
 * A downloaded chapter video kept in the local store (table "COURSE"): ChapterDetailPresenter
 * writes one when a download finishes, DownloadLessonActivity lists them grouped by course title.
 */
public class Course {

    public Long id;
    public String tutorialId;
    /** The course name followed by the tutorial name in book-title marks, e.g. "X《Y》". */
    public String courseTitle;
    public String chapterId;
    public String chapterTitle;
    public String localPath;
    public String contentUrl;
    public String mp4;
    public String duration;
    public long downloadTime;
    public String fileSize;

    public Course() {
    }

    public Course(Long id, String tutorialId, String courseTitle, String chapterId, String chapterTitle, String localPath, String contentUrl, String mp4, String duration, long downloadTime, String fileSize) {
        this.id = id;
        this.tutorialId = tutorialId;
        this.courseTitle = courseTitle;
        this.chapterId = chapterId;
        this.chapterTitle = chapterTitle;
        this.localPath = localPath;
        this.contentUrl = contentUrl;
        this.mp4 = mp4;
        this.duration = duration;
        this.downloadTime = downloadTime;
        this.fileSize = fileSize;
    }
}

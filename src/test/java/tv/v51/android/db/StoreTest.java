/*
 * Checks the app's local store through two singletons: DatabaseManager for posts and CourseHelper
 * for downloaded lessons. Before each test, setUp binds the database manager to the Robolectric
 * application and then refreshes CourseHelper's course DAO, so every store call in the test uses
 * that context. The tests expect the store to start empty, because they assert exact row counts.
 * The post() builder gives every post the same single text section and category and varies only
 * the title, creation time and type. Type 0 posts count as drafts and type 1 posts count as failed
 * publishes. The course() builder gives every lesson the same tutorial, duration, download time
 * and size, so lessons differ by chapter id, title and path.
 */
package tv.v51.android.db;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import tv.v51.android.model.CateBean;
import tv.v51.android.model.SectionBean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The local store behind drafts (P5), failed uploads (ST4) and downloaded lessons (H9, ST5).
 */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // This runs first so that the course DAO refresh on the next line happens after the
        // manager is bound to this test's application.
        DatabaseManager.getInstance().init(context);
        CourseHelper.getInstance().refreshCourseDao();
    }

    @Test
    public void p5_draftsAreSavedListedNewestFirstAndDeleted() {
        Post older = post("旧草稿", 1000L, 0);
        // The newer post is also saved second, so a newest-first list has to put it at index 0.
        Post newer = post("新草稿", 2000L, 0);
        DatabaseManager.getInstance().savePost(context, older);
        DatabaseManager.getInstance().savePost(context, newer);

        List<Post> drafts = DatabaseManager.getInstance().getDraftPosts(context);
        assertEquals(2, drafts.size());
        assertEquals("新草稿", drafts.get(0).title);
        assertEquals("旧草稿", drafts.get(1).title);
        // The sections and categories come back as beans, not as JSON text.
        assertEquals("text", drafts.get(1).sections.get(0).type);
        assertEquals("正文", drafts.get(1).sections.get(0).text);
        assertEquals("12", drafts.get(1).categories.get(0).id);
        // Both posts are type 0, so neither of them may show up in the published list.
        assertTrue(DatabaseManager.getInstance().getPublishedPosts(context).isEmpty());

        // Saving a post that has its id updates the row instead of adding one.
        older.title = "改过的草稿";
        DatabaseManager.getInstance().savePost(context, older);
        // There are still two drafts because the edited title replaced a row and did not add one.
        assertEquals(2, DatabaseManager.getInstance().getDraftPosts(context).size());

        // drafts.get(0) comes from the earlier listing and is the newer post, so deleting it
        // leaves only the edited older one.
        DatabaseManager.getInstance().deletePost(drafts.get(0));
        drafts = DatabaseManager.getInstance().getDraftPosts(context);
        assertEquals(1, drafts.size());
        assertEquals("改过的草稿", drafts.get(0).title);
    }

    @Test
    public void st4_postsWhosePublishFailedAreListedApartFromDrafts() {
        DatabaseManager.getInstance().savePost(context, post("草稿", 1000L, 0));
        DatabaseManager.getInstance().savePost(context, post("发布失败", 2000L, 1));

        // Only the type 1 post is returned here, and the type 0 post stays in the draft list
        // checked below.
        List<Post> failed = DatabaseManager.getInstance().getPublishedPosts(context);
        assertEquals(1, failed.size());
        assertEquals("发布失败", failed.get(0).title);
        assertEquals(1, DatabaseManager.getInstance().getDraftPosts(context).size());
    }

    @Test
    public void h9_st5_downloadedLessonsAreFoundByChapterListedByCourseAndDeleted() {
        CourseHelper helper = CourseHelper.getInstance();
        // The lessons are saved out of course order (guitar, bass, guitar) so that the grouping
        // check below means something.
        helper.saveCourse(course("吉他《入门》", "31", "第二课", "/movies/31.mp4"));
        helper.saveCourse(course("贝斯《入门》", "7", "第一课", "/movies/7.mp4"));
        helper.saveCourse(course("吉他《入门》", "30", "第一课", "/movies/30.mp4"));

        // The lookup key is the chapter id, not a title, so "31" finds the second guitar lesson.
        Course found = helper.findCourseByName("31");
        assertEquals("第二课", found.chapterTitle);
        assertEquals("/movies/31.mp4", found.localPath);
        // The duration and download time come from the course() builder and must come back
        // unchanged.
        assertEquals("00:03:10", found.duration);
        assertEquals(123456L, found.downloadTime);

        // Lessons of one course come one after another, so the list groups them.
        List<Course> all = helper.getAllCourses();
        assertEquals(3, all.size());
        assertEquals("吉他《入门》", all.get(0).courseTitle);
        assertEquals("吉他《入门》", all.get(1).courseTitle);
        // The bass lesson was saved between the two guitar lessons, yet it is listed after both of
        // them.
        assertEquals("贝斯《入门》", all.get(2).courseTitle);

        // The delete uses the row id that the lookup filled in, not the chapter id.
        helper.deleteCourse(found.id);
        assertNull(helper.findCourseByName("31"));
        assertEquals(2, helper.getAllCourses().size());
    }

    /**
     * Builds an unsaved post with one text section "正文" and one category with id "12", so the
     * draft test can check that both round-trip.
     */
    private static Post post(String title, long createTime, int type) {
        Post post = new Post();
        post.title = title;
        post.createTime = createTime;
        post.type = type;
        SectionBean section = new SectionBean();
        section.type = "text";
        section.text = "正文";
        post.sections = new ArrayList<>();
        post.sections.add(section);
        CateBean cate = new CateBean();
        cate.id = "12";
        post.categories = new ArrayList<>();
        post.categories.add(cate);
        return post;
    }

    private static Course course(String courseTitle, String chapterId, String chapterTitle, String localPath) {
        Course course = new Course();
        course.tutorialId = "5";
        course.courseTitle = courseTitle;
        course.chapterId = chapterId;
        course.chapterTitle = chapterTitle;
        course.localPath = localPath;
        course.contentUrl = "http://127.0.0.1/" + chapterId + ".mp4";
        course.duration = "00:03:10";
        course.downloadTime = 123456L;
        course.fileSize = "1.2M";
        return course;
    }
}

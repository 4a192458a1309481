/*
 * Keeps the post being edited, seeded from the "post" intent extra, and writes every new version
 * to the database through DatabaseManager.
 */
package unnamed;

import android.os.Bundle;

import tv.v51.android.base.BaseActivity2;
import tv.v51.android.db.DatabaseManager;
import tv.v51.android.db.Post;

public class PostEditFragment extends BaseActivity2 {
    private Post post;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        post = activity.getIntent().getParcelableExtra("post");
    }

    /**
     * On the first save the given post gets the current time as createTime. On later saves the
     * stored postId is copied onto the incoming post so the save targets the same record. Either
     * way the argument object itself is modified.
     */
    public void setPost(Post post) {
        if (this.post == null) {
            this.post = post;
            this.post.createTime = System.currentTimeMillis();
        } else {
            post.postId = this.post.postId;
            this.post = post;
        }
        DatabaseManager.getInstance().savePost(activity, this.post);
    }

    public Post getPost() {
        // When nothing is loaded, a fresh Post is returned but not stored, so each such call gives
        // a new object.
        return post == null ? new Post() : post;
    }
}

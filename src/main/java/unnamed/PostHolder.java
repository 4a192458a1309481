/*
 * Mutable holder for a single PostBean reference.
 */
package unnamed;

import tv.v51.android.model.PostBean;

public class PostHolder {

    public PostBean post;
}

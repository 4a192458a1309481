/*
 * Holds a post id and a shared static row index, where -1 means no row.
 */
package unnamed;

public class PostSelection {

    public static int selectedPosition = -1;

    public String postId;
}

package unnamed;

/**
 * Posted when an edited post has been published: the post's detail screens close and the content
 * lists reload.
 */
public class ModifyListEvent {
}

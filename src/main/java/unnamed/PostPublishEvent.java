package unnamed;

/**
 * Posted when a new post has been published, so the circle's post list reloads from its first
 * page.
 */
public class PostPublishEvent {
}

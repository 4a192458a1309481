package unnamed;

/**
 * Posted by each part of the question screen when its load has finished; the screen shows its
 * content once every part has reported.
 */
public class QaDetailLoadEvent {
}

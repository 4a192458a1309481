package unnamed;

/**
 * Posted when the expert's answer has been sent; the question screen reloads and clears its draft.
 */
public class ExpertAnswerEvent {
}

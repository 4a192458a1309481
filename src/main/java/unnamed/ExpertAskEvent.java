package unnamed;

/**
 * Posted when a question to an expert has been sent; the expert screens clear the draft and reload
 * the question list.
 */
public class ExpertAskEvent {
}

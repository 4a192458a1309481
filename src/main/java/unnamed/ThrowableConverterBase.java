package unnamed;

/**
 * Turns a throwable into text, printing at most maxDepth stack frames of each throwable.
 */
public abstract class ThrowableConverterBase {
    protected int maxDepth = Integer.MAX_VALUE;

    protected abstract String convert(ThrowableInfo proxy);

    /**
     * Text added after a printed stack frame; none here.
     */
    protected void appendExtraData(StringBuilder output, StackFrameProxy frame) {
    }
}

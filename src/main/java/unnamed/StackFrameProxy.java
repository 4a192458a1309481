package unnamed;

/**
 * One stack frame of a ThrowableInfo, printed as in a Java stack trace ("at ...").
 */
public class StackFrameProxy {
    private final StackTraceElement element;

    public StackFrameProxy(StackTraceElement element) {
        this.element = element;
    }

    @Override
    public String toString() {
        return "at " + element;
    }
}

package unnamed;

/**
 * A throwable as it is printed: its class, message, stack frames and cause.
 */
public interface ThrowableInfo {

    String getClassName();

    String getMessage();

    StackFrameProxy[] getStackFrames();

    /** How many of the last stack frames are the same as those of the enclosing throwable. */
    int getCommonFrames();

    ThrowableInfo getCause();
}

package unnamed;

/**
 * Text pieces of a printed throwable.
 */
public class ThrowableTextUtil {

    /**
     * Appends the throwable's class name and, if it has one, its message: "java.io.IOException: x".
     */
    public static void appendFirstLine(StringBuilder output, ThrowableInfo proxy) {
        output.append(proxy.getClassName());
        if (proxy.getMessage() != null) {
            output.append(": ").append(proxy.getMessage());
        }
    }
}

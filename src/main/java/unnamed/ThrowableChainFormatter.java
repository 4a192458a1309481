package unnamed;

import ch.qos.logback.classic.pattern.ThrowableProxyConverter;
import ch.qos.logback.classic.spi.IThrowableProxy;
import ch.qos.logback.classic.spi.StackTraceElementProxy;
import ch.qos.logback.core.CoreConstants;

public class ThrowableChainFormatter extends ThrowableProxyConverter {
    /**
     * At most this many stack frames of each throwable are printed. ThrowableProxyConverter keeps
     * its own depth package-private, so this class holds the one it prints to.
     */
    protected int maxDepth = Integer.MAX_VALUE;

    /**
     * Recurses to the deepest cause first, so the root cause is printed at the top and the
     * outermost throwable last.
     */
    private void appendChain(IThrowableProxy proxy, StringBuilder output) {
        if (proxy.getCause() != null) {
            appendChain(proxy.getCause(), output);
        }
        appendFrames(proxy, output);
    }

    private void appendFrames(IThrowableProxy proxy, StringBuilder output) {
        appendFirstLine(output, proxy);
        output.append(CoreConstants.LINE_SEPARATOR);
        StackTraceElementProxy[] stackFrames = proxy.getStackTraceElementProxyArray();
        int commonFrames = proxy.getCommonFrames();
        // When maxDepth is below the frame count, the first maxDepth frames are printed and frames
        // shared with the enclosing trace are kept.
        boolean unrestrictedPrinting = maxDepth > stackFrames.length;
        // Calculate the number of frames to print.
        int nFrames = (unrestrictedPrinting) ? stackFrames.length : maxDepth;

        // Frames shared with the enclosing trace are left out only when the whole trace fits.
        if (commonFrames > 0 && unrestrictedPrinting) {
            nFrames -= commonFrames;
        }
        for (int i = 0; i < nFrames; i++) {
            String stringifiedStackFrame = stackFrames[i].toString();
            output.append('\t');
            output.append(stringifiedStackFrame);
            extraData(output, stackFrames[i]);
            output.append(CoreConstants.LINE_SEPARATOR);
        }
    }

    @Override
    protected String throwableProxyToString(IThrowableProxy proxy) {
        // 2048 is only the starting capacity; the builder grows for longer chains.
        StringBuilder builder = new StringBuilder(2048);
        appendChain(proxy, builder);
        return builder.toString();
    }

    /**
     * Appends the throwable's class name and, if it has one, its message: "java.io.IOException: x".
     */
    private static void appendFirstLine(StringBuilder output, IThrowableProxy proxy) {
        output.append(proxy.getClassName());
        if (proxy.getMessage() != null) {
            output.append(": ").append(proxy.getMessage());
        }
    }
}

package unnamed;

import ch.qos.logback.core.CoreConstants;

public class ThrowableChainFormatter extends ThrowableConverterBase {
    /**
     * Recurses to the deepest cause first, so the root cause is printed at the top and the
     * outermost throwable last.
     */
    private void appendChain(ThrowableInfo proxy, StringBuilder output) {
        if (proxy.getCause() != null) {
            appendChain(proxy.getCause(), output);
        }
        appendFrames(proxy, output);
    }

    private void appendFrames(ThrowableInfo proxy, StringBuilder output) {
        ThrowableTextUtil.appendFirstLine(output, proxy);
        output.append(CoreConstants.LINE_SEPARATOR);
        StackFrameProxy[] stackFrames = proxy.getStackFrames();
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
            appendExtraData(output, stackFrames[i]);
            output.append(CoreConstants.LINE_SEPARATOR);
        }
    }

    @Override
    protected String convert(ThrowableInfo proxy) {
        // 2048 is only the starting capacity; the builder grows for longer chains.
        StringBuilder builder = new StringBuilder(2048);
        appendChain(proxy, builder);
        return builder.toString();
    }
}

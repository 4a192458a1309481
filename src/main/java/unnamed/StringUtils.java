package unnamed;

import android.text.TextUtils;

public class StringUtils {

    /**
     * True for null or "". Whitespace is text here; callers trim first where it should not count.
     */
    public static boolean isEmpty(CharSequence text) {
        return TextUtils.isEmpty(text);
    }
}

package unnamed;

import android.content.Context;

/**
 * The same conversions as IntUtils, under the names the wallet and shop screens use.
 */
public class DataUtils {

    public static float parseFloat(String text) {
        return IntUtils.parseFloat(text);
    }

    public static int parseNumber(String text) {
        return IntUtils.parseInt(text);
    }

    public static String formatMoney(Context context, float money) {
        return IntUtils.formatMoney(context, money);
    }

    /**
     * A picked moment in milliseconds as date and time, e.g. "2024-01-31 18:30".
     */
    public static String formatTime(long millis) {
        return IntUtils.formatDateTime(millis);
    }
}

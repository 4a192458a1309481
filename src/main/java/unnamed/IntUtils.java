package unnamed;

import android.content.Context;

import com.torrorio.android.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Conversions for the numbers, texts and times the server sends as strings. The parsers never
 * throw: null or malformed text gives 0. Several names are the same conversion.
 */
public class IntUtils {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    public static int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static int toInt(String text) {
        return parseInt(text);
    }

    /**
     * The sex value the profile request takes, from the "1"/"2" the screen keeps.
     */
    public static int toSexValue(String gender) {
        return parseInt(gender);
    }

    public static long parseLong(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (Exception e) {
            return 0L;
        }
    }

    public static long toLong(String text) {
        return parseLong(text);
    }

    public static float parseFloat(String text) {
        try {
            return Float.parseFloat(text.trim());
        } catch (Exception e) {
            return 0f;
        }
    }

    public static float toFloat(String text) {
        return parseFloat(text);
    }

    public static float parseMoney(String text) {
        return parseFloat(text);
    }

    /**
     * A money input while it is typed: digits with at most two decimals. The empty text and a
     * trailing point ("12.") pass, so typing and deleting are not blocked.
     */
    public static boolean isValidMoney(String text) {
        return text.matches("(\\d+(\\.\\d{0,2})?)?");
    }

    /**
     * The text of a value, with null as "".
     */
    public static String toSafeString(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    public static String asString(Object value) {
        return toSafeString(value);
    }

    public static String toStringValue(Object value) {
        return toSafeString(value);
    }

    public static String toText(Object value) {
        return toSafeString(value);
    }

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int toPx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    /**
     * Money as the app shows it: two decimals put into the common_money text, so 12.5 shows "12.50".
     */
    public static String formatMoney(Context context, float money) {
        return context.getString(R.string.common_money, String.format(Locale.ENGLISH, "%.2f", money));
    }

    public static String formatPrice(Context context, float money) {
        return formatMoney(context, money);
    }

    /**
     * A time in seconds as minutes and seconds; 300 gives "05:00".
     */
    public static String formatTime(int seconds) {
        return String.format(Locale.ENGLISH, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static String formatDuration(int seconds) {
        return formatTime(seconds);
    }

    /**
     * A moment in milliseconds as how long ago it was: under a minute "刚刚", then minutes, then
     * hours; from one day on the date.
     */
    public static String formatTime(long millis) {
        long passed = System.currentTimeMillis() - millis;
        if (passed < MINUTE) {
            return "刚刚";
        } else if (passed < HOUR) {
            return passed / MINUTE + "分钟前";
        } else if (passed < DAY) {
            return passed / HOUR + "小时前";
        }
        return formatDate(millis);
    }

    public static String formatDate(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
    }

    public static String formatDateTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
    }

    /**
     * The date as a run of digits down to the second, e.g. "20240131235959"; callers append it to
     * the token to make an upload id.
     */
    public static String format(Date date) {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(date);
    }

    public static String formatDate(Date date) {
        return format(date);
    }
}

package unnamed;

/**
 * The same conversions as IntUtils, under the names the order and money screens use.
 */
public class ConvertUtil {

    public static float toFloat(String text) {
        return IntUtils.parseFloat(text);
    }

    public static long toLong(String text) {
        return IntUtils.parseLong(text);
    }

    public static String formatDate(long millis) {
        return IntUtils.formatDate(millis);
    }
}

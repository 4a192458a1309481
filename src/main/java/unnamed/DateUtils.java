package unnamed;

import java.util.Date;

public class DateUtils {

    /**
     * The upload id suffix, see IntUtils.format.
     */
    public static String format(Date date) {
        return IntUtils.format(date);
    }
}

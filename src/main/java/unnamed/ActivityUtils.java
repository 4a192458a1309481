package unnamed;

import java.util.HashMap;
import java.util.Map;

import tv.v51.android.model.ConfigBean;

/**
 * The app config (Common:config), kept in memory for the process. MainActivity saves it before it
 * builds the tabs, so every screen after that can read the top categories from it.
 */
public class ActivityUtils {

    public static ConfigBean config;

    public static void saveConfig(ConfigBean configBean) {
        config = configBean;
    }

    /**
     * The id (cate1) of the config's top category at this index.
     */
    private static String cate1(int index) {
        return config.cate.get(index).cate1;
    }

    /**
     * Query of a Common:cate2 request: the labels under the top category at this index.
     */
    private static Map<String, String> cateParams(int index) {
        Map<String, String> params = new HashMap<>();
        params.put("cate1", cate1(index));
        return params;
    }

    public static Map<String, String> firstCateParams() {
        return cateParams(0);
    }

    public static Map<String, String> secondCateParams() {
        return cateParams(1);
    }

    public static Map<String, String> thirdCateParams() {
        return cateParams(2);
    }

    public static Map<String, String> fourthCateParams() {
        return cateParams(3);
    }

    public static Map<String, String> fifthCateParams() {
        return cateParams(4);
    }

    public static Map<String, String> sixthCateParams() {
        return cateParams(5);
    }

    public static Map<String, String> seventhCateParams() {
        return cateParams(6);
    }

    /**
     * The app's own music category, the first of the config: musicians and music products live
     * in it, and the find tab shows the music home (每日听) for it.
     */
    public static String getMusicType() {
        return cate1(0);
    }

    /**
     * The voice category (声乐), the third of the config: the find tab shows the voice page
     * (51之声) with its top list for it.
     */
    public static String getVoiceCate() {
        return cate1(2);
    }
}

package unnamed;

import java.util.Map;

/**
 * An event whose context holds named properties.
 */
public interface TinTalkPartEvent {

    Context getContext();

    interface Context {
        Map<String, String> getPropertyMap();
    }
}

package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Turns a params bean into the map that @QueryMap, @FieldMap and @PartMap take: one entry per
 * public field that holds a value (fields left null are not sent).
 */
public class ParamsConverter {

    public static Map<String, Object> toMap(Object params) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Field field : params.getClass().getFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                Object value = field.get(params);
                if (value != null) {
                    map.put(field.getName(), value);
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return map;
    }
}

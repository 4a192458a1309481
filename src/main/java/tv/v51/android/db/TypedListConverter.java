/*
 * Turns lists of UserBean, CateBean or SectionBean into Gson JSON text and back. A one-letter
 * prefix records the element type so decode can pick the matching bean class. The greenDAO
 * converter methods only cast and delegate to encode and decode. Text with no known prefix is
 * parsed without a bean type.
 */
package tv.v51.android.db;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.greenrobot.greendao.converter.PropertyConverter;

import tv.v51.android.model.CateBean;
import tv.v51.android.model.SectionBean;
import tv.v51.android.model.UserBean;

public class TypedListConverter implements PropertyConverter {
    @Override
    public Object convertToDatabaseValue(Object entityProperty) {
        // Anything other than an ArrayList throws ClassCastException.
        return encode((ArrayList) entityProperty);
    }

    @Override
    public Object convertToEntityProperty(Object databaseValue) {
        return decode((String) databaseValue);
    }

    // The first character tells the element type: u = users, c = categories, s = sections
    public ArrayList decode(String data) {
        // Gson writes an ArrayList as text starting with '[' or as "null", so unprefixed output
        // never begins with u, c or s and cannot be taken for a prefix.
        if (data != null && data.length()>0) {
            char first = data.charAt(0);
            if (first == 'u') {
                // substring(1) drops the prefix, so "u[]" becomes "[]" and parses to an empty
                // UserBean list.
                return parseUsers(data.substring(1));
            } else if (first == 'c') {
                return parseCates(data.substring(1));
            } else if (first == 's') {
                return parseSections(data.substring(1));
            }
        }
        return parseAny(data);
    }

    public String encode(ArrayList list) {
        if (list != null && !list.isEmpty()) {
            String prefix = null;
            // Only the first element is checked, so it types the whole list; lists of any other
            // class get no prefix.
            Object first = list.get(0);
            if (first instanceof UserBean) {
                prefix = "u";
            } else if (first instanceof CateBean) {
                prefix = "c";
            } else if (first instanceof SectionBean) {
                prefix = "s";
            }
            if (prefix != null) {
                return prefix + toJson(list);
            }
        }
        // An empty list gives "[]" and a null list gives "null", and decode sends both to
        // parseAny.
        return toJson(list);
    }

    private static <T> ArrayList<T> parseAny(String data) {
        ArrayList<T> ret = new ArrayList<>();
        if (data != null) {
            Gson gson = new Gson();
            // T is not known at runtime here, so JSON objects come back as Gson's generic map
            // values rather than beans.
            ret = gson.fromJson(data, new TypeToken<ArrayList<T>>() {
            }.getType());
        }
        return ret;
    }

    public static ArrayList parseUsers(String data) {
        ArrayList<UserBean> ret = new ArrayList<>();
        if (data != null) {
            Gson gson = new Gson();
            ret = gson.fromJson(data, new TypeToken<ArrayList<UserBean>>() {
            }.getType());
        }
        return ret;
    }

    public static ArrayList parseCates(String data) {
        ArrayList<CateBean> ret = new ArrayList<>();
        if (data != null) {
            Gson gson = new Gson();
            ret = gson.fromJson(data, new TypeToken<ArrayList<CateBean>>() {
            }.getType());
        }
        return ret;
    }

    public static ArrayList parseSections(String data) {
        ArrayList<SectionBean> ret = new ArrayList<>();
        if (data != null) {
            Gson gson = new Gson();
            ret = gson.fromJson(data, new TypeToken<ArrayList<SectionBean>>() {
            }.getType());
        }
        return ret;
    }

    public static <T> String toJson(ArrayList<T> entities) {
        Gson gson = new Gson();
        return gson.toJson(entities);
    }
}

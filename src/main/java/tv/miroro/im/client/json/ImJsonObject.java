package tv.miroro.im.client.json;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A JSON object of the IM protocol. getX(key) requires the key and throws IllegalArgumentException
 * without it; getX(key, fallback), get(key, fallback) and optX give the fallback instead. Nested
 * objects read as null when absent. Built from an ImMessage (or any bean) it holds the bean's
 * properties, read through its getters: getType() gives "type", isNew() gives "new".
 */
public class ImJsonObject {

    private final JSONObject json;

    public ImJsonObject(JSONObject json) {
        this.json = json;
    }

    public ImJsonObject(Object bean) {
        this.json = toJson(bean);
    }

    public boolean has(String key) {
        return json.has(key) && !json.isNull(key);
    }

    private Object require(String key) {
        if (!has(key)) {
            throw new IllegalArgumentException("No value for key: " + key);
        }
        return json.opt(key);
    }

    public String getString(String key) {
        return String.valueOf(require(key));
    }

    public String getString(String key, String fallback) {
        return has(key) ? json.optString(key, fallback) : fallback;
    }

    public long getLong(String key) {
        require(key);
        return json.optLong(key);
    }

    public long getLong(String key, long fallback) {
        return has(key) ? json.optLong(key, fallback) : fallback;
    }

    public int getInt(String key) {
        require(key);
        return json.optInt(key);
    }

    public int getInt(String key, int fallback) {
        return has(key) ? json.optInt(key, fallback) : fallback;
    }

    public boolean getBoolean(String key) {
        require(key);
        return json.optBoolean(key);
    }

    public boolean getBoolean(String key, boolean fallback) {
        return has(key) ? json.optBoolean(key, fallback) : fallback;
    }

    public String get(String key, String fallback) {
        return getString(key, fallback);
    }

    public long get(String key, long fallback) {
        return getLong(key, fallback);
    }

    public int get(String key, int fallback) {
        return getInt(key, fallback);
    }

    public boolean get(String key, boolean fallback) {
        return getBoolean(key, fallback);
    }

    public String optString(String key, String fallback) {
        return getString(key, fallback);
    }

    public int optInt(String key, int fallback) {
        return getInt(key, fallback);
    }

    public ImJsonObject getJsonObject(String key) {
        JSONObject object = json.optJSONObject(key);
        return object == null ? null : new ImJsonObject(object);
    }

    public ImJsonObject getObject(String key) {
        return getJsonObject(key);
    }

    public ImJsonObject optJsonObject(String key) {
        return getJsonObject(key);
    }

    public JsonArray getJsonArray(String key) {
        JSONArray array = json.optJSONArray(key);
        return array == null ? null : new JsonArray(array);
    }

    @Override
    public String toString() {
        return json.toString();
    }

    static Object toJsonValue(Object value) {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Enum) {
            return value.toString();
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                array.put(toJsonValue(item));
            }
            return array;
        }
        return toJson(value);
    }

    private static JSONObject toJson(Object bean) {
        JSONObject object = new JSONObject();
        for (Method method : bean.getClass().getMethods()) {
            String name = method.getName();
            String key = null;
            if (name.startsWith("get") && name.length() > 3 && !name.equals("getClass")) {
                key = name.substring(3);
            } else if (name.startsWith("is") && name.length() > 2 && method.getReturnType() == boolean.class) {
                key = name.substring(2);
            }
            if (key == null || method.getParameterTypes().length > 0 || Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            key = Character.toLowerCase(key.charAt(0)) + key.substring(1);
            try {
                Object value = toJsonValue(method.invoke(bean));
                if (value != null) {
                    object.put(key, value);
                }
            } catch (Exception e) {
                throw new IllegalStateException("Could not read " + name + " of " + bean.getClass().getName(), e);
            }
        }
        return object;
    }
}

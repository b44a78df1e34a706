package tv.miroro.zues.utils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

/** Gson in and out; text that does not parse gives null. */
public class JsonUtils {

    private static final Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> clazz) {
        if (StringUtils.isBlank(json)) {
            return null;
        }
        try {
            return gson.fromJson(json, clazz);
        } catch (JsonSyntaxException e) {
            Logger.error("JsonUtils", "fromJson", e);
            return null;
        }
    }

    public static <T> T fromJson(String json, Type type) {
        if (StringUtils.isBlank(json)) {
            return null;
        }
        try {
            return gson.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            Logger.error("JsonUtils", "fromJson", e);
            return null;
        }
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    public static Map<String, Object> parseToMap(String json) {
        return fromJson(json, new TypeToken<Map<String, Object>>() {}.getType());
    }
}

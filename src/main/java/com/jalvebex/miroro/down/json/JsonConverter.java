/*
 * Turns an instance of a ReflectBean subclass into a JSONObject by reflection. collectFields walks
 * the class chain upward and gathers every declared field below ReflectBean, and toJson writes
 * each field under its own name or its DbColumn name.
 */
package com.jalvebex.miroro.down.json;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.jalvebex.miroro.down.annotation.DbColumn;
import com.jalvebex.miroro.down.bean.ReflectBean;

public class JsonConverter {

    public static List<Field> collectFields(Class<? extends ReflectBean> cls) {
        List<Field> result = new ArrayList<>();

        while (cls != null && !cls.isInterface()) {
            // Stops at ReflectBean itself or at any type it extends, such as Object, so only the
            // fields that subclasses declare are collected, with subclass fields first.
            if (cls.isAssignableFrom(ReflectBean.class)) {
                break;
            }
            Field[] fields = cls.getDeclaredFields();
            result.addAll(Arrays.asList(fields));
            // getSuperclass returns null above Object, which ends the loop even when the stop
            // check above never matches.
            cls = (Class<? extends ReflectBean>) cls.getSuperclass();
        }
        return result;
    }

    public static JSONObject toJson(ReflectBean o) {
        JSONObject result = new JSONObject();
        List<Field> allFields = collectFields(o.getClass());
        if (allFields != null && allFields.size() > 0) {
            for (Field field : allFields) {
                try {
                    String key = field.getName();
                    DbColumn column = field.getAnnotation(DbColumn.class);
                    if (column != null) {
                        // Later puts overwrite earlier ones, so a superclass field that maps to
                        // the same key wins over a subclass field.
                        key = column.name();
                    }
                    field.setAccessible(true);
                    Object value = field.get(o);
                    // Map values are wrapped so they nest as objects. A null value leaves the key
                    // out, because org.json's put removes it. An access, argument or JSON error
                    // skips just that field.
                    if (value instanceof Map) {
                        result.put(key, new JSONObject((Map) value));
                    } else {
                        result.put(key, value);
                    }
                    field.setAccessible(false);
                } catch (IllegalAccessException e) {

                } catch (IllegalArgumentException e) {

                } catch (JSONException e) {

                }
            }
        }
        return result;
    }

}

package tv.miroro.zues.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import tv.miroro.zues.MD5Digest;

/**
 * Text and number helpers of the zues library. {@link #init(Context)} is the library's first call:
 * it keeps the application context that the other zues helpers read.
 */
public class StringUtils {

    public static Context context;

    private static final Map<String, Drawable> drawableCache = new HashMap<>();

    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        Utils.init(context);
        Logger.init(context);
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isEmpty(org.json.JSONArray array) {
        return array == null || array.length() == 0;
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isBlank(CharSequence text) {
        return text == null || text.toString().trim().length() == 0;
    }

    public static boolean isEmptyList(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isEmptyCollection(Collection<?> list) {
        return isEmptyList(list);
    }

    public static boolean isListEmpty(Collection<?> list) {
        return isEmptyList(list);
    }

    public static boolean isCollectionEmpty(Collection<?> list) {
        return isEmptyList(list);
    }

    public static boolean isNullOrEmpty(Collection<?> list) {
        return isEmptyList(list);
    }

    public static <T> T checkNotNull(T object) {
        if (object == null) {
            throw new NullPointerException();
        }
        return object;
    }

    public static long parseLong(String text) {
        return parseLong(text, 0L);
    }

    public static long parseLong(String text, long def) {
        if (isBlank(text)) {
            return def;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(text.trim());
            } catch (NumberFormatException e2) {
                return def;
            }
        }
    }

    public static int parseInt(String text) {
        return parseInt(text, 0);
    }

    public static int parseInt(String text, int def) {
        if (isBlank(text)) {
            return def;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            try {
                return (int) Double.parseDouble(text.trim());
            } catch (NumberFormatException e2) {
                return def;
            }
        }
    }

    public static int toInt(String text) {
        return parseInt(text, 0);
    }

    public static int toInt(String text, int def) {
        return parseInt(text, def);
    }

    public static double parseDouble(String text) {
        if (isBlank(text)) {
            return 0;
        }
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static long parseNumber(String text) {
        return parseLong(text);
    }

    public static long parseRoomId(String roomId) {
        return parseLong(roomId, -1L);
    }

    /** The file a remote url is downloaded to: the app's cache folder, named by the url's MD5. */
    public static String getLocalPath(String url) {
        String name = MD5Digest.create(url == null ? "" : url).toString();
        String ext = "";
        if (url != null) {
            String last = lastSegment(url);
            int dot = last.lastIndexOf('.');
            if (dot >= 0 && last.length() - dot <= 5) {
                ext = last.substring(dot);
            }
        }
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        return new File(dir, name + ext).getAbsolutePath();
    }

    private static String lastSegment(String url) {
        int q = url.indexOf('?');
        String path = q >= 0 ? url.substring(0, q) : url;
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** A bundled drawable named like the url's file name (without extension), or null. */
    public static Drawable getLocalDrawable(String url) {
        if (isEmpty(url) || context == null) {
            return null;
        }
        String name = lastSegment(url);
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        int id = DeviceUtils.getResourceId(context, name, "drawable");
        if (id == 0) {
            return null;
        }
        return context.getResources().getDrawable(id);
    }

    /** The drawable of a url that was downloaded to {@link #getLocalPath(String)}, cached; null if not there. */
    public static Drawable getRemoteDrawable(String url) {
        if (isEmpty(url) || context == null) {
            return null;
        }
        synchronized (drawableCache) {
            Drawable cached = drawableCache.get(url);
            if (cached != null) {
                return cached;
            }
        }
        String path = getLocalPath(url);
        if (!new File(path).exists()) {
            return null;
        }
        Drawable drawable = Drawable.createFromPath(path);
        if (drawable != null) {
            synchronized (drawableCache) {
                drawableCache.put(url, drawable);
            }
        }
        return drawable;
    }

    public static void clear() {
        synchronized (drawableCache) {
            drawableCache.clear();
        }
    }

    public static void clearCache() {
        clear();
    }
}

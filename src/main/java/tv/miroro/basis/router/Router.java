package tv.miroro.basis.router;

import android.app.Application;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import tv.miroro.internal.core.logger.AndroidLog;
import tv.miroro.zues.utils.StringUtils;

/**
 * The modules' service locator: a module registers the implementation of a facade interface
 * (Record, Main, Play, Http ...) and the others look it up by that interface. A service nobody
 * registered is null, which every caller checks. The application is the one StringUtils.init kept.
 */
public class Router {

    private static final Router instance = new Router();

    private final Map<Class<?>, Object> services = new HashMap<>();

    public static Router getInstance() {
        return instance;
    }

    public static Router instance() {
        return instance;
    }

    public static Router services() {
        return instance;
    }

    public static Router components() {
        return instance;
    }

    public <T> void register(Class<T> type, T service) {
        synchronized (services) {
            services.put(type, service);
        }
    }

    public void unregister(Class<?> type) {
        synchronized (services) {
            services.remove(type);
        }
    }

    public <T> T getService(Class<T> type) {
        synchronized (services) {
            return type.cast(services.get(type));
        }
    }

    public <T> T get(Class<T> type) {
        return getService(type);
    }

    public static Application getApplication() {
        Context context = StringUtils.context;
        return context == null ? null : (Application) context.getApplicationContext();
    }

    public static Application application() {
        return getApplication();
    }

    public static Context appContext() {
        return getApplication();
    }

    public static Context getContext() {
        return getApplication();
    }

    public static AndroidLog logger() {
        return AndroidLog.getInstance();
    }
}

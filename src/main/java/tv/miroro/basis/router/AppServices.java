package tv.miroro.basis.router;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.jalvebex.miroro.constants.MyUserInfo;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.parser.ApiClient;
import com.tendcloud.tenddata.TCAgent;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

import tv.miroro.basis.http.Http;
import tv.miroro.basis.http.listener.JsonCallbackWrapper;
import tv.miroro.basis.http.model.RequestTag;
import tv.miroro.basis.router.facade.business.Data;
import tv.miroro.basis.router.facade.business.Main;
import tv.miroro.basis.router.facade.component.Analysis;
import tv.miroro.basis.router.facade.component.Clock;

/**
 * The services the app offers the modules through the Router: the activity in front (Main), its
 * values by key (Data: "uid", the logged-in user's id), its
 * HTTP client (Http, over ApiClient: every JSON reply, whatever its code, to onSuccess; a failed
 * request to onFailure with its HTTP status and body), the clock and page analytics. The
 * Application registers them once at start with register(this).
 */
public class AppServices implements Main, Data, Http, Clock, Analysis, Application.ActivityLifecycleCallbacks {

    private WeakReference<Activity> top = new WeakReference<>(null);

    public static void register(Application app) {
        AppServices services = new AppServices();
        app.registerActivityLifecycleCallbacks(services);
        Router router = Router.getInstance();
        router.register(Main.class, services);
        router.register(Data.class, services);
        router.register(Http.class, services);
        router.register(Clock.class, services);
        router.register(Analysis.class, services);
    }

    @Override
    public Activity getTopActivity() {
        return top.get();
    }

    @Override
    public String getString(String key, String defaultValue) {
        MyUserInfo me = LoginManager.getInstance().getUserInfo();
        return "uid".equals(key) && me != null ? me.userId : defaultValue;
    }

    @Override
    public void get(String url, String path, Map<String, Object> params, RequestTag tag, JsonCallbackWrapper callback) {
        ApiClient.getInstance().get(url + path, wrap(callback), pairs(params));
    }

    @Override
    public void post(String url, String path, Map<String, Object> params, RequestTag tag, JsonCallbackWrapper callback) {
        ApiClient.getInstance().post(url + path, wrap(callback), pairs(params));
    }

    private static Object[] pairs(Map<String, Object> params) {
        if (params == null) {
            return new Object[0];
        }
        Object[] pairs = new Object[params.size() * 2];
        int i = 0;
        for (Map.Entry<String, Object> e : params.entrySet()) {
            pairs[i++] = e.getKey();
            pairs[i++] = e.getValue();
        }
        return pairs;
    }

    private static ApiCallback wrap(final JsonCallbackWrapper callback) {
        return new ApiCallback() {
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess(String body, JSONObject json) {
                if (callback != null) {
                    callback.onSuccess(body, json);
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                if (callback != null) {
                    callback.onFailure(errCode, errMsg, null);
                }
            }
        };
    }

    @Override
    public long currentTime() {
        return System.currentTimeMillis();
    }

    @Override
    public void onPageStart(Activity activity) {
        TCAgent.onPageStart(activity, activity.getClass().getSimpleName());
    }

    @Override
    public void onPageEnd(Activity activity) {
        TCAgent.onPageEnd(activity, activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        top = new WeakReference<>(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (top.get() == activity) {
            top = new WeakReference<>(null);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}

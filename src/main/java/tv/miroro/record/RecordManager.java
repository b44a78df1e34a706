/*
 * Single entry point for the host app into the recording code. The instance is built when the
 * class loads, and init must then supply the Application, because most getters return null or a
 * default until it does. dispatch routes numbered commands to other singletons and static
 * settings. onUserInfo wipes saved data when the logged-in uid changes, and loadConfigFile pushes
 * timing overrides from a file on external storage into timer, recorder and RTC classes.
 */
package tv.miroro.record;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.support.annotation.DimenRes;
import android.support.annotation.StringRes;

import com.jalvebex.miroro.library.LibraryLoader;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Properties;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

import tv.miroro.im.client.message.ImMessage;
import tv.miroro.record.db.UploadDBHelper;
import tv.miroro.record.event.ShareDispatcher;
import tv.miroro.record.net.ApiConfig;
import tv.miroro.record.net.RecordApi;
import tv.miroro.record.net.http.OkHttpClientManager;
import tv.miroro.record.customview.view.OnlineRestTimer;
import tv.miroro.record.rtc.CSRtcEngine;
import tv.miroro.record.rtc.CSRtcEngineImpl;
import tv.miroro.record.ui.base.AppManager;
import tv.miroro.record.ui.floatingwindow.FloatRestTimerWindow;
import tv.miroro.record.utils.ShaPreUtil;
import tv.miroro.record.utils.CommonUtils;
import tv.miroro.record.utils.LogUtils;
import tv.miroro.zues.bus.RxBusHelper;

/**
 * 用于提供给外部调用的接口
 *
 */
public class RecordManager {
    private Application application;
    /**
     * Eager instance, so the constructor and its ShareDispatcher bus registration run once, when
     * the class is first used.
     */
    private static RecordManager instance = new RecordManager();
    private String deviceId = null;
    /**
     * Command codes for dispatch. Each code acts only with its exact param count (INIT 1, CONFIG
     * 3, SWITCH 1, LOG 1); any other count does nothing.
     */
    public static int TYPE_INIT = 1;
    public static int TYPE_CONFIG = 2;
    public static int TYPE_SWITCH = 3;
    public static int TYPE_LOG = 4;
    /**
     * Read by getRtcClient on each call and set only by a TYPE_CONFIG dispatch; only the branch
     * that stores true also loads the config file.
     */
    public static boolean rtcMode = false;

    private static volatile Placeholder state = Placeholder.EMPTY;

    private RecordManager() {
        RxBusHelper.register2(new ShareDispatcher());
    }

    public static RecordManager getInstance() {
        return instance;
    }

    /**
     * A null application is ignored and any earlier one is kept. The uid becomes an analytics
     * global key only when it is positive, and libraries load only after the field is set.
     */
    public void init(Application application) {
        if (application == null) {
            return;
        }
        this.application = application;

        long userId = ShaPreUtil.getInstance().getUidAsLong();
        if (userId > 0) {
            TCAgent.setGlobalKV("房间号", String.valueOf(userId));
        }

        LibraryLoader.getInstance().loadLibraries(application);
        tv.miroro.record.common.utils.AppUtils.init(application);
    }

    /**
     * Params are cast without checks, so a wrong type throws ClassCastException and a null Boolean
     * throws NullPointerException when unboxed. Example: dispatch(TYPE_LOG, true) turns debug
     * logging on, while dispatch(TYPE_LOG, true, false) matches no branch.
     */
    public void dispatch(int type, Object... params) {
        int paramsLength = params.length;
        if (type == TYPE_INIT && paramsLength == 1) {
            OkHttpClient okHttpClient = (OkHttpClient) params[0];
            OkHttpClientManager.getInstance().setClient(okHttpClient);
        }
        if (type == TYPE_CONFIG && paramsLength == 3) {
            boolean isRtcMode = (boolean) params[0];
            String chatHost = (String) params[1];
            String apiHost = (String) params[2];
            if (isRtcMode) {
                ApiConfig.apiHost = apiHost;
                ApiConfig.chatHost = chatHost;
                rtcMode = false;
            } else {
                ApiConfig.apiHost = apiHost;
                ApiConfig.chatHost = chatHost;
                rtcMode = true;
                loadConfigFile();
            }
        } else if (type == TYPE_LOG && paramsLength == 1) {
            boolean logEnable = (boolean) params[0];
            LogUtils.setDebugEnabled(logEnable);
        } else if (type == TYPE_SWITCH && paramsLength == 1) {
            String source = (String) params[0];
            RecordApi.getInstance().setAppSource(source);
        }
    }

    /**
     * Caches the version name from CommonUtils on the first call after init. Before init it stays
     * null, and later calls retry the lookup.
     */
    public String getDeviceId() {
        if (application != null && deviceId == null) {
            deviceId = CommonUtils.getVersionName(application);
        }
        return deviceId;
    }

    public String getString(@StringRes int id) {
        return application != null ? application.getString(id) : null;
    }

    /**
     * After init the default is never used, and an unknown id throws Resources.NotFoundException.
     */
    public int getDimensionPixelSize(@DimenRes int id, int defaultValue) {
        return application != null ? application.getResources().getDimensionPixelSize(id) : defaultValue;
    }

    public Application getApplication() {
        return application;
    }

    public String getVersionName() {
        return application != null ? CommonUtils.getVersionName(application) : null;
    }

    /**
     * The screen on top, or the application when no screen is up.
     */
    public Context getCurrentContext() {
        Activity top = AppManager.getInstance().getTopActivity();
        return top != null ? top : application;
    }

    /**
     * uid, token and rtcMode are read on every call, so a later login or TYPE_CONFIG dispatch
     * changes what the next call passes to initialize.
     */
    public CSRtcEngine getRtcClient() {
        return CSRtcEngine.initialize(application, "CSRecAndroidTV", ShaPreUtil.getInstance().getRtcUid(), ShaPreUtil.getInstance().getToken(), rtcMode);
    }

    public void sendMessages(List<ImMessage> messages) {
        CSRtcEngine cSRtcEngine = getRtcClient();
        cSRtcEngine.handleMessages(messages);
    }

    public void sendCommand(String identifier) {
        RecordApi.getInstance().setIdentifier(identifier);
    }

    public void onUserInfo(JSONObject object) {
        if (object == null || application == null) {
            return;
        }
        boolean shouldClearUploadTable = false;
        String currentUid = ShaPreUtil.getInstance().getUid();
        JSONObject userObject = object.optJSONObject("user");
        String newUid = null;
        if (userObject != null) {
            newUid = userObject.optString("uid");
        }
        // Data is cleared unless a uid is stored and the new one is absent or equal. With "42"
        // stored: a new "42" keeps it, no user object keeps it, and a user without uid gives
        // optString's "" and clears. With nothing stored it always clears.
        shouldClearUploadTable = (currentUid != null && (newUid == null || currentUid.equals(newUid))) ? false : true;

        if (shouldClearUploadTable) {
            // Preferences are wiped before saveLoginInfo below, so the new login survives;
            // reversing the order would erase it.
            ShaPreUtil.getInstance().clearAll();
            UploadDBHelper dbHelper = new UploadDBHelper(application);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // A null where clause deletes every row of Upload_Table, and the connection is closed
            // straight after.
            db.delete("Upload_Table", null, null);
            db.close();
        }
        ShaPreUtil.getInstance().saveLoginInfo(object);
    }

    /**
     * Does nothing when the file is missing. Each absent key keeps its default, so a file holding
     * only CAPTURE_DELAY=800 gives a sync interval of 800 and a rest time of 900000 ms (15
     * minutes). A non-numeric value throws NumberFormatException, which the IOException catch does
     * not stop.
     */
    public void loadConfigFile() {
        String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        String path = rootPath + "/chushoulu.kas";
        File file = new File(path);
        Properties properties = new Properties();
        if (file.exists()) {
            try {
                properties.load(new FileInputStream(file));
                long restTime = Long.valueOf(properties.getProperty("DEFAULT_REST_TIME_MS", "900000"));
                long periodTime = Long.valueOf(properties.getProperty("DEFAULT_PERIOD_TIME_MS", "3600000"));
                long bufferTime = Long.valueOf(properties.getProperty("BUFFERING_TIME", "60000"));
                long timeEndTipTime = Long.valueOf(properties.getProperty("TIME_END_TIP", "5000"));
                int captureDelay = Integer.parseInt(properties.getProperty("CAPTURE_DELAY", "600"));
                long ruleTime = Long.valueOf(properties.getProperty("RULE_TIME", "600000"));
                // The setters run only after every value has parsed, so a bad value leaves all the
                // timings unchanged.
                OnlineRestTimer.setMaxPeriodMs(periodTime);
                OnlineRestTimer.setPeriodMs(restTime);
                FloatRestTimerWindow.getInstance().setMinRemainMillis(bufferTime).setTipTriggerMillis(timeEndTipTime);
                ScreenRecorderService.setSyncInterval(captureDelay);
                CSRtcEngineImpl.setStaleThresholdMs(ruleTime);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}

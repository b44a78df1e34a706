/*
 * Tracks the open game services and a single opening status. The status moves to OPENING on
 * beginOpening, to OPENED on addService, and back to CLOSED on removeService, which also cancels
 * any download. isOpeningFor and isOpenInProgress let callers test that status, the latter only
 * within 20 seconds of the last beginOpening. fetchPgInfo gets the package info string from the
 * caller, or from the server with retries, caches it, and hands it to the download manager for
 * preloading. Lifecycle and message notifications go to the single registered callback.
 */
package com.jalvebex.game.mgr;

import com.jalvebex.game.GameService;
import com.jalvebex.game.ILog;
import com.jalvebex.game.bean.PopWebviewInfo;
import com.jalvebex.game.toolkit.download.GameDownloadMgr;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.zues.toolkit.rx.RxExecutor;
import com.hwangjr.rxbus.thread.EventThread;
import tv.miroro.zues.utils.KasLog;
import tv.miroro.zues.utils.Utils;

public class GameServiceManager {
    public interface GameServiceCallback {
        void onServiceOpened(GameService service);

        void onMessage(String message);

        void onServiceClosed(GameService service);
    }

    private static final String logTag = "GameServiceManager";
    private static final int MAX_COUNT = 10;
    private static final GameServiceManager instance = new GameServiceManager();

    public static GameServiceManager getInstance() {
        return instance;
    }

    private GameServiceCallback callback;

    /**
     * Kept in insertion order; the last entry is the one that receives pop-up webviews.
     */
    private List<GameService> services = new ArrayList<>();

    private volatile String openingKey;
    private long openTime = 0;

    private enum GAME_STATUS {
        OPENING,
        OPENED,
        CLOSED
    }

    /**
     * One status covers all services, so removing any service sets CLOSED even if others remain in
     * the list.
     */
    private volatile GAME_STATUS status = GAME_STATUS.CLOSED;

    public void addService(GameService service) {
        if (service != null) {
            services.add(service);
            status = GAME_STATUS.OPENED;
        }
    }

    public void removeService(GameService service) {
        if (service != null) {
            status = GAME_STATUS.CLOSED;
            services.remove(service);
            GameDownloadMgr.getInstance().cancelDownload();
        }
    }

    public boolean hasServices() {
        return services.size() > 0;
    }

    public void beginOpening(String key) {
        openingKey = new String(key);
        status = GAME_STATUS.OPENING;
        openTime = System.currentTimeMillis();
    }

    public boolean isOpenInProgress() {
        // Example: after beginOpening at time T and then addService, the status is OPENED; this
        // returns true at T+19 s and false at T+20 s. If addService set the status without any
        // beginOpening, openTime is 0 and the result is false.
        return status != GAME_STATUS.CLOSED && System.currentTimeMillis() - openTime < 20000;
    }

    public boolean isOpened() {
        return GAME_STATUS.OPENED == status;
    }

    public boolean isOpeningFor(String key) {
        // key must not be null. This matches only while the status is still OPENING, so it turns
        // false once addService runs.
        return key.equals(openingKey) && GAME_STATUS.OPENING == status;
    }

    public void showPopWebview(PopWebviewInfo info) {
        // Does nothing when no service is open; otherwise only the most recently added service
        // shows the dialog.
        int cnt = services.size();
        if (cnt == 0) {
            return;
        }
        KasLog.d(logTag, "弹幕style为4的消息：" + info.mUrl);
        services.get(cnt - 1).showPopWebviewDialog(info);
    }


    public void forceCloseAll() {
        for (GameService service : services) {
            service.forceClose();
        }
    }

    private volatile String pgInfo;

    public void fetchPgInfo(final String info) {
        ILog.i("pgInfo=" + info);
        // There are three cases. When both info and the cache are empty, the info is requested
        // from the server; a non-empty info replaces the cache and is preloaded; otherwise the
        // cached value is preloaded again.
        if (Utils.isEmpty(info) && Utils.isEmpty(pgInfo)) {
            HttpMgr.getInstance().getPackageInfo(new HttpMgr.HttpCallback() {
                @Override
                public void onResponse(String response) {
                    if (!Utils.isEmpty(response)) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.optInt("code", -1);
                            // Only a response with code 0 is accepted, and a missing code reads as
                            // -1. A missing data field yields an empty string, which still counts
                            // as empty and triggers the retry below.
                            if (code == 0) {
                                String data = jsonObject.optString("data");
                                if (data != null) {
                                    pgInfo = data;
                                    GameDownloadMgr.getInstance().preloadGames(data);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    //重试
                    if (Utils.isEmpty(pgInfo)) {
                        RxExecutor.postDelayed(null, EventThread.MAIN_THREAD, 10L, TimeUnit.SECONDS, new Runnable() {
                            @Override
                            public void run() {
                                if (Utils.isEmpty(pgInfo)) {
                                    fetchPgInfo(null);
                                }
                            }
                        });
                    }
                }
            });
        } else if (!Utils.isEmpty(info)) {
            pgInfo = info;
            GameDownloadMgr.getInstance().preloadGames(info);
        } else {
            GameDownloadMgr.getInstance().preloadGames(pgInfo);
        }
    }

    public void setCallback(GameServiceCallback cb) {
        // Only one callback is kept, and setting a new one replaces the earlier one.
        this.callback = cb;
    }

    public void notifyMessage(String msg) {
        // Notifications are dropped when no callback is set.
        if (callback != null) {
            callback.onMessage(msg);
        }
    }

    public void notifyServiceOpened(GameService service) {
        if (callback != null) {
            callback.onServiceOpened(service);
        }
    }

    public void notifyServiceClosed(GameService service) {
        if (callback != null) {
            callback.onServiceClosed(service);
        }
    }
}

/*
 * Keeps a static set of every WebService made by createWebService and broadcasts JavaScript calls,
 * reloads and destroys across them until each is unregistered or destroyAll clears the set.
 * createWebView picks a game, cache or plain WebView and wraps it in WebImpl. Share codes are
 * dispatched by type to opening a game, resolving a redirect URL through HttpMgr, or launching
 * GameNextActivity. Type 4 also schedules main-thread checks that reopen the game while it is
 * still opening.
 */
package com.jalvebex.game.mgr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.jalvebex.cachewebview.CacheWebView;
import com.jalvebex.game.ILog;
import com.jalvebex.game.bean.GameBean;
import com.jalvebex.game.ui.activity.GameNextActivity;
import com.jalvebex.game.ui.view.GameWebView;
import tv.miroro.zues.utils.JsonUtils;
import com.jalvebex.game.utils.ParseUtils;
import com.jalvebex.game.utils.RouteUtils;
import com.jalvebex.game.web.WebImpl;
import com.jalvebex.game.web.WebService;

import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.zues.toolkit.rx.RxExecutor;
import com.hwangjr.rxbus.thread.EventThread;

/**
 * Description : Webview管理类
 */
public class WebServiceMgr {
    /**
     * Any type other than TYPE_GAME or TYPE_CACHE yields a plain WebView.
     */
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_CACHE = 1;
    public static final int TYPE_GAME = 2;

    /**
     * With a limit of 3, a type 4 share code is opened at most four times: the first attempt plus
     * three retries.
     */
    private static final int MAX_RETRY = 3;
    /**
     * Shared by all static methods. A service stays here until unregister or destroyAll removes
     * it, so broadcasts keep reaching it until then.
     */
    private static HashSet<WebService> services = new HashSet<>();
    private static final int DELAY_SECONDS = 15;
    /**
     * Retry count shared across scheduleGameCheck calls. handleShareCode resets it to 0 for each
     * new type 4 attempt, even if checks from an earlier attempt are still pending.
     */
    private static int retryCount = 0;

    public static WebService createWebService(Context context, int type) {
        WebImpl service = createWebView(context, type);
        services.add(service);
        return service;
    }

    public static void unregister(WebService service) {
        services.remove(service);
    }

    public static void notifyNetworkChanged() {
        for (WebService service : services) {
            service.loadUrl("javascript:networkchanged()");
        }
    }

    public static void reloadAll() {
        for (WebService service : services) {
            service.reload();
        }
    }

    /**
     * Builds a fresh map per service with a fixed currency name and the given balance, and passes
     * its JSON as a single-quoted string argument to onCSBalanceChanged.
     */
    public static void notifyBalanceChanged(String balance) {
        for (WebService service : services) {
            HashMap<String, String> map = new HashMap<>();
            map.put("currencyName", "示例币");
            map.put("balance", balance);
            service.loadUrl("javascript:onCSBalanceChanged('" + JsonUtils.toJson(map) + "')");
        }
    }

    public static void notifyGpageRefresh() {
        for (WebService service : services) {
            service.loadUrl("javascript:onCSGpageRefresh()");
        }
    }

    /**
     * Reports with a fixed gameId of 6 and type 1, sending mode as both gameMode and entrymode.
     */
    public static void startGameWithMode(String mode) {
        HttpMgr.getInstance().sendFeedback("gameId", 6, "type", 1, "gameMode", mode, "entrymode", mode, "_xappVersion", "10601");
    }

    /**
     * sendShareFeedback remaps only its own copy, so 11 is sent there as 1 while the general
     * feedback below still carries 11.
     */
    public static void reportGameType(int type) {
        HttpMgr.getInstance().sendShareFeedback(type);
        HttpMgr.getInstance().sendFeedback("gameId", StatusMgr.getInstance().getGame().csghGameId,
                "type", type, "gameMode", StatusMgr.getInstance().getGame().csghLaunchMode, "_xappkey",
                StatusMgr.getInstance().getGame().csghXappkey, "accessToken", StatusMgr.getInstance().getUser().accessToken,
                "_xappVersion", "10601", "csGroupId", StatusMgr.getInstance().getUser().csGroupId, "isRestored",
                StatusMgr.getInstance().getGame().csghIsRestored, "_gameRoomId", StatusMgr.getInstance().getUser().gameRoomId);
    }

    public static void destroyAll() {
        for (WebService service : services) {
            service.destroy();
        }
        services.clear();
    }

    /**
     * Type 1 closes all games and opens the one parsed from the share URI. Type 4 starts opening
     * with retry checks unless an opening is in progress or the code does not parse. Type 2
     * resolves a redirect URL and type 3 opens shareCode as a path; any other type does nothing.
     */
    public static void handleShareCode(final Context context, final String shareCode, int type) {
        ILog.debug("shareCode = " + shareCode);
        if (type == 1) {
            GameServiceManager.getInstance().forceCloseAll();
            RouteUtils.openGame(context, ParseUtils.parseGameBeanFromUri(shareCode));
        } else if (type == 4) {
            if (GameServiceManager.getInstance().isOpenInProgress()) {
                ILog.warn("notifyStartGame, is already playing game");
            } else if (ParseUtils.parseGameBean(shareCode) != null) {
                GameServiceManager.getInstance().beginOpening(shareCode);
                retryCount = 0;
                scheduleGameCheck(context, shareCode);
            }
        } else if (type == 2) {
            HttpMgr.getInstance().getRedirectUrl(new HttpMgr.HttpCallback() {
                @Override
                public void onResponse(String json) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // Only code 0 is acted on; other codes and malformed JSON leave the screen
                        // as is. A share by the user themself closes the current activity instead
                        // of navigating.
                        if (jsonObject.getInt("code") == 0) {
                            String data = jsonObject.getString("data");
                            JSONObject jsonData = new JSONObject(data);
                            if (jsonData.getBoolean("isMyselfShare")) {
                                ((Activity) context).finish();
                            } else {
                                String redirectUrl = jsonData.getString("redirectUrl");
                                String url = GameHotelMgr.getInstance().buildUrl(redirectUrl);
                                Intent intent = new Intent(context, GameNextActivity.class);
                                intent.putExtra("url", url);
                                ILog.debug("NextActivity url = " + url);
                                context.startActivity(intent);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, shareCode);
        } else if (type == 3) {
            Intent intent = new Intent(context, GameNextActivity.class);
            String url = GameHotelMgr.getInstance().buildUrl(shareCode);
            intent.putExtra("url", url);
            ILog.debug("NextActivity url = " + url);
            // From an Activity the page opens for a result with request code 77. Any other context
            // needs FLAG_ACTIVITY_NEW_TASK to start an activity.
            if (context instanceof Activity) {
                ((Activity)context).startActivityForResult(intent, 77);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Re-parses the code, reports type 50 and opens the game, then checks again 15 seconds later.
     * Trace: the checks at 15, 30 and 45 seconds raise retryCount to 1, 2 and 3 and reopen; at 60
     * seconds 3 < 3 fails, so it stops.
     */
    private static void scheduleGameCheck(final Context context, final String shareCode) {
        GameBean gameBean = ParseUtils.parseGameBean(shareCode);
        if (gameBean != null) {
            HttpMgr.getInstance().sendFeedback("type", 50);
            RouteUtils.openGame(context, gameBean);
            RxExecutor.postDelayed(null, EventThread.MAIN_THREAD, DELAY_SECONDS, TimeUnit.SECONDS, new Runnable() {
                @Override
                public void run() {
                    // retry while the game is still being opened, up to MAX_RETRY times
                    if (GameServiceManager.getInstance().isOpeningFor(shareCode) && retryCount < MAX_RETRY) {
                        retryCount++;
                        scheduleGameCheck(context, shareCode);
                    }
                }
            });
        }
    }

    private static WebImpl createWebView(Context context, int type) {
        WebView view;
        switch (type) {
            case TYPE_GAME:
                view = new GameWebView(context);
                break;
            case TYPE_CACHE:
                view = new CacheWebView(context);
                ((CacheWebView) view).getWebViewCache().getNoCacheExtensions().add("html").add("htm");
                break;
            default:
                view = new WebView(context);
                break;
        }
        return new WebImpl(view);
    }
}

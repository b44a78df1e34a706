/*
 * Wraps the playground and update-check HTTP endpoints behind one lazily created instance,
 * building each URL from GameHotelMgr's base URL and handing alternating name/value arguments to
 * its hotel service. Every POST first goes through fetchGameHotel, and the request is built and
 * sent only inside the token callback, with that token sent as "_t". GET calls go out at once and
 * carry no token. Game, user and launch-mode values come from StatusMgr's shared state, read when
 * the request is built. Most responses pass through HttpCallbackProxy, which logs the URL and raw
 * JSON before forwarding them to the caller's callback.
 */
package com.jalvebex.game.mgr;

import com.jalvebex.game.ILog;

public class HttpMgr {

    /**
     * Values that sendShareFeedback substitutes for incoming share types 11 and 10 respectively.
     */
    public static final int TYPE_FIRST = 1;
    public static final int TYPE_SECOND = 2;

    /**
     * Private and set only by getInstance, so the one instance it creates is reused for every
     * later call.
     */
    private static HttpMgr instance = null;

    public static HttpMgr getInstance() {
        if (instance == null) {
            instance = new HttpMgr();
        }
        return instance;
    }

    /**
     * Asks for authorization of the current game, sending the token with StatusMgr's game id, a
     * fixed _xappVersion of "10601" and the app key.
     */
    public void authorize(final HttpCallback callback) {
        // The request is deferred into the token callback, so nothing is sent until fetchToken
        // responds. StatusMgr values therefore reflect the state at that moment, not when
        // authorize was called.
        fetchGameHotel(new HttpCallback() {
            @Override
            public void onResponse(String token) {
                String url = GameHotelMgr.getInstance().getPlaygroundUrl() + "xapi/game/authorize.htm?";
                GameHotelMgr.getInstance().getHotelService().post(url, new HttpCallbackProxy(url, callback),
                        "_t", token, "gameId", StatusMgr.getInstance().getGame().csghGameId,
                        "_xappVersion", "10601",
                        "_xappkey", StatusMgr.getInstance().getGame().csghXappkey);
            }
        });
    }

    /**
     * numPerPage and breakpoint are forwarded as given, with no defaulting or validation here.
     */
    public void getSubscriberList(final HttpCallback callback, final String accessToken, final String numPerPage,
                                  final String breakpoint) {
        fetchGameHotel(new HttpCallback() {
            @Override
            public void onResponse(String token) {
                String url = GameHotelMgr.getInstance().getPlaygroundUrl() + "xapi/subscriber/get-subscriber-list.htm?";
                GameHotelMgr.getInstance().getHotelService().post(url, new HttpCallbackProxy(url, callback),
                        "_t", token, "accessToken", accessToken, "numPerPage", numPerPage, "breakpoint", breakpoint,
                        "_xappkey", StatusMgr.getInstance().getGame().csghXappkey);
            }
        });
    }

    /**
     * The users string is posted as-is, so any list formatting is up to the caller.
     */
    public void getRelationship(final HttpCallback callback, final String accessToken, final String users) {
        fetchGameHotel(new HttpCallback() {
            @Override
            public void onResponse(String token) {
                String url = GameHotelMgr.getInstance().getPlaygroundUrl() + "xapi/subscriber/get-relationship.htm?";
                GameHotelMgr.getInstance().getHotelService().post(url, new HttpCallbackProxy(url, callback),
                        "_t", token, "accessToken", accessToken, "users", users,
                        "_xappkey", StatusMgr.getInstance().getGame().csghXappkey);
            }
        });
    }

    /**
     * Looks up one subscriber by targetUid, authenticated with both the fetched token and the
     * caller's access token.
     */
    public void getSubscriber(final HttpCallback callback, final String accessToken, final String targetUid) {
        fetchGameHotel(new HttpCallback() {
            @Override
            public void onResponse(String token) {
                String url = GameHotelMgr.getInstance().getPlaygroundUrl() + "xapi/subscriber.htm?";
                GameHotelMgr.getInstance().getHotelService().post(url, new HttpCallbackProxy(url, callback),
                        "_t", token, "accessToken", accessToken, "targetUid", targetUid,
                        "_xappkey", StatusMgr.getInstance().getGame().csghXappkey);
            }
        });
    }

    /**
     * gameRoomId is sent twice, as gameRoomId and as openGroupId. The game id and launch mode come
     * from StatusMgr when the token arrives, while role and accessToken come from the caller.
     */
    public void joinGroup(final HttpCallback callback, final String gameRoomId, final String accessToken, final String role) {
        fetchGameHotel(new HttpCallback() {
            @Override
            public void onResponse(String token) {
                String url = GameHotelMgr.getInstance().getPlaygroundUrl() + "xapi/game/group/join.htm?";
                GameHotelMgr.getInstance().getHotelService().post(url, new HttpCallbackProxy(url, callback),
                        "_t", token, "gameRoomId", gameRoomId, "gameId", StatusMgr.getInstance().getGame().csghGameId,
                        "openGroupId", gameRoomId, "accessToken", accessToken,
                        "mode", StatusMgr.getInstance().getGame().csghLaunchMode, "_xappVersion", "10601",
                        "_xappkey", StatusMgr.getInstance().getGame().csghXappkey, "role", role);
            }
        });
    }

    /**
     * Unlike joinGroup, this sends no openGroupId or game id, only the room id, access token,
     * version and app key.
     */
    public void quitGroup(final HttpCallback callback, final String gameRoomId, final String accessToken) {
        fetchGameHotel(new HttpCallback() {
            @Override
            public void onResponse(String token) {
                String url = GameHotelMgr.getInstance().getPlaygroundUrl() + "xapi/game/group/quit.htm?";
                GameHotelMgr.getInstance().getHotelService().post(url, new HttpCallbackProxy(url, callback),
                        "_t", token, "gameRoomId", gameRoomId, "accessToken", accessToken,
                        "_xappVersion", "10601", "_xappkey", StatusMgr.getInstance().getGame().csghXappkey);
            }
        });
    }

    public void kickGroupMember(final HttpCallback callback, final String gameRoomId, final String accessToken, final String openUid) {
        fetchGameHotel(new HttpCallback() {
            @Override
            public void onResponse(String token) {
                String url = GameHotelMgr.getInstance().getPlaygroundUrl() + "xapi/game/group/kick.htm?";
                // The proxy is given the relative path rather than the full URL, so the debug log
                // for this call shows only the path.
                GameHotelMgr.getInstance().getHotelService().post(url, new HttpCallbackProxy("xapi/game/group/kick.htm?", callback),
                        "_t", token, "gameRoomId", gameRoomId, "openGroupId", gameRoomId, "accessToken", accessToken,
                        "_xappVersion", "10601", "openUid", openUid, "_xappkey", StatusMgr.getInstance().getGame().csghXappkey);
            }
        });
    }

    /**
     * Unlike the other token-based posts this sends no _xappkey. gameId and mode come from the
     * arguments instead of StatusMgr, and type goes out as an int.
     */
    public void shareAction(final HttpCallback callback, final String gameId, final String mode, final String accessToken,
                            final String inviteMode, final int type) {
        fetchGameHotel(new HttpCallback() {
            @Override
            public void onResponse(String token) {
                String url = GameHotelMgr.getInstance().getPlaygroundUrl() + "xapi/game/share/action.htm?";
                GameHotelMgr.getInstance().getHotelService().post(url, new HttpCallbackProxy(url, callback),
                        "gameId", gameId, "mode", mode, "_t", token, "accessToken", accessToken, "inviteMode", inviteMode, "type", type);
            }
        });
    }

    /**
     * Posts to an api/ path rather than xapi/, with only the current game id and token, and passes
     * null as the callback.
     */
    public void quitPlayground() {
        fetchGameHotel(new HttpCallback() {
            @Override
            public void onResponse(String token) {
                String url = GameHotelMgr.getInstance().getPlaygroundUrl() + "api/playground/game/group/quit.htm?";
                GameHotelMgr.getInstance().getHotelService().post(url, null,
                        "gameId", StatusMgr.getInstance().getGame().csghGameId, "_t", token);
            }
        });
    }

    /**
     * GET requests like this one skip fetchGameHotel and carry no _t token; they are sent
     * immediately with only the given query values.
     */
    public void getSimpleInfo(final HttpCallback callback, String gameId, String mode) {
        String url = GameHotelMgr.getInstance().getPlaygroundUrl() + "xapi/game/simple-info.htm?";
        GameHotelMgr.getInstance().getHotelService().get(url, new HttpCallbackProxy(url, callback), "gameId", gameId, "mode", mode);
    }

    public void getRedirectUrl(final HttpCallback callback, String shareCode) {
        String url = GameHotelMgr.getInstance().getPlaygroundUrl() + "xapi/game/share/get-redirect-url.htm?";
        GameHotelMgr.getInstance().getHotelService().get(url, new HttpCallbackProxy(url, callback), "shareCode", shareCode);
    }

    public void getAgoraToken(final HttpCallback callback, String csGroupId) {
        String url = GameHotelMgr.getInstance().getPlaygroundUrl() + "xapi/game/agora/get-token.htm?";
        GameHotelMgr.getInstance().getHotelService().get(url, new HttpCallbackProxy(url, callback), "csGroupId", csGroupId);
    }

    /**
     * Unlike the posts that take accessToken as an argument, this reads it from StatusMgr's
     * current user at call time.
     */
    public void getOpenList(final HttpCallback callback, String gameId, String uidList) {
        String url = GameHotelMgr.getInstance().getPlaygroundUrl() + "xapi/user/get-open-list.htm?";
        GameHotelMgr.getInstance().getHotelService().get(url, new HttpCallbackProxy(url, callback),
                "gameId", gameId, "accessToken", StatusMgr.getInstance().getUser().accessToken,
                "_xappkey", StatusMgr.getInstance().getGame().csghXappkey, "uidList", uidList);
    }

    /**
     * Single point of token acquisition. The hotel service's fetchToken receives the callback, and
     * the string passed to its onResponse is what each wrapper above sends as "_t".
     */
    public void fetchGameHotel(HttpCallback callback) {
        GameHotelMgr.getInstance().getHotelService().fetchToken(callback);
    }

    /**
     * roomId goes out as an int and the URL has no trailing "?". As in kickGroupMember, the proxy
     * logs only the relative path.
     */
    public void leaveMicRoom(final int roomId, final HttpCallback callback) {
        fetchGameHotel(new HttpCallback() {
            @Override
            public void onResponse(String token) {
                String url = GameHotelMgr.getInstance().getPlaygroundUrl() + "api/mic/room/leave.htm";
                GameHotelMgr.getInstance().getHotelService().post(url, new HttpCallbackProxy("api/mic/room/leave.htm", callback), "_t", token, "roomId", roomId);
            }
        });
    }

    /**
     * type is sent as an int and breakpoint is forwarded unchanged. The access token and app key
     * are read from StatusMgr when the request is built.
     */
    public void getRelationList(HttpCallback callback, int type, String breakpoint) {
        String url = GameHotelMgr.getInstance().getPlaygroundUrl() + "xapi/relation/get-list.htm?";
        GameHotelMgr.getInstance().getHotelService().get(url, new HttpCallbackProxy(url, callback),
                "accessToken", StatusMgr.getInstance().getUser().accessToken, "_xappkey",
                StatusMgr.getInstance().getGame().csghXappkey, "breakpoint", breakpoint, "type", type);
    }

    public void inviteInsider(final String targetUid, final String gameRoomId, final HttpCallback callback) {
        // The URL is built before the token is requested, so it uses the base URL current at call
        // time. The StatusMgr values are still read inside the callback.
        final String url = GameHotelMgr.getInstance().getPlaygroundUrl() + "xapi/game/insider/invite.htm?";
        fetchGameHotel(new HttpCallback() {
            @Override
            public void onResponse(String token) {
                GameHotelMgr.getInstance().getHotelService().post(url, new HttpCallbackProxy(url, callback),
                        "_t", token, "accessToken", StatusMgr.getInstance().getUser().accessToken, "_xappkey",
                        StatusMgr.getInstance().getGame().csghXappkey, "mode", StatusMgr.getInstance().getGame().csghLaunchMode,
                        "targetUid", targetUid, "gameRoomId", gameRoomId);
            }
        });
    }

    /**
     * Sends whatever alternating name/value arguments the caller supplies as a GET, with no token
     * and a null callback; for example WebServiceMgr passes ("type", 50).
     */
    public void sendFeedback(Object... params) {
        String url = GameHotelMgr.getInstance().getPlaygroundUrl() + "xapi/game/feedback.htm?";
        GameHotelMgr.getInstance().getHotelService().get(url, null, params);
    }

    /**
     * Remaps the share type before sending: 11 becomes TYPE_FIRST (1) and 10 becomes TYPE_SECOND
     * (2), while any other value, say 5, is sent unchanged. The parameter is a local copy, so the
     * caller's value is not altered.
     */
    public void sendShareFeedback(int type) {
        if (type == 11) {
            type = TYPE_FIRST;
        } else if (type == 10) {
            type = TYPE_SECOND;
        }
        String url = GameHotelMgr.getInstance().getPlaygroundUrl() + "xapi/game/share/feedback.htm?";
        GameHotelMgr.getInstance().getHotelService().get(url, null, "mode", StatusMgr.getInstance().getGame().csghLaunchMode,
                 "type", type, "gameId", StatusMgr.getInstance().getGame().csghGameId);
    }

    /**
     * amount is an int and is not checked here, so zero or negative values are posted as given.
     * Mode and app key come from StatusMgr once the token arrives.
     */
    public void createConsumeOrder(final HttpCallback callback, final String accessToken, final String tradeNo, final String
            productName, final String productId, final int amount, final String extraInfo) {
        fetchGameHotel(new HttpCallback() {
            @Override
            public void onResponse(String token) {
                String url = GameHotelMgr.getInstance().getPlaygroundUrl() + "xapi/coin/consume/create.htm?";
                GameHotelMgr.getInstance().getHotelService().post(url, new HttpCallbackProxy(url, callback),
                        "_t", token, "accessToken", accessToken, "tradeNo", tradeNo, "productName", productName,
                        "productId", productId, "amount", amount, "extraInfo", extraInfo,
                        "mode", StatusMgr.getInstance().getGame().csghLaunchMode,
                        "_xappkey", StatusMgr.getInstance().getGame().csghXappkey);
            }
        });
    }

    /**
     * Sends the same fields as createConsumeOrder except amount, posted to the admission endpoint.
     */
    public void consumeAdmission(final HttpCallback callback, final String accessToken, final String tradeNo, final String
                            productName, final String productId, final String extraInfo) {
        fetchGameHotel(new HttpCallback() {
            @Override
            public void onResponse(String token) {
                String url = GameHotelMgr.getInstance().getPlaygroundUrl() + "xapi/coin/consume/admission.htm?";
                GameHotelMgr.getInstance().getHotelService().post(url, new HttpCallbackProxy(url, callback),
                        "_t", token, "accessToken", accessToken, "tradeNo", tradeNo, "productName", productName,
                        "productId", productId, "extraInfo", extraInfo, "mode", StatusMgr.getInstance().getGame().csghLaunchMode,
                        "_xappkey", StatusMgr.getInstance().getGame().csghXappkey);
            }
        });
    }

    /**
     * Plain GET with no token that sends the caller's access token plus the current launch mode
     * and app key.
     */
    public void checkAdmission(HttpCallback callback, String accessToken) {
        String url = GameHotelMgr.getInstance().getPlaygroundUrl() + "xapi/coin/consume/check-admission.htm?";
        GameHotelMgr.getInstance().getHotelService().get(url, new HttpCallbackProxy(url, callback),
                "accessToken", accessToken, "mode", StatusMgr.getInstance().getGame().csghLaunchMode,
                "_xappkey", StatusMgr.getInstance().getGame().csghXappkey);
    }

    /**
     * Uses the getBeeUrl base and requestCommon instead of get or post, with a fixed method name
     * and appkey. The callback is passed directly, so HttpCallbackProxy does not log this
     * response.
     */
    public void checkUpdateVersion(String packageName, String version, HttpCallback callback) {
        String url = GameHotelMgr.getInstance().getBeeUrl() + "osmcommon";
        GameHotelMgr.getInstance().getHotelService().requestCommon(url, callback, "app_name", packageName,
                "app_version", version, "method", "common.getUpdateVersionInfoType", "appkey", "CSAndroid");
    }

    /**
     * Every value comes from StatusMgr, so it acts for whichever user and game are current when
     * the token arrives.
     */
    public void quitStage(final HttpCallback callback) {
        fetchGameHotel(new HttpCallback() {
            @Override
            public void onResponse(String token) {
                String url = GameHotelMgr.getInstance().getPlaygroundUrl() + "xapi/game/stage/quit.htm";
                GameHotelMgr.getInstance().getHotelService().post(url, new HttpCallbackProxy(url, callback),
                        "_t", token, "accessToken", StatusMgr.getInstance().getUser().accessToken,
                        "gameId", StatusMgr.getInstance().getGame().csghGameId,
                        "mode", StatusMgr.getInstance().getGame().csghLaunchMode);
            }
        });
    }

    /**
     * Takes no arguments and sends no query values, and the URL has no trailing "?".
     */
    public void getPackageInfo(HttpCallback callback) {
        String url = GameHotelMgr.getInstance().getPlaygroundUrl() + "api/playground/get-package-info.htm";
        GameHotelMgr.getInstance().getHotelService().get(url, new HttpCallbackProxy(url, callback));
    }

    /**
     * Single-method callback used both to deliver the token from fetchGameHotel and to deliver raw
     * JSON responses; the string is passed along unparsed.
     */
    public interface HttpCallback {
        void onResponse(String json);
    }

    /**
     * Inner decorator that logs the URL it was given together with the raw response at debug
     * level, then forwards the response unchanged. The wrapped callback must be non-null, because
     * onResponse calls it without a check.
     */
    public class HttpCallbackProxy implements HttpCallback {
        private String url;
        private HttpCallback callback;

        HttpCallbackProxy(String url, HttpCallback callback) {
            this.url = url;
            this.callback = callback;
        }

        @Override
        public void onResponse(String json) {
            ILog.debug("url = " + url + "; response = " + json);
            callback.onResponse(json);
        }
    }
}

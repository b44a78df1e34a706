package tv.miroro.im.core.utils;

import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import com.jalvebex.miroro.parser.ApiClient;

import tv.miroro.athena.ChatSessionManager;
import tv.miroro.athena.model.im.KasImContact;
import tv.miroro.basis.http.Http;
import tv.miroro.basis.http.listener.JsonCallbackWrapper;
import tv.miroro.basis.http.model.RequestTag;
import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.listener.Callback;
import tv.miroro.basis.router.facade.listener.SimpleCallback;
import tv.miroro.im.client.ErrorResponse;
import tv.miroro.im.client.ImClientExecutor;
import tv.miroro.im.client.ImMessageSendCallback;
import tv.miroro.im.client.api.ChatConfigApi;
import tv.miroro.im.client.api.FriendApi;
import tv.miroro.im.client.api.UserApi;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.category.chat.ImUserShareChatMessage;
import tv.miroro.im.client.message.category.http.callback.config.ChatConfig;
import tv.miroro.im.client.message.category.http.callback.config.GetChatConfigCallback;
import tv.miroro.im.client.message.category.relation.friend.GetFriendsCallback;
import tv.miroro.im.client.nav.NavItem;
import tv.miroro.im.client.message.category.user.GetUserCallback;
import tv.miroro.im.client.user.ImUser;
import tv.miroro.im.core.ChatSessionCore;
import tv.miroro.im.core.ImConfig;
import tv.miroro.zues.utils.Utils;

/**
 * The HTTP calls of the IM screens, sent through the app's Http service to the IM HTTP host
 * (ImConfig.getHttpHost(); the app's API base when it sets none). Each callback gets the
 * whole JSON reply ({"code":0,"message":..,"data":..}); a failed request goes to onFailure.
 */
public class ImApi {

    private static volatile String httpHost = "";
    private static volatile Callback<JSONObject> micCallback;

    public static void init(ImConfig config) {
        httpHost = config.getHttpHost() == null ? "" : config.getHttpHost();
    }

    private static String host() {
        return httpHost.isEmpty() ? ApiClient.baseUrl : httpHost;
    }

    /** The H5 page: 1 account verification, 2 help, 3 password; "" for another page. */
    public static String getH5Url(int page) {
        switch (page) {
            case 1:
                return host() + "m/anchor/verify/process.htm?step=1&isVerify=false";
            case 2:
                return host() + "m/help/detail.htm?helpQua=3&helpIndex=new";
            case 3:
                return host() + "m/password.htm?isVerify=false";
            default:
                return "";
        }
    }

    /** Sends an SMS code to phoneNum (sendType: what the code is for). */
    public static void sendVerifyCode(Callback<JSONObject> callback, String phoneNum, int sendType, int countryCode) {
        post("api/sms/send.htm", callback, "phoneNum", phoneNum, "sendType", sendType, "countryCode", countryCode);
    }

    /** Binds phoneNum to the current user with the SMS code it got. */
    public static void verifyPhoneCode(Callback<JSONObject> callback, String phoneNum, String verifyCode, int countryCode) {
        post("api/phone/verify.htm", callback, "phoneNum", phoneNum, "phoneVerifyCode", verifyCode, "countryCode", countryCode);
    }

    /** The countries an SMS code can be sent to: data [{areaCode, country}]. */
    public static void getCountryCodes(Callback<JSONObject> callback) {
        Http http = Router.getInstance().getService(Http.class);
        if (http != null) {
            http.get(host(), "api/sms/country/list.htm", null, RequestTag.create(), wrap(callback));
        }
    }

    /** Loads the current user's friends over the IM server's HTTP API and keeps them as the contacts. */
    public static void fetchContactList(final Callback<List<KasImContact>> callback) {
        if (callback != null) {
            callback.onStart();
        }
        FriendApi.getFriends(new GetFriendsCallback() {
            @Override
            public void onSuccess(List<ImUser> imUserList) {
                List<KasImContact> contacts = new ArrayList<>();
                if (imUserList != null) {
                    for (ImUser user : imUserList) {
                        contacts.add(tv.miroro.athena.toolkit.http.IMBeanFactory.toContact(user));
                    }
                }
                ChatSessionCore.getInstance().setContacts(contacts);
                if (callback != null) {
                    callback.onSuccess(contacts);
                }
            }

            @Override
            public void onError(ErrorResponse error) {
                if (callback != null) {
                    callback.onFailure(error.getErrorCode(), error.getErrorMessage(), null);
                }
            }
        });
    }

    /** Sends a message over the IM connection; onSuccess gets the message as the server took it. */
    public static void sendMessage(ImMessage message, final Callback<? super ImMessage> callback) {
        if (callback != null) {
            callback.onStart();
        }
        ImClientExecutor.send(message, new ImMessageSendCallback() {
            @Override
            public void onSuccess(ImMessage sent) {
                if (callback != null) {
                    callback.onSuccess(sent);
                }
            }

            @Override
            public void onError(ErrorResponse errorResponse, ImMessage failed) {
                if (callback != null) {
                    callback.onFailure(errorResponse.getErrorCode(), errorResponse.getErrorMessage(), null);
                }
            }
        });
    }

    /** Shares a navigation item (a room, a video ...) with the user userId in a private chat. */
    public static void shareItem(String userId, NavItem item, SimpleCallback callback) {
        ImUserShareChatMessage message = new ImUserShareChatMessage();
        message.setUser(ChatSessionCore.getInstance().getSelfUser());
        message.setToUid(Utils.parseLong(userId));
        message.setNavItem(item);
        sendMessage(message, callback);
    }

    /** The profile of the user uid, from the IM server. */
    public static void getUserInfo(String uid, final Callback<ImUser> callback) {
        if (callback != null) {
            callback.onStart();
        }
        UserApi.getUser(Utils.parseLong(uid), new GetUserCallback() {
            @Override
            public void onSuccess(ImUser user) {
                if (callback != null) {
                    callback.onSuccess(user);
                }
            }

            @Override
            public void onError(ErrorResponse error) {
                if (callback != null) {
                    callback.onFailure(error.getErrorCode(), error.getErrorMessage(), null);
                }
            }
        });
    }

    /** Loads the chat settings (type to value, in the server's order) and applies them to the conversations. */
    public static void fetchChatSettings(final Callback<LinkedHashMap<Integer, String>> callback) {
        if (callback != null) {
            callback.onStart();
        }
        ChatConfigApi.getChatConfig(new GetChatConfigCallback() {
            @Override
            public void onSuccess(List<ChatConfig> configs) {
                LinkedHashMap<Integer, String> settings = new LinkedHashMap<>();
                for (ChatConfig config : configs) {
                    settings.put(config.getType(), config.getValue());
                }
                ChatSessionManager.getInstance().applySettings(settings);
                if (callback != null) {
                    callback.onSuccess(settings);
                }
            }

            @Override
            public void onError(ErrorResponse error) {
                if (callback != null) {
                    callback.onFailure(error.getErrorCode(), error.getErrorMessage(), null);
                }
            }
        });
    }

    /**
     * Accepts the mic-room invite of targetKey with its code mc; the reply's data holds the room's
     * micRoomId, mc and targetKey. The reply goes to the callback set last (setCallback).
     */
    public static void acceptMicInvite(String targetKey, String mc, Callback<JSONObject> callback) {
        micCallback = callback;
        post("api/mic/room/invite/accept.htm", new Callback<JSONObject>() {
            @Override
            public void onStart() {
                Callback<JSONObject> c = micCallback;
                if (c != null) {
                    c.onStart();
                }
            }

            @Override
            public void onSuccess(JSONObject reply) {
                Callback<JSONObject> c = micCallback;
                if (c != null) {
                    c.onSuccess(reply);
                }
            }

            @Override
            public void onFailure(int code, String message, Throwable throwable) {
                Callback<JSONObject> c = micCallback;
                if (c != null) {
                    c.onFailure(code, message, throwable);
                }
            }
        }, "targetKey", targetKey, "mc", mc);
    }

    /** Sets where a pending mic-invite reply goes; null drops it. */
    public static void setCallback(Callback<JSONObject> callback) {
        micCallback = callback;
    }

    private static void post(String path, Callback<? super JSONObject> callback, Object... pairs) {
        Http http = Router.getInstance().getService(Http.class);
        if (http != null) {
            Map<String, Object> params = new LinkedHashMap<>();
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                params.put(String.valueOf(pairs[i]), pairs[i + 1]);
            }
            http.post(host(), path, params, RequestTag.create(), wrap(callback));
        }
    }

    private static JsonCallbackWrapper wrap(final Callback<? super JSONObject> callback) {
        return new JsonCallbackWrapper() {
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess(String body, JSONObject json) {
                if (callback != null) {
                    callback.onSuccess(json);
                }
            }

            @Override
            public void onFailure(int code, @Nullable String message, @Nullable String detail) {
                if (callback != null) {
                    callback.onFailure(code, message, null);
                }
            }
        };
    }
}

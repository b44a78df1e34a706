package tv.miroro.im.client.config;

import java.util.List;

import tv.miroro.im.client.ClientInfoFetcher;
import tv.miroro.im.client.app.AppImClientStateListener;
import tv.miroro.im.client.app.AppImMessageListener;
import tv.miroro.im.client.http.HttpClient;
import tv.miroro.im.client.log.ImLogger;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.category.user.im.ImUserLiveStatusMessage;

/**
 * The IM engine's (tv.miroro.im.core) names for the client settings: each setter fills the
 * matching ClientConfig setting, which the socket and HTTP code read.
 */
public class ImClientConfig {

    /** Told of each ImUserLiveStatusMessage the server pushes. */
    public interface UserLiveStatusListener {
        void onUserLiveStatus(ImUserLiveStatusMessage message);
    }

    private static volatile String userId;
    private static volatile int sessionType;
    private static volatile ImMessageSigner signer;
    private static volatile UserLiveStatusListener userLiveStatusListener;

    public static void setUserId(String userId) {
        ImClientConfig.userId = userId;
    }

    public static void setSessionType(int sessionType) {
        ImClientConfig.sessionType = sessionType;
    }

    public static void setServerHost(String serverHost) {
        ClientConfig.setHost(serverHost);
    }

    public static void setHttp(HttpClient http) {
        ClientConfig.setRequestHandler(http);
    }

    public static void setSigner(ImMessageSigner signer) {
        ImClientConfig.signer = signer;
    }

    public static void setLogger(ImLogger logger) {
        ClientConfig.setLogger(logger);
    }

    public static void setClientInfoFetcher(ClientInfoFetcher fetcher) {
        ClientConfig.setClientInfoFetcher(fetcher);
    }

    public static void setConnectStatusListener(AppImClientStateListener listener) {
        ClientConfig.setClientStateListener(listener);
    }

    public static void setUserLiveStatusListener(UserLiveStatusListener listener) {
        userLiveStatusListener = listener;
    }

    /** A live-status message goes to the live-status listener; every other one to the given listener. */
    public static void setAppImMessageListener(final AppImMessageListener listener) {
        ClientConfig.setMessageListener(new AppImMessageListener() {
            @Override
            public void onMessageReceived(ImMessage message) {
                UserLiveStatusListener statusListener = userLiveStatusListener;
                if (message instanceof ImUserLiveStatusMessage) {
                    if (statusListener != null) {
                        statusListener.onUserLiveStatus((ImUserLiveStatusMessage) message);
                    }
                } else {
                    listener.onMessageReceived(message);
                }
            }

            @Override
            public void onChatMessageReceived(List<ImMessage> messages) {
                listener.onChatMessageReceived(messages);
            }

            @Override
            public void onMicRoomMessageReceived(List<ImMessage> messages) {
                listener.onMicRoomMessageReceived(messages);
            }
        });
    }
}

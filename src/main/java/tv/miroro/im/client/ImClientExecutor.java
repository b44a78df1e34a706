package tv.miroro.im.client;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import tv.miroro.im.client.config.ClientConfig;
import tv.miroro.im.client.http.NetworkErrors;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.category.login.ImLoginMessage;
import tv.miroro.im.client.net.ImSocketConnection;

/**
 * Runs the IM connection with ClientConfig's settings. init() connects on a background thread and
 * logs in (state 901); the login reply sets the client id and state (0 when logged in). While
 * running, every HEARTBEAT_SECONDS it sends a heartbeat, or, when the connection is gone, connects
 * and logs in again. A failed connect reports state 900. close() stops all of it.
 */
public final class ImClientExecutor {

    static final int HEARTBEAT_SECONDS = 20;

    private static ScheduledExecutorService scheduler;
    private static volatile ImSocketConnection connection;
    private static volatile String imClientId = "";

    private ImClientExecutor() {
    }

    public static synchronized void init() {
        if (scheduler != null) {
            return;
        }
        scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                keepAlive();
            }
        }, 0, HEARTBEAT_SECONDS, TimeUnit.SECONDS);
    }

    private static void keepAlive() {
        ImSocketConnection current = connection;
        if (current != null && current.isAlive()) {
            current.sendHeartbeat();
            return;
        }
        imClientId = "";
        current = new ImSocketConnection();
        if (!current.isAlive()) {
            ClientConfig.getClientStateListener().onStateChanged(900, "IM连接失败");
            return;
        }
        synchronized (ImClientExecutor.class) {
            if (scheduler == null) {
                current.close();
                return;
            }
            connection = current;
        }
        ClientConfig.getClientStateListener().onStateChanged(901, "IM登录中");
        current.sendMessage(new ImLoginMessage(ClientConfig.getClientInfoFetcher().get()));
    }

    /**
     * Queues the message on a live connection; onSuccess means queued for writing. Without a
     * connection the message is not kept and onError gets the network error.
     */
    public static void send(ImMessage message, ImMessageSendCallback callback) {
        ImSocketConnection current = connection;
        if (current != null && current.isAlive()) {
            current.sendMessage(message);
            if (callback != null) {
                callback.onSuccess(message);
            }
        } else if (callback != null) {
            callback.onError(NetworkErrors.getNetworkError(), message);
        }
    }

    public static String getImClientId() {
        return imClientId;
    }

    /**
     * Called with the server's login or logout answer; the listener gets its code and message.
     */
    public static void setImClientState(String clientId, int code, String message) {
        imClientId = clientId == null ? "" : clientId;
        ClientConfig.getClientStateListener().onStateChanged(code, message);
    }

    public static synchronized void close() {
        if (scheduler != null) {
            scheduler.shutdownNow();
            scheduler = null;
        }
        if (connection != null) {
            connection.close();
            connection = null;
        }
        imClientId = "";
    }
}

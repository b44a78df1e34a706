/*
 * Process-wide settings for the IM client, held in static volatile fields that are read and
 * replaced through static accessors. Each field starts with a default: empty host and token, port
 * 8178, and the Dummy* implementations, which print to standard output or return fixed data.
 * Volatile makes each write visible to other threads at once, but the fields are set
 * independently, so a reader can see a new host with the old port if both change while a
 * connection is being opened. ImSocketConnection reads host and port only in its constructor, so
 * set them before creating one.
 */
package tv.miroro.im.client.config;

import tv.miroro.im.client.ClientInfoFetcher;
import tv.miroro.im.client.app.AppImClientStateListener;
import tv.miroro.im.client.app.AppImMessageListener;
import tv.miroro.im.client.app.AppImUserLiveStatusListener;
import tv.miroro.im.client.dummy.DummyClientInfoFetcher;
import tv.miroro.im.client.dummy.DummyClientStateListener;
import tv.miroro.im.client.dummy.DummyLogger;
import tv.miroro.im.client.dummy.DummyMessageListener;
import tv.miroro.im.client.dummy.DummyRequestHandler;
import tv.miroro.im.client.dummy.DummyUserLiveStatusListener;
import tv.miroro.im.client.http.HttpClient;
import tv.miroro.im.client.log.ImLogger;

public class ClientConfig {

    /**
     * Empty by default, and ImSocketConnection refuses to connect while it is null or empty.
     */
    private volatile static String host = "";

    private volatile static String token = "";

    /**
     * ImSocketConnection rejects negative values, and values above 65535 make InetSocketAddress
     * throw, which that constructor catches and logs.
     */
    private volatile static int port = 8178;

    /**
     * Classes that keep this in a static final field read it once when they are loaded, so
     * setLogger must run before they are first used to reach them.
     */
    private volatile static ImLogger logger = new DummyLogger();

    private volatile static ClientInfoFetcher clientInfoFetcher = new DummyClientInfoFetcher();

    private volatile static AppImMessageListener messageListener = new DummyMessageListener();

    private volatile static AppImUserLiveStatusListener  userLiveStatusListener= new DummyUserLiveStatusListener();

    private volatile static AppImClientStateListener clientStateListener = new DummyClientStateListener();

    private volatile static HttpClient requestHandler = new DummyRequestHandler();

    public static String getHost() {
        return host;
    }

    public static void setHost(String host) {
        ClientConfig.host = host;
    }

    public static String getToken() {
        return token;
    }

    public static void setToken(String token) {
        ClientConfig.token = token;
    }

    public static int getPort() {
        return port;
    }

    public static void setPort(int port) {
        ClientConfig.port = port;
    }

    public static ImLogger getLogger() {
        return logger;
    }

    public static void setLogger(ImLogger logger) {
        ClientConfig.logger = logger;
    }

    public static ClientInfoFetcher getClientInfoFetcher() {
        return clientInfoFetcher;
    }

    public static void setClientInfoFetcher(ClientInfoFetcher clientInfoFetcher) {
        ClientConfig.clientInfoFetcher = clientInfoFetcher;
    }

    public static AppImMessageListener getMessageListener() {
        return messageListener;
    }

    public static void setMessageListener(AppImMessageListener messageListener) {
        ClientConfig.messageListener = messageListener;
    }

    public static AppImClientStateListener getClientStateListener() {
        return clientStateListener;
    }

    public static void setClientStateListener(AppImClientStateListener clientStateListener) {
        ClientConfig.clientStateListener = clientStateListener;
    }

    public static HttpClient getRequestHandler() {
        return requestHandler;
    }

    public static void setRequestHandler(HttpClient requestHandler) {
        ClientConfig.requestHandler = requestHandler;
    }

    public static void setUserLiveStatusListener(AppImUserLiveStatusListener userLiveStatusListener) {
        ClientConfig.userLiveStatusListener = userLiveStatusListener;
    }
}

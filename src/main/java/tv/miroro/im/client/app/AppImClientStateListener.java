package tv.miroro.im.client.app;

/**
 * 客户端状态: 0 connected, 901 logging in, 500/900 error, 1000 logged out.
 */
public interface AppImClientStateListener {

    void onStateChanged(int stateCode, String stateMessage);
}

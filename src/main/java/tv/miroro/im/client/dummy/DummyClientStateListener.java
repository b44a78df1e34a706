/*
 * State listener that only prints each state code and message to standard output.
 */
package tv.miroro.im.client.dummy;

import tv.miroro.im.client.app.AppImClientStateListener;

public class DummyClientStateListener implements AppImClientStateListener {

    @Override
    public void onStateChanged(int stateCode, String stateMessage) {
        System.out.println("[DummyAppImClientStateListener]: stateCode:" + stateCode + ". stateMessage:" + stateMessage);
    }
}

/*
 * Live-status listener that prints the user followed by an online or offline notice to standard
 * output.
 */
package tv.miroro.im.client.dummy;

import tv.miroro.im.client.app.AppImUserLiveStatusListener;
import tv.miroro.im.client.user.ImUser;

public class DummyUserLiveStatusListener implements AppImUserLiveStatusListener {
    @Override
    public void online(ImUser user) {
        System.out.println(user + " 上线了!!!!");
    }

    @Override
    public void offline(ImUser user) {
        System.out.println(user + " 下线了!!!!");
    }
}

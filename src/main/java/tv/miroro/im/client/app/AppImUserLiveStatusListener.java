/*
 * Callback told when a user goes online or offline.
 */
package tv.miroro.im.client.app;

import tv.miroro.im.client.user.ImUser;

/**
 * 用户行为
 */
public interface AppImUserLiveStatusListener {

   void online(ImUser imUser);
   void offline(ImUser imUser);
}

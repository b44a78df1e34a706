/*
 * Callback contract for play events: bare start and end signals, message batches, message lists
 * grouped under string keys, and updates for one contact at a time.
 */
package tv.miroro.im.core.toolkit.bridge;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tv.miroro.athena.model.im.KasImContact;
import tv.miroro.athena.model.im.KasImMessage;
import tv.miroro.im.client.message.ImMessage;

public interface PlayBridge {
     void onPlayStart();


     void onPlayMessages(List<ImMessage> msgs);

     void onPlayConversations(Map<String, ArrayList<KasImMessage>> conversations);

     void onContactUpdated(KasImContact contact);

     void onPlayEnd();
}

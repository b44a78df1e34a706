/*
 * Keeps the signed-in user's own contact and ImUser, a table of known contacts and a table of
 * strangers, and turns incoming chat client messages into KasImMessage objects grouped into a
 * conversation map. Instance state lives in a lazily created singleton. The user info is static,
 * so it outlives an instance until release() clears it, and a new instance built while it is set
 * copies it into its self objects. The static receive methods each build at most one KasImMessage
 * and pass it to addToConversation, which appends it to the caller's map under the message's
 * conversation id; the caller owns that map and decides when to deliver it.
 */
package tv.miroro.im.core;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.v4.util.ArrayMap;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.athena.model.im.KasImContact;
import tv.miroro.athena.model.im.KasImMessage;
import tv.miroro.athena.model.user.IMUserInfo;
import tv.miroro.im.client.message.category.barrier.ImChatBarrierMessage;
import tv.miroro.im.client.message.category.chat.ImUserAudioChatMessage;
import tv.miroro.im.client.message.category.chat.ImUserImageChatMessage;
import tv.miroro.im.client.message.category.chat.ImUserTextChatMessage;
import tv.miroro.im.client.message.category.chat.ImUserUnSupportChatMessage;
import tv.miroro.im.client.user.ImUser;
import tv.miroro.im.core.utils.IMUtils;
import tv.miroro.internal.core.concurrent.DefaultTaskExecutor;
import tv.miroro.zues.utils.KasLog;
import tv.miroro.zues.utils.Utils;

/**
 * 输入的消息体数据管理相关
 */

public class ChatSessionCore {
    private static final String TAG = "ChatSessionCore";


    public static final String TYPE_100 = "100";
    public static final String TYPE_200 = "200";
    public static final String SYSTEM_CONVERSATION = "playSystemConversation";
    /**
     * Ids treated as built-in conversations, for which getOnlineStatus answers 1 without a contact
     * lookup. The set is filled once in the static block below and is not changed afterwards.
     */
    private static final Set<String> SPECIAL_CONVERSATION_IDS = new HashSet<>(5);
    private static ChatSessionCore sInstance;

    /**
     * Contacts met in messages but absent from the contact list, kept apart so that setContacts
     * does not erase them.
     */
    private final ArrayMap<String, KasImContact> strangerContacts;
    /**
     * Known contacts by id, in a LinkedHashMap so that getContacts returns them in the order they
     * were first added.
     */
    private final LinkedHashMap<String, KasImContact> contacts;
    private static volatile IMUserInfo sUserInfo;
    private KasImContact selfContact;
    private ImUser selfUser;

    static {
        SPECIAL_CONVERSATION_IDS.add(TYPE_100);
        SPECIAL_CONVERSATION_IDS.add(TYPE_200);
        SPECIAL_CONVERSATION_IDS.add(SYSTEM_CONVERSATION);
        SPECIAL_CONVERSATION_IDS.add("all");
        SPECIAL_CONVERSATION_IDS.add("stranger");
    }

    /**
     * A null id returns false, since the set never holds null.
     */
    public static boolean isSpecialConversation(String id) {
        return SPECIAL_CONVERSATION_IDS.contains(id);
    }

    public static ChatSessionCore getInstance() {
        if (sInstance == null) {
            synchronized (ChatSessionCore.class) {
                if (sInstance == null) {
                    sInstance = new ChatSessionCore();
                }
            }
        }
        return sInstance;
    }

    /**
     * Empties the current instance's maps, self objects and the static user info, then drops the
     * instance, so the next getInstance() starts empty and has no self contact until setUserInfo
     * runs.
     */
    static void release() {
        if (sInstance != null) {
            synchronized (ChatSessionCore.class) {
                if (sInstance != null) {
                    sInstance.clear();
                    sInstance = null;
                }
            }
        }
    }

    private ChatSessionCore() {
        strangerContacts = new ArrayMap<>();
        contacts = new LinkedHashMap<>();

        // Fills the self objects only if user info was set before this instance was made;
        // otherwise they stay null until setUserInfo.
        if (sUserInfo != null) {
            selfContact = new KasImContact(sUserInfo.uid);
            selfContact.mImage = sUserInfo.avatar;
            selfContact.mName = sUserInfo.nickname;
            selfContact.mAutograph = sUserInfo.autograph;
            selfContact.mGender = sUserInfo.gender;
            selfContact.mOnlineStatus = 1;
            selfUser = new ImUser();
            selfUser.setNickname(sUserInfo.nickname);
            selfUser.setAvatar(sUserInfo.avatar);
            selfUser.setUid(Utils.parseLong(sUserInfo.uid));
        }
    }

    private void clear() {
        contacts.clear();
        strangerContacts.clear();
        selfUser = null;
        selfContact = null;
        sUserInfo = null;
    }

    public static IMUserInfo getUserInfo() {
        return sUserInfo;
    }

    /**
     * Replaces the static user info and rebuilds both self objects from it; a null argument clears
     * the stored info but leaves any earlier self objects in place.
     */
    void setUserInfo(IMUserInfo userInfo) {
        sUserInfo = userInfo;
        if (sUserInfo != null) {
            selfContact = new KasImContact(sUserInfo.uid);
            selfContact.mImage = sUserInfo.avatar;
            selfContact.mName = sUserInfo.nickname;
            selfContact.mAutograph = sUserInfo.autograph;
            selfContact.mGender = sUserInfo.gender;
            selfContact.mOnlineStatus = 1;
            selfUser = new ImUser();
            selfUser.setNickname(sUserInfo.nickname);
            selfUser.setAvatar(sUserInfo.avatar);
            selfUser.setUid(Utils.parseLong(selfContact.mId));
        }

    }

    public KasImContact getContact(String id) {
        return contacts.get(id);
    }

    /**
     * Looks in known contacts first, then strangers, and only then creates an empty contact and
     * stores it as a stranger, so repeated calls for the same unknown id return the same object.
     */
    public KasImContact getOrCreateContact(String id) {
        KasImContact contact = getContact(id);
        if (contact == null) {
            contact = strangerContacts.get(id);
            if (contact == null) {
                contact = new KasImContact(id);
                strangerContacts.put(id, contact);
            }
        }
        return contact;
    }

    /**
     * For an id already known, only the online status is copied onto the cached object and its
     * other fields are kept; a new id is stored as the given object. A null contact is ignored,
     * and a stranger entry with the same id is left as it is.
     */
    void updateContact(KasImContact contact) {
        if (contact != null) {
            KasImContact cacheContact = contacts.get(contact.mId);
            if (cacheContact != null) {
                cacheContact.mOnlineStatus = contact.mOnlineStatus;
            } else {
                contacts.put(contact.mId, contact);
            }
        }
    }

    /**
     * Skips ids already among the known contacts; otherwise stores or replaces the stranger entry
     * for that id.
     */
    public void addStranger(KasImContact contact) {
        KasImContact oldContact = contacts.get(contact.mId);
        if (oldContact == null) {
            strangerContacts.put(contact.mId, contact);
        }
    }

    /**
     * Replaces the known contacts wholesale and leaves strangers untouched; with a duplicate id
     * the later element wins but keeps the position of the first.
     */
    public void setContacts(List<KasImContact> contacts) {
        this.contacts.clear();
        for (KasImContact contact : contacts) {
            this.contacts.put(contact.mId, contact);
        }
    }

    /**
     * Returns a new list, so callers may change it without touching the map, though the contact
     * objects in it are the cached ones.
     */
    public List<KasImContact> getContacts() {
        List<KasImContact> contactList = new ArrayList<>();
        Iterator<Map.Entry<String, KasImContact>> it = contacts.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, KasImContact> entry = it.next();
            contactList.add(entry.getValue());
        }
        return contactList;
    }

    /**
     * Example: "all" gives 1, a known contact gives its stored mOnlineStatus, and an id found in
     * neither place, strangers included, gives 2.
     */
    public int getOnlineStatus(String targetId) {
        if (isSpecialConversation(targetId)) {
            return 1;
        }
        KasImContact contact = contacts.get(targetId);
        if (contact != null) {
            return contact.mOnlineStatus;
        }
        return 2;
    }

    public KasImContact getSelfContact() {
        return selfContact;
    }

    public ImUser getSelfUser() {
        return selfUser;
    }

    /**
     * Changes only name and avatar on the existing self objects; the static user info is not
     * updated, and nothing happens while the self objects are null.
     */
    public void updateSelfInfo(String nickname, String avatar) {
        if (selfContact != null) {
            selfContact.mImage = avatar;
            selfContact.mName = nickname;
        }

        if (selfUser != null) {
            selfUser.setAvatar(avatar);
            selfUser.setNickname(nickname);
        }
    }

    /**
     * 收到文字消息
     */
    @WorkerThread
    public static KasImMessage receiveTextMessage(@NonNull ImUserTextChatMessage message, @NonNull Map<String, ArrayList<KasImMessage>> newConversations) {
        KasLog.debug(TAG, "receive text msg : " + message.toString());
        KasImMessage kasImMessage = null;
        String specialJson = message.getExtraInfo();
        // Extra info is optional JSON; an empty value, unparsable JSON or a type other than "1" or
        // "2" all fall through to the plain text message built below.
        if (!Utils.isEmpty(specialJson)) {
            try {
                JSONObject jo = new JSONObject(specialJson);
                String type = jo.optString("type");
                String resultId = jo.optString("resultid");
                // Example: extra info {"type":"2","resultid":"7"} makes an emoji message of type
                // "2" with result id "7"; a missing resultid gives the empty string from
                // optString.
                if ("1".equals(type) || "2".equals(type)) {
                    kasImMessage = KasImMessage.createEmojiMessage(message, type, resultId);
                }
            } catch (JSONException e) {
            }
        }
        if (kasImMessage == null) {
            kasImMessage = KasImMessage.createTextMessage(message, 1);
        }
        addToConversation(newConversations, kasImMessage);
        return kasImMessage;
    }

    /**
     * 收到语音消息
     */
    @WorkerThread
    public static KasImMessage receiveAudioMessage(@NonNull ImUserAudioChatMessage message, @NonNull Map<String, ArrayList<KasImMessage>> newConversations) {
        KasLog.debug(TAG, "receive audio msg: " + message.toString());
        KasImMessage kasImMessage = KasImMessage.createVoiceMessage(message);
        addToConversation(newConversations, kasImMessage);
        return kasImMessage;
    }

    /**
     * 收到图片消息
     */
    @WorkerThread
    public static KasImMessage receiveImageMessage(@NonNull ImUserImageChatMessage message, @NonNull Map<String, ArrayList<KasImMessage>> newConversations) {
        KasLog.debug(TAG, "receive image message that others sent to me : " + message.toString());
        KasImMessage kasImMessage = KasImMessage.createImageReceiveMessage(message);
        addToConversation(newConversations, kasImMessage);
        return kasImMessage;
    }

    @WorkerThread
    public static KasImMessage receiveUnsupportedMessage(@NonNull ImUserUnSupportChatMessage message, @NonNull Map<String, ArrayList<KasImMessage>> newConversations) {
        KasLog.error(TAG, "receive unspport meesge:" + message.toString());
        // The unsupported payload is copied field by field into a text message so that it is shown
        // and grouped like ordinary text, with its raw content as the displayed text.
        ImUserTextChatMessage txt = new ImUserTextChatMessage();
        txt.setContent(message.getContent());
        txt.setToUid(message.getToUid());
        txt.setUser(message.getUser());
        txt.setCreatedTime(message.getCreatedTime());
        txt.setNew(message.isNew());
        txt.setId(message.getId());
        KasImMessage kasImMessage = KasImMessage.createTextMessage(txt, 1);
        addToConversation(newConversations, kasImMessage);
        return kasImMessage;
    }

    @Nullable
    @WorkerThread
    public static KasImMessage receiveBarrierMessage(ImChatBarrierMessage message, Map<String, ArrayList<KasImMessage>> newConversations) {
        // The code is checked first, so a code-1801 message is never grouped even when its chat
        // type is 0, and the method returns null for it.
        if (message.getCode() == 1801) {
            // handled asynchronously, not added to any conversation
            KasLog.debug(TAG, "special barriermsg " + message.toString());
            DefaultTaskExecutor.getInstance().execute(() -> IMUtils.handleBarrierMessage(message));

        } else if (message.getChatType() == 0) {
            //user-info-notify-receive
            KasLog.debug(TAG, "user notify receive " + message.toString());
            // A chat-type-0 notice is rebuilt as a text message whose recipient comes from the
            // target key, with relation and settings set to -1 and kind 6 instead of the 1 used
            // for chat text.
            ImUserTextChatMessage txt = new ImUserTextChatMessage();
            txt.setId(message.getId());
            txt.setToUid(Utils.parseLong(message.getTargetKey()));
            txt.setContent(message.getContent());
            txt.setCreatedTime(message.getCreatedTime());
            txt.setUser(message.getUser());
            txt.setRelation(-1);
            txt.setSettings(-1);
            KasImMessage kasImMessage = KasImMessage.createTextMessage(txt, 6);
            addToConversation(newConversations, kasImMessage);
            return kasImMessage;
        }
        // Any other chat type, like the 1801 case, yields null and leaves the map unchanged.
        return null;
    }


    /**
     * Example: messages with conversation "42", "42", then "7" leave {"42": [m1, m2], "7": [m3]},
     * each list in arrival order. A null message or an empty conversation id is dropped without
     * error.
     */
    public static void addToConversation(Map<String, ArrayList<KasImMessage>> newConversations, KasImMessage kasImMessage) {
        if (kasImMessage != null) {
            String receiverUid = kasImMessage.mConversation;
            if (!Utils.isEmpty(receiverUid)) {
                ArrayList<KasImMessage> receiverMsgs = newConversations.get(receiverUid);
                if (receiverMsgs == null) {
                    receiverMsgs = new ArrayList<>();
                    newConversations.put(receiverUid, receiverMsgs);
                }
                receiverMsgs.add(kasImMessage);
            }
        }
    }

}

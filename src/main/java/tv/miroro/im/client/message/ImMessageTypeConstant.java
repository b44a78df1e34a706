/*
 * Holds the fixed values that classify messages: two integer chat targets and the string names of
 * message kinds. The integers sit beside the targetType numbers MessageParser reads, and the
 * strings beside its type field.
 */
package tv.miroro.im.client.message;

public class ImMessageTypeConstant {

	/**
	 * MessageParser defaults a missing targetType to 0, which matches neither this nor the group
	 * value.
	 */
	public static final int CHAT_TARGET_PERSONAL = 1;

	public static final int CHAT_TARGET_GROUP = 2;

	public static final String TYPE_USER_TEXT_CHAT_MESSAGE = "ImUserTextChatMessage";
	public static final String TYPE_USER_AUDIO_CHAT_MESSAGE = "ImUserAudioChatMessage";
	public static final String TYPE_USER_SHARE_CHAT_MESSAGE = "ImUserShareChatMessage";

	/**
	 * Group names follow the same text, audio and share pattern as the user names above.
	 */
	public static final String TYPE_GROUP_TEXT_CHAT_MESSAGE = "ImGroupTextChatMessage";
	public static final String TYPE_GROUP_AUDIO_CHAT_MESSAGE = "ImGroupAudioChatMessage";
	public static final String TYPE_GROUP_SHARE_CHAT_MESSAGE = "ImGroupShareChatMessage";

	/**
	 * The group and user unsupported names are separate values, so code matching on them must
	 * handle both.
	 */
	public static final String IM_GROUP_UN_SUPPORT_CHAT_MESSAGE = "ImGroupUnSupportChatMessage";

	public static final String IM_USER_UN_SUPPORT_CHAT_MESSAGE = "ImUserUnSupportChatMessage";

	public static final String TYPE_USER_LIVE_STATUS_MESSAGE = "ImUserLiveStatusMessage";

	public static final String TYPE_IM_GROUP_LIST_NOTIFY_MESSAGE = "ImGroupListChangeNotifyMessage";

	public static final String TYPE_IM_CHAT_BARRIER_MESSAGE = "ImChatBarrierMessage";
	
	public static final String TYPE_IM_USER_ASSISTANT_CHAT_MESSAGE = "ImUserAssistantChatMessage";

	public static final String TYPE_USER_CHAT_NOTIFY_CLEAR_MESSAGE = "ImUserChatNotifyClearMessage";
	public static final String TYPE_GROUP_CHAT_NOTIFY_CLEAR_MESSAGE = "ImGroupChatNotifyClearMessage";
	public static final String TYPE_GROUP_PROMPT_CHAT_MESSAGE = "ImGroupPromptChatMessage";
}

/*
 * Group chat message carrying an audio clip. It adds a duration and a URL to the sender, group and
 * timing fields inherited from ImGroupChatMessage. getType returns the audio type constant, and
 * ImGroupAudioChatMessageJsonDeserializer fills the fields from JSON.
 */
package tv.miroro.im.client.message.category.relation.group.im;

public class ImGroupAudioChatMessage extends ImGroupChatMessage {

	/**
	 * 声音消息
	 */
	public static final String TYPE_GROUP_AUDIO_CHAT_MESSAGE = "ImGroupAudioChatMessage";
	/**
	 * 音频时长
	 */
	private int duration = 0;
	/**
	 * 音频URL
	 */
	private String url = "";
	
	@Override
	public String getType() {
		return TYPE_GROUP_AUDIO_CHAT_MESSAGE;
	}
	
	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Prints the audio fields and the inherited getters, then embeds super.toString(), which
	 * repeats the base fields along with getType().
	 */
	@Override
	public String toString() {
		return "ImGroupAudioChatMessage [duration=" + duration + ", url=" + url + ", getId()=" + getId() + ", getUser()="
				+ getUser() + ", getGroupId()=" + getGroupId() + ", isNew()=" + isNew() + ", getCreatedTime()="
				+ getCreatedTime() + ", toString()=" + super.toString() + ", getImClientId()=" + getImClientId()
				+ ", getUnSupportTips()=" + getUnSupportTips() + ", getTargetType()=" + getTargetType()
				+ ", getExtraInfo()=" + getExtraInfo() + "]";
	}
	
}

package tv.miroro.im.client.message.category.chat;

/**
 * 私聊语音消息: the uploaded file's URL and its length in seconds.
 */
public class ImUserAudioChatMessage extends ImUserChatMessage {

    public static final String TYPE = "ImUserAudioChatMessage";

    private String url = "";
    private int duration = 0;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public String toString() {
        return "ImUserAudioChatMessage{" + "url=" + url + ", duration=" + duration + "} " + super.toString();
    }
}

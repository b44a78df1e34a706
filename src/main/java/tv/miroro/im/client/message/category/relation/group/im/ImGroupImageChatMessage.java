package tv.miroro.im.client.message.category.relation.group.im;

/**
 * A picture sent in a group chat: the URLs of the uploaded picture, of its normal size and of its
 * thumbnail, and its size in pixels.
 */
public class ImGroupImageChatMessage extends ImGroupChatMessage {

    public static final String TYPE_GROUP_IMAGE_CHAT_MESSAGE = "ImGroupImageChatMessage";

    private String picture = "";
    private String normal = "";
    private String thumbnail = "";
    private int width = 0;
    private int height = 0;

    @Override
    public String getType() {
        return TYPE_GROUP_IMAGE_CHAT_MESSAGE;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getNormal() {
        return normal;
    }

    public void setNormal(String normal) {
        this.normal = normal;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}

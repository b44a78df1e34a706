package tv.miroro.im.client.message.category.chat;

/**
 * A picture sent in a private chat: the URLs of the uploaded picture, of its normal size and of its
 * thumbnail, its size in pixels, and its cas value.
 */
public class ImUserImageChatMessage extends ImUserChatMessage {

    public static final String TYPE = "ImUserImageChatMessage";

    private String picture = "";
    private String normal = "";
    private String thumbnail = "";
    private int width = 0;
    private int height = 0;
    private String cas = "";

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

    public String getCas() {
        return cas;
    }

    public void setCas(String cas) {
        this.cas = cas;
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public String toString() {
        return "ImUserImageChatMessage{" + "picture=" + picture + ", normal=" + normal + ", thumbnail=" + thumbnail
                + ", width=" + width + ", height=" + height + "} " + super.toString();
    }
}

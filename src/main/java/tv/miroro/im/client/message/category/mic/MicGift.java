package tv.miroro.im.client.message.category.mic;

/**
 * 麦上礼物: the gift of an ImMicRoomGiftMessage.
 */
public class MicGift {

    private long id = -1;
    private String name = "";
    private String icon = "";

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    @Override
    public String toString() {
        return "MicGift{id=" + id + ", name='" + name + "', icon='" + icon + "'}";
    }
}

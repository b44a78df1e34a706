package tv.miroro.im.client.medal;

/**
 * A medal shown beside a user's name: medalItem is its image.
 */
public class Medal {

    private String medalItem = "";

    public String getMedalItem() {
        return medalItem;
    }

    public void setMedalItem(String medalItem) {
        this.medalItem = medalItem;
    }
}

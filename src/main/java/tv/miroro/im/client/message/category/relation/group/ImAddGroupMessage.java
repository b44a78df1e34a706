package tv.miroro.im.client.message.category.relation.group;

/**
 * 创建群: the name, announcement and logo URL GroupApi.createGroup sends.
 */
public class ImAddGroupMessage {

    private String name = "";
    private String announcement = "";
    private String logo = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAnnouncement() {
        return announcement;
    }

    public void setAnnouncement(String announcement) {
        this.announcement = announcement;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }
}

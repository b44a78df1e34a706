package tv.miroro.im.client.nav;

import java.io.Serializable;

/**
 * One navigation entry. Strings start empty, type at -1 and style at 1 until the setters run.
 */
public class NavItem implements Serializable{

    /**
     * A fixed serialVersionUID keeps serialized instances readable while the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 8712875069594357474L;

    /**
     * -1 stays until setType is called and stands for no type.
     */
    private int type = -1;
    private String name = "";
    private String cover = "";
    private String desc = "";
    private String targetKey = "";
    private String metaTargetKey = "";
    private int style = 1;
    private int onlineCount = 0;
    private String creator = "";
    private String gender = "";
    private String avatar = "";
    private String gameName = "";
    private String ss = "";
    private String fromSource = "";

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    /**
     * Null is stored as an empty string, as in the other setters that test for null.
     */
    public void setName(String s) {
        name = (s != null ? s : "");
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String s) {
        cover = (s != null ? s : "");
    }

    public String getTargetKey() {
        return targetKey;
    }

    public void setTargetKey(String s) {
        targetKey = (s != null ? s : "");
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public int getOnlineCount() {
        return onlineCount;
    }

    public void setOnlineCount(int onlineCount) {
        this.onlineCount = onlineCount;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String s) {
        creator = (s != null ? s : "");
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String s) {
        gender = (s != null ? s : "");
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String s) {
        avatar = (s != null ? s : "");
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String s) {
        gameName = (s != null ? s : "");
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String s) {
        desc = (s != null ? s : "");
    }

    public String getMetaTargetKey() {
        return metaTargetKey;
    }

    public void setMetaTargetKey(String metaTargetKey) {
        this.metaTargetKey = metaTargetKey;
    }

    public String getSs() {
        return ss;
    }

    public void setSs(String ss) {
        this.ss = (ss != null ? ss : "");
    }

    public String getFromSource() {
        return fromSource;
    }

    public void setFromSource(String fromSource) {
        this.fromSource = (fromSource != null ? fromSource : "");
    }

    /**
     * Lists every field for logging; keep it in step when fields are added.
     */
    @Override
    public String toString() {
        return "NavItem{" +
                "type=" + type +
                ", name='" + name + '\'' +
                ", cover='" + cover + '\'' +
                ", desc='" + desc + '\'' +
                ", targetKey='" + targetKey + '\'' +
                ", metaTargetKey='" + metaTargetKey + '\'' +
                ", style=" + style +
                ", onlineCount=" + onlineCount +
                ", creator='" + creator + '\'' +
                ", gender='" + gender + '\'' +
                ", avatar='" + avatar + '\'' +
                ", gameName='" + gameName + '\'' +
                ", ss='" + ss + '\'' +
                ", fromSource='" + fromSource + '\'' +
                '}';
    }

}

/*
 * Holds one navigation entry as a serializable bean: display fields and a target key, then a
 * second group of mic-room, creator, game and addiction details, a MicTag list and a nested Meta
 * for the target's room. Every field starts non-null. Callers fill it through setters and read it
 * through getters, and Meta is reached through getMeta and changed in place because there is no
 * setter for it.
 */
package tv.miroro.im.client.nav;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NavItem implements Serializable{

    /**
     * Fixed stream version id; changing it makes Java serialization reject instances written with
     * the old value.
     */
    private static final long serialVersionUID = 8712875069594357474L;

    /**
     * Stays -1 until set, a value that no NavItemType constant uses, so an unset item equals no
     * type code.
     */
    private int type = -1;
    private String name = "";
    private String cover = "";
    private String desc = "";
    private String targetKey = "";
    private String metaTargetKey = "";
    /**
     * Defaults to 1, the same starting style NavItemListResponse uses.
     */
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

    public void setName(String s) {
        // Null becomes "", so getName never returns null; the other string setters in this first
        // group, except setMetaTargetKey, follow the same pattern.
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

    /**
     * Starts at 0 and takes any int, with no range check.
     */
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

    /**
     * Unlike the other string setters above, this one keeps null, so getMetaTargetKey can return
     * null once it is set that way.
     */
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

    @Override
    public String toString() {
        // Prints only the first group of fields; room, creator, game, addiction, tag and meta
        // values are not included.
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


    // Mic room, creator, game and anti-addiction details the IM screens show and open.
    private int roomId = 0;
    private String creatorAvatar = "";
    private String creatorNickname = "";
    private String mc = "";
    private String micSignature = "";
    private String micGameId = "";
    private String gameModelIcon = "";
    private String gameLaunchData = "";
    private int currentLevel = 0;
    private String addictionMessage = "";
    private int addictionOperation = 0;
    /**
     * Starts as an empty ArrayList. The getter returns this same list, so callers can add tags to
     * it directly, and setMicTagList replaces it with whatever is passed, null included.
     */
    private List<MicTag> micTagList = new ArrayList<>();
    /**
     * No setter reassigns it, so changes go through the Meta setters on the object getMeta
     * returns.
     */
    private Meta meta = new Meta();

    /**
     * Setters in this group store their arguments as given, so a null passed in is returned later;
     * only the defaults are guaranteed non-null.
     */
    public int getRoomId() { return roomId; }
    public void setRoomId(int roomId) { this.roomId = roomId; }
    public String getCreatorAvatar() { return creatorAvatar; }
    public void setCreatorAvatar(String creatorAvatar) { this.creatorAvatar = creatorAvatar; }
    public String getCreatorNickname() { return creatorNickname; }
    public void setCreatorNickname(String creatorNickname) { this.creatorNickname = creatorNickname; }
    public String getMc() { return mc; }
    public void setMc(String mc) { this.mc = mc; }
    public String getMicSignature() { return micSignature; }
    public void setMicSignature(String micSignature) { this.micSignature = micSignature; }
    public String getMicGameId() { return micGameId; }
    public void setMicGameId(String micGameId) { this.micGameId = micGameId; }
    public String getGameModelIcon() { return gameModelIcon; }
    public void setGameModelIcon(String gameModelIcon) { this.gameModelIcon = gameModelIcon; }
    public String getGameLaunchData() { return gameLaunchData; }
    public void setGameLaunchData(String gameLaunchData) { this.gameLaunchData = gameLaunchData; }
    public int getCurrentLevel() { return currentLevel; }
    public void setCurrentLevel(int currentLevel) { this.currentLevel = currentLevel; }
    public String getAddictionMessage() { return addictionMessage; }
    public void setAddictionMessage(String addictionMessage) { this.addictionMessage = addictionMessage; }
    public int getAddictionOperation() { return addictionOperation; }
    public void setAddictionOperation(int addictionOperation) { this.addictionOperation = addictionOperation; }
    public List<MicTag> getMicTagList() { return micTagList; }
    public void setMicTagList(List<MicTag> micTagList) { this.micTagList = micTagList; }
    /** Never null: a new item has an empty meta. */
    public Meta getMeta() { return meta; }

    /** The target's room: its id and code, live and video types. */
    public static class Meta implements Serializable {
        /**
         * Meta must be Serializable because NavItem is and holds it as a field, otherwise writing
         * a NavItem would throw NotSerializableException; this roomId is separate from NavItem's
         * own roomId, and nothing here keeps the two equal.
         */
        private int roomId = 0;
        private String code = "";
        private String liveType = "";
        private String videoType = "";

        public int getRoomId() { return roomId; }
        public void setRoomId(int roomId) { this.roomId = roomId; }
        public String getCode() { return code; }
        public void setCode(String code) { this.code = code; }
        public String getLiveType() { return liveType; }
        public void setLiveType(String liveType) { this.liveType = liveType; }
        public String getVideoType() { return videoType; }
        public void setVideoType(String videoType) { this.videoType = videoType; }
    }

    /** A mic room's tag: its name on a background of the given colour. */
    public static class MicTag implements Serializable {
        /**
         * Serializable for the same reason as Meta, since NavItem holds MicTag objects in
         * micTagList; its setters keep null as given.
         */
        private String name = "";
        private String color = "";

        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public String getColor() { return color; }
        public void setColor(String color) { this.color = color; }
    }
}

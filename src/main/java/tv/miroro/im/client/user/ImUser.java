package tv.miroro.im.client.user;

/**
 * A user as the IM server describes one: id, profile and live state. Missing ids stay -1.
 */
public class ImUser {

    private long uid = -1;
    private String nickname = "";
    private String avatar = "";
    private String signature = "";
    private String gender = "";
    private int roomId = -1;
    private int fansCount = 0;
    private boolean professional = false;
    private boolean online = false;
    private int point = 0;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public int getFansCount() {
        return fansCount;
    }

    public void setFansCount(int fansCount) {
        this.fansCount = fansCount;
    }

    public boolean isProfessional() {
        return professional;
    }

    public void setProfessional(boolean professional) {
        this.professional = professional;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    /**
     * 亲密度: the user's points with the asking user, as the friend list reports them.
     */
    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    @Override
    public String toString() {
        return "ImUser{uid=" + uid + ", nickname='" + nickname + "', avatar='" + avatar
                + "', gender='" + gender + "', roomId=" + roomId + ", online=" + online + "}";
    }
}

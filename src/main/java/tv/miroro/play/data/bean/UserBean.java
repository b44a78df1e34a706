package tv.miroro.play.data.bean;

/** A user in the play module's lists. */
public class UserBean {
    public String uid;
    public String nickname;
    public String avatar;
    public String signature;
    public String gender;
}

package tv.miroro.apollo.model;

/**
 * 弹幕层上的一条弹幕
 */
public class Danmu {
    public String content;
    public String type;
    public String uid;
    public String nickname;
    public String richContent;
    public User user = new User();

    public static class User {
        public int level;
    }
}

package tv.miroro.record.datastruct;

/**
 * A user as the room lists and the user card show them.
 */
public class UserCard {
    public String uid;
    public String nickname;
    public String avatar;
    public String gender;
    public int point;
    public String silentTypeName;
    public int professional;
    public String roomId;
}

/*
 * Extends ImUser with a member's role in one group and that group's id; it is the user type that
 * the admin, member and invite callbacks deliver.
 */
package tv.miroro.im.client.user;

public class ImGroupUser extends ImUser {
    public static final int ROLE_CREATOR = 1;
    public static final int ROLE_MANAGER = 2;
    public static final int ROLE_COMMON = 3;

    /**
     * A new instance starts as ROLE_COMMON (3), and groupId starts at -1 until it is set.
     */
    private int role = ROLE_COMMON;
    private long groupId = -1;

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    @Override
    public String toString() {
        return "ImGroupUser{" +
                "role=" + role +
                ", groupId=" + groupId +
                "} " + super.toString();
    }
}

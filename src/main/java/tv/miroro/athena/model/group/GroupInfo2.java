package tv.miroro.athena.model.group;

import java.io.Serializable;

import tv.miroro.im.client.message.category.relation.group.GroupInfo;

/**
 * A chat group as the IM screens show it: id, name, avatar, notice and member counts.
 */
public class GroupInfo2 implements Serializable {

    private static final long serialVersionUID = 1L;

    public String groupId;
    public String name;
    public String avatar;
    public String notice;
    public int memberCount;
    public int maxCount;
    public int onlineCount;

    public static GroupInfo2 from(GroupInfo info) {
        GroupInfo2 group = new GroupInfo2();
        group.groupId = String.valueOf(info.getGroupId());
        group.name = info.getName();
        group.avatar = info.getLogo();
        group.notice = info.getAnnouncement();
        group.memberCount = info.getCount();
        group.maxCount = info.getMaxCount();
        group.onlineCount = info.getOnlineCount();
        return group;
    }
}

package tv.miroro.im.client.message.category.relation.group;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.im.client.user.ImGroupUser;
import tv.miroro.im.client.user.ImUser;

/**
 * A group as the IM server describes it: owner (user), counts, texts, and the asking user's own
 * membership (visitor). A missing group id stays -1.
 */
public class GroupInfo {

    private long groupId = -1;
    private ImUser user = null;
    private String name = "";
    private int count = 0;
    private int maxCount = 100;
    private int onlineCount = 0;
    private int onlineRoomCount = 0;
    private String announcement = "";
    private String logo = "";
    private long createdTime = 0;
    private ImGroupUser visitor = null;
    private List<String> tags = new ArrayList<>();

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public ImUser getUser() {
        return user;
    }

    public void setUser(ImUser user) {
        this.user = user;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public int getOnlineCount() {
        return onlineCount;
    }

    public void setOnlineCount(int onlineCount) {
        this.onlineCount = onlineCount;
    }

    public int getOnlineRoomCount() {
        return onlineRoomCount;
    }

    public void setOnlineRoomCount(int onlineRoomCount) {
        this.onlineRoomCount = onlineRoomCount;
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

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public ImGroupUser getVisitor() {
        return visitor;
    }

    public void setVisitor(ImGroupUser visitor) {
        this.visitor = visitor;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    @Override
    public String toString() {
        return "GroupInfo{groupId=" + groupId + ", name='" + name + "', count=" + count + ", maxCount=" + maxCount
                + ", onlineCount=" + onlineCount + ", owner=" + user + ", tags=" + tags + "}";
    }
}

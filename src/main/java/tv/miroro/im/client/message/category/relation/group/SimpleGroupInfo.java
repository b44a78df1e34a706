/*
 * Pairs a group's GroupInfo with its list of manager users. Both fields start as new empty
 * objects, so the getters return non-null values unless a setter is given null.
 */
package tv.miroro.im.client.message.category.relation.group;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.im.client.user.ImGroupUser;

public class SimpleGroupInfo {

  private GroupInfo groupInfo = new GroupInfo();
  /**
   * The getter returns this same list, so changes a caller makes to it alter this object.
   */
  private List<ImGroupUser> managerList = new ArrayList<>();

  public GroupInfo getGroupInfo() {
    return groupInfo;
  }

  public void setGroupInfo(GroupInfo groupInfo) {
    this.groupInfo = groupInfo;
  }

  public List<ImGroupUser> getManagerList() {
    return managerList;
  }

  public void setManagerList(List<ImGroupUser> managerList) {
    this.managerList = managerList;
  }

  @Override
  public String toString() {
    return "SimpleGroupInfo{" +
            "groupInfo=" + groupInfo +
            ", managerList=" + managerList +
            '}';
  }
}

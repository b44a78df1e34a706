/*
 * Integer codes for navigation item kinds: page targets such as rooms, videos, profiles, groups
 * and H5 pages, then group-chat and group invitation or join-request notices from 100 upward.
 */
package tv.miroro.im.client.nav;

/**
 * 定义具体的导航项类型
 */
public interface NavItemType {

    int TYPE_ROOM_DETAIL = 1;
    int TYPE_NAV_ITEM_LIST = 2;
    int TYPE_VIDEO_DETAIL = 3;
    int TYPE_GAME_ZONE_DETAIL = 4;
    int TYPE_PROFILE_DETAIL = 5;
    int TYPE_MIC_ROOM = 6;
    int TYPE_HAPPENING_DETAIL = 8;
    int TYPE_GROUP = 9;
    int TYPE_H5 = 99;
    /**
     * Every value is distinct, but the numbering skips some values and declares 110/111 and
     * 113/114 out of order, so compare against the constants rather than positions or ranges.
     */
    int TYPE_IM_GROUP_CHAT = 100;
    //投递申请
    int TYPE_INVITED_TO_GROUP_APPLY = 101;
    //被邀请进群-同意-操作者
    int TYPE_INVITED_TO_GROUP_APPLY_AGREE_FOR_OPERATOR = 104;
    //被邀请进群-同意-邀请者
    int TYPE_INVITED_TO_GROUP_APPLY_BE_AGREED = 105;
    //主动申请进群
    int TYPE_JOIN_TO_GROUP_APPLY = 106;
    //主动申请进群被同意 操作者
    int TYPE_JOIN_TO_GROUP_APPLY_AGREED_FOR_OPERATOR = 111;
    //主动申请进群被同意- 申请者
    int TYPE_JOIN_TO_GROUP_APPLY_BE_AGREED = 110;
    //普通用户被邀请入群
    int TYPE_BE_INVITED_TO_GROUP_BY_NOT_MANAGER = 112;
    //普通用户被邀请进群后 群主同意 邀请人
    int TYPE_BE_INVITED_TO_GROUP_BY_NOT_MANAGER_BE_AGREED_FOR_OPERATOR = 114;
    //普通用户被邀请进群后 群主同意 被邀请人
    int TYPE_BE_INVITED_TO_GROUP_BY_NOT_MANAGER_BE_AGREED_FOR_INVITED_USER = 113;
    //普通用户被邀请入群后被群主同意
    int TYPE_BE_INVITED_TO_GROUP_BY_NOT_MANAGER_AGREED = 115;
}

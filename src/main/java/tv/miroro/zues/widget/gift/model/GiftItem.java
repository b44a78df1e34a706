package tv.miroro.zues.widget.gift.model;

/**
 * 一条要飘屏展示的礼物：谁送的、送的什么、连送数
 */
public class GiftItem {
    public String userId;
    public String giftId;
    public String userName;
    public String content;
    /** 本次展示的起始连送数 */
    public int startNum;
    /** 连送总数 */
    public int num;
    public String avatar;
    public String icon;

    public GiftItem(String userId, String giftId, String userName, String content, int startNum, int num) {
        this.userId = userId;
        this.giftId = giftId;
        this.userName = userName;
        this.content = content;
        this.startNum = startNum;
        this.num = num;
    }
}

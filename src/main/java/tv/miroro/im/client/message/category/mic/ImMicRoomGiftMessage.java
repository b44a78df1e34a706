/*
 * Data holder for a gift sent in a mic room, recording sender, recipient, combo count, gift, room
 * and creation time. Its type string is what the dispatcher matches on.
 */
package tv.miroro.im.client.message.category.mic;

import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.user.ImUser;

/**
 * 麦上送礼 消息
 */
public class ImMicRoomGiftMessage extends ImMessage {
  /**
   * The type string differs from the class name ("ImMicGiftMessage"), so routing must use this
   * value.
   */
  public static final String TYPE_IM_MIC_GIFT_MESSAGE = "ImMicGiftMessage";

  private ImUser fromUser; //谁送给谁
  private ImUser toUser; //谁送给谁
  /**
   * Starts at 1, so a message whose combo is never set counts as one send.
   */
  private int combo = 1;//连击数
  private MicGift gift; //什么礼物
  private MicRoom room; //哪个房间送的
  /**
   * Stays 0 until a value is set.
   */
  private long createdTime = 0;

  @Override
  public String getType() {
    return TYPE_IM_MIC_GIFT_MESSAGE;
  }

  public ImUser getFromUser() {
    return fromUser;
  }

  public void setFromUser(ImUser fromUser) {
    this.fromUser = fromUser;
  }

  public ImUser getToUser() {
    return toUser;
  }

  public void setToUser(ImUser toUser) {
    this.toUser = toUser;
  }

  public int getCombo() {
    return combo;
  }

  public void setCombo(int combo) {
    this.combo = combo;
  }

  public MicGift getGift() {
    return gift;
  }

  public void setGift(MicGift gift) {
    this.gift = gift;
  }

  public MicRoom getRoom() {
    return room;
  }

  public void setRoom(MicRoom room) {
    this.room = room;
  }

  public long getCreatedTime() {
    return createdTime;
  }

  public void setCreatedTime(long createdTime) {
    this.createdTime = createdTime;
  }
}

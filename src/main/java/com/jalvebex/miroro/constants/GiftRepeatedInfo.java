/*
 * Holds a gift's sender, receiver, display fields and counters; equality and hashing rest on
 * senderId and receiverId alone.
 */
package com.jalvebex.miroro.constants;

import java.util.Objects;

public class GiftRepeatedInfo {
    public int comboCount;
    public String avatarUrl;
    public String iconUrl;
    public String userName;
    public String description;
    public String backgroundUrl;
    public String senderId;
    public String receiverId;
    public String giftId;
    public String senderName;
    public String giftName;
    public String giftIcon;
    public String giftUrl;
    public int count;
    public long timeout = 5000;

    public GiftRepeatedInfo() {
    }

    /**
     * Leaves comboCount at 0, the URL and text fields null, and timeout at its 5000 default.
     */
    public GiftRepeatedInfo(String senderId, String receiverId, String giftId, String senderName, int count) {
        this.senderId = senderId;
        this.receiverId = receiverId;
        this.giftId = giftId;
        this.senderName = senderName;
        this.count = count;
    }

    /**
     * Compares only senderId and receiverId, two nulls counting as equal: gift g1 count 1 and gift
     * g2 count 3, both from a to b, are equal, so a hash set keeps one.
     */
    @Override public boolean equals(Object o) {
        GiftRepeatedInfo giftm = (GiftRepeatedInfo) o;
        if ((Objects.equals(senderId, giftm.senderId)) && (Objects.equals(receiverId, giftm.receiverId))) {
            return true;
        } else {
            return false;
        }
    }

    @Override public int hashCode() {
        return Objects.hash(senderId, receiverId);
    }
}

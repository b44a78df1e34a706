package tv.miroro.im.client.message.category.gamemate.order;

import tv.miroro.im.client.bean.OrderInfo;
import tv.miroro.im.client.message.category.chat.ImUserChatMessage;

/**
 * A companion-play order changed: the order as it is now, between user and toUid.
 */
public class ImGamemateOrderNotifyMessage extends ImUserChatMessage {

    public static final String TYPE = "ImGamemateOrderNotifyMessage";

    private OrderInfo orderInfo = new OrderInfo();

    public OrderInfo getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(OrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public String toString() {
        return "ImGamemateOrderNotifyMessage{" + "orderId=" + orderInfo.getId() + ", state="
                + orderInfo.getState() + "} " + super.toString();
    }
}

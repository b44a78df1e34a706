package tv.miroro.im.client.message.category.gamemate.order;

import tv.miroro.im.client.bean.OrderInfo;
import tv.miroro.im.client.json.ImJsonObject;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.deserializer.ImMessageDeserializer;
import tv.miroro.im.client.message.deserializer.parser.ImUserParser;

public class ImGamemateOrderNotifyMessageJsonDeserializer implements ImMessageDeserializer {
    @Override
    public ImMessage deserialize(ImJsonObject jsonObject) {
        ImGamemateOrderNotifyMessage message = new ImGamemateOrderNotifyMessage();
        message.setCreatedTime(jsonObject.getLong("createdTime", 0L));
        message.setId(jsonObject.getLong("id", 0L));
        message.setNew(jsonObject.getBoolean("new", false));
        message.setToUid(jsonObject.getLong("toUid", -1L));
        message.setTargetType(4);

        OrderInfo orderInfo = new OrderInfo();
        ImJsonObject jsonOrder = jsonObject.getJsonObject("orderInfo");
        if (jsonOrder != null) {
            orderInfo.setId(jsonOrder.getString("id", ""));
            orderInfo.setTitle(jsonOrder.getString("title", ""));
            orderInfo.setState(jsonOrder.getInt("state", 0));
            ImJsonObject jsonMeta = jsonOrder.getJsonObject("meta");
            if (jsonMeta != null) {
                orderInfo.getMeta().setRemainFinishTime(jsonMeta.getLong("remainFinishTime", 0L));
            }
        }
        message.setOrderInfo(orderInfo);

        ImJsonObject jsonUser = jsonObject.getJsonObject("user");
        if (jsonUser != null) {
            message.setUser(ImUserParser.parse(jsonUser));
        }
        return message;
    }
}

/*
 * Play message payload that carries one OrderInfo, converted with JsonUtils under the "orderInfo"
 * key. toJson leaves the key out when orderInfo is null, and fromJson then returns null, so such a
 * body cannot be read back.
 */
package tv.miroro.athena.model.messagebody;

import com.jalvebex.miroro.im.bean.messagebody.MessageBody;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.im.client.bean.OrderInfo;
import tv.miroro.zues.utils.JsonUtils;
import tv.miroro.zues.utils.Utils;

public class PlayMessageBody extends MessageBody implements Serializable {

    private static final long serialVersionUID = 1177639089405952245L;

    public OrderInfo orderInfo;

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = super.toJson();
        if (orderInfo != null) {
            jsonObject.put("orderInfo", JsonUtils.toJson(orderInfo));
        }
        return jsonObject;
    }

    public static PlayMessageBody fromJson(JSONObject jsonObject) {
        if (null == jsonObject) {
            return null;
        }

        PlayMessageBody body = new PlayMessageBody();
        // fromJson returns null for a null argument, and also when the key is missing, empty or
        // yields no OrderInfo, so callers must check the result.
        String orderJson = jsonObject.optString("orderInfo");
        OrderInfo orderInfo = null;
        if (!Utils.isEmpty(orderJson)) {
             orderInfo = JsonUtils.fromJson(orderJson, OrderInfo.class);
        }

        // a body without order info is not valid
        if (orderInfo != null) {
            body.orderInfo = orderInfo;
        } else {
            body = null;
        }

        return body;
    }

}

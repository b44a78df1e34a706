/*
 * Builds the pay server requests for order creation, payment, card submission and result
 * notification, plus a recharge order on the app API, and hands each one to CSPayManager. All but
 * createRechargeOrder check app, order and user with Utils.checkNotNull and join baseUrl with a
 * fixed path. After the handler, each passes alternating key and value arguments taken from the
 * parameter objects. The URL fields are read on every call, so a change affects the next request.
 */
package tv.miroro.gaea.http;

import tv.miroro.gaea.CSPayManager;
import tv.miroro.gaea.model.PayAppParam;
import tv.miroro.gaea.model.PayProductParam;
import tv.miroro.gaea.model.PayTradeParam;
import tv.miroro.gaea.model.PayUserParam;
import tv.miroro.zues.utils.Utils;

public class HttpManager {

    /**
     * 创建支付订单
     *
     * @param app     应用信息
     * @param product 商品信息
     * @param order   订单
     * @param user    用户信息
     * @param notify  回调处理类
     */
    public static void createPayOrder(PayAppParam app, PayProductParam product, PayTradeParam order, PayUserParam user,
                                      HttpHandler notify) {
        // product is not checked. With a null product, productId, productName and productDesc are
        // sent as null values.
        Utils.checkNotNull(app);
        Utils.checkNotNull(order);
        Utils.checkNotNull(user);

        // baseUrl is joined without a separator, so it must end with a slash for the path to land
        // under it.
        String url = baseUrl + "pay/createWithPayInfo.htm?";
        // Arguments after the handler are laid out in pairs, key then value. payPlatform is fixed
        // at 1 here; createPayOrderWithIp takes it from payPort instead.
        CSPayManager.getInstance().get(url, notify,
                "appId", app.appId,
                "tradeNo", order.tradeNo,
                "payPlatform", 1,
                "appUid", user.appUid,
                "notifyUrl", order.notifyUrl,
                "kasUid", user.kasUid,
                "productId", product != null ? product.productId : null,
                "productName", product != null ? product.productName : null,
                "productDesc", product != null ? product.productDesc : null,
                "amount", order.amount,
                "_identifier", user.identifier,
                "_appVersion", app.appVersion,
                "token", user.token,
                "_appkey", app.appKey,
                "_appSource", app.appSource,
                "_imei", user.imei,
                "device_cs", user.device);
    }

    /**
     * Same path and fields as createPayOrder, except that the caller picks payPlatform through
     * payPort and adds spbillCreateIp. Both are passed through unchecked.
     */
    public static void createPayOrderWithIp(PayAppParam app, PayProductParam product, PayTradeParam order, PayUserParam user, String spbillCreateIp, int payPort,
                                            HttpHandler notify) {
        Utils.checkNotNull(app);
        Utils.checkNotNull(order);
        Utils.checkNotNull(user);

        String url = baseUrl + "pay/createWithPayInfo.htm?";
        CSPayManager.getInstance().get(url, notify,
                "appId", app.appId,
                "tradeNo", order.tradeNo,
                "payPlatform", payPort,
                "appUid", user.appUid,
                "notifyUrl", order.notifyUrl,
                "kasUid", user.kasUid,
                "productId", product != null ? product.productId : null,
                "productName", product != null ? product.productName : null,
                "productDesc", product != null ? product.productDesc : null,
                "spbillCreateIp", spbillCreateIp,
                "amount", order.amount,
                "_identifier", user.identifier,
                "_appVersion", app.appVersion,
                "token", user.token,
                "_appkey", app.appKey,
                "_appSource", app.appSource,
                "_imei", user.imei,
                "device_cs", user.device);
    }

    /**
     * 支付结果通知
     *
     * @param result 支付渠道返回结果
     * @param app    应用信息
     * @param order  订单信息
     * @param user   用户信息
     */
    public static void notifyPay(String result, PayAppParam app, PayTradeParam order, PayUserParam user) {
        Utils.checkNotNull(app);
        Utils.checkNotNull(order);
        Utils.checkNotNull(user);

        String url = baseUrl + "pay/notify.htm?";
        // The null handler means the outcome of this notification never reaches the caller. Among
        // the baseUrl requests, only this one sends _fromView and _fromPos from the order.
        CSPayManager.getInstance().get(url, null,
                "appId", app.appId,
                "tradeNo", order.tradeNo,
                "result", result,
                "_identifier", user.identifier,
                "_appVersion", app.appVersion,
                "token", user.token,
                "_appkey", app.appKey,
                "_appSource", app.appSource,
                "_imei", user.imei,
                "device_cs", user.device,
                "_fromView", order.fromView,
                "_fromPos", order.fromPos);
    }

    /**
     * Differs from createPayOrder only in its path, pay/create.htm, and in payPlatform being fixed
     * at 4.
     */
    public static void createPayment(PayAppParam app, PayProductParam product, PayTradeParam order, PayUserParam user,
                                     HttpHandler notify) {
        Utils.checkNotNull(app);
        Utils.checkNotNull(order);
        Utils.checkNotNull(user);

        String url = baseUrl + "pay/create.htm?";
        CSPayManager.getInstance().get(url, notify,
                "appId", app.appId,
                "tradeNo", order.tradeNo,
                "payPlatform", 4,
                "appUid", user.appUid,
                "notifyUrl", order.notifyUrl,
                "kasUid", user.kasUid,
                "productId", product != null ? product.productId : null,
                "productName", product != null ? product.productName : null,
                "productDesc", product != null ? product.productDesc : null,
                "amount", order.amount,
                "_identifier", user.identifier,
                "_appVersion", app.appVersion,
                "token", user.token,
                "_appkey", app.appKey,
                "_appSource", app.appSource,
                "_imei", user.imei,
                "device_cs", user.device);
    }

    /**
     * Sends sn and password with payTradeNo. order.amount goes out as both payMoney and cardMoney,
     * so the two always match.
     */
    public static void submitCardPay(String payTradeNo, String sn, String password, String cardTypeCombine, PayAppParam app, PayTradeParam order, PayUserParam user,
                                     HttpHandler notify) {
        Utils.checkNotNull(app);
        Utils.checkNotNull(order);
        Utils.checkNotNull(user);

        String url = baseUrl + "szf/submit.htm?";
        CSPayManager.getInstance().get(url, notify,
                "appId", app.appId,
                "tradeNo", order.tradeNo,
                "payTradeNo", payTradeNo,
                "payMoney", order.amount,
                "cardMoney", order.amount,
                "cardTypeCombine", cardTypeCombine,
                "sn", sn,
                "password", password,
                "_identifier", user.identifier,
                "_appVersion", app.appVersion,
                "token", user.token,
                "_appkey", app.appKey,
                "_appSource", app.appSource,
                "_imei", user.imei,
                "device_cs", user.device);
    }

    /**
     * Unlike the others, this posts to apiUrl, does no null checks and has no trailing question
     * mark. point is sent as an int, amount as the caller's string, and fbRoomId under _fbroomid.
     */
    public static void createRechargeOrder(HttpHandler notify, int point, String amount, String fbRoomId, String fromView, String fromPos) {
        String url = apiUrl + "api/pay/create.htm";
        CSPayManager.getInstance().post(url, notify, "point", point, "amount", amount, "_fromView", fromView, "_fromPos", fromPos, "_fbroomid", fbRoomId);
    }

    /**
     * The pay server (the setting miroro.pay.base, as PayActivity reads it) and the app's API (empty:
     * CSPayManager sends a relative path to ApiClient's base). volatile makes a write visible to other
     * threads.
     */
    public static volatile String baseUrl = System.getProperty("miroro.pay.base", "https://pay.example/pay/");
    public static volatile String apiUrl = "";
}

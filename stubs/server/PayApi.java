/*
 * Stand-in for the pay server (com.jalvebex.pay PayActivity, <miroro.pay.base>pay/...): orders are
 * created for the logged-in user and stay unpaid. Billing is not rebuilt: no call here marks an
 * order paid or adds coins; a client's own result report, or a prepaid card submitted for it (szf),
 * is only recorded beside the order.
 */
package server;

import java.util.LinkedHashMap;
import java.util.Map;

class PayApi {

    static void register(ApiServer s) {
        Map<String, String[]> orders = new LinkedHashMap<>(); // payTradeNo -> {uid, tradeNo, amount, platform, status, client result}
        ApiServer.Endpoint create = r -> {
            String no = "P" + r.store.newId();
            orders.put(no, new String[]{String.valueOf(r.user().uid), r.get("tradeNo"), r.need("amount"), r.get("payPlatform"), "unpaid", ""});
            return no;
        };
        s.on("pay/create.htm", create);
        s.on("api/pay/create.htm", create); // gaea's recharge order on the app's API (point coins for amount)
        s.on("pay/createWithPayInfo.htm", r -> {
            String no = (String) create.handle(r);
            String[] o = orders.get(no);
            Map<String, String> info = new LinkedHashMap<>();
            info.put("payTradeNo", no);
            if ("3".equals(o[3])) { // wechat's prepay fields
                info.put("tenpayPrepayid", "prepay-" + no);
                info.put("tenpayPackage", "Sign=WXPay");
                info.put("noncestr", no);
                info.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                info.put("tenpaySign", Store.md5(no + o[2]));
            } else {
                info.put("alipayPackage", "out_trade_no=" + no + "&total_amount=" + o[2] + "&subject=" + r.get("productName"));
            }
            return info;
        });
        s.on("szf/submit.htm", r -> { // a prepaid card for an order: the card company's code in "code"; the card is never charged
            String[] o = orders.get(r.get("payTradeNo"));
            if (o == null || !o[0].equals(String.valueOf(r.user().uid))) {
                throw new ApiServer.ApiError(104, "订单不存在");
            }
            if (!o[2].equals(r.get("cardMoney"))) {
                throw new ApiServer.ApiError(915, "卡面额与订单金额不符");
            }
            o[5] = "card " + r.need("sn"); // submitted, awaiting the card company, which never answers: unpaid
            throw new ApiServer.ApiError(200, "已提交");
        });
        s.on("pay/notify.htm", r -> {
            for (String[] o : orders.values()) {
                if (o[1].equals(r.get("tradeNo")) && o[0].equals(String.valueOf(r.user().uid))) {
                    o[5] = r.get("result");
                }
            }
            return null;
        });
    }
}

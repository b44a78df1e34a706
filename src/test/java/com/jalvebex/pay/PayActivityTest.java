package com.jalvebex.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.jalvebex.miroro.ChannelUtil;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.host.ServerRule;
import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.parser.ApiClient;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A recharge through the pay screen: the order reaches the pay server, the billing stand-in answers unpaid, the balance stays. */
@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    private static long coins() throws InterruptedException {
        long[] coins = {-1};
        ApiClient.getInstance().requestBalance(new ApiCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String body, JSONObject json) {
                coins[0] = json.optJSONObject("data").optLong("coins");
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
            }
        });
        ServerRule.idleUntil(() -> coins[0] >= 0);
        return coins[0];
    }

    /** The pay screen for a 6-yuan order of 60 coins, as the app's pay entry (ChannelUtil.pay) opens it. */
    private static PayActivity open(Activity host, String orderNo) {
        ChannelUtil.pay("6", "{\"productId\":\"c60\",\"productName\":\"60 coins\",\"coinAmount\":\"60\"}", "Alice", "13800000001", host, new PayParams(), orderNo, "", "", "");
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(PayActivity.class, open).setup().get();
    }

    /** A prepaid card for the order reaches the pay server, which takes it for processing; nothing is paid. */
    @Test
    public void cardPaymentReachesTheOrderUnpaid() throws Exception {
        System.setProperty("miroro.pay.base", server.base);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ServerRule.login(host, "13800000001");
        long before = coins();
        PayActivity pay = open(host, "T2");
        pay.findViewById(R.id.fl_pay_shenzhou).performClick();
        assertTrue(ServerRule.idleUntil(() -> shadowOf(pay).peekNextStartedActivityForResult() != null));
        Intent card = shadowOf(pay).getNextStartedActivityForResult().intent;
        ShenzhouPayDlg dialog = Robolectric.buildActivity(ShenzhouPayDlg.class, card).setup().get();
        ((TextView) dialog.findViewById(R.id.et_card_sn)).setText("1234567890");
        ((TextView) dialog.findViewById(R.id.et_card_pass)).setText("0000");
        dialog.findViewById(R.id.btn_card_submit).performClick();
        shadowOf(pay).receiveResult(card, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());

        String submitted = pay.getString(R.string.SZ_success_prompt);
        assertTrue("no card answer", ServerRule.idleUntil(() -> ShadowToast.showedToast(submitted)));
        assertEquals(before, coins());
    }

    @Test
    public void alipayRechargeStaysUnpaid() throws Exception {
        System.setProperty("miroro.pay.base", server.base);
        Application app = RuntimeEnvironment.getApplication();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ServerRule.login(host, "13800000001");
        long before = coins();

        PayActivity pay = open(host, "T1");
        assertTrue(((TextView) pay.findViewById(R.id.tv_pay_amount)).getText().toString().startsWith("60"));
        for (int way : new int[]{R.id.fl_pay_ali, R.id.fl_pay_wechat, R.id.fl_pay_shenzhou}) { // each way's word reads on its button (WCAG 4.5)
            android.view.ViewGroup button = pay.findViewById(way);
            double word = android.graphics.Color.luminance(((TextView) button.getChildAt(0)).getCurrentTextColor()) + 0.05;
            double paper = android.graphics.Color.luminance(((android.graphics.drawable.ColorDrawable) button.getBackground()).getColor()) + 0.05;
            assertTrue(pay.getResources().getResourceEntryName(way), Math.max(word, paper) / Math.min(word, paper) >= 4.5);
        }
        pay.findViewById(R.id.fl_pay_ali).performClick();

        String canceled = app.getString(R.string.on_pay_canceled);
        assertTrue("no pay answer", ServerRule.idleUntil(() -> ShadowToast.showedToast(canceled)));
        assertEquals(before, coins());
    }

    /** An order below one yuan shows its amount with the leading zero. */
    @Test
    public void amountBelowOneYuanShowsItsLeadingZero() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ChannelUtil.pay("0.5", "{\"productId\":\"c5\",\"productName\":\"5 coins\",\"coinAmount\":\"5\"}", "Alice", "13800000001", host, new PayParams(), "T3", "", "", "");
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals("0.50", ((TextView) pay.findViewById(R.id.tv_money)).getText().toString());
    }

    /** The order is kept in the preferences: the pay screen opened again in a new process, its in-memory order gone, shows its amount. */
    @Test
    public void orderAmountOutlivesTheProcess() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ChannelUtil.pay("6", "{\"productId\":\"c60\",\"productName\":\"60 coins\",\"coinAmount\":\"60\"}", "Alice", "13800000001", host, new PayParams(), "T4", "", "", "");
        Intent open = shadowOf(host).getNextStartedActivity();
        PayPreference.price = "";
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, open).setup().get();
        assertEquals("6.00", ((TextView) pay.findViewById(R.id.tv_money)).getText().toString());
    }

    /** The second pay API's recharge order (gaea's createRechargeOrder) gets the pay server's trade number and stays unpaid. */
    @Test
    public void rechargeOrderIsCreatedUnpaid() throws Exception {
        ServerRule.login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001");
        long before = coins();
        String[] tradeNo = {null};
        tv.miroro.gaea.http.HttpManager.createRechargeOrder(new tv.miroro.gaea.http.HttpHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(int status, String content) {
                tradeNo[0] = "";
            }

            @Override
            public void onSuccess(String requestUrl, JSONObject response) {
                tradeNo[0] = response.optString("data");
            }
        }, 60, "6", "", "3", "");
        assertTrue(ServerRule.idleUntil(() -> tradeNo[0] != null));
        assertTrue("no order", tradeNo[0].startsWith("P"));
        assertEquals(before, coins());
    }
}

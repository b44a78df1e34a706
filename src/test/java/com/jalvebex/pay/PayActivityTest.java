package com.jalvebex.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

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

/** J52: a recharge through the pay screen: the order reaches the pay server, the billing stand-in answers unpaid, the balance stays. */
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

    @Test
    public void alipayRechargeStaysUnpaid() throws Exception {
        System.setProperty("miroro.pay.base", server.base);
        Application app = RuntimeEnvironment.getApplication();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ServerRule.login(host, "13800000001");
        long before = coins();

        PayManager.pay("", "", "6", "60 coins", "Alice", "13800000001", host, new PayParams(), "T1", "", "", "");
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), open.getComponent().getClassName());
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, open).setup().get();
        pay.findViewById(R.id.fl_pay_ali).performClick();

        String canceled = app.getString(R.string.on_pay_canceled);
        assertTrue("no pay answer", ServerRule.idleUntil(() -> ShadowToast.showedToast(canceled)));
        assertEquals(before, coins());
    }
}

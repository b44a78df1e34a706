package com.jalvebex.miroro.view.activity;

import com.jalvebex.miroro.AppTestBase;
import com.jalvebex.miroro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J53: the network diagnosis checks the connection, resolves the API host and reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class NetDiagnoseActivityTest extends AppTestBase {

    @Test
    public void diagnosisReachesTheServer() throws Exception {
        NetDiagnoseActivity page = Robolectric.buildActivity(NetDiagnoseActivity.class).setup().get();
        waitForText(page, page.getString(R.string.net_diagnose_start)).performClick();
        waitForText(page, page.getString(R.string.net_diagnose_network, page.getString(R.string.net_diagnose_ok)));
        waitForText(page, page.getString(R.string.net_diagnose_dns, "127.0.0.1 = 127.0.0.1"));
        waitForText(page, page.getString(R.string.net_diagnose_server, "HTTP 200"));
    }
}

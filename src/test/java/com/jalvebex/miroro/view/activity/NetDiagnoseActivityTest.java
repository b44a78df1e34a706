package com.jalvebex.miroro.view.activity;

import static org.junit.Assert.assertTrue;

import com.jalvebex.miroro.AppTestBase;
import com.jalvebex.miroro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** On a phone the network diagnosis's 开始诊断 reads on its button; it checks the connection, resolves the API host and reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class NetDiagnoseActivityTest extends AppTestBase {

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void diagnosisReachesTheServer() throws Exception {
        NetDiagnoseActivity page = Robolectric.buildActivity(NetDiagnoseActivity.class).setup().get();
        android.widget.TextView start = waitForText(page, page.getString(R.string.net_diagnose_start));
        assertTrue("开始诊断 unreadable", contrast(start.getCurrentTextColor(), ((android.graphics.drawable.ColorDrawable) start.getBackground()).getColor()) >= 4.5);
        touch(start);
        waitForText(page, page.getString(R.string.net_diagnose_network, page.getString(R.string.net_diagnose_ok)));
        waitForText(page, page.getString(R.string.net_diagnose_dns, "127.0.0.1 = 127.0.0.1"));
        waitForText(page, page.getString(R.string.net_diagnose_server, "HTTP 200"));
    }
}

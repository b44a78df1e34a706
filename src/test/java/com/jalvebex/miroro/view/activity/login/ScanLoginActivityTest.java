package com.jalvebex.miroro.view.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.jalvebex.miroro.AppTestBase;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.parser.ApiClient;
import com.google.zxing.client.android.CaptureActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Scanner;

/** A login code scanned by the capture screen opens the confirm page, which logs the other device in. */
@RunWith(RobolectricTestRunner.class)
public class ScanLoginActivityTest extends AppTestBase {

    /** The other device's side: a GET to the server, as its login page makes it. */
    private static JSONObject device(String path) throws Exception {
        try (Scanner in = new Scanner(new URL(ApiClient.baseUrl + path).openStream(), "UTF-8")) {
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    /** The scanner screen (which nothing in the app opens; no camera here) decodes text, as the main screen's bridge sees it. */
    private static CaptureActivity scan(String text) {
        return Robolectric.buildActivity(CaptureActivity.class, new Intent().putExtra("SCAN_RESULT", text)).setup().get();
    }

    private static ScanLoginActivity scanAndConfirm(Activity host, String url) throws Exception {
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scan(url)).getResultCode()); // the app claims the login code
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(url, opened.getStringExtra("url"));
        ScanLoginActivity page = Robolectric.buildActivity(ScanLoginActivity.class, opened).setup().get();
        android.widget.TextView confirm = page.findViewById(R.id.tv_confirm);
        assertTrue("登录 unreadable", contrast(confirm.getCurrentTextColor(), ((android.graphics.drawable.ColorDrawable) confirm.getBackground()).getColor()) >= 4.5);
        ShadowToast.reset();
        confirm.performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return page;
    }

    @Test
    public void scannedCodeLogsTheOtherDeviceInOnce() throws Exception {
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001");
        Activity host = startMain();
        JSONObject code = device("api/qr/create.htm").getJSONObject("data");

        ScanLoginActivity page = scanAndConfirm(host, code.getString("url"));
        assertEquals(page.getString(R.string.um_succeed_login), ShadowToast.getTextOfLatestToast());
        assertTrue(waitFor(page::isFinishing));
        String token = device("api/qr/state.htm?code=" + code.getString("code")).getJSONObject("data").getString("token");
        assertFalse(token.isEmpty()); // the other device's session
        assertEquals(0, device("api/user/balance.htm?token=" + token).getInt("code"));

        // a used code, like an unknown one, is refused and the page stays for another try
        ShadowToast.reset();
        page = scanAndConfirm(host, code.getString("url"));
        assertEquals("二维码已过期，请重新扫描", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
    }

    @Test
    public void otherCodesAreNotClaimed() throws Exception {
        Activity host = startMain();
        CaptureActivity scanner = scan("http://example.org/some/page");
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode()); // handed back to the scanner's caller
        assertEquals(host.getString(R.string.str_not_support), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(host).getNextStartedActivity());
    }
}

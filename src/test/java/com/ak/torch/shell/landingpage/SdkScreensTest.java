package com.ak.torch.shell.landingpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.unicom.xiaowo.inner.core.ui.EmptyActivity;
import com.unicom.xiaowo.inner.core.ui.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ad and operator SDKs' own screens on their stand-ins: the Torch landing page, Xiaowo's permission step and order page. */
@RunWith(RobolectricTestRunner.class)
public class SdkScreensTest {

    @Test
    public void torchLandingPageShowsTheAdAndBackClosesIt() {
        assertTrue("no type: nothing to show", Robolectric.buildActivity(TorchActivity.class).setup().get().isFinishing());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TorchActivity.class).putExtra("type", 1);
        TorchActivity page = Robolectric.buildActivity(TorchActivity.class, intent).setup().get();
        assertFalse(page.isFinishing());
        TextView content = (TextView) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Ad", content.getText().toString());
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());
    }

    @Test
    public void xiaowoPermissionStepEndsOnceGranted() {
        Application app = RuntimeEnvironment.getApplication();
        EmptyActivity asking = Robolectric.buildActivity(EmptyActivity.class).setup().get();
        assertFalse("waits for the permission answer", asking.isFinishing());
        assertEquals(2, shadowOf(asking).getLastRequestedPermission().requestedPermissions.length);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        assertTrue(Robolectric.buildActivity(EmptyActivity.class).setup().get().isFinishing());
    }

    @Test
    public void xiaowoPermissionStepEndsWhenTheRequestIsInterrupted() {
        EmptyActivity asking = Robolectric.buildActivity(EmptyActivity.class).setup().get();
        asking.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertTrue("an empty answer ends the step", asking.isFinishing());
    }

    @Test
    public void xiaowoOrderPageLoadsItsAddressOrShowsTheError() {
        Application app = RuntimeEnvironment.getApplication();
        Intent order = new Intent(app, WebViewActivity.class).putExtra("url", "http://127.0.0.1/order").putExtra("pageType", 0);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, order).setup().get();
        android.view.ViewGroup root = (android.view.ViewGroup) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        android.view.ViewGroup title = (android.view.ViewGroup) root.getChildAt(0);
        assertEquals("流量订购", ((TextView) title.getChildAt(1)).getText().toString());
        android.webkit.WebView web = (android.webkit.WebView) root.getChildAt(1);
        assertEquals("http://127.0.0.1/order", shadowOf(web).getLastLoadedUrl());
        title.getChildAt(0).performClick();
        assertTrue("back on the first page closes it", page.isFinishing());

        WebViewActivity broken = Robolectric.buildActivity(WebViewActivity.class, new Intent(app, WebViewActivity.class).putExtra("url", "")).setup().get();
        android.view.ViewGroup brokenRoot = (android.view.ViewGroup) ((android.view.ViewGroup) broken.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(android.view.View.GONE, brokenRoot.getChildAt(1).getVisibility());
        assertEquals(android.view.View.VISIBLE, brokenRoot.getChildAt(2).getVisibility());
    }

    @Test
    public void xiaowoOrderPageKeepsItsPlaceWhenTheUserComesBack() {
        Application app = RuntimeEnvironment.getApplication();
        Intent order = new Intent(app, WebViewActivity.class).putExtra("url", "http://127.0.0.1/order").putExtra("pageType", 0);
        org.robolectric.android.controller.ActivityController<WebViewActivity> page = Robolectric.buildActivity(WebViewActivity.class, order).setup();
        android.view.ViewGroup root = (android.view.ViewGroup) ((android.view.ViewGroup) page.get().findViewById(android.R.id.content)).getChildAt(0);
        android.webkit.WebView web = (android.webkit.WebView) root.getChildAt(1);
        web.loadUrl("http://127.0.0.1/order/verify");
        page.pause().stop().restart().start().resume();
        assertEquals("http://127.0.0.1/order/verify", shadowOf(web).getLastLoadedUrl());
    }
}

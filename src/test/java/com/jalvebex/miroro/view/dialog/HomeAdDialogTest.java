package com.jalvebex.miroro.view.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;

import com.jalvebex.miroro.AppTestBase;
import com.jalvebex.miroro.constants.AdExtraInfo;
import com.jalvebex.miroro.constants.ListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** The home ad dialog shows an ad code again only once its interval has passed (ad.AdManager). */
@RunWith(RobolectricTestRunner.class)
public class HomeAdDialogTest extends AppTestBase {

    private FragmentActivity host;
    private ListItem ad;

    private HomeAdDialog loadAndShow() throws Exception {
        HomeAdDialog dialog = HomeAdDialog.newInstance(ad, HomeAdDialog.TYPE_HOME);
        dialog.setAdItem(ad);
        dialog.loadAndShow(host.getSupportFragmentManager(), "ad", null);
        return dialog;
    }

    @Test
    public void adShowsAgainOnlyAfterItsInterval() throws Exception {
        // the dialog shows over the home page (nothing in the app opens it)
        login(Robolectric.buildActivity(FragmentActivity.class).setup().get(), "13800000001");
        host = startMain();
        File cover = File.createTempFile("cover", ".png");
        try (FileOutputStream out = new FileOutputStream(cover)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ad = new ListItem();
        ad.mCover = "file://" + cover.getAbsolutePath();
        ad.mAdExtraInfo = new AdExtraInfo();
        ad.mAdExtraInfo.mCode = "home-1";
        ad.mAdExtraInfo.mIntervalTime = 2;

        HomeAdDialog first = loadAndShow();
        assertTrue("ad not shown", waitFor(first::isAdded));
        long shown = System.currentTimeMillis();
        first.dismissAllowingStateLoss();

        HomeAdDialog early = loadAndShow();
        waitFor(() -> System.currentTimeMillis() - shown > 500);
        assertFalse("shown again within its interval", early.isAdded());

        Thread.sleep(Math.max(0, 2100 - (System.currentTimeMillis() - shown)));
        HomeAdDialog later = loadAndShow();
        assertTrue("not shown after its interval", waitFor(later::isAdded));
    }
}

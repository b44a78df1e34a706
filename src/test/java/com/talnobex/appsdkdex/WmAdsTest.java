package com.talnobex.appsdkdex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.talnobex.allmodules.AdLoader;
import com.talnobex.appsdkdex.reward.WMRewardVideoAd;
import com.talnobex.appsdkdex.splash.WMSplashad;
import com.talnobex.common.WmAdListener;
import com.talnobex.common.WmRewardListener;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The ad aggregator shell: it finds the module's AdLoader, which picks the platform's processor. */
@RunWith(RobolectricTestRunner.class)
public class WmAdsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> events = new ArrayList<>();

    @Test
    public void splashShowsInTheContainerAndIsDismissed() {
        FrameLayout container = new FrameLayout(activity);
        WMSplashad splash = new WMSplashad(activity, container, "token", "sign", "slot", new WmAdListener() {
            public void onWmAdfailed(String error) { events.add("failed " + error); }
            public void onWmAdPresent() { events.add("present"); }
            public void onWmAdXunFeiPresent(String imageUrl) { events.add("present " + imageUrl); }
            public void onWmAdDismissed() { events.add("dismissed"); }
            public void onWmAdClick() { events.add("click"); }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[present]", events.toString());
        assertEquals(1, container.getChildCount());
        assertTrue(splash.isReady());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("[present, dismissed]", events.toString());
    }

    @Test
    public void rewardVideoPlaysAndRewardsOnLoad() {
        WMRewardVideoAd reward = new WMRewardVideoAd(activity, "token", "sign", "slot", 1, "u1", rewardListener());
        reward.onLoad();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[show, completed, reward, close]", events.toString());
        assertTrue(reward.isReady());
    }

    @Test
    public void unknownPlatformReportsNoAd() {
        String source = AdLoader.adSource;
        AdLoader.adSource = "google_AdMob";
        try {
            new WMRewardVideoAd(activity, "token", "sign", "slot", 1, "u1", rewardListener());
        } finally {
            AdLoader.adSource = source;
        }
        assertEquals("[error 暂无广告]", events.toString());
    }

    /** A native express ad renders in the app's torch_native layout: the ad's title in its title view. */
    @Test
    public void expressAdRendersInTheNativeLayout() {
        FrameLayout container = new FrameLayout(activity);
        new com.talnobex.xunfei.XunfeiWMExpressSDKProcesser(activity).nativeExpressAd(container, "app", "slot", new com.talnobex.common.WmExpressAdListener() {
            public void onADExposure() { events.add("exposure"); }
            public void onADClicked() { events.add("click"); }
            public void onADClosed() { events.add("closed"); }
            public void onNoAD(String error) { events.add("no ad " + error); }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[exposure]", events.toString());
        android.widget.TextView title = container.findViewById(com.talnobex.allmodules.R.id.nativetemplet_title);
        assertEquals("广告", title.getText().toString());
    }

    @Test
    public void landingPageLoadsTheAdUrl() {
        Intent intent = new Intent(activity, WmAdActivity.class).putExtra("LOAD_URL", "http://127.0.0.1/ad");
        WmAdActivity page = Robolectric.buildActivity(WmAdActivity.class, intent).setup().get();
        WebView web = page.findViewById(com.talnobex.allmodules.R.id.act_wmad_web);
        assertEquals("http://127.0.0.1/ad", shadowOf(web).getLastLoadedUrl());
    }

    private WmRewardListener rewardListener() {
        return new WmRewardListener() {
            public void onAdShow() { events.add("show"); }
            public void onAdBarClick() { events.add("click"); }
            public void onVideoCompleted() { events.add("completed"); }
            public void onRewardVertify(String info) { events.add("reward"); }
            public void onAdClose() { events.add("close"); }
            public void onAdError(String error) { events.add("error " + error); }
        };
    }
}

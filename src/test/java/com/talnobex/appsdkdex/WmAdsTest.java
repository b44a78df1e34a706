package com.talnobex.appsdkdex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.jalvebex.miroro.host.ServerRule;
import com.talnobex.appsdkdex.reward.WMRewardVideoAd;
import com.talnobex.appsdkdex.splash.WMSplashad;
import com.talnobex.common.WmAdListener;
import com.talnobex.common.WmRewardListener;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The ad aggregator shell: it finds the module's AdLoader, which asks the ad server (the stand-in's
 * app miroro-ads) for the slot's platform and picks that platform's processor.
 */
@RunWith(RobolectricTestRunner.class)
public class WmAdsTest {

    @Rule
    public ServerRule server = new ServerRule();

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> events = new ArrayList<>();

    @Test
    public void splashShowsInTheContainerAndIsDismissed() throws InterruptedException {
        FrameLayout container = new FrameLayout(activity);
        WMSplashad splash = splash(container, "splash-gdt");
        assertEquals("[present]", events.toString());
        assertEquals(1, container.getChildCount());
        assertTrue(splash.isReady());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("[present, dismissed]", events.toString());
    }

    @Test
    public void rewardVideoPlaysAndRewardsOnLoad() throws InterruptedException {
        WMRewardVideoAd reward = reward("miroro-sign", "reward-csj");
        assertEquals("[show, completed, reward, close]", events.toString());
        assertTrue(reward.isReady());
    }

    /** Each slot goes to the platform the ad server names for it; a platform with no processor, or a refused app, is no ad. */
    @Test
    public void theSlotsPlatformComesFromTheAdServer() throws InterruptedException {
        splash(new FrameLayout(activity), "splash-xunfei");
        assertTrue(events.toString(), events.get(0).startsWith("present data:image/"));
        events.clear();
        reward("miroro-sign", "reward-admob");
        assertEquals("[error 找不到符合类型的广告]", events.toString());
        events.clear();
        reward("wrong-sign", "reward-csj");
        assertEquals("[error 服务器配置出错]", events.toString());
    }

    private WMSplashad splash(FrameLayout container, String slot) throws InterruptedException {
        WMSplashad splash = new WMSplashad(activity, container, "miroro-ads", "miroro-sign", slot, new WmAdListener() {
            public void onWmAdfailed(String error) { events.add("failed " + error); }
            public void onWmAdPresent() { events.add("present"); }
            public void onWmAdXunFeiPresent(String imageUrl) { events.add("present " + imageUrl); }
            public void onWmAdDismissed() { events.add("dismissed"); }
            public void onWmAdClick() { events.add("click"); }
        });
        assertTrue(ServerRule.idleUntil(() -> !events.isEmpty()));
        return splash;
    }

    private WMRewardVideoAd reward(String sign, String slot) throws InterruptedException {
        WMRewardVideoAd reward = new WMRewardVideoAd(activity, "miroro-ads", sign, slot, 1, "u1", rewardListener());
        reward.onLoad();
        assertTrue(ServerRule.idleUntil(() -> events.contains("close") || events.toString().contains("error")));
        return reward;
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

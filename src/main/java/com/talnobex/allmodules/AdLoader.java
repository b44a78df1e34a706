package com.talnobex.allmodules;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.talnobex.allmodules.bean.ConfigBean;
import com.talnobex.allmodules.bean.GetHeadData;
import com.talnobex.allmodules.bean.HeadRequestBean;
import com.talnobex.allmodules.helper.ChooseSdkUtils;
import com.talnobex.allmodules.util.Constant;
import com.talnobex.common.AbsRewardVideoProcesser;
import com.talnobex.common.AbstractWMSDKProcessor;
import com.talnobex.common.IAdLoader;
import com.talnobex.common.IRewardOrdinaryInterface;
import com.talnobex.common.IRewardOrdinaryParameter;
import com.talnobex.common.IRewordInterface;
import com.talnobex.common.IRewordParameter;
import com.talnobex.common.ISplashInterface;
import com.talnobex.common.ISplashParameter;
import com.talnobex.common.WmAdCommonListener;
import com.talnobex.common.WmAdListener;
import com.talnobex.common.WmRewardListener;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 广告加载器：壳通过类名加载它（wmdex.jar 或类路径）。广告位的平台及其在该平台的 appId/posId 取自广告服务器的配置
 * （sdk.api 的平台列表与 sdk/configinfo.api 的平台对照），按平台选出处理类并把结果回调给接入方
 */
public class AdLoader implements IAdLoader {

    private static final OkHttpClient client = new OkHttpClient.Builder().connectTimeout(6000, TimeUnit.MILLISECONDS).build();

    /**
     * 广告位配置的结果，回到主线程
     */
    interface SlotListener {
        void onSlot(String platform, String appId, String posId);

        void onFail(String error);
    }

    /**
     * 取广告位配置：sdk.api 给出广告位的平台列表（取第一个），configinfo 给出平台 id 对应的平台名；
     * 请求体与地址同横幅（WmBannerViewUtil）一样取自 Constant，广告服务器即 Constant.baseApi（设置 miroro.ad.base）
     */
    static void loadSlot(Activity activity, String appToken, String appSign, String adslotId, final SlotListener listener) {
        HeadRequestBean head = Constant.getHeadBean(activity, appToken, appSign, adslotId);
        final String configUrl = Constant.baseApi + "sdk/configinfo.api?token=" + appToken;
        final Handler main = new Handler(Looper.getMainLooper());
        Request request = new Request.Builder().url(Constant.baseApi + Constant.getSdkOrApi)
                .post(RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(head))).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail("暂无广告");
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    GetHeadData headData = new Gson().fromJson(response.body().string(), GetHeadData.class);
                    if (headData == null || headData.getSdk() == null || headData.getSdk().isEmpty()) {
                        fail("服务器配置出错");
                        return;
                    }
                    final GetHeadData.SdkBean sdk = headData.getSdk().get(0);
                    ConfigBean config = new Gson().fromJson(client.newCall(new Request.Builder().url(configUrl).build()).execute().body().string(), ConfigBean.class);
                    if (config == null || config.getPlatformInfo() == null || TextUtils.isEmpty(config.getConfigInfo())) {
                        fail("暂无广告");
                        return;
                    }
                    final String platform = config.getPlatformInfo().get(sdk.getPlatform().getId());
                    final String appId = sdk.getApp() == null ? "" : sdk.getApp().getAppId();
                    final String posId = sdk.getAdslot() == null ? "" : sdk.getAdslot().getAdslotId();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSlot(platform, appId, posId);
                        }
                    });
                } catch (Exception e) {
                    fail("数据解析错误");
                }
            }

            private void fail(final String error) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFail(error);
                    }
                });
            }
        });
    }

    @Override
    public void fetchSplash(final ISplashParameter parameter) {
        final Activity activity = parameter.getSplashAct();
        final WmAdListener listener = parameter.getSplashListener();
        final AbstractWMSDKProcessor[] processor = new AbstractWMSDKProcessor[1];
        final boolean[] present = new boolean[1];
        ISplashInterface splash = new ISplashInterface() {
            @Override
            public void onLoad() {
                loadSlot(activity, parameter.getAppToken(), parameter.getAppSign(), parameter.getAdslotId(), new SlotListener() {
                    @Override
                    public void onSlot(String platform, String appId, String posId) {
                        // 穿山甲的开屏不在 ChooseSdkUtils 的对照里，同横幅一样单独取
                        processor[0] = "chuanshanjia".equals(platform)
                                ? (AbstractWMSDKProcessor) newProcesser("com.talnobex.csj.CSJWMSDKProcesser", activity)
                                : ChooseSdkUtils.getCheckSdkProgress(activity, platform);
                        if (processor[0] == null) {
                            listener.onWmAdfailed("找不到符合类型的广告");
                            return;
                        }
                        splash(processor[0], appId, posId);
                    }

                    @Override
                    public void onFail(String error) {
                        listener.onWmAdfailed(error);
                    }
                });
            }

            private void splash(AbstractWMSDKProcessor processor, String appId, String posId) {
                processor.splash(activity, parameter.getSplashViewGroup(), appId, posId, new WmAdCommonListener() {
                    @Override
                    public void onWmAdfailed(String error) {
                        listener.onWmAdfailed(error);
                    }

                    @Override
                    public void onWmAdPresent() {
                        present[0] = true;
                        listener.onWmAdPresent();
                    }

                    @Override
                    public void onWmAdXunFeiPresent(String imageUrl) {
                        present[0] = true;
                        listener.onWmAdXunFeiPresent(imageUrl);
                    }

                    @Override
                    public void onWmAdDismissed() {
                        listener.onWmAdDismissed();
                    }

                    @Override
                    public void onWmAdClick() {
                        listener.onWmAdClick();
                    }
                });
            }

            @Override
            public void onShow(Context context) {
            }

            @Override
            public boolean isReady() {
                return present[0];
            }

            @Override
            public void wmSplashOnDestroy() {
                if (processor[0] != null) {
                    processor[0].splashDestroy();
                }
            }
        };
        parameter.setImplement(splash);
        // 开屏广告取到即展示
        splash.onLoad();
    }

    @Override
    public void fetchReword(final IRewordParameter parameter) {
        parameter.setImplement(new RewardImplement(parameter.getRewordAct(), parameter.getAppToken(), parameter.getAppSign(), parameter.getAdslotId(),
                parameter.getOrientation(), parameter.getUserId(), parameter.getRewardListener()));
    }

    @Override
    public void fetchRewordOrdinary(final IRewardOrdinaryParameter parameter) {
        parameter.setImplement(new RewardImplement(parameter.getRewardOrdinaryAct(), parameter.getAppToken(), parameter.getAppSign(), parameter.getAdslotId(),
                parameter.getOrientation(), parameter.getUserId(), parameter.getWmRewardOrdinalListener()));
    }

    private static Object newProcesser(String classStr, Activity activity) {
        try {
            return Class.forName(classStr).getConstructor(Activity.class).newInstance(activity);
        } catch (Exception e) {
            return null;
        }
    }

    private static AbsRewardVideoProcesser rewardProcesser(Activity activity, String platform) {
        String classStr;
        switch (String.valueOf(platform)) {
            case "guangdiantong":
                classStr = "com.talnobex.gdt.TengxunWMRewardVideoProcesser";
                break;
            case "chuanshanjia":
                classStr = "com.talnobex.csj.CSJWMRewardVideoProcesser";
                break;
            case "xunfei":
                classStr = "com.talnobex.xunfei.XunfeiWMRewardVideoProcesser";
                break;
            case "oneway":
                classStr = "com.talnobex.oneway.OnewayWMRewardVideoProcesser";
                break;
            default:
                return null;
        }
        return (AbsRewardVideoProcesser) newProcesser(classStr, activity);
    }

    /**
     * 激励视频：onLoad 时取广告位配置并请求，广告平台加载完成后自行播放
     */
    private static class RewardImplement implements IRewordInterface, IRewardOrdinaryInterface {
        private final Activity activity;
        private final String appToken;
        private final String appSign;
        private final String adslotId;
        private final int orientation;
        private final String userId;
        private final WmRewardListener listener;
        private AbsRewardVideoProcesser processor;
        private boolean shown;

        RewardImplement(Activity activity, String appToken, String appSign, String adslotId, int orientation, String userId, WmRewardListener listener) {
            this.activity = activity;
            this.appToken = appToken;
            this.appSign = appSign;
            this.adslotId = adslotId;
            this.orientation = orientation;
            this.userId = userId;
            this.listener = listener;
        }

        @Override
        public void onLoad() {
            loadSlot(activity, appToken, appSign, adslotId, new SlotListener() {
                @Override
                public void onSlot(String platform, String appId, String posId) {
                    processor = rewardProcesser(activity, platform);
                    if (processor == null) {
                        listener.onAdError("找不到符合类型的广告");
                        return;
                    }
                    reward(appId, posId);
                }

                @Override
                public void onFail(String error) {
                    listener.onAdError(error);
                }
            });
        }

        private void reward(String appId, String posId) {
            processor.absReward(appId, posId, orientation, userId, new WmRewardListener() {
                @Override
                public void onAdShow() {
                    shown = true;
                    listener.onAdShow();
                }

                @Override
                public void onAdBarClick() {
                    listener.onAdBarClick();
                }

                @Override
                public void onVideoCompleted() {
                    listener.onVideoCompleted();
                }

                @Override
                public void onRewardVertify(String info) {
                    listener.onRewardVertify(info);
                }

                @Override
                public void onAdClose() {
                    listener.onAdClose();
                }

                @Override
                public void onAdError(String error) {
                    listener.onAdError(error);
                }
            });
        }

        @Override
        public void onShow(Context activity) {
        }

        @Override
        public boolean isReady() {
            return shown;
        }

        @Override
        public void onDestroy() {
            if (processor != null) {
                processor.rewardDestroy();
            }
        }
    }
}

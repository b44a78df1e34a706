package com.talnobex.allmodules;

import android.app.Activity;
import android.content.Context;

import com.talnobex.allmodules.helper.ChooseSdkUtils;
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

/**
 * 广告加载器：壳通过类名加载它（wmdex.jar 或类路径），按广告平台选出处理类并把结果回调给接入方
 */
public class AdLoader implements IAdLoader {

    /**
     * 广告平台；其各平台 appId/posId 这里取接入方的 appToken 与 adslotId
     */
    public static String adSource = "guangdiantong";

    @Override
    public void fetchSplash(final ISplashParameter parameter) {
        final Activity activity = parameter.getSplashAct();
        final WmAdListener listener = parameter.getSplashListener();
        final AbstractWMSDKProcessor processor = ChooseSdkUtils.getCheckSdkProgress(activity, adSource);
        if (processor == null) {
            listener.onWmAdfailed("暂无广告");
            return;
        }
        final boolean[] present = new boolean[1];
        ISplashInterface splash = new ISplashInterface() {
            @Override
            public void onLoad() {
                processor.splash(activity, parameter.getSplashViewGroup(), parameter.getAppToken(), parameter.getAdslotId(), new WmAdCommonListener() {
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
                processor.splashDestroy();
            }
        };
        parameter.setImplement(splash);
        // 开屏广告取到即展示
        splash.onLoad();
    }

    @Override
    public void fetchReword(final IRewordParameter parameter) {
        final AbsRewardVideoProcesser processor = rewardProcesser(parameter.getRewordAct());
        if (processor == null) {
            parameter.getRewardListener().onAdError("暂无广告");
            return;
        }
        parameter.setImplement(new RewardImplement(processor, parameter.getAppToken(), parameter.getAdslotId(),
                parameter.getOrientation(), parameter.getUserId(), parameter.getRewardListener()));
    }

    @Override
    public void fetchRewordOrdinary(final IRewardOrdinaryParameter parameter) {
        final AbsRewardVideoProcesser processor = rewardProcesser(parameter.getRewardOrdinaryAct());
        if (processor == null) {
            parameter.getWmRewardOrdinalListener().onAdError("暂无广告");
            return;
        }
        parameter.setImplement(new RewardImplement(processor, parameter.getAppToken(), parameter.getAdslotId(),
                parameter.getOrientation(), parameter.getUserId(), parameter.getWmRewardOrdinalListener()));
    }

    private static AbsRewardVideoProcesser rewardProcesser(Activity activity) {
        String classStr;
        switch (adSource) {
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
        try {
            return (AbsRewardVideoProcesser) Class.forName(classStr).getConstructor(Activity.class).newInstance(activity);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 激励视频：onLoad 时请求，广告平台加载完成后自行播放
     */
    private static class RewardImplement implements IRewordInterface, IRewardOrdinaryInterface {
        private final AbsRewardVideoProcesser processor;
        private final String appId;
        private final String posId;
        private final int orientation;
        private final String userId;
        private final WmRewardListener listener;
        private boolean shown;

        RewardImplement(AbsRewardVideoProcesser processor, String appId, String posId, int orientation, String userId, WmRewardListener listener) {
            this.processor = processor;
            this.appId = appId;
            this.posId = posId;
            this.orientation = orientation;
            this.userId = userId;
            this.listener = listener;
        }

        @Override
        public void onLoad() {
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
            processor.rewardDestroy();
        }
    }
}

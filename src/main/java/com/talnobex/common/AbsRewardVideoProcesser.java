package com.talnobex.common;

import android.app.Activity;

/**
 * 各平台激励视频广告的处理类
 */
public abstract class AbsRewardVideoProcesser {
    protected Activity activity;

    public AbsRewardVideoProcesser(Activity activity) {
        this.activity = activity;
    }

    public abstract void absReward(String appid, String posid, int orientation, String userId, WmRewardListener wmRewardListener);

    public abstract void rewardDestroy();
}

package com.talnobex.common;

/**
 * 广告加载器：壳(appsdkdex)通过它取开屏、激励和普通激励视频广告
 */
public interface IAdLoader {
    void fetchSplash(ISplashParameter parameter);

    void fetchReword(IRewordParameter parameter);

    void fetchRewordOrdinary(IRewardOrdinaryParameter parameter);
}

package com.jalvebex.miroro.toolkit.update;

/**
 * Callbacks from the update flow for download progress, download failure and the check result.
 */
public interface UpdateListener
{

    /**
     * 下载的进度反馈
     * @param progress 当前进度
     */
    public void onProgress(int progress);

    /**
     * 下载失败的反馈
     */
    public void onFailed();

    /**
     * 版本升级结果返回处理
     * @param result 升级检查的结果类型
     * @param response 版本升级相关的回复
     */
    public void onResult(int result, UpdateResponse response);

}

package com.talnobex.allmodules.util;

/**
 * DownLoadUtil 的下载进度：开始、失败、完成（均在主线程）
 */
public interface DownLoadListener {

    void startLoad();

    void failedLoad();

    void successLoad();
}

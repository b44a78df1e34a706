/*
 * Callback contract reporting loading start, completion and failure.
 */
package tv.miroro.record.ui.videomanager;

/**
 * 加载状态回调：正在加载，加载完成，加载错误
 */
public interface LoadingCallback
{
    void onLoadStart();

    void onLoadEnd();

    void onLoadError();
}

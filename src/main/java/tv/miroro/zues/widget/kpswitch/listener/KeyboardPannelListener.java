package tv.miroro.zues.widget.kpswitch.listener;

/**
 * 由承载输入面板的界面实现：告诉面板界面是否沉浸在状态栏下、是否全屏，并响应面板的显示和清理
 */
public interface KeyboardPannelListener {
    boolean isUseStatusBar();

    boolean isInFullScreen();

    void setShowUserPanel(boolean show);

    void clearPanel();
}

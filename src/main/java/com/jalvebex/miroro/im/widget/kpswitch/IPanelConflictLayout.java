package com.jalvebex.miroro.im.widget.kpswitch;

/**
 * The minimal structure of panel conflict layout which control the keyboard and panel.
 */
public interface IPanelConflictLayout {
    /**
     * Judge whether the keyboard is currently visible.
     *
     * 判断键盘是否是可见
     * @return true if it is visible otherwise false.
     */
    boolean isKeyboardVisible();

    /**
     * Open the panel to replace the keyboard.
     * 显示面板
     */
    void showPanel();

    /**
     * Only make the panel invisible.
     */
    void hidePanel();

    /**
     * Judge whether the panel is currently visible.
     *
     * 判断面板是否可见
     * @return true if it is visible otherwise false.
     */
    boolean isPanelVisible();
}

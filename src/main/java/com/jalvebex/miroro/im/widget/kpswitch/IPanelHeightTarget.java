/*
 * Declares a target whose height can be set and read, and whose visibility can be toggled.
 */
package com.jalvebex.miroro.im.widget.kpswitch;

/**
 * 面板高度与可见性的设置目标
 */
public interface IPanelHeightTarget {
    void setHeight(int targetHeight);

    void setVisible(boolean visibility);

    int getHeight();
}

package com.jalvebex.miroro.widget.controller;

/**
 * 播放界面的菜单控制
 */
public class MenuController {

    /** 菜单的宿主 */
    public interface Callback {
    }

    /** 收起菜单；这里没有菜单窗口，无事可做 */
    public void dismiss() {
    }
}

package com.jalvebex.miroro.widget.controller;

/**
 * 播放界面的菜单控制
 */
public class MenuController {

    /** 菜单的宿主 */
    public interface Callback {
    }
}

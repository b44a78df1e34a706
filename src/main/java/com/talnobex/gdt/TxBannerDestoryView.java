package com.talnobex.gdt;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * 腾讯banner的容器
 */
public class TxBannerDestoryView extends FrameLayout {

    public TxBannerDestoryView(Context context) {
        super(context);
    }
}

package com.talnobex.xunfei;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * 讯飞banner的容器
 */
public class XfBannerDestoryView extends FrameLayout {

    public XfBannerDestoryView(Context context) {
        super(context);
    }
}

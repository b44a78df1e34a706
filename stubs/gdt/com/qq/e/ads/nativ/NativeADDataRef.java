// Stand-in for Tencent's GDT ad SDK (com.qq.e; not served here): ad services are not rebuilt.
// The data of a native ad: the placeholder's title and no images.
package com.qq.e.ads.nativ;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class NativeADDataRef {
    private final List<String> imgList = new ArrayList<>();

    public String getTitle() {
        return "广告";
    }

    public String getDesc() {
        return "";
    }

    public String getIconUrl() {
        return "";
    }

    public String getImgUrl() {
        return "";
    }

    public List<String> getImgList() {
        return imgList;
    }

    public void onExposured(View view) {
    }

    public void onClicked(View view) {
    }
}

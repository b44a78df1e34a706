// Stand-in for the iFlytek ad SDK (com.iflytek.voiceads; not served here): ad services are not rebuilt.
// A native ad's data: the placeholder's title and one image, a plain blue square (a data URI).
package com.iflytek.voiceads;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class NativeADDataRef {
    public String getTitle() {
        return "广告";
    }

    public String getSubTitle() {
        return "";
    }

    public String getImage() {
        return "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR4nGOQ63iKFTEMLQkAZEJiwfzHOWwAAAAASUVORK5CYII=";
    }

    public String getIcon() {
        return "";
    }

    public List<String> getImgUrls() {
        return new ArrayList<>();
    }

    public boolean onExposured(View view) {
        return true;
    }

    public boolean onClicked(View view) {
        return true;
    }
}

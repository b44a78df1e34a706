// Stand-in for the iFlytek ad SDK (com.iflytek.voiceads; not served here): ad services are not rebuilt.
package com.iflytek.voiceads;

import android.view.View;

public class VideoADDataRef {
    public boolean onExposured(View view) {
        return true;
    }

    public boolean onClicked(View view) {
        return true;
    }
}

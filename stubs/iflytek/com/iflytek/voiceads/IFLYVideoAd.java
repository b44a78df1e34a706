// Stand-in for the iFlytek ad SDK (com.iflytek.voiceads; not served here): ad services are not rebuilt.
// A placeholder video ad: loaded on request; startPlay reports it started and completed.
package com.iflytek.voiceads;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class IFLYVideoAd {
    private final Context context;
    private IFLYVideoAdListener listener;
    private ViewGroup videoView;

    public IFLYVideoAd(Context context, String adUnitId, IFLYVideoAdListener listener, int type) {
        this.context = context;
        this.listener = listener;
    }

    public void setParameter(String key, String value) {
    }

    public void loadAd(final int count) {
        Placeholder.MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                List<VideoADDataRef> list = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    list.add(new VideoADDataRef());
                }
                listener.onAdLoaded(list);
            }
        });
    }

    public ViewGroup getVideoView() {
        if (videoView == null) {
            videoView = new FrameLayout(context);
            videoView.addView(Placeholder.view(context));
        }
        return videoView;
    }

    public void startPlay(int start, int volume, boolean autoPlay, int count, int mode) {
        if (listener != null) {
            listener.onAdStartPlay();
            listener.onAdPlayComplete();
        }
    }

    public void destroy() {
        listener = null;
        videoView = null;
    }
}

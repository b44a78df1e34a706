/*
 * Starts a frame animation that is set as the view's background once the view has been posted, and
 * for one-shot animations reports its end to a Callback. The end time is the sum of the frame
 * durations, delivered as a delayed message on a WeakHandler. Detaching cancels that message and
 * drops the drawable, the handler and the listener.
 */
package com.jalvebex.miroro.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jalvebex.miroro.utils.WeakHandler;

public class MyLoadingImageView extends ImageView {
    public interface Callback {
        void onFinish();
    }

    AnimationDrawable frameAnimation;
    int totalDuration;
    WeakHandler handler = new WeakHandler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			if(listener != null) listener.onFinish();
			return false;
		}
	});
    private Callback listener;
    
    public MyLoadingImageView(Context context) {
        super(context);
        init();
    }
    public MyLoadingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The background must be an AnimationDrawable or absent; with no background nothing is
        // started.
        frameAnimation = (AnimationDrawable) this.getBackground();
        if(frameAnimation  != null){
        	computeTotalDuration();
            this.post(new Runnable() {
                @Override
                public void run() {
                    // Both are checked again because onDetachedFromWindow may set them to null
                    // before the posted runnable runs.
                    if(frameAnimation != null && handler != null){
	                    frameAnimation.start();
	                    if (frameAnimation.isOneShot()) {
	                        final int duration = totalDuration;
	                        handler.sendEmptyMessageDelayed(0, duration);
	                    }
                    }
                }
            });
        }
    }
    
    /**
     * Sums each frame's duration, e.g. frames of 100, 100 and 200 ms give 400 ms; zero frames give
     * 0.
     */
    private int computeTotalDuration() {
        int duration = 0;
        final int numberOfFrames = frameAnimation.getNumberOfFrames();
        for (int i = 0; i < numberOfFrames; i++) {
            duration += frameAnimation.getDuration(i);
        }
        totalDuration = duration;
        return  duration;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if(frameAnimation != null)
        {
        	frameAnimation.setCallback(null);
        	frameAnimation = null;
        }
        listener = null;
    }
}

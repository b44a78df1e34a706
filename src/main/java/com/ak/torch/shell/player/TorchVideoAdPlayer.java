/*
 * Offers a typed video player API over a BridgeObject. Each method sends a fixed integer operation
 * code and its arguments through the inherited invoke. The codes are the ones PlayerProxy switches
 * on. Query methods pass their invoke result and a fallback value to valueOrDefault: null for the
 * view, -1 for the position, and false for the flags. Listener setters wrap non-null listeners in
 * bridge objects and send an empty argument array for null, which PlayerProxy treats as clearing.
 */
package com.ak.torch.shell.player;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.ak.torch.common.bridge.BridgeObject;
import com.ak.torch.common.bridge.BridgeObjectProxy;

public final class TorchVideoAdPlayer extends BridgeObjectProxy {
    public TorchVideoAdPlayer(BridgeObject bridgeObject) {
        super(bridgeObject);
    }

    public final void setCallback(Callback callback) {
        if (callback != null) {
            // PlayerProxy passes this bridge straight to the player, while the click listeners get
            // wrapped again on that side.
            invoke(77011, new CallbackBridge(callback));
        } else {
            invoke(77011, new Object[0]);
        }
    }

    public final View getAdView() {
        return (View) valueOrDefault(invoke(77001, new Object[0]), null);
    }

    public final void setOnAdClickListener(OnAdClickListener onAdClickListener) {
        if (onAdClickListener != null) {
            invoke(77014, new AdClickListenerBridge(onAdClickListener));
        } else {
            invoke(77014, new Object[0]);
        }
    }

    public final void setOnSkipClickListener(OnSkipClickListener onSkipClickListener) {
        if (onSkipClickListener != null) {
            invoke(77015, new SkipClickListenerBridge(onSkipClickListener));
        } else {
            invoke(77015, new Object[0]);
        }
    }

    public final void setButtonDrawable(int buttonType,Drawable drawable) {
        // The arguments arrive at PlayerProxy as objects[0], cast to Integer, and objects[1], cast
        // to Drawable, so they must stay in this order.
        invoke(77013, buttonType, drawable);
    }

    public final void setSkippable(boolean skippable){
        invoke(77016, skippable);
    }

    public final int getCurrentPosition() {
        // -1 is the fallback position.
        return ((Integer) valueOrDefault(invoke(77002, new Object[0]), -1)).intValue();
    }

    public final boolean isPlaying() {
        return ((Boolean) valueOrDefault(invoke(77017, new Object[0]), Boolean.valueOf(false))).booleanValue();
    }

    public final void play() {
        invoke(77003, new Object[0]);
    }

    public final void resume() {
        invoke(77007, new Object[0]);
    }

    public final void pause() {
        invoke(77006, new Object[0]);
    }

    public final void stop() {
        invoke(77008, new Object[0]);
    }

    public final void release() {
        invoke(77009, new Object[0]);
    }

    public final void destroy() {
        // Behind a PlayerProxy, this code also drops the player, so later calls on this wrapper do
        // nothing there and the queries get null back.
        invoke(77010, new Object[0]);
    }

    public final void setMute(boolean mute) {
        invoke(77004, Boolean.valueOf(mute));
    }

    public final boolean isCompleted() {
        return ((Boolean) valueOrDefault(invoke(77012, new Object[0]), Boolean.valueOf(false))).booleanValue();
    }

    public final void setFullScreen(boolean isFullScreen) {
        invoke(77005, Boolean.valueOf(isFullScreen));
    }

    public interface Callback {
        void onPlayStart();

        void onPlayStateChange(int i);

        void onPlayComplete();

        void onPlayError(int i);

        void onProgressUpdate(int i);

        void onAdStateChange(int i);
    }
    public interface OnAdClickListener {
        void onAdClick(String str, Activity activity, View view, Point point, Point point2);
    }
    public interface OnSkipClickListener {
        void onSkipClick();
    }
}

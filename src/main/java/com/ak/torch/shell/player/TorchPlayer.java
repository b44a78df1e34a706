/*
 * Builds TorchVideoAdPlayer instances. It calls Core.init, asks Core for a video player bridge
 * object, and wraps it. The result is null when the activity is null, when Core returns no bridge,
 * or when anything is thrown.
 */
package com.ak.torch.shell.player;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ak.base.log.Logger;
import com.ak.torch.common.bridge.BridgeObject;
import com.ak.torch.core.Core;

public final class TorchPlayer {

    @Nullable
    public static TorchVideoAdPlayer createPlayer(@NonNull Activity activity, String adSpaceId) {
        // Uses true for withResume.
        return createPlayerWithOption(activity,adSpaceId,true);
    }

    @Nullable
    public static TorchVideoAdPlayer createPlayerWithOption(@NonNull Activity activity, String adSpaceId, boolean withResume) {
        try {
            if (activity == null) {
                Logger.debug("activity is null...");
                return null;
            }
            Core.init();
            BridgeObject bridgeObject = Core.createVideoPlayer(activity, adSpaceId, withResume);
            // Core's null result is passed through as null, not wrapped.
            return bridgeObject == null ? null : new TorchVideoAdPlayer(bridgeObject);
        } catch (Throwable t) {

        }
        return null;
    }
}

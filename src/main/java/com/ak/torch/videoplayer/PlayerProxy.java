/*
 * Receives integer-coded calls over the BridgeObject interface and dispatches them to a
 * VideoAdPlayer chosen when it is built: type 3 builds an H5AdPlayer, type 7 builds a
 * SlotVideoAdPlayer, and any other type leaves no player. Every code except 77001 checks that the
 * player exists. Queries return the player's answer, and commands and unknown codes return null.
 * Code 77010 destroys and drops the player, after which every command does nothing.
 */
package com.ak.torch.videoplayer;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.ak.base.log.Logger;
import com.ak.torch.base.ad.AdItemInfo;
import com.ak.torch.common.bridge.BridgeObject;
import com.ak.torch.videoplayer.h5.H5AdPlayer;
import com.ak.torch.videoplayer.player.VideoAdPlayer;
import com.ak.torch.videoplayer.slot.SlotVideoAdPlayer;

public class PlayerProxy implements BridgeObject {

    /**
     * Null for an unsupported type and after code 77010.
     */
    private VideoAdPlayer player = null;

    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public PlayerProxy(Activity activity,AdItemInfo itemInfo,boolean continueWhenVisible,int type){
        switch (type){
            case 3:
                player = new H5AdPlayer(activity,itemInfo,continueWhenVisible);
                break;
            case 7:
                player = new SlotVideoAdPlayer(activity,itemInfo,continueWhenVisible);
                break;
            default:
                // itemInfo is read here only for the log message.
                Logger.debug("Unsupport ad type:" + itemInfo.getAdType() + "type: "+type);
                break;
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public Object invoke(int i, Object... objects) {
        Logger.debug("invoke:" + i);
        switch (i){
            case 77001:
                // Returned without a null check, so callers get null once the player is gone or
                // was never built.
                return player;
            case 77002:
                if(player != null){
                    // The int is boxed to Integer, and TorchVideoAdPlayer unboxes it.
                    return player.getCurrentPosition();
                }
                break;
            case 77003:
                if(player != null){
                    player.play();
                }
                break;
            case 77004:
                if(player != null){
                    // Needs at least one argument, a Boolean; a missing or different argument
                    // throws from the index or the cast.
                    player.setMute((Boolean)objects[0]);
                }
                break;
            case 77005:
                if(player != null){
                    player.setFullScreen((Boolean)objects[0]);
                }
                break;
            case 77006:
                if(player != null){
                    player.pause();
                }
                break;
            case 77007:
                if(player != null){
                    player.resume();
                }
                break;
            case 77008:
                if(player != null){
                    player.stop();
                }
                break;
            case 77009:
                if(player != null){
                    player.release();
                }
                break;
            case 77010:
                if(player != null){
                    player.destroy();
                    // Clearing the reference makes a second 77010 and every later code fall into
                    // the null checks.
                    player = null;
                }
                break;
            case 77011:
                if(player != null){
                    // A null or empty argument array clears the callback. Otherwise the first
                    // argument must be a BridgeObject.
                    if( objects != null && objects.length > 0){
                        player.setCallback((BridgeObject)objects[0]);
                    }else{
                        player.setCallback(null);
                    }
                }
                break;
            case 77012:
                if(player != null){
                    return player.isCompleted();
                }
                break;
            case 77013:
                if(player != null){
                    // Expects objects[0] as an Integer button type and objects[1] as a Drawable.
                    player.setButtonDrawable((Integer)objects[0],(Drawable)objects[1]);
                }
                break;
            case 77014:
                if(player != null){
                    if(objects != null && objects.length > 0){
                        // The remote listener is wrapped in an AdClickListenerProxy before the
                        // player sees it, and the skip listener below is handled the same way.
                        player.setOnAdClickListener(new AdClickListenerProxy((BridgeObject) objects[0]));
                    }else{
                        player.setOnAdClickListener(null);
                    }
                }
                break;
            case 77015:
                if(player != null){
                    if(objects != null && objects.length > 0){
                        player.setOnSkipClickListener(new SkipClickListenerProxy((BridgeObject)objects[0]));
                    }else{
                        player.setOnSkipClickListener(null);
                    }
                }
                break;
            case 77016:
                if(player != null){
                    player.setSkippable((Boolean)objects[0]);
                }
                break;
            case 77017:
                if(player != null){
                    return player.isPlaying();
                }
                break;
        }
        return null;
    }
}

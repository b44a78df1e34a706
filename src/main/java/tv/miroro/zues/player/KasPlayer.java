/*
 * Sits between callers and an inner engine player: it picks the inner player (an IjkPlayer, reused
 * once created), copies source, display and surface to it, and registers itself as that player's
 * PlayerEventListener. Inner callbacks come back through the listener methods here, which update
 * this object's own prepared/stopped flags and pass events on to the outer eventListener and the
 * PlayerStateListener. The expected order is setDataSource, open, wait for onPrepared, then play;
 * seeks made earlier are kept and applied once the player is prepared.
 */
package tv.miroro.zues.player;

import android.net.Uri;
import android.view.Surface;

import tv.miroro.zues.utils.Logger;

public class KasPlayer extends BasePlayer implements PlayerEventListener {
    private final String tag = "kasPlayer";

    @Override
    public void setDisplay(Object display) {
        if (activePlayer != null) {
            activePlayer.setDisplay(display);
        }
        super.setDisplay(display);
    }

    @Override
    public void setSurface(Surface surface) {
        if (activePlayer != null) {
            activePlayer.setSurface(surface);
        }

        super.setSurface(surface);
    }

    @Override
    public void open() {
        // With no source the listener gets 500 and no inner player is chosen.
        if (uri == null) {
            Logger.error(tag, "uri is null when doing open!");
            if (eventListener != null) {
                eventListener.onError(500);
            }
        } else {
            // 1.选择内核
            activePlayer = selectPlayer(uri);

            // 2.配置&开始
            configureAndOpen();

            // notifyOpen fires as soon as the inner open() returns, before preparation completes.
            notifyOpen();
        }
    }

    /**
     * Clears this object's own size, duration and prepared flag; the inner setDataSource then
     * resets the inner player's state, including its own stored seek.
     */
    private void configureAndOpen() {
        videoWidth = 0;
        videoHeight = 0;
        duration = 0;
        prepared = false;

        if (activePlayer != null) {
            // Registered before open() because the inner player's open reports failures through
            // onError synchronously.
            activePlayer.setEventListener(this);

            activePlayer.setDataSource(uri);

            if (display != null) {
                activePlayer.setDisplay(display);
            }

            if (surface != null) {
                activePlayer.setSurface(surface);
            }

            activePlayer.open();
        } else {
            Logger.error(tag, "play is null when openplayer!");
            if (eventListener != null) {
                eventListener.onError(500);
            }
        }
    }


    @Override
    public void play() {

        Logger.info(tag, "play");

        // onPlay and notifyPlay below are sent even when the player is not prepared and nothing
        // starts.
        if (activePlayer != null && prepared) {
            activePlayer.play();

            stopped = false;
            paused = false;
        }
        if (eventListener != null) {
            eventListener.onPlay();
        }

        notifyPlay();
    }

    /**
     * Checks only the paused flag, so it also calls pause() when stopped or never prepared, and
     * pause() then only sends the callbacks.
     */
    public void pauseIfPlaying() {
        if (!paused) {
            pause();
        }
    }

    @Override
    public void pause() {
        Logger.info(tag, "pause");

        if (activePlayer != null && prepared) {
            activePlayer.pause();

            paused = true;
        }
        if (eventListener != null) {
            eventListener.onPause();

        }
        notifyPause();
    }

    @Override
    public void stop() {

        Logger.info(tag, "stop");

        // The state listener gets onRelease and is detached on every stop, so it has to be set
        // again to hear later events.
        releaseStateListener();

        if (eventListener != null) {
            eventListener.onStop();
        }

        // prepared is cleared only when an inner player exists; onStop is sent either way.
        if (activePlayer != null) {
            activePlayer.stop();

            stopped = true;
            paused = false;
            prepared = false; // 停止后置成false
        }
    }

    /**
     * Null until the first open() and after releasePlayer(); IjkPlayer is the only kind created.
     */
    private BasePlayer activePlayer = null;

    @Override
    public int getCurrentPosition() {
        int position = 0;

        if (activePlayer != null && prepared) {
            position = activePlayer.getCurrentPosition();
        }

        return position;
    }


    @Override
    public boolean isPlaying() {
        boolean playing = false;

        if (activePlayer != null && prepared) {
            playing = activePlayer.isPlaying();
        }

        return playing;
    }


    @Override
    public boolean isPaused() {

        boolean paused = false;

        if (activePlayer != null && prepared) {
            paused = this.paused;
        }

        return paused;
    }


    @Override
    public boolean isStopped() {
        boolean stopped = false;

        // Unlike isPaused, this does not require prepared.
        if (activePlayer != null) {
            stopped = this.stopped;
        }

        return stopped;
    }

    @Override
    public boolean isPrepared() {
        boolean prepared = false;

        if (activePlayer != null) {
            prepared = this.prepared;
        }

        return prepared;
    }

    @Override
    public void seekTo(int msec) {
        Logger.info(tag, "seekTo");

        // A seek reaches the inner player only when prepared and strictly before the inner
        // duration; otherwise it is stored. Example: with an inner duration of 60000,
        // seekTo(60000) is stored rather than sent.
        if (activePlayer != null && prepared && msec < this.activePlayer.duration) {
            activePlayer.seekTo(msec);
        } else {
            this.seekPosition = msec;
        }
    }

    @Override
    public void setDisplayRect2(int left, int top, int width, int height) {
        Logger.debug(tag, "kasPlayer-------------setDisplayRect(" + left + "," + top + "," + width + "," + height + ")");

        if (activePlayer != null) {
            activePlayer.setDisplayRect2(left, top, width, height);
        }

    }

    /***************************** select相关 *****************************/
    private BasePlayer selectPlayer(Uri uri) {
        BasePlayer player;
        // An existing IjkPlayer is reused along with its engine; any other kind is released before
        // a new IjkPlayer is made.
        if (activePlayer != null && activePlayer instanceof IjkPlayer) {
            player = activePlayer;
        } else {
            if (activePlayer != null) {
                activePlayer.release();
                activePlayer = null;
            }
            player = new IjkPlayer();
        }

        return player;
    }

    @Override
    public void reset() {
        if (eventListener != null) {
            eventListener.reset();
        }
    }

    @Override
    public void onBufferingUpdate(int percent) {
        if (eventListener != null) {
            eventListener.onBufferingUpdate(percent);
        }
    }

    @Override
    public void onCompletion() {
        // Marks stopped but leaves prepared true, so later seeks and play still reach the inner
        // player.
        stopped = true;
        if (eventListener != null) {
            eventListener.onCompletion();
        }
    }

    @Override
    public void onPrepared() {
        // The flags are set before the seekTo below so its prepared check passes, and the inner
        // duration has already been recorded by the inner onPrepared. A stored position at or past
        // that duration is written back by seekTo and then cleared, so it is not applied.
        prepared = true;
        stopped = false;
        duration = activePlayer.getDuration();

        if (seekPosition > 0) {
            this.seekTo(seekPosition);
            seekPosition = 0;
        }

        if (eventListener != null) {
            eventListener.onPrepared();
        }

        notifyPrepared();
        // The state listener hears onPlay on preparation as well as from play().
        notifyPlay();
    }

    /*异常回调*/
    @Override
    public void onError(int code) {
        if (eventListener != null) {
            eventListener.onError(code);
        }
    }

    @Override
    public void onBufferingStart() {
        if (eventListener != null) {
            eventListener.onBufferingStart();
        }

        notifyBufferingStart();
    }

    @Override
    public void onBufferingEnd() {
        if (eventListener != null) {
            eventListener.onBufferingEnd();
        }

        notifyBufferingEnd();
    }

    /**
     * The inner IjkPlayer never calls onPlay, onPause or onStop; these only pass the event on.
     */
    @Override
    public void onPlay() {
        if (eventListener != null) {
            eventListener.onPlay();
        }
    }

    @Override
    public void onPause() {
        if (eventListener != null) {
            eventListener.onPause();
        }
    }

    @Override
    public void onStop() {
        if (eventListener != null) {
            eventListener.onStop();
        }
    }

    @Override
    public int getVideoWidth() {
        return activePlayer != null ? activePlayer.getVideoWidth() : 0;
    }

    @Override
    public int getVideoHeight() {
        return activePlayer != null ? activePlayer.getVideoHeight() : 0;
    }

    @Override
    public int getDuration() {
        int duration = 0;

        if (activePlayer != null && prepared && !live) {
            duration = activePlayer.getDuration();
        }

        return duration;
    }

    @Override
    public int getBufferPercent() {
        // Falls back to the base value of -1 when there is no inner player.
        return activePlayer != null ? activePlayer.getBufferPercent() : super.getBufferPercent();
    }

    @Override
    public void setMediaCodecEnabled(final boolean enabled) {
        // Forwarded only to an existing inner player and not stored here, so a value set before
        // the first open() does not reach the player created then.
        if (activePlayer != null) {
            activePlayer.setMediaCodecEnabled(enabled);
        }
    }

    @Override
    protected void releasePlayer() {
        if (activePlayer != null) {
            // Same teardown order as the inner player: clear the field, stop if playing, then
            // release.
            BasePlayer temp = activePlayer;
            activePlayer = null;

            if (temp.isPlaying()) {
                temp.stop();
            }

            temp.release();
        }
    }
}

/*
 * Wraps an IjkMediaPlayer and turns its callbacks into PlayerEventListener calls. open() creates
 * the engine once, registering this object for every callback, then on each call resets it,
 * applies options, attaches the display or surface and starts prepareAsync. onPrepared marks the
 * player prepared, records the duration and applies a seek saved earlier; play, pause, seek and
 * most queries act on the engine only after that. Failures while opening and errors from the
 * engine both go through onError, which maps them to 500 or 504 and stops playback.
 */
package tv.miroro.zues.player;

import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import tv.miroro.zues.utils.Logger;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IjkPlayer extends BasePlayer implements
        IMediaPlayer.OnBufferingUpdateListener,
        IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnInfoListener,
        IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnVideoSizeChangedListener {
    private final String tag = "Player_Ijk";

    @Override
    public void open() {
        // Sizes are cleared so getVideoWidth/Height ask the new stream again.
        videoWidth = 0;
        videoHeight = 0;

        // With no source set, open() does nothing and no callback fires.
        if (uri != null) {
            prepared = false; // 完整prepared通知就是类似onPrepared这个回调

            try {
                // The engine and its listener registrations are made once and reused across opens;
                // later opens only reset it.
                if (mediaPlayer == null) {
                    mediaPlayer = new IjkMediaPlayer();

                    // 这里if判断下，防止NPE
                    if (mediaPlayer == null) {
                        onError(mediaPlayer, 0, 0);
                        return;
                    }

                    mediaPlayer.setOnPreparedListener(this);
                    mediaPlayer.setOnVideoSizeChangedListener(this);
                    mediaPlayer.setOnCompletionListener(this);
                    mediaPlayer.setOnErrorListener(this);
                    mediaPlayer.setOnBufferingUpdateListener(this);
                    mediaPlayer.setOnInfoListener(this);
                }

                if (mediaPlayer != null) {
                    // reset() returns the reused engine to idle so a new source and options can be
                    // applied. Of the options that follow, start-on-prepared 0 keeps the engine
                    // from starting itself, so play() must be called after onPrepared;
                    // max-buffer-size is 200 * 1024 = 204800; mediacodec is 1 or 0 from
                    // mediaCodecEnabled.
                    mediaPlayer.reset();
                    ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format",
                            IjkMediaPlayer.SDL_FCC_RV32);
                    ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);
                    //0-不使用硬解码，1-使用硬解码
                    if (mediaCodecEnabled) {
                        ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);
                    } else {
                        ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 0);
                    }


                    ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);
                    ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 0);

                    ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-buffer-size", 200
                            * 1024);
                    ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "min-frames", 20);
                    ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "first-high-water-mark-ms", 100);


                    // Only one target is applied, and a display takes precedence over a Surface;
                    // the overrides below also store the value again in the base fields.
                    if (display != null) {
                        setDisplay(display);
                    } else if (surface != null) {
                        setSurface(surface);
                    }

                    // A failed setDataSource is reported as onError(…, 0, 0), and prepareAsync
                    // runs only on success, with its outcome arriving later in onPrepared or
                    // onError.
                    if (!applyDataSource(mediaPlayer, uri)) {
                        Logger.error(tag, "toSetDataSource 2 error:" + uri.toString());
                        onError(mediaPlayer, 0, 0);
                    } else {
                        mediaPlayer.setScreenOnWhilePlaying(true);
                        mediaPlayer.prepareAsync();
                    }
                }
            } catch (Exception e) {
                Logger.error(tag, "Unable to open content: " + uri.toString() + e.toString());
                onError(mediaPlayer, 0, 0);
            } catch (UnsatisfiedLinkError e) {
                Logger.error(tag, "UnsatisfiedLinkError: " + uri.toString() + e.toString());
                onError(mediaPlayer, 0, 0);
            }
        }
    }


    @Override
    public void play() {
        Logger.info(tag, "play");

        // Calls before onPrepared are ignored and not remembered, so the caller must call play()
        // again after preparation; the flags change only when start() succeeds.
        if (mediaPlayer != null && prepared) {
            try {
                mediaPlayer.start();
            } catch (IllegalStateException e) {
                Logger.error(tag, "MediaPlayer start Failed!");
                return;
            }

            stopped = false;
            paused = false;
        }
    }

    @Override
    public void pause() {
        Logger.info(tag, "pause");

        // A pause before preparation is ignored.
        if (mediaPlayer != null && prepared) {

            mediaPlayer.pause();

            paused = true;
        }
    }

    @Override
    public void stop() {
        Logger.info(tag, "stop");

        // Unlike play and pause this needs no prepared state, and prepared stays true afterwards.
        if (mediaPlayer != null) {
            mediaPlayer.stop();

            stopped = true;
            paused = false;
        }
    }


    @Override
    public void setSurface(Surface surface) {
        // Forwards to a live engine if there is one and always stores the value, so open() can
        // apply it to a later engine.
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }

        super.setSurface(surface);
    }

    @Override
    public void setDisplay(Object display) {
        if (mediaPlayer != null) {
            try {
                // The value is cast to SurfaceHolder; any other type throws, which is only
                // printed, and the value is still stored.
                mediaPlayer.setDisplay((SurfaceHolder) display);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.setDisplay(display);
    }

    @Override
    public void setDisplayRect2(int left, int top, int width, int height) {
        // ijk player不处理，忽略
    }


    @Override
    public int getCurrentPosition() {
        int position = 0;

        // Reports 0 until prepared; the engine's long position in milliseconds is narrowed to int.
        if (mediaPlayer != null && prepared) {
            position = (int) mediaPlayer.getCurrentPosition();
        }

        return position;
    }

    @Override
    public int getBufferPercent() {
        return super.getBufferPercent();
    }

    /**
     * Null until the first open() and again after releasePlayer().
     */
    private IMediaPlayer mediaPlayer = null;

    // Implements that return the current values of each of these parameteres.
    @Override
    public int getVideoWidth() {
        // 0 means not yet known, so the engine is asked lazily; a nonzero value stays cached until
        // onVideoSizeChanged or the next open().
        if (videoWidth == 0 && mediaPlayer != null) {
            videoWidth = mediaPlayer.getVideoWidth();
        }
        return videoWidth;
    }

    @Override
    public int getVideoHeight() {
        if (videoHeight == 0 && mediaPlayer != null) {
            videoHeight = mediaPlayer.getVideoHeight();
        }
        return videoHeight;
    }

    @Override
    public boolean isPlaying() {
        boolean playing = false;

        if (mediaPlayer != null && prepared) {
            playing = mediaPlayer.isPlaying();
        }

        return playing;
    }

    @Override
    public boolean isPaused() {
        // The local shadows the field, so this reads false until prepared whatever the flag holds;
        // isStopped works the same way.
        boolean paused = false;

        if (mediaPlayer != null && prepared) {
            paused = this.paused;
        }

        return paused;
    }

    @Override
    public boolean isStopped() {
        boolean stopped = false;

        if (mediaPlayer != null && prepared) {
            stopped = this.stopped;
        }

        return stopped;
    }

    @Override
    public boolean isPrepared() {
        boolean prepared = false;

        // Unlike the other queries this needs only an engine, not prepared.
        if (mediaPlayer != null) {
            prepared = this.prepared;
        }

        return prepared;
    }

    /*设置播放位置*/
    @Override
    public void seekTo(int msec) {
        Logger.info(tag, "seekTo");

        // Before preparation the position is stored for onPrepared, and a later call overwrites an
        // earlier one.
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo(msec);
        } else {
            this.seekPosition = msec;
        }
    }


    /**
     * Reads the uri field rather than the argument; any exception from the engine becomes false,
     * which open() routes to onError.
     */
    private boolean applyDataSource(IMediaPlayer player, Uri uri) {
        Logger.debug(tag, "******SetDataSource:" + this.uri.toString());

        try {
            player.setDataSource(this.uri.toString());
            return true;
        } catch (Exception e) {
            Logger.error(tag, "toSetDataSource error:" + e.toString());
            return false;
        }
    }

    /********************************* media player callbacks *********************************/

    /*更新当前缓冲百分比*/
    // IMediaPlayer.OnBufferingUpdateListener
    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        if (eventListener != null) {
            eventListener.onBufferingUpdate(percent);
        }
    }

    /*播发完成回调*/
    // IMediaPlayer.OnCompletionListener
    @Override
    public void onCompletion(IMediaPlayer mp) {
        Logger.debug(tag, "onCompletion");

        // Clears any stored seek; the stopped and prepared flags are left as they are.
        seekPosition = 0;
        if (eventListener != null) {
            eventListener.onCompletion();
        }
    }

    /*异常回调*/
    // IMediaPlayer.OnErrorListener
    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        // Engine codes map to two listener codes: 200 and -1010 give 504, while 100, 1 and any
        // other value give 500. For example, the (0, 0) that open() passes falls to default and
        // yields 500.
        switch (what) {
            case IMediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:  // 200
                Logger.error(tag, "File not valid for progressive playback, extra is " + extra);

                if (eventListener != null) {
                    eventListener.onError(504);
                }
                break;
            case IMediaPlayer.MEDIA_ERROR_SERVER_DIED:  // 100
                Logger.error(tag, "Media Server died, extra is " + extra);

                if (eventListener != null) {
                    eventListener.onError(500);
                }
                break;
            case IMediaPlayer.MEDIA_ERROR_UNKNOWN:      // 1
                Logger.error(tag, "Unknown error, extra is " + extra);

                if (eventListener != null) {
                    eventListener.onError(500);
                }
                break;

            case IMediaPlayer.MEDIA_ERROR_UNSUPPORTED:  // -1010
                if (eventListener != null) {
                    eventListener.onError(504);
                }
                Logger.error(tag, "Codec unsupport, extra is " + extra);
                break;
            default:
                Logger.error(tag, "error what is " + what + "  code is " + extra);
                if (eventListener != null) {
                    eventListener.onError(500);
                }
                break;
        }

        // Every error branch ends in stop(), and returning true reports the error as handled to
        // the engine.
        stop();

        return true;
    }

    /*状态汇报回调*/
    // IMediaPlayer.OnInfoListener
    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        // Only buffering start and end reach the listener; the other codes are just logged.
        switch (what) {
            case IMediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                Logger.error(tag, "Bad interleaving of media file, audio/video are not well-formed, extra is "
                        + extra);
                break;

            case IMediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                Logger.error(tag, "The stream cannot be seeked, extra is " + extra);
                break;

            case IMediaPlayer.MEDIA_INFO_UNKNOWN:
                Logger.warn(tag, "Unknown info, extra is " + extra);
                break;

            case IMediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                Logger.warn(tag, "A new set of metadata is available, extra is " + extra);
                break;

            case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                Logger.info(tag, "Buffering start");

                // getBufferPercent() is -1 here, so the below-100 test always passes and every
                // buffering start is forwarded.
                if (eventListener != null && getBufferPercent() < 100) {
                    eventListener.onBufferingStart();
                }
                break;

            case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                Logger.info(tag, "Buffering end, start play");

                if (eventListener != null) {
                    eventListener.onBufferingEnd();
                }
                break;

            case IMediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                Logger.warn(tag, "It's too complex for the decoder, extra is " + extra);
                break;

            default:
                Logger.info(tag, "Unknown info code: " + what + ", extra is " + extra);
        }

        return true;
    }

    /*prepared*/
    // IMediaPlayer.OnPreparedListener
    @Override
    public void onPrepared(IMediaPlayer mp) {
        Logger.debug(tag, "onPrepared ,isPrepared:" + prepared);

        // prepared is set before the seek below because seekTo only reaches the engine once it is
        // true. Example: seekTo(30000) before preparation stores 30000, which is applied here and
        // then reset to 0.
        prepared = true;
        stopped = false;

        // The engine's long duration in milliseconds is narrowed to int.
        duration = (int) mp.getDuration();

        if (this.seekPosition > 0) {
            seekTo(this.seekPosition);
            seekPosition = 0;
        }

        if (eventListener != null) {
            eventListener.onPrepared();
        }
    }

    /*视频尺寸变化回调*/
    // IMediaPlayer.OnVideoSizeChangedListener
    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
        // Values from the callback replace the cached size, and the listener learns of the change
        // through reset().
        this.videoWidth = width;
        this.videoHeight = height;

        if (eventListener != null) {
            eventListener.reset();
        }
    }


    @Override
    public int getDuration() {
        int duration = 0;

        // Reports 0 for live sources and before preparation.
        if (mediaPlayer != null && prepared && !live) {
            duration = this.duration;
        }

        return duration;
    }


    @Override
    protected void releasePlayer() {

        // The field is cleared first so methods called during teardown find no engine; the engine
        // is stopped only if it is playing, then released.
        if (mediaPlayer != null) {
            IMediaPlayer temp = mediaPlayer;
            mediaPlayer = null;

            if (temp.isPlaying()) {
                temp.stop();
            }

            temp.release();
        }
    }
}

/*
 * Plays a stream URL with IjkMediaPlayer onto a SurfaceView, with a control bar and buttons.
 * initPlayer configures the player, attaches the surface and prepares it asynchronously.
 * onPrepared shows the controls and starts playback only when the target state asks for it.
 * mPlayState moves 0, 1, 2 through preparation, or to -1 on failure. releasePlayer and reset tear
 * down, and the fullscreen button passes the root layout to OnPlayerListener.
 */
package tv.miroro.record.ui.publicroom;

import android.content.pm.ActivityInfo;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.IOException;

import tv.miroro.record.R;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class PublicRoomPlayerBlock implements View.OnClickListener {
    private RelativeLayout mRootLayout;
    private LinearLayout mControlLayout;
    private SurfaceView mSurfaceView;
    private PublicRoomActivity mActivity;
    private String mUrl;
    private OnPlayerListener        mPlayerListener;

    private int mPlayState;
    private int mTargetState;

    private SurfaceHolder.Callback  mSurfaceCallback;
    /**
     * Package-private, like mSurfaceHolder, so a surface callback in this package can rebind the
     * display or see whether a player exists.
     */
    IjkMediaPlayer mMediaPlayer;
    SurfaceHolder                   mSurfaceHolder;

    /**
     * Resets before releasing and nulls the player so initPlayer can build a new one. Hides the
     * control bar even when no player existed.
     */
    private void releasePlayer()
    {
        if (mMediaPlayer != null)
        {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mPlayState = 0;
            mTargetState = 0;
        }

        mControlLayout.setVisibility(View.GONE);
    }

    /**
     * Does nothing without a URL or when a player already exists, so repeated surface creation
     * builds no second player.
     */
    final void initPlayer()
    {
        if (mUrl != null && mMediaPlayer == null)
        {
            mMediaPlayer = new IjkMediaPlayer();

            mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32);

            mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                    "framedrop", 1);

            mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                    "mediacodec", 1);

            // Stops the player from starting by itself once prepared, leaving the decision to
            // onPrepared.
            mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                    "start-on-prepared", 0);

            mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC,
                    "skip_loop_filter", 48L);

            mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                    "max-buffer-size", 0);
            mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                    "min-frames", 20);/* 减少需要获取数据大小，以减少预加载耗时。 */
            mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                    "first-high-water-mark-ms", 100);

            mSurfaceView.getHolder().addCallback(mSurfaceCallback);

            mMediaPlayer
                    .setOnPreparedListener(new IMediaPlayer.OnPreparedListener()
                    {
                        @Override
                        public void onPrepared(IMediaPlayer mp)
                        {
                            mPlayState = 2;

                            mControlLayout.setVisibility(View.VISIBLE);
                            // Playback starts only when mTargetState is 3; otherwise the player
                            // stays prepared with its controls visible.
                            if (mTargetState == 3)
                            {
                                mp.start();
                                mControlLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    });

            try
            {
                    mMediaPlayer.setDataSource(mUrl);

                mMediaPlayer.setDisplay(mSurfaceView.getHolder());
                mMediaPlayer.setScreenOnWhilePlaying(true);
                mMediaPlayer.prepareAsync();

                mPlayState = 1;
            }
            catch (IOException ex)
            {
                Log.w("PublicRoomPlayerBlock", "Unable to open content: " + mUrl,
                        ex);
                releasePlayer();
                // Set after releasePlayer because it resets both states to 0; this order leaves -1
                // to mark the failure.
                mPlayState = -1;
                mTargetState = -1;
            }
        }
    }

    public void reset()
    {
        releasePlayer();
        // Clearing the URL stops initPlayer from recreating a player, for example on the next
        // surface creation.
        mUrl = null;
        mPlayState = 0;
        mTargetState = 0;
        mRootLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v)
    {
        int viewId = v.getId();
        if(viewId == R.id.csrec_sv || viewId == R.id.csrec_btn_play_pause || viewId == R.id.csrec_btn_refresh)
        {

        }
        else if(viewId == R.id.csrec_btn_fullscreen)
        {
            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Switches to fullscreen and sensor-driven landscape, then lets the listener rearrange
            // the root layout.
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

            if(mPlayerListener != null)
            {
                mPlayerListener.onFullscreenRequested(mRootLayout);
            }
        }
        else if(viewId == R.id.csrec_btn_quit_player)
        {
            reset();
        }
    }

    public interface OnPlayerListener
    {
        void onFullscreenRequested(RelativeLayout rootLayout);
    }
}

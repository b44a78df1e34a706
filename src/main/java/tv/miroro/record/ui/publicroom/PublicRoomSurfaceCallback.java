/*
 * Keeps a PublicRoomPlayerBlock's player tied to its surface: on creation it attaches the holder
 * to an existing player or calls initPlayer, and on destruction it detaches the display but keeps
 * the player.
 */
package tv.miroro.record.ui.publicroom;

import android.view.SurfaceHolder;

class PublicRoomSurfaceCallback implements SurfaceHolder.Callback
{
    /**
     * Must be set before the surface is created; both callbacks dereference it directly.
     */
    PublicRoomPlayerBlock playerBlock;

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        playerBlock.mSurfaceHolder = holder;
        if (playerBlock.mMediaPlayer != null)
        {
            playerBlock.mMediaPlayer.setDisplay(holder);
        }
        else
        {
            playerBlock.initPlayer();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h){}

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        playerBlock.mSurfaceHolder = holder;
        if (playerBlock.mMediaPlayer != null)
        {
            playerBlock.mMediaPlayer.setDisplay(null);
        }
    }
}

/*
 * Callbacks a WrapVideoView calls just before it starts or pauses playback.
 */
package tv.miroro.record.common.widget.media;

public interface WrapVideoListener {

    void onPause(WrapVideoView view);

    void onStart(WrapVideoView view);

}

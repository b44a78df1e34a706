package tv.miroro.zues.player;

/** The state changes of a BasePlayer. */
public interface PlayerStateListener {

    void onRelease();

    void onPlay();

    void onPause();

    void onOpen();

    void onPrepared();

    void onBufferingStart();

    void onBufferingEnd();
}

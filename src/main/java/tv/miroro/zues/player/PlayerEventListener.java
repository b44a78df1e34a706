package tv.miroro.zues.player;

/** What a player reports while it plays; KasPlayer hands its engine's reports on to its own listener. */
public interface PlayerEventListener {

    void reset();

    void onBufferingUpdate(int percent);

    void onCompletion();

    void onPrepared();

    void onError(int code);

    void onBufferingStart();

    void onBufferingEnd();

    void onPlay();

    void onPause();

    void onStop();
}

/*
 * Holds one KasPlayer per process, created lazily by getInstance() and torn down by destroy(),
 * after which the next getInstance() builds a new manager and player.
 */
package tv.miroro.zues.player;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/*
* 创建自己专有的播放器
* */
public class PlayEngineManager {
    private final String tag = "PlayEngineMgr";

    private static PlayEngineManager instance = null;

    public PlayEngineManager() {
        IjkMediaPlayer.native_profileEnd();     // 加载Ijk So库
        player = new KasPlayer();
    }

    public static PlayEngineManager getInstance() {
        if (instance == null) {
            instance = new PlayEngineManager();
        }

        return instance;
    }

    public BasePlayer getPlayer() {
        return player;
    }


    /**
     * release() clears the player's listeners and frees its inner engine; the native call is made
     * again afterwards.
     */
    private void releaseEngine() {
        if (player != null) {
            player.release();
            player = null;
        }
        IjkMediaPlayer.native_profileEnd();
    }

    public static void destroy() {
        if (instance != null) {
            instance.releaseEngine();
            instance = null;
        }
    }

    private BasePlayer player = null;


}

/*
 * Holds the app's shared runtime state in one lazily created instance: the current game, user and
 * mic data plus a playing flag. Each starts as a NULL placeholder or false and is replaced through
 * plain setters.
 */
package com.jalvebex.game.mgr;

import com.jalvebex.game.bean.GameBean;
import com.jalvebex.game.bean.GameUser;
import com.jalvebex.game.bean.MicBean;

/**
 * Description : App状态管理类
 */
public class StatusMgr {

    /**
     * Public, so it can be read or replaced directly as well as through getInstance, which creates
     * an instance only when this is null.
     */
    public static StatusMgr instance = null;

    // 游戏内信息
    private GameBean game = GameBean.NULL;

    // 用户信息
    private GameUser user = GameUser.NULL;

    // 麦圈内信息
    private MicBean mic = MicBean.NULL;

    // 是否已经开始游戏
    private boolean playing = false;

    public static StatusMgr getInstance() {
        if (instance == null) {
            instance = new StatusMgr();
        }
        return instance;
    }

    public GameBean getGame() {
        return game;
    }

    public void setGame(GameBean game) {
        this.game = game;
    }

    public GameUser getUser() {
        return user;
    }

    public void setUser(GameUser user) {
        this.user = user;
    }

    public MicBean getMic() {
        return mic;
    }

    public void setMic(MicBean mic) {
        this.mic = mic;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}

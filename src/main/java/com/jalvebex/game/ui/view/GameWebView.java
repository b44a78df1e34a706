package com.jalvebex.game.ui.view;

import android.content.Context;

import com.jalvebex.cachewebview.CacheWebView;

/**
 * The web view a game page runs in. GameView names it after the game ("gameId_package") and has
 * it take cached game files first.
 */
public class GameWebView extends CacheWebView {
    private String gameName;

    public GameWebView(Context context) {
        super(context);
        getSettings().setMediaPlaybackRequiresUserGesture(false);
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getGameName() {
        return gameName;
    }
}

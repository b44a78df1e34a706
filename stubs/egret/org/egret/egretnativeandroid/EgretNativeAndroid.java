// Stand-in for the Egret Native runtime's EgretNativeAndroid (not served here; a game engine with
// native rendering, which is not rebuilt). It gives the game activity an empty root view and
// keeps the native interfaces the app registers; no game runs, so no game calls them.
package org.egret.egretnativeandroid;

import android.content.Context;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.HashMap;
import java.util.Map;

public class EgretNativeAndroid {
    public final Config config = new Config();
    private final FrameLayout rootLayout;
    private final Map<String, INativePlayer.INativeInterface> externalInterfaces = new HashMap<>();
    private String url;

    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
        public String preloadPath;
    }

    public EgretNativeAndroid(Context context) {
        rootLayout = new FrameLayout(context);
    }

    public boolean checkGlEsVersion() {
        return true;
    }

    public boolean initialize(String gameUrl) {
        url = gameUrl;
        return gameUrl != null && !gameUrl.isEmpty();
    }

    public FrameLayout getRootFrameLayout() {
        return rootLayout;
    }

    public void resume() {
    }

    public void pause() {
    }

    public void exitGame() {
        url = null;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface callback) {
        externalInterfaces.put(name, callback);
    }

    public void callExternalInterface(String name, String message) {
    }
}

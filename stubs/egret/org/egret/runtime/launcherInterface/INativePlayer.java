// Stand-in for the Egret Native runtime (not served here; a game engine with native code).
package org.egret.runtime.launcherInterface;

public interface INativePlayer {
    interface INativeInterface {
        void callback(String message);
    }
}

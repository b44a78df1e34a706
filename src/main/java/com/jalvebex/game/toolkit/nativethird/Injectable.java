/*
 * Declares a JavaScript executor with a callback, plus names to skip injecting.
 */
package com.jalvebex.game.toolkit.nativethird;

import android.support.annotation.Keep;

import java.util.Set;

@Keep
public interface Injectable {
    Set<String> namesShouldNotInjected();

    void executeJS(String js, Object callback);
}

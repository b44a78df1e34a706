// Stands in for the VideoClipper library (com.videoclip; not served here): the answer of a clip,
// on the main thread.
package com.videoclip.core.api;

public abstract class ProcessCallback {
    protected abstract void onSuccess(Object... params);

    protected abstract void onFailure(Object... params);
}

/*
 * Receives HttpClient state messages on its own thread and turns them into callbacks, with
 * onSuccess and onFailure required and the rest optional. Terminal states unregister the request
 * from the client's map before dispatch, and cancel mutes every later callback.
 */
package com.sytafen.android.network;

import android.os.Handler;
import android.os.Message;

public abstract class HttpHandler extends Handler {

    protected static final int STATE_SUCCESS = 1;
    protected static final int STATE_FAILURE = 2;
    protected static final int STATE_FINISHED = 3;
    protected static final int STATE_RETRY = 4;
    protected static final int STATE_STARTED = 5;

    /**
     * Set by HttpClient.executeRequest; handleMessage needs it for terminal states.
     */
    protected HttpClient client;

    private boolean cancelled = false;

    public abstract void onSuccess(HttpResponse response);

    public abstract void onFailure(HttpResponse response);

    public void onStart(HttpResponse response) {
    }

    public void onComplete(HttpResponse response) {
    }

    public void onRetry(HttpResponse response) {
    }

    /**
     * Drops queued messages and mutes callbacks; the flag is never reset, so this handler stays
     * silent for any later request too.
     */
    public void cancel() {
        cancelled = true;
        removeCallbacksAndMessages(null);
    }

    @Override
    public void handleMessage(Message msg) {
        int requestId = msg.arg1;

        // Success, failure and finish unregister the id even after cancel; retry and start leave
        // it registered.
        switch (msg.what) {
            case STATE_SUCCESS:
                if (client.requestHandlers.containsKey(requestId))
                    client.requestHandlers.remove(requestId);
                if (!cancelled) onSuccess((HttpResponse) msg.obj);
                break;
            case STATE_FAILURE:
                if (client.requestHandlers.containsKey(requestId))
                    client.requestHandlers.remove(requestId);
                if (!cancelled) onFailure((HttpResponse) msg.obj);
                break;
            case STATE_FINISHED:
                if (client.requestHandlers.containsKey(requestId))
                    client.requestHandlers.remove(requestId);
                if (!cancelled) onComplete((HttpResponse) msg.obj);
                break;
            case STATE_RETRY:
                if (!cancelled) onRetry((HttpResponse) msg.obj);
                break;
            case STATE_STARTED:
                if (!cancelled) onStart((HttpResponse) msg.obj);
                break;
        }
    }
}

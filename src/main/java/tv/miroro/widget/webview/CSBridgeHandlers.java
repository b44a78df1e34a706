/*
 * Registry of bridge handlers keyed by name, backed by one HashMap, with chained register and
 * remove calls. closeView looks up the handler stored under CLOSE_VIEW and runs it.
 */
package tv.miroro.widget.webview;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import tv.miroro.internal.core.logger.AndroidLog;
import tv.miroro.widget.jsbridge.BridgeHandler;

public class CSBridgeHandlers {
    public static final String CLOSE_VIEW = "closeView";
    private final Map<String, BridgeHandler> handlers = new HashMap<>();

    /**
     * Empty keys and null handlers are ignored; registering a different handler under an existing
     * key still replaces it and only logs a debug line.
     */
    public CSBridgeHandlers registerHandler(String handlerKey, BridgeHandler handler) {
        if (TextUtils.isEmpty(handlerKey) || handler == null) {
            return this;
        }
        BridgeHandler bridgeHandler = handlers.get(handlerKey);
        if (bridgeHandler != null && bridgeHandler != handler) {
            AndroidLog.getInstance().d("CSBridgeHandlers", "registerHandler " + handlerKey + " already exists, is this really what you want?");
        }
        handlers.put(handlerKey, handler);
        return this;
    }

    public CSBridgeHandlers removeHandler(String handlerKey) {
        if (!TextUtils.isEmpty(handlerKey)) {
            handlers.remove(handlerKey);
        }
        return this;
    }

    @Nullable
    public BridgeHandler getHandler(String handlerKey) {
        return handlers.get(handlerKey);
    }

    @NonNull
    public Map<String, BridgeHandler> getHandlers() {
        // Returns the live map, so changes made by callers alter this registry directly.
        return handlers;
    }

    /**
     * 关闭当前View
     */
    public void closeView(Object obj) {
        // The argument is ignored; the handler runs with null data and a null callback, so it must
        // accept both, and nothing happens if no handler is registered.
        BridgeHandler handler = handlers.get(CLOSE_VIEW);
        if (handler != null) {
            handler.handle(null, null);
        }
    }
}

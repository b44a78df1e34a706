/*
 * Push bridge contract: it takes messages and raw push data, reports whether push is enabled and
 * supplies an activity. DEFAULT ignores both callbacks, reports push as disabled and returns no
 * activity.
 */
package tv.miroro.poseidon;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

/**
 * 推送桥接接口
 */
public interface CSPushBridge {

    CSPushBridge DEFAULT = new CSPushBridge() {
        @Override
        public void onMessage(Context context, CSMessageInfo messageInfo) {

        }

        @Override
        public void onPushData(Map<String, Object> map) {

        }

        @Override
        public boolean isPushEnabled() {
            return false;
        }

        @Override
        public Activity getActivity() {
            return null;
        }
    };

    void onMessage(Context context, CSMessageInfo messageInfo);

    void onPushData(Map<String, Object> map);

    boolean isPushEnabled();

    Activity getActivity();
}

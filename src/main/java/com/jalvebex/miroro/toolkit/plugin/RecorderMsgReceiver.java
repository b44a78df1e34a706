package com.jalvebex.miroro.toolkit.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

/** Messages the screen recorder broadcasts ("com.jalvebex.miroro.recordermsg"): its text, extra "msg", is shown. */
public class RecorderMsgReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String msg = intent == null ? null : intent.getStringExtra("msg");
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }
}

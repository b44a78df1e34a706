/*
 * Handler on the given Looper that calls getGigeoData on its AkLocation when a message with what 0
 * arrives; other codes are ignored.
 */
package com.ak.base.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class AkLocation$2 extends Handler {
    final AkLocation location;

    AkLocation$2(AkLocation location, Looper looper) {
        super(looper);
        this.location = location;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0: {
                location.getGigeoData();
            }
            break;
        }

    }
}

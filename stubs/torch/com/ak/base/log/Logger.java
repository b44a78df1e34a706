// Stand-in for the Torch ad SDK's logger (com.ak.base.log; not served): debug lines go to logcat.
package com.ak.base.log;

import android.util.Log;

public class Logger {
    public static void debug(String message) {
        Log.d("Torch", message);
    }
}

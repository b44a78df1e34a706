/*
 * Hosts an Activity whose behaviour comes from an ActivityBridge that Core builds from the integer
 * "type" intent extra. Each lifecycle callback calls super first and then the bridge, if there is
 * one. Key events go to the bridge alone. onDestroy also clears views held by InputMethodManager
 * that belong to this activity, so those views do not outlive it.
 */
package com.ak.torch.shell.landingpage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ak.base.log.Logger;
import com.ak.torch.common.bridge.ActivityBridge;
import com.ak.torch.core.Core;

import java.lang.reflect.Field;

public class TorchActivity extends Activity {
    /**
     * Null when the type extra is missing or Core returned no bridge, which is why every callback
     * checks it first.
     */
    private ActivityBridge activityBridge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 means the extra is absent. Finishing and returning early skips Core.init, so the
        // bridge stays null and the later callbacks only call super.
        int type = getIntent().getIntExtra("type", -1);
        if (type == -1) {
            finish();
            return;
        }
        Core.init();
        this.activityBridge = Core.createActivityBridge(type);
        if (this.activityBridge != null) {
            // The activity is attached before the bridge's onCreate runs, so the bridge can
            // already use it there.
            this.activityBridge.setActivity((Activity) this);
        }
        if (this.activityBridge != null) {
            this.activityBridge.onCreate(savedInstanceState);
        }
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (this.activityBridge != null) {
            this.activityBridge.onRestoreInstanceState(savedInstanceState);
        }
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.activityBridge != null) {
            this.activityBridge.onSaveInstanceState(outState);
        }
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (this.activityBridge != null) {
            this.activityBridge.onNewIntent(intent);
        }
    }

    protected void onResume() {
        super.onResume();
        if (this.activityBridge != null) {
            this.activityBridge.onResume();
        }
    }

    protected void onPause() {
        super.onPause();
        if (this.activityBridge != null) {
            this.activityBridge.onPause();
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.activityBridge != null) {
            this.activityBridge.onConfigurationChanged(newConfig);
        }
    }

    public void onLowMemory() {
        super.onLowMemory();
        if (this.activityBridge != null) {
            this.activityBridge.onLowMemory();
        }
    }

    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (this.activityBridge != null) {
            this.activityBridge.onTrimMemory(level);
        }
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        // With a bridge present, super.dispatchKeyEvent is not called, so the bridge alone decides
        // whether the event is consumed.
        return this.activityBridge != null ? this.activityBridge.dispatchKeyEvent(event) : super.dispatchKeyEvent(event);
    }

    protected void onStart() {
        super.onStart();
        if (this.activityBridge != null) {
            this.activityBridge.onStart();
        }
    }

    protected void onRestart() {
        super.onRestart();
        if (this.activityBridge != null) {
            this.activityBridge.onRestart();
        }
    }

    protected void onStop() {
        super.onStop();
        if (this.activityBridge != null) {
            this.activityBridge.onStop();
        }
    }

    protected void onDestroy() {
        // The bridge is torn down before the reflection cleanup and before super.onDestroy.
        if (this.activityBridge != null) {
            this.activityBridge.onDestroy();
        }
        if (this != null) {
            // Clear views held by InputMethodManager so this activity can be collected
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                // These are private InputMethodManager field names. If one is missing on a device,
                // the exception is caught for that field and the loop goes on to the next.
                String[] arr = new String[]{"mCurRootView", "mServedView", "mNextServedView"};
                for (String param : arr) {
                    try {
                        Field declaredField = inputMethodManager.getClass().getDeclaredField(param);
                        if (!declaredField.isAccessible()) {
                            declaredField.setAccessible(true);
                        }
                        Object obj = declaredField.get(inputMethodManager);
                        if (obj != null && (obj instanceof View)) {
                            View view = (View) obj;
                            // A view from another context ends the whole loop, so the fields after
                            // it are left as they are.
                            if (view.getContext() != this) {
                                Logger.debug("fixInputMethodManagerLeak break, context is not suitable, get_context=" + view.getContext() + " dest_context=" + this);
                                break;
                            } else {
                                declaredField.set(inputMethodManager, null);
                            }
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }
        }
        super.onDestroy();
    }
}

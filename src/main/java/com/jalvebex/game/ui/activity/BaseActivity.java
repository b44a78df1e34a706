/*
 * Finishes a newly created activity unless its class is named MiroRoTV or the app-wide
 * ActivityLog.inited flag is set with no saved state. It also disposes the Rx subscriptions that
 * subclasses add to disposables on destroy, and reports resume and pause to the GameManager
 * activity monitor. Calling finish() does not stop a subclass's onCreate, so code after
 * super.onCreate still runs.
 */
package com.jalvebex.game.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.jalvebex.game.ActivityLog;
import com.jalvebex.game.core.GameManager;

import io.reactivex.disposables.CompositeDisposable;

import tv.miroro.zues.utils.Logger;

public class BaseActivity extends AppCompatActivity {


    // Activity销毁时，清除订阅
    protected final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Taken from the runtime class, so it holds the subclass name that the startup check compares
     * against.
     */
    protected final String simpleName = this.getClass().getSimpleName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Startup continues only for MiroRoTV, or when ActivityLog.inited is set and there is no
        // saved state. A restored instance is finished even when inited.
        if (simpleName.equals("MiroRoTV") || (ActivityLog.inited && savedInstanceState == null)) {
            return;
        }
        Log.e("dbg", "oncreate finish");
        finish();
        Logger.e(simpleName, "finish activity, MiroroTVApp not inited");
    }


    @Override
    protected void onDestroy() {
        // Disposed before super.onDestroy so no subscription callback reaches a destroyed
        // activity.
        disposables.dispose();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 游戏界面除外
        if (!getClass().getSimpleName().equals("GameHotelGameActivity") && !getClass().getSimpleName().equals("X5GameActivity")) {
            GameManager.getInstance().getActivityMonitor().onActivityResumed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause is reported for every subclass, including the two game screens left out of the
        // resume report above.
        GameManager.getInstance().getActivityMonitor().onActivityPaused(this);
    }


}

package com.jalvebex.game.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.jalvebex.game.mgr.GameHotelMgr;

import io.reactivex.disposables.CompositeDisposable;

import tv.miroro.zues.utils.KasLog;

public class BaseActivity extends AppCompatActivity
{

    /** Dispose all rx operation ,when activity destroyed **/
    protected final CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    /**
     * This is the simple name of the runtime subclass, so the checks below see the concrete
     * activity's name.
     */
    protected final String TAG = getClass().getSimpleName();

    protected Context mContext;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mContext = this;

        // Every activity except one named MiroRoTV closes itself when the game hotel manager is
        // not initialized. finish() only schedules the close, so subclass code after
        // super.onCreate still runs.
        if (!TAG.equals("MiroRoTV") && !GameHotelMgr.initialized) {
            Log.e("xnm","oncreate finish");
            finish();
            KasLog.e(TAG, "finish activity, Game hotel manager is not inited");
        }
    }

    @Override
    protected void onDestroy()
    {

        /**
         * 清楚所有的rx回调
         */
        mCompositeDisposable.dispose();

        super.onDestroy();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        String activityName = getClass().getSimpleName();
        // The three game activities skip the resume report, but onPause below still reports for
        // every activity.
        if (!"GameHotelGameActivity".equals(activityName) && !"X5GameActivity".equals(activityName)  && !"EgretGameActivity".equals(activityName)) {
            GameHotelMgr.getInstance().getHotelService().onActivityResumed();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        GameHotelMgr.getInstance().getHotelService().onActivityPaused(this);
    }

}

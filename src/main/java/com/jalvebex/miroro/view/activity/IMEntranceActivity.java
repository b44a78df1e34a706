/*
 * Hosts the IM entrance fragment in a window whose top band is see-through and whose lower part is
 * filled with the background color. initView builds the layered window background and adds the
 * fragment once, passing it the ImEvent from the launching intent and the band height. Later
 * intents do not create a new fragment; their ImEvent is posted on the bus instead. Back presses
 * and touch-downs go to the fragment first, and the fragment's close callback finishes the
 * activity. On destroy, the FloatIMIconMgr instance is released if one exists.
 */
package com.jalvebex.miroro.view.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.BusProvider;
import com.jalvebex.miroro.base.bus.events.ImEvent;
import com.jalvebex.miroro.im.widget.floatwindow.FloatIMIconMgr;
import com.jalvebex.miroro.utils.KasLog;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.utils.SystemBarUtil;
import com.jalvebex.miroro.view.base.BaseActivity;
import com.jalvebex.miroro.view.fragment.IMEntranceFragment;

import tv.miroro.record.utils.MiroRoLuUtils;

public class IMEntranceActivity extends BaseActivity
{
    /**
     * Created once in initView and then kept, so the null checks in the key and touch handlers
     * cover events that arrive before it exists.
     */
    private IMEntranceFragment fragment;

    @Override
    protected void onDestroy()
    {
        KasLog.log(tag, "onDestroy()<---");
        // getInstance can return null here, so release is called only when a manager exists, and
        // before super.onDestroy.
        FloatIMIconMgr mgr = FloatIMIconMgr.getInstance();
        if(mgr!=null)
        {
            mgr.release();
        }
        super.onDestroy();
        KasLog.log(tag, "onDestroy()--->");
    }

    @Override
    public void initView()
    {
        setContentView(R.layout.im_activity_entrance);
        // The band is a quarter of the screen width: a 1080 px wide screen gives 270. Adding a 72
        // px status bar gives px = 342.
        int spaceHeight = KasUtil.getScreenSize(context).x/4;
        int statusHeight = SystemBarUtil.getStatusBarHeight(context);
        int px = spaceHeight+statusHeight;
        Drawable[] layers = new Drawable[2];
        layers[0] = new ColorDrawable(getResources().getColor(R.color.transparent));
        layers[1] = new ColorDrawable(getResources().getColor(R.color.background));
        LayerDrawable layerDrawable = new LayerDrawable(layers);
        layerDrawable.setLayerInset(0, 0, 0, 0, 0);
        // Layer 0 is transparent over the whole window, and layer 1 is inset px from the top. So
        // with px = 342, the top 342 px show what lies behind and the colored background starts
        // below them.
        layerDrawable.setLayerInset(1, 0, px, 0, 0);
        getWindow().setBackgroundDrawable(layerDrawable);
        // Stops a repeated initView from adding a second fragment to the container.
        if (fragment == null)
        {
            Intent intent = getIntent();
            ImEvent event = (ImEvent) intent.getParcelableExtra("imevent");
            fragment = new IMEntranceFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("imevent",event);
            // The fragment receives only the quarter-width band. The window inset above also adds
            // the status bar height.
            bundle.putInt("spaceHeight",spaceHeight);
            bundle.putInt("background",R.drawable.im_space_mask);
            fragment.setArguments(bundle);
            fragment.setCloseListener(new IMEntranceFragment.CloseListener()
            {
                @Override
                public void onClose()
                {
                    finish();
                }
            });
            getSupportFragmentManager().beginTransaction().add(R.id.im_home_container, fragment)
                    .show(fragment).commit();
        }
    }

    @Override
    public void initData()
    {

    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // The activity is reused here, so the new event is posted on the bus for subscribers
        // rather than given to a fresh fragment. An exception while reading the extra leaves event
        // null, and then nothing is posted.
        ImEvent event = null;
        try
        {
            event = (ImEvent) intent.getParcelableExtra("imevent");
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        if(event!=null)
        {
            BusProvider.post(event);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if(keyCode==KeyEvent.KEYCODE_BACK)
        {
            // Back is consumed only when the fragment reports it handled it; otherwise the default
            // handling runs.
            if(fragment!=null&&fragment.handleKeyEvent(keyCode,event))
            {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish()
    {
        super.finish();
        // Applied after super.finish, so every finish path, including the fragment's close
        // callback, gets the same exit transition.
        MiroRoLuUtils.applyTransition(this, false, 80);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        boolean b = false;
        try
        {
            // Only ACTION_DOWN is shown to the fragment, and before normal dispatch. Its result is
            // ignored, so the event still reaches the views. If dispatch throws, the exception is
            // swallowed and false is returned.
            if(ev.getAction()== MotionEvent.ACTION_DOWN)
            {
                if(fragment!=null)
                    fragment.handleTouchEvent(ev);
            }
            b = super.dispatchTouchEvent(ev);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        return b;
    }
}

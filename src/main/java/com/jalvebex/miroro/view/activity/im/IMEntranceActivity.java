/*
 * Shows a fragment as a sheet over a partly see-through window and sends its events into the
 * fragment. The window background has two layers: a clear band at the top, as tall as a quarter of
 * the screen width plus the status bar, and the opaque background color below it. The fragment
 * gets the intent's "imevent", that band height and a mask drawable, and a tap on the blank area
 * finishes the activity. Later intents post their event on the bus. Back keys and touch-down
 * events reach the fragment first.
 */
package com.jalvebex.miroro.view.activity.im;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.events.ImEvent;
import com.jalvebex.miroro.im.widget.floatwindow.FloatIMIconMgr;
import com.jalvebex.miroro.view.base.BaseActivity;
import com.jalvebex.miroro.view.fragment.im.IMEntranceFragment;

import tv.miroro.record.utils.CommonUtils;
import tv.miroro.rxgalleryfinal.RxGalleryFinalManage;
import tv.miroro.zues.bus.RxBusHelper;
import tv.miroro.zues.utils.DeviceUtils;
import tv.miroro.zues.utils.Logger;
import tv.miroro.zues.utils.systemBar.StatusBarUtils;

public class IMEntranceActivity extends BaseActivity {
    private IMEntranceFragment entranceFragment;

    @Override
    protected int getLayoutId() {
        // No layout id is returned here because initView calls setContentView itself.
        return 0;
    }

    @Override
    public void initView() {
        setContentView(R.layout.im_activity_entrance);

        // The band height comes from the screen width. On a screen 1080 pixels wide the band is
        // 270; with a status bar of 72 the opaque layer starts 342 pixels down.
        int spaceHeight = DeviceUtils.getScreenSize(mContext).x / 4;
        int statusBarHeight = StatusBarUtils.getStatusBarHeight(mContext);
        Drawable[] array = new Drawable[]{
                new ColorDrawable(getResources().getColor(R.color.transparent)),
                new ColorDrawable(getResources().getColor(R.color.background))
        };
        LayerDrawable layerDrawable = new LayerDrawable(array);
        layerDrawable.setLayerInset(0, 0, 0, 0, 0);
        // Only the background layer is pushed down, so the top band shows what lies behind this
        // window.
        layerDrawable.setLayerInset(1, 0, spaceHeight + statusBarHeight, 0, 0);
        getWindow().setBackgroundDrawable(layerDrawable);
        // The null check keeps a second copy of the fragment from being added while this instance
        // holds one.
        if (entranceFragment == null) {
            ImEvent imEvent = getIntent().getParcelableExtra("imevent");
            entranceFragment = new IMEntranceFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("imevent", imEvent);
            bundle.putInt("spaceHeight", spaceHeight);
            bundle.putInt("background", R.drawable.im_space_mask);
            entranceFragment.setArguments(bundle);
            entranceFragment.setCallback(new IMEntranceFragment.BlankClickListener() {
                @Override
                public void onBlankClick() {
                    finish();
                }
            });
            getSupportFragmentManager().beginTransaction().add(R.id.im_home_container, entranceFragment).show(entranceFragment).commit();
        }
    }

    @Override
    public void initData() {

    }

    @Override
    protected void onDestroy() {
        Logger.debug(TAG, "onDestroy()<---");
        // getInstance can return null, so show is called only on a real manager.
        FloatIMIconMgr tip = FloatIMIconMgr.getInstance();
        if (tip != null) {
            tip.show();
        }
        // This is cleared before super.onDestroy so key and touch handlers stop forwarding to a
        // fragment that is being torn down.
        entranceFragment = null;
        super.onDestroy();
        Logger.debug(TAG, "onDestroy()--->");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the chat's picture menu (camera, gallery) picks through the gallery manager
        RxGalleryFinalManage.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ImEvent imEvent = null;
        // A failed parcel read is logged and treated the same as having no event.
        try {
            imEvent = intent.getParcelableExtra("imevent");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (imEvent != null) {
            // The running fragment gets the new event through the bus rather than being rebuilt.
            RxBusHelper.post(imEvent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && entranceFragment != null) {
            // When the fragment returns true, the key is consumed and the activity stays open.
            if (entranceFragment.handleBackKey(keyCode, event)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // A page's own back button (BaseFragment.goBack) goes the back key's way: an open overlay closes first.
        if (entranceFragment == null || !entranceFragment.handleBackKey(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))) {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The transition is applied after each finish, including the one from the blank-area tap.
        CommonUtils.applyActivityTransition(this, false, Gravity.BOTTOM);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            // Only ACTION_DOWN goes to the fragment, and normal dispatch still follows it.
            if (ev.getAction() == MotionEvent.ACTION_DOWN && entranceFragment != null) {
                entranceFragment.handleTouchEvent(ev);
            }

            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
            // An exception during dispatch is logged and the event is reported as not handled.
            return false;
        }
    }
}

/*
 * Hosts IMEntranceFragment in a window whose background is split into two color layers: the first
 * fills the window and the second starts below a top band as tall as the status bar plus a quarter
 * of the screen width. The fragment receives the event from the launching intent and that band
 * height; later intents post their event on the bus instead of rebuilding the fragment. Back keys,
 * touch downs and gallery results are routed to the image pager, the fragment or the gallery
 * library, and the fragment's close listener finishes the activity with a bottom exit animation.
 */
package tv.miroro.athena.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;


import tv.miroro.athena.R;
import tv.miroro.athena.model.event.IMEvent;
import tv.miroro.athena.ui.base.IMBaseActivity;
import tv.miroro.athena.ui.fragment.IMEntranceFragment;
import tv.miroro.rxgalleryfinal.RxGalleryFinalManage;
import tv.miroro.zues.bus.RxBusHelper;
import tv.miroro.zues.utils.AppUtils;
import tv.miroro.zues.utils.KasLog;
import tv.miroro.zues.utils.systemBar.SystemBarUtil;
import com.jalvebex.miroro.widget.photoview.PhotoViewPager;

public class IMEntranceActivity extends IMBaseActivity {

    private IMEntranceFragment entranceFragment;
    private PhotoViewPager imageViewPager;

    protected int setStatusBar() {
        return 0;
    }

    @Override
    public void initView() {
        setContentView(R.layout.im_activity_entrance);

        // Example: on a screen 1080 px wide, spaceHeight is 270; it is also passed to the fragment
        // so its content lines up with the second layer.
        int spaceHeight = AppUtils.getScreenSize(mContext).x / 4;
        int statusBarHeight = SystemBarUtil.getStatusBarHeight(mContext);

        Drawable[] drawables = new Drawable[2];
        drawables[0] = new ColorDrawable(getResources().getColor(R.color.im_transparent_50_black));
        drawables[1] = new ColorDrawable(getResources().getColor(R.color.im_background));
        LayerDrawable layerDrawable = new LayerDrawable(drawables);
        layerDrawable.setLayerInset(0, 0, 0, 0, 0);
        // Insetting only the top of layer 1 leaves layer 0 visible in the band above it.
        layerDrawable.setLayerInset(1, 0, statusBarHeight + spaceHeight, 0, 0);
        getWindow().setBackgroundDrawable(layerDrawable);

        // Guards against adding a second fragment if initView runs again while the field is still
        // set.
        if (entranceFragment == null) {
            IMEvent imEvent = getIntent().getParcelableExtra("imevent");
            entranceFragment = new IMEntranceFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("imevent", imEvent);
            bundle.putInt("spaceHeight", spaceHeight);
            bundle.putInt("background", 0);
            entranceFragment.setArguments(bundle);
            // Closing from the fragment finishes the activity, which triggers the exit animation
            // in finish.
            entranceFragment.setCloseListener(new IMEntranceFragment.CloseListener() {
                @Override
                public void onClose() {
                    finish();
                }
            });
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.im_home_container, entranceFragment)
                    .show(entranceFragment)
                    .commit();
        }

        imageViewPager = (PhotoViewPager) findViewById(R.id.expand_image);
    }

    @Override
    public void initData() {
    }

    @Override
    protected void onDestroy() {
        KasLog.debug(TAG, "onDestroy()<---");

        entranceFragment = null;
        super.onDestroy();
        KasLog.debug(TAG, "onDestroy()--->");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the window background is recomputed for the new width; the fragment keeps the
        // spaceHeight it was given at creation.
        int spaceHeight = AppUtils.getScreenSize(mContext).x / 4;
        int statusBarHeight = SystemBarUtil.getStatusBarHeight(mContext);

        Drawable[] drawables = new Drawable[2];
        drawables[0] = new ColorDrawable(getResources().getColor(R.color.im_transparent_50_black));
        drawables[1] = new ColorDrawable(getResources().getColor(R.color.im_background));
        LayerDrawable layerDrawable = new LayerDrawable(drawables);
        layerDrawable.setLayerInset(0, 0, 0, 0, 0);
        layerDrawable.setLayerInset(1, 0, statusBarHeight + spaceHeight, 0, 0);
        getWindow().setBackgroundDrawable(layerDrawable);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        IMEvent event = null;
        // Reading the parcel may throw; the exception is printed and nothing is posted.
        try {
            event = intent.getParcelableExtra("imevent");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (event != null) {
            // Delivered to the existing fragment via the bus rather than by recreating it.
            RxBusHelper.post(event);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes first to the image pager, then to the fragment; if either consumes it the key
        // is handled, otherwise default handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && ((imageViewPager != null && imageViewPager.onBackPressed()) || (entranceFragment != null && entranceFragment.onKeyDown(keyCode, event)))) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the custom exit animation on every finish, including the fragment's close
        // callback.
        overridePendingTransition(android.R.anim.fade_in, R.anim.im_activity_transition_exit_bottom);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            // Touch downs while the image pager is shown are not passed to the fragment.
            if (ev.getAction() == MotionEvent.ACTION_DOWN && (imageViewPager != null && imageViewPager.isShown())) {
                return super.dispatchTouchEvent(ev);
            } else {
                if (ev.getAction() == MotionEvent.ACTION_DOWN && entranceFragment != null) {
                    entranceFragment.handleTouchEvent(ev);
                }
                return super.dispatchTouchEvent(ev);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only when dispatching threw.
        return false;
    }

    @Override
    protected void showFloatIcon() {

    }

    @Override
    protected void hideFloatIcon() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only these request codes are handed to the gallery library.
        if (requestCode == 2012 || requestCode == 2011 || requestCode == 69) {
            RxGalleryFinalManage.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected String[] needPermissions() {
        String permissions[];
        // READ_EXTERNAL_STORAGE exists from API 16; older devices request READ_PHONE_STATE in its
        // place.
        if (Build.VERSION.SDK_INT >= 16) {
            permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
        } else {
            permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO};
        }
        return permissions;
    }
}

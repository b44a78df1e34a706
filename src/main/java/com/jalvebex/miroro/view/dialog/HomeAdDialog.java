/*
 * Shows an advertising ListItem as a dialog in a home, room or side form chosen by the type
 * argument. The caller builds it with newInstance, sets the item with setAdItem, then calls
 * loadAndShow. That call checks AdManager.canShow, downloads the cover to disk, and only then
 * shows the dialog on the main thread. onStart sizes the cover and tag from the screen. showAd
 * loads the cover, reports the impression and may start an auto-close timer. A cover click opens
 * the item with the recorded touch points, and onDestroy releases the download, the timer and
 * pending tasks.
 */
package com.jalvebex.miroro.view.dialog;

import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.datasource.DataSource;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.ad.AdManager;
import com.jalvebex.miroro.constants.ListItem;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.view.base.BaseDialog;
import com.jalvebex.miroro.widget.ItemTagView;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.zues.toolkit.rx.RxExecutor;
import com.hwangjr.rxbus.thread.EventThread;
import tv.miroro.widget.res.Res;
import tv.miroro.zues.utils.AppUtils;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.FrescoUtils;

/**
 * 首页广告弹窗
 */
public class HomeAdDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Values of the type argument. Only TYPE_ROOM switches the layout, and any value other than
     * room or side gets the home sizes.
     */
    public static final int TYPE_HOME = 1;
    public static final int TYPE_ROOM = 2;
    public static final int TYPE_SIDE = 3;
    private FrescoThumbnailView coverView;
    private ItemTagView tagView;
    private ImageView closeView;
    private ListItem adItem;
    private int adWidth;
    private int adHeight;
    private DataSource<Void> loadingSource;
    private Disposable timerDisposable = null;
    /**
     * While true, a finished cover download no longer shows the dialog.
     */
    public boolean dismissed = false;
    private int adType;
    /**
     * -999 marks a coordinate that has not been captured yet. The cover's touch listener
     * overwrites these, and the click sends them on.
     */
    private int downX = -999, downY = -999, upX = -999, upY = -999;
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * The item and type go into the arguments Bundle. onCreate reads back only the type; adItem
     * itself comes from setAdItem.
     */
    public static HomeAdDialog newInstance(ListItem mDataInfo, int type) {
        Bundle args = new Bundle();
        HomeAdDialog f = new HomeAdDialog();
        args.putSerializable("mDataInfo", mDataInfo);
        args.putInt("type", type);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adType = getArguments().getInt("type");
    }

    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The home layout is inflated first and replaced for TYPE_ROOM. Both layouts must contain
        // iv_ad, iv_icon and iv_close.
        View v = inflater.inflate(R.layout.dialog_home_ad, container, false);
        if (adType == TYPE_ROOM) {
            v = inflater.inflate(R.layout.dialog_room_ad, container, false);
        }
        coverView = (FrescoThumbnailView) v.findViewById(R.id.iv_ad);
        tagView = (ItemTagView) v.findViewById(R.id.iv_icon);
        closeView = (ImageView) v.findViewById(R.id.iv_close);
        closeView.setOnClickListener(this);
        coverView.setOnClickListener(this);
        coverView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                if (action == MotionEvent.ACTION_DOWN) {
                    downX = (int) event.getX();
                    downY = (int) event.getY();
                } else if (action == MotionEvent.ACTION_UP) {
                    upX = (int) event.getX();
                    upY = (int) event.getY();
                }
                // Returning false leaves the event unconsumed, so the cover's click listener still
                // fires after the press points are recorded.
                return false;
            }
        });
        return v;
    }

    @Override
    public void showAd(View view) {
        coverView.setAnimated(true);
        // With no item, nothing is loaded or reported, though animation has already been enabled.
        if (adItem == null) {
            return;
        }
        coverView.loadImage(adItem.mCover, Res.getDefaultPlaceholder(), adWidth, adHeight);
        tagView.bindView(adItem);
        if (adItem != null && context != null) {
            AdManager.getInstance().reportShow(adItem);
        }
        // intervalRange emits mAutoCloseTime values one second apart, starting at once. Values and
        // errors are ignored, and only completion dismisses. For example, 5 gives values at 0 to 4
        // s and dismissal right after the last one. dismissAllowingStateLoss still works after the
        // host has saved its state.
        if (adItem.mAutoCloseTime > 0) {
            timerDisposable = Flowable.intervalRange(0, adItem.mAutoCloseTime, 0, 1, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            new Consumer<Long>() {
                                @Override
                                public void accept(Long aLong) throws Exception {

                                }
                            }
                            , new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {

                                }
                            }
                            , new Action() {
                                @Override
                                public void run() throws Exception {
                                    dismissAllowingStateLoss();
                                }
                            }
                    );
        }


    }

    @Override
    public void onStart() {
        super.onStart();
        // Sizes scale the screen width against a 720-wide design. On a 1080 px wide screen, home
        // gets width 864, height 1080 * 1066 / 720 = 1599 and size 1200.
        Point point = AppUtils.getScreenSize(getActivity());
        adWidth = (int) (point.x * 0.8);
        adHeight = point.x * 1066 / 720;
        int size = point.x * 800 / 720;
        if (adType == TYPE_ROOM) {
            // Room width comes from screen height instead: 62.5% of it times 4/3. A 1080 px height
            // gives 675 * 4 / 3 = 900.
            adWidth = (int) (point.y * 0.625) * 4 / 3;
            adHeight = point.x * 600 / 1280;
            size = point.x * 450 / 1280;
        } else if (adType == TYPE_SIDE) {
            adWidth = (int) (point.x * 0.83);
            adHeight = point.x * 600 / 720;
            size = point.x * 450 / 720;
        }
        // AdManager may lay out the cover itself. A result of 0 falls back to fixed shapes, width
        // to height 3:4 for home and 4:3 for room and side. The adWidth recomputed here is the one
        // showAd later loads with.
        int result = AdManager.getInstance().layoutAdView(adItem, coverView, adWidth, adHeight, size);
        if (result == 0) {
            adWidth = (int) (point.x * 0.8);
            int coverHeight = adWidth * 4 / 3;
            if (adType == TYPE_ROOM) {
                coverHeight = (int) (point.y * 0.625);
                adWidth = coverHeight * 4 / 3;
            } else if (adType == TYPE_SIDE) {
                adWidth = (int) (point.x * 0.833);
                coverHeight = adWidth * 3 / 4;
            }
            // The cast requires the cover to sit in a RelativeLayout in both layouts.
            RelativeLayout.LayoutParams coverParams = (RelativeLayout.LayoutParams) coverView.getLayoutParams();
            coverParams.width = adWidth;
            coverParams.height = coverHeight;
            coverView.setLayoutParams(coverParams);
        }

        if (null != adItem && null != adItem.mAdExtraInfo) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tagView.getLayoutParams();
            // Code 1 puts the tag at the parent's top-left, 2 at the cover's right edge and parent
            // top, 3 at the cover's bottom-right, and 4 at the parent's left and cover bottom,
            // each with a 10dp side margin. Any other code keeps the layout's own rules.
            switch (adItem.mAdExtraInfo.mDisplayTagLocation) {
                case 1:
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    layoutParams.setMargins(AppUtils.dp2px(context, 10), 0, 0, 0);
                    break;
                case 2:
                    layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.iv_ad);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    layoutParams.setMargins(0, 0, AppUtils.dp2px(context, 10), 0);
                    break;
                case 3:
                    layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.iv_ad);
                    layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.iv_ad);
                    layoutParams.setMargins(0, 0, AppUtils.dp2px(context, 10), 0);
                    break;
                case 4:
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.iv_ad);
                    layoutParams.setMargins(AppUtils.dp2px(context, 10), 0, 0, 0);
                    break;
                default:
                    break;
            }
            tagView.setLayoutParams(layoutParams);
        }
    }

    public void setAdItem(ListItem adItem) {
        this.adItem = adItem;
    }

    public void loadAndShow(final FragmentManager fragmentManager, final String tag, final FrescoUtils.LoadToDishCallback callback) {
        // Nothing happens, and the callback is not called, when there is no item, no extra info,
        // or AdManager refuses for this code and interval. loadingSource is kept so onDestroy can
        // close it.
        if (null != adItem && adItem.mAdExtraInfo != null && AdManager.getInstance().canShow(adItem.mAdExtraInfo.mCode, adItem.mAdExtraInfo.mIntervalTime)) {
            loadingSource = FrescoUtils.loadToDisk(adItem.mCover, context, new FrescoUtils.LoadToDishCallback() {
                @Override
                public void onSuccess() {
                    // Showing is posted to the main thread, and the task joins disposables so
                    // onDestroy can cancel it.
                    RxExecutor.post(disposables, EventThread.MAIN_THREAD, new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSuccess();
                            }
                            // The callback hears of success even when dismissed then stops the
                            // show.
                            if (!dismissed) {
                                HomeAdDialog.this.show(fragmentManager, tag);
                            }
                        }
                    });
                }

                @Override
                public void onFailure() {
                    // Failure goes to the callback on the calling thread, and the dialog is not
                    // shown.
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                // The timer is stopped first so its completion cannot dismiss a second time. The
                // close is reported only when an item and a context exist.
                if (null != timerDisposable && !timerDisposable.isDisposed()) {
                    timerDisposable.dispose();
                }
                timerDisposable = null;
                dismissAllowingStateLoss();
                if (adItem != null && context != null) {
                    AdManager.getInstance().reportClose(adItem);
                }
                break;
            case R.id.iv_ad:
                if (adItem != null && context != null) {
                    // Coordinates are sent as strings. Any still at -999 were never captured.
                    JSONObject extraInfo = new JSONObject();
                    try {
                        extraInfo.put("__DOWN_X__", String.valueOf(downX));
                        extraInfo.put("__DOWN_Y__", String.valueOf(downY));
                        extraInfo.put("__UP_X__", String.valueOf(upX));
                        extraInfo.put("__UP_Y__", String.valueOf(upY));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    KasUtil.openListItem(context, adItem, extraInfo);
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != loadingSource) {
            loadingSource.close();
            loadingSource = null;
        }
        if (null != timerDisposable && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
        }
        timerDisposable = null;
        disposables.clear();
        adItem = null;
    }
}

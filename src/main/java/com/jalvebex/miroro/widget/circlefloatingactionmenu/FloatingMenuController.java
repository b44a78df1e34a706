/*
 * Builds a floating center button with a circle menu around it and routes each item's click to a
 * screen, after login, platform and service-state checks. The constructor order matters:
 * loadDimensions fills the sizes that createCenterButton uses, and createCenterButton must finish
 * before createSubButtons, because the menu builder takes centerButton. The menu's state listener
 * swaps the center icon on open and close. showCloseIcon also raises the animating flag for 400
 * ms, and during that time the record and dynamic items ignore taps. The flag is shared with the
 * click handlers.
 */
package com.jalvebex.miroro.widget.circlefloatingactionmenu;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvebex.miroro.MiroRoTV;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.prefs.Navigator;

import tv.miroro.record.RtcService;
import tv.miroro.record.ScreenRecorderService;
import tv.miroro.zues.OnViewClickListener;
import tv.miroro.zues.toolkit.rx.RxExecutor;
import com.hwangjr.rxbus.thread.EventThread;
import tv.miroro.zues.utils.ToastUtils;

/**
 * Owns the center button and the circle menu around it, with four primary items and two secondary
 * pairs that open from the record and dynamic items. The context must be a MiroRoTV, because
 * onMenuClosed casts it to that.
 */
public class FloatingMenuController {

    /**
     * Set by both icon swaps and cleared only by the delayed runnable in showCloseIcon, 400 ms
     * after the menu opens; the record and dynamic handlers return early while it is true.
     */
    boolean animating = false;
    private Context context;
    private FloatingActionButton centerButton;
    private CircleMenu menu;
    private int redButtonSize;
    private int redButtonContentSize;
    private int actionButtonSize;
    private int redMenuRadius;
    private int subButtonSize;
    private int subButtonWidth;
    private int subButtonHeight;

    /**
     * The context is kept for the controller's lifetime and used by every click handler, so it
     * must live as long as the menu.
     */
    public FloatingMenuController(Context context) {
        this.context = context;

        loadDimensions();
        createCenterButton();
        createSubButtons();
    }

    /**
     * After this, closeIfOpen returns false because centerButton is null, but setExpanded must not
     * be called, since menu is null.
     */
    public void destroy() {
        if (centerButton != null) {
            centerButton.destroy();
        }
        if (menu != null) {
            menu.destroy();
        }
        menu = null;
        centerButton = null;
        context = null;
    }

    /**
     * Returns true only when an open menu was told to close with animation, so the caller can tell
     * the request was handled; a closed menu leaves it false.
     */
    public boolean closeIfOpen() {
        boolean canClose = false;
        if (centerButton != null && menu.isOpened()) {
            menu.closeMenu(true);
            canClose = true;
        }
        return canClose;
    }

    /**
     * getDimensionPixelSize converts each dimension resource to whole pixels for the current
     * screen density, and every later layout param uses these values.
     */
    private void loadDimensions() {
        redButtonSize = context.getResources().getDimensionPixelSize(R.dimen.red_action_button_size);
        redButtonContentSize = context.getResources().getDimensionPixelSize(R.dimen.red_action_button_content_size);

        actionButtonSize = context.getResources().getDimensionPixelSize(R.dimen.action_button_size);
        redMenuRadius = context.getResources().getDimensionPixelSize(R.dimen.red_action_menu_radius);
        subButtonSize = context.getResources().getDimensionPixelSize(R.dimen.blue_sub_action_button_size);
        subButtonWidth = context.getResources().getDimensionPixelSize(R.dimen.blue_sub_action_button_width_size);
        subButtonHeight = context.getResources().getDimensionPixelSize(R.dimen.blue_sub_action_button_height_size);
    }

    /**
     * The icon view is sized redButtonSize square, but it is added as content with the smaller
     * redButtonContentSize params; show() is chained because the builder returns the button that
     * is stored in centerButton.
     */
    private void createCenterButton() {
        ImageView buttonIcon = new ImageView(context);
        buttonIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.chushoutv_center_btn));
        FrameLayout.LayoutParams redParams = new FrameLayout.LayoutParams(redButtonSize, redButtonSize);
        buttonIcon.setLayoutParams(redParams);
        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(redButtonContentSize, redButtonContentSize);
        centerButton = new FloatingActionButton.Builder(context)
                .setContentView(buttonIcon, contentParams)
                .setPosition(5)
                .setLayoutParams(redParams)
                .build()
                .show();
    }

    private void createSubButtons() {

        SubActionButton.Builder itemBuilder = new SubActionButton.Builder(context);
        // These params are passed as the content params of all eight icons, so every icon is
        // subButtonSize square and pinned top-center inside its button.
        FrameLayout.LayoutParams itemParams = new FrameLayout.LayoutParams(subButtonSize, subButtonSize, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        itemBuilder.setLayoutParams(itemParams);

        FrameLayout.LayoutParams itemParams2 = new FrameLayout.LayoutParams(subButtonWidth, subButtonHeight);
        // This replaces the params set just above, so the buttons themselves are subButtonWidth by
        // subButtonHeight.
        itemBuilder.setLayoutParams(itemParams2);

        ImageView iconKs = createIcon(R.drawable.bottom_toolbar_btn_live);

        ImageView iconPr = createIcon(R.drawable.bottom_toolbar_btn_gangup);

        ImageView iconRec = createIcon(R.drawable.bottom_toolbar_btn_record);
        ImageView iconDN = createIcon(R.drawable.bottom_toolbar_btn_dynamic);
        ImageView iconDNP = createIcon(R.drawable.bottom_toolbar_btn_dynamic_pic);
        ImageView iconDNV = createIcon(R.drawable.bottom_toolbar_btn_dynamic_video);
        ImageView iconHor = createIcon(R.drawable.bottom_toolbar_btn_record_hor);
        ImageView iconVer = createIcon(R.drawable.bottom_toolbar_btn_record_ver);
        TextView txtTitleLive = createLabel(R.string.tool_title_live);
        TextView txtTitlePr = createLabel(R.string.tool_title_play_together);
        TextView txtTitleRec = createLabel(R.string.tool_title_record);
        TextView txtTitleDN = createLabel(R.string.tool_title_dynamic);
        TextView txtTitleDNP = createLabel(R.string.tool_title_dynamic_pic);
        TextView txtTitleDNV = createLabel(R.string.tool_title_dynamic_video);
        TextView txtTitleHor = createLabel(R.string.tool_title_record_hor);
        TextView txtTitleVer = createLabel(R.string.tool_title_record_ver);

        // The same builder is reused for each button; each build() takes the content and label set
        // just before it in the chain.
        SubActionButton buttonKs = itemBuilder.setContentView(iconKs, itemParams).setLabelView(txtTitleLive).build();
        SubActionButton buttonPr = itemBuilder.setContentView(iconPr, itemParams).setLabelView(txtTitlePr).build();
        SubActionButton buttonRec = itemBuilder.setContentView(iconRec, itemParams).setLabelView(txtTitleRec).build();
        SubActionButton buttonDN = itemBuilder.setContentView(iconDN, itemParams).setLabelView(txtTitleDN).build();
        SubActionButton buttonDNP = itemBuilder.setContentView(iconDNP, itemParams).setLabelView(txtTitleDNP).build();
        SubActionButton buttonDNV = itemBuilder.setContentView(iconDNV, itemParams).setLabelView(txtTitleDNV).build();
        SubActionButton buttonHor = itemBuilder.setContentView(iconHor, itemParams).setLabelView(txtTitleHor).build();
        SubActionButton buttonVer = itemBuilder.setContentView(iconVer, itemParams).setLabelView(txtTitleVer).build();

        buttonDNP.setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                // Leaf items close the menu without animation before navigating, so the menu is
                // gone even when a later check returns early.
                menu.closeMenu(false);
                Navigator.openGraphicDynamic(context, null, null, null);
            }
        });

        buttonDNV.setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                menu.closeMenu(false);
                Navigator.openVideoUpload(context, null, null, null);
            }
        });

        buttonHor.setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                menu.closeMenu(false);
                // Recording needs API 19 (KITKAT) or higher; on older systems a toast is shown and
                // nothing opens.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    ToastUtils.showToast(context, R.string.csrec_err_record_sys_not_support);
                    return;
                }
                // Recording is refused while the RTC service reports itself active.
                if (RtcService.RTCSTATUS.active) {
                    ToastUtils.showToast(context, R.string.record_not_supported_in_microom);
                    return;
                }
                // The second argument is 0 for the Hor button and 1 for the Ver button; otherwise
                // the two handlers are the same.
                Navigator.openLocalRecord(context, 0);
            }
        });

        buttonVer.setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                menu.closeMenu(false);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    ToastUtils.showToast(context, R.string.csrec_err_record_sys_not_support);
                    return;
                }
                if (RtcService.RTCSTATUS.active) {
                    ToastUtils.showToast(context, R.string.record_not_supported_in_microom);
                    return;
                }
                Navigator.openLocalRecord(context, 1);
            }
        });

        buttonKs.setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                // The login check comes before closeMenu, so if the user is not logged in the menu
                // stays open.
                if (!LoginHelper.checkLogin(context, null)) {
                    return;
                }
                menu.closeMenu(false);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    ToastUtils.showToast(context, R.string.csrec_err_record_sys_not_support);
                    return;
                }
                // Going live gets its own message when RTC is active, different from the one the
                // recording buttons show.
                if (RtcService.RTCSTATUS.active) {
                    ToastUtils.showToast(context, R.string.live_not_supported_in_microom);
                    return;
                }
                Navigator.openOnlineLiveSetting(context);
            }
        });

        buttonPr.setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                if (!LoginHelper.checkLogin(context, null)) {
                    return;
                }
                menu.closeMenu(false);

                // Opening the public room is blocked while ScreenRecorderService reports
                // recording, and this check runs after the menu has already closed.
                if (ScreenRecorderService.isRecording) {
                    ToastUtils.showToast(context, R.string.microom_not_supported_during_cast);
                    return;
                }
                Navigator.openPublicRoom(context);
            }
        });

        buttonRec.setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                // Taps during the 400 ms after opening are ignored so the secondary items are not
                // requested while the primary ones are still moving.
                if (animating) {
                    return;
                }
                if (!LoginHelper.checkLogin(context, null)) {
                    return;
                }
                // Unlike the leaf items, this handler does not close the menu.
                menu.addItemsBottomPlaceholder();
            }
        });

        buttonDN.setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                if (animating) {
                    return;
                }
                if (!LoginHelper.checkLogin(context, null)) {
                    return;
                }
                menu.addItemsPlaceholder();
            }
        });

        // Four primary items are spread over a 90° arc from -135 to -45, in the order added;
        // setCenterButton needs the centerButton created earlier.
        menu = new CircleMenu.Builder(context)
                .addItem(buttonDN)
                .addItem(buttonKs)
                .addItem(buttonPr)
                .addItem(buttonRec)
                .setRadius(redMenuRadius)
                .setStartAngle(-135)
                .setEndAngle(-45)
                .setCenterButton(centerButton)
                .build()
        ;
        // The dynamic settings are assigned straight to the menu's fields after build: a separate
        // radius and a narrower 50° arc from -115 to -65.
        menu.dynamicRadius = context.getResources().getDimensionPixelSize(R.dimen.dynamic_action_menu_radius);
        menu.dynamicStartAngle = -115;
        menu.dynamicEndAngle = -65;
        menu.addItems(buttonDNP, buttonDNV);
        menu.addItemsBottom(buttonHor, buttonVer);


        // The listener's menu parameter hides the field of the same name; neither callback uses
        // it.
        menu.setStateListener(new CircleMenu.MenuStateListener() {
            @Override
            public void onMenuOpened(CircleMenu menu) {
                showCloseIcon();
            }

            @Override
            public void onMenuClosed(CircleMenu menu) {
                // Restores the launcher icon and then asks the host activity to show a tip; the
                // cast throws if the context is not a MiroRoTV.
                showOpenIcon();
                ((MiroRoTV) context).showNotifyTip("notify_home_filter");
            }
        });
    }

    private ImageView createIcon(int resId) {
        ImageView icon = new ImageView(context);
        icon.setImageDrawable(ContextCompat.getDrawable(context, resId));
        return icon;
    }

    /**
     * setTextSize(float) treats 14 as scaled pixels, so the label follows the user's font size
     * setting.
     */
    private TextView createLabel(int resId) {
        TextView label = new TextView(context);
        label.setText(context.getResources().getString(resId));
        label.setTextColor(context.getResources().getColor(R.color.kas_black));
        label.setTextSize(14);
        return label;
    }

    /**
     * The 400 ms delay matches the item animation length in MenuAnimator, and the runnable is
     * posted to the main thread, where the click handlers read the flag.
     */
    private void showCloseIcon() {
        animating = true;
        RxExecutor.postDelayed(EventThread.MAIN_THREAD, 400, new Runnable() {
            @Override
            public void run() {
                animating = false;
            }
        });
        // The close icon uses actionButtonSize params, not redButtonContentSize, so its size
        // differs from the launcher icon's.
        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(actionButtonSize, actionButtonSize);
        View view = createIcon(R.drawable.bottom_toolbar_btn_close);
        view.setTag("close");
        centerButton.setContentView(view, contentParams);

    }

    /**
     * Swaps back to the open icon at the full redButtonSize, not the smaller content size the
     * first icon used.
     */
    private void showOpenIcon() {
        animating = true;

        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(redButtonSize, redButtonSize);
        View v = (View) createIcon(R.drawable.tab_chushoulu_n);
        centerButton.setContentView(v, contentParams);
    }

    public void setExpanded(boolean shouldExpand) {
        menu.setMenuOpened(shouldExpand);
    }
}

package com.jalvebex.miroro.im.widget.floatwindow;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvebex.miroro.MiroRoTVApp;
import com.jalvebex.miroro.KasConfigManager;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.BusProvider;
import com.jalvebex.miroro.base.bus.events.MessageEvent;
import com.jalvebex.miroro.im.controller.ChatSessionManager;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.utils.AppUtils;
import com.jalvebex.miroro.prefs.PrefsManager;
import com.jalvebex.miroro.utils.T;
import com.squareup.otto.Subscribe;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

/**
 *  全局悬浮IM管理器
 */
public class FloatIMIconMgr {
    /**
     * Single instance, set by create() and cleared by destroy(); getInstance() returns null
     * outside that span, so callers must check it.
     */
    private static FloatIMIconMgr instance;
    private Context appContext;
    private FloatIMIcon icon;
    private boolean hiddenByBackground = false;
    private boolean shown;

    public boolean manuallyHidden = false;
    public boolean resumeBlocked = false;

    /**
     * Registers with the async bus here; only release(), reached through destroy(), unregisters it
     * and drops the icon and context.
     */
    public FloatIMIconMgr(Context context) {
        appContext = context;
        icon = new FloatIMIcon(appContext);
        BusProvider.registerAsync(this);
    }

    public static void create(Context appContext) {
        instance = new FloatIMIconMgr(appContext);
    }

    public static void destroy() {
        if (instance != null) {
            instance.release();
            instance = null;
        }
    }

    public static FloatIMIconMgr getInstance() {
        return instance == null ? null : instance;
    }

    public void setUnreadCount(int count) {
        if (icon != null) {
            icon.setUnreadCount(count);
        }
    }

    /**
     * The badge is only pushed when the unread total is positive, so a zero total leaves whatever
     * count the icon already shows.
     */
    public void show() {
        if (icon != null) {
            if (icon.canShowUnread() && LoginManager.getInstance().isLoggedIn()) {
                int count = ChatSessionManager.getInstance().getUnreadTotal();
                if (count > 0) {
                    setUnreadCount(count);
                }
            }
            icon.show();
            shown = true;
        }
    }

    public void hide() {
        if (icon != null) {
            icon.hide();
            shown = false;
        }
    }

    /**
     * While the overlay permission is missing on MIUI V8, the dialog comes up on every call until
     * the user ticks the no-more-warning box.
     */
    public void updateVisibility(boolean inBackground) {
        // miui 8需要打开权限
        if (!PrefsManager.getInstance().isFloatWarningDisabled() && isMiuiV8()) {
            if (!canDrawOverlays(appContext)) {
                showPermissionDialog();
            }
        }
        if (icon != null) {
            if (icon.canShowUnread() && LoginManager.getInstance().isLoggedIn()) {
                int count = ChatSessionManager.getInstance().getUnreadTotal();
                if (count > 0) {
                    setUnreadCount(count);
                }
            }
            // In the background the icon is hidden but flagged hiddenByBackground and shown stays
            // true, so resumeIfHidden() can bring it back.
            if (!inBackground) {
                icon.show();
            } else {
                icon.hide();
                hiddenByBackground = true;
            }
            shown = true;
        }
    }

    /**
     * 恢复因App进入后台后隐藏的悬浮图标
     */
    public void resumeIfHidden() {
        // resumeBlocked lets callers keep a background-hidden icon hidden on return; the flag
        // stays set until a resume goes through.
        if (hiddenByBackground && !resumeBlocked) {
            hiddenByBackground = false;
            show();
        }
    }

    /**
     * App进入后台时隐藏悬浮图标
     */
    public void hideWhenInBackground(Activity activity) {
        // Skips when nothing is shown or the activity is only finishing.
        if (!shown || (activity != null && activity.isFinishing())) {
            return;
        }
        // The check runs after a 500 ms delay on the main thread; icon and shown are checked again
        // inside because hide() or release() may run during that delay.
        Flowable.timer(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                // From ICE_CREAM_SANDWICH on, the app's own background flag decides; older
                // releases compare the top task's package with ours.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    if (((MiroRoTVApp) KasConfigManager.application).isBackground() && icon != null && shown) {
                        hiddenByBackground = true;
                        hide();
                    }
                } else {
                    ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
                    List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
                    if (list != null && !list.isEmpty()) {
                        ActivityManager.RunningTaskInfo info = list.get(0);
                        if (!info.topActivity.getPackageName().equals(appContext.getPackageName())) {
                            if (icon != null && shown) {
                                hiddenByBackground = true;
                                hide();
                            }
                        }
                    }
                }
            }
        });
    }

    public boolean isShown() {
        return shown;
    }

    private void release() {
        BusProvider.unregisterAsync(this);
        if (icon != null) {
            icon.destroy();
        }
        shown = false;
        icon = null;
        appContext = null;
    }

    /**
     * 返回是否是miui V8
     */
    private static boolean isMiuiV8() {
        // On an IOException the properties stay empty, so the result is false.
        if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            Properties prop = new Properties();
            try {
                prop.load(new FileInputStream(new File(Environment.getRootDirectory(), "build.prop")));
            } catch (IOException e) {
                e.printStackTrace();
            }
            Object val = prop.get("ro.miui.ui.version.name");
            if (val != null && val.toString().equalsIgnoreCase("V8")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks AppOpsManager.checkOp by reflection for this uid and package; a missing service or any
     * reflection failure counts as not allowed.
     */
    private static boolean canDrawOverlays(Context context) {
        try {
            Object object = context.getSystemService(Context.APP_OPS_SERVICE);
            if (object == null) {
                return false;
            }
            Class localClass = object.getClass();
            Class[] arrayOfClass = new Class[3];
            arrayOfClass[0] = Integer.TYPE;
            arrayOfClass[1] = Integer.TYPE;
            arrayOfClass[2] = String.class;
            Method method = localClass.getMethod("checkOp", arrayOfClass);
            if (method == null) {
                return false;
            }
            Object[] arrayOfObject = new Object[3];
            arrayOfObject[0] = Integer.valueOf(24);
            arrayOfObject[1] = Binder.getCallingUid();
            arrayOfObject[2] = context.getPackageName();
            int m = (Integer)method.invoke(object, arrayOfObject);
            return m == AppOpsManager.MODE_ALLOWED;
        } catch (Exception ex) {

        }
        return false;
    }

    /**
     * Tries the first MIUI permission editor, then the second, and shows a toast if neither intent
     * resolves.
     */
    private void openPermissionSettings(Context pContext) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
        intent.putExtra("extra_pkgname", pContext.getPackageName());

        Intent finalIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        finalIntent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
        finalIntent.putExtra("extra_pkgname", pContext.getPackageName());

        if (AppUtils.isIntentAvailable(pContext, intent)) {
            pContext.startActivity(intent);
        } else if (AppUtils.isIntentAvailable(pContext, finalIntent)) {
            pContext.startActivity(finalIntent);
        } else {
            T.show(pContext, R.string.str_open_setting_fail);
        }
    }

    private void showPermissionDialog() {
        final Dialog dlg = new Dialog(appContext, R.style.Theme_Dialog_Alert);
        View view = LayoutInflater.from(appContext).inflate(R.layout.new_update_dlg_layout, null);
        if (view != null) {
            final CheckBox checkBox;
            TextView tvTitle = (TextView) view.findViewById(R.id.tv_dlg_title);
            tvTitle.setText(R.string.dlg_float_warning);
            tvTitle.setPadding(0, 0, 0, AppUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, appContext));
            TextView tv_msg = (TextView) view.findViewById(R.id.text_update_title);
            tv_msg.setVisibility(View.GONE);
            View sVChangeLog = view.findViewById(R.id.sv_changelog);
            sVChangeLog.setVisibility(View.GONE);
            checkBox = (CheckBox) view.findViewById(R.id.cb_update);
            LinearLayout.LayoutParams cbLp = (LinearLayout.LayoutParams)checkBox.getLayoutParams();
            cbLp.bottomMargin = AppUtils.dipToPx(appContext, 10);
            checkBox.setText(R.string.str_nomore_warning);
            checkBox.setVisibility(View.VISIBLE);

            Button leftBtn = (Button) view.findViewById(R.id.btn_left);
            Button rightBtn = (Button) view.findViewById(R.id.btn_right);
            rightBtn.setText(R.string.alert_dialog_cancel);
            rightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkBox != null && checkBox.isChecked()) {
                        PrefsManager.getInstance().setFloatWarningDisabled(true);
                    }
                    dlg.dismiss();
                }
            });
            leftBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The no-more-warning choice is saved before the settings screen opens, on
                    // either button.
                    if (checkBox != null && checkBox.isChecked()) {
                        PrefsManager.getInstance().setFloatWarningDisabled(true);
                    }
                    // 去打开权限窗口
                    openPermissionSettings(appContext);
                    dlg.dismiss();
                }
            });
            Window window = dlg.getWindow();
            window.setBackgroundDrawableResource(R.drawable.powindow_circle_bg);
            Point ptinfo = AppUtils.getScreenSize(appContext);
            // Dialog is 80% of the screen width, e.g. 864 px on a 1080 px screen.
            int width = (int) (ptinfo.x * 0.8);
            dlg.setContentView(view, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Only the two buttons close it.
            dlg.setCanceledOnTouchOutside(false);
            dlg.show();
        }
    }

    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        switch (event.type) {
            // Event 53 must carry the Activity; any other data is ignored.
            case 53:
                if (event.data != null && event.data instanceof Activity) {
                    hideWhenInBackground((Activity) event.data);
                }
                break;
        }
    }
}

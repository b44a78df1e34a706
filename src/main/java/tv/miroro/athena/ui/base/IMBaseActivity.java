/*
 * Base activity for IM screens that ties lifecycle, title bar, loading dialog and runtime
 * permissions together. `onCreate` finishes immediately when the IM bridge is absent or the
 * activity is being recreated from saved state; otherwise it calls `initView`, `initTitleBar` and
 * `initData` in that order. `onResume` and `onPause` show or hide the floating IM icon and report
 * page start and end to an `Analysis` component when one is registered. `requestPermissionThen`
 * queues actions in `pendingRunnables` and asks for `getRequiredPermissions` through
 * `AndPermission`. A grant runs and clears the queue. A denial goes to `checkPermissions`, which
 * re-checks and, for always-denied permissions, offers the settings screen, whose return comes
 * back through `onActivityResult` into `checkPermissions`.
 */
package tv.miroro.athena.ui.base;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.yanzhenjie.permission.SettingService;
import com.yanzhenjie.permission.checker.DoubleChecker;
import com.yanzhenjie.permission.checker.PermissionChecker;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.athena.R;
import tv.miroro.athena.toolkit.bridge.IMBridge;
import com.jalvebex.miroro.im.widget.floatwindow.FloatIMIconMgr;
import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.component.Analysis;
import tv.miroro.im.core.ChatManager;
import tv.miroro.rxgalleryfinal.RxGalleryFinalManage;
import tv.miroro.widget.res.Animations;
import tv.miroro.zues.utils.KasLog;
import tv.miroro.zues.utils.T;
import tv.miroro.zues.utils.systemBar.SystemBarUtil;
import tv.miroro.zues.widget.kpswitch.util.KeyboardUtil;
import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * Activity基类
 *
 */
public abstract class IMBaseActivity extends AppCompatActivity {
    /**
     * Set to this activity in `onCreate` and nulled in `onDestroy`; `setLoading`, `hideFloatIcon`,
     * `onPause` and `checkPermissions` dereference it and rely on running between those two
     * points.
     */
    protected Context context;
    /**
     * Created lazily by `setLoading` and reused for every later call; dismissed and dropped in
     * `onDestroy`.
     */
    protected ProgressDialog progressDialog;

    protected TextView titleView;

    /**
     * Simple name of the runtime subclass, so log lines name the concrete screen.
     */
    protected final String tag = getClass().getSimpleName();

    /**
     * Created as a `DoubleChecker` on first use in `checkPermissions` unless a subclass has
     * already assigned one.
     */
    protected PermissionChecker permissionChecker;

    /**
     * Actions waiting for permissions, run in insertion order and cleared only once permissions
     * are confirmed; while permissions stay missing, they remain queued across calls.
     */
    protected final List<Runnable> pendingRunnables = new ArrayList<>();
    /**
     * Shown when `AndPermission` asks for a rationale. Confirm calls `executor.execute()` to
     * continue the request, and cancel calls `executor.cancel()`. The dialog cannot be dismissed
     * by touching outside, so one of the two is always chosen.
     */
    private final Rationale rationale = new Rationale() {
        @Override
        public void showRationale(final Context context, List<String> permissions, final RequestExecutor executor) {
            List<String> permissionNames = Permission.transformText(context, permissions);
            String message = context.getString(R.string.im_permissions_rationale, TextUtils.join("\n", permissionNames));

            final SweetAlertDialog alertDialog = new SweetAlertDialog(IMBaseActivity.this.context);
            alertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    alertDialog.dismissWithAnimation();
                    executor.cancel();
                }
            }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    alertDialog.dismissWithAnimation();
                    executor.execute();
                }
            }).setCancelText(IMBaseActivity.this.context.getString(R.string.im_cancel)).setConfirmText(IMBaseActivity.this.context.getString(R.string.im_permissions_continue)).setContentText(message).setCanceledOnTouchOutside(false);
            alertDialog.show();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        KasLog.info(tag, "onCreate <-----");

        super.onCreate(savedInstanceState);

        // App已销毁却需要重建Activity,直接结束
        if (ChatManager.getImBridge() == null || savedInstanceState != null) {
            // Returning here skips the window setup and all three init hooks, so subclass views
            // and data are never initialised and `context` stays null on this path.
            finish();
            KasLog.e(tag, "finish activity, MiroroTVApp not inited");
            return;
        }

        Window window = getWindow();
        // Clears any inherited fullscreen flag and removes the window background so only the
        // layout draws.
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setBackgroundDrawable(null);

        // Assigned before the hooks so `initView` and `initData` can already use `context`.
        this.context = this;

        initView();

        // `findViewById` only finds views once a content view is set, so the title bar is wired
        // after `initView`; if no content view exists yet, both lookups return null and nothing is
        // wired.
        initTitleBar();

        initData();

        KasLog.info(tag, "onCreate ----->");
    }


    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        getStatusBarHeight();
    }

    @Override
    protected void onResume() {
        KasLog.debug(tag, "onResume <----");

        super.onResume();

        showFloatIcon();

        // The `Analysis` component is optional; each `onPageStart` here is paired with `onPageEnd`
        // in `onPause`.
        Analysis a = Router.components().get(Analysis.class);
        if (a != null) {
            a.onPageStart(this);
        }

        KasLog.debug(tag, "onResume ---->");
    }

    protected void showFloatIcon() {
        FloatIMIconMgr mgr = FloatIMIconMgr.getInstance();
        if (mgr != null) {
            mgr.resumeIfHidden();
        }
    }

    @Override
    protected void onPause() {
        KasLog.debug(tag, "onPause <----");

        super.onPause();
        hideFloatIcon();

        Analysis a = Router.components().get(Analysis.class);
        if (a != null) {
            a.onPageEnd(this);
        }

        KeyboardUtil.hideKeyboard((Activity) context);

        KasLog.debug(tag, "onPause ---->");
    }

    protected void hideFloatIcon() {
        FloatIMIconMgr mgr = FloatIMIconMgr.getInstance();
        if (mgr != null) {
            mgr.hideWhenInBackground((Activity) context);
        }
    }

    @Override
    protected void onDestroy() {
        KasLog.debug(tag, "onDestroy()<---");

        // Gallery resources are released before `super.onDestroy()`.
        RxGalleryFinalManage.release();

        super.onDestroy();
        IMBridge bridge = ChatManager.getImBridge();
        if (bridge != null) {
            bridge.attachFloatIcon(this);
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Dropping the dialog and the context reference means `setLoading(boolean)` after
        // destruction would fail on the null `context`.
        progressDialog = null;

        context = null;

        KasLog.debug(tag, "onDestroy()--->");
    }

    @Override
    public void finish() {
        // Hides the keyboard before finishing, then applies the closing transition after
        // `super.finish()`.
        KeyboardUtil.hideKeyboard(this);

        super.finish();
        Animations.applyActivityAnimation(this, false);
    }


    public void initTitleBar() {
        titleView = ((TextView) findViewById(R.id.tittle_name));
        if (titleView != null) {
            // The title is copied only when non-empty, so the layout's own text is kept otherwise;
            // a missing `back_icon` simply leaves no back handling.
            CharSequence titleName = getTitle();
            if (titleName != null && titleName.length() > 0) {
                titleView.setText(getTitle());
            }
        }

        View backIcon = findViewById(R.id.back_icon);
        if (backIcon != null) {
            backIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    public void setLoading(boolean loading) {
        // Uses the default update-in-progress string as the message.
        setLoading(loading, context.getString(R.string.im_update_userinfo_ing));
    }

    public void setLoading(boolean loading, @StringRes int message) {
        setLoading(loading, context.getString(message));
    }

    /**
     * One dialog per activity. Each `true` call updates the message and shows the dialog only if
     * it is hidden, so repeated calls just change the text. The dialog can be cancelled with back.
     * `false` with no dialog shown does nothing.
     */
    public void setLoading(boolean loading, String message) {
        if (loading) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.setCancelable(true);
            }
            progressDialog.setMessage(message);
            if (!progressDialog.isShowing()) progressDialog.show();
        } else {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Empty hook for subclasses to react to status changes.
     */
    public void onStatusChanged(int status) {
    }

    public abstract void initView();

    public abstract void initData();


    protected int getStatusBarHeight() {
        return SystemBarUtil.getStatusBarHeight(this);
    }

    /**
     * The same code is passed to `settingService.execute`, so `onActivityResult` recognises the
     * return from the settings screen.
     */
    protected static final int permissionRequestCode = 10086;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not inspected; permission state is re-read instead.
        if (requestCode == permissionRequestCode) {
            checkPermissions();
        }
    }

    /**
     * `READ_EXTERNAL_STORAGE` is requested only on API 16 and above. Subclasses may override this,
     * and returning null or an empty array makes both permission methods treat everything as
     * granted.
     */
    protected String[] getRequiredPermissions() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN // 4.1
                ? new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,

        }
                : new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,

        };
    }

    public void requestPermissionThen(Runnable pending) {
        String[] requiredPermissions = getRequiredPermissions();
        // With nothing to request, or below API 21, the action runs immediately on the calling
        // thread and is never queued.
        if (requiredPermissions == null || requiredPermissions.length == 0
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (pending != null) {
                pending.run();
            }
            return;
        }

        // A null action still triggers the request but adds nothing to the queue.
        if (pending != null) {
            pendingRunnables.add(pending);
        }

        AndPermission
                .with(this)
                .permission(requiredPermissions)
                .rationale(rationale)
                .onDenied(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        // Denial keeps the queue intact; `checkPermissions` decides whether to run
                        // it or to offer the settings screen.
                        checkPermissions();
                    }
                })
                .onGranted(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        // Runs every queued action, including ones queued by earlier calls that
                        // never got a grant.
                        for (Runnable runnable : pendingRunnables) {
                            runnable.run();
                        }
                        pendingRunnables.clear();
                    }
                })
                .start();
    }

    protected void checkPermissions() {
        boolean hasPermission;
        String[] requiredPermissions = getRequiredPermissions();

        if (requiredPermissions == null || requiredPermissions.length == 0) {
            hasPermission = true;

        } else {
            if (permissionChecker == null) {
                permissionChecker = new DoubleChecker();
            }
            try {
                // Any throwable from the checker counts as not granted rather than propagating.
                hasPermission = permissionChecker.hasPermission(context, requiredPermissions);
            } catch (Throwable t) {
                KasLog.error(tag, "权限检查,double checker失败", t);
                hasPermission = false;
            }
        }

        // Same drain as the grant callback, reached after the settings screen or a denial that
        // turns out to be satisfied.
        if (hasPermission) {
            for (Runnable runnable : pendingRunnables) {
                runnable.run();
            }
            pendingRunnables.clear();
            return;
        }

        // Only always-denied permissions get a dialog; otherwise the method returns with the queue
        // untouched.
        if (AndPermission.hasAlwaysDeniedPermission(this, requiredPermissions)) {
            List<String> permissionNames = Permission.transformText(this, requiredPermissions);
            final SettingService settingService = AndPermission.permissionSetting(this);
            final SweetAlertDialog alertDialog = new SweetAlertDialog(context);
            alertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismissWithAnimation();
                    settingService.cancel();
                    // Cancel abandons the settings request, shows a failure toast and finishes the
                    // activity, so queued actions never run.
                    T.show(IMBaseActivity.this, getString(R.string.im_permissions_request_failure));
                    finish();
                }
            }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismissWithAnimation();
                    // Opens the app's permission settings with `permissionRequestCode`. The return
                    // re-enters `checkPermissions`, repeating this dialog until the permissions
                    // are granted or the user cancels.
                    settingService.execute(permissionRequestCode);
                }
            }).setCancelText(context.getString(R.string.im_cancel)).setConfirmText(context.getString(R.string.im_permissions_settings)).setContentText(context.getString(R.string.im_permissions_always_failed, permissionNames)).setCanceledOnTouchOutside(false);
            alertDialog.show();
        }
    }
}

/*
 * Base activity that builds an optional presenter at creation and records whether the window is
 * full-screen or has a translucent status bar. On devices that can make the status bar translucent
 * but cannot color it, it turns translucency on and makes the content root fit system windows
 * after every setContentView. startDefaultAction queues actions, asks for the required runtime
 * permissions through AndPermission with a rationale dialog, and then checkPermissions either runs
 * and clears the queue or reports the failure and finishes. Coming back from the settings screen
 * runs the check again. Resume, pause and destroy are passed on to the presenter, and resume and
 * pause also go to the analytics hook.
 */
package tv.miroro.record.common.base;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tv.miroro.record.common.R;
import tv.miroro.record.common.analyse.AnalyseBehavior;
import tv.miroro.record.common.presenter.BasePresenter;
import tv.miroro.record.common.presenter.DefaultAction;
import tv.miroro.record.common.utils.AppUtils;
import tv.miroro.record.common.utils.ILog;
import tv.miroro.zues.utils.DeviceUtils;
import tv.miroro.record.common.utils.systemBar.SystemBarUtil;
import tv.miroro.record.common.widget.dialog.RecAlertDialog;
import tv.miroro.record.common.widget.toastcompat.T;
import tv.miroro.record.common.widget.toastcompat.util.AppOpsChecker;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    protected static final int REQUEST_CODE_PERMISSION = 100;
    /**
     * Request code used to open the app's permission settings screen; onActivityResult matches it
     * to run the permission check again when the user comes back.
     */
    protected static final int REQUEST_CODE_SETTING = 300;
    protected final String tag = getClass().getSimpleName();

    /**
     * Load state shared with attached fragments through setContentMode and getContentMode;
     * BasePtrLmFragment writes 1 while loading, 0 once data arrives and 3 after a failure.
     */
    private int contentMode = 0;
    protected boolean isFullScreen = false;
    protected boolean isTranslucentBar = false;
    protected boolean isFitSystemWindows = false;
    protected BasePresenter presenter;
    /**
     * Actions waiting for a permission check to pass; null is never added. They run in insertion
     * order and are cleared only after a passing check, so after a denial they stay queued.
     */
    private List<DefaultAction> pendingActions = new ArrayList<>();
    /**
     * When true, checkPermissions uses AppOpsChecker.checkOpsStrict instead of checkOps.
     */
    protected boolean strictOpsCheck = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // createPresenter returns null by default, so every lifecycle method checks the presenter
        // for null before passing the call on.
        presenter = createPresenter();
        Window window = getWindow();
        WindowManager.LayoutParams attrs = window.getAttributes();
        isFullScreen = (attrs.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
        // On devices that can make the status bar translucent but cannot color it, the translucent
        // flag is set here and applyFitSystemWindows later pads the content below the bar.
        if (DeviceUtils.supportsTranslucentStatus() && !DeviceUtils.supportsStatusBarColor()) {
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            isFitSystemWindows = true;
        }
        // On devices without translucent status support, isTranslucentBar keeps its false default.
        if (DeviceUtils.supportsTranslucentStatus()) {
            isTranslucentBar = (attrs.flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
        }
        ILog.d(tag, "isFullScreen = " + isFullScreen +",isTranslucentBar = " + isTranslucentBar + ", isFitSystemWindows = " + isFitSystemWindows);
    }

    protected void setLayout(@LayoutRes int layoutId) {
        setContentView(layoutId);
    }

    /**
     * Adds the action to the queue, then checks at once below Android M or when no permissions are
     * required. Otherwise it asks for them, and both the granted and denied callbacks call
     * checkPermissions, so the app-ops check decides the outcome, not which callback fired.
     */
    public void startDefaultAction(DefaultAction defaultAction) {
        ILog.d(tag, "startDefaultAction : " + defaultAction);
        String[] permissions = getRequiredPermissions();
        if (permissions.length == 0 || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (defaultAction != null) {
                pendingActions.add(defaultAction);
            }
            this.checkPermissions();
        } else {
            if (defaultAction != null) {
                pendingActions.add(defaultAction);
            }
            AndPermission.with(this).permission(permissions)
                    .rationale(rationale)
                    .onGranted(new Action() {
                        @Override
                        public void onAction(List<String> permissions) {
                            ILog.d(tag, "startDefaultAction onGranted");
                            checkPermissions();
                        }
                    }).onDenied(new Action() {
                @Override
                public void onAction(List<String> permissions) {
                    ILog.e(tag, "startDefaultAction onDenied");
                    checkPermissions();
                }
            }).start();
        }
    }

    @NonNull
    protected String[] getRequiredPermissions() {
        // Subclasses may override this; an empty array skips the request, and checkPermissions
        // then runs queued actions straight away because an empty list always passes.
        return new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    protected int getStatusBarType() {
        return SystemStatusBarSetting.getType();
    }

    private void applySystemBarColor() {
        if (DeviceUtils.supportsStatusBarColor()) {
            if (SystemBarUtil.getLightModeType(this) > 0) {
                SystemBarUtil.setStatusBarColor(this, ContextCompat.getColor(this, SystemBarUtil.LIGHT_STATUS_BAR_COLOR), 0);
            } else {
                SystemBarUtil.setStatusBarColor(this, ContextCompat.getColor(this, SystemBarUtil.DEFAULT_STATUS_BAR_COLOR), 0);
            }
        }
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        // The status bar color is applied only when the type is 1. Fitting runs after
        // super.setContentView because it needs the newly added content child.
        if (getStatusBarType() == 1) {
            applySystemBarColor();
        }
        applyFitSystemWindows();
    }

    @Override
    public void setContentView(@NonNull View view) {
        Preconditions.checkNotNull(view);
        super.setContentView(view);
        if (getStatusBarType() == 1) {
            applySystemBarColor();
        }
        applyFitSystemWindows();
    }

    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.onResume();
        }
        // AppUtils may hand back no analytics hook, in which case tracking is skipped.
        AnalyseBehavior analyseBehavior = AppUtils.getAnalyseBehavior();
        if (analyseBehavior != null) {
            analyseBehavior.onResume(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.onPause();
        }
        AnalyseBehavior analyseBehavior = AppUtils.getAnalyseBehavior();
        if (analyseBehavior != null) {
            analyseBehavior.onPause(this);
        }
        // Hides the soft keyboard of whichever view holds focus as the activity leaves the
        // foreground.
        View view = getCurrentFocus();
        if (view != null) {
            AppUtils.hideKeyboard(view);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.onDestroy();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onRequestError(int code, String message) {
        // Shows the message as a toast whatever the code.
        T.show(message);
    }

    public void setContentMode(int mode) {
        this.contentMode = mode;
    }

    public int getContentMode() {
        return contentMode;
    }

    @Override
    public void onClick(View v) {
    }

    private void applyFitSystemWindows() {
        Window window = getWindow();
        if (window != null) {
            if (DeviceUtils.supportsTranslucentStatus() && !DeviceUtils.supportsStatusBarColor()) {
                // Child 0 of the content frame is the layout root just set by setContentView;
                // marking it fitsSystemWindows pads it below the translucent status bar. An empty
                // frame is left alone.
                ViewGroup decorView = (ViewGroup) window.findViewById(android.R.id.content);
                if (decorView != null) {
                    int count = decorView.getChildCount();
                    if (count > 0) {
                        View child = decorView.getChildAt(0);
                        child.setFitsSystemWindows(true);
                    }
                }
            }
        }
    }

    /**
     * AndPermission shows this dialog when a rationale is due. It cannot be dismissed and lists
     * the permission labels one per line; Continue runs the request again, and Cancel cancels it,
     * which leads to onDenied and so to checkPermissions.
     */
    private Rationale rationale = new Rationale() {
        @Override
        public void showRationale(Context context, List<String> permissions, final RequestExecutor executor) {
            // 这里使用一个Dialog询问用户是否继续授权。
            ILog.d(tag, "RationaleListener");
            List<String> texts = Permission.transformText(context, permissions);
            String message = context.getString(R.string.common_message_permission_rationale, TextUtils.join("\n", texts));
            RecAlertDialog.builder(context)
                    .setCancelable(false)
                    .setTitle(R.string.common_message_permission_title)
                    .setMessage(message)
                    .setPositiveButton(R.string.common_resume, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 如果用户继续：
                            executor.execute();
                        }
                    })
                    .setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 如果用户中断：
                            executor.cancel();
                        }
                    })
                    .show();
        }
    };

    private void checkPermissions() {
        String[] permissions = getRequiredPermissions();
        // res stays false if the checker throws, so a failed check counts as a denial.
        boolean res = false;
        try {
            if (strictOpsCheck) {
                res = AppOpsChecker.checkOpsStrict(this, permissions);
            } else {
                res = AppOpsChecker.checkOps(this, permissions);
            }
        } catch (Exception e) {
            ILog.e(tag, "something wrong, check permission is runtime permission", e);
        }
        // An empty permission list always passes, whatever res holds.
        if (permissions.length != 0 && !res) {
            // If a permission was denied for good, only the settings screen can grant it. The
            // positive button opens settings with REQUEST_CODE_SETTING, and the negative one
            // toasts, calls onPermissionsDenied and finishes.
            if (AndPermission.hasAlwaysDeniedPermission(this, Arrays.asList(permissions))) {
                List<String> needToSetPermissions = Permission.transformText(this, permissions);
                String message = getString(R.string.common_message_permission_always_failed, TextUtils.join("\n", needToSetPermissions));
                RecAlertDialog.builder(this)
                        .setCancelable(false)
                        .setTitle(R.string.common_message_permission_title)
                        .setMessage(message)
                        .setPositiveButton(R.string.common_setting, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AndPermission.permissionSetting(BaseActivity.this).execute(REQUEST_CODE_SETTING);
                            }
                        })
                        .setNegativeButton(getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AndPermission.permissionSetting(BaseActivity.this).cancel();
                                T.show(BaseActivity.this.getString(R.string.common_request_permissions_failure));
                                BaseActivity.this.onPermissionsDenied();
                                BaseActivity.this.finish();
                            }
                        })
                        .show();
            } else {
                // An ordinary denial toasts, calls the hook and finishes without asking again.
                T.show(getString(R.string.common_request_permissions_failure));
                onPermissionsDenied();
                finish();
            }
        } else {
            // Queued actions run in order, and the queue is then cleared so each action runs only
            // once.
            for (DefaultAction action : pendingActions) {
                action.execute();
            }
            pendingActions.clear();
        }
    }

    /**
     * Hook called just before the activity finishes after a denial.
     */
    protected void onPermissionsDenied() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Coming back from settings runs the check again, whatever the resultCode.
        if (requestCode == REQUEST_CODE_SETTING) {
            // 判断用户是否有权限
            ILog.d(tag, "onActivityResult : " + 300);
            checkPermissions();
        }
    }
}

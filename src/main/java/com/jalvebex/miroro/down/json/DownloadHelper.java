/*
 * Gates a download request behind a chain of flag checks and dialogs, then hands the task to the
 * download service. checkAndDownload and tryDownload run the same KasConfigManager checks. The
 * first reports outcomes through a DownloadCallback; the second returns -1 or whatever
 * checkDuplicateAndShowDialog returns. That method rejects a task already in DownloadNodeStore or
 * one whose target file exists, and otherwise asks the user to confirm. Each dialog button that
 * starts a download calls startDownloadService, which posts an add event on the RxBus and starts
 * DownService first if it is not running. Callers must be on a Looper thread, since the dialogs
 * and the no-argument Handler need one.
 */
package com.jalvebex.miroro.down.json;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Toast;

import com.jalvebex.miroro.KasConfigManager;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.StoragePaths;
import com.jalvebex.miroro.down.DownService;
import com.jalvebex.miroro.down.database.DownloadNodeStore;
import com.jalvebex.miroro.down.model.IndexedValue;
import com.jalvebex.miroro.down.bean.DownloadNode;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.prefs.Navigator;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.File;
import java.util.List;

import tv.miroro.zues.bus.RxBusHelper;
import tv.miroro.zues.utils.DeviceUtils;
import cn.pedant.SweetAlert.SweetAlertDialog;

public class DownloadHelper {
    private final String TAG = "DownloadUtilsNew";

    /**
     * Runs the checks in order and reports through callback: onResult(false, null, false) when a
     * check stops the request or the user backs out. Otherwise the outcome comes from
     * checkDuplicateAndShowDialog, often only after a dialog click. cancelCallback.onStarted fires
     * only once the service has been asked to start.
     */
    public void checkAndDownload(final Context context, DownloadNode dataNew, final LoginHelper.NetworkCallback cancelCallback, final DownloadCallback callback) {
        if (dataNew != null) {
            // The id comes from thumbnail and extra2, the pair that FileDownloadUtils.generateId
            // takes as URL and save path, so the same pair always yields the same id. A null node
            // skips this and later gets onResult(false, null, false) from
            // checkDuplicateAndShowDialog.
            int id = FileDownloadUtils.generateId(dataNew.thumbnail, dataNew.extra2);
            dataNew.id = String.valueOf(id);
        }
        // When offlineMode is false, shows the storage alert (str_insert_sdcard), whose only
        // button dismisses it, and stops here.
        if (!KasConfigManager.getInstance().offlineMode) {
            SweetAlertDialog dlg = new SweetAlertDialog(context)
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog dialog) {
                            dialog.dismiss();
                        }
                    })
                    .setConfirmText(context.getString(R.string.alert_dialog_ok))
                    .setContentText(context.getString(R.string.str_insert_sdcard));
            // Sizes the dialog to the screen width minus alert_margin_h on each side, e.g. a 1080
            // px screen with a 40 px margin gives 1000 px, and lets the height wrap its content.
            // Every dialog in this class uses the same sizing.
            dlg.getWindow().setLayout(DeviceUtils.getScreenSize(context).x - context.getResources().getDimensionPixelSize(R.dimen.alert_margin_h) * 2, ViewGroup.LayoutParams.WRAP_CONTENT);
            dlg.show();
            // Failure is reported at once rather than on dismissal, because the dialog offers no
            // way to go on.
            if (callback != null) {
                callback.onResult(false, null, false);
            }
            return;
        }
        // Reached only with offlineMode true. If neither debugMode nor testMode is set, shows the
        // no-network alert and reports failure.
        if (!KasConfigManager.getInstance().debugMode && !KasConfigManager.getInstance().testMode) {
            SweetAlertDialog dlg = new SweetAlertDialog(context)
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog dialog) {
                            dialog.dismiss();
                        }
                    })
                    .setConfirmText(context.getString(R.string.alert_dialog_ok))
                    .setContentText(context.getString(R.string.s_no_available_network));
            dlg.getWindow().setLayout(DeviceUtils.getScreenSize(context).x - context.getResources().getDimensionPixelSize(R.dimen.alert_margin_h) * 2, ViewGroup.LayoutParams.WRAP_CONTENT);
            dlg.show();
            if (callback != null) {
                callback.onResult(false, null, false);
            }
            return;
        }
        // Past the previous check, debugMode or testMode is true, so this prompt appears only with
        // testMode on, debugMode off and the mobile-download tip enabled. Cancel reports failure.
        // Confirm continues, so the outcome reaches the callback only after the click.
        if (LoginHelper.isMobileDownloadTipEnabled() && (!KasConfigManager.getInstance().debugMode) && (KasConfigManager.getInstance().testMode)) {
            SweetAlertDialog dlg = new SweetAlertDialog(context)
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog dialog) {
                            dialog.dismiss();
                            if (callback != null) {
                                callback.onResult(false, null, false);
                            }
                        }
                    })
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog dialog) {
                            dialog.dismiss();
                            // Clears the shared analyticsEnabled flag before continuing with the
                            // same arguments.
                            KasConfigManager.getInstance().analyticsEnabled = false;
                            checkDuplicateAndShowDialog(context, dataNew, cancelCallback, callback);
                        }
                    })
                    .setCancelText(context.getString(R.string.str_out))
                    .setConfirmText(context.getString(R.string.popmenu_resume))
                    .setContentText(context.getString(R.string.str_open_3G_connection));
            dlg.getWindow().setLayout(DeviceUtils.getScreenSize(context).x - context.getResources().getDimensionPixelSize(R.dimen.alert_margin_h) * 2, ViewGroup.LayoutParams.WRAP_CONTENT);
            dlg.show();
            return;
        }
        // No prompt is needed, so this goes straight to the duplicate check. Its int result is
        // ignored here because the callback carries the outcome.
        checkDuplicateAndShowDialog(context, dataNew, cancelCallback, callback);
    }

    /**
     * @param context
     * @param dataNew
     * @param cancelCallback
     * @return -1 不下载；0 下载
     */
    public int tryDownload(final Context context, DownloadNode dataNew, final LoginHelper.NetworkCallback cancelCallback) {
        // Same checks as checkAndDownload but with no callback, so every stop returns -1. After
        // the mobile-data prompt the method has already returned -1, even if the user then
        // confirms and the download starts.
        if (dataNew != null) {
            int id = FileDownloadUtils.generateId(dataNew.thumbnail, dataNew.extra2);
            dataNew.id = String.valueOf(id);
        }
        if (!KasConfigManager.getInstance().offlineMode) {
            SweetAlertDialog dlg = new SweetAlertDialog(context)
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog dialog) {
                            dialog.dismiss();
                        }
                    })
                    .setConfirmText(context.getString(R.string.alert_dialog_ok))
                    .setContentText(context.getString(R.string.str_insert_sdcard));
            dlg.getWindow().setLayout(DeviceUtils.getScreenSize(context).x - context.getResources().getDimensionPixelSize(R.dimen.alert_margin_h) * 2, ViewGroup.LayoutParams.WRAP_CONTENT);
            dlg.show();
            return -1;
        }
        if (!KasConfigManager.getInstance().debugMode && !KasConfigManager.getInstance().testMode) {
            SweetAlertDialog dlg = new SweetAlertDialog(context)
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog dialog) {
                            dialog.dismiss();
                        }
                    })
                    .setConfirmText(context.getString(R.string.alert_dialog_ok))
                    .setContentText(context.getString(R.string.s_no_available_network));
            dlg.getWindow().setLayout(DeviceUtils.getScreenSize(context).x - context.getResources().getDimensionPixelSize(R.dimen.alert_margin_h) * 2, ViewGroup.LayoutParams.WRAP_CONTENT);
            dlg.show();
            return -1;
        }
        if (LoginHelper.isMobileDownloadTipEnabled() && (!KasConfigManager.getInstance().debugMode) && (KasConfigManager.getInstance().testMode)) {
            SweetAlertDialog dlg = new SweetAlertDialog(context)
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog dialog) {
                            // Cancel only dismisses, since there is no callback to notify.
                            dialog.dismiss();
                        }
                    })
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog dialog) {
                            dialog.dismiss();
                            KasConfigManager.getInstance().analyticsEnabled = false;
                            // A null callback makes checkDuplicateAndShowDialog take its
                            // dialog-only branches: the duplicate dialog instead of a toast, and
                            // the follow-up dialog after starting.
                            checkDuplicateAndShowDialog(context, dataNew, cancelCallback, null);
                        }
                    })
                    .setCancelText(context.getString(R.string.str_out))
                    .setConfirmText(context.getString(R.string.popmenu_resume))
                    .setContentText(context.getString(R.string.str_open_3G_connection));
            dlg.getWindow().setLayout(DeviceUtils.getScreenSize(context).x - context.getResources().getDimensionPixelSize(R.dimen.alert_margin_h) * 2, ViewGroup.LayoutParams.WRAP_CONTENT);
            dlg.show();
            return -1;
        }
        // Returns the duplicate check's result; 0 may still mean its confirmation dialog is open.
        return checkDuplicateAndShowDialog(context, dataNew, cancelCallback, null);
    }

    /**
     * 检测一系列逻辑是否超过了下载数限制（暂无）和已下载中是否存在重复下载或同名文件问题，不能下载则return -1
     *
     * @param dataNew
     * @param context
     * @return 0 可以下载；-1 不可下载
     */

    private int checkDuplicateAndShowDialog(final Context context, final DownloadNode dataNew, final LoginHelper.NetworkCallback cancelCallback, final DownloadCallback callback) {
        // 1 检测同名下载问题
        if (dataNew != null) {
            // Step 1: a stored task with the same taskId blocks the request.
            DownloadNodeStore downloadStore = new DownloadNodeStore();
            boolean blContain = downloadStore.existsByTaskId(dataNew.taskId);
            if (blContain) {
                // With a callback, the duplicate is toasted and reported as onResult(true, null,
                // false), the same result flag as a started download but with no node. Without a
                // callback, a dialog is shown instead, and its confirm button opens the download
                // page.
                if (callback != null) {
                    Toast.makeText(context, dataNew.title + " " + context.getString(R.string.str_double_download_check), Toast.LENGTH_SHORT).show();
                    callback.onResult(true, null, false);
                    return -1;
                }
                final SweetAlertDialog dlg = new SweetAlertDialog(context);
                dlg.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog dialog) {
                        dialog.dismiss();
                    }
                })
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog dialog) {
                                dialog.dismiss();
                                Navigator.openDownload(context);
                            }
                        })
                        .setCancelText(context.getString(R.string.alert_dialog_iknow))
                        .setConfirmText(context.getString(R.string.alert_dialog_go))
                        .setContentText(context.getString(R.string.str_double_download_check));
                dlg.getWindow().setLayout(DeviceUtils.getScreenSize(context).x - context.getResources().getDimensionPixelSize(R.dimen.alert_margin_h) * 2, ViewGroup.LayoutParams.WRAP_CONTENT);
                dlg.show();
                return -1;
            }

            // 2 检测同名下载文件问题
            String extra2 = dataNew.extra2;
            // Step 2: extra2 holds the full target path. If a regular file is already there, the
            // user is asked before it is overwritten. The method returns -1 at once either way, so
            // the int result never reflects the user's choice.
            if (!isEmptyPath(extra2)) {
                final File downFile = new File(extra2);
                if (downFile.exists() && downFile.isFile()) {
                    // The message is filled with extra1 (the file name) and the download
                    // directory.
                    String tipRes = context.getString(R.string.str_file_exist, dataNew.extra1, StoragePaths.downloadDir);
                    SweetAlertDialog dialog = new SweetAlertDialog(context)
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog dialog) {
                                    // Cancel keeps the existing file and reports failure.
                                    dialog.dismiss();
                                    if (callback != null) {
                                        callback.onResult(false, null, false);
                                    }
                                }
                            })
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog dialog) {
                                    dialog.dismiss();
                                    // The old file is deleted before the service starts. The
                                    // callback then gets true with a null node and showExitTip
                                    // false.
                                    downFile.delete();
                                    startDownloadService(dataNew, context);
                                    if (cancelCallback != null) {
                                        cancelCallback.onStarted();
                                    }
                                    if (callback != null) {
                                        callback.onResult(true, null, false);
                                    }
                                }
                            })
                            .setCancelText(context.getString(R.string.alert_dialog_cancel))
                            .setConfirmText(context.getString(R.string.alert_dialog_ok))
                            .setContentText(tipRes);
                    dialog.getWindow().setLayout(DeviceUtils.getScreenSize(context).x - context.getResources().getDimensionPixelSize(R.dimen.alert_margin_h) * 2, ViewGroup.LayoutParams.WRAP_CONTENT);
                    dialog.show();
                    return -1;
                }
            }

            // 弹提示框确认
            final String message = String.format(context.getString(R.string.str_download_check), dataNew.title);
            // Step 3: asks the user to confirm. The method returns 0 while this dialog is still
            // open, so 0 does not mean the download started.
            SweetAlertDialog dialog = new SweetAlertDialog(context)
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog dialog) {
                            dialog.dismiss();
                            if (callback != null) {
                                callback.onResult(false, null, false);
                            }
                        }
                    })
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog dialog) {
                            dialog.dismiss();
                            // Confirm starts the service, notifies cancelCallback and sets extra3
                            // to "-1" before the node goes to the callback. This is the only path
                            // that passes the node back with showExitTip true.
                            startDownloadService(dataNew, context);
                            if (cancelCallback != null) {
                                cancelCallback.onStarted();
                            }
                            dataNew.extra3 = "-1";
                            if (callback != null) {
                                callback.onResult(true, dataNew, true);
                            } else {
                                // Without a callback, a follow-up dialog says the task is now
                                // listed and offers to open the download page.
                                SweetAlertDialog dlg = new SweetAlertDialog(context)
                                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog dialog) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog dialog) {
                                                dialog.dismiss();
                                                Navigator.openDownload(context);
                                            }
                                        })
                                        .setCancelText(context.getString(R.string.alert_dialog_iknow))
                                        .setConfirmText(context.getString(R.string.alert_dialog_go))
                                        .setContentText(context.getString(R.string.str_in_my_gamelist));
                                dlg.getWindow().setLayout(DeviceUtils.getScreenSize(context).x - context.getResources().getDimensionPixelSize(R.dimen.alert_margin_h) * 2, ViewGroup.LayoutParams.WRAP_CONTENT);
                                dlg.show();
                            }
                        }
                    })
                    .setCancelText(context.getString(R.string.alert_dialog_cancel))
                    .setConfirmText(context.getString(R.string.alert_dialog_ok))
                    .setContentText(message);
            dialog.getWindow().setLayout(DeviceUtils.getScreenSize(context).x - context.getResources().getDimensionPixelSize(R.dimen.alert_margin_h) * 2, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.show();
        } else {
            // A null node is reported as a failure but still returns 0.
            if (callback != null) {
                callback.onResult(false, null, false);
            }
        }
        return 0;
    }

    /**
     * Treats null, empty and the literal text "null" as no path, so a path stored as "null" is
     * never probed as a file.
     */
    public boolean isEmptyPath(String path) {
        return path == null || path.isEmpty() || path.equals("null");
    }

    /**
     * 启动下载服务
     *
     * @param dataNew
     */
    private void startDownloadService(final DownloadNode dataNew, final Context context) {
        // If DownService is not running, starts it with autoStart false and sends the add event
        // (code 1) 300 ms later on a Handler bound to the calling thread's Looper. The delay gives
        // the new service time to start. If the service is already running, the event is sent at
        // once.
        if (!isServiceRunning(DownService.class.getName(), context)) {
            Intent intent = new Intent(context, DownService.class);
            intent.putExtra("autoStart", false);
            context.startService(intent);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    RxBusHelper.sendEvent(new IndexedValue(1, dataNew));
                }
            }, 300);
        } else {
            // 服务已运行，直接发送添加下载任务事件
            RxBusHelper.sendEvent(new IndexedValue(1, dataNew));
        }
    }

    /**
     * Scans the running services reported by ActivityManager for an exact class-name match. An
     * empty name ends the scan and yields false.
     */
    private boolean isServiceRunning(String className, Context context) {
        /* 判断下载服务是否运行 */
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo runningServiceInfo : serviceList) {
            if (TextUtils.isEmpty(className))
                break;
            if (className.equals(runningServiceInfo.service.getClassName())) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }


    /**
     * result is true when a download was started or the task already exists. dataNew is non-null,
     * and showExitTip true, only after a confirmed new download.
     */
    public interface DownloadCallback {
        public void onResult(boolean result, DownloadNode dataNew, boolean showExitTip);
    }
}

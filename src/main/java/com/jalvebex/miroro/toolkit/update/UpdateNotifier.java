package com.jalvebex.miroro.toolkit.update;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.StoragePaths;

import java.util.ArrayList;

import tv.miroro.zues.MessageHandler;
import tv.miroro.zues.utils.DeviceUtils;
import tv.miroro.zues.utils.Logger;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

/**
 * onResult only posts messages. Dialogs and toasts are built later in handleMessage from the
 * context given here, so it must be one that can host a Dialog.
 */
public class UpdateNotifier implements UpdateListener
{

    /** 已升级版本写入的文件名*/
    private final static String PREFERENCES_NAME = "Update";
    /** 已升级版本写入的Key*/
    private final static String VERSIONCODE_KEY = "VersionCode";
    /** 升级ID写入的Key*/
    private final static String PREFERENCES_NOTIFYID = "notifyid";
    /** 升级TAG*/
    private final static String NOTIFICATION_TAG = "NotificationUpdate";
    /**
     * Mandatory and leveled updates are offered only when the download URL starts with this
     * prefix. The plain path accepts any URL starting with http.
     */
    private static final String downloadUrlPrefix = StoragePaths.baseUrl;
    private Context context = null;
    private NotificationManager notificationManager = null;

    private MessageHandler handler = null;

    /**
     * A null context is tolerated here. notificationManager then stays null and onProgress and
     * onFailed return early.
     */
    public UpdateNotifier(Context context)
    {
        this.context = context;
        if (context != null)
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        handler = new MessageHandler(new Handler.Callback()
        {
            @Override
            public boolean handleMessage(Message msg)
            {
                // Message codes: 1 is the optional update dialog, 3 the mandatory dialog, 4 the
                // warning dialog and 5 a toast of the response message. Any other code, or an obj
                // that is not an UpdateResponse, is ignored.
                switch (msg.what)
                {
                    case 1: // 升级提示框
                        if (msg.obj != null && msg.obj instanceof UpdateResponse)
                        {
                            final UpdateResponse res = (UpdateResponse) msg.obj;
                            showUpdateDialog(res);
                        }
                        break;
                    case 3: // 强制升级提示框
                        if (msg.obj != null && msg.obj instanceof UpdateResponse)
                        {
                            final UpdateResponse res = (UpdateResponse) msg.obj;
                            showMandatoryUpdateDialog(res);
                        }
                        break;
                    case 4: // 升级警告框
                        if (msg.obj != null && msg.obj instanceof UpdateResponse)
                        {
                            final UpdateResponse res = (UpdateResponse) msg.obj;
                            showWarningDialog(res);
                        }
                        break;
                    case 5: // 错误提示
                        if (msg.obj != null && msg.obj instanceof UpdateResponse) {
                            UpdateResponse resp = (UpdateResponse) msg.obj;
                            String text = resp.getMessage();
                            showToast(text);
                        }
                        break;
                    default:
                        break;
                }
                // Returning false lets the message also reach the handler's own handleMessage.
                return false;
            }
        });
    }

    @Override
    public void onProgress(int progress)
    {
        if (notificationManager == null || context == null)
            return;
        // Exactly 100 means done and removes the progress notification. Any other value redraws
        // it. Id 1 is shared with onFailed, so a failure notice replaces the progress bar.
        if (progress == 100)
            notificationManager.cancel(1);
        else{
            Notification myAppStatus = new Notification();
            myAppStatus.icon = android.R.drawable.stat_sys_download;
            // Ongoing, so the progress notification cannot be swiped away during the download.
            myAppStatus.flags |= Notification.FLAG_ONGOING_EVENT;

            // The layout is resolved from the package given by name, so it must be the package
            // that owns this layout resource.
            RemoteViews contentView = new RemoteViews("com.jalvebex.miroro", R.layout.status_bar_ongoing_event_progress_bar);
            contentView.setViewVisibility(R.id.iv_cancel, View.GONE);

            contentView.setTextViewText(R.id.title, context.getString(R.string.update_notification_titile));
            // Max is fixed at 100, so progress is read as a percentage, e.g. 42 fills 42% of the
            // bar and the text shows "42%".
            contentView.setProgressBar(R.id.progress_bar, 100, progress, false);
            contentView.setTextViewText(R.id.progress_text, progress + "%");
            contentView.setImageViewResource(R.id.appIcon, android.R.drawable.stat_sys_download);

            myAppStatus.contentView = contentView;

            Intent notificationIntent = new Intent();
            PendingIntent contentIntent = PendingIntent.getService(context, 0, notificationIntent, 0);
            myAppStatus.contentIntent = contentIntent;
            if (notificationManager != null)
                notificationManager.notify(1, myAppStatus);
        }
        Logger.debug(NOTIFICATION_TAG, "download progress:"+progress);
    }

    @Override
    public void onFailed()
    {
        if (context == null || notificationManager == null)
            return;
        // The failure notice must not throw back into the caller; any exception is only logged.
        try
        {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            Intent notificationIntent = new Intent();
            PendingIntent contentIntent = PendingIntent.getService(context, 0, notificationIntent, 0);
            builder.setContentTitle(context.getString(R.string.update_notification_titile))
                    .setContentText(context.getString(R.string.notification_download_failed))
                    .setSmallIcon(android.R.drawable.stat_sys_download_done)
                    .setContentIntent(contentIntent);
            // Same id 1 as the progress notification, so this replaces it in place.
            notificationManager.notify(1, builder.build());
            Logger.debug(NOTIFICATION_TAG, "download failed");
        } catch (Exception e)
        {
            Logger.e(NOTIFICATION_TAG, "onFailed e=" + e.toString());
        }
    }

    /**
     * Only result 0 carries an update to judge. Result 3 posts message code 2, and any other
     * result is ignored.
     */
    @Override
    public void onResult(int result, UpdateResponse response)
    {
        switch (result)
        {
            case 0:
                if(response!=null)
                {
                    String strMsg = response.getMessage();
                    String strInterleve = response.getLevel();
                    String notifyID = response.getNotifyId();
                    // Without a message, a level and a notify id, the response is a plain update.
                    // It is offered with code 1 when the URL starts with http and its version code
                    // differs from the skipped one. A null stored code never matches, so a first
                    // check always offers it.
                    if (strMsg == null || strMsg.length() == 0 || strInterleve == null || strInterleve.length() == 0
                            || notifyID == null || notifyID.length() == 0)
                    {
                        if(response.getDownloadUrl() != null && (response.getDownloadUrl().startsWith("http")
                                || response.getDownloadUrl().startsWith("https")))
                        {
                            if(response.getVersionCode() != null && !response.getVersionCode().equalsIgnoreCase(getVersionCodeFromPreferences()))
                            {
                                Message msg3 = new Message();
                                msg3.what = 1;
                                msg3.obj = response;
                                handler.sendMessage(msg3);
                            }
                        }
                        break;
                    }
                    String strOldNotifyID = getNotifyIdFromPreferences();
                    if (strOldNotifyID != null && strOldNotifyID.length() > 0)
                        StringUtils.parseInt(strOldNotifyID);
                    StringUtils.parseInt(notifyID);
                    // A level of 0 marks a mandatory update.
                    int level = StringUtils.parseInt(strInterleve);
                    if (level == 0)
                    {//强制升级，不记录升级ID
                        // The mandatory dialog ignores the skipped version code, so even a version
                        // the user ticked to skip is shown. It is posted only for URLs under
                        // downloadUrlPrefix.
                        if (response.getDownloadUrl() != null && response.getDownloadUrl().startsWith(downloadUrlPrefix))
                        {
                            Message msg3 = new Message();
                            msg3.what = 3;
                            msg3.obj = response;
                            handler.sendMessage(msg3);
                        }
                        break;
                    }
                    // A non-zero level is offered like the plain case, but only for URLs under
                    // downloadUrlPrefix.
                    if (response.getDownloadUrl() != null && response.getDownloadUrl().startsWith(downloadUrlPrefix)
                            && response.getVersionCode() != null && !response.getVersionCode().equalsIgnoreCase(getVersionCodeFromPreferences()))
                    {
                        Message msg3 = new Message();
                        msg3.what = 1;
                        msg3.obj = response;
                        handler.sendMessage(msg3);
                    }
                    // The notify id is stored whether or not a dialog was posted, and overwrites
                    // the previous one.
                    saveNotifyId(notifyID);
                }
                else{
                    Logger.e(NOTIFICATION_TAG, "response==null");
                }
                break;
            case 3:
                Message msg = new Message();
                msg.what = 2;
                handler.sendMessage(msg);
                break;
            default:
                break;
        }
    }

    /**
     * Optional update dialog. If the skip checkbox is ticked when a button is pressed, versionCode
     * is saved, and later offers of that same code are then suppressed in onResult and after the
     * warning dialog.
     */
    private void showUpdateDialog(final UpdateResponse response)
    {
        Dialog dlg = new Dialog(context, R.style.Theme_Dialog_Alert);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.new_update_dlg_layout, null);
        if (null == dialogView)
            return;
        final String version = response.getVersion();
        final String versionCode = response.getVersionCode();
        String changelog = response.getChangeLog();
        ArrayList<UpdateResponse.MarketInfo> lMarketInfos = response.getMarkets();

        TextView tvUpdateTitle = (TextView) dialogView.findViewById(R.id.text_update_title);

        TextView tvUpdateChangelog = (TextView) dialogView.findViewById(R.id.text_update_change_log);
        // The changelog scroll area is hidden when there is no changelog text.
        if (null != tvUpdateChangelog && changelog != null)
            tvUpdateChangelog.setText(changelog);
        else
            dialogView.findViewById(R.id.sv_changelog).setVisibility(View.GONE);

        boolean isHideMarketList = true;
        // With a market list, each named market gets a row and a separator, and a row for the
        // app's own package is appended last. The left button is hidden because the rows take its
        // place.
        if (null != lMarketInfos && lMarketInfos.size() > 0)
        {
            isHideMarketList = false;
            LinearLayout llMarket = (LinearLayout) dialogView.findViewById(R.id.ll_market);
            llMarket.setVisibility(View.VISIBLE);

            int size = lMarketInfos.size();
            for (int i = 0; i < size; i++)
            {
                UpdateResponse.MarketInfo market = lMarketInfos.get(i);
                View view = createMarketItemView(context, market, dlg);
                // createMarketItemView returns null for an entry without a name; it gets neither a
                // row nor a separator.
                if (null != view)
                {
                    llMarket.addView(view);
                    View marketSeparator = new View(context);
                    LinearLayout.LayoutParams lpSeparator = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.subc_clist_h_def));
                    marketSeparator.setLayoutParams(lpSeparator);
                    llMarket.addView(marketSeparator);
                }
            }

            // This row always carries a name, so it is never null, and it shows no arrow icon.
            UpdateResponse.MarketInfo kasMarket = response.new MarketInfo();
            kasMarket.name = "com.jalvebex.miroro";
            kasMarket.description = context.getString(R.string.download_fromkas);
            View kasItem = createMarketItemView(context, kasMarket, dlg);
            llMarket.addView(kasItem);
        }

        final CheckBox cb = (CheckBox) dialogView.findViewById(R.id.cb_update);

        Button btnCancle = (Button) dialogView.findViewById(R.id.btn_left);
        Button btnOK = (Button) dialogView.findViewById(R.id.btn_right);
        // The right button only dismisses and saves the skip choice; it starts no download.
        btnOK.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (cb != null && cb.isChecked())
                    saveVersionCode(versionCode);
                dlg.dismiss();
            }
        });

        // Without markets, the left button downloads through UpdateManager using an entry for the
        // app's own package.
        if (isHideMarketList)
        {
            tvUpdateTitle.setText(context.getString(R.string.update_dialog_msg, version));
            btnCancle.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // The dialog is dismissed only when UpdateManager has an instance; otherwise
                    // the click does nothing.
                    if (UpdateManager.getInstance() != null)
                    {
                        if (null != UpdateManager.getInstance())
                        {
                            UpdateResponse.MarketInfo kasMarket = response.new MarketInfo();
                            kasMarket.name = "com.jalvebex.miroro";
                            kasMarket.description = context.getString(R.string.download_fromkas);
                            UpdateManager.getInstance().update(kasMarket);
                        }

                        if (cb != null && cb.isChecked())
                            saveVersionCode(versionCode);
                        dlg.dismiss();
                    }
                }
            });
        }
        else
        {
            tvUpdateTitle.setText(context.getString(R.string.update_dialog_msg2, version));
            btnCancle.setVisibility(View.GONE);
        }

        // 适配屏幕大小
        dlg.getWindow().setBackgroundDrawableResource(R.drawable.powindow_circle_bg);
        Point dm = DeviceUtils.getScreenSize(context);
        double radio = 0.8;
        // The dialog is 80% of the screen width, truncated, e.g. 1080 px gives 864.
        int width = (int) (dm.x * radio);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        dlg.setContentView(dialogView, lp);

        // Only outside touches are blocked; back still cancels this optional dialog.
        dlg.setCanceledOnTouchOutside(false);

        dlg.show();
    }

    /**
     * Mandatory dialog: the right button and back both finish the Activity, so context must be an
     * Activity or the cast throws ClassCastException. The skip checkbox is hidden, so this version
     * cannot be skipped.
     */
    private void showMandatoryUpdateDialog(final UpdateResponse response)
    {
        Logger.debug(NOTIFICATION_TAG, "showMandatoryUpdateDialog");
        final Dialog dlg = new Dialog(context, R.style.Theme_Dialog_Alert);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.new_update_dlg_layout, null);
        if (null == dialogView)
            return;
        String version = response.getVersion();
        String versionCode = response.getVersionCode();
        String changelog = response.getChangeLog();
        // The response message is appended below the changelog, e.g. "A" and "B" give "A\nB". With
        // no changelog the message alone is shown.
        if (!StringUtils.isEmpty(response.getMessage()))
        {
            if (changelog != null)
                changelog += "\n" + response.getMessage();
            else
                changelog = response.getMessage();
        }
        ArrayList<UpdateResponse.MarketInfo> lMarketInfos = response.getMarkets();

        TextView tvUpdateTitle = (TextView) dialogView.findViewById(R.id.text_update_title);

        TextView tvUpdateChangelog = (TextView) dialogView.findViewById(R.id.text_update_change_log);
        if (null != tvUpdateChangelog && changelog != null)
            tvUpdateChangelog.setText(changelog);
        else
            dialogView.findViewById(R.id.sv_changelog).setVisibility(View.GONE);

        boolean isHideMarketList = true;
        if (null != lMarketInfos && lMarketInfos.size() > 0)
        {
            isHideMarketList = false;
            LinearLayout llMarket = (LinearLayout) dialogView.findViewById(R.id.ll_market);
            llMarket.setVisibility(View.VISIBLE);

            int size = lMarketInfos.size();
            for (int i = 0; i < size; i++)
            {
                UpdateResponse.MarketInfo market = lMarketInfos.get(i);
                View view = createMarketItemView(context, market, dlg);
                if (null != view)
                {
                    llMarket.addView(view);
                    View marketSeparator = new View(context);
                    LinearLayout.LayoutParams lpSeparator = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.subc_clist_h_def));
                    marketSeparator.setLayoutParams(lpSeparator);
                    llMarket.addView(marketSeparator);
                }
            }

            UpdateResponse.MarketInfo kasMarket = response.new MarketInfo();
            kasMarket.name = "com.jalvebex.miroro";
            kasMarket.description = context.getString(R.string.download_fromkas);
            View kasItem = createMarketItemView(context, kasMarket, dlg);
            llMarket.addView(kasItem);
        }

        CheckBox cb = (CheckBox) dialogView.findViewById(R.id.cb_update);
        cb.setVisibility(View.GONE);

        Button btnCancle = (Button) dialogView.findViewById(R.id.btn_left);
        Button btnOK = (Button) dialogView.findViewById(R.id.btn_right);
        btnOK.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                dlg.dismiss();
                ((Activity) context).finish();
            }
        });

        if (isHideMarketList)
        {
            tvUpdateTitle.setText(context.getString(R.string.update_dialog_msg, version));
            btnCancle.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    if (UpdateManager.getInstance() != null)
                    {
                        if (null != UpdateManager.getInstance())
                        {
                            UpdateResponse.MarketInfo kasMarket = response.new MarketInfo();
                            kasMarket.name = "com.jalvebex.miroro";
                            kasMarket.description = context.getString(R.string.download_fromkas);
                            UpdateManager.getInstance().update(kasMarket);
                        }

                        // Starting the download dismisses the dialog without finishing the
                        // Activity.
                        dlg.dismiss();
                    }
                }
            });
        }
        else
        {
            tvUpdateTitle.setText(context.getString(R.string.update_dialog_msg2, version));
            btnCancle.setVisibility(View.GONE);
        }

        // 适配屏幕大小
        dlg.getWindow().setBackgroundDrawableResource(R.drawable.powindow_circle_bg);
        Point dm = DeviceUtils.getScreenSize(context);
        double radio = 0.8;
        int width = (int) (dm.x * radio);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        dlg.setContentView(dialogView, lp);

        dlg.setCanceledOnTouchOutside(false);
        // Back is treated like declining the mandatory update and closes the Activity as well.
        dlg.setOnCancelListener(new DialogInterface.OnCancelListener()
        {

            @Override
            public void onCancel(DialogInterface arg0)
            {
                dlg.dismiss();
                ((Activity) context).finish();
            }
        });
        dlg.show();
    }

    /**
     * Shows only the response message. Either button, or back, then falls through to the optional
     * update dialog, under the same URL-prefix and skipped-version rule as onResult.
     */
    private void showWarningDialog(final UpdateResponse response)
    {
        Logger.debug(NOTIFICATION_TAG, "showWarningDialog");
        // Nothing is shown without a message.
        if (null == response || response.getMessage() == null)
            return;
        final Dialog dlg = new Dialog(context, R.style.Theme_Dialog_Alert);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.update_dialog, null);
        if (null == dialogView)
            return;
        dialogView.findViewById(R.id.text_update_title).setVisibility(View.GONE);
        TextView tvUpdateChangelog = (TextView) dialogView.findViewById(R.id.text_update_change_log);
        tvUpdateChangelog.setText(response.getMessage());
        // Unlike the update dialogs, this one uses update_dialog and keeps the layout's own size.
        dlg.setContentView(dialogView);

        CheckBox cb = (CheckBox) dialogView.findViewById(R.id.cb_update);
        cb.setVisibility(View.GONE);

        Button btnCancle = (Button) dialogView.findViewById(R.id.btn_left);
        Button btnOK = (Button) dialogView.findViewById(R.id.btn_right);
        btnCancle.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (response.getDownloadUrl() != null && response.getDownloadUrl().startsWith(downloadUrlPrefix)
                        && response.getVersionCode() != null && !response.getVersionCode().equalsIgnoreCase(getVersionCodeFromPreferences()))
                {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = response;
                    handler.sendMessage(msg);
                }
                // dismiss() does not fire the cancel listener, so each way out posts at most one
                // code-1 message.
                dlg.dismiss();
            }
        });
        btnOK.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (response.getDownloadUrl() != null && response.getDownloadUrl().startsWith(downloadUrlPrefix)
                        && response.getVersionCode() != null && !response.getVersionCode().equalsIgnoreCase(getVersionCodeFromPreferences()))
                {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = response;
                    handler.sendMessage(msg);
                }
                dlg.dismiss();
            }
        });
        // Back offers the update the same way the buttons do.
        dlg.setOnCancelListener(new DialogInterface.OnCancelListener()
        {

            @Override
            public void onCancel(DialogInterface arg0)
            {
                if (response.getDownloadUrl() != null && response.getDownloadUrl().startsWith(downloadUrlPrefix)
                        && response.getVersionCode() != null && !response.getVersionCode().equalsIgnoreCase(getVersionCodeFromPreferences()))
                {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = response;
                    handler.sendMessage(msg);
                }
            }
        });
        dlg.show();
    }

    /**
     * Long toast of the response message; a null message is dropped.
     */
    private void showToast(String strMsg)
    {
        Logger.debug(NOTIFICATION_TAG, "showWarningDialog");
        if (strMsg == null)
            return;
        {
            Toast.makeText(context, strMsg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Stores the version code the user chose to skip. It is compared case-insensitively. commit()
     * writes synchronously on the calling thread.
     */
    private void saveVersionCode(String versionCode)
    {
        Logger.debug(NOTIFICATION_TAG, "writePreferences");
        // 保存软件版本号，以便下次启动比较
        SharedPreferences settings;
        settings = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(VERSIONCODE_KEY, versionCode);
        editor.commit();
    }

    /**
     * Returns null when no version has been skipped.
     */
    private String getVersionCodeFromPreferences() {
        String versionCode = null;
        Logger.debug(NOTIFICATION_TAG, "getVersionCodeByPreferences");
        SharedPreferences settings;
        settings = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (settings != null && settings.getString(VERSIONCODE_KEY, null) != null)
            versionCode = settings.getString(VERSIONCODE_KEY, null);
        Logger.debug(NOTIFICATION_TAG, "getVersionCodeByPreferences:"+versionCode);
        return  versionCode;
    }

    /**
     * Kept in the same preferences file as the skipped version code.
     */
    private void saveNotifyId(String notifyID)
    {
        Logger.debug(NOTIFICATION_TAG, "writeNotifyID2SP");
        SharedPreferences settings;
        settings = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREFERENCES_NOTIFYID, notifyID);
        editor.commit();
    }

    private String getNotifyIdFromPreferences()
    {
        Logger.debug(NOTIFICATION_TAG, "getNotifyIDFromSP");
        String strCurNotifyID = null;
        SharedPreferences settings;
        settings = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (settings != null)
            strCurNotifyID = settings.getString(PREFERENCES_NOTIFYID, null);
        Logger.debug(NOTIFICATION_TAG, "getNotifyIDFromSP: " + strCurNotifyID);
        return strCurNotifyID;
    }

    /**
     * Drops references so the Context can be collected, after which onProgress and onFailed return
     * early. It neither cancels notifications nor dismisses dialogs.
     */
    public void release()
    {
        if(handler!=null)
        {
            handler=null;
        }
        if(notificationManager!=null)
        {
            notificationManager=null;
        }
        if(context!=null)
        {
            context=null;
        }
    }

    /**
     * One tappable row per market. The MarketInfo rides in the view tag and goes to
     * UpdateManager.update on tap, and then the dialog is dismissed. Returns null when
     * the entry or its name is null.
     */
    private View createMarketItemView(Context context, UpdateResponse.MarketInfo marketInfo, final Dialog dialog)
    {
        if (null == marketInfo || marketInfo.name == null)
            return null;

        View view = LayoutInflater.from(context).inflate(R.layout.updatedlg_market_item, null);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The height from resources replaces the MATCH_PARENT height set just above.
        lp.height = (int) context.getResources().getDimension(R.dimen.subc_list_item_height_setting);
        view.setLayoutParams(lp);
        view.setTag(marketInfo);

        TextView tvMarket = (TextView) view.findViewById(R.id.tv_name);
        tvMarket.setText(marketInfo.description);

        FrescoThumbnailView ivMarket = (FrescoThumbnailView) view.findViewById(R.id.iv_icon);
        // default_maket is passed as the fallback image for the thumbnail.
        ivMarket.loadImage(marketInfo.thumbnail, R.drawable.default_maket);

        ImageView ivGotoIcon = (ImageView) view.findViewById(R.id.iv_arrow_icon);
        if (marketInfo.name.equals("com.jalvebex.miroro"))
            ivGotoIcon.setVisibility(View.GONE);

        view.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                UpdateResponse.MarketInfo info = (UpdateResponse.MarketInfo) v.getTag();
                UpdateManager.getInstance().update(info);
                dialog.dismiss();
            }
        });

        return view;
    }
}

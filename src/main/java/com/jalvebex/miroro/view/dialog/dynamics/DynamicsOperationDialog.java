/*
 * Presents a menu for a dynamic that shows one entry: its author sees delete, anyone else sees
 * report. The Channel argument carries the dynamic id in name and the author id in stats.id, and
 * onViewCreated compares the latter with the logged-in user to set isOwner before any click is
 * routed. Report opens DynamicsReportDialog. Delete calls the API and, on success, broadcasts a
 * bus event, closes the photo viewer through CloseViewPageInterface if one is set, and dismisses.
 * Failures show the server message or a fallback text, and a 401 code opens login instead.
 */
package com.jalvebex.miroro.view.dialog.dynamics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.data.Channel;
import com.jalvebex.miroro.data.RoomInfo;
import com.jalvebex.miroro.base.bus.events.BusEvent;
import com.jalvebex.miroro.constants.TimeLine;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.parser.ApiClient;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.view.activity.dynamics.DynamicsDetailActivity;
import com.jalvebex.miroro.view.base.BaseDialog;

import org.json.JSONObject;

import tv.miroro.zues.bus.RxBusHelper;
import tv.miroro.zues.utils.DeviceUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import com.jalvebex.miroro.widget.spanny.Spanny;

/**
 * 动态操作
 */
public class DynamicsOperationDialog extends BaseDialog implements View.OnClickListener {
    /**
     * The primary row holds the report entry and the secondary row the delete entry; which one
     * shows depends on isOwner.
     */
    private TextView primaryOption, secondaryOption;
    private View divider;
    /**
     * Set once in onViewCreated and read by onClick to route both rows.
     */
    private boolean isOwner = false;

    /**
     * name carries the dynamic id sent to the report and delete calls; stats.id carries the author
     * id compared against the logged-in user.
     */
    private Channel timeline;
    private CloseViewPageInterface closeViewPageInterface;

    /** The photo viewer of a dynamic closes itself through this once the dynamic is deleted. */
    public interface CloseViewPageInterface {
        void closeViewPage();
    }

    public void setCloseViewPageInterface(CloseViewPageInterface closeViewPageInterface) {
        this.closeViewPageInterface = closeViewPageInterface;
    }

    /** The menu of one picture of a dynamic in the photo viewer: the dynamic's id and author. */
    public static DynamicsOperationDialog newInstance(TimeLine timeLine, int from, String picUrl, int index) {
        Channel channel = new Channel();
        channel.name = timeLine.mId;
        // Without a creator the author id stays null, so onViewCreated never matches it and the
        // report entry is shown.
        channel.stats.id = timeLine.mCreator != null ? timeLine.mCreator.mUid : null;
        return newInstance(channel);
    }

    public static DynamicsOperationDialog newInstance(Channel timeline) {
        DynamicsOperationDialog instance = new DynamicsOperationDialog();
        Bundle args = new Bundle();
        args.putSerializable("timeline", timeline);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the Channel that newInstance packed under "timeline".
        timeline = (Channel) getArguments().getSerializable("timeline");
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.dialog_dynamics_more_operation, container, false);
        primaryOption = (TextView) contentView.findViewById(R.id.tv_operate_01);
        divider = contentView.findViewById(R.id.space_01);
        secondaryOption = (TextView) contentView.findViewById(R.id.tv_operate_02);
        primaryOption.setOnClickListener(this);
        secondaryOption.setOnClickListener(this);
        return contentView;
    }

    @Override
    public void onViewCreated(View view) {
        RoomInfo user = LoginManager.getInstance().getUser();
        // Ownership is a string match of the user's startTime against the author id: startTime 42
        // matches an author id of "42". With no logged-in user the dialog stays in report mode.
        if (null != user && String.valueOf(user.startTime).equals(timeline.stats.id)) {
            isOwner = true;
        }

        if (isOwner) {
            showDeleteOption();
        } else {
            showReportOption();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (null != window) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            // Screen width minus 40 dp on each side.
            attributes.width = DeviceUtils.getScreenSize((Context) getActivity()).x - DeviceUtils.dp2px(context, 40.0F) * 2;
            window.setAttributes(attributes);
        }
    }

    @Override
    public void onClick(View v) {
        // tv_operate_01 opens the report dialog for non-owners, and tv_operate_02 deletes for the
        // owner; a click on 02 by a non-owner does nothing.
        switch (v.getId()) {
            case R.id.tv_operate_01:
                if (isOwner) {
                    onOwnerOptionClick();
                } else {
                    // The report dialog receives only the dynamic id and is shown before this one
                    // is dismissed.
                    DynamicsReportDialog reportDialog = DynamicsReportDialog.newInstance(timeline.name);
                    reportDialog.show(getFragmentManager(), "reportDynamics");
                    dismiss();
                }
                break;
            case R.id.tv_operate_02:
                if (isOwner) {
                    deleteDynamics();
                }
                break;
            default:
                break;
        }
    }

    private void showDeleteOption() {
        // Owner mode hides the report row and divider and reuses the second row for delete, drawn
        // as icon, a space, then the label.
        primaryOption.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        Spanny deleteText = new Spanny();
        deleteText.appendDrawable(context, R.drawable.dynamics_operation_delete, R.dimen.dynamics_operation_icon_size, R.dimen
                .dynamics_operation_icon_size).append(" ").append(context.getString(R.string.str_multiple_delete));
        secondaryOption.setText(deleteText);
        secondaryOption.setVisibility(View.VISIBLE);
    }

    private void showReportOption() {
        // Report mode puts the icon and label in the first row and hides the divider and the
        // second row.
        Spanny deleteText = new Spanny();
        deleteText.appendDrawable(context, R.drawable.dynamics_operation_report, R.dimen.dynamics_operation_icon_size, R.dimen
                .dynamics_operation_icon_size).append(" ").append(context.getString(R.string.profile_report));
        primaryOption.setText(deleteText);
        primaryOption.setVisibility(View.VISIBLE);

        divider.setVisibility(View.GONE);
        secondaryOption.setVisibility(View.GONE);
    }

    private void onOwnerOptionClick() {

    }

    private void deleteDynamics() {
        // Without a timeline no request is sent.
        if (null != timeline) {
            ApiClient.getInstance().deleteDynamics(timeline.name, new ApiCallback() {
                @Override
                public void onStart() {
                    // Each callback does nothing when isInvalid() returns true.
                    if (!isInvalid()) {
                        showLoading(true);
                    }
                }

                @Override
                public void onSuccess(String response, JSONObject jo) {
                    if (!isInvalid()) {
                        showLoading(false);
                        // A missing JSON body counts as a failure with code -1 and no message,
                        // which ends in the generic failure toast.
                        if (null == jo) {
                            onFailure(-1, null);
                        } else {
                            // Code 0 means deleted; any other code, including a missing one read
                            // as -1, goes to onFailure with the server message or an empty string.
                            int code = jo.optInt("code", -1);
                            String content = jo.optString("message", "");
                            if (code == 0) {
                                ToastUtils.show(context, R.string.dynamics_delete_success);
                                // Broadcasts bus event 54 with no payload before closing the photo
                                // viewer and dismissing.
                                RxBusHelper.sendEvent(new BusEvent(54, null));
                                if (closeViewPageInterface != null) {
                                    closeViewPageInterface.closeViewPage();
                                }
                                dismiss();
                                // A DynamicsDetailActivity host is finished as well; other hosts
                                // stay open.
                                if (context instanceof DynamicsDetailActivity) {
                                    Activity activity = (Activity) context;
                                    activity.finish();
                                }
                            } else {
                                onFailure(code, content);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(int errorCode, String content) {
                    if (!isInvalid()) {
                        showLoading(false);
                        // Code 401, whether passed in by ApiClient or taken from the body's code
                        // field, opens login instead of a toast.
                        if (errorCode == 401) {
                            //需要登录
                            LoginHelper.showLogin(context, null);
                        } else {
                            // An empty or absent message falls back to the generic delete-failed
                            // text; for example {"code":3,"message":""} shows that text.
                            if (StringUtils.isEmpty(content)) {
                                content = context.getString(R.string.dynamics_delete_failture);
                            }
                            ToastUtils.show(context, content);
                        }
                    }
                }
            });
        }
    }
}

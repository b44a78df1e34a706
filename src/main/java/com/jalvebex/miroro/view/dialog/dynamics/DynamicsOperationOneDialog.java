package com.jalvebex.miroro.view.dialog.dynamics;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.TimeLine;
import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.parser.ApiClient;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.view.base.BaseDialog;

import org.json.JSONObject;

import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;

/**
 * The author's menu of a dynamic: pin or unpin it, make it private or public, close or open its
 * comments. state is 0 for a pinned dynamic, 2 for a private one, 1 otherwise; permission is the
 * comment permission (0 open, 1 closed). Each choice is sent to the server; on success the host is
 * told through its listener.
 */
public class DynamicsOperationOneDialog extends BaseDialog implements View.OnClickListener {
    private TimeLine timeLine;
    private int state;
    private int permission;
    private TextView stickyOption, privacyOption, permissionOption;
    private OnPermissionSelectListener onPermissionSelectListener;
    private PrivacyInterface privacyInterface;
    private StickyInterface stickyInterface;

    public interface OnPermissionSelectListener {
        void onPermissionSelected(int type);
    }

    public interface PrivacyInterface {
        void onPrivacyChanged(String status);
    }

    public interface StickyInterface {
        void onStickyChanged(String order);
    }

    public static DynamicsOperationOneDialog newInstance(TimeLine timeLine, int state, int from, int permission) {
        DynamicsOperationOneDialog dialog = new DynamicsOperationOneDialog();
        Bundle args = new Bundle();
        args.putSerializable("timeLine", timeLine);
        args.putInt("state", state);
        args.putInt("from", from);
        args.putInt("permission", permission);
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnPermissionSelectListener(OnPermissionSelectListener listener) {
        this.onPermissionSelectListener = listener;
    }

    public void setPrivacyInterface(PrivacyInterface privacyInterface) {
        this.privacyInterface = privacyInterface;
    }

    public void setStickyInterface(StickyInterface stickyInterface) {
        this.stickyInterface = stickyInterface;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        timeLine = (TimeLine) args.getSerializable("timeLine");
        state = args.getInt("state");
        permission = args.getInt("permission");
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.dialog_dynamics_author_operation, container, false);
        stickyOption = (TextView) contentView.findViewById(R.id.tv_operate_01);
        privacyOption = (TextView) contentView.findViewById(R.id.tv_operate_02);
        permissionOption = (TextView) contentView.findViewById(R.id.tv_operate_03);
        stickyOption.setText(state == 0 ? R.string.dynamics_sticky_cancel : R.string.dynamics_sticky);
        privacyOption.setText(state == 2 ? R.string.dynamics_set_public : R.string.dynamics_set_private);
        permissionOption.setText(permission == 1 ? R.string.dynamics_comment_open : R.string.dynamics_comment_close);
        stickyOption.setOnClickListener(this);
        privacyOption.setOnClickListener(this);
        permissionOption.setOnClickListener(this);
        return contentView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_operate_01:
                final String order = state == 0 ? "0" : "1";
                send("api/dynamics/sticky.htm", "order", order, new Runnable() {
                    @Override
                    public void run() {
                        if (stickyInterface != null) {
                            stickyInterface.onStickyChanged(order);
                        }
                    }
                });
                break;
            case R.id.tv_operate_02:
                final String status = state == 2 ? "0" : "1";
                send("api/dynamics/privacy.htm", "status", status, new Runnable() {
                    @Override
                    public void run() {
                        if (privacyInterface != null) {
                            privacyInterface.onPrivacyChanged(status);
                        }
                    }
                });
                break;
            case R.id.tv_operate_03:
                final int type = permission == 1 ? 0 : 1;
                send("api/dynamics/commentPermission.htm", "type", type, new Runnable() {
                    @Override
                    public void run() {
                        if (onPermissionSelectListener != null) {
                            onPermissionSelectListener.onPermissionSelected(type);
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    private void send(String url, String key, Object value, final Runnable onDone) {
        if (timeLine == null) {
            return;
        }
        ApiClient.getInstance().post(url, new ApiCallback() {
            @Override
            public void onStart() {
                if (!isInvalid()) {
                    showLoading(true);
                }
            }

            @Override
            public void onSuccess(String response, JSONObject jo) {
                if (isInvalid()) {
                    return;
                }
                showLoading(false);
                int code = jo == null ? -1 : jo.optInt("code", -1);
                if (code == 0) {
                    onDone.run();
                    dismiss();
                } else {
                    onFailure(code, jo == null ? null : jo.optString("message", ""));
                }
            }

            @Override
            public void onFailure(int errorCode, String content) {
                if (isInvalid()) {
                    return;
                }
                showLoading(false);
                if (errorCode == 401) {
                    LoginHelper.showLogin(context, null);
                } else {
                    ToastUtils.show(context, StringUtils.isEmpty(content) ? context.getString(R.string.dynamics_operation_failure) : content);
                }
            }
        }, "id", timeLine.mId, key, value);
    }
}

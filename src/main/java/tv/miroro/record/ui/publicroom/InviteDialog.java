/*
 * Shows an invite dialog with three share buttons. Each click turns the room's share info into a
 * ShareMessage and posts it through RxBusHelper for a subscriber to handle. setRoomInfo must be
 * called before a button is pressed; without room info or share info a click only closes the
 * dialog. The window is 315 dp wide with content height, and every click dismisses the dialog
 * before posting.
 */
package tv.miroro.record.ui.publicroom;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import tv.miroro.record.R;
import tv.miroro.record.datastruct.ShareInfo2;
import tv.miroro.record.event.ShareMessage;
import tv.miroro.record.rtc.CSRtcRoomInfo;
import tv.miroro.record.utils.ToastUtils;
import tv.miroro.zues.bus.RxBusHelper;

public class InviteDialog extends DialogFragment implements View.OnClickListener {

    /**
     * No arguments are stored, so the room info passed later through setRoomInfo lives only in a
     * field and is lost if the framework recreates the fragment.
     */
    public static InviteDialog newInstance() {
        InviteDialog dialog = new InviteDialog();
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.csrec_alert_dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The width is 315 dp converted to pixels by ToastUtils.dpToPx and the height follows
            // the content; this runs in onStart because the dialog's window exists by then.
            dialog.getWindow().setLayout(ToastUtils.dpToPx(315f, this.getResources()), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The animation is applied to the dialog's window before the view is returned; if the
        // window is null the view is still returned, just without the animation.
        Window window = getDialog().getWindow();
        View view = inflater.inflate(R.layout.csrec_dialog_invite, container, false);
        if (window != null) {
            window.setWindowAnimations(R.style.csrec_alert_dialog_animation);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.csrec_btn_invite_wechat).setOnClickListener(this);
        view.findViewById(R.id.csrec_btn_invite_qq).setOnClickListener(this);
        view.findViewById(R.id.csrec_btn_invite_miroro).setOnClickListener(this);
    }

    private CSRtcRoomInfo roomInfo;

    public void setRoomInfo(CSRtcRoomInfo roomInfo) {
        this.roomInfo = roomInfo;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Missing room info or missing share info ends the click with a dismissal only, so no
        // button posts a message in that case.
        if (roomInfo == null) {
            dismissAllowingStateLoss();
            return;
        }

        ShareInfo2 shareInfo = roomInfo.getShareInfo();
        if (shareInfo == null) {
            dismissAllowingStateLoss();
            return;
        }

        // The WeChat and QQ branches build identical type 4 messages that differ only in the
        // "platform" string; in both, the share info travels under "share_info".
        if (id == R.id.csrec_btn_invite_wechat) {
            dismissAllowingStateLoss();

            ShareMessage message = new ShareMessage();
            message.type = 4;

            Bundle bundle = new Bundle();
            bundle.putSerializable("share_info", shareInfo);
            bundle.putString("platform", "Wechat");
            message.extras = bundle;

            RxBusHelper.post(message);
        } else if (id == R.id.csrec_btn_invite_qq) {
            dismissAllowingStateLoss();

            ShareMessage message = new ShareMessage();
            message.type = 4;

            Bundle bundle = new Bundle();
            bundle.putSerializable("share_info", shareInfo);
            bundle.putString("platform", "QQ");
            message.extras = bundle;

            RxBusHelper.post(message);
        } else if (id == R.id.csrec_btn_invite_miroro) {
            dismissAllowingStateLoss();

            ShareMessage message = new ShareMessage();
            message.type = 9;

            Bundle bundle = new Bundle();
            bundle.putSerializable("share_info", shareInfo);
            bundle.putString("roomId", String.valueOf(roomInfo.getRoomId()));
            message.extras = bundle;
            message.activity = getActivity();

            RxBusHelper.post(message);
        }
    }
}

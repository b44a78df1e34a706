/*
 * Shows pending share chat messages and lets the user accept one or refuse them all.
 * setShareMessages supplies the list before the view is created, and onViewCreated binds it to a
 * UserShareAdapter. Accepting forwards the chosen message to the host activity's onUserShare, and
 * refusing calls it with null; both then dismiss the dialog. The dialog cannot be cancelled, so
 * one of these two actions closes it, and onDismiss empties the list.
 */
package tv.miroro.record.ui.onlinelive;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.im.client.message.category.chat.ImUserShareChatMessage;
import tv.miroro.record.R;
import tv.miroro.record.ui.adapter.UserShareAdapter;
import tv.miroro.zues.utils.DeviceUtils;
import tv.miroro.zues.widget.adapterview.recyclerview.layoutmanager.WrapContentGridLayoutManager;

/**
 * 说明：全屏版主播邀请您上麦弹窗
 */

public class FscMicInviteDialog extends DialogFragment implements View.OnClickListener {
    private RecyclerView inviteList;
    private TextView refuseText;
    private UserShareAdapter inviteAdapter;
    /**
     * Starts empty and is replaced by setShareMessages; onDismiss clears whatever list it holds.
     */
    private List<ImUserShareChatMessage> shareMessages = new ArrayList<>();
    /**
     * Assigned in onAttach only for a FullScreenChatNewActivity host and cleared in onDetach, so
     * callbacks null-check it.
     */
    private@Nullable FullScreenChatNewActivity activity;
    private WrapContentGridLayoutManager layoutManager;

    public FscMicInviteDialog() {
    }

    public static FscMicInviteDialog newInstance() {
        FscMicInviteDialog fragment = new FscMicInviteDialog();
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof FullScreenChatNewActivity) {
            this.activity = (FullScreenChatNewActivity) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    /**
     * 设置分享消息列表
     */
    public void setShareMessages(List<ImUserShareChatMessage> list) {
        // Keeps the caller's reference, so the clear in onDismiss also empties the list the caller
        // passed in.
        shareMessages = list;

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
            // The width comes from the same dimension as FscInviteToMicDialog, and the height
            // wraps the content.
            int windowWidth = getResources().getDimensionPixelSize(R.dimen.csrec_fsc_mic_invite_dialog_width);
            Window window = dialog.getWindow();
            window.setLayout(windowWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Window parent = getDialog().getWindow();
        View view = inflater.inflate(R.layout.csrec_fsc_mic_invite_dialog, container, false);
        if (parent != null) {
            parent.setWindowAnimations(R.style.csrec_alert_dialog_animation);
        }
        // Back and outside taps cannot close the dialog; only accepting or refusing does.
        setCancelable(false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        inviteList = (RecyclerView) view.findViewById(R.id.rv_invite);
        // One column, with half of the screen height passed as the third argument.
        layoutManager = new WrapContentGridLayoutManager(getContext(), 1, DeviceUtils.getScreenSize(getContext()).y/2);
        inviteList.setLayoutManager(layoutManager);
        inviteAdapter = new UserShareAdapter();
        inviteList.setAdapter(inviteAdapter);
        // Accepting a row forwards that message to the host, then dismisses the dialog.
        inviteAdapter.setOnUserShareClickListener(new UserShareAdapter.OnUserShareClickListener() {

            @Override
            public void onUserShareClick(ImUserShareChatMessage shareChatMessage) {
                //同意上麦
                if(activity != null){
                    activity.onUserShare(shareChatMessage);
                }
                dismissAllowingStateLoss();
            }
        });
        refuseText = (TextView) view.findViewById(R.id.tv_refuse);
        refuseText.setOnClickListener(this);
        // The refuse label depends on the count: 2 or more messages get the refuse-all text, while
        // 0 or 1 get the single refuse text.
        inviteAdapter.setItems(shareMessages);
        if (inviteAdapter.getItemCount() > 1) {
            refuseText.setText(getString(R.string.csrec_fsc_mic_invite_refuse_all));
        } else {
            refuseText.setText(getString(R.string.csrec_fsc_mic_invite_refuse));
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.tv_refuse) {
            //关闭弹窗
            if(activity != null){
                // On refusal the host receives null instead of a message.
                activity.onUserShare((ImUserShareChatMessage) null);
            }
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clearing on dismiss leaves an empty list, so setShareMessages must supply a new one
        // before the dialog is shown again.
        shareMessages.clear();
    }
}

/*
 * Shows a dialog listing the mic-apply messages given through the public messages field, with a
 * title that shows their count. The list must be assigned before onViewCreated, which hands it to
 * an ApplyAdapter in a one-column grid. A click updates the title, forwards the message to the
 * host activity's onMicApply, and dismisses the dialog when the adapter is empty. The width comes
 * from a dimension resource, and the height wraps the content.
 */
package tv.miroro.record.ui.onlinelive;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import java.util.List;

import tv.miroro.im.client.message.category.mic.apply.ImMicRoomApplyNotifyMessage;
import tv.miroro.record.R;
import tv.miroro.record.ui.adapter.ApplyAdapter;
import tv.miroro.record.utils.ScreenUtils;
import tv.miroro.zues.widget.adapterview.recyclerview.layoutmanager.WrapContentGridLayoutManager;

/**
 * 说明：邀请上麦弹窗
 */

public class FscInviteToMicDialog extends DialogFragment{

    /**
     * Non-null only while attached to a FullScreenChatNewActivity; onDetach clears it.
     */
    private @Nullable FullScreenChatNewActivity activity;
    /**
     * Read once in onViewCreated, so assigning it afterwards does not change the shown list.
     */
    public List<ImMicRoomApplyNotifyMessage> messages;
    private RecyclerView membersList;
    private ApplyAdapter membersAdapter;
    private WrapContentGridLayoutManager layoutManager;
    private TextView titleText;

    public FscInviteToMicDialog() {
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

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.csrec_alert_dialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Sets the window animation before the view is returned.
        Window parent = getDialog().getWindow();
        View view = inflater.inflate(R.layout.csrec_fscmic_invite_to_mic_dialog, container, false);
        if (parent != null) {
            parent.setWindowAnimations(R.style.csrec_alert_dialog_animation);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The width is a fixed resource size, and the height follows the content.
            int windowWidth = getResources().getDimensionPixelSize(R.dimen.csrec_fsc_mic_invite_dialog_width);
            Window window = dialog.getWindow();
            window.setLayout(windowWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        membersList = (RecyclerView) view.findViewById(R.id.rv_members);
        titleText = (TextView) view.findViewById(R.id.tv_title);
        // One column, with half of the display height passed as the third argument.
        layoutManager = new WrapContentGridLayoutManager(getContext(), 1, ScreenUtils.getDisplaySize(getContext()).y/2);
        membersAdapter = new ApplyAdapter();
        membersList.setLayoutManager(layoutManager);
        membersList.setAdapter(membersAdapter);
        membersAdapter.setItems(messages);
        // Announces the whole list as inserted right after setItems, so the RecyclerView lays out
        // every row.
        membersAdapter.notifyItemRangeInserted(0, membersAdapter.getItemCount());
        // The title is formatted with the current item count, for example 3 pending applies.
        titleText.setText(getString(R.string.csrec_invite_to_mic_title, membersAdapter.getItemCount()));
        membersAdapter.setOnApplyClickListener(new ApplyAdapter.OnApplyClickListener() {

            @Override
            public void onApplyClick(ImMicRoomApplyNotifyMessage message) {
                // Both the count and the title are taken before onMicApply runs; the dialog closes
                // only if the adapter already reports zero items.
                int applyNum = membersAdapter.getItemCount();
                titleText.setText(getString(R.string.csrec_invite_to_mic_title, membersAdapter.getItemCount()));
                if (activity != null) {
                    activity.onMicApply(message);
                }
                if (applyNum == 0) {
                    dismissAllowingStateLoss();
                }
            }
        });
    }
}

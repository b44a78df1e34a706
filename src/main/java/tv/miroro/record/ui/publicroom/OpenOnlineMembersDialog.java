/*
 * Shows a bottom-anchored, full-width dialog listing the users who are currently online, with a
 * line stating how many there are. The list comes from the RTC engine returned by AccountManager
 * and is handed to OnlineMembersAdapter. It is laid out in a single-column vertical
 * WrapContentGridLayoutManager that is given a pixel size read from a dimension resource. No state
 * is kept in fields; everything is built in onViewCreated.
 */
package tv.miroro.record.ui.publicroom;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.ArrayList;

import tv.miroro.record.AccountManager;
import tv.miroro.record.R;
import tv.miroro.record.rtc.CSRtcUserInfo;
import tv.miroro.zues.widget.adapterview.recyclerview.layoutmanager.WrapContentGridLayoutManager;

public class OpenOnlineMembersDialog extends DialogFragment {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.csrec_alert_dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Full width and bottom gravity make the window a bottom sheet; this is applied again on
        // each start.
        layoutParams.gravity = Gravity.BOTTOM;
        window.setAttributes(layoutParams);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        View view = inflater.inflate(R.layout.csrec_dialog_online_members, container, false);
        // Guarded because the dialog window can be null, in which case the slide animation is
        // skipped.
        if (window != null) {
            window.setWindowAnimations(R.style.csrec_DialogBottomOutInAnimation);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        RecyclerView rvOnlineUsers = (RecyclerView) view.findViewById(R.id.rv_online_members);
        // The list is fetched once, when the view is created, and both the adapter and the count
        // label below are filled from that same list.
        ArrayList<CSRtcUserInfo> onlineInfos = AccountManager.getInstance().createRtcEngine("CSAndroid").getOnlineUsers();
        OnlineMembersAdapter onlineMembersAdapter = new OnlineMembersAdapter(getContext(), onlineInfos);

        WrapContentGridLayoutManager layoutManager = new WrapContentGridLayoutManager(getContext(), 1,
                getResources().getDimensionPixelOffset(R.dimen.csrec_open_online_members_dialog_maxheight));
        rvOnlineUsers.setLayoutManager(layoutManager);
        // Removing the item animator turns off the default change animations on the rows.
        rvOnlineUsers.setItemAnimator(null);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        rvOnlineUsers.setAdapter(onlineMembersAdapter);

        TextView onlineTextView = (TextView)view.findViewById(R.id.tv_online_ing);
        // A null list is shown as zero members; otherwise the size is formatted into the string,
        // so 3 online users gives that text with 3.
        onlineTextView.setText(getString(R.string.csrec_online_ing, onlineInfos == null ? 0 : onlineInfos.size()));
    }
}

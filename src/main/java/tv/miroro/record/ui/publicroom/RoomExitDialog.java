/*
 * Shows a confirmation whose message depends on the role and which, when recommended users were
 * passed in, lists them with per-user follow toggles and a one-key follow for all of them.
 * newInstance packs the role and list into the arguments, onCreate trims the list to maxCount
 * entries, and onViewCreated builds the views, routing button clicks to onClick and the adapter's
 * follow callbacks to followUser. Confirming calls showErrorAndExit on the hosting
 * PublicRoomActivity, while cancelling only dismisses.
 */
package tv.miroro.record.ui.publicroom;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import tv.miroro.record.R;
import tv.miroro.record.api.ApiCallback;
import tv.miroro.record.api.ApiClient;
import tv.miroro.record.customview.recycleview.CsGridLayoutManager;
import tv.miroro.record.rtc.CSRtcUserInfo;
import tv.miroro.record.ui.adapter.UserSelectAdapter;
import tv.miroro.record.utils.ToastUtils;

public class RoomExitDialog extends DialogFragment implements View.OnClickListener, UserSelectAdapter.OnUserSelectListener {

    /**
     * 0 selects the member message in onViewCreated; any other value selects the owner message.
     */
    private int role;

    private RecyclerView recyclerView;
    private CsGridLayoutManager gridLayoutManager;
    private UserSelectAdapter adapter;

    private CheckBox onekeyCheckBox;

    /**
     * Shared by the adapter and the one-key request, so the ids sent are exactly those of the
     * users shown.
     */
    private ArrayList<CSRtcUserInfo> recommendUsers;

    private LinearLayout subscribeLayout;
    private LinearLayout onekeyLayout;
    private TextView contentText;

    private final int maxCount = 6;

    public RoomExitDialog() {
    }

    public static RoomExitDialog newInstance(int role, ArrayList<CSRtcUserInfo> recommendUsers) {
        RoomExitDialog fragment = new RoomExitDialog();
        Bundle args = new Bundle();
        args.putParcelableArrayList("recommends", recommendUsers);
        args.putInt("role", role);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            recommendUsers = args.getParcelableArrayList("recommends");
            // Show at most maxCount recommended users
            if (null != recommendUsers && recommendUsers.size() > maxCount) {
                int count = recommendUsers.size();
                recommendUsers.subList(maxCount, count).clear();
            }
            role = args.getInt("role");
        }
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.csrec_alert_dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Same sizing as the confirm dialog: 90% of the screen width, height wrapping the
            // content.
            dialog.getWindow().setLayout((int) (dm.widthPixels * 0.9), WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Relies on getDialog returning the dialog here so its window can get the enter and exit
        // animation before the content is shown.
        Window window = getDialog().getWindow();
        View contentView = inflater.inflate(R.layout.csrec_dialog_exit_mic_room, container, false);

        if (null != window) {
            window.setWindowAnimations(R.style.csrec_alert_dialog_animation);
        }
        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentText = (TextView) view.findViewById(R.id.csrec_dialog_content);
        contentText.setText(role == 0 ? getString(R.string.csrec_public_room_quit_content_member) :
                getString(R.string.csrec_public_room_quit_content_owner));
        subscribeLayout = (LinearLayout) view.findViewById(R.id.csrec_ll_subscribe);
        recyclerView = (RecyclerView) view.findViewById(R.id.csrec_rv);
        recyclerView.setItemAnimator(null);
        gridLayoutManager = new CsGridLayoutManager(3);
        adapter = new UserSelectAdapter();
        adapter.setOnUserSelectListener(this);
        // The adapter gets the already trimmed list, so it never shows more than six users.
        adapter.setData(recommendUsers);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(gridLayoutManager);
        onekeyLayout = (LinearLayout) view.findViewById(R.id.csrec_ll_onekey);
        onekeyCheckBox = (CheckBox) view.findViewById(R.id.csrec_cb_onekey);
        // One user shows the list without the one-key row, two or more show both, and none hides
        // the whole section, so the one-key click can only happen with at least two users.
        if (null != recommendUsers && recommendUsers.size() > 0) {
            subscribeLayout.setVisibility(View.VISIBLE);
            onekeyLayout.setVisibility(recommendUsers.size() > 1 ? View.VISIBLE : View.GONE);
            onekeyLayout.setOnClickListener(this);
        } else {
            subscribeLayout.setVisibility(View.GONE);
        }
        View okBtn = view.findViewById(R.id.csrec_btn_ok);
        okBtn.setOnClickListener(this);
        View cancelBtn = view.findViewById(R.id.csrec_btn_cancel);
        cancelBtn.setOnClickListener(this);
    }

    @Override
    public void followUser(final int position, final CSRtcUserInfo user) {
        // Works as a toggle: a subscriber value of 0 sends a follow, any other value an unfollow,
        // and the same flag is written to the row on success.
        final boolean follow = user.getSubscriber() == 0;
        Map<String, String> trackInfo = new HashMap<>(2);
        trackInfo.put("_fromView", "1001");
        trackInfo.put("_fromPos", "1003");
        ApiClient.getInstance().follow(user.getUid(), follow, trackInfo, new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                // The row is updated by position, so the list must not change between the tap and
                // the response.
                adapter.updateFollowState(position, follow);
            }

            @Override
            public void onFailure(int code, String msg) {
                // On failure the row keeps its old state and only the server message is shown.
                ToastUtils.show(msg);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.csrec_btn_cancel) {
            dismissAllowingStateLoss();
        } else if (id == R.id.csrec_btn_ok) {
            // The host activity must be a PublicRoomActivity, since the cast throws otherwise; the
            // exit call is skipped if it is already finishing, but the dialog is dismissed in both
            // cases.
            PublicRoomActivity publicRoomActivity = (PublicRoomActivity) getActivity();
            if (null != publicRoomActivity && !publicRoomActivity.isFinishing()) {
                publicRoomActivity.showErrorAndExit((CharSequence) null);
            }
            dismissAllowingStateLoss();
        } else if (id == R.id.csrec_ll_onekey) {
            // Disabled before the request so further taps do not send it again.
            onekeyLayout.setClickable(false);
            int count = recommendUsers == null ? 0 : recommendUsers.size();
            // Comma-separated ids of all recommended users
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < count; i++) {
                CSRtcUserInfo user = recommendUsers.get(i);
                sb.append(user.getUid()).append(",");
            }
            // Drops the trailing comma: ids 7, 8 and 9 build "7,8,9," and become "7,8,9".
            int index = sb.lastIndexOf(",");
            if (index > 0) {
                sb.deleteCharAt(index);
            }
            ApiClient.getInstance().followUsers(sb.toString(), new ApiCallback<JSONObject>() {

                @Override
                public void onSuccess(JSONObject result) {
                    // On success every row and the one-key box switch to the followed state, and
                    // the box label changes to the finished text.
                    adapter.setAllFollowed(true);
                    onekeyCheckBox.setChecked(true);
                    onekeyCheckBox.setText(onekeyCheckBox.getContext().getString(R.string.csrec_public_room_onkey_follow_finish));
                }

                @Override
                public void onFailure(int code, String msg) {
                    // On failure rows and box keep their previous state and only the server
                    // message is shown.
                    ToastUtils.show(msg);
                }
            });
        }
    }
}

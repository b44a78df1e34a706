/*
 * Dialog fragment for a mic room. It switches between an apply tab, which lists pending apply
 * messages, and an invite tab with friend and recent sub-tabs that fill one shared item list for
 * an InviteAdapter. Arguments from newInstance set the room id, orientation, unread count and role
 * in onCreate. onCreateView binds the views and then simulates a tab click, so onClick, the single
 * listener for all tabs and share buttons, loads the first list. Friend data comes through an
 * asynchronous callback checked against friendRequestSeq, recent users are read at once, and apply
 * clicks are forwarded to the attached host activity.
 */
package tv.miroro.record.ui.onlinelive;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import tv.miroro.im.client.ErrorResponse;
import tv.miroro.im.client.api.FriendApi;
import tv.miroro.im.client.message.category.mic.apply.ImMicRoomApplyNotifyMessage;
import tv.miroro.im.client.message.category.relation.friend.GetFriendsCallback;
import tv.miroro.im.client.user.ImUser;
import tv.miroro.record.AccountManager;
import tv.miroro.record.R;
import tv.miroro.record.ui.adapter.ApplyAdapter;
import tv.miroro.record.ui.adapter.InviteAdapter;
import tv.miroro.record.ui.onlinelive.FscInviteFriendDialog.InviteFriendItem;
import tv.miroro.record.ui.publicroom.PublicRoomActivity;
import tv.miroro.record.utils.ToastUtils;

/**
 * Apply messages should be set before the view is created, because bindViews hands applyMessages
 * to the adapter once; after that, only an apply-tab click with unReadNum 0 passes the list again.
 */
public class FscMicInviteFriendDialog extends DialogFragment implements View.OnClickListener {
    private TextView friendText;
    private TextView recentText;
    private View friendLine;
    private View recentLine;
    private TextView inviteText;
    private TextView applyText;
    private View applyTab;
    private View inviteTab;
    private LinearLayout indexLayout;
    private RecyclerView listView;
    private RecyclerView applyListView;
    private TextView blankPageText;
    private RelativeLayout applyContainer;
    private View inviteLayout;
    private LinearLayout applyEmptyLayout;
    private RelativeLayout recentTab;
    private RelativeLayout friendTab;

    /**
     * Set only between onAttach and onDetach, so the apply callback checks it for null before
     * forwarding a message.
     */
    private Activity activity;
    private long roomId;
    private View emptyLayout;
    /**
     * clearItems and showItems both give it the same items instance and notify exact ranges
     * instead of doing a full refresh.
     */
    private InviteAdapter friendAdapter;
    private ApplyAdapter applyAdapter;
    private TextView applyNumText;
    private View applyLine;
    private View inviteLine;
    /***
     * 好友列表
     */
    private ArrayList<InviteFriendItem> items = new ArrayList<>();
    /**
     * Incremented on each tab switch so a late friend result only fills the list it was requested for.
     */
    private int friendRequestSeq;
    /**
     * 申请列表
     */
    private List<ImMicRoomApplyNotifyMessage> applyMessages = new ArrayList<>();
    /**
     * With 0, onStart uses the longer screen side as the width; with 1, it uses the shorter side;
     * any other value skips the sizing. The value is also passed to the InviteAdapter.
     */
    private int orientation;
    /**
     * Picks the starting tab: above 0 opens the apply tab, and 0 opens the invite tab and hides
     * the badge. It is not changed after onCreate, so the badge keeps the launch value.
     */
    private int unReadNum;
    /**
     * 连麦房主播角色
     */
    private int role;

    /**
     * These keys must match the ones read back in onCreate. Without arguments, all four fields
     * stay 0, which gives the role 0 layout and orientation 0 sizing.
     */
    public static FscMicInviteFriendDialog newInstance(long roomId, int orientation, int unReadNum, int role) {
        FscMicInviteFriendDialog dialog = new FscMicInviteFriendDialog();
        Bundle bundle = new Bundle();
        bundle.putLong("roomId", roomId);
        bundle.putInt("orientation", orientation);
        bundle.putInt("unReadNum", unReadNum);
        bundle.putInt("role", role);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.activity = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            roomId = bundle.getLong("roomId");
            orientation = bundle.getInt("orientation");
            unReadNum = bundle.getInt("unReadNum");
            role = bundle.getInt("role");
        }
        // Set in onCreate because a DialogFragment style must be in place before the dialog is
        // built.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.csrec_alert_dialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        View view = inflater.inflate(R.layout.csrec_fscmic_invitefriend_dialog_layout, container, false);
        bindViews(view);
        // Role 0 hides the top index row and its divider, shows the invite divider and shrinks the
        // friend and recent labels to 15sp. Only role 0 also makes onClick move the underline
        // between friend and recent.
        if (role == 0) {
            view.findViewById(R.id.ll_top_index).setVisibility(View.GONE);
            view.findViewById(R.id.div).setVisibility(View.GONE);
            view.findViewById(R.id.invite_div).setVisibility(View.VISIBLE);
            indexLayout.setBackgroundResource(R.drawable.csrec_bg_corner_white_n);
            friendText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            recentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        }
        if (window != null) {
            window.setWindowAnimations(R.style.csrec_alert_dialog_animation);
        }
        setCancelable(true);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) getActivity()).getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Example on a 1920x1080 screen: orientation 0 gives 1286 by 907 pixels (1920*0.67 and
            // 1080*0.84, truncated), and orientation 1 gives 907 by 1459 (1080*0.84 and
            // 1920*0.76). Taking max and min makes the result the same whatever the current
            // rotation.
            if (orientation == 0) {
                int width = Math.max(dm.widthPixels, dm.heightPixels);
                int height = Math.min(dm.widthPixels, dm.heightPixels);
                dialog.getWindow().setLayout((int) (width * 0.67f), (int) (height * 0.84f));
            } else if (orientation == 1) {
                int width = Math.min(dm.widthPixels, dm.heightPixels);
                int height = Math.max(dm.widthPixels, dm.heightPixels);
                dialog.getWindow().setLayout((int) (width * 0.84f), (int) (height * 0.76f));
            }
        }
    }

    private void bindViews(View root) {
        // The share buttons and every tab view send their clicks to onClick, which dispatches on
        // the view id.
        root.findViewById(R.id.ll_wechat).setOnClickListener(this);
        root.findViewById(R.id.ll_qq).setOnClickListener(this);
        applyTab = root.findViewById(R.id.rl_apply);
        inviteTab = root.findViewById(R.id.rl_invite);

        friendLine = root.findViewById(R.id.friend_line);
        recentLine = root.findViewById(R.id.recent_line);
        friendText = (TextView) root.findViewById(R.id.tv_friend);
        recentText = (TextView) root.findViewById(R.id.tv_recent);
        indexLayout = (LinearLayout) root.findViewById(R.id.ll_index);
        friendTab = (RelativeLayout) root.findViewById(R.id.rl_friend);
        friendTab.setOnClickListener(this);
        recentTab = (RelativeLayout) root.findViewById(R.id.rl_recent);
        recentTab.setOnClickListener(this);
        applyNumText = (TextView) root.findViewById(R.id.tv_apply_num);
        // A zero count hides the badge here. onClick later writes the count text again but never
        // changes the badge's visibility.
        if (unReadNum == 0) {
            applyNumText.setVisibility(View.GONE);
        } else {
            applyNumText.setText(String.valueOf(unReadNum));
        }
        inviteLayout = root.findViewById(R.id.invite);
        applyText = (TextView) root.findViewById(R.id.tv_apply);
        inviteText = (TextView) root.findViewById(R.id.tv_invite);
        applyLine = root.findViewById(R.id.apply_line);
        inviteLine = root.findViewById(R.id.invite_line);

        if (applyTab != null) {
            applyTab.setOnClickListener(this);
        }
        if (inviteTab != null) {
            inviteTab.setOnClickListener(this);
        }

        listView = (RecyclerView) root.findViewById(R.id.rv);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));

        applyContainer = (RelativeLayout) root.findViewById(R.id.rl_apply_rv);
        applyEmptyLayout = (LinearLayout) root.findViewById(R.id.ll_apply_empty);
        applyListView = (RecyclerView) root.findViewById(R.id.rv_apply);
        applyListView.setLayoutManager(new LinearLayoutManager(getContext()));

        emptyLayout = root.findViewById(R.id.ll_empty);
        emptyLayout.setVisibility(View.GONE);
        blankPageText = (TextView) root.findViewById(R.id.tv_blank_page);
        friendAdapter = new InviteAdapter();
        friendAdapter.setOrientation(orientation);
        listView.setAdapter(friendAdapter);
        friendAdapter.setOnInviteItemClickListener(new InviteAdapter.OnInviteItemClickListener() {
            @Override
            public void onInviteItemClick(InviteFriendItem item) {
                // Passes the item type (1 for friends, 9 for recent) and the uid as a string to
                // the helper, with roomId narrowed to int.
                ImClientHelper.getInstance().inviteToMicRoom(item.type, String.valueOf(item.uid), (int) roomId);
            }

        });
        applyAdapter = new ApplyAdapter();
        applyAdapter.setOnApplyClickListener(new ApplyAdapter.OnApplyClickListener() {
            @Override
            public void onApplyClick(ImMicRoomApplyNotifyMessage msg) {
                int count = applyAdapter.getItemCount();
                if (activity != null) {
                    // Only FullScreenChatNewActivity and PublicRoomActivity receive the message.
                    // With any other host, nothing is forwarded, but the count check below still
                    // runs.
                    if (activity instanceof FullScreenChatNewActivity) {
                        ((FullScreenChatNewActivity) activity).onMicApply(msg);
                    } else if (activity instanceof PublicRoomActivity) {
                        ((PublicRoomActivity) activity).handleApplyNotify(msg);
                    }
                }
                if (count == 0) {
                    dismissAllowingStateLoss();
                }
            }
        });
        applyAdapter.setItems(applyMessages);
        applyListView.setAdapter(applyAdapter);

        // performClick runs onClick synchronously, so the chosen tab's content loads while the
        // view is still being created. For the invite tab, that includes the friend request.
        if (unReadNum > 0) {
            applyTab.performClick();
        } else {
            if (inviteTab != null) {
                inviteTab.performClick();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Each share button hands its channel string to the listener, if one is set, and then
        // always dismisses.
        if (viewId == R.id.ll_wechat) {
            if (channelListener != null) {
                channelListener.onChannelSelected(v, "Wechat");
            }
            dismissAllowingStateLoss();
        } else if (viewId == R.id.ll_qq) {
            if (channelListener != null) {
                channelListener.onChannelSelected(v, "QQ");
            }
            dismissAllowingStateLoss();
        } else if (viewId == R.id.rl_apply) {
            applyContainer.setVisibility(View.VISIBLE);
            inviteLayout.setVisibility(View.GONE);
            // An empty apply list shows the empty view. A non-empty list is set on the adapter
            // again only when unReadNum is 0, so with unread messages the adapter keeps the list
            // it got in bindViews.
            if (applyMessages != null && applyMessages.size() == 0) {
                applyEmptyLayout.setVisibility(View.VISIBLE);
            } else {
                if (unReadNum == 0) {
                    applyAdapter.setItems(applyMessages);
                    applyAdapter.notifyDataSetChanged();
                }
            }
            applyText.setTextColor(getResources().getColor(R.color.csrec_dialog_invite_index_p));
            applyLine.setVisibility(View.VISIBLE);
            inviteText.setTextColor(getResources().getColor(R.color.csrec_dialog_top_index_n));
            inviteLine.setVisibility(View.GONE);
            applyNumText.setText(String.valueOf(unReadNum));
        } else if (viewId == R.id.rl_invite) {
            inviteLayout.setVisibility(View.VISIBLE);
            applyContainer.setVisibility(View.GONE);
            applyText.setTextColor(getResources().getColor(R.color.csrec_dialog_top_index_n));
            applyLine.setVisibility(View.GONE);
            inviteText.setTextColor(getResources().getColor(R.color.csrec_dialog_invite_index_p));
            inviteLine.setVisibility(View.VISIBLE);
            applyNumText.setText(String.valueOf(unReadNum));
            // Entering the invite tab always moves on to the friend sub-tab, which starts a fresh
            // friend request.
            friendTab.performClick();
        } else if (viewId == R.id.rl_friend) {
            inviteLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            recentText.setTextColor(getResources().getColor(R.color.csrec_dialog_top_index_n));
            friendText.setTextColor(getResources().getColor(R.color.csrec_dialog_invite_index_p));
            if (role == 0) {
                friendLine.setVisibility(View.VISIBLE);
                recentLine.setVisibility(View.GONE);
            }

            // The list is cleared before the request because showItems reports the insert range
            // from index 0 and depends on starting from an empty list.
            clearItems();
            // Example: a friend click takes seq 1, then a recent click raises it to 2. When the
            // friend reply arrives, 1 != 2, so it is dropped and friends never mix into the recent
            // list.
            final int requestSeq = ++friendRequestSeq;
            FriendApi.getFriends(new GetFriendsCallback() {
                @Override
                public void onSuccess(final List<ImUser> users) {
                    // Changes are posted with runOnUiThread so they happen on the same thread
                    // where onClick changes friendRequestSeq. Nothing is posted when the activity
                    // is gone or finishing.
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (requestSeq != friendRequestSeq) {
                                    return;
                                }
                                // A null or empty reply shows the no-friends text, and the list
                                // stays empty because clearItems already ran.
                                if (users == null || users.size() == 0) {
                                    emptyLayout.setVisibility(View.VISIBLE);
                                    blankPageText.setText(getString(R.string.csrec_no_friends));
                                } else {
                                    for (ImUser friend : users) {
                                        InviteFriendItem item = new InviteFriendItem();
                                        item.uid = friend.getUid();
                                        item.avatar = friend.getAvatar();
                                        item.nickname = friend.getNickname();
                                        item.online = friend.isOnline();
                                        item.point = friend.getPoint();
                                        item.subtitle = friend.getSignature();
                                        item.type = 1;
                                        items.add(item);
                                    }
                                    showItems();
                                }
                            }
                        });
                    }
                }

                @Override
                public void onError(ErrorResponse error) {
                    // The toast appears for every error, including one from a superseded request.
                    // Only the list clear is skipped when the request is stale.
                    ToastUtils.show(error.getErrorMessage());
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (requestSeq == friendRequestSeq) {
                                    clearItems();
                                }
                            }
                        });
                    }
                }
            });
        } else if (viewId == R.id.rl_recent) {
            // Raising the sequence without a new request makes any pending friend reply stale, so
            // it cannot append to the recent list.
            friendRequestSeq++;
            clearItems();
            inviteLayout.setVisibility(View.VISIBLE);
            if (role == 0) {
                friendLine.setVisibility(View.GONE);
                recentLine.setVisibility(View.VISIBLE);
            }
            recentText.setTextColor(getResources().getColor(R.color.csrec_dialog_invite_index_p));
            friendText.setTextColor(getResources().getColor(R.color.csrec_dialog_top_index_n));
            // Recent users are read synchronously. Their items keep the InviteFriendItem defaults for
            // online, point and subtitle.
            List<ImUser> groups = AccountManager.getInstance().getRecentUsers();
            // A null or empty result shows the no-groups text over the already cleared list.
            if (groups == null || groups.size() == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
                blankPageText.setText(getString(R.string.csrec_no_groups));
            } else {
                for (ImUser group : groups) {
                    InviteFriendItem item = new InviteFriendItem();
                    item.uid = group.getUid();
                    item.avatar = group.getAvatar();
                    item.nickname = group.getNickname();
                    item.type = 9;
                    items.add(item);
                }
                showItems();
            }
        }
    }

    /**
     * setInvitedUsers replaces this set as a whole. showItems reads it each time items are shown,
     * so a new set only affects lists loaded afterwards.
     */
    private Set<Long> invitedUsers = new HashSet<>();

    public void setInvitedUsers(Set<Long> uids) {
        invitedUsers = uids;
    }

    /**
     * 申请消息列表
     */
    public void setApplyMessages(List<ImMicRoomApplyNotifyMessage> messages) {
        this.applyMessages = messages;
    }


    /**
     * Example: with 5 items, size 5 is captured before clearing, so the adapter is told to remove
     * positions 0 to 4.
     */
    private void clearItems() {
        int size = items.size();
        items.clear();
        friendAdapter.setItems(items);
        friendAdapter.notifyItemRangeRemoved(0, size);
    }

    /**
     * Sets selected to false for uids found in invitedUsers and true for all others. It then
     * reports every item as inserted from position 0, which relies on the list having been empty
     * before the current append.
     */
    private void showItems() {
        int size = items.size();
        // Users already invited into this room show as invited.
        for (InviteFriendItem item : items) {
            item.selected = !invitedUsers.contains(item.uid);
        }
        friendAdapter.setItems(items);
        friendAdapter.notifyItemRangeInserted(0, size);
    }

    /**
     * May stay null; in that case the share buttons only dismiss the dialog.
     */
    private ChannelListener channelListener;

    public void setChannelListener(ChannelListener l) {
        channelListener = l;
    }

    /**
     * Implementations receive the clicked view and one of the two channel strings that onClick
     * passes.
     */
    public interface ChannelListener {

        void onChannelSelected(View view, String channel);
    }


    public static class ContactItem {

        public long uid;

        public String avatarUrl;

        public String nickname;

        public long point = -1;

        public int level;

        public String remark = null;

        public boolean online = true;

        public boolean selectable = true;

        public String signature;

        public int type;
    }


}

/*
 * Shows a dialog for sharing to WeChat or QQ, inviting people to the mic room, and handling
 * pending mic-apply messages. newInstance stores the room id, orientation and unread count as
 * arguments, and onCreate reads them back. onStart sizes the window for the orientation, and
 * onCreateView picks the matching layout. onViewCreated wires the views and checks a default tab,
 * which runs onCheckedChanged to fill shareItems from the chosen source and show them in the
 * InviteAdapter. The friend source loads asynchronously, so a sequence counter drops replies to
 * requests that have been superseded.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.im.client.ErrorResponse;
import tv.miroro.im.client.api.FriendApi;
import tv.miroro.im.client.message.category.mic.apply.ImMicRoomApplyNotifyMessage;
import tv.miroro.im.client.message.category.relation.friend.GetFriendsCallback;
import tv.miroro.im.client.user.ImUser;
import tv.miroro.record.AccountManager;
import tv.miroro.record.R;
import tv.miroro.record.api.ContributionManager;
import tv.miroro.record.datastruct.DanmuItem;
import tv.miroro.record.ui.adapter.ApplyAdapter;
import tv.miroro.record.ui.adapter.InviteAdapter;

/**
 * 说明：全屏版直播分享弹窗
 */

public class FscInviteFriendDialog extends DialogFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    /**
     * 0 selects the landscape layout and size and 1 the portrait ones; any other value gets the
     * portrait layout, but onStart sets no size for it.
     */
    private int orientation;

    private RecyclerView friendList;
    private TextView blankText;
    /**
     * Set only when the host is a FullScreenChatNewActivity and cleared in onDetach, so every use
     * is null-checked.
     */
    private@Nullable FullScreenChatNewActivity activity;
    private View emptyView;
    private ApplyAdapter applyAdapter;
    private InviteAdapter friendAdapter;
    private View applyTab;
    private View inviteTab;
    private View applyLine;
    private View inviteLine;
    private View inviteContainer;
    private TextView applyText;
    private TextView inviteText;
    private TextView applyNumText;
    /**
     * Pending apply count from the arguments; it picks the default tab and the badge text, and
     * nothing in this class changes it after onCreate.
     */
    private int unReadNum;
    /**
     * Raised on each friend-tab selection; an async friend reply is applied only if its captured
     * number still equals this field.
     */
    private int friendRequestSeq;
    private RadioGroup indexGroup;
    private long roomId;
    private RecyclerView applyList;
    private RadioButton applyRadio;

    private OnShareSelectedListener listener;

    /**
     * The one list behind friendAdapter; it is cleared and refilled on every tab change.
     */
    private ArrayList<InviteFriendItem> shareItems = new ArrayList<>();
    /**
     * Given to applyAdapter in onViewCreated, so setApplyMessages must be called before the view
     * is created to take effect.
     */
    private List<ImMicRoomApplyNotifyMessage> applyMessages = new ArrayList<>();

    public FscInviteFriendDialog() {

    }

    /**
     * The keys written here must match the ones onCreate reads; arguments in a Bundle survive
     * fragment recreation.
     */
    public static FscInviteFriendDialog newInstance(long roomId, int orientation, int applyNum) {
        FscInviteFriendDialog fragment = new FscInviteFriendDialog();
        Bundle args = new Bundle();
        args.putLong("roomId", roomId);
        args.putInt("orientation", orientation);
        args.putInt("unReadNum", applyNum);
        fragment.setArguments(args);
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

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments the fields keep 0, which means landscape, room 0 and no unread
        // applies.
        Bundle arguments = getArguments();
        if(arguments != null){
            roomId = arguments.getLong("roomId");
            orientation = arguments.getInt("orientation");
            unReadNum = arguments.getInt("unReadNum");
        }
        // The style must be set in onCreate, before the dialog is built.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.csrec_alert_dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // 0 = landscape, 1 = portrait
            if(orientation == 0){
                // Taking max and min makes the size independent of the current rotation; for
                // 1080x1920 metrics this gives 1920*0.67=1286 wide and 1080*0.84=907 high.
                int windowWidth = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
                int windowHeight = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
                Window window = dialog.getWindow();
                window.setLayout((int) (windowWidth * 0.67f), (int) (windowHeight * 0.84f));
            }else if(orientation == 1){
                // For 1080x1920 metrics the portrait branch gives 1080*0.84=907 wide and
                // 1920*0.76=1459 high, each truncated by the int cast.
                int windowWidth = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
                int windowHeight = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
                Window window = dialog.getWindow();
                window.setLayout((int) (windowWidth * 0.84f), (int) (windowHeight * 0.76f));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Window parent = getDialog().getWindow();
        View view;
        if(orientation == 0){
            view = inflater.inflate(R.layout.csrec_fsc_invitefriend_dialog_landscape, container, false);
        }else{
            view = inflater.inflate(R.layout.csrec_fsc_invitefriend_dialog_layout, container, false);
        }
        if (parent != null) {
            parent.setWindowAnimations(R.style.csrec_alert_dialog_animation);
        }
        // Back and outside taps may close this dialog, unlike FscMicInviteDialog.
        setCancelable(true);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        indexGroup = (RadioGroup) view.findViewById(R.id.rg_index);
        applyRadio = (RadioButton) view.findViewById(R.id.rb_apply);
        view.findViewById(R.id.ll_wechat).setOnClickListener(this);
        view.findViewById(R.id.ll_qq).setOnClickListener(this);
        // The listener is registered before the default check below, so that check fires
        // onCheckedChanged and loads the first list.
        indexGroup.setOnCheckedChangeListener(this);
        applyTab = view.findViewById(R.id.rl_apply);
        inviteTab = view.findViewById(R.id.rl_invite);
        applyNumText = (TextView) view.findViewById(R.id.tv_apply_num);

        // A zero count hides the badge; otherwise the badge shows the number.
        if (unReadNum == 0) {
            applyNumText.setVisibility(View.GONE);
        } else {
            applyNumText.setText(String.valueOf(unReadNum));
        }
        inviteContainer = view.findViewById(R.id.invite);
        applyText = (TextView) view.findViewById(R.id.tv_apply);
        inviteText = (TextView) view.findViewById(R.id.tv_invite);
        applyLine = view.findViewById(R.id.apply_line);
        inviteLine = view.findViewById(R.id.invite_line);

        // The two tab views are treated as optional: a click listener is attached only if the view
        // was found.
        if (applyTab != null) {
            applyTab.setOnClickListener(this);
        }
        if (inviteTab != null) {
            inviteTab.setOnClickListener(this);
        }

        friendList = (RecyclerView) view.findViewById(R.id.rv);
        friendList.setLayoutManager(new LinearLayoutManager(getContext()));
        applyList = (RecyclerView) view.findViewById(R.id.rv_apply);
        applyList.setLayoutManager(new LinearLayoutManager(getContext()));
        emptyView = view.findViewById(R.id.ll_empty);
        // Starts hidden; onCheckedChanged shows it when the selected source has no entries.
        emptyView.setVisibility(View.GONE);
        blankText = (TextView) view.findViewById(R.id.tv_blank_page);
        friendAdapter = new InviteAdapter();
        friendAdapter.setOrientation(orientation);
        friendList.setAdapter(friendAdapter);
        friendAdapter.setOnInviteItemClickListener(new InviteAdapter.OnInviteItemClickListener() {
            @Override
            public void onInviteItemClick(InviteFriendItem item) {
                // sendMicAction takes the room id as an int, so the long id is narrowed here.
                ImClientHelper.getInstance().inviteToMicRoom(item.type, String.valueOf(item.uid), (int) roomId);
            }
        });
        applyAdapter = new ApplyAdapter();
        // The count is read before onMicApply runs, so the dialog closes only if the adapter
        // already reports zero items at click time.
        applyAdapter.setOnApplyClickListener(new ApplyAdapter.OnApplyClickListener() {

            @Override
            public void onApplyClick(ImMicRoomApplyNotifyMessage message) {
                int applyNum = applyAdapter.getItemCount();
                if(activity != null){
                    activity.onMicApply(message);
                }
                if (applyNum == 0) {
                    dismissAllowingStateLoss();
                }
            }
        });
        // Hands over whatever applyMessages holds now; a later setApplyMessages does not reach the
        // adapter.
        applyAdapter.setItems(applyMessages);
        applyList.setAdapter(applyAdapter);
        // In landscape, checking a radio fires onCheckedChanged: the apply tab is chosen when
        // applies are pending, otherwise friends; if the button isn't found, nothing is checked
        // and no list loads.
        if (orientation == 0) {
            RadioButton defaultBtn;
            if (unReadNum > 0) {
                defaultBtn = (RadioButton) indexGroup.findViewById(R.id.rb_apply);
            } else {
                defaultBtn = (RadioButton) indexGroup.findViewById(R.id.rb_friend);
            }
            if (defaultBtn != null) {
                defaultBtn.setChecked(true);
            }
        } else {
            // In portrait, performClick on a tab runs the matching onClick branch, and the friend
            // radio's performClick checks it, which starts the friend request.
            if (unReadNum > 0) {
                applyTab.performClick();
            } else {
                if(inviteTab != null){
                    inviteTab.performClick();
                    RadioButton defaultBtn = (RadioButton) indexGroup.findViewById(R.id.rb_friend);
                    defaultBtn.performClick();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are dispatched by view id: the two share buttons and the two tabs.
        int i = v.getId();
        if (i == R.id.ll_wechat) {
            if (listener != null) {
                // The dialog is dismissed whether or not a listener is set.
                listener.onShareSelected(v, "Wechat");
            }
            dismissAllowingStateLoss();

        } else if (i == R.id.ll_qq) {
            if (listener != null) {
                listener.onShareSelected(v, "QQ");
            }
            dismissAllowingStateLoss();

        } else if (i == R.id.rl_apply) {
            // The apply tab shows the apply list, hides the invite container and swaps the label
            // colours (_p for the active tab, _n for the other).
            applyList.setVisibility(View.VISIBLE);
            inviteContainer.setVisibility(View.GONE);
            applyText.setTextColor(getResources().getColor(R.color.csrec_dialog_top_index_p));
            applyLine.setVisibility(View.VISIBLE);
            inviteText.setTextColor(getResources().getColor(R.color.csrec_dialog_top_index_n));
            inviteLine.setVisibility(View.GONE);

            // Rewrites the same unReadNum, because no code here changes it.
            applyNumText.setText(String.valueOf(unReadNum));

        } else if (i == R.id.rl_invite) {
            inviteContainer.setVisibility(View.VISIBLE);
            applyList.setVisibility(View.GONE);
            applyText.setTextColor(getResources().getColor(R.color.csrec_dialog_top_index_n));
            applyLine.setVisibility(View.GONE);
            inviteText.setTextColor(getResources().getColor(R.color.csrec_dialog_top_index_p));
            inviteLine.setVisibility(View.VISIBLE);

            applyNumText.setText(String.valueOf(unReadNum));
        }
    }

    /**
     * 设置申请消息 列表
     */
    public void setApplyMessages(List<ImMicRoomApplyNotifyMessage> applyMessages) {
        // Stores the reference without copying it; the change only matters if it comes before
        // onViewCreated.
        this.applyMessages = applyMessages;
    }

    /**
     * The count is captured before clearing so the removed range is right; for example, 5 rows
     * remove positions 0 to 4.
     */
    private void clearItems(){
        int count = shareItems.size();
        shareItems.clear();
        friendAdapter.setItems(shareItems);
        friendAdapter.notifyItemRangeRemoved(0, count);
    }

    /**
     * Assumes the adapter was empty before, as clearItems leaves it, so inserting positions 0 to
     * count-1 matches the data.
     */
    private void showItems(){
        int count = shareItems.size();
        friendAdapter.setItems(shareItems);
        friendAdapter.notifyItemRangeInserted(0, count);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The checked button is set bold and all others plain, so exactly one label is bold.
        //手动文本加粗
        for (int i = 0, count = group.getChildCount(); i < count; i++) {
            // Only RadioButton children are restyled; other children of the group are skipped.
            View view = group.getChildAt(i);
            if (view instanceof RadioButton) {
                RadioButton button = (RadioButton) view;
                if (button.getId() == checkedId) {
                    button.getPaint().setFakeBoldText(true);
                } else {
                    button.getPaint().setFakeBoldText(false);
                }
            }
        }
        // Every tab change starts from an empty list, so rows from the previous source never mix
        // with the new one.
        clearItems();
        emptyView.setVisibility(View.GONE);
        if (checkedId == R.id.rb_friend ) {
            // Example: select friends (seq 1), switch away and back (seq 2); the late reply to
            // request 1 sees 1 != 2 and is ignored.
            final int requestSeq = ++friendRequestSeq;
            applyList.setVisibility(View.GONE);
            inviteContainer.setVisibility(View.VISIBLE);
            GetFriendsCallback callback = new GetFriendsCallback(){
                @Override
                public void onSuccess(final List<ImUser> users) {
                    // The reply is dropped once the activity is gone or finishing; otherwise the
                    // work is posted to the UI thread, because it touches views and shareItems.
                    if(getActivity() != null && !getActivity().isFinishing()){
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A reply is applied only if the friend tab is still checked and
                                // no newer friend request has started.
                                if (indexGroup.getCheckedRadioButtonId() == R.id.rb_friend && requestSeq == friendRequestSeq) {
                                    if (users != null && users.size() != 0) {
                                        for (ImUser f: users) {
                                            InviteFriendItem shareItem = new InviteFriendItem();
                                            shareItem.uid = f.getUid();
                                            shareItem.avatar = f.getAvatar();
                                            shareItem.nickname = f.getNickname();
                                            shareItem.online = f.isOnline();
                                            shareItem.point = f.getPoint();
                                            // Each source tags its items with its own type
                                            // (friends 1, recent 9, gift 4, danmu 3), which the
                                            // invite click passes to inviteToMicRoom.
                                            shareItem.type = 1;
                                            shareItems.add(shareItem);
                                        }
                                        showItems();
                                    } else {
                                        // A null or empty friend list shows the empty view with
                                        // the no-friends text.
                                        emptyView.setVisibility(View.VISIBLE);
                                        blankText.setText(getString(R.string.csrec_no_friends));
                                    }
                                }
                            }
                        });
                    }
                }

                @Override
                public void onError(ErrorResponse errorResponse) {
                    if(getActivity() != null && !getActivity().isFinishing()){
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (indexGroup.getCheckedRadioButtonId() == R.id.rb_friend && requestSeq == friendRequestSeq) {
                                    // On error the list stays empty and no empty-state text is
                                    // shown.
                                    clearItems();
                                }
                            }
                        });
                    }
                }
            };
            // The request starts after the callback is built; results arrive later through
            // onSuccess or onError.
            FriendApi.getFriends(callback);
        } else if (checkedId == R.id.rb_recent){
            applyList.setVisibility(View.GONE);
            inviteContainer.setVisibility(View.VISIBLE);
            // Recent users are read synchronously, so the list is filled within this call.
            List<ImUser> recentUsers = AccountManager.getInstance().getRecentUsers();
            if (indexGroup.getCheckedRadioButtonId() == R.id.rb_recent) {
                if (recentUsers != null && recentUsers.size() != 0) {
                    for (ImUser f: recentUsers) {
                        InviteFriendItem shareItem = new InviteFriendItem();
                        shareItem.uid = f.getUid();
                        shareItem.avatar = f.getAvatar();
                        shareItem.nickname = f.getNickname();
                        shareItem.type = 9;
                        shareItems.add(shareItem);
                    }
                    showItems();
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    blankText.setText(getString(R.string.csrec_no_groups));
                }
            }
        } else if (checkedId == R.id.rb_gift){
            applyList.setVisibility(View.GONE);
            inviteContainer.setVisibility(View.VISIBLE);
            // Gift contributors carry a point value, which is copied; danmu entries leave point at
            // its default of -1.
            ArrayList<ContributionManager.ContributionItem> recentUsers = ContributionManager.getInstance().getGiftItems();
            if (recentUsers != null && recentUsers.size() != 0) {
                for (ContributionManager.ContributionItem f: recentUsers) {
                    InviteFriendItem shareItem = new InviteFriendItem();
                    shareItem.uid = f.uid;
                    shareItem.avatar = f.avatar;
                    shareItem.nickname = f.nickname;
                    shareItem.point = f.point;
                    shareItem.type = 4;
                    shareItems.add(shareItem);
                }
                showItems();
            } else {
                emptyView.setVisibility(View.VISIBLE);
                blankText.setText(getString(R.string.csrec_no_gifts));
            }
        } else if (checkedId == R.id.rb_damu){
            applyList.setVisibility(View.GONE);
            inviteContainer.setVisibility(View.VISIBLE);
            // Danmu senders are loaded synchronously, the same way as gift contributors.
            ArrayList<DanmuItem> recentUsers = ContributionManager.getInstance().getDanmuItems();
            if (recentUsers != null && recentUsers.size() != 0) {
                for (DanmuItem f: recentUsers) {
                    InviteFriendItem shareItem = new InviteFriendItem();
                    shareItem.uid = f.uid;
                    shareItem.avatar = f.avatar;
                    shareItem.nickname = f.nickname;
                    shareItem.type = 3;
                    shareItems.add(shareItem);
                }
                showItems();
            } else {
                emptyView.setVisibility(View.VISIBLE);
                blankText.setText(getString(R.string.csrec_no_damu));
            }
        } else if (checkedId == R.id.rb_apply) {
            // The apply list itself is filled in onViewCreated; this branch only switches
            // visibility and shows the empty view when unReadNum is zero.
            applyList.setVisibility(View.VISIBLE);
            inviteContainer.setVisibility(View.GONE);
            if (unReadNum == 0) {
                emptyView.setVisibility(View.VISIBLE);
                blankText.setText(getString(R.string.csrec_no_damu));
            }
        }
    }

    /**
     * The listener receives the share-button clicks; it may stay null, and onClick checks for
     * that.
     */
    public void setListener(OnShareSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * 分享item
     */
    public static class InviteFriendItem {
        /**
         * 用户id
         */
        public long uid;
        /**
         * 头像
         */
        public String avatar;
        /**
         * 昵称
         */
        public String nickname;
        /**
         * -1 unless the source provides a point value, which only the friend and gift sources do.
         */
        public long point = -1;
        /**
         * Source tag set in onCheckedChanged and passed through to inviteToMicRoom.
         */
        public int type;
        /**
         * 群成员的角色（1群主，2管理员，3成员），只有type为2的条目会设置
         */
        public int role;
        public String subtitle = null;
        /**
         * Defaults to true; only the friend source overwrites it, with isOnline.
         */
        public boolean online = true;
        public boolean selected = true;
        public int index;
    }

    /**
     * Called with the clicked view and the platform name, either "Wechat" or "QQ".
     */
    public interface OnShareSelectedListener {
        void onShareSelected(View view, String name);
    }

}

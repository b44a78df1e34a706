/*
 * Shows a group's profile, loaded by the id from the launching intent: its icon, tags, name,
 * notice and a horizontal row of member avatars. One bottom button either applies to join or opens
 * the group chat. setupViews wires the views and the avatar adapter, and initData either shows the
 * no-network state or calls loadGroup. The loadGroup callbacks switch the screen through showState
 * and fill it through bindGroupInfo, refilling the managers list in place so the adapter and its
 * click handler read the same items. onDestroy nulls the views, so each callback first checks
 * isFinishing and emptyView.
 */
package tv.miroro.athena.ui.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.athena.R;
import tv.miroro.athena.ChatApi;
import tv.miroro.athena.net.api.ApiCallback;
import tv.miroro.athena.utils.ChatNavigator;
import tv.miroro.athena.utils.ConversationUtils;
import tv.miroro.athena.model.group.GroupInfo2;
import tv.miroro.athena.model.group.GroupMember;
import tv.miroro.athena.ui.base.ErrorCodeMapper;
import tv.miroro.athena.ui.base.IMBaseActivity;
import tv.miroro.athena.widget.IMEmptyLoadingView;
import tv.miroro.zues.utils.NetworkUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.adapterview.OnItemClickListener;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.RecyclerAdapter;
import tv.miroro.zues.widget.adapterview.recyclerview.decoration.divider.RecyclerDividerBuilder;
import android.support.v7.widget.LinearLayoutManager;
import tv.miroro.zues.widget.fresco.FrescoConstants.FrescoImageDefaults;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

/**
 * 群详情
 */
public class IMGroupProfileActivity extends IMBaseActivity implements View.OnClickListener {

    private IMEmptyLoadingView emptyView;
    private ScrollView contentView;
    private FrescoThumbnailView groupImage;
    private LinearLayout tagsLayout;
    private TextView groupNameView;
    private TextView groupNoticeView;
    private LinearLayout managerLayout;
    private RecyclerAdapter<GroupMember> managerAdapter;
    private TextView applyButton;
    private String groupId;
    /**
     * Null until a load succeeds; onClick uses this to choose between retrying the load and acting
     * on the group.
     */
    private GroupInfo2 groupInfo;
    /**
     * The adapter and the item click handler both use this list, so it is cleared and refilled
     * rather than replaced.
     */
    private List<GroupMember> managers = new ArrayList<>();
    /**
     * Set from the loaded role in bindGroupInfo: any role other than -1 counts as a member, which
     * changes both the button text and its click action.
     */
    private boolean joined = false;

    @Override
    public void setupViews() {
        setContentView(R.layout.im_activity_group_profile);
        contentView = (ScrollView) findViewById(R.id.sv_content);
        groupImage = (FrescoThumbnailView) findViewById(R.id.iv_group_image);
        tagsLayout = (LinearLayout) findViewById(R.id.ll_group_tags);
        groupNameView = (TextView) findViewById(R.id.tv_group_name);
        groupNoticeView = (TextView) findViewById(R.id.tv_group_notice);
        managerLayout = (LinearLayout) findViewById(R.id.ll_manager_list);
        RecyclerView managerList = (RecyclerView) findViewById(R.id.lv_manager_list);
        emptyView = (IMEmptyLoadingView) findViewById(R.id.empty_view);
        applyButton = (TextView) findViewById(R.id.tv_apply_for_group);

        // Avatars scroll sideways in a single row.
        managerList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        managerAdapter = new RecyclerAdapter<GroupMember>(managers, R.layout.im_item_group_profile_manager_list, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Reads from managers by adapter position, which matches only because the adapter
                // is notified after each refill.
                GroupMember gm = managers.get(position);
                // The "_fromView" parameter tells the profile screen where it was opened from.
                JSONObject params = ConversationUtils.buildParams("_fromView", "31");
                ChatNavigator.openUserProfile(context, 0, gm.userId, params);
            }
        }) {
            @Override
            public void bindItem(ViewHolder holder, GroupMember member) {
                holder.setImage(R.id.iv_image, member.avatarUrl, R.drawable.im_default_user_icon,
                        FrescoImageDefaults.DEFAULT_OPTIONS, FrescoImageDefaults.DEFAULT_OPTIONS);
            }
        };
        managerList.setAdapter(managerAdapter);
        // A transparent divider whose height comes from im_margin_15, so it only adds spacing
        // between avatars.
        RecyclerDividerBuilder dividerBuilder = new RecyclerDividerBuilder(context);
        ((RecyclerDividerBuilder) dividerBuilder.setColor(android.R.color.transparent).asBuilder())
                .setHeight(R.dimen.im_margin_15);
        managerList.addItemDecoration(dividerBuilder.build());

        applyButton.setOnClickListener(this);
        // Retry repeats the load with the id saved in initData.
        emptyView.setOnRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadGroup(groupId);
            }
        });
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        groupId = intent.getStringExtra("groupid");
        // With no network the load is skipped and state 3 is shown; the retry listener can start
        // the load later.
        if (!NetworkUtils.isNetworkAvailable()) {
            showState(3);
        } else {
            loadGroup(groupId);
        }
    }

    /**
     * 根据显示状态控制view显示or隐藏
     *
     * @param status 状态码
     */
    @Override
    public void showState(int status) {
        // Only state 2 shows the scroll content; states 1 and 3 to 6 hide it and let emptyView
        // show the matching state, and any other value changes nothing.
        switch (status) {
            case 1:
                contentView.setVisibility(View.GONE);
                emptyView.setState(1);
                break;
            case 2:
                contentView.setVisibility(View.VISIBLE);
                emptyView.setState(2);
                break;
            case 3:
            case 4:
            case 5:
            case 6:
                contentView.setVisibility(View.GONE);
                emptyView.setState(status);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_apply_for_group) {
            // Before a successful load the button retries the load instead of acting on the group.
            if (groupInfo == null) {
                loadGroup(groupId);
            } else if (joined) {
                ChatNavigator.openGroupChat(context, groupInfo.groupId, groupInfo.groupName, groupInfo.groupIcon);
                // The profile closes once the chat opens, so going back does not return to it.
                finish();
            } else {
                ChatNavigator.applyToGroup(context, groupInfo.groupId, groupInfo.groupName);
            }
        }
    }

    /**
     * 将获取到的群信息显示
     *
     * @param groupInfo 群信息
     */
    private void bindGroupInfo(GroupInfo2 groupInfo) {
        if (groupInfo != null) {
            groupImage.setImageUrl(groupInfo.groupIcon, R.drawable.im_default_group_icon);
            List<String> tags = groupInfo.tags;
            // With no tags the row is hidden; otherwise old tag views are removed first so that a
            // reload does not add duplicates.
            if (StringUtils.isEmpty(tags)) {
                tagsLayout.setVisibility(View.GONE);
            } else {
                tagsLayout.setVisibility(View.VISIBLE);
                tagsLayout.removeAllViews();
                for (int i = 0; i < tags.size(); i++) {
                    View child = LayoutInflater.from(context).inflate(R.layout.im_layout_user_game_tag, tagsLayout, false);
                    TextView tagTitle = (TextView) child.findViewById(R.id.tv_game_tag_content);
                    tagTitle.setText(tags.get(i));
                    // The tag item layout is reused with its remove icon hidden, so these tags
                    // cannot be removed here.
                    child.findViewById(R.id.iv_game_tag_remove).setVisibility(View.GONE);
                    tagsLayout.addView(child);
                }
            }
            groupNameView.setText(groupInfo.groupName);
            groupNoticeView.setText(groupInfo.notice);
            // Reads role from the groupInfo field, not the parameter, so the field must already
            // hold the loaded object; onSuccess assigns it before calling this method. Example:
            // role -1 gives joined false and the apply text, while role 0 gives joined true and
            // the send-message text.
            joined = this.groupInfo.role == -1 ? false : true;
            applyButton.setText(joined ? R.string.im_group_detail_sendmessage : R.string.im_group_detail_apply);
        }
    }

    /**
     * 获取群信息
     *
     * @param groupId 群id
     */
    private void loadGroup(String groupId) {
        ChatApi.getInstance().fetchGroupInfo(groupId, new ApiCallback() {
            @Override
            public void onEmpty() {
                // The request can finish after the activity is closing or destroyed, and onDestroy
                // nulls the views, so every callback stops early.
                if (isFinishing() || emptyView == null) return;
                // An empty result hides the content and shows state 1.
                showState(1);
            }

            @Override
            public void onSuccess(Object result) {
                if (isFinishing() || emptyView == null) return;
                // Content is made visible before binding, so the filled views appear at once.
                showState(2);

                groupInfo = (GroupInfo2) result;
                bindGroupInfo(groupInfo);
                managers.clear();
                // Members of the loaded group replace the previous avatar list.
                managers.addAll(groupInfo.members);
                managerLayout.setVisibility(View.VISIBLE);
                managerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (isFinishing() || emptyView == null) return;
                // State 2 is set first; when login is required it stays and the login screen is
                // opened, otherwise ErrorCodeMapper turns the code into the state shown.
                showState(2);
                if (ChatApi.isLoginRequired(errorCode)) {
                    ChatApi.showLogin(context, null);
                } else {
                    showState(ErrorCodeMapper.map(errorCode));
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // After this the views and managers are null, so late callbacks check isFinishing and the
        // views.
        emptyView = null;
        contentView = null;
        groupImage = null;
        tagsLayout = null;
        groupNameView = null;
        groupNoticeView = null;
        managerLayout = null;
        applyButton = null;
        groupId = null;
        groupInfo = null;
        managerAdapter = null;
        // The list is cleared and then nulled, so nothing that runs after this may touch managers.
        if (managers != null) {
            managers.clear();
            managers = null;
        }
        super.onDestroy();
    }
}

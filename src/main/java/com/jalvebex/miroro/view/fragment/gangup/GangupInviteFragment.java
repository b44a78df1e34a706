/*
 * Lists people or groups that can be invited into a room and sends an invitation when a row is
 * tapped. The `type` argument picks the list: 1 loads friends from the server, 2 loads groups from
 * the session cache or the server, and 0 builds users and groups from local conversations. All
 * three sources fill the shared `items` list that backs `adapter`. `showStatus` switches between
 * the list and the empty view. `inviteMember` sends the invite to the room key in `navItem`. On
 * success it sets `isOnline` on a user or `isMuted` on a group, and that flag then shows the
 * invited label and blocks a repeat invite.
 */
package com.jalvebex.miroro.view.fragment.gangup;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.im.ChatManager;
import com.jalvebex.miroro.im.ImListener;
import com.jalvebex.miroro.im.message.content.AudioContent;
import com.jalvebex.miroro.im.message.content.BaseContent;
import com.jalvebex.miroro.im.message.content.ButtonContent;
import com.jalvebex.miroro.im.message.content.NavContent;
import com.jalvebex.miroro.im.message.content.TextContent;
import com.jalvebex.miroro.im.model.BaseUser;
import com.jalvebex.miroro.im.model.ChatMessage;
import com.jalvebex.miroro.im.model.Conversation;
import com.jalvebex.miroro.im.model.GroupInfo2;
import com.jalvebex.miroro.im.model.UserProfile;
import com.jalvebex.miroro.im.session.ChatSessionManager;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.toolkit.analytics.EventTracker;
import com.jalvebex.miroro.view.base.BaseFragment;
import com.jalvebex.miroro.view.base.ErrorMessages;
import com.jalvebex.miroro.widget.EmptyLoadingView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tv.miroro.im.client.nav.NavItem;
import tv.miroro.im.client.user.ImUser;
import tv.miroro.zues.utils.DeviceUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import com.jalvebex.miroro.widget.spanny.Spanny;
import tv.miroro.zues.widget.adapterview.OnItemClickListener;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.RecyclerAdapter;
import com.jalvebex.miroro.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView;
import tv.miroro.zues.widget.fresco.FrescoConfig;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

public class GangupInviteFragment extends BaseFragment {
    private SwipRefreshRecyclerView recyclerView;
    private EmptyLoadingView emptyView;

    /**
     * Overwritten in onCreate, where a missing "type" argument reads as 0 rather than this field's
     * 1.
     */
    private int type = 1;

    private RecyclerAdapter<BaseUser> adapter;
    private List<BaseUser> items = new ArrayList<>();

    /**
     * Stays null when no NavContent was passed, in which case every invite attempt ends in the
     * failure toast.
     */
    private NavItem navItem;

    /**
     * Stores the list type and the shared NavContent in the arguments bundle, so onCreate can read
     * them back after the fragment is recreated.
     */
    public static GangupInviteFragment newInstance(int type, NavContent navContent) {
        GangupInviteFragment f = new GangupInviteFragment();

        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putSerializable("shareBody", navContent);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects arguments set by newInstance, and getArguments() is dereferenced without a
        // check. The fallback of 0 means a bundle without "type" gives conversation mode.
        type = getArguments().getInt("type", 0);

        NavContent navContent = (NavContent) getArguments().getSerializable("shareBody");
        if (navContent != null) {
            navItem = navContent.navItem;
        }
    }

    @Override
    protected View initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_single_recyclerview_without_title, container, false);
        recyclerView = (SwipRefreshRecyclerView) rootView.findViewById(R.id.recycler_view);
        emptyView = (EmptyLoadingView) rootView.findViewById(R.id.empty_view);

        recyclerView.setDefaultLayoutManager();
        // Pull-to-refresh is off, so the only way to reload is the empty view's reload click.
        recyclerView.setPullEnabled(false);
        // Taps whose view id is iv_image do nothing. Any other reported id, including tv_invite,
        // goes to inviteMember with the adapter position.
        adapter = new RecyclerAdapter<BaseUser>(items, R.layout.item_gangup_room_share, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                switch (view.getId()) {
                    case R.id.iv_image:
                        break;
                    default:
                        inviteMember(position);
                        break;
                }
            }
        }) {
            @Override
            public void bindItem(ViewHolder holder, BaseUser item) {
                if (item instanceof UserProfile) {
                    UserProfile user = (UserProfile) item;
                    int default_icon_resid;
                    int gender_small_icon_resId;
                    // Only the exact value "female" picks the female avatar and badge; every other
                    // gender value uses the male ones.
                    if (user.gender.equals("female")) {
                        default_icon_resid = R.drawable.default_user_icon_f;
                        gender_small_icon_resId = R.drawable.user_female_small;
                    } else {
                        default_icon_resid = R.drawable.default_user_icon;
                        gender_small_icon_resId = R.drawable.user_man_small;
                    }

                    TextView tvName = (TextView) holder.getView(R.id.tv_name);
                    Spanny nameBuilder = new Spanny();
                    nameBuilder.append(user.name);
                    // The gender badge after the name is added only in friend or group mode, not
                    // when rows come from conversations.
                    if (GangupInviteFragment.this.type != 0) {
                        nameBuilder.append(" ").appendDrawable(GangupInviteFragment.this.context, gender_small_icon_resId, R.dimen.im_gender_icon_size, R.dimen.im_gender_icon_size);
                    }
                    tvName.setText(nameBuilder);

                    FrescoThumbnailView imageView = (FrescoThumbnailView) holder.getView(R.id.iv_image);
                    // Grayscale is cleared first so a reused holder does not keep the gray avatar
                    // of an earlier level-2 row. Level 1 adds the online prefix, level 2 grays the
                    // avatar, and any other level leaves both unchanged.
                    imageView.setGrayscale(false);

                    TextView tvNavInfo = (TextView) holder.getView(R.id.tv_bottom);
                    Spanny navInfoBuilder = new Spanny();
                    if (GangupInviteFragment.this.type != 0) {
                        if (user.level == 1) {
                            // Builds the online label followed by a single space, so the signature
                            // appended next reads after it on the same line.
                            navInfoBuilder.append(String.format(Locale.CHINA, "%s%s", GangupInviteFragment.this.context.getString(R.string.im_contact_list_online), " "));
                            imageView.setGrayscale(false);
                        } else if (user.level == 2) {
                            imageView.setGrayscale(true);
                        }
                    }
                    // An empty signature falls back to the default autograph text.
                    navInfoBuilder.append(StringUtils.isEmpty(user.signature) ? GangupInviteFragment.this.context.getString(R.string.profile_default_autograph) : user.signature);
                    tvNavInfo.setText(navInfoBuilder);
                    imageView.loadImage(user.image, default_icon_resid, FrescoConfig.ImageScale.DEFAULT, FrescoConfig.ImageScale.DEFAULT);

                    (holder.getView(R.id.iv_group_icon)).setVisibility(View.GONE);
                    (holder.getView(R.id.iv_group_my_role)).setVisibility(View.GONE);

                    // For users, isOnline is the invited marker: inviteMember sets it after a
                    // successful invite and then ignores further taps on that row.
                    TextView btnOnline = (TextView) holder.getView(R.id.tv_invite);
                    if (user.isOnline) {
                        btnOnline.setText(R.string.gangup_invited);
                    } else {
                        btnOnline.setText(R.string.gangup_invite);
                    }
                } else if (item instanceof GroupInfo2) {
                    GroupInfo2 group = (GroupInfo2) item;
                    holder.setImage(R.id.iv_image, group.image, R.drawable.im_default_group_icon, FrescoConfig.ImageScale.DEFAULT, FrescoConfig.ImageScale.DEFAULT)
                            .setText(R.id.tv_name, group.name)
                            .setText(R.id.tv_bottom, StringUtils.isEmpty(group.announcement) ? GangupInviteFragment.this.context.getString(R.string.im_group_default_notice) : group.announcement);
                    // The group marker icon is shown only in conversation mode, where user and
                    // group rows are mixed. In the other modes it is hidden.
                    if (GangupInviteFragment.this.type == 0) {
                        (holder.getView(R.id.iv_group_icon)).setVisibility(View.VISIBLE);
                    } else {
                        (holder.getView(R.id.iv_group_icon)).setVisibility(View.GONE);
                    }
                    //maxMembers 1为群主，2为管理员
                    ImageView roleView = (ImageView) holder.getView(R.id.iv_group_my_role);
                    if (group.maxMembers == 1) {
                        roleView.setVisibility(View.VISIBLE);
                        roleView.setImageResource(R.drawable.im_group_item_creator);
                    } else if (group.maxMembers == 2) {
                        roleView.setVisibility(View.VISIBLE);
                        roleView.setImageResource(R.drawable.im_group_item_manager);
                    } else {
                        // Any value other than 1 or 2 hides the badge, which also clears a badge
                        // left on a reused holder.
                        roleView.setVisibility(View.GONE);
                    }

                    TextView btnOnline = (TextView) holder.getView(R.id.tv_invite);
                    // For groups, isMuted is the invited marker, set by inviteMember after a
                    // successful invite.
                    if (group.isMuted) {
                        btnOnline.setText(R.string.gangup_invited);
                    } else {
                        btnOnline.setText(R.string.gangup_invite);
                    }
                }

                //内部点击
                int[] subChildViewIds = new int[]{R.id.tv_invite, R.id.iv_image};
                // Registers clicks on the invite text and the avatar so onItemClick receives the
                // tapped child's id.
                holder.addOnClickListener(subChildViewIds);
            }
        };
        recyclerView.setAdapter(adapter);

        // Retries the load for the current type, for example after a no-network or error state.
        emptyView.setReloadListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });

        return rootView;
    }


    @Override
    protected void loadData() {
        // For groups, an empty cached session list triggers a server fetch; otherwise the cache is
        // shown directly. Type values other than 0, 1 and 2 load nothing.
        if (type == 1) {
            fetchFriends();
        } else if (type == 2) {
            if (StringUtils.isEmpty(ChatSessionManager.getInstance().getSessionList())) {
                fetchGroups();
            } else {
                loadLocal();
            }
        } else if (type == 0) {
            loadLocal();
        }
    }

    /**
     * State 1 is shown from the onLoaded callbacks, 3 means no network, 6 means an empty list, and
     * 4 and 5 come from ErrorMessages.toEmptyState. Other values, including unmapped error states,
     * leave the screen unchanged.
     */
    @Override
    public void showStatus(int state) {
        switch (state) {
            case 1:
                recyclerView.setVisibility(View.GONE);
                emptyView.showView(1);
                break;
            case 2:
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
                break;
            case 3:
            case 4:
            case 5:
            case 6:
                recyclerView.setVisibility(View.GONE);
                emptyView.showView(state);
                break;
        }
    }


    /**
     * 获取群组列表
     */
    private void fetchGroups() {
        // Without a network the request is not sent and the no-network state is shown at once.
        if (!DeviceUtils.isNetworkAvailable()) {
            showStatus(3);
        } else {
            ChatManager.getInstance().getGroupList(new ImListener() {

                @Override
                public void onLoaded() {
                    // Every callback checks isFinishing first so a fragment that is closing does
                    // not touch its views.
                    if (!isFinishing()) {
                        showStatus(1);
                    }
                }

                @Override
                public void onResult(Object data) {
                    if (isFinishing()) return;
                    // The result data is unused. loadLocal reads the session list again and then
                    // sets the final state, which is 6 if it is still empty.
                    showStatus(2);
                    //重新读本地数据
                    loadLocal();
                }

                @Override
                public void onError(int res, String errorMsg) {
                    if (isFinishing()) return;
                    // An unauthorized code opens the login prompt instead of an empty state.
                    if (ChatManager.isUnauthorized(res)) {
                        LoginHelper.showLogin(context, null);
                    } else {
                        showStatus(ErrorMessages.toEmptyState(res));
                    }
                }

            });
        }
    }


    /**
     * 获取好友列表
     */
    private void fetchFriends() {
        if (!DeviceUtils.isNetworkAvailable()) {
            showStatus(3);
        } else {
            ChatManager.getInstance().getContactList(new ImListener() {
                @Override
                public void onLoaded() {
                    if (!isFinishing()) {
                        showStatus(1);
                    }
                }

                @Override
                public void onResult(Object data) {
                    if (isFinishing()) return;
                    // The list is shown first and replaced by state 6 if the result turns out
                    // empty.
                    showStatus(2);

                    // Unchecked cast: the contact-list callback is expected to deliver a List of
                    // UserProfile.
                    List<UserProfile> friends = (List<UserProfile>) data;
                    if (StringUtils.isEmpty(friends)) {
                        showStatus(6);
                    } else {
                        items.clear();
                        items.addAll(friends);
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onError(int res, String errorMsg) {
                    if (isFinishing()) return;
                    if (ChatManager.isUnauthorized(res)) {
                        LoginHelper.showLogin(context, null);
                    } else {
                        showStatus(ErrorMessages.toEmptyState(res));
                    }
                }

            });
        }
    }


    /**
     * 根据类型，加载本地数据
     */
    private void loadLocal() {
        // Cleared first so a reload replaces rows instead of adding duplicates. For types other
        // than 0 and 2 the list stays empty and state 6 is shown.
        items.clear();
        if (type == 2) {
            List<GroupInfo2> groups = ChatSessionManager.getInstance().getSessionList();
            if (groups != null) {
                items.addAll(groups);
            }
        } else if (type == 0) {
            List<Conversation> lists = ChatSessionManager.getInstance().getConversations();
            //拉取到资料后，更新列表中对应项的名字和头像
            ImListener updateListener = new ImListener() {
                @Override
                public void onLoaded() {
                }

                @Override
                public void onResult(Object data) {
                    if (isFinishing()) return;
                    if (StringUtils.isEmpty(items)) return;
                    if (data == null) return;

                    if (data instanceof ImUser) {
                        ImUser user = (ImUser) data;
                        for (BaseUser baseUser : items) {
                            // User ids arrive as numbers from ImUser, so they are compared as
                            // strings. For example, uid 42 matches the row id "42".
                            if (baseUser instanceof UserProfile && baseUser.id.equals(user.getUid() + "")) {
                                baseUser.image = user.getAvatar();
                                baseUser.name = user.getNickname();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                                break;
                            }
                        }
                    } else if (data instanceof GroupInfo2) {
                        GroupInfo2 group = (GroupInfo2) data;
                        for (BaseUser baseUser : items) {
                            if (baseUser instanceof GroupInfo2 && baseUser.id.equals(group.id)) {
                                baseUser.image = group.image;
                                baseUser.name = group.name;
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                                break;
                            }
                        }
                    }
                }

                @Override
                public void onError(int res, String errorMsg) {
                    if (isFinishing()) return;
                    // Errors other than unauthorized are ignored, and the row keeps the name and
                    // image it was built with.
                    if (ChatManager.isUnauthorized(res)) {
                        LoginHelper.showLogin(context, null);
                    }
                }
            };
            // For each conversation, a request is sent when lastText is empty, and a row is then
            // added. The row is already in items when the async result comes back and is found by
            // id.
            for (Conversation conversation : lists) {
                if (StringUtils.isEmpty(conversation.lastText)) {//没有名字时拉取资料
                    if (conversation.type == 1) {
                        ChatManager.getInstance().getLatestUserInfo(conversation.id, updateListener);
                    } else if (conversation.type == 2) {
                        ChatManager.getInstance().getGroupInfo(ChatSessionManager.fromGroupId(conversation.id), updateListener);
                    }
                }

                // This local shadows the fragment's type field. Only conversation type 1 (user)
                // and 2 (group) produce a row; other types are skipped.
                int type = conversation.type;
                String navInfo = "";
                if (!StringUtils.isEmpty(conversation.messages)) {
                    // The preview text comes from the last message in the conversation. An empty
                    // message list gives an empty preview.
                    ChatMessage message = conversation.messages.get(conversation.messages.size() - 1);
                    BaseContent content = message.content;
                    if (content instanceof AudioContent) {
                        navInfo = context.getString(R.string.str_voice_msg);
                    } else if (content instanceof NavContent) {
                        navInfo = context.getString(R.string.str_share_msg);
                    } else if (content instanceof ButtonContent) {
                        navInfo = context.getString(R.string.str_image_msg);
                    } else if (content instanceof TextContent) {
                        // For text messages with sourceType 2, the sender's name is put in front
                        // when present. For example, sender "Ann" with text "hi" gives "Ann: hi".
                        if (message.sourceType == 2) {
                            String sendName = message.sender.name;
                            if (!StringUtils.isEmpty(sendName)) {
                                navInfo = sendName + ": " + ((TextContent) content).text;
                            } else {
                                navInfo = ((TextContent) content).text;
                            }
                        } else {
                            navInfo = ((TextContent) content).text;
                        }
                    }
                }

                if (type == 2) {
                    // The conversation id is converted with fromGroupId so the row id matches the
                    // ids compared in updateListener and sent by inviteGroupToMicRoom.
                    String gid = ChatSessionManager.fromGroupId(conversation.id);
                    GroupInfo2 groupInfo2 = new GroupInfo2(gid);
                    // A group row takes its image from conversation.draft and its name from
                    // conversation.lastText, and the message preview is shown in the announcement
                    // line.
                    groupInfo2.image = conversation.draft;
                    groupInfo2.name = conversation.lastText;
                    groupInfo2.announcement = navInfo;
                    items.add(groupInfo2);
                } else if (type == 1) {
                    String uid = conversation.id;
                    UserProfile userProfile = new UserProfile(uid);
                    // A user row is built from the same fields, with the preview shown in the
                    // signature line.
                    userProfile.name = conversation.lastText;
                    userProfile.image = conversation.draft;
                    userProfile.signature = navInfo;
                    items.add(userProfile);
                }
            }
        }

        // Decides the final state after any source. An empty list shows state 6, and a non-empty
        // list shows the recycler.
        if (items.isEmpty()) {
            showStatus(6);
        } else {
            showStatus(2);
            adapter.notifyDataSetChanged();
        }
    }


    private void inviteMember(final int position) {
        // Guards against a stale position, for example a tap that arrives after the list was
        // cleared or shortened.
        if (StringUtils.isEmpty(items) || position >= items.size()) {
            ToastUtils.show(context, R.string.gangup_invite_failture);
            return;
        }
        final BaseUser member = items.get(position);
        // A room key is required because both invite calls send it.
        if (member == null || navItem == null || StringUtils.isEmpty(navItem.getTargetKey())) {
            ToastUtils.show(context, R.string.gangup_invite_failture);
            return;
        }

        // Rows already marked as invited are skipped silently, with no toast and no request.
        if ((member instanceof UserProfile && ((UserProfile) member).isOnline) || (member instanceof GroupInfo2 && ((GroupInfo2) member).isMuted)) {
            return;
        }

        final ImListener inviteListener = new ImListener() {
            @Override
            public void onLoaded() {
                if (!isFinishing()) {
                    showLoading(true);
                }
            }

            @Override
            public void onResult(Object data) {
                // The row is read again by the captured position. The flag is set on whatever
                // object sits at that index when the result arrives.
                if (isFinishing()) return;
                if (adapter != null) {
                    BaseUser member = items.get(position);
                    if (member instanceof UserProfile) {
                        ((UserProfile) member).isOnline = true;
                    } else if (member instanceof GroupInfo2) {
                        ((GroupInfo2) member).isMuted = true;
                    }
                    // Sets back the same object and redraws only that row, so its label switches
                    // to the invited text.
                    items.set(position, member);
                    adapter.notifyItemChanged(position);
                }

                showLoading(false);
                ToastUtils.show(context, R.string.gangup_invite_success);
            }

            @Override
            public void onError(int res, String errorMsg) {
                if (isFinishing()) return;
                showLoading(false);

                if (ChatManager.isUnauthorized(res)) {
                    LoginHelper.showLogin(context, null);
                } else {
                    // An empty server message is replaced by the generic failure text.
                    if (StringUtils.isEmpty(errorMsg)) {
                        errorMsg = context.getString(R.string.gangup_invite_failture);
                    }
                    ToastUtils.show(context, errorMsg);
                }
            }
        };

        // The listener is built first, but when checkLogin returns false no request is sent.
        if (!LoginHelper.checkLogin(context, null)) {
            return;
        }

        if (member instanceof UserProfile) {
            // Note the argument order: inviteToMicRoom takes the room key first, while
            // inviteGroupToMicRoom takes the group id first.
            ChatManager.getInstance().inviteToMicRoom(navItem.getTargetKey(), member.id, inviteListener);

            //上报
            EventTracker.onEvent(context, "麦房邀请", "触手", "TargetType", "好友", "TargetID", "ID:" + member.id);
        } else if (member instanceof GroupInfo2) {
            // After each invite request, an analytics event is logged with the target type and the
            // member id prefixed with "ID:".
            ChatManager.getInstance().inviteGroupToMicRoom(member.id, navItem.getTargetKey(), inviteListener);

            //上报
            EventTracker.onEvent(context, "麦房邀请", "触手", "TargetType", "群组", "TargetID", "ID:" + member.id);
        }
    }

}

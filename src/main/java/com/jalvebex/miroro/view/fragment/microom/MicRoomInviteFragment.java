/*
 * Shows either the user's friends or their recent one-to-one chats, and lets the user invite a row
 * into a mic room. onCreate reads the list kind, the shared content and an extra string from the
 * arguments, and initView builds the recycler and its adapter over the shared items list. loadData
 * then fills items, from a network request for friends or from local conversations for recent
 * chats. Tapping a row's invite label calls inviteMember, which sends the invite, reports it and
 * marks that row as invited.
 */
package com.jalvebex.miroro.view.fragment.microom;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.network.RequestManager;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.toolkit.analytics.EventTracker;
import com.jalvebex.miroro.view.base.BaseFragment;
import com.jalvebex.miroro.view.base.ErrorMessages;
import com.jalvebex.miroro.widget.EmptyLoadingView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tv.miroro.athena.ChatApi;
import tv.miroro.athena.ChatManager;
import tv.miroro.athena.api.callback.ApiCallback;
import tv.miroro.athena.model.chat.ChatItem;
import tv.miroro.athena.model.chat.ChatMessage;
import tv.miroro.athena.model.chat.ContactInfo;
import tv.miroro.athena.model.chat.Conversation;
import tv.miroro.athena.model.chat.GroupInfo2;
import tv.miroro.athena.model.content.ImMessageContent;
import tv.miroro.athena.model.content.ImageContent;
import tv.miroro.athena.model.content.MessageContent;
import tv.miroro.athena.model.content.MessageCounter;
import tv.miroro.athena.model.content.PhotoContent;
import tv.miroro.athena.model.content.TextContent;
import tv.miroro.im.client.nav.NavItem;
import tv.miroro.im.client.user.ImUser;
import tv.miroro.zues.utils.NetworkUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import com.jalvebex.miroro.widget.spanny.Spanny;
import tv.miroro.zues.widget.adapterview.OnItemClickListener;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.RecyclerAdapter;
import com.jalvebex.miroro.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView;
import tv.miroro.zues.widget.fresco.FrescoConstants;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

public class MicRoomInviteFragment extends BaseFragment
{
    /**
     * onCreate always overwrites this default: a missing "type" argument becomes 0, not 1.
     */
    private int type = 1;//0-最近联系人 1-好友列表
    /**
     * Source of navItem and of the id sent in reportInvite; may be null if no argument was given.
     */
    private ImMessageContent shareBody;
    /**
     * Stays null when shareBody is null, and then every invite is refused with a failure toast.
     */
    private NavItem navItem;
    private SwipRefreshRecyclerView recyclerView;
    private EmptyLoadingView emptyView;
    private RecyclerAdapter<ChatItem> adapter;
    /**
     * Passed unchanged to reportInvite with each invite.
     */
    private String dataInfo;

    /**
     * Rows shown by the adapter; the loaders and the invite callback change it in place and then
     * notify the adapter.
     */
    private List<ChatItem> items = new ArrayList<>();
    /**
     * The bundle keys here must match the ones read in onCreate.
     */
    public static MicRoomInviteFragment newInstance(int type, ImMessageContent shareBody,String datainfo) {
        MicRoomInviteFragment fragment = new MicRoomInviteFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putSerializable("shareBody", shareBody);
		args.putString("datainfo",datainfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        type = bundle.getInt("type", 0);
		dataInfo = bundle.getString("datainfo");
        // Read again from getArguments(), the same bundle as above.
        shareBody = (ImMessageContent)getArguments().getSerializable("shareBody");
        if (shareBody != null) {
            navItem = shareBody.navItem;
        }

    }

    @Override
    protected View initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_single_recyclerview_without_title, container, false);
        recyclerView = (SwipRefreshRecyclerView) view.findViewById(R.id.recycler_view);
        emptyView = (EmptyLoadingView) view.findViewById(R.id.empty_view);
        // Pull-to-refresh and paging are off, so the empty view's reload button is the only way to
        // reload.
        recyclerView.setPullEnabled(false);
        recyclerView.setCanLoadMore(false);
        // Only the avatar and the invite label get click listeners in bindItem; an avatar tap does
        // nothing and any other registered view invites the row at position i.
        adapter = new RecyclerAdapter<ChatItem>(items, R.layout.item_gangup_room_share, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int i) {
                switch (view.getId()) {
                    case R.id.iv_image:

                        break;
                    default:
                        inviteMember(i);
                        break;
                }
            }
        }) {
            @Override
            public void bindItem(ViewHolder holder, ChatItem obj) {
                int avatar_resId;
                int iconId;
                if (obj instanceof ContactInfo) {
                    ContactInfo contactInfo = (ContactInfo) obj;
                    // A gender of "female" picks the female default avatar and icon; any other
                    // value picks the male ones.
                    if (contactInfo.gender.equals("female")) {
                        avatar_resId = R.drawable.default_user_icon_f;
                        iconId = R.drawable.user_female_small;
                    } else {
                        avatar_resId = R.drawable.default_user_icon;
                        iconId = R.drawable.user_man_small;
                    }
                    TextView nickNameTextView = (TextView) holder.getView(R.id.tv_name);
                    Spanny ibuilder = new Spanny();
                    ibuilder.append(contactInfo.name);
                    // The gender icon after the name appears only in the friends list (type 1).
                    if (type != 0) {
                        ibuilder.append(" ").appendDrawable(MicRoomInviteFragment.this.context, iconId, R.dimen.im_gender_icon_size, R.dimen.im_gender_icon_size);
                    }
                    nickNameTextView.setText(ibuilder);
                    FrescoThumbnailView avatarThumb = (FrescoThumbnailView) holder.getView(R.id.iv_image);
                    // Reset before the state check because holders are reused; only state 2 turns
                    // the avatar gray.
                    avatarThumb.setGrayscale(false);
                    TextView descTextView = (TextView) holder.getView(R.id.tv_bottom);
                    Spanny builder = new Spanny();
                    // State 1 in the friends list prefixes the description with the online label
                    // and a space; other states add no prefix.
                    if (contactInfo.state == 1) {
                        avatarThumb.setGrayscale(false);
                        //添加在线的状态
                        if (type == 1) {
                            String online = String.format(Locale.CHINA, "%s%s", MicRoomInviteFragment.this.context.getString(R.string.im_contact_list_online), " ");
                            builder.append(online);
                        }
                    } else if (contactInfo.state == 2) {
                        avatarThumb.setGrayscale(true);
                    }
                    // Falls back to the default signature text when desc is empty; in the recent
                    // list desc holds the last-message preview.
                    String desc = StringUtils.isEmpty(contactInfo.desc) ? MicRoomInviteFragment.this.context.getString(R.string.profile_default_autograph) : contactInfo.desc;
                    builder.append(desc);
                    descTextView.setText(builder);
                    avatarThumb.loadImage(contactInfo.avatar, avatar_resId, FrescoConstants.FrescoImageDefaults.DEFAULT_SIZE, FrescoConstants.FrescoImageDefaults.DEFAULT_SIZE);
                    View iv_group_icon = holder.getView(R.id.iv_group_icon);
                    // Group-only views are hidden explicitly, since a reused holder may still show
                    // them from a group row.
                    iv_group_icon.setVisibility(View.GONE);
                    View iv_group_role = holder.getView(R.id.iv_group_my_role);
                    iv_group_role.setVisibility(View.GONE);
                    TextView tv_invite = (TextView) holder.getView(R.id.tv_invite);
                    // The label reads "invited" once inviteMember's success callback has set this
                    // flag.
                    if (contactInfo.invited) {
                        tv_invite.setText(R.string.gangup_invited);
                    } else {
                        tv_invite.setText(R.string.gangup_invite);
                    }
                }
                else if (obj instanceof GroupInfo2) {

                    GroupInfo2 itemGroupInfo = (GroupInfo2) obj;
                    holder.setImage(R.id.iv_image, itemGroupInfo.avatar, R.drawable.im_default_group_icon, FrescoConstants.FrescoImageDefaults.DEFAULT_SIZE, FrescoConstants.FrescoImageDefaults.DEFAULT_SIZE)
                            .setText(R.id.tv_name, itemGroupInfo.name)
                            .setText(R.id.tv_bottom, (StringUtils.isEmpty(itemGroupInfo.notice)) ? MicRoomInviteFragment.this.context.getString(R.string.im_group_default_notice) : itemGroupInfo.notice);
                    // The group icon is shown only in the recent list (type 0).
                    if (type == 0 ) {
                        View iv_group_icon = holder.getView(R.id.iv_group_icon);
                        iv_group_icon.setVisibility(View.VISIBLE);
                    } else {
                        View iv_group_icon = holder.getView(R.id.iv_group_icon);
                        iv_group_icon.setVisibility(View.GONE);
                    }
                    ImageView iv_group_role = (ImageView) holder.getView(R.id.iv_group_my_role);
                    // Role 1 shows the creator badge, role 2 the manager badge, any other role
                    // hides it.
                    if (itemGroupInfo.role == 1) {
                        iv_group_role.setVisibility(View.VISIBLE);
                        iv_group_role.setImageResource(R.drawable.im_group_item_creator);
                    } else if (itemGroupInfo.role == 2) {
                        iv_group_role.setVisibility(View.VISIBLE);
                        iv_group_role.setImageResource(R.drawable.im_group_item_manager);
                    } else {
                        iv_group_role.setVisibility(View.GONE);
                    }
                    TextView tv_invite = (TextView) holder.getView(R.id.tv_invite);
                    if (itemGroupInfo.invited) {
                        tv_invite.setText(R.string.gangup_invited);
                    } else {
                        tv_invite.setText(R.string.gangup_invite);
                    }
                }

                // Registering both ids makes taps on them reach the adapter's OnItemClickListener.
                holder.addOnClickListener(new int[]{R.id.tv_invite,R.id.iv_image});
            }
        };

        recyclerView.setAdapter(adapter);

        // Retries the load for the current type after an error or empty state.
        emptyView.setReloadListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });

        return view;
    }

    @Override
    protected void loadData() {
        // A type other than 0 or 1 loads nothing.
        if (type == 1) { //好友
            loadFriends();
        } else if (type == 0) {
            loadConversations();
        }
    }

    @Override
    public void showState(int state) {
        // State 1 hides the list and shows the empty view's state 1, state 2 shows the list and
        // refreshes it, states 3 to 6 hide the list and pass the code on to the empty view, and
        // any other value is ignored.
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

    //好友
    private void loadFriends() {
        // Without a network, state 3 is shown and no request is made.
        if (!NetworkUtils.isNetworkAvailable()) {
            showState(3);
            return;
        }
        ChatApi.getInstance().getFriendList(new ApiCallback() {
            @Override
            public void onStart() {
                // Callbacks can arrive after the view is gone, so each one checks first and
                // touches no views then.
                if (isViewDestroyed()) return;
                showState(1);
            }

            @Override
            public void onSuccess(Object obj) {
                if (isViewDestroyed()) return;
                // The list is shown first; an empty result then switches to state 6 and leaves
                // items unchanged.
                showState(2);
                List<ContactInfo> contacts = (List<ContactInfo>) obj;
                if (StringUtils.isEmpty(contacts)) {
                    showState(6);
                } else {
                    items.clear();
                    items.addAll(contacts);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int scode, String summry) {
                if (isViewDestroyed()) return;
                // An invalid-login code opens the login screen; other codes are mapped to a load
                // state.
                if (ChatApi.isLoginInvalid(scode)) {
                    //登录失效时需要切换到登录页面
                    LoginHelper.showLogin(context, null);
                } else {
                    showState(ErrorMessages.toLoadState(scode));
                }
            }
        });
    }

    //最近联系人
    private void loadConversations() {
            // Rows are rebuilt from scratch each time, from the conversations kept locally by
            // ChatManager.
            items.clear();
            if (type == 0) {
                final List<Conversation> conversations = ChatManager.getInstance().getConversations();
                // Shared by all target-info requests below; it patches the name and avatar of the
                // row whose id matches the result. A result only applies if its row is already in
                // items.
                ApiCallback apiCallbackload = new ApiCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(Object obj) {
                        if (isViewDestroyed()) return;
                        // Nothing to patch when there are no rows or the result is null.
                        if (StringUtils.isEmpty(items) || obj == null)
                            return;
                        if (obj instanceof ImUser) {
                            ImUser imUser = (ImUser) obj;
                            for (ChatItem chatItem : items) {
                                // A user's numeric uid is compared as text, so uid 42 matches a
                                // row with id "42".
                                if (chatItem instanceof ContactInfo && chatItem.id.equals("" + imUser.getUid())) {
                                    chatItem.avatar = imUser.getAvatar();
                                    chatItem.name = imUser.getNickname();
                                    if (adapter != null)
                                        adapter.notifyDataSetChanged();
                                    // Stops at the first match, so duplicate ids update only the
                                    // first row.
                                    break;
                                }
                            }
                        } else if (obj instanceof GroupInfo2) {
                            GroupInfo2 groupInfo = (GroupInfo2) obj;
                            for (ChatItem chatItem : items) {
                                if (chatItem instanceof GroupInfo2 && chatItem.id.equals(groupInfo.id)) {
                                    chatItem.avatar = groupInfo.avatar;
                                    chatItem.name = groupInfo.name;
                                    if (adapter != null)
                                        adapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(int scode, String summry) {
                        // Failures other than an invalid login are ignored; the row keeps the
                        // conversation's own name and avatar.
                        if (isViewDestroyed()) return;
                        if (ChatApi.isLoginInvalid(scode)) {
                            //登录失效时需要切换到登录页面
                            LoginHelper.showLogin(context, null);
                            return;
                        }
                    }
                };
                for (Conversation conversation : conversations) {
                    // 最近联系人需要更新头像和呢称
                    if (StringUtils.isEmpty(conversation.name)) {
                        if (conversation.type == 1) {
                            ChatApi.getInstance().getTargetInfo(conversation.targetId, apiCallbackload);
                        }
                    }
                    // This local shadows the field type; from here to the end of the loop, type
                    // means the conversation's type.
                    int type = conversation.type;
                    String lastMsg = "";
                    if (!StringUtils.isEmpty(conversation.messages)) {
                        // The preview comes from the last element of messages.
                        ChatMessage msg = conversation.messages.get(conversation.messages.size() - 1);
                        MessageContent content = msg.content;
                        // The content classes are tested in this order, and the first match picks
                        // the preview text; an unknown content leaves it empty.
                        if (content instanceof MessageCounter) {
                            lastMsg = context.getString(R.string.str_voice_msg);
                        } else if (content instanceof ImMessageContent) {
                            lastMsg = context.getString(R.string.str_share_msg);
                        } else if (content instanceof PhotoContent || content instanceof ImageContent) {
                            lastMsg = context.getString(R.string.str_image_msg);
                        } else if (content instanceof TextContent) {
                            // In chat type 2, the preview gets a "name: " prefix unless the
                            // sender's name is empty, giving "name: text".
                            if (msg.chatType == 2) {
                                String senderName = msg.sender.name;
                                lastMsg = StringUtils.isEmpty(senderName) ?
                                        ((TextContent)content).text : senderName + ": " + ((TextContent)content).text;
                            } else {
                                lastMsg = ((TextContent)content).text;
                            }
                        }
                    }
                    //最近联系人
                    if (type == 1) {
                        ContactInfo contact = new ContactInfo(conversation.targetId);

                        ContactInfo info = ChatManager.getInstance().getContact(conversation.targetId);
                        // The online state comes from ChatManager's stored contact; name and
                        // avatar come from the conversation.
                        contact.state = info.state;//在线与否

                        contact.name = conversation.name;
                        contact.avatar = conversation.avatar;
                        contact.desc = lastMsg;
                        items.add(contact);
                    }
                }
            }
            // With no rows, state 6 is shown; otherwise the list is shown and refreshed.
            if (items.isEmpty()) {
                showState(6);
            } else {
                showState(2);
                adapter.notifyDataSetChanged();
            }
    }

    /**
     * Sends a mic-room invite for the row at position and, on success, marks that row as invited.
     */
    private void inviteMember(final int position) {
        // A position past the end of items, or an empty list, gives a failure toast instead of an
        // exception.
        if (StringUtils.isEmpty(items) || position >= items.size()) {
            ToastUtils.show(context, R.string.gangup_invite_failture);
            return;
        }
        final ChatItem item = items.get(position);
        // The room's target key is required; a non-null navItem also means shareBody was non-null,
        // which the report call below relies on.
        if (item == null || navItem == null || StringUtils.isEmpty(navItem.getTargetKey())) {
            ToastUtils.show(context, R.string.gangup_invite_failture);
            return;
        }
        // Rows already invited are skipped silently.
        if ((item instanceof ContactInfo && ((ContactInfo) item).invited) ||
                (item instanceof GroupInfo2 && ((GroupInfo2) item).invited)) {
            return;
        }
        ApiCallback callback = new ApiCallback() {
            @Override
            public void onStart() {
               if (isViewDestroyed()) return;
                showLoadingDialog(true);
            }

            @Override
            public void onSuccess(Object o) {
                if (isViewDestroyed()) return;
                if (adapter != null) {
                    // The invited flag is set on whatever row is at position when the call
                    // succeeds, and only that row is redrawn so its label changes.
                    ChatItem obj = items.get(position);
                    if (obj instanceof ContactInfo) {
                        ((ContactInfo)obj).invited = true;
                    } else if (obj instanceof GroupInfo2) {
                        ((GroupInfo2)obj).invited = true;
                    }
                    items.set(position, obj);
                    adapter.notifyItemChanged(position);
                }
                // The loading dialog opened in onStart is closed on success and on failure.
                showLoadingDialog(false);
                ToastUtils.show(context, R.string.gangup_invite_success);
            }

            @Override
            public void onFailure(int scode, String summary) {
                if (isViewDestroyed()) return;
                showLoadingDialog(false);
                if (ChatApi.isLoginInvalid(scode)) {
                    LoginHelper.showLogin(context, null);
                } else {
                    // The server's summary text is shown if present, otherwise the generic failure
                    // text.
                    String tips = StringUtils.isEmpty(summary) ?
                            context.getString(R.string.gangup_invite_failture) : summary;
                    ToastUtils.show(context, tips);
                }
            }
        };

        // Nothing is sent unless checkLogin returns true; only ContactInfo rows send an invite,
        // while group rows do nothing here.
        if (LoginHelper.checkLogin(context, null)) {
            String targetType;
            String targetText;
            if (item instanceof ContactInfo) {
                // The report and the tracking event below are sent right after the request starts,
                // without waiting for its result.
                ChatApi.getInstance().inviteToMicRoom(item.id, navItem.getTargetKey(), callback);
                // The field type (0 for recent, otherwise friends) picks the report code and the
                // tracking label.
                if (type == 0){
                    targetType = "109";
                    targetText = "最近联系人";
                }else{
                    targetType = "101";
                    targetText = "好友";
                }
                RequestManager.getInstance().reportInvite(targetType,shareBody.id,dataInfo);
                EventTracker.onEvent(context, "麦房邀请", "示例", "TargetType", targetText, "TargetID", "ID:" + item.id);
            }
        }
    }
}

/*
 * Lists possible share targets and sends a NavContent share to the one the user taps. newInstance
 * stores the arguments and onCreate reads them back. shareType picks the source: 1 lists cached
 * contacts, 2 lists cached groups, and 0 builds a mixed list of users and groups from cached
 * conversations. loadData builds the list from the local cache when it has entries and otherwise
 * calls loadRemoteContacts, which refreshes through ChatManager and then rebuilds from the cache.
 * Every path fills the shared contacts list that the CommonAdapter renders, and setViewState
 * switches between that list and the EmptyLoadingView. Tapping a row calls shareToTarget, which on
 * success closes the activity and may open the chat.
 */
package com.jalvebex.miroro.view.fragment.im;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.data.CategoryItem;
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
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.view.base.BaseFragment;
import com.jalvebex.miroro.view.base.ErrorMessages;
import com.jalvebex.miroro.widget.EmptyLoadingView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import tv.miroro.im.client.user.ImUser;
import tv.miroro.zues.utils.DeviceUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import com.jalvebex.miroro.widget.spanny.Spanny;
import tv.miroro.zues.widget.adapterview.abslistview.CommonAdapter;
import tv.miroro.zues.widget.fresco.FrescoConfig;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

/**
 * 分享到私信页面
 */
public class ShareToImFragment extends BaseFragment
{
    /**
     * Backing list for both the adapter and the item click handler. loadLocalContacts fills it in
     * place (clear, then append) instead of replacing it, because the adapter was created with
     * this instance.
     */
    private List<BaseUser> contacts = new ArrayList<>();
    private CommonAdapter<BaseUser> adapter;
    private ListView listView;

    /**
     * The share payload; only its navItem is sent.
     */
    private NavContent shareBody;
    /**
     * When true, a successful share also opens a chat with the chosen target after the activity is
     * finished.
     */
    private boolean autoStartIm;
    private int shareType; //0-最近对话，1-私聊，2-群聊
    private EmptyLoadingView emptyView;

    /**
     * Arguments are put in a Bundle so they survive fragment recreation; onCreate reads them back
     * with the same keys.
     */
    public static ShareToImFragment newInstance(NavContent shareBody, int shareType, boolean autoStartIm)
    {
        ShareToImFragment fragment = new ShareToImFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("sharebody",shareBody);
        bundle.putBoolean("autostartim",autoStartIm);
        bundle.putInt("type",shareType);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        shareBody = (NavContent) bundle.get("sharebody");
        // A missing autostartim key defaults to true, and a missing type defaults to 0.
        autoStartIm = bundle.getBoolean("autostartim",true);
        shareType = bundle.getInt("type");
    }

    @Nullable
    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.im_fragment_share, container, false);
        listView = (ListView) root.findViewById(R.id.lv_contact_list);
        emptyView = (EmptyLoadingView) root.findViewById(R.id.empty_view);
        //初始化私信界面
        adapter = new CommonAdapter<BaseUser>(context, contacts, R.layout.im_item_share_item)
        {
            @Override
            public void convert(ViewHolder holder, final BaseUser u)
            {
                // Rows are recycled, so each branch explicitly sets the visibility of every
                // optional view it uses instead of relying on the layout's defaults.
                if(u instanceof UserProfile)
                {
                    final UserProfile profile = (UserProfile)u;
                    int defaultAvatar = R.drawable.default_user_icon;
                    int gnederIcon = R.drawable.user_man_small;
                    // Any gender value other than "female" gets the male avatar and icon.
                    if(profile.gender.equals("female"))
                    {
                        defaultAvatar = R.drawable.default_user_icon_f;
                        gnederIcon = R.drawable.user_female_small;
                    }
                    TextView nameView = (TextView) holder.getView(R.id.tv_name);
                    Spanny name = new Spanny();
                    name.append(profile.name);
                    // The gender icon is appended in the contact and group lists but not in the
                    // recent-conversation list (shareType 0).
                    if(shareType != 0)
                    {
                        name.append(" ").appendDrawable(context, gnederIcon,
                                R.dimen.im_gender_icon_size,R.dimen.im_gender_icon_size);
                    }
                    nameView.setText(name);
                    FrescoThumbnailView avatar = (FrescoThumbnailView) holder.getView(R.id.iv_image);
                    avatar.setBadgeVisible(false);
                    TextView bottomView = (TextView) holder.getView(R.id.tv_bottom);
                    Spanny signature = new Spanny();
                    if(shareType != 0)
                    {
                        // Level 1 puts the online text and a space before the signature. Level 2
                        // shows the avatar badge. Any other level adds nothing, and because the
                        // badge was cleared above, a recycled row doesn't keep an old badge.
                        switch (profile.level)
                        {
                            case 1:
                                signature.append(String.format(Locale.CHINA,"%s%s",context.getString(
                                    R.string.im_contact_list_online)," "));
                                //显示在线状态
                                avatar.setBadgeVisible(false);
                                break;
                            case 2:
                                //显示在直播状态
                                avatar.setBadgeVisible(true);
                                break;
                            default:break;
                        }
                    }
                    // An empty signature is replaced by the default autograph string, after any
                    // online prefix.
                    signature.append(StringUtils.isEmpty(profile.signature) ?
                            context.getString(R.string.profile_default_autograph) : profile.signature);
                    bottomView.setText(signature);
                    avatar.loadImage(profile.image, defaultAvatar, FrescoConfig.ImageScale.DEFAULT, FrescoConfig.ImageScale.DEFAULT);

                    holder.getView(R.id.iv_group_icon).setVisibility(View.GONE);
                    holder.getView(R.id.iv_group_my_role).setVisibility(View.GONE);
                    holder.getView(R.id.iv_detail).setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            CategoryItem categoryItem = new CategoryItem();
                            categoryItem.targetKey = profile.id;
                            categoryItem.type = "5";
                            // Opens the user's item page through LoginHelper, with the item typed
                            // "5" and "_fromView" set to "24" in the JSON extras.
                            JSONObject jo = LoginHelper.buildJson(new Object[]{"_fromView", "24"});
                            LoginHelper.openItem(context, categoryItem, jo);
                        }
                    });
                } else if(u instanceof GroupInfo2)
                {
                    final GroupInfo2 group = (GroupInfo2)u;
                    holder.setImage(R.id.iv_image, group.image, R.drawable.im_default_group_icon,
                                    FrescoConfig.ImageScale.DEFAULT, FrescoConfig.ImageScale.DEFAULT)
                            .setText(R.id.tv_name, group.name)
                            .setText(R.id.tv_bottom, StringUtils.isEmpty(group.announcement) ?
                                context.getString(R.string.im_group_default_notice) : group.announcement);
                    // In the recent list, users and groups are mixed, so the group icon marks
                    // group rows there. In the group list it is hidden.
                    if(shareType == 0)
                    {
                        holder.getView(R.id.iv_group_icon).setVisibility(View.VISIBLE);
                    } else
                    {
                        holder.getView(R.id.iv_group_icon).setVisibility(View.GONE);
                    }
                    ImageView iv = (ImageView) holder.getView(R.id.iv_group_my_role);
                    // maxMembers picks the role badge: 1 shows the creator badge, 2 the manager
                    // badge, and any other value hides it.
                    if(group.maxMembers == 1)
                    {
                        iv.setVisibility(View.VISIBLE);
                        iv.setImageResource(R.drawable.im_group_item_creator);
                    } else if(group.maxMembers == 2)
                    {
                        iv.setVisibility(View.VISIBLE);
                        iv.setImageResource(R.drawable.im_group_item_manager);
                    } else
                    {
                        iv.setVisibility(View.GONE);
                    }
                    holder.getView(R.id.iv_detail).setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            Navigator.openGroupDetail(context, group.id);
                        }
                    });
                }
            }

        };
        listView.setAdapter(adapter);
        //设置条目点击响应
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                // The click position is used directly as an index into contacts, the same list the
                // adapter displays.
                shareToTarget(contacts.get(i));
            }
        });
        emptyView.setReloadListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Retrying from the empty view always goes to the server, not to the cache.
                loadRemoteContacts();
            }
        });
        return root;
    }

    @Override
    protected void loadData()
    {
        if(!isViewDestroyed())
        {
            // For shareType 0, localEmpty stays false, so the recent list is always built from
            // local conversations and never fetched remotely here.
            boolean localEmpty = false;
            if(shareType == 2)
            {
                //检查本地群聊数据是否为空
                localEmpty = StringUtils.isEmptyList(ChatSessionManager.getInstance().getSessionList());
            }else if(shareType == 1)
            {
                //检查本地私聊数据是否为空
                localEmpty = StringUtils.isEmptyList(ChatSessionManager.getInstance().getContacts());
            }
            if(localEmpty)
            {
                //本地数据为空则加载远程数据
                loadRemoteContacts();
            }else
            {
                //加载本地缓存数据
                loadLocalContacts();
            }
        }
    }

    /**
     * 视图状态变更
     *
     * @param state 视图状态
     */
    @Override
    public void setViewState(int state)
    {
        // State 1, set while a remote load runs, hides the list behind the loading view. State 2
        // shows the list and refreshes it. States 3 to 6 hide the list and let the empty view
        // display that state; for example, 3 is used when there is no network and 6 when the built
        // list is empty. Any other value changes nothing.
        switch (state)
        {
            case 1:
                listView.setVisibility(View.GONE);
                emptyView.showView(1);
                break;
            case 2:
                listView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
                break;
            case 3:
            case 4:
            case 5:
            case 6:
                listView.setVisibility(View.GONE);
                emptyView.showView(state);
                break;
            default:
                break;
        }
    }

    @Override
    protected void releaseViews()
    {
        listView = null;
        emptyView = null;
        adapter = null;
        // contacts is cleared and dropped together with the views. The callbacks that can still
        // arrive later check isViewDestroyed before they touch it.
        if(contacts != null)
        {
            contacts.clear();
            contacts = null;
        }
        shareBody = null;
    }

    //从本地缓存加载数据
    private void loadLocalContacts()
    {
        // Cleared first so that reloading after a remote refresh does not duplicate rows.
        contacts.clear();
        if(shareType == 1)
        {
            //从本地缓存获取好友列表
            List<UserProfile> list = ChatSessionManager.getInstance().getContacts();
            if(list != null)
            {
                contacts.addAll(list);
            }
        }else if(shareType == 2)
        {
            //从本地缓存获取群聊列表
            List<GroupInfo2> list = ChatSessionManager.getInstance().getSessionList();
            if(list != null)
            {
                contacts.addAll(list);
            }
        }else if(shareType == 0)
        {
            //从对话列表中取出结果
            List<Conversation> list = ChatSessionManager.getInstance().getConversations();
            //查询用户信息回调
            ImListener listener = new ImListener()
            {
                @Override
                public void onResult(Object data)
                {
                    if(!isViewDestroyed() && !StringUtils.isEmptyList(contacts))
                    {
                        if(data != null)
                        {
                            if(data instanceof ImUser)
                            {
                                //用户基本信息
                                ImUser imUser = (ImUser)data;
                                for(BaseUser item : contacts)
                                {
                                    // Row ids are strings, so the numeric uid is turned into a
                                    // string with + "" before comparing. Only the first matching
                                    // user row gets the new avatar and nickname, and then the
                                    // method returns.
                                    if(item instanceof UserProfile && ((item.id).equals(imUser.getUid() + "")))
                                    {
                                        //更新列表中数据
                                        item.image = imUser.getAvatar();
                                        item.name = imUser.getNickname();
                                        if(adapter != null)
                                        {
                                            adapter.notifyDataSetChanged();
                                        }
                                        return;
                                    }
                                }
                            } else if(data instanceof GroupInfo2)
                            {
                                GroupInfo2 info = (GroupInfo2)data;
                                for(BaseUser item : contacts)
                                {
                                    // Only the first group row whose id equals info.id is updated
                                    // with the fetched image and name.
                                    if(item instanceof GroupInfo2 && ((item.id).equals(info.id)))
                                    {
                                        //更新列表中数据
                                        item.image = info.image;
                                        item.name = info.name;
                                        if(adapter != null)
                                        {
                                            adapter.notifyDataSetChanged();
                                        }
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void onError(int errorCode,String msg)
                {
                    if(!isViewDestroyed())
                    {
                        if(ChatManager.isUnauthorized(errorCode))
                        {
                            LoginHelper.showLogin(context,null);
                        }
                    }
                }

                @Override
                public void onLoaded()
                {
                }
            };
            //遍历最新的对话列表
            for(Conversation conv : list)
            {
                // An empty lastText is treated as a missing name. The row is still added below
                // with that empty name, and the user or group info is fetched so the listener can
                // fill in the name and image. The listener only changes rows that are already in
                // contacts when it runs.
                if(StringUtils.isEmpty(conv.lastText))
                {
                    //没有名称的，再次拉取更新
                    if(conv.type == 1)
                    {
                        ChatManager.getInstance().getLatestUserInfo(conv.id, listener);
                    }else if(conv.type == 2)
                    {
                        ChatManager.getInstance().getSimpleGroupInfo(ChatSessionManager.fromGroupId(conv.id),
                                listener);
                    }
                }
                int type = conv.type;
                String lastText = "";
                //显示最后的消息文本
                if(!StringUtils.isEmptyList(conv.messages))
                {
                   // The preview comes from the last message of the conversation. Audio, share and
                   // button contents each map to a fixed string, and text content shows its own
                   // text.
                   ChatMessage msg = conv.messages.get(conv.messages.size()-1);
                    BaseContent bodyRaw = msg.content;
                    if(bodyRaw instanceof AudioContent)
                    {
                        lastText = context.getString(R.string.str_voice_msg);
                    }else if(bodyRaw instanceof NavContent)
                    {
                        lastText = context.getString(R.string.str_share_msg);
                    }else if(bodyRaw instanceof ButtonContent)
                    {
                        lastText = context.getString(R.string.str_image_msg);
                    }else if(bodyRaw instanceof TextContent)
                    {
                        // For sourceType 2 the sender's name is put first; for example, a sender
                        // named A with the text hi gives "A: hi". An empty name leaves just the
                        // text.
                        if(msg.sourceType == 2)
                        {
                            String name = msg.sender.name;
                            if(StringUtils.isEmpty(name))
                            {
                                lastText = ((TextContent) bodyRaw).text;
                            }else
                            {
                                lastText = name + ": " + ((TextContent) bodyRaw).text;
                            }
                        }else
                        {
                            lastText = ((TextContent) bodyRaw).text;
                        }
                    }
                }
                // In conversation rows, the conversation's lastText becomes the display name and
                // draft becomes the image. The computed preview goes into announcement for groups
                // or signature for users, which the adapter shows on the bottom line.
                // Conversations whose type is neither 1 nor 2 are skipped.
                if(type == 2)
                {
                    // fromGroupId turns the conversation id into the id stored on the group row,
                    // which is later passed to sendGroupShare.
                    String id = ChatSessionManager.fromGroupId(conv.id);
                    GroupInfo2 groupInfo2 = new GroupInfo2(id);
                    groupInfo2.image = conv.draft;
                    groupInfo2.name = conv.lastText;
                    groupInfo2.announcement = lastText;
                    contacts.add(groupInfo2);
                }else  if(type == 1)
                {
                    String id = conv.id;
                    UserProfile profile = new UserProfile(id);
                    profile.name = conv.lastText;
                    profile.image = conv.draft;
                    profile.signature = lastText;
                    contacts.add(profile);
                }
            }
        }
        //提示并加载UI
        if(contacts.isEmpty())
        {
            // State 6 lets the empty view show the empty state. Otherwise the list is shown and
            // refreshed.
            setViewState(6);
        }else
        {
            setViewState(2);
            adapter.notifyDataSetChanged();
        }
    }


    //从远程加载数据
    private void loadRemoteContacts()
    {
        if(!DeviceUtils.isNetworkAvailable())
        {
            // Without a network the empty view goes straight to state 3 and no request is made.
            setViewState(3);
        } else
        {
            //网络可用，启动刷新
            ImListener listener = new ImListener()
            {
                @Override
                public void onResult(Object data)
                {
                    if(!isViewDestroyed())
                    {
                        //显示正常界面
                        setViewState(2);
                        //更新列表状态
                        loadLocalContacts();
                    }
                }

                @Override
                public void onError(int errorCode,String msg)
                {
                    if(!isViewDestroyed())
                    {
                        if(ChatManager.isUnauthorized(errorCode))
                        {
                            LoginHelper.showLogin(context,null);
                        }else
                        {
                            // Errors other than unauthorized are turned into a view state by
                            // ErrorMessages.toViewState.
                            setViewState(ErrorMessages.toViewState(errorCode));
                        }
                    }
                }

                @Override
                public void onLoaded()
                {
                    if(!isViewDestroyed())
                    {
                        // onLoaded marks the start of the request and shows the loading state.
                        setViewState(1);
                    }
                }
            };
            // Only shareType 1 and 2 have a remote refresh. For 0 no request is sent, so a retry
            // leaves the current view state unchanged.
            if(shareType == 1)
            {
                //刷新好友列表
                ChatManager.getInstance().getContactList(listener);
            } else if(shareType == 2)
            {
                //刷新群组列表
                ChatManager.getInstance().getGroupList(listener);
            }
        }
    }

    /**
     * 将信息分享到指定对象
     * @param target 目标用户或者群组
     */
    private void shareToTarget(final BaseUser target)
    {
        ImListener listener = new ImListener()
        {
            @Override
            public void onResult(Object data)
            {
                if(!isViewDestroyed())
                {
                    setLoading(false);
                    //操作成功，关闭页面
                    ToastUtils.showRes(context,R.string.share_success);
                    ((Activity)context).finish();

                    if(autoStartIm)
                    {
                        if(target instanceof GroupInfo2)
                        {
                            // Groups and users open different chat screens, each given the
                            // target's id, name and image.
                            Navigator.startGroupChat(context, target.id, target.name, target.image);
                        }else if(target instanceof UserProfile)
                        {
                            Navigator.openImConversation(context, target.id, target.name, target.image);
                        }
                    }
                }
            }

            @Override
            public void onError(int errorCode,String msg)
            {
                if(!isViewDestroyed())
                {
                    setLoading(false);
                    // An unauthorized error opens login. Other errors show the server message, or
                    // the local share-failure string when that message is empty.
                    if(ChatManager.isUnauthorized(errorCode))
                    {
                        LoginHelper.showLogin(context,null);
                    } else
                    {
                        //操作失败，提示错误信息
                        if(StringUtils.isEmpty(msg))
                        {
                            msg = context.getString(R.string.share_failture);
                        }
                        ToastUtils.show(context,msg);
                    }
                }
            }

            @Override
            public void onLoaded()
            {
                if(!isViewDestroyed())
                {
                    // setLoading(true) here is undone by setLoading(false) in both onResult and
                    // onError.
                    setLoading(true);
                }
            }
        };
        // Only the navItem of the share body is sent. A target that is neither a UserProfile nor a
        // GroupInfo2 sends nothing.
        if(target instanceof UserProfile)
        {
            ChatManager.getInstance().sendUserShare(target.id, shareBody.navItem, listener);
        }else if(target instanceof GroupInfo2)
        {
            ChatManager.getInstance().sendGroupShare(target.id, shareBody.navItem, listener);
        }
    }
}

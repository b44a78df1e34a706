/*
 * Lists IM share targets and sends the held share content to the row the user taps. The `type`
 * argument picks the source: 1 reads cached contacts, 2 cached groups, and 0 builds rows from
 * recent conversations. `loadData` pulls contacts or groups from the server through `connectIm`
 * only when the local cache is empty, and otherwise fills the list straight from the cache. One
 * `users` list is shared by the adapter, the click handler and every callback, so it is always
 * rebuilt in place and then the adapter is notified. Each async callback checks `isFinishing()`
 * first, so results that arrive after the page closes never touch views.
 */
package com.jalvebex.miroro.view.fragment;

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
import com.jalvebex.miroro.im.ChatManager;
import com.jalvebex.miroro.im.KasImCallback;
import com.jalvebex.miroro.im.bean.KasImContact;
import com.jalvebex.miroro.im.bean.KasImConversation;
import com.jalvebex.miroro.im.bean.KasImGroup;
import com.jalvebex.miroro.im.bean.KasImMessage;
import com.jalvebex.miroro.im.bean.KasImUser;
import com.jalvebex.miroro.im.bean.messagebody.ImageMessageBody;
import com.jalvebex.miroro.im.bean.messagebody.MessageBody;
import com.jalvebex.miroro.im.bean.messagebody.ShareMessageBody;
import com.jalvebex.miroro.im.bean.messagebody.TextMessageBody;
import com.jalvebex.miroro.im.bean.messagebody.VoiceMessageBody;
import com.jalvebex.miroro.im.controller.ChatSessionManager;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.utils.T;
import com.jalvebex.miroro.view.base.BaseFragment;
import com.jalvebex.miroro.view.base.PageStatus;
import com.jalvebex.miroro.widget.EmptyLoadingView;
import tv.miroro.zues.widget.adapterview.abslistview.CommonAdapter;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import com.jalvebex.miroro.widget.spanny.Spanny;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tv.miroro.im.client.user.ImUser;

/**
 * 分享到IM的联系人、群组或近期会话列表
 */
public class ShareToImContactFragment extends BaseFragment
{
	/**
	 * Only its `shareInfo` is used, as the payload passed to `shareToContact` or `shareToGroup`.
	 */
	private ShareMessageBody shareBody;
	private boolean autoStartIm;
	/**
	 * 0 means conversations, 1 contacts, 2 groups. The row binder also uses it: gender and online
	 * marks appear only when it is non-zero, and the group icon only when it is 0.
	 */
	private int type;

	private ListView listView;
	private EmptyLoadingView emptyView;
	private CommonAdapter<KasImUser> adapter;
	/**
	 * The adapter keeps this same list instance, so `loadContacts` must clear and refill it rather
	 * than replace it.
	 */
	private List<KasImUser> users = new ArrayList<>();

	/**
	 * These bundle keys must match the ones read in `onCreate`.
	 */
	public static ShareToImContactFragment newInstance(ShareMessageBody body, int type, boolean autoStartIm)
	{
		ShareToImContactFragment fragment = new ShareToImContactFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("sharebody", body);
		bundle.putBoolean("autostartim", autoStartIm);
		bundle.putInt("type", type);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Arguments exist only if the fragment was built through `newInstance`; otherwise `args`
		// is null and the reads below throw.
		Bundle args = getArguments();
		shareBody = (ShareMessageBody) args.get("sharebody");
		autoStartIm = args.getBoolean("autostartim", true);
		type = args.getInt("type");
	}

	@Override
	protected View createView(LayoutInflater inflater, @Nullable final ViewGroup container,
	                          @Nullable Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.im_fragment_share, container, false);
		listView = (ListView) view.findViewById(R.id.lv_contact_list);
		emptyView = (EmptyLoadingView) view.findViewById(R.id.empty_view);

		// Binds only `KasImContact` and `KasImGroup` items; any other subclass gets no binding at
		// all.
		adapter = new CommonAdapter<KasImUser>(context, users, R.layout.im_item_share_item)
		{
			@Override
			public void convert(ViewHolder holder, final KasImUser item)
			{
				if (item instanceof KasImContact)
				{
					final KasImContact contact = (KasImContact) item;
					int defaultHeadResId = R.drawable.default_user_icon;
					// The male icons are the default, and they are swapped only when gender is
					// exactly "female".
					int defaultSexHeadResId = R.drawable.user_man_small;
					if (contact.gender.equals("female"))
					{
						defaultHeadResId = R.drawable.default_user_icon_f;
						defaultSexHeadResId = R.drawable.user_female_small;
					}
					TextView name = (TextView) holder.a(R.id.tv_name);
					Spanny text = new Spanny();
					text.append(contact.name);
					if (type != 0)
					{
						text.append(" ").appendDrawable(context, defaultSexHeadResId, R.dimen.im_gender_icon_size,
								R.dimen.im_gender_icon_size);
					}
					name.setText(text);
					FrescoThumbnailView user_image = (FrescoThumbnailView) holder.a(R.id.iv_image);
					// Rows are recycled and status 2 turns grayscale on, so it is reset here
					// before each bind.
					user_image.setGrayscale(false);
					TextView desc = (TextView) holder.a(R.id.tv_bottom);
					Spanny tip = new Spanny();
					if (type != 0)
					{
						// Status 1 prefixes the online label plus a space, and status 2 grays the
						// avatar; any other value adds nothing.
						switch (contact.onlineStatus)
						{
							case 1:
								tip.append(String.format(Locale.CHINA, "%s%s",
										context.getString(R.string.im_contact_list_online), " "));
								user_image.setGrayscale(false);
								break;
							case 2:
								user_image.setGrayscale(true);
								break;
						}
					}
					// In the conversation list, `signature` holds the last-message preview set by
					// `loadContacts`, so that preview shows here.
					tip.append(KasUtil.isEmpty(contact.signature) ? context.getString(R.string.profile_default_autograph) : contact.signature);
					desc.setText(tip);
					user_image.loadImage(contact.avatar, defaultHeadResId,
							context.getResources().getDimensionPixelSize(R.dimen.subc_user_thumb_width),
							context.getResources().getDimensionPixelSize(R.dimen.subc_user_thumb_width));
					// The row layout is shared with groups, so the group-only views must be hidden
					// again on recycled rows.
					holder.a(R.id.iv_group_icon).setVisibility(View.GONE);
					holder.a(R.id.iv_group_my_role).setVisibility(View.GONE);
					holder.a(R.id.iv_detail).setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View view)
						{
							KasUtil.openUserPage(context, contact.id);
						}
					});
				}
				else if (item instanceof KasImGroup)
				{
					final KasImGroup group = (KasImGroup) item;
					// In the conversation list a group's `notice` carries the last-message
					// preview, so that text appears as the subtitle.
					holder.b(R.id.iv_image, group.avatar, R.drawable.im_default_group_icon)
							.a(R.id.tv_name, group.name)
							.a(R.id.tv_bottom,
									KasUtil.isEmpty(group.notice) ? context.getString(R.string.im_group_default_notice) : group.notice);
					// Contacts and groups are mixed only in the conversation list, so only there
					// is the group marker needed.
					if (type == 0)
					{
						holder.a(R.id.iv_group_icon).setVisibility(View.VISIBLE);
					}
					else
					{
						holder.a(R.id.iv_group_icon).setVisibility(View.GONE);
					}
					ImageView myRole = (ImageView) holder.a(R.id.iv_group_my_role);
					//角色 1：创建者 2：管理员
					if (group.role == 1)
					{
						myRole.setVisibility(View.VISIBLE);
						myRole.setImageResource(R.drawable.im_group_item_creator);
					}
					else if (group.role == 2)
					{
						myRole.setVisibility(View.VISIBLE);
						myRole.setImageResource(R.drawable.im_group_item_manager);
					}
					else
					{
						myRole.setVisibility(View.GONE);
					}
					holder.a(R.id.iv_detail).setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View view)
						{
							Navigator.openGroupDetail(context, group.id);
						}
					});
				}
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The position indexes `users` directly because this list has no header rows.
				shareToUser(users.get(position));
			}
		});
		// The reload button repeats the server fetch.
		emptyView.setReloadListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				connectIm();
			}
		});
		return view;
	}

	@Override
	protected void loadData()
	{
		if (isFinishing())
		{
			return;
		}
		//本地列表为空时先从服务器拉取
		boolean listEmpty = false;
		// Type 0 never sets `listEmpty`, so the conversation list is always read locally. For
		// example, type 1 with an empty contact cache calls `connectIm`.
		if (type == 2)
		{
			listEmpty = KasUtil.isEmpty(ChatSessionManager.getInstance().getGroups());
		}
		else if (type == 1)
		{
			listEmpty = KasUtil.isEmpty(ChatSessionManager.getInstance().getContacts());
		}
		if (listEmpty)
		{
			connectIm();
		}
		else
		{
			loadContacts();
		}
	}

	@Override
	public void showStatus(int state)
	{
		// 1 shows the loading view and 2 shows the list; 3 to 6 are passed to the empty view,
		// where 3 is used for no network and 6 for an empty result.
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
		}
	}

	protected void loadContacts()
	{
		// Clearing first keeps repeated calls, such as one after a fetch, from duplicating rows.
		users.clear();
		if (type == 1)
		{
			List<KasImContact> contacts = ChatSessionManager.getInstance().getContacts();
			if (contacts != null)
			{
				users.addAll(contacts);
			}
		}
		else if (type == 2)
		{
			List<KasImGroup> groups = ChatSessionManager.getInstance().getGroups();
			if (groups != null)
			{
				users.addAll(groups);
			}
		}
		else if (type == 0)
		{
			List<KasImConversation> conversations = ChatSessionManager.getInstance().getConversations();
			//会话没有名称时拉取用户或群组信息，回调中更新列表里的名称和头像
			KasImCallback callback = new KasImCallback()
			{
				@Override
				public void onStart()
				{
				}

				@Override
				public void onSuccess(Object obj)
				{
					if (isFinishing())
					{
						return;
					}
					// If the list was emptied in the meantime, there is no row to update.
					if (KasUtil.isEmpty(users))
					{
						return;
					}
					if (obj != null)
					{
						if (obj instanceof ImUser)
						{
							final ImUser imUser = (ImUser) obj;
							for (KasImUser user : users)
							{
								if (user instanceof KasImContact)
								{
									// Ids are strings, so the numeric uid is compared as text; for
									// example, uid 42 matches id "42". Only the first match is
									// updated.
									if (user.id.equals("" + imUser.getUid()))
									{
										user.avatar = imUser.getAvatar();
										user.name = imUser.getNickname();
										if (adapter != null)
										{
											adapter.notifyDataSetChanged();
										}
										break;
									}
								}
							}
						}
						else if (obj instanceof KasImGroup)
						{
							final KasImGroup group = (KasImGroup) obj;
							for (KasImUser user : users)
							{
								if (user instanceof KasImGroup)
								{
									// The group's id is compared to ids that `toGroupId` produced,
									// so both sides use the same form.
									if (user.id.equals(group.id))
									{
										user.avatar = group.avatar;
										user.name = group.name;
										if (adapter != null)
										{
											adapter.notifyDataSetChanged();
										}
										break;
									}
								}
							}
						}
					}
				}

				@Override
				public void onFailure(int error_code, String errorMessage)
				{
					if (isFinishing())
					{
						return;
					}
					// Failures other than auth errors are ignored, and the row keeps its empty
					// name until the list is rebuilt.
					if (ChatManager.isAuthError(error_code))
					{
						KasUtil.startLogin(context, null);
					}
				}
			};
			for (KasImConversation conversation : conversations)
			{
				// Only nameless conversations trigger a lookup; type 1 fetches a user and type 2
				// fetches a group.
				if (KasUtil.isEmpty(conversation.name))
				{
					if (conversation.type == 1)
					{
						ChatManager.getInstance().fetchUserInfo(conversation.targetId, callback);
					}
					else if (conversation.type == 2)
					{
						ChatManager.getInstance().fetchGroupInfo(ChatSessionManager.toGroupId(conversation.targetId), callback);
					}
				}
				// This local `type` shadows the field: here 1 means a single chat and 2 a group
				// chat.
				int type = conversation.type;
				String subTitle = "";
				if (!KasUtil.isEmpty(conversation.messages))
				{
					// The last element of `messages` is taken as the latest one and supplies the
					// preview.
					KasImMessage msg = conversation.messages.get(conversation.messages.size() - 1);
					final MessageBody body = msg.body;
					if (body instanceof VoiceMessageBody)
					{
						subTitle = context.getString(R.string.str_voice_msg);
					}
					else if (body instanceof ShareMessageBody)
					{
						subTitle = context.getString(R.string.str_share_msg);
					}
					else if (body instanceof ImageMessageBody)
					{
						subTitle = context.getString(R.string.str_image_msg);
					}
					else if (body instanceof TextMessageBody)
					{
						//群消息前加上发送者昵称
						if (msg.chatType == 2)
						{
							// The result has the form "name: text". With no sender name the bare
							// text is used; non-text bodies use a fixed label, and unknown body
							// types leave the preview empty.
							String sendMan = msg.sender.name;
							if (KasUtil.isEmpty(sendMan))
							{
								subTitle = ((TextMessageBody) body).text;
							}
							else
							{
								subTitle = sendMan + ": " + ((TextMessageBody) body).text;
							}
						}
						else
						{
							subTitle = ((TextMessageBody) body).text;
						}
					}
				}
				if (type == 2)
				{
					// The target id is converted the same way as in `fetchGroupInfo`, so lookup
					// results match this row's id.
					String groupId = ChatSessionManager.toGroupId(conversation.targetId);
					KasImGroup group = new KasImGroup(groupId);
					group.avatar = conversation.avatar;
					group.name = conversation.name;
					group.notice = subTitle;
					users.add(group);
				}
				else if (type == 1)
				{
					String chatId = conversation.targetId;
					// A contact built from a conversation has no gender or online status;
					// `signature` is reused to hold the preview.
					KasImContact my = new KasImContact(chatId);
					my.name = conversation.name;
					my.avatar = conversation.avatar;
					my.signature = subTitle;
					users.add(my);
				}
			}
		}
		// Every branch ends here. An empty result, such as type 0 with no conversations, shows
		// status 6.
		if (users.isEmpty())
		{
			showStatus(6);
		}
		else
		{
			showStatus(2);
			adapter.notifyDataSetChanged();
		}
	}


	private void connectIm()
	{
		// Without a network the fetch is skipped and status 3 is shown.
		if (!KasUtil.isNetworkAvailable())
		{
			showStatus(3);
			return;
		}
		KasImCallback callback = new KasImCallback()
		{
			@Override
			public void onStart()
			{
				if (isFinishing())
				{
					return;
				}
				showStatus(1);
			}

			@Override
			public void onSuccess(Object obj)
			{
				if (isFinishing())
				{
					return;
				}
				// The fetch fills the session cache, which `loadContacts` then copies into
				// `users`.
				showStatus(2);
				loadContacts();
			}

			@Override
			public void onFailure(int error_code, String errorMessage)
			{
				if (isFinishing())
				{
					return;
				}
				if (ChatManager.isAuthError(error_code))
				{
					KasUtil.startLogin(context, null);
				}
				else
				{
					// Errors other than auth errors are mapped to one of the page status codes.
					showStatus(PageStatus.fromErrorCode(error_code));
				}
			}
		};
		// For type 0 neither fetch runs, so the callback is never used.
		if (type == 1)
		{
			ChatManager.getInstance().fetchContacts(callback);
		}
		else if (type == 2)
		{
			ChatManager.getInstance().fetchGroups(callback);
		}
	}

	/**
	 * Sends the share content to the chosen contact or group, closes the host activity on success,
	 * and opens that chat when `autoStartIm` is set.
	 */
	private void shareToUser(final KasImUser user)
	{
		KasImCallback callback = new KasImCallback()
		{
			@Override
			public void onStart()
			{
				if (isFinishing())
				{
					return;
				}
				showLoading(true);
			}

			@Override
			public void onSuccess(Object obj)
			{
				if (isFinishing())
				{
					return;
				}
				showLoading(false);
				T.show(context, R.string.share_success);
				((Activity) context).finish();
				if (autoStartIm)
				{
					if (user instanceof KasImGroup)
					{
						Activities.startGroupChat(context, user.id, user.name, user.avatar);
					}
					else if (user instanceof KasImContact)
					{
						Navigator.openImConversation(context, user.id, user.name, user.avatar);
					}
				}
			}

			@Override
			public void onFailure(int error_code, String errorMessage)
			{
				if (isFinishing())
				{
					return;
				}
				showLoading(false);
				if (ChatManager.isAuthError(error_code))
				{
					KasUtil.startLogin(context, null);
				}
				else
				{
					// When the server gives no message, a generic failure text is shown instead.
					String errorText = KasUtil.isEmpty(errorMessage) ? context.getString(R.string.share_failture) : errorMessage;
					T.showText(context, errorText);
				}
			}
		};
		// Items that are neither contacts nor groups send nothing, and the callback never fires.
		if (user instanceof KasImContact)
		{
			ChatManager.getInstance().shareToContact(user.id, shareBody.shareInfo, callback);
		}
		else if (user instanceof KasImGroup)
		{
			ChatManager.getInstance().shareToGroup(user.id, shareBody.shareInfo, callback);
		}
	}
}

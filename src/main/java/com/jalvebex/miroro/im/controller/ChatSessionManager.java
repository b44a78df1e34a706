package com.jalvebex.miroro.im.controller;

import com.jalvebex.miroro.KasConfigManager;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.BusProvider;
import com.jalvebex.miroro.base.bus.events.MessageEvent;
import com.jalvebex.miroro.constants.MyUserInfo;
import com.jalvebex.miroro.database.DBManager_Chat;
import com.jalvebex.miroro.im.bean.KasImContact;
import com.jalvebex.miroro.im.bean.KasImConversation;
import com.jalvebex.miroro.im.bean.KasImGroup;
import com.jalvebex.miroro.im.bean.KasImMessage;
import com.jalvebex.miroro.im.bean.KasImUser;
import com.jalvebex.miroro.im.bean.messagebody.ShareMessageBody;
import com.jalvebex.miroro.im.bean.messagebody.SystemMessageBody;
import com.jalvebex.miroro.im.utils.IMUtils;
import com.jalvebex.miroro.im.widget.floatwindow.FloatIMIconMgr;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.utils.KasLog;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.prefs.PrefsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import tv.miroro.im.client.nav.NavItem;
import tv.miroro.im.client.user.ImUser;

/**
 * <p>用于管理聊天会话: 临时缓存聊天参与者的信息</p>
 * <p>只限于登录IM之后分配内存进行管理<p>
 */

/**
 * 会话管理器
 */
public class ChatSessionManager
{
	/**
	 * @Fields instance : 唯一实例
	 */
	private static ChatSessionManager instance = null;
	
	/**
	 * 自己的联系人信息
	 */
	private KasImContact selfContact;

	/**
	 * 缓存：联系人列表
	 */
	private List<KasImContact> contacts = new ArrayList<KasImContact>();
	/**
	 * 缓存：非联系人列表
	 */
	private Map<String, KasImContact> contactCache = new HashMap<String, KasImContact>();

	/**
	 * 缓存：群列表
	 */
	private List<KasImGroup> groups = new ArrayList<KasImGroup>();

	/**
	 * 缓存：会话列表
	 */
	private ArrayList<KasImConversation> conversations = new ArrayList<KasImConversation>();
	
	/**
	 * @Fields shareMessages : 分享消息，置顶
	 */
	private List<KasImMessage> shareMessages;
	
	/**
	 * @Fields unreadTotal : 会话消息未读总数
	 */
	private int unreadTotal = 0;
	
	/**
	 * @Fields conversationsLoaded : 是否已经初始化聊天会话列表
	 */
	private boolean conversationsLoaded = false;
	
	/**
	 * 适配器加入缓存：未确认消息列表
	 */
	private Map<String, List<KasImMessage>> pendingMessages = new HashMap<String, List<KasImMessage>>();
	
	/**
	 * 未确认消息数量
	 */
	private long pendingCount = 0;
	
	/**
	 * 自动保存：会话列表和未确认消息列表
	 */
	private boolean autoSave = true;
	
	/**
	 * <p>自己的个人信息</p>
	 * <p>构造方法</p>
	 */
	private ChatSessionManager()
	{
		MyUserInfo userInfo = LoginManager.getInstance().getUserInfo();
		if(userInfo != null)
		{
			this.selfContact = new KasImContact("" +  userInfo.userId);
			this.selfContact.avatarUrl = userInfo.avatar;
			this.selfContact.nickname = userInfo.nickname;
			this.selfContact.remark = userInfo.remark;
			this.selfContact.gender = userInfo.gender;
			this.selfContact.relation = 1;
			this.selfContact.selected = false;
		}
	}

	/**
	 * <p>获取单例</p>
	 * 
	 * @return ChatSessionManager
	 */
	public static ChatSessionManager getInstance()
	{
		if(instance == null)
		{
			synchronized (ChatSessionManager.class)
			{
				if(instance == null)
				{
					instance = new ChatSessionManager();
				}
			}
		}
		
		return instance;
	}

	/**
	 * <p>释放</p>
	 */
	public static void release()
	{
		if(instance != null)
		{
			instance.clearCaches();
			instance = null;
		}
	}

	/**
	 * <p>清除缓存数据</p>
	 * 
	 */
	private void clearCaches()
	{
		if(this.contacts != null)
		{
			this.contacts.clear();
			this.contacts = null;
		}
		if(this.contactCache != null)
		{
			this.contactCache.clear();
			this.contactCache = null;
		}
		if(this.groups != null)
		{
			this.groups.clear();
			this.groups = null;
		}
		if(this.conversations != null)
		{
			this.conversations.clear();
			this.conversations = null;
		}
		if(this.pendingMessages != null)
		{
			this.pendingMessages.clear();
			this.pendingMessages = null;
		}
		if (this.shareMessages != null)
		{
			this.shareMessages.clear();
			this.shareMessages = null;
		}
		this.conversationsLoaded = false;
		this.selfContact = null;
		this.pendingCount = 0;
		this.unreadTotal = 0;
	}
	
	/**
	 * <p>自己的个人信息</p>
	 * 
	 * @return KasImContact
	 */
	public KasImContact getSelfContact()
	{
		return this.selfContact;
	}
	
	/**
	 * <p>设置自己的个人信息</p>
	 * @param selfContact KasImContact
	 */
	public void setSelfContact(KasImContact selfContact)
	{
		this.selfContact = selfContact;
	}
	
	/**
	 * <p>更新ImUser</p>
	 * @return ImUser
	 */
	public ImUser toImUser()
	{
		ImUser imUser = null;
		
		if(this.selfContact != null)
		{
			imUser = new ImUser();
			imUser.setNickname(this.selfContact.nickname);
			imUser.setAvatar(this.selfContact.avatarUrl);
			imUser.setUid(KasUtil.parseLong(this.selfContact.userId));
		}
		
		return imUser;
	}

	// ======================================================================================
	//
	// separate line: 以下为联系人（含好友）缓存管理
	//
	// ======================================================================================
	/**
	 * <p>从内存缓存的联系人列表中查找指定联系人</p>
	 * 
	 * @param userId	联系人ID
	 * 
	 * @return KasImContact
	 */
	private KasImContact findContactInList(String userId)
	{
		if(this.contacts == null)
		{
			this.contacts = new ArrayList<KasImContact>();
		}
		
		KasImContact contact = null;
		
		Iterator<KasImContact> it = this.contacts.iterator();
		while(it.hasNext())
		{
			KasImContact temp = it.next();
			if(temp.userId.equals(userId))
			{
				contact = temp;
				break;
			}
		}
		
		return contact;
	}
	
	/**
	 * <p>获取联系人信息</p>
	 * 
	 * @param userId 联系人ID
	 * 
	 * @return KasImContact
	 */
	public KasImContact getContact(String userId)
	{
		KasImContact contact = findContactInList(userId);
		
		// 非好友同样对待：如果没有找到，则放入缓存表中
		if(contact == null)
		{
			contact = this.contactCache.get(userId);
			if(contact == null)
			{
				contact = new KasImContact(userId);
				this.contactCache.put(userId, contact);
			}
		}
		
		return contact;
	}

	/**
	 * <p>将刚接收到消息的联系人移动到列表头部</p>
	 * 
	 * @param contact KasImContact
	 */
	public void moveContactToTop(KasImContact contact)
	{
		if(contact != null)
		{
			if(this.contacts == null)
			{
				this.contacts = new ArrayList<KasImContact>();
			}
			
			Iterator<KasImContact> it = this.contacts.iterator();
			while(it.hasNext())
			{
				KasImContact temp = it.next();
				if(temp.userId.equals(contact.userId))
				{
					this.contacts.remove(temp);
					break;
				}
			}
			
			// 插入到第一个非好友的位置，没有非好友则插入到头部
			int pos = 0;
			for(; pos < this.contacts.size(); pos++)
			{
				if(this.contacts.get(pos).relation != 1)
				{
					break;
				}
			}
			if(pos >= this.contacts.size())
			{
				pos = 0;
			}
			
			this.contacts.add(pos, contact);
		}
	}
	
	/**
	 * <p>缓存非好友或者本地读取的好友记录</p>
	 * 
	 * @param contact 联系人
	 */
	public void cacheContact(KasImContact contact)
	{
		if(contact != null)
		{
			if(findContactInList(contact.userId) == null)
			{
				this.contactCache.put(contact.userId, contact);
			}
		}
	}

	public void clearContacts()
	{
		if (this.contacts != null)
		{
			this.contacts.clear();
		}
	}
	
	/**
	 * <p>添加联系人到缓存列表</p>
	 * 
	 * @param contact 联系人
	 */
	public void addContact(KasImContact contact)
	{
		if (contact != null)
		{
			if(this.contacts == null)
			{
				this.contacts = new ArrayList<KasImContact>();
			}
			
			this.contacts.add(contact);
		}
	}
	
	/**
	 * <p>获取缓存中的联系人列表</p>
	 * 
	 * @return List<KasImContact>
	 */
	public List<KasImContact> getContacts()
	{
		if(this.contacts == null)
		{
			this.contacts = new ArrayList<KasImContact>();
		}
		
		return this.contacts;
	}

	// ======================================================================================
	//
	// separate line: 以下为群缓存管理
	//
	// ======================================================================================
	/**
	 * <p>从群列表中搜索指定群（多个匹配时取最后一个）</p>
	 * 
	 * @param groupId 群ID
	 * 
	 * @return KasImGroup
	 */
	public KasImGroup getGroup(String groupId)
	{
		KasImGroup group = null;
		
		if(this.groups == null)
		{
			this.groups = new ArrayList<KasImGroup>();
		}
		
		Iterator<KasImGroup> it = this.groups.iterator();
		while(it.hasNext())
		{
			KasImGroup temp = it.next();
			if(temp.userId.equals(groupId))
			{
				group = temp;
			}
		}
		
		return group;
	}

	public void clearGroups()
	{
		if (this.groups != null)
		{
			this.groups.clear();
		}
	}
	
	/**
	 * <p>缓存群列表</p>
	 * 
	 * @param group
	 */
	public void addGroup(KasImGroup group)
	{
		if (group != null)
		{
			if(this.groups == null)
			{
				this.groups = new ArrayList<KasImGroup>();
			}
			
			this.groups.add(group);
		}
	}
	
	/**
	 * <p>获取群列表</p>
	 * 
	 * @return List<KasImGroup>
	 */
	public List<KasImGroup> getGroups()
	{
		if(this.groups == null)
		{
			this.groups = new ArrayList<KasImGroup>();
		}
		
		return this.groups;
	}

	/**
	 * <p>产生群conversationId</p>
	 * 
	 * @param groupId
	 * @return String 
	 */
	public static String toGroupConversationId(String groupId)
	{
		return groupId.startsWith("group_")
				? groupId : "group_" + groupId;
	}

	/**
	 * <p>从群conversationId中解析出groupId</p>
	 * 
	 * @param conversationId
	 * @return String
	 */
	public static String fromGroupConversationId(String conversationId)
	{
		return conversationId.startsWith("group_")
				? conversationId.substring(6) : conversationId;
	}
	
	/**
	 * <p>产生系统conversationId</p>
	 * 
	 * @param systemId
	 * @return String 
	 */
	public static String toSystemConversationId(String systemId)
	{
		return "system_" + systemId;
	}
	
	/**
	 * <p>从系统conversationId中解析出系统ID</p>
	 * 
	 * @param conversationId
	 * @return String
	 */
	public static String fromSystemConversationId(String conversationId)
	{
		return conversationId.startsWith("system_")
				? conversationId.substring(7) : conversationId;
	}

	// ======================================================================================
	//
	// separate line: 以下为会话缓存管理
	//
	// ======================================================================================
	/**
	 * <p>清除会话中缓存的消息</p>
	 * 
	 * @param conversationId
	 */
	public void clearConversationUnread(String conversationId)
	{
		if(!KasUtil.isEmpty(conversationId)){
			Iterator<KasImConversation> it = this.conversations.iterator();
			while(it.hasNext())
			{
				KasImConversation conv = it.next();
				if(conv.conversationId.equals(conversationId))
				{
					if(conv.messages == null)
					{
						conv.messages = new ArrayList<KasImMessage>();
					}
					else
					{
						conv.messages.clear();
					}

					break;
				}
			}
		}
	}
	
	
	/**
	 * <p>获取所有会话</p>
	 * 
	 * @return List<KasImConversation>
	 */
	public List<KasImConversation> getConversations()
	{
		this.initConversationList2();

		return this.conversations;
	}

	/**
	 * <p>获取指定会话</p>
	 * 
	 * @param conversationId 会话id
	 * 
	 * @return KasImConversation
	 */
	public KasImConversation getConversation(String conversationId)
	{
		this.initConversationList2();

		KasImConversation conversation = null;
		
		conversation = IMUtils.findConversation(this.conversations, conversationId);
		
		return conversation;
	}

	/**
	 * <p>添加系统会话</p>
	 */
	private void addSystemConversation()
	{
		String conversationId = toSystemConversationId("100");

		if (this.conversations.size() == 0)
		{
			KasImConversation conversation = new KasImConversation(conversationId);
			conversation.type = 3;
			conversation.summary = KasConfigManager.application.getResources().getString(R.string.app_name);
			this.conversations.add(conversation);
		}
		else
		{
			if (!this.conversations.get(0).conversationId.equals(conversationId))
			{
				KasImConversation conversation = new KasImConversation(conversationId);
				conversation.type = 3;
				conversation.summary = KasConfigManager.application.getResources().getString(R.string.app_name);
				this.conversations.add(0, conversation);
			}
		}
	}
	
	/**
	 * <p>添加新的会话</p>
	 * 
	 * @param conversation
	 */
	public void addConversation(KasImConversation conversation)
	{
		if(conversation != null)
		{
			this.initConversationList2();

			IMUtils.insertConversation(this.conversations, conversation);
		}
	}

	
	/**
	 * <p>从指定列表中删除指定会话，并从数据库中删除</p>
	 * 
	 * @param conversationId
	 */
	public void removeConversation(String conversationId)
	{
		if(!KasUtil.isEmpty(conversationId))
		{
			this.initConversationList2();

			KasImConversation removeConversation = null;
			
			Iterator<KasImConversation> it = this.conversations.iterator();
			while(it.hasNext())
			{
				KasImConversation conversation = it.next();
				if(conversation.conversationId.equals(conversationId))
				{
					this.unreadTotal -= conversation.unreadCount;
					conversation.unreadCount = 0;

					removeConversation = conversation;
					break;
				}
			}

			if (removeConversation != null)
			{
				this.conversations.remove(removeConversation);
			}

			if(LoginManager.getInstance() != null && LoginManager.getInstance().getUserInfo() != null)
			{
				String myId = "" + LoginManager.getInstance().getUserInfo().userId;

				DBManager_Chat.getInstance().deleteConversation(myId, conversationId);
			}
		}
	}

	/**
	 * <p>缓存消息列表</p>
	 * 
	 * @param messagesMap LinkedHashMap<String, ArrayList<KasImMessage>>
	 */
	public void addMessagesFromMap(LinkedHashMap<String, ArrayList<KasImMessage>> messagesMap)
	{
		if(messagesMap != null && messagesMap.size() != 0)
		{
			for(Map.Entry<String, ArrayList<KasImMessage>> entry : messagesMap.entrySet())
			{
				String conversationId = entry.getKey();
				
				ArrayList<KasImMessage> messages = entry.getValue();
				if(!KasUtil.isEmpty(messages))
				{
					KasImMessage firstMessage = messages.get(0);
					int chatType = firstMessage.chatType;
					int direction = firstMessage.direction;
					KasImUser user = null;
					
					if(chatType == 1)
					{
						// 自己发送的消息使用receiver，否则使用sender
						user = (direction == 1) ? firstMessage.receiver : firstMessage.sender;
						
						this.addPendingMessages(conversationId, messages);
					}
					else if(chatType == 2)
					{
						// 群消息使用receiver
						user = firstMessage.receiver;
						
						this.addPendingMessages(conversationId, messages);
					}
					else if(chatType == 3)
					{
						// 系统消息使用sender
						user = firstMessage.sender;
					}
					else
					{
						continue;
					}

					if (user == null)
					{
						continue;
					}
					
					// 如果会话不存在，创建一个
					KasImConversation conversation = ChatSessionManager.getInstance().getConversation(conversationId);
					if (conversation == null)
					{
						// 先创建一个空的会话
						conversation = new KasImConversation(conversationId);
						conversation.type = chatType;
						conversation.draft = user.avatarUrl;//此处使用draft字段来保存头像
						conversation.summary = user.nickname;
						ChatSessionManager.getInstance().addConversation(conversation);
					}
					boolean animateIcon = false;
					for (KasImMessage message : messages)
					{
						if(message.isNew)
						{
							conversation.unreadCount++;
							this.unreadTotal++;
							animateIcon = true;
						}
						if (message.chatType == 3)
						{
							if (conversation.messages == null)
							{
								conversation.messages = new ArrayList<KasImMessage>();
							}
							this.addSystemMessage(message, conversation.messages);
						}
						else
						{
							conversation.messages.add(message);
						}
					}
					if (animateIcon)
					{
						FloatIMIconMgr imIcon = FloatIMIconMgr.getInstance();
						if (imIcon != null)
						{
							imIcon.setUnreadCount(this.unreadTotal);
						}
					}
				}
			}
		}
	}

	private void addSystemMessage(KasImMessage message, List<KasImMessage> messages)
	{
		SystemMessageBody body = (SystemMessageBody)(message.body);
		NavItem title = body.navItem;

		if (body.navItem == null)
		{
			return;
		}

		String metaTargetKey = title.getMetaTargetKey();

		if (KasUtil.isEmpty(metaTargetKey))
		{
			// 为空,直接加入
			messages.add(message);
			this.addPendingMessage(message);
			return;
		}

		boolean isFinded = false;
		for (int index = messages.size() - 1; index >= 0; index--)
		{
			KasImMessage temp = messages.get(index);
			SystemMessageBody body2 = (SystemMessageBody)(temp.body);
			if (body2.navItem != null)
			{
				String tempKey = body2.navItem.getMetaTargetKey();

				if (KasUtil.isEmpty(tempKey))
				{
					continue;
				}

				if (tempKey.equals(metaTargetKey))
				{
					// 吧老的数据替换掉
					message.messageId = temp.messageId;
					message.seqId = temp.seqId;
					
					messages.set(index, message);
					this.addPendingMessage(message);
					BusProvider.post(new MessageEvent(29, null));
					isFinded = true;
					break;
				}
			}
		}

		if (!isFinded)
		{
			// 未找到,直接加入
			messages.add(message);
			this.addPendingMessage(message);
		}
	}


	/**
	 * <p>获取某一会话的未读数</p>
	 * 
	 * @param conversationId 会话id
	 * 
	 * @return int
	 */
	public int getUnreadCount(String conversationId)
	{
		KasImConversation conversation = getConversation(conversationId);
		return conversation != null ? conversation.unreadCount : 0;
	}

	/**
	 * <p>清除指定会话的未读消息数量</p>
	 * 
	 * @param conversationId
	 */
	public void clearUnreadCount(String conversationId)
	{
		KasImConversation conversation = getConversation(conversationId);
		if (conversation != null)
		{
			this.unreadTotal -= conversation.unreadCount;
			conversation.unreadCount = 0;

			FloatIMIconMgr imIcon = FloatIMIconMgr.getInstance();
			if (imIcon != null)
			{
				imIcon.setUnreadCount(this.unreadTotal);
			}
		}
	}

	/**
	 * <p>从数据库加载会话记录（仅一次）</p>
	 * 
	 */
	private void initConversationList2()
	{
		if(this.conversationsLoaded)
		{
			// 已经从数据库加载过会话记录，直接返回缓存的列表
			return;
		}

		KasLog.debug("ChatSessionManager", "initConversationList()<----");

		if (this.conversations == null || this.conversations.size() == 0)
		{
			if (LoginManager.getInstance() != null && LoginManager.getInstance().getUserInfo() != null)
			{
				String  myId = "" +  LoginManager.getInstance().getUserInfo().userId;
				
				// 加载本地历史会话
				this.conversations = DBManager_Chat.getInstance().loadConversationsWithMessages(myId, 15);
				if (this.conversations == null)
				{
					this.conversations = new ArrayList<KasImConversation>();
				}

				this.addSystemConversation();
				
				this.conversationsLoaded = true;
			}

		}
		else
		{
			KasImConversation conversation = this.conversations.get(0);
			String conversationId = toSystemConversationId("100");

			if (!conversation.conversationId.equals(conversationId))
			{
				conversation = new KasImConversation(conversationId);
				conversation.type = 3;
				conversation.summary = KasConfigManager.application.getResources().getString(R.string.app_name);
				this.conversations.add(0, conversation);
			}

			this.conversationsLoaded = true;
		}

		for (KasImConversation conversation : this.conversations)
		{
			this.unreadTotal += conversation.unreadCount;
		}

		KasLog.debug("ChatSessionManager", "initConversationList()---->");
	}

	/**
	 * <p>计算所有消息未读数量</p>
	 * 
	 * @return int
	 */
	public int getUnreadTotal()
	{
		// outside could get unread count even before application loads
		// conversationsList, need init here to load unreadCount
		initConversationList2();
		return this.unreadTotal;
	}

	// ======================================================================================
	//
	// separate line: 聊天记录管理
	//
	// ======================================================================================
	/**
	 * <p>临时缓存新收到的消息记录</p>
	 * 
	 * @param message KasImMessage
	 */
	public void addPendingMessage(KasImMessage message)
	{
		if(message != null)
		{
			String conversationId = message.chatId;

			if(!KasUtil.isEmpty(conversationId))
			{
				if(pendingMessages == null)
				{
					pendingMessages = new HashMap<String, List<KasImMessage>>();
				}

				List<KasImMessage> messages = pendingMessages.get(conversationId);
				if(messages == null)
				{
					messages = new ArrayList<KasImMessage>();
					messages.add(message);
					pendingMessages.put(conversationId, messages);
				}
				else
				{
					messages.add(message);
				}

				this.pendingCount++;
				if(this.pendingCount >= 500)
				{
					if(autoSave)
					{
						flushPendingMessages(true);
					}
					else
					{
						flushPendingMessagesSync(true);
					}
				}
			}
		}
	}

	/**
	 * <p>将消息列表加入指定会话的临时消息缓存</p>
	 * 
	 * @param conversationId	会话id
	 * @param messages			消息列表
	 */
	public void addPendingMessages(String conversationId, List<KasImMessage> messages)
	{
		if(!KasUtil.isEmpty(conversationId) && !KasUtil.isEmpty(messages))
		{
			if(pendingMessages == null)
			{
				pendingMessages = new HashMap<String, List<KasImMessage>>();
			}

			List<KasImMessage> pendingList = pendingMessages.get(conversationId);
			if(pendingList == null)
			{
				pendingList = new ArrayList<KasImMessage>();
				pendingList.addAll(messages);
				pendingMessages.put(conversationId, pendingList);
			}
			else
			{
				pendingList.addAll(messages);
			}

			this.pendingCount += messages.size();
			if(this.pendingCount >= 500)
			{
				if(autoSave)
				{
					flushPendingMessages(true);
				}
				else
				{
					flushPendingMessagesSync(true);
				}
			}
		}
	}

	/**
	 * <p>获取临时缓存的所有消息</p>
	 * 
	 * @return Map<String, List<KasImMessage>>
	 */
	public Map<String, List<KasImMessage>> getPendingMessages()
	{
		return this.pendingMessages;
	}

	/**
	 * <p>清空消息缓存</p>
	 */
	public void clearPendingMessages()
	{
		if(this.pendingMessages == null)
		{
			this.pendingMessages = new HashMap<String, List<KasImMessage>>();
		}
		else
		{
			this.pendingMessages.clear();
		}

		this.pendingCount = 0;
	}

	/**
	 * <p>设置自动保存消息记录</p>
	 * 
	 * @param autoSave 
	 */
	public void setAutoSave(boolean autoSave)
	{
		this.autoSave = autoSave;
	}
	
	/**
	 * <p>异步保存未确认的消息</p>
	 * 
	 * @param isAddedToUnreadCount 消息是否添加到未读数量
	 */

	public void flushPendingMessages(boolean isAddedToUnreadCount)
	{
		DBManager_Chat.getInstance().saveConversations(PrefsManager.getInstance().getUserId(), ChatSessionManager
				.getInstance().getConversations(), ChatSessionManager.getInstance().getPendingMessages(),
				isAddedToUnreadCount, 15, false);
		ChatSessionManager.getInstance().clearPendingMessages();
	}

	/**
	 * <p>同步保存未确认的消息</p>
	 * 
	 * @param isAddedToUnreadCount 消息是否添加到未读数量
	 */
	public void flushPendingMessagesSync(boolean isAddedToUnreadCount)
	{
		DBManager_Chat.getInstance().saveConversations(PrefsManager.getInstance().getUserId(), ChatSessionManager
				.getInstance().getConversations(), ChatSessionManager.getInstance().getPendingMessages(),
				isAddedToUnreadCount, 15, true);
		ChatSessionManager.getInstance().clearPendingMessages();
	}
	
	/**
	 * <p>缓存分享消息</p>
	 */
	public void addShareMessage(KasImMessage message)
	{
		if (this.shareMessages != null)
		{
			String userId = message.sender.userId;
			String metaTargetKey = ((ShareMessageBody)(message.body)).navItem.getMetaTargetKey();

			for (int i = 0; i < this.shareMessages.size(); i++)
			{
				KasImMessage temp = this.shareMessages.get(i);
				String id = temp.sender.userId;			
				if (!KasUtil.isEmpty(id) && id.equals(userId))
				{
					this.shareMessages.set(i, message);
					return;
				}

				String key = ((ShareMessageBody)(temp.body)).navItem.getMetaTargetKey();				
				if (!KasUtil.isEmpty(key) && key.equals(metaTargetKey))
				{
					this.shareMessages.set(i, message);
					return;
				}
			}
			this.shareMessages.add(message);
		}
		else
		{
			this.shareMessages = new ArrayList<KasImMessage>();
			this.shareMessages.add(message);
		}
	}

	public void clearShareMessages()
	{
		if (!KasUtil.isEmpty(this.shareMessages))
		{
			this.shareMessages.clear();
		}
	}

	public List<KasImMessage> getShareMessages()
	{
		return this.shareMessages;
	}

}

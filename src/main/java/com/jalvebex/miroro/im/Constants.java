/*
 * Nested final classes group IM constants by topic, and each nested class shown here is empty.
 */
package com.jalvebex.miroro.im;

public final class Constants
{
	/**
	 * Has no members and serves only as a namespace.
	 */
	public static final class Record
	{
	}

	/**
	 * 会话类型
	 */
	public static final class ChatType
	{
	}

	/**
	 * 消息状态
	 */
	public static final class IMAGE_MESSAGE_STATUS
	{
	}

	/**
	 * 在线状态
	 */
	public static final class OnlineStatus
	{
	}

	/**
	 * 群角色
	 */
	public static final class GroupRole
	{
	}

	/**
	 * 连接状态
	 */
	public static final class ImConnectStatus
	{
	}

	/**
	 * 客户端连接状态
	 */
	public static final class ImClientState
	{
	}

	/**
	 * 搜索界面 搜索类型
	 */
	public static final class SearchType
	{
	}
}

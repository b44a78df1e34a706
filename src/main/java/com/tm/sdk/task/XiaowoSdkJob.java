/*
 * Holds the parameters of one Xiaowo job: either an auth result, or the cp, app and key values for
 * an init or URL-list request. The constructor used decides which fields are set and the rest stay
 * null or 0; time stays 0 until setTime is called.
 */
package com.tm.sdk.task;

/**
 * 小沃定制SDK Job
 * 
 */
public class XiaowoSdkJob {
	/** 初始化cp认证 */
	public static final int TYPE_INIT = 1;
	/** 重新认证 */
	public static final int TYPE_REAUTH = 2;
	/** 获取下发状态参数 */
	public static final int TYPE_GETURLLIST = 3;

	private long time;
	private int type;
	private int woType;
	private int woStatus;
	private String phoneNumber;
	private String woIdkey;
	private String cpID;
	private String appID;
	private String appKey;

	/**
	 * 携带认证结果的参数
	 */
	public XiaowoSdkJob(int type, int woType, int woStatus, String phoneNumber, String woIdkey) {
		// cpID, appID and appKey are left null by this constructor.
		this.type = type;
		this.woType = woType;
		this.woStatus = woStatus;
		this.phoneNumber = phoneNumber;
		this.woIdkey = woIdkey;
	}

	/**
	 * 初始化流程和获取下发状态流程参数
	 */
	public XiaowoSdkJob(int type, String cpID, String appID, String appKey) {
		this.type = type;
		this.cpID = cpID;
		this.appID = appID;

		// The fourth argument becomes appKey for TYPE_INIT and phoneNumber for TYPE_GETURLLIST.
		// For any other type, such as TYPE_REAUTH, it is dropped and both fields stay null.
		if (type == TYPE_INIT) {
			this.appKey = appKey;
		} else if (type == TYPE_GETURLLIST) {
			this.phoneNumber = appKey;
		}

	}

	/**
	 * 设置时间
	 */
	public void setTime(long time) {
		this.time = time;
	}
	/**
	 * 返回获取时间
	 */
	public long getTime() {
		return this.time;
	}
	/**
	 * 返回类型结果
	 */
	public int getType() {
		return this.type;
	}
	/**
	 * 返回认证结果
	 */
	public int getWoType() {
		return this.woType;
	}
	
	/**
	 * 返回认证结果状态码
	 */
	public int getWoStatus() {
		return this.woStatus;
	}
	/**
	 * 返回手机号
	 */
	public String getPhoneNumber() {
		return this.phoneNumber;
	}
	/**
	 * 返回认证码
	 */
	public String getWoIdKey() {
		return this.woIdkey;
	}
	/**
	 * 返回认证组织 ID
	 */
	public String getCpID() {
		return this.cpID;
	}
	/**
	 * 返回应用ID
	 */
	public String getAppID() {
		return this.appID;
	}
	/**
	 * 返回应用凭证key
	 */
	public String getAppKey() {
		return this.appKey;
	}
}

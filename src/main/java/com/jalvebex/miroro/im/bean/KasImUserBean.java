package com.jalvebex.miroro.im.bean;

/**
 * 用户（含在线状态）
 *
 */
public class KasImUserBean
{
	/**
	 * @Fields user : 用户
	 */
	public KasImUser user;
	
	/**
	 * @Fields status : 在线状态
	 */
	public int status;
	
	/**
	 * @Fields selected : checkbox是否打勾
	 */
	public boolean selected;
}

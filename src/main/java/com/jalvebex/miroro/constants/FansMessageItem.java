/*
 * Serializable comment entry holding a main message, its replies with a count, a break point and
 * share info. The constructor fills every field except shareInfo, which stays null.
 */
package com.jalvebex.miroro.constants;

import java.io.Serializable;
import java.util.ArrayList;

public class FansMessageItem implements Serializable{
	public FansMessageBean mainMessage;
	public int replySize = 0;
	public ArrayList<FansMessageBean> replies;
	public String breakPoint;
	public ShareInfo shareInfo;

	public FansMessageItem()
	{
		breakPoint = "";
		mainMessage = new FansMessageBean();
		replies = new ArrayList<FansMessageBean>();
		replySize = 0;
	}
}

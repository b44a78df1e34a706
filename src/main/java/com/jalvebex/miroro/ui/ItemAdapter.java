package com.jalvebex.miroro.ui;

/**
 * 列表适配器：随加载状态刷新条目。RelativeLayout_Base 显示 loading 时设置状态 0 并通知刷新。
 */
public interface ItemAdapter
{
	void setLoadState(int state);

	void notifyDataSetChanged();
}

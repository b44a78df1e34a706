/*
 * Holds the fields of one update reply as UpdateManager's parser fills them, plus a list of store
 * entries whose apps are installed. Every field starts null; the list is created by the first
 * addMarketItem, and reset returns the object to that empty state.
 */
package com.jalvebex.miroro.toolkit.autoupgrade;

import java.util.ArrayList;

public class UpdateResponse
{
	private String versionCode = null;
	private String version = null;
	private String changeLog = null;
	private String notifyId = null;
	private String level = null;
	private String message = null;
	private String downloadUrl = null;
	
	/**
	 * Null until the first addMarketItem and again after reset, so getMarketItems returns null,
	 * not an empty list, when no store matched.
	 */
	private ArrayList<MarketItem> marketItems = null;
	
	/**
	 * A non-static inner class, so each item is created through an existing reply, as
	 * updateResponse.new MarketItem().
	 */
	public class MarketItem
	{
		public String name;
		public String description;
		public String url;
		public String thumbnail;
	}
	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getChangeLog() {
		return changeLog;
	}

	public void setChangeLog(String changeLog) {
		this.changeLog = changeLog;
	}
	public String getNotifyId() {
		return notifyId;
	}

	public void setNotifyId(String notifyId) {
		this.notifyId = notifyId;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	
	public void addMarketItem(MarketItem item)
	{
		if(marketItems == null)
		{
			marketItems = new ArrayList<MarketItem>();
		}
		marketItems.add(item);
	}
	
	public ArrayList<MarketItem> getMarketItems()
	{
		return marketItems;
	}

	public void reset() {
		versionCode = null;
		version = null;
		changeLog = null;
		notifyId = null;
		level = null;
		message = null;
		downloadUrl = null;
		
		if(marketItems != null)
		{
			marketItems.clear();
			marketItems = null;
		}
	}

	/**
	 * Lists only version, versionCode and changeLog, and ends with a blank line.
	 */
	@Override
	public String toString() {
		return "version: " + version + "\n"
				+ "versionCode: " + versionCode + "\n"
				+"changeLog: "+ changeLog + "\n" 
				+"\n";
	}
	
	
}

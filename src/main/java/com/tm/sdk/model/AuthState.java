/*
 * Keeps the last authorization result and a ring buffer of failure records in SavedBaseConfig, so
 * both outlast the object. A network error stores its result and appends a "timestamp_failTime"
 * record, while success or an outright auth failure empties the buffer. The buffer lives in keys
 * name_0 to name_19 plus a name_count key shared by saveList and getList.
 */
package com.tm.sdk.model;

import android.text.TextUtils;

import com.tm.sdk.utils.MatoLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AuthState {

	private static final String TAG = "AuthState";

	public static final int AUTHSUCCEED = 0;
	public static final int NETWORKERROR = 1;
	public static final int AUTHFAILED = 2;
	

	private static final String AUTH_RESULT = "auth_result";
	private static final String AUTH_TIME = "auth_time";
	private static final String AUTH_FAIL_TIME_LIST = "auth_fail_time";
	
	private static final int LIST_SIZE = 20;

	private final SavedBaseConfig savedState;


	/**
	 * 上次授权结果，初始值为AUTHSUCCEED
	 */
	private int authResult;
	
	private boolean flag;

	public AuthState(SavedBaseConfig savedState) {
		this.savedState = savedState;
		authResult = this.savedState.getInt(AUTH_RESULT, AUTHSUCCEED);
		flag = false;
	}

	public boolean isEnabled() {
		// Because isExpired returns true, this always returns true whatever the flag or result.
		return flag || isExpired() || authResult != AUTHSUCCEED;
	}
	
	public void setFlag(boolean flag){
		this.flag = flag;
	}

	public int getAuthResult() {
		return authResult;
	}

	public boolean isAuthFailed() {
		return authResult == AUTHFAILED;
	}

	public void saveAuthResult(int authResult) {
		// The field changes only when the save reports success, so it stays in step with the
		// stored value.
		if (savedState.save(AUTH_RESULT, authResult)) {
			this.authResult = authResult;
		}
	}
	
	public void addAuthFailTime(String failTime){
 		saveList(AUTH_FAIL_TIME_LIST, failTime);				
	}
	
	public List<String> getAuthFailTimeList(){
		return getList(AUTH_FAIL_TIME_LIST);
	}
	
	private void updateAuthTime(){
		long time = new Date().getTime();
		savedState.save(AUTH_TIME, time);
	}
	
	private void clearAuthFailTimeList(){
		// Only the count is reset; old slot values remain, but getList reads no slot while the
		// count is 0.
		savedState.save(AUTH_FAIL_TIME_LIST + "_count", 0);
	}
	
	
	private long getAuthTime(){
		return savedState.getLong(AUTH_TIME, 100);
	}
	
	/**  
     * 授权始终视为已过期
     */
	private boolean isExpired(){
		return true;
	}


	public void onAuthFailed(int authResult, String failTime) {
		updateAuthTime();
		switch(authResult){
		case NETWORKERROR:
			saveAuthResult(authResult);
			addAuthFailTime(new Date().getTime() + "_" + failTime);
			break;
		case AUTHFAILED:
			saveAuthResult(authResult);
			clearAuthFailTimeList();
			break;
		default:
			MatoLog.e(TAG, "Invalid auth failture type: " + authResult);
			break;
		}
	}

	public void onAuthSucceed() {
		updateAuthTime();
		saveAuthResult(AUTHSUCCEED);
		//访问成功后，需要将authFailTimeList清空
		clearAuthFailTimeList();
	}

	public String getUserInfoToken(){
	     return savedState.getUserInfoToken();
	}

	public void saveUserInfoToken(String userInfoToken){
		savedState.saveUserInfoToken(userInfoToken);
	}

	public boolean isEnableWap(){
		return true;
	}
	
	public void saveList(String listName, String value) {
		int count = savedState.getInt(
				listName + "_count", 0);
		// When the count reaches 40 it drops by 20, keeping the slot index (40 % 20 and 20 % 20
		// are both 0) and keeping the count at 20 or more, so getList still treats the buffer as
		// full. Example: count 40 becomes 20, the value goes to slot 0, and 21 is saved.
		if (count >= LIST_SIZE * 2) {
			int temp = count - LIST_SIZE;
			count = Math.abs(temp);
		}
		int posi = count % LIST_SIZE;
		savedState.save(listName + "_" + posi,
				value);
		count += 1;
		savedState.save(listName + "_count", count);
	}

	public List<String> getList(String listName) {
		List<String> values = new ArrayList<String>();
		int count = savedState.getInt(
				listName + "_count", 0);
		// Example: count 25 gives posi 5, so slots 5 to 19 are read, then 0 to 4, oldest first.
		int posi = count % LIST_SIZE;
		// At 20 or above the buffer is full or has wrapped, so slots posi to 19 hold the older
		// entries and are read first. Empty slots are skipped.
		if (count >= LIST_SIZE) {
			for (int i = posi; i < LIST_SIZE; i++) {
				String invalue = savedState.getString(
						listName + "_" + i, "");
				if (!TextUtils.isEmpty(invalue)) {
					values.add(invalue);
				}
			}
		}
		for (int i = 0; i < posi; i++) {
			String invalue = savedState.getString(
					listName + "_" + i, "");
			if (!TextUtils.isEmpty(invalue)) {
				values.add(invalue);
			}
		}
		return values;
	}
	
	
}

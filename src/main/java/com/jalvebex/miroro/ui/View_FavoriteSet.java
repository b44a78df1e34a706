/*
 * Runs a favourites onboarding flow inside Activity_Common. A keyword cloud is fetched once on
 * resume; the user taps keywords, and the third tap requests recommended users for those keyword
 * ids. That request swaps the cloud for a checkable list in which every user starts checked. The
 * add button sends the roomIds of the checked users as one comma-joined follow request, and on
 * success the host activity finishes with RESULT_OK. On failure the recommendation request shows
 * the empty state and clears the selection so keywords can be picked again. The code casts its
 * context to Activity_Common to change the title, so it only works inside that host.
 */
package com.jalvebex.miroro.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.miroro.MiroRoTVApp;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.bean.Keyword;
import com.jalvebex.miroro.bean.ListResult;
import com.jalvebex.miroro.constants.UserInfo2;
import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.network.JsonParser;
import com.jalvebex.miroro.network.RequestManager;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.widget.JalvebexKeyWordsFlow;
import com.jalvebex.miroro.widget.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONObject;

import tv.miroro.zues.utils.DeviceUtils;
import tv.miroro.zues.utils.Logger;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ViewUtils;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

/**
 * 收藏喜好推荐
 * 
 */

public class View_FavoriteSet extends View_Base implements View.OnClickListener {

	private JalvebexKeyWordsFlow keyWordsFlow;
	/**
	 * Keywords tapped so far, in tap order. Taps are appended without a duplicate check.
	 */
	private ArrayList<Keyword> selectedTags;
	private TextView addButton;
	/**
	 * users and checkedStates are parallel lists: index i of checkedStates says whether users[i]
	 * will be followed.
	 */
	private ArrayList<UserInfo2> users;
	private ArrayList<Boolean> checkedStates;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		// Only logs the condition; creation continues either way.
		if (!MiroRoTVApp.mbInited || context == null || ((Activity) context).isFinishing()) {
			Logger.error(logTag, "killed in backgroud!");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.view_favoriteset, null);
		initViews(root);
		return root;
	}

	@Override
	public void initViews(View root) {
		Logger.debug(logTag, "init() <-----");
		super.initViews(root);
		// Reset so that the next onResume fetches keywords again for this freshly built view.
		dataLoaded = false;
		contentView = root;
		listView = (PullToRefreshListView) root.findViewById(R.id.lv_list);
		adapter = new UserListAdapter(context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
				final CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_favset);
				// The adapter makes the checkbox non-clickable, so the row click toggles it by
				// hand.
				boolean isChecked = !checkBox.isChecked();
				checkBox.setChecked(isChecked);
				// The list position is one higher than the adapter index, so a tap at position 3
				// updates checkedStates index 2. The size check skips indexes past the end.
				arg2 = arg2 - 1;
				isChecked = checkBox.isChecked();
				if (checkedStates != null && checkedStates.size() > arg2) {
					checkedStates.set(arg2, isChecked);
				}
			}
		});
		addButton = (TextView) root.findViewById(R.id.add_btn);
		addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Acts only when the two parallel lists line up in size; otherwise the tap does
				// nothing.
				if (checkedStates != null && users != null && checkedStates.size() == users.size()) {
					String str = "";
					int size = checkedStates.size();
					// Example: states [true, false, true] with roomIds 10, 20, 30 build "10,30,".
					// The trailing comma is then cut to give "10,30". If nothing is checked the
					// string stays empty and a toast is shown instead.
					for (int i = 0; i < size; i++) {
						if (checkedStates.get(i)) {
							str += users.get(i).roomId;
							str += ",";
						}
					}
					if (str.length() > 0) {
						str = str.substring(0, str.length() - 1);
						RequestManager.getInstance().followUsers(new ApiCallback() {

							@Override
							public void onStart() {
								// Every callback touches the UI only while isActivityGone() is
								// false.
								if (!isActivityGone()) {
									Toast.makeText(context, R.string.str_operate_waiting, Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onSuccess(String url, JSONObject response) {
								if (!isActivityGone()) {
									if (response != null) {
										ListResult ret = JsonParser.parseFollowResult(response);
										if (ret.code == 0) {
											((Activity) context).setResult(Activity.RESULT_OK);
											((Activity) context).finish();
										} else {
											if (StringUtils.isEmpty(ret.message)) {
												Toast.makeText(context, R.string.str_operate_fail,
														Toast.LENGTH_SHORT).show();
											} else {
												Toast.makeText(context, ret.message,
														Toast.LENGTH_SHORT).show();
											}

										}
									} else {
										Toast.makeText(context, R.string.str_operate_fail,
												Toast.LENGTH_SHORT).show();
									}
								}

							}

							@Override
							public void onFailure(int httpStatusCode, String error) {
								if (!isActivityGone()) {
									Toast.makeText(context, R.string.str_operate_fail, Toast.LENGTH_SHORT).show();
								}

							}
						}, str);
					} else {
						Toast.makeText(context, R.string.str_multiple_select_none, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		keyWordsFlow = (JalvebexKeyWordsFlow) root.findViewById(R.id.hotkeyflow);
		keyWordsFlow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Object tag = arg0.getTag();
				if (tag != null && tag instanceof Keyword) {
					if (selectedTags == null) {
						selectedTags = new ArrayList<Keyword>();
					}
					selectedTags.add((Keyword) tag);
					// The request fires on exactly the third tap. For example, ids 3, 7 and 9 are
					// joined as "3,7,9", with no comma after the last one. resetKeywordSelection
					// empties the list, so after a failure three new taps are needed.
					if (selectedTags.size() == 3) {
						((Activity_Common) context).titleView.setText(context.getString(R.string.tuijian));
						int size = selectedTags.size();
						String ids = "";
						for (int i = 0; i < size; i++) {
							ids += selectedTags.get(i).id;
							if (i != size - 1) {
								ids += ",";
							}
						}
						RequestManager.getInstance().getRecommendUsers(new ApiCallback() {

							@Override
							public void onStart() {
								if (!isActivityGone()) {
									// While loading, the cloud is hidden and the empty view
									// carries the loading state.
									keyWordsFlow.setVisibility(View.GONE);
									emptyView.setVisibility(View.VISIBLE);
									showLoadingState();
								}
							}

							@Override
							public void onSuccess(String url, JSONObject response) {
								if (!isActivityGone()) {
									if (response != null) {
										ListResult roomlistret = JsonParser.parseRecommendUsers(response);
										if (roomlistret.code == 0 && roomlistret.data != null) {
											users = (ArrayList<UserInfo2>) roomlistret.data;
											// A successful reply with no users is shown as the
											// no-data case (-2).
											if (users != null && users.size() != 0) {
												listView.setVisibility(View.VISIBLE);
												emptyView.setVisibility(View.GONE);
												addButton.setVisibility(View.VISIBLE);
												// The list is rebuilt so that every recommended user
												// starts checked, matching the adapter's default.
												if (checkedStates == null) {
													checkedStates = new ArrayList<Boolean>();
												}
												checkedStates.clear();
												for (int i = 0; i < users.size(); i++) {
													checkedStates.add(true);
												}
												adapter.setData(users);
												showContent(adapter.getCount());
											} else {
												onRequestFailed(-2, null);
											}
											hideLoading();
											dataLoaded = true;
										} else if (roomlistret.code == 401) {
											onRequestFailed(roomlistret.code, roomlistret.message);
											resetKeywordSelection();
											LoginHelper.reLogin(context, roomlistret.message);
										} else {
											onRequestFailed(roomlistret.code, roomlistret.message);
											resetKeywordSelection();
										}

									} else {
										onRequestFailed(-1, null);
										resetKeywordSelection();
									}
								}
							}

							@Override
							public void onFailure(int httpStatusCode, String error) {
								if (!isActivityGone()) {
									onRequestFailed(httpStatusCode, null);
									resetKeywordSelection();
								}
							}
						}, ids);
					} else {
						keyWordsFlow.setAnimationMode(0);
					}
				}

			}
		});
		// The multiply comes before the divide so the integer math keeps precision. A 1080 px wide
		// screen gives 1080*64/72 = 960, used for both width and height.
		int width = DeviceUtils.getScreenSize(context).x * 64 / 72;
		RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) keyWordsFlow.getLayoutParams();
		layout.width = width;
		layout.height = width;
		// The user list and add button stay hidden until recommendations arrive.
		listView.setVisibility(View.GONE);
		addButton.setVisibility(View.GONE);
		((Activity_Common) context).titleView.setText(context.getResources().getString(R.string.str_choose_favorite));
		Logger.debug(logTag, "init() ----->");
	}

	private void loadKeywords() {
		if (!dataLoaded) {
			// The flag is set before the request, so later resumes do not fetch again. With no
			// network it stays set too, so no retry happens on the next resume. The reply is
			// handled through the inherited dataCallback.
			dataLoaded = true;
			if (DeviceUtils.isNetworkAvailable()) {
				RequestManager.getInstance().getFavoriteKeywords(dataCallback);
			} else {
				showEmptyState(context.getString(R.string.s_no_available_network));
			}
		}
	}

	/**
	 * Clears the picks, shows the cloud again and restores the original title. The list's
	 * visibility is left as it is.
	 */
	private void resetKeywordSelection() {
		if (selectedTags != null) {
			selectedTags.clear();
		}
		keyWordsFlow.setVisibility(View.VISIBLE);
		((Activity_Common) context).titleView.setText(context.getResources().getString(R.string.str_choose_favorite));
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		loadKeywords();
	}

	@Override
	public void release() {
		if (selectedTags != null) {
			selectedTags.clear();
			selectedTags = null;
		}
		if (checkedStates != null) {
			checkedStates.clear();
			checkedStates = null;
		}
		keyWordsFlow = null;
		addButton = null;
		if (users != null) {
			users.clear();
			users = null;
		}
	}

	@Override
	protected void onRequestFailed(int errorID, String msg) {
		// A missing message falls back to the network-busy text, except for -2, which shows
		// no-data. For example, -1 with null shows network-busy.
		if (StringUtils.isEmpty(msg)) {
			msg = context.getString(R.string.s_network_busy);
			if (errorID == -2) {
				msg = context.getString(R.string.str_nodata);
			}
		}
		showEmptyState(msg);
	}

	@Override
	protected void onDataLoaded(JSONObject response) {
		if (response != null) {
			ListResult roomlistret = JsonParser.parseKeywords(response);
			if (roomlistret.code == 0 && roomlistret.data != null) {
				ArrayList<Keyword> keywords = (ArrayList<Keyword>) roomlistret.data;
				// An empty keyword list is reported as no data rather than shown as an empty
				// cloud.
				if (keywords == null || keywords.size() == 0) {
					onRequestFailed(-2, null);
				} else {
					emptyView.setVisibility(View.GONE);
					keyWordsFlow.setVisibility(View.VISIBLE);
					keyWordsFlow.setKeywords(keywords);
				}
			} else {
				onRequestFailed(roomlistret.code, roomlistret.message);
			}
		} else {
			onRequestFailed(-1, null);
		}
	}

	@Override
	protected void loadData() {
	}

	/**
	 * 数据加载函数
	 * **/
	@Override
	protected void onRequestStart() {
		// A refresh resets dataCount. Otherwise the loading state is shown only while nothing has
		// been shown yet.
		if (isRefreshing) {
			dataCount = 0;
		} else {
			if (dataCount == 0) {
				showLoadingState();
			}
		}
	}

	public void reset() {
	}

	@Override
	public void onClick(View arg0) {
	}

	private class UserListAdapter extends BaseListAdapter {
		/**
		 * This is a separate field from the fragment's users. setData makes it point to the same
		 * list.
		 */
		public ArrayList<UserInfo2> users;

		/**
		 * @param ctx
		 */
		public UserListAdapter(Context ctx) {
			super(ctx);
			users = new ArrayList<UserInfo2>();
		}

		@Override
		public void setData(@SuppressWarnings({ "rawtypes" }) ArrayList data) {
			users = data;
			if (data != null) {
				// itemCount follows the new list's size but is left unchanged when data is null.
				this.itemCount = data.size();
			}
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup viewGroup) {
			View v = convertView;
			if (v == null) {
				v = inflater.inflate(R.layout.list_common_item, null);
			}
			// Rows past the end of the list are returned without being filled in.
			if (position < users.size()) {
				UserInfo2 user = users.get(position);
				// 头像
				FrescoThumbnailView thumbnail = (FrescoThumbnailView) ViewUtils.findView(v, R.id.user_thumbnail);
				thumbnail.setCircle(false);
				TextView mUserName = (TextView) ViewUtils.findView(v, R.id.user_name);
				TextView mUserFans = (TextView) ViewUtils.findView(v, R.id.user_fans);
				ImageView mLevelIcon = (ImageView) ViewUtils.findView(v, R.id.user_level);
				String imgUrl = user.avatar;
				int drawableid = R.drawable.default_user_icon;
				int defaultSex =R.drawable.user_man_big;// 默认为男
				// Only the exact string "female" picks the female images. Any other value,
				// including null, keeps the male defaults.
				if (user.gender != null && user.gender.equals("female")) {// 他她判断性别
					 defaultSex =R.drawable.user_female_big;
					drawableid = R.drawable.default_user_icon_f;
				}
				thumbnail.loadImage(imgUrl, drawableid);

				Drawable drawableSex = ContextCompat.getDrawable(context, defaultSex);
				drawableSex.setBounds(0, 0, drawableSex.getMinimumWidth(), drawableSex.getMinimumHeight());//
																											// 必须设置图片大小，否则不显示
				mUserName.setCompoundDrawables(null, null, drawableSex, null);

				// The nickname is shown only for users with a non-empty uid.
				if (!TextUtils.isEmpty(user.uid)) {
					mUserName.setText(user.nickname);
				} else {
					mUserName.setText("");
				}
				// Only verified == 1 shows the badge; any other value hides it, so reused rows do
				// not keep it.
				if (user.verified == 1) {// 认证
					mLevelIcon.setVisibility(View.VISIBLE);
					mLevelIcon.setImageResource(R.drawable.my_level);
				} else {
					mLevelIcon.setVisibility(View.GONE);
				}
				mUserFans.setText(user.roomId + "  " + context.getResources().getString(R.string.str_list_follow_num, user.fansCount));
				Drawable drawable = ContextCompat.getDrawable(context, R.drawable.icon_room_id);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//
																									// 必须设置图片大小，否则不显示
				mUserFans.setCompoundDrawables(drawable, null, null, null);
				final CheckBox checkBox = (CheckBox) ViewUtils.findView(v, R.id.cb_favset);
				// The checkbox is made non-focusable and non-clickable so the row click reaches
				// the list's item listener, which toggles it.
				checkBox.setFocusable(false);
				checkBox.setClickable(false);
				checkBox.setLongClickable(false);
				checkBox.setVisibility(View.VISIBLE);
				// The check state comes from checkedStates when it covers this position, and
				// defaults to checked otherwise.
				if (checkedStates != null && checkedStates.size() > position) {
					checkBox.setChecked(checkedStates.get(position));
				} else {
					checkBox.setChecked(true);
				}
			}
			return v;
		}
	}

}

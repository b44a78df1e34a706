/*
 * A pull-to-refresh list of subscribed users, each row with its own push toggle, plus a master
 * toggle above the list. onResume starts the first fetch through requestData, loadData refetches
 * from the start, and loadMore passes the last row's breakpoint to get the next page. onDataLoaded
 * replaces or extends dataList, and onRequestFailed handles errors and empty results. dataCount,
 * isRefreshing and hasRequested tie these steps together. Push settings live on the host
 * Activity_Common: pushEnabled, flipped by the master toggle, controls the colour and enabled
 * state of every row toggle, and pushStates records the changes made to each row.
 */
package com.jalvebex.miroro.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.bean.ListResult;
import com.jalvebex.miroro.constants.UserInfo2;
import com.jalvebex.miroro.network.JsonParser;
import com.jalvebex.miroro.network.RequestManager;
import com.jalvebex.miroro.prefs.PrefsManager;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.widget.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONObject;

import tv.miroro.zues.utils.DeviceUtils;
import tv.miroro.zues.utils.Logger;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ViewUtils;
import com.zcw.togglebutton.ToggleButton;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

/** List of subscriptions with a push toggle for each item. */
public class View_PushList extends View_Base {
	/**
	 * Read by the adapter. The adapter's constructor sets it to a new empty list, onDataLoaded
	 * replaces or extends it, and release clears it and sets it to null.
	 */
	private ArrayList<UserInfo2> dataList;
	private View rootView=null;
    private ToggleButton toggleButton;
    /**
     * Set only by loadData. While true, onDataLoaded replaces rows instead of appending them and
     * treats an empty page as "no subscriptions". Every result resets it.
     */
    private boolean isRefreshing=false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every later cast to Activity_Common depends on this host activity being of that type.
		context=getActivity();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
	    rootView=inflater.inflate(R.layout.view_pushlist,null);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
	}

	@Override
	public void initViews(View inflaterView) {
		Logger.debug(logTag, "init() <-----");
		super.initViews(inflaterView);
		// Reset so the next onResume fetches again for the recreated view.
		hasRequested=false;
	    contentView=inflaterView;
	    listView=(PullToRefreshListView) inflaterView.findViewById(R.id.lv_list);
	    toggleButton=(ToggleButton)inflaterView.findViewById(R.id.btn_toggle);
        ((Activity_Common) context).pushEnabled= PrefsManager.getInstance().isSubscribeNotify();
        // isEnable is false, so only on/off is set and the master toggle's colour and enabled
        // state stay unchanged.
        updateToggle(toggleButton,((Activity_Common) context).pushEnabled,false);
        toggleButton.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on, ToggleButton v) {
              ((Activity_Common) context).pushEnabled=!((Activity_Common) context).pushEnabled;
              adapter.notifyDataSetChanged();
            }
        });
	    // Assigned after the toggle listener is registered, which is fine because the listener
	    // uses it only when tapped. The constructor also empties dataList.
	    adapter = new PushListAdapter(context);
	    listView.setAdapter(adapter);
	    listView.setEmptyView(inflaterView.findViewById(R.id.rl_empty));
	    listView.setOnRefreshListener(listRefreshListener);// set refresh listener
	    listView.setOnLoadMoreListener(listLoadMoreListener);
	    Logger.debug(logTag, "init() ----->");
	}
	/**
	 * status sets on or off. With isEnable true, colour and enabled state follow the context's
	 * pushEnabled: red and enabled when on, grey and disabled when off.
	 */
	private void updateToggle(ToggleButton button,boolean status,boolean isEnable){
		if(isEnable){
			if(((Activity_Common) context).pushEnabled){
				button.setToggleColor(Color.parseColor("#ff5959"));
				button.setEnabled(true);
			}else{
				button.setToggleColor(Color.parseColor("#939393"));
				button.setEnabled(false);
			}
		}
        if(status){
            button.setToggleOn();
        }else{
            button.setToggleOff();
        }
	}
	public class PushListAdapter extends BaseListAdapter implements ToggleButton.OnToggleChanged{

        /**
         * Building a new adapter replaces dataList with an empty list, so any rows already loaded
         * are dropped.
         */
        public PushListAdapter(Context pContext) {
			super(pContext);
            dataList=new ArrayList<UserInfo2>();
        }
		
		@Override
		public int getCount() {
			// The null check is needed because release sets dataList to null.
			return dataList != null ? dataList.size() : 0;
		}

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }
        public UserInfo2 getItemAt(int pPosition)
		{
			// Guards only against null, not the range: an out-of-range position throws.
			return dataList != null ? dataList.get(pPosition) : null;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_common_item, null);
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
                // The height is replaced by the fixed subc_list_height dimension, so every row has
                // the same height.
                lp.height=(int) context.getResources().getDimension(R.dimen.subc_list_height);
                convertView.setLayoutParams(lp);
			}
			if (position < dataList.size()) {
				FrescoThumbnailView userIcon = (FrescoThumbnailView)ViewUtils.findView(convertView,R.id.user_thumbnail);
				TextView username = (TextView)ViewUtils.findView(convertView,R.id.user_name);
				TextView userFans = (TextView)ViewUtils.findView(convertView,R.id.user_fans);
				ImageView levelIcon = (ImageView)ViewUtils.findView(convertView,R.id.user_level);
                ToggleButton button=(ToggleButton)ViewUtils.findView(convertView,R.id.btn_toggle);
                button.setVisibility(View.VISIBLE);
                UserInfo2 info=getItemAt(position);
                // The on/off state comes from the row's pushOn, while colour and enabled state
                // follow the master pushEnabled.
                updateToggle(button,info.pushOn,true);
                button.setOnToggleChanged(this);
                // Recycled views are re-tagged on every bind, so onToggle always resolves the
                // current row.
                button.setTag(R.id.tag_position,position);

				userIcon.loadImage(info.avatar, info.gender != null && info.gender.equals("female") ? R.drawable.default_user_icon_f
                        : R.drawable.default_user_icon);
                int drawId=info.gender != null && info.gender.equals("female") ? R.drawable.user_female_big
                        : R.drawable.user_man_big;
               username.setCompoundDrawablesWithIntrinsicBounds(null,null,context.getResources().getDrawable(drawId),null);
				// The nickname is shown only when uid is non-empty; otherwise the name is blanked
				// so a recycled view keeps no stale text.
				if (info.uid != null && info.uid.length() > 0) {
					username.setText(info.nickname);
				} else {
					username.setText("");
				}
				if (info.level == 1) {
					levelIcon.setVisibility(View.VISIBLE);
					levelIcon.setImageResource(R.drawable.my_level);
				} else {
					levelIcon.setVisibility(View.GONE);
				}
				StringBuilder sb = new StringBuilder();
				// An empty roomId or "-1" hides the line. With roomId "123" and fansCount "45" it
				// reads "123" + str_fans + "45"; with fansCount "0" it reads just "123".
				if (!TextUtils.isEmpty(info.roomId) && !TextUtils.equals(info.roomId, "-1")) {
					userFans.setVisibility(View.VISIBLE);
					sb.append(info.roomId);
					if (!TextUtils.isEmpty(info.fansCount) && !info.fansCount.equals("0")) {
						sb.append(context.getString(R.string.str_fans) + info.fansCount);
					}
                    userFans.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context,R.drawable.my_room_number),null,null,null);
					userFans.setText(sb);
				} else {
					userFans.setVisibility(View.GONE);
				}

			}
			return convertView;
		}
        @Override
        public void onToggle(boolean on, ToggleButton v) {
            // Flips the row's pushOn and ignores on. The new state is recorded in the context's
            // pushStates keyed by roomId, so rows sharing a roomId overwrite each other.
            int pos= (Integer)v.getTag(R.id.tag_position);
            dataList.get(pos).pushOn=!dataList.get(pos).pushOn;
            ((Activity_Common) context).pushStates.put(dataList.get(pos).roomId, dataList.get(pos).pushOn);
        }
    }
	@Override
	public void onPause() {
		super.onPause();

	}
	@Override
	public void onResume() {
		super.onResume();
		// A user who is not logged in gets the push_login message in the empty view, which opens
		// login when tapped, and reLogin is also called.
		if(LoginManager.getInstance().isLoggedIn()){
			if(!hasRequested){
				requestData();
			}
		}else{
			onRequestFailed(401, getString(R.string.push_login));
			emptyView.setOnClickListener(loginClickListener);
			LoginHelper.reLogin(null, null);
		}
	}

	@Override
	public void release() {
		// The list is cleared before being dropped. getCount returns 0 from then on.
		if(dataList!=null){
			dataList.clear();
			dataList=null;
		}
	    toggleButton=null;
		rootView = null;
	}

	private View.OnClickListener loginClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String from= LoginHelper.buildJsonString(new Object[]{"_fromView", "18"});
			LoginManager.getInstance().login(false,context,from);

		}
	};

	@Override
	protected void onRequestFailed(int pErrorCode, String pErrorMsg) {
		// With nothing shown, the whole screen switches to the empty state. A missing message
		// becomes s_network_busy, or str_nosubscribe when the code is -2. Once rows exist, a toast
		// is shown instead and the rows stay.
		if (dataCount == 0) {
			if (StringUtils.isEmpty(pErrorMsg)) {
			    pErrorMsg = context.getString(R.string.s_network_busy);
			    if (pErrorCode == -2) {
			        pErrorMsg = context.getString(R.string.str_nosubscribe);
			    }
			}
			showEmptyState(pErrorMsg);
		} else {
			listView.onLoadMoreComplete(true, true);
			if(StringUtils.isEmpty(pErrorMsg)){
				pErrorMsg=getString(R.string.s_network_busy);
	        }
            Toast toast=Toast.makeText(context, pErrorMsg, Toast.LENGTH_SHORT);
            toast.show();
		}
		stopRefreshing();
		// Reset on every failure, so a later page is not mistaken for a refresh.
		isRefreshing=false;
	}

	@Override
	protected void onDataLoaded(JSONObject json) {
		if(json!=null){
			ListResult result=JsonParser.parsePushList(json);
	        if(result.code==0 && result.data!=null){
	            emptyView.setOnClickListener(retryClickListener);
	    	    ArrayList<UserInfo2> userdatasl = (ArrayList<UserInfo2>) result.data;
	            // An empty page after earlier rows, when not refreshing, means paging is finished.
	            // Otherwise the rows are cleared and it is reported as error -2, shown as "no subscriptions".
	            if(userdatasl == null || userdatasl.size() == 0){
                    if (dataCount > 0 && !isRefreshing) {
                        Toast toast=Toast.makeText(context, R.string.str_nomoredata, Toast.LENGTH_SHORT);
                        toast.show();
                        listView.onLoadMoreComplete(false, false);
                    }else{
                        if(dataList != null){
                            dataList.clear();
                        }
                        dataCount = 0;
                        adapter.notifyDataSetChanged();
                        // dataCount is already 0 here, so onRequestFailed takes the empty-state
                        // branch and shows str_nosubscribe.
                        onRequestFailed(-2, null);
                    }
                }else{
                	// dataList is null only after release; in that case the page list is used
                	// directly.
                	if(dataList ==null){
                        dataList = userdatasl;
                    }else{
                        // For example, with 20 rows, a 20-row page from loadMore gives 40, while
                        // the same page from a refresh gives 20.
                        if(isRefreshing){
                            dataList.clear();
                        }
                        dataList.addAll(userdatasl);
                    }
                    if(dataList !=null){
                        dataCount = dataList.size();
                    }
                    showContent(dataCount);
                    listView.onLoadMoreComplete(true, false);
                }
            	// Only the code-0 path stops refreshing here; the other paths do it through
            	// onRequestFailed.
            	stopRefreshing();
	        }else if(result.code==401){
	        	onRequestFailed(result.code, result.message);
	        	emptyView.setOnClickListener(loginClickListener);
	        	LoginHelper.reLogin(null, null);
	        }else{
                emptyView.setOnClickListener(retryClickListener);
	            onRequestFailed(result.code, result.message);
	        }
	        
		}else{
			// A null response becomes code -1 with no message, which shows s_network_busy.
			onRequestFailed(-1, null);
		}
		isRefreshing=false;
	}

	@Override
	protected void onRequestStart() {
		// needReset zeroes the count without showing the loading state; otherwise the loading
		// state appears only when no rows are shown.
		if(needReset){
			dataCount = 0;
		}else{ 
	        if(dataCount== 0){
			    showLoadingState();
			}
		}
	}

	@Override
	protected void loadMore() {
		if(DeviceUtils.isNetworkAvailable()){
			// The last row's breakpoint is the paging cursor, so this needs at least one row in
			// dataList.
			String param=dataList.get(dataList.size() - 1).breakpoint;
			RequestManager.getInstance().getPushList(dataCallback, param);
        }else{
	        listView.onLoadMoreComplete(true, true);
	        Toast toast=Toast.makeText(context, R.string.s_no_available_network, Toast.LENGTH_SHORT);
            toast.show();
        }
	}

	@Override
	protected void loadData() {
		if(DeviceUtils.isNetworkAvailable()){
	        // Set before the request so the result replaces rows instead of appending.
	        isRefreshing=true;
			RequestManager.getInstance().getPushList(dataCallback, null);
        }else{
        	stopRefreshing();
	        Toast toast=Toast.makeText(context, R.string.s_no_available_network, Toast.LENGTH_SHORT);
            toast.show();
        }
	}

	private void requestData(){
		if(!hasRequested){
			// Set even when offline, so later onResume calls do not retry until initViews resets
			// it.
			hasRequested=true;
			if(DeviceUtils.isNetworkAvailable()){
	            RequestManager.getInstance().getPushList(dataCallback, null);
			}else{
				showEmptyState(context.getString(R.string.s_no_available_network));
			}
		}
	}
}

/*
 * Search start page: a header of hot search words fetched from the server, followed by the stored
 * search history as a list. History lives in DBManager_Search and is re-read newest first after
 * each change, and the adapter takes entries and the count from it. Tapping a hot word or a
 * history row calls search on the hosting Activity_Search. The clear button and each row's close
 * button delete from the database and refresh the list. Hot words are requested at most once per
 * fragment instance, on a resume with a network.
 */
package com.jalvebex.miroro.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvebex.miroro.MiroRoTVApp;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.ParserRet;
import com.jalvebex.miroro.constants.SearchBean;
import com.jalvebex.miroro.database.DBManager_Search;
import com.jalvebex.miroro.myhttp.MyHttpHandler;
import com.jalvebex.miroro.myhttp.MyHttpMgr;
import com.jalvebex.miroro.myhttp.Parser_List;
import com.jalvebex.miroro.utils.AppUtils;
import com.jalvebex.miroro.utils.KasLog;
import com.jalvebex.miroro.widget.TagCloudView;
import android.support.v7.widget.LinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.json.JSONObject;

/**
 * 搜索主视图
 */

@EFragment
public class View_Search_HomePage extends Fragment{
	private Context			context;
	private View			rootView;
 	private RecyclerView	recyclerView;
 	private Adapter			adapter;
 	private TextView		clearHistoryButton;
 	
 	private List<String>	keywords;
 	private int				historyCount = 0;
 	/**
 	 * Position 0 is the header, so history row k sits at position k + 1. For example, 3 rows give
 	 * 4 items, and position 2 shows row 1.
 	 */
 	private int				headerCount	= 1;
 	
 	/**
 	 * After the first refresh, which only queries history, loaded makes later refreshes run the
 	 * full update. requested keeps the hot-word request from being sent twice.
 	 */
 	private boolean			loaded = false;
 	private boolean			requested = false;
 	
 	@Override
 	public void onCreate(Bundle savedInstanceState) {
 		super.onCreate(savedInstanceState);
 		context = getActivity();
 	}
 	
 	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
 		View view = inflater.inflate(R.layout.view_search_homepage, null);
		// Skipped unless the app is initialised and the activity alive. refresh then does nothing,
		// since clearHistoryButton stays null.
		if (MiroRoTVApp.mbInited && context != null && !((Activity)(context)).isFinishing()) 
		{
			initView(view);
		}
		return view;
	}
 	
 	public void initView(View rootView) {
 		KasLog.d("View_Search_HomePage", "init() <-----");
 		this.rootView = rootView;
 		clearHistoryButton = (TextView) rootView.findViewById(R.id.clear_history);
 		clearHistoryButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// After deleteAll, updateHistory re-reads the table and hides this button once the
				// count is 0.
				loadHistory();
				DBManager_Search.getInstance().deleteAll(DBManager_Search.getDatabase());
				updateHistory();
			}
		});
 		if(keywords == null) {
 			keywords = new ArrayList<String>();
 		}
 		// Created before updateHistory so that call already notifies it, and before any holder
 		// exists, since Item registers this field as its click listener.
 		adapter = new Adapter(context);
 		updateHistory();
 		recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
 		recyclerView.setLayoutManager(new LinearLayoutManager(context));
 		recyclerView.setHasFixedSize(true);
 		recyclerView.setAdapter(adapter);
 		KasLog.d("View_Search_HomePage", "init() ----->");
 	}
 	
 	@Override
 	public void onResume() {
 		super.onResume();
 		refresh();
 	}
 	
 	/**
 	 * 刷新
 	 */
 	public void refresh() {
 		if(clearHistoryButton == null) {
 			return;
 		}
 		// While offline the flag stays false, so a later resume tries again.
 		if(!requested && AppUtils.isNetworkAvailable()) {
 			MyHttpMgr.getInstance().getSearchHotWords(httpHandler);
 			requested = true;
 		}
 		if(loaded) {
 			updateHistory();
 		}else {
 			loadHistory();
 			loaded = true;
 		}
 	}
 	
 	/**
 	 * 加载历史记录
 	 */
 	private void loadHistory() {
 		DBManager_Search.getInstance().query(DBManager_Search.getDatabase(), "search_time DESC");
 	}
 	
 	/**
 	 * 更新历史记录
 	 */
 	private void updateHistory() {
 		// Runs the newest-first query, loads the list in the same order and takes the count. The
 		// clear button shows only while history exists.
 		loadHistory();
 		DBManager_Search.getInstance().loadList("search_time DESC");
 		historyCount = DBManager_Search.getInstance().getCount();
 		if(historyCount == 0) {
 			clearHistoryButton.setVisibility(View.GONE);
 		}else {
 			clearHistoryButton.setVisibility(View.VISIBLE);
 		}
 		if(adapter != null) {
 			adapter.notifyDataSetChanged();
 		}
 	}
 	
 	public class Adapter extends View_Base_Recycler_Adapter implements View.OnClickListener{

 		public Adapter(Context context) {
			super(context);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindHolder((ViewHolder) holder, position);
		}
		
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createHolder(parent, viewType);
		}
		
		public ViewHolder createHolder(ViewGroup parent, int viewType) {
			ViewHolder holder = null;
			if(viewType == 0) {
				View view = inflater.inflate(R.layout.view_search_homepage_header, null);
    			holder = new Header(view);
			}else {
				View view = inflater.inflate(R.layout.search_homepage_history_item, null);
				holder = new Item(view);
			}
			return holder;
		}
		
		public void bindHolder(ViewHolder holder, int position) {
			if(position == 0) {
				//推荐
				Header header = (Header) holder;
				// With no hot words, the header gets 0×0 layout params besides GONE, so it takes
				// no space. The divider shows only when history rows follow.
				if(keywords == null || keywords.size() == 0) {
					header.headerView.setVisibility(View.GONE);
					header.headerView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
					header.tagCloud.setVisibility(View.GONE);
				}else {
					header.headerView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
					header.tagCloud.setTags(keywords);
					header.headerView.setVisibility(View.VISIBLE);
					header.tagCloud.setVisibility(View.VISIBLE);
				}
				if(historyCount == 0) {
					header.divider.setVisibility(View.GONE);
				}else {
					header.divider.setVisibility(View.VISIBLE);
				}
			}else {
				Item item = (Item) holder;
				SearchBean searchBean = ((DBManager_Search) DBManager_Search.getInstance()).getItem(position - headerCount);
				item.textView.setText(searchBean.keyword);
				
				// Tags let onClick recover the entry from either the row or its close button.
				item.itemView.setTag(searchBean);
				item.closeButton.setTag(searchBean);
			}
		}

		@Override
		public int getItemViewType(int position) {
			// Each position is its own view type, so createHolder receives the position: 0 builds
			// the header and any other position the history row.
			return position;
		}
		
		@Override
		public int getItemCount() {
			return historyCount + headerCount;
		}

		@Override
		public void onClick(View view) {
			// Close deletes that entry and refreshes; a tap elsewhere on the row searches its
			// keyword. The cast requires the host to be Activity_Search.
			SearchBean bean = (SearchBean) view.getTag();
			switch (view.getId()) {
			case R.id.close:
				if(bean != null) {
					loadHistory();
					((DBManager_Search) DBManager_Search.getInstance()).delete(DBManager_Search.getDatabase(), bean);
					updateHistory();
				}
				break;

			default:
				if(bean != null) {
					((Activity_Search)context).search(bean.keyword);
				}
				break;
			}
		}
		
		class ViewHolder extends RecyclerView.ViewHolder{
			public ViewHolder(View itemView) {
				super(itemView);
			}
		}
		
		class Item extends ViewHolder{
			public View 		itemView;
			public ImageView	closeButton;
			public TextView 	textView;
			
			public Item(View itemView) {
				super(itemView);
				itemView.setOnClickListener(adapter);
				this.itemView = itemView;
				closeButton = (ImageView) itemView.findViewById(R.id.close);
				closeButton.setOnClickListener(adapter);
				textView = (TextView) itemView.findViewById(R.id.text);
			}
		}
		
		class Header extends ViewHolder{
			public View 		headerView;
			public TagCloudView tagCloud;
			public View 		divider;
			public Header(View headerView) {
				super(headerView);
				this.headerView = headerView;
				tagCloud = (TagCloudView) headerView.findViewById(R.id.tag_cloud_view);
				tagCloud.setOnTagClickListener(new TagCloudView.OnTagClickListener() {
					
					@Override
					public void onTagClick(int index) {
						if(keywords != null) {
							((Activity_Search)context).search(keywords.get(index));
						}
					}
				});
				divider = headerView.findViewById(R.id.line);
			}
		}
 	}
 	
 	protected MyHttpHandler httpHandler = new MyHttpHandler()
	{
		@Override
		public void onStart()
		{
			// Only the finishing check; nothing is shown while the request runs.
			if(((Activity)(context)).isFinishing())
			{
				return;
			}
		}

		@Override
		public void onSuccess(String requestKey,JSONObject response) 
		{
			if(((Activity)(context)).isFinishing())
			{
				return;
			}
			if (response != null) 
			{
				ParserRet Ret = Parser_List.parseHotWords(response);
				if (Ret.code == 0 && Ret.data != null) 
				{
					// Hot words are appended to the existing list. The adapter is notified even
					// when parsing fails, so the header reflects whatever words are present.
					ArrayList<String> keywords_tmp = (ArrayList<String>) Ret.data;
					if (keywords_tmp != null && keywords_tmp.size() > 0)
					{
						for(String keyword : keywords_tmp) {
							keywords.add(keyword);
						}
					}
				}
			}
			if(adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onFailure(int errorCode,String errorMsg)
		{
			if(((Activity)(context)).isFinishing())
			{
				return;
			}
			if(adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	};

 }

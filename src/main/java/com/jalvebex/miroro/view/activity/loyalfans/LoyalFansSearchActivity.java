/*
 * Searches a fan list by keyword and shows the matches, with paging at the bottom of the list. A
 * search from the keyboard action or the search icon goes to the presenter, which fills
 * presenter.fanList, the same list the adapter renders, and reports back through showStatus and
 * updateUI. The loading flag separates a fresh search from paging: it is set when a search starts
 * and cleared when paging starts or a result succeeds, so status 1 hides the list only during a
 * fresh search. The presenter is attached at the end of initData and detached in onDestroy.
 */
package com.jalvebex.miroro.view.activity.loyalfans;

import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.LoyalFan;
import com.jalvebex.miroro.presenter.loyalfans.LoyalFansSearchPresenter;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.view.UiCommons;
import com.jalvebex.miroro.view.base.BaseActivity;
import com.jalvebex.miroro.widget.EmptyLoadingView;

import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.utils.AppUtils;
import tv.miroro.zues.utils.T;
import tv.miroro.zues.utils.Utils;
import tv.miroro.zues.widget.adapterview.LoadMoreListener;
import tv.miroro.zues.widget.adapterview.OnItemClickListener;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.RecyclerAdapter;
import com.jalvebex.miroro.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView;
import tv.miroro.zues.widget.edittext.ClearEditText;
import tv.miroro.zues.widget.fresco.Resize;
import tv.miroro.zues.widget.kpswitch.util.KeyboardUtil;
import com.jalvebex.miroro.widget.spanny.Spanny;

/**
 * 粉丝团搜索页
 */
public class LoyalFansSearchActivity extends BaseActivity implements View.OnClickListener
{
  private ClearEditText searchEditText;
  private EmptyLoadingView emptyView;
  private SwipRefreshRecyclerView recyclerView;
  private LoyalFansSearchPresenter presenter;
  /**
   * Built once and passed with every profile opened from this list.
   */
  private JSONObject fromParams;
  /**
   * True only between starting a fresh search and its success or the next load-more.
   */
  private boolean loading = false;
  private RecyclerAdapter<LoyalFan> adapter;

  @Override
  public void initView()
  {
    presenter = new LoyalFansSearchPresenter();
    fromParams = KasUtil.buildJson(new Object[]{"_fromView", "45"});
    setContentView(R.layout.activity_loyal_fans_search);
    searchEditText = (ClearEditText)findViewById(R.id.search_text);
    emptyView = (EmptyLoadingView)findViewById(R.id.empty_view);
    recyclerView = (SwipRefreshRecyclerView)findViewById(R.id.recycler_view);
    findViewById(R.id.back_icon).setOnClickListener(this);
    findViewById(R.id.search_icon).setOnClickListener(this);
  }

  @Override
  public void initData()
  {
    searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
    searchEditText.setHint(R.string.loyal_fans_search_hint);
    searchEditText.setClearDrawable(ContextCompat.getDrawable(this,R.drawable.login_clear));
    searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
    {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
      {
        // IME_NULL covers a hardware Enter, which fires for key down and key up; acting only on
        // down, or on a null event from the soft keyboard's action, runs one search per press, and
        // both cases return true to consume the key.
        if((actionId == EditorInfo.IME_ACTION_SEARCH) || (actionId == EditorInfo.IME_NULL))
        {
          if(event == null || event.getAction() == KeyEvent.ACTION_DOWN)
          {
            search(searchEditText.getText().toString().trim());
          }
          return true;
        }
        else
        {
          return false;
        }
      }
    });
    recyclerView.setDefaultLayoutManager();
    // Pull-to-refresh is off, so new data comes only from searching or loading more at the bottom.
    recyclerView.setPullEnabled(false);
    // The adapter is given presenter.fanList itself; updateUI only calls notifyDataSetChanged to
    // redraw it.
    adapter = new RecyclerAdapter<LoyalFan>(presenter.fanList, R.layout.item_loyal_fans, new OnItemClickListener()
    {
      @Override
      public void onItemClick(View v, int position)
      {
        List<LoyalFan> list =  presenter.fanList;
        // Guards against a position the list no longer holds, for example after a new search
        // shrank it.
        if(position >= 0 && position < list.size())
        {
          LoyalFan user = list.get(position);
          switch (v.getId())
          {
            // Only taps on the avatar open a profile; any other view id is ignored.
            case R.id.iv_image:
              Navigator.showUserProfile(mContext,fromParams,null,user.userInfo.mUid,null,false);
              break;
          }
        }
      }
    })
    {
      @Override
      public void bindItem(ViewHolder holder, LoyalFan user)
      {
        // Only the exact string "female" picks the female icon; any other value, null included,
        // gives the male icon, and calling equals on the literal keeps null from throwing.
        int res = "female".equals(user.userInfo.mGender) ? R.drawable.user_female_big : R.drawable.user_man_big;
        String sign;
        // An empty signature falls back to the default profile text.
        if(Utils.isEmpty(user.userInfo.mSignature))
        {
          sign = mContext.getString(R.string.profile_default_autograph);
        }
        else
        {
          sign = user.userInfo.mSignature;
        }
        holder.setImage(R.id.iv_image,user.userInfo.mAvatar, UiCommons.getDefaultAvatar(user.userInfo.mGender),Resize.avatar.size,Resize.avatar.size)
          .setText(R.id.tv_bottom,sign)
          .setImage(R.id.iv_icon,user.iconUrl,R.color.transparent,Resize.avatar.size,Resize.avatar.size);
        TextView textView = (TextView)holder.getView(R.id.tv_name);
        Spanny spanny = new Spanny();
        // The gender icon is drawn inline right after the nickname.
        spanny.append(user.userInfo.mNickName).appendIntrinsicDrawable(mContext,res);
        textView.setText(spanny);
      }
    };
    recyclerView.setLoadMoreListener(new LoadMoreListener()
    {
      @Override
      public void onLoadMore()
      {
        // Clearing the flag first means a status 1 reported while paging leaves the list already
        // on screen visible.
        loading = false;
        presenter.loadMore();
      }
    });
    recyclerView.setAdapter(adapter);
    // Attached last so presenter callbacks find the adapter and views ready.
    presenter.attachView(this);
  }

  @Override
  public void onClick(View v)
  {
    switch (v.getId())
    {
      case R.id.back_icon:
        finish();
        break;
      case R.id.search_icon:
        search(searchEditText.getText().toString().trim());
        break;
    }
  }

  @Override
  protected void onDestroy()
  {
    // Detached before super so the presenter stops calling into views being torn down.
    presenter.detachView();
    super.onDestroy();
  }

  @Override
  public void showStatus(int status)
  {
    switch (status)
    {
      case 1:
        // During paging, status 1 is ignored so existing results stay on screen.
        if(loading)
        {
          recyclerView.setVisibility(View.GONE);
          emptyView.showView(1);
        }
        break;
      case 7: //没有更多
        T.show(mContext,R.string.str_nomoredata);
        // Also stops the list from asking for more pages.
        recyclerView.setCanLoadMore(false);
        break;
      // Unlike status 1, this replaces the list with the empty view whether or not a fresh search
      // is running.
      case 6:
        recyclerView.setVisibility(View.GONE);
        emptyView.showView(6);
        break;
      case 2: //成功情况下
        // Success clears the flag, swaps the list back in for the empty view and ends any
        // load-more footer.
        loading = false;
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        recyclerView.finishLoadMore();
        break;
    }
  }

  public void updateUI()
  {
    adapter.notifyDataSetChanged();
  }

  private void search(String keyWord)
  {
    // Network is checked before the keyword; the callers trim the text, so a keyword of only
    // spaces counts as empty.
    if(!AppUtils.isNetworkAvailable())
    {
      T.show(mContext,R.string.s_no_available_network);
    }
    else if(Utils.isEmpty(keyWord))
    {
      T.show(mContext,R.string.alert_toast_search_null);
    }
    else
    {
      // The flag is set before presenter.search so every status the search reports already sees
      // it.
      loading = true;
      presenter.search(keyWord);
      KeyboardUtil.hideKeyboard(LoyalFansSearchActivity.this);
    }
  }
}

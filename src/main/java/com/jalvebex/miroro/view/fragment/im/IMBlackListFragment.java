/*
 * Lists the users blocked in the chat service and lets each one be unblocked. initData checks the
 * network, asks ChatManager for the blacklist and copies the result into the blacklist list that
 * backs the adapter. updateCount then shows either the header count or the empty state. Each row's
 * remove button calls removeFromBlacklist, which on success drops that user locally and recounts,
 * so the list is not fetched again after a removal. Unauthorized errors from either call open the
 * login flow instead of an error state.
 */
package com.jalvebex.miroro.view.fragment.im;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.im.ChatManager;
import com.jalvebex.miroro.im.ImListener;
import com.jalvebex.miroro.im.model.UserProfile;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.view.base.BaseFragment;
import com.jalvebex.miroro.view.base.ErrorMessages;
import com.jalvebex.miroro.widget.EmptyLoadingView;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.zues.utils.DeviceUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import com.jalvebex.miroro.widget.spanny.Spanny;
import tv.miroro.zues.widget.adapterview.abslistview.CommonAdapter;
import tv.miroro.zues.widget.fresco.FrescoConfig;

/**
 * 黑名单
 */
public class IMBlackListFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener {
  private ListView listView;
  /**
   * Backs the adapter directly. It is only changed in place, and each change is followed by
   * updateCount.
   */
  private List<UserProfile> blacklist = new ArrayList<>();
  private EmptyLoadingView emptyView;
  private TextView countView;
  private CommonAdapter<UserProfile> adapter;

  @Override
  protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.im_fragment_black_list, container, false);
    listView = (ListView) view.findViewById(R.id.lv_contact_list);
    emptyView = (EmptyLoadingView) view.findViewById(R.id.empty_view);
    View header = inflater.inflate(R.layout.im_header_contact_list, listView, false);
    countView = (TextView) header.findViewById(R.id.tv_contact_count);
    adapter = new CommonAdapter<UserProfile>(context, blacklist, R.layout.im_item_blacklist_list) {
      @Override
      public void convert(ViewHolder vh, final UserProfile item) {
        // Only a gender of exactly "female" picks the female icons; any other value gets the
        // default ones.
        int defaultIcon = item.gender.equals("female") ? R.drawable.default_user_icon_f : R.drawable.default_user_icon;
        int drawableRes = item.gender.equals("female") ? R.drawable.user_female_small : R.drawable.user_man_small;
        // The name line is the name, a space, then the gender icon, sized by im_gender_icon_size
        // in both directions.
        Spanny builder = new Spanny();
        builder.append(item.name).append(" ")
          .appendDrawable(IMBlackListFragment.this.context, drawableRes, R.dimen.im_gender_icon_size, R.dimen.im_gender_icon_size);
        String tip = item.signature;
        // Users without a signature show their id through the profile_id string instead.
        if (StringUtils.isEmpty(tip)) {
          tip = IMBlackListFragment.this.context.getString(R.string.profile_id, item.id);
        }
        vh.setImage(R.id.iv_image, item.image, defaultIcon, FrescoConfig.ImageScale.DEFAULT, FrescoConfig.ImageScale.DEFAULT)
          .setText(R.id.tv_name, builder)
          .setText(R.id.tv_signature, tip);
        // A new listener is set on each bind, so a recycled row always removes the user it
        // currently shows.
        vh.getView(R.id.tv_remove_blacklist).setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            removeFromBlacklist(item);
          }
        });
      }
    };
    // The header goes in before setAdapter, which older platform versions require for ListView
    // headers.
    listView.addHeaderView(header);
    listView.setAdapter(adapter);
    emptyView.setReloadListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Retry runs the whole load again, including the network check.
        initData();
      }
    });
    view.findViewById(R.id.back_icon).setOnClickListener(this);
    TextView titleName = (TextView) view.findViewById(R.id.tittle_name);
    titleName.setText(R.string.im_settings_blacklist);
    view.setOnTouchListener(this);
    return view;
  }

  @Override
  public void initData() {
    // When offline, no request is sent and state 3 is shown right away.
    if (!DeviceUtils.isNetworkAvailable()) {
      showState(3);
      return;
    }
    // Each callback returns early once the view is gone, since releaseViews nulls the views and
    // the list.
    ChatManager.getInstance().getBlacklist(new ImListener() {
      @Override
      public void onLoaded() {
        if (isViewDestroyed()) {
          return;
        }
        showState(1);
      }

      @Override
      public void onResult(Object result) {
        if (isViewDestroyed()) {
          return;
        }
        showState(2);
        List<UserProfile> users = (List<UserProfile>) result;
        // The old list is replaced, not merged. A null result leaves it empty, which updateCount
        // turns into state 6.
        blacklist.clear();
        if (users != null) {
          blacklist.addAll(users);
        }
        updateCount();
      }

      @Override
      public void onError(int code, String errorMsg) {
        if (isViewDestroyed()) {
          return;
        }
        if (ChatManager.isUnauthorized(code)) {
          LoginHelper.showLogin(context, null);
        } else {
          // Any other code maps to a display state through ErrorMessages.stateForCode.
          showState(ErrorMessages.stateForCode(code));
        }
      }
    });
  }

  // swallow touches so they do not reach the views below
  @Override
  public boolean onTouch(View v, MotionEvent event) {
    return true;
  }

  @Override
  public void showState(int state) {
    // 1 shows loading, 2 shows the list, 3 to 6 show the empty view in that state
    switch (state) {
      case 1:
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.showView(1);
        break;
      case 2:
        emptyView.showView(2);
        listView.setVisibility(View.VISIBLE);
        break;
      case 3:
      case 4:
      case 5:
      case 6:
        listView.setVisibility(View.GONE);
        emptyView.showView(state);
        break;
    }
  }

  @Override
  protected void releaseViews() {
    countView = null;
    listView = null;
    emptyView = null;
    // The null check lets releaseViews run a second time without failing.
    if (blacklist != null) {
      blacklist.clear();
      blacklist = null;
    }
    adapter = null;
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.back_icon:
        // Back hides this fragment instead of finishing the activity.
        hideFragment();
        break;
    }
  }

  private void updateCount() {
    // An empty list shows state 6 and leaves the count text as it was. Otherwise, with 4 users for
    // example, the header gets the im_blacklist text formatted with 4 and the rows are redrawn.
    if (StringUtils.isEmpty(blacklist)) {
      showState(6);
    } else {
      countView.setText(context.getString(R.string.im_blacklist, blacklist.size()));
      adapter.notifyDataSetChanged();
    }
  }

  private void removeFromBlacklist(final UserProfile item) {
    ChatManager.getInstance().removeFromBlacklist(item.id, new ImListener() {
      @Override
      public void onLoaded() {
        if (isViewDestroyed()) {
          return;
        }
        // A progress indicator covers the removal, and each later callback turns it off.
        showProgress(true);
      }

      @Override
      public void onResult(Object result) {
        if (isViewDestroyed()) {
          return;
        }
        showProgress(false);
        ToastUtils.show(context, R.string.im_remove_from_blacklist_success);
        // Removes the exact object the row was bound with, so only this user goes. Removing the
        // last one ends in state 6.
        blacklist.remove(item);
        updateCount();
      }

      @Override
      public void onError(int code, String errorMsg) {
        if (isViewDestroyed()) {
          return;
        }
        showProgress(false);
        if (ChatManager.isUnauthorized(code)) {
          LoginHelper.showLogin(context, null);
        } else {
          // Shows the server's message when there is one, else the generic failure text.
          String tip = errorMsg;
          if (StringUtils.isEmpty(tip)) {
            tip = context.getString(R.string.im_remove_from_blacklist_failture);
          }
          ToastUtils.show(context, tip);
        }
      }
    });
  }
}

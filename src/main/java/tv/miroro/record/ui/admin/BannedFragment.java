/*
 * Shows a room's banned users in a pull-to-refresh list with cursor paging, and lets an admin lift
 * a ban from each row. refreshBannedList replaces the list with the first page and puts an empty
 * AdminUserItem at index 0. loadMoreBanned appends the following page using the cursor from the
 * previous response. The adapter reads bannedUsers directly and picks a row type by uid, so the
 * uid-less item at index 0 renders as the entry row and every other item as a banned-user row. A
 * successful release removes the user locally by nickname and recounts the tab title from the list
 * size.
 */
package tv.miroro.record.ui.admin;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

import tv.miroro.record.R;
import tv.miroro.record.api.ApiCallback;
import tv.miroro.record.api.ApiClient;
import tv.miroro.record.customview.view.PtrLmRecyclerView;
import tv.miroro.record.datastruct.AdminUserItem;
import tv.miroro.record.datastruct.ApiResponse;
import tv.miroro.record.ui.AdminManagerActivity;
import tv.miroro.record.ui.adapter.LoadMoreAdapter;
import tv.miroro.record.utils.ToastUtils;
import tv.miroro.record.utils.UserManager;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

public class BannedFragment extends Fragment {

  /**
   * Position of this page among the host's tabs, passed to setTabTitle so the count lands on the
   * right tab; it is set only by newInstance.
   */
  private int tabIndex;
  private PtrLmRecyclerView listView;
  private BannedAdapter adapter;

  /**
   * Row types returned by getItemViewType: 0 for a banned user, 1 for the uid-less placeholder
   * row.
   */
  private final int viewTypeItem = 0;
  private final int viewTypeAdd = 1;

  /**
   * Cursor from the latest page response: refresh sends null and then stores the new one, and
   * load-more sends it to get the page that follows.
   */
  private String pageCursor;

  /**
   * Set in onAttach only when the host is an AdminManagerActivity; while it is null, the page-load
   * success callbacks drop their results.
   */
  private AdminManagerActivity adminActivity;

  /**
   * Null until the first refresh succeeds; after that, index 0 holds the placeholder, followed by
   * banned users in response order.
   */
  private ArrayList<AdminUserItem> bannedUsers;

  private AddBannedClickListener addBannedClickListener;

  public static BannedFragment newInstance(int tabIndex) {
    BannedFragment f = new BannedFragment();
    f.tabIndex = tabIndex;
    return f;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.csrec_rec_banned_fragment, container, false);
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    if (activity instanceof AdminManagerActivity) {
      adminActivity = (AdminManagerActivity) activity;
    }
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    listView = (PtrLmRecyclerView) view.findViewById(R.id.csrec_rv);
    adapter = new BannedAdapter(getActivity());
    listView.setLayoutManager(new LinearLayoutManager(getActivity()));
    listView.setAdapter(adapter);
    listView.setupLoadMore();
    listView.setOnRefreshListener(new PtrLmRecyclerView.RefreshListener() {
      @Override
      public void onRefresh() {
        refreshBannedList();
      }
    });
    listView.setOnLoadMoreListener(new PtrLmRecyclerView.LoadMoreListener() {
      @Override
      public void onLoadMore(int pageIndex, int pageSize) {
        // The list's page index and size are ignored, because paging is driven only by pageCursor.
        loadMoreBanned();
      }
    });
    // Created before the first load, so the placeholder row already has a click handler when the
    // refresh result gets bound.
    addBannedClickListener = new AddBannedClickListener();
    refreshBannedList();
  }

  /**
   * Sends the stored cursor and appends the returned users after the existing rows, then stores
   * the new cursor and shows result.count in the tab title. For example, a placeholder plus 20
   * users, followed by a 20-item page, gives 41 entries.
   */
  public void loadMoreBanned() {
    ApiClient.getInstance().getBannedUsers(String.valueOf(UserManager.getInstance().getRoomId()),
        null, pageCursor,
        new ApiCallback<ApiResponse<ArrayList<AdminUserItem>>>() {
          @Override
          public void onSuccess(ApiResponse<ArrayList<AdminUserItem>> result) {
            if (adminActivity != null && !adminActivity.isFinishing()) {
              bannedUsers.addAll(result.data);
              pageCursor = result.cursor;
              adapter.notifyDataSetChanged();
              adapter.setTotalCount(result.count);
              adminActivity.setTabTitle(tabIndex,
                  getString(R.string.csrec_rec_tab_banned, result.count));
            }
          }

          @Override
          public void onFailure(int errorCode, String message) {

          }
        });
  }

  /**
   * Removes only the first item whose nickname equals nick, then stops, so with duplicate
   * nicknames the later users stay. The placeholder's null nickname never matches. Example: a
   * placeholder plus 5 users drops to size 5, and the title shows 4.
   */
  public void removeBannedUser(String nick) {
    if (bannedUsers == null) {
      return;
    }
    for (Iterator<AdminUserItem> iterator = bannedUsers.iterator(); iterator.hasNext(); ) {
      AdminUserItem user = iterator.next();
      if (user.nickname != null && user.nickname.equals(nick)) {
        iterator.remove();
        // the list starts with a placeholder item that is not counted
        adminActivity.setTabTitle(tabIndex,
            getString(R.string.csrec_rec_tab_banned, bannedUsers.size() - 1));
        adapter.notifyDataSetChanged();
        return;
      }
    }
  }

  /**
   * Fetches the first page with a null cursor and replaces bannedUsers entirely, which discards
   * anything load-more had appended. A null data list becomes an empty list, so an empty response
   * still yields one placeholder row and the title shows result.count.
   */
  public void refreshBannedList() {
    ApiClient.getInstance().getBannedUsers(String.valueOf(UserManager.getInstance().getRoomId()),
        null, null,
        new ApiCallback<ApiResponse<ArrayList<AdminUserItem>>>() {
          @Override
          public void onSuccess(ApiResponse<ArrayList<AdminUserItem>> result) {
            if (adminActivity != null && !adminActivity.isFinishing()) {
              // Ends the pull-to-refresh animation before the data swap, since the response has
              // already arrived.
              listView.refreshComplete();
              bannedUsers = result.data;
              if (bannedUsers == null) {
                bannedUsers = new ArrayList<>(1);
              }
              // empty placeholder item for the release button row
              AdminUserItem user = new AdminUserItem();
              bannedUsers.add(0, user);
              pageCursor = result.cursor;
              adminActivity.setTabTitle(tabIndex,
                  getString(R.string.csrec_rec_tab_banned, result.count));
              adapter.notifyDataSetChanged();
            }
          }

          @Override
          public void onFailure(int errorCode, String message) {
            // Shows the server message only when it is non-empty, but always ends the refresh
            // animation so the pull gesture does not stay pending.
            if (adminActivity != null && !TextUtils.isEmpty(message)) {
              adminActivity.showToast(message, true);
            }
            listView.refreshComplete();
          }
        });
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
  }

  /**
   * Has no list of its own and reads bannedUsers directly, so each change to that list is followed
   * here by a notify call.
   */
  class BannedAdapter extends LoadMoreAdapter {

    public BannedAdapter(Context context) {
      super(context);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent,
        int viewType) {
      RecyclerView.ViewHolder vh = null;
      // Inflates a separate layout for each of the two row types that getItemViewType can return.
      if (viewType == viewTypeItem) {
        View v = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.csrec_rec_banned_item, parent, false);
        vh = new BannedUserViewHolder(v);
      } else if (viewType == viewTypeAdd) {
        View v = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.csrec_rec_room_admin_item_add, parent, false);
        vh = new AddUserViewHolder(v);
      }
      return vh;
    }

    @Override
    public int getDataCount() {
      // The placeholder is counted, so a list with no banned users reports 1.
      return bannedUsers != null ? bannedUsers.size() : 0;
    }

    @Override
    public int getItemViewType(final int position) {
      AdminUserItem item = bannedUsers.get(position);
      // An empty or null uid marks a placeholder. Any item without a uid would therefore also
      // render as the entry row.
      int type = TextUtils.isEmpty(item.uid) ? viewTypeAdd : viewTypeItem;
      return type;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
      final AdminUserItem item = bannedUsers.get(position);
      if (holder instanceof AddUserViewHolder) {
        // The entry row shares one listener that checks for banned users before opening the host's
        // add panel.
        holder.itemView.setOnClickListener(addBannedClickListener);
      } else if (holder instanceof BannedUserViewHolder) {
        // The user row itself gets no click action; only its release button does.
        holder.itemView.setOnClickListener(null);
        ((BannedUserViewHolder) holder).avatarView
            .loadImage(item.avatar, R.drawable.csrec_default_user_icon);
        // Nickname and uid are captured as finals so the release callback uses this item's values
        // even after the holder is rebound.
        final String nickname = item.nickname;
        final String userId = item.uid;
        String bannedNote = item.bannedNote;
        ((BannedUserViewHolder) holder).nicknameView.setText(nickname);
        if (TextUtils.isEmpty(item.fansBadge)) {
          ((BannedUserViewHolder) holder).fansBadgeView.setVisibility(View.GONE);
        } else {
          ((BannedUserViewHolder) holder).fansBadgeView.setVisibility(View.VISIBLE);
          ((BannedUserViewHolder) holder).fansBadgeView
              .loadImageWithOptions(item.fansBadge, 0, 0, 0, 1);
        }
        if (TextUtils.isEmpty(item.managerIcon)) {
          ((BannedUserViewHolder) holder).managerIconView.setVisibility(View.GONE);
        } else {
          ((BannedUserViewHolder) holder).managerIconView.setVisibility(View.VISIBLE);
          ((BannedUserViewHolder) holder).managerIconView
              .loadImageWithOptions(item.managerIcon, 0, 0, 0, 1);
        }
        ((BannedUserViewHolder) holder).bannedInfoView
            .setText(bannedNote);
        ((BannedUserViewHolder) holder).releaseButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Releases by uid within the current room. On success, the local list is edited by
            // nickname instead of being refetched, so pageCursor is kept.
            ApiClient.getInstance().releaseBannedUser(
                String.valueOf(UserManager.getInstance().getRoomId()),
                userId,
                new ApiCallback() {
                  @Override
                  public void onSuccess(Object result) {
                    adminActivity
                        .showToast(getString(R.string.csrec_rec_free_banned_success), false);
                    removeBannedUser(nickname);
                  }

                  @Override
                  public void onFailure(int errorCode, String message) {
                    adminActivity.showToast(message, true);
                  }
                });
          }
        });
      }
    }
  }

  class AddBannedClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      // A size above 1 means at least one banned user besides the placeholder. A list of just
      // [placeholder] has size 1 and shows the toast instead.
      if (bannedUsers != null && bannedUsers.size() > 1) {
        adminActivity.toggleAddPanel(true);
      } else {
        ToastUtils.show(getString(R.string.csrec_no_banned_user));
      }
    }
  }

  class BannedUserViewHolder extends RecyclerView.ViewHolder {

    FrescoThumbnailView avatarView;
    TextView nicknameView;
    TextView bannedInfoView;
    FrescoThumbnailView fansBadgeView;
    FrescoThumbnailView managerIconView;
    TextView releaseButton;

    /**
     * Looks up the row's views once, so binding only fills in data.
     */
    public BannedUserViewHolder(View itemView) {
      super(itemView);
      avatarView = (FrescoThumbnailView) itemView.findViewById(R.id.csrec_iv_icon);
      nicknameView = (TextView) itemView.findViewById(R.id.csrec_tv_nickname);
      bannedInfoView = (TextView) itemView.findViewById(R.id.csrec_tv_banned);
      releaseButton = (TextView) itemView.findViewById(R.id.csrec_btn_release);
      fansBadgeView = (FrescoThumbnailView) itemView.findViewById(R.id.iv_fans_sign);
      managerIconView = (FrescoThumbnailView) itemView.findViewById(R.id.iv_room_manager);
    }
  }

  class AddUserViewHolder extends RecyclerView.ViewHolder {

    /**
     * Reuses the shared add-row layout and overwrites its icon and label with this page's own
     * drawable and string.
     */
    public AddUserViewHolder(View itemView) {
      super(itemView);
      ImageView iv = (ImageView) itemView.findViewById(R.id.csrec_iv_icon);
      iv.setImageResource(R.drawable.csrec_rec_free_banned_btn);
      TextView tv = (TextView) itemView.findViewById(R.id.csrec_tv_nickname);
      tv.setText(getString(R.string.csrec_rec_free_banned));
    }
  }
}

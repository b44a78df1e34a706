/*
 * Lists a room's admins in a pull-to-refresh list with cursor paging, and deletes an admin after a
 * confirmation dialog. refreshAdmins clears admins, loads the first page, prepends an empty
 * AdminUserItem as the add row, and tells LmRecyclerView whether more pages remain by comparing
 * the received count with result.total. loadMoreAdmins appends later pages using pageCursor and
 * repeats that comparison. The adapter picks a row type by uid, so the uid-less item at index 0
 * becomes the add row. A successful delete reloads the first page rather than editing the list.
 */
package tv.miroro.record.ui.admin;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.record.R;
import tv.miroro.record.api.ApiCallback;
import tv.miroro.record.api.ApiClient;
import tv.miroro.record.common.widget.adapterview.loadmore.LmRecyclerView;
import tv.miroro.record.common.widget.adapterview.loadmore.LoadMoreHandler;
import tv.miroro.record.datastruct.AdminUserItem;
import tv.miroro.record.datastruct.ApiResponse;
import tv.miroro.record.ui.AdminManagerActivity;
import tv.miroro.record.ui.MiroRoDialog;
import tv.miroro.record.utils.UserManager;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

public class RoomAdminFragment extends Fragment {

  /**
   * Tab position used with setTabTitle; set only by newInstance.
   */
  private int tabIndex;

  private LmRecyclerView listView;
  private AdminAdapter adapter;

  /**
   * Row types: 0 for an admin row, 1 for the uid-less add row.
   */
  private final int viewTypeItem = 0;
  private final int viewTypeAdd = 1;

  private String pageCursor;

  /**
   * Set in onAttach only for an AdminManagerActivity host; page callbacks return early while it is
   * null or finishing.
   */
  private AdminManagerActivity adminActivity;

  /**
   * Created eagerly so the adapter and callbacks never see null. After a refresh whose response
   * carries data, index 0 is the placeholder.
   */
  private ArrayList<AdminUserItem> admins = new ArrayList<>();

  private AddAdminClickListener addAdminClickListener;
  private PtrClassicFrameLayout refreshLayout;

  public static RoomAdminFragment newInstance(int tab) {
    RoomAdminFragment f = new RoomAdminFragment();
    f.tabIndex = tab;
    return f;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.csrec_rec_room_admin_fragment, container, false);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    refreshLayout = (PtrClassicFrameLayout) view.findViewById(R.id.ptr);
    // Pulling down calls refreshAdmins, and that callback ends the animation through
    // refreshComplete.
    refreshLayout.setPtrHandler(new PtrDefaultHandler() {
      @Override
      public void onRefreshBegin(PtrFrameLayout frame) {
        refreshAdmins();
      }

      @Override
      public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // pull-to-refresh depends on the list's scroll position
        return super.checkCanDoRefresh(frame, listView, header);
      }
    });
    listView = (LmRecyclerView) view.findViewById(R.id.csrec_rv);
    adapter = new AdminAdapter();
    // The adapter and the load-more handler are attached to LmRecyclerView, while the pull gesture
    // belongs to the surrounding PtrClassicFrameLayout.
    listView.setLmAdapter(adapter);
    listView.setLayoutManager(new LinearLayoutManager(getActivity()));
    addAdminClickListener = new AddAdminClickListener();
    listView.setLoadMoreHandler(new LoadMoreHandler() {

      @Override
      public void onLoadMore(LmRecyclerView v) {
        loadMoreAdmins();
      }
    });
    // Loads the first page as soon as the view exists.
    refreshAdmins();
  }

  public void refreshAdmins() {
    ApiClient.getInstance().getRoomAdmins(String.valueOf(UserManager.getInstance().getRoomId()),
        null,
        new ApiCallback<ApiResponse<ArrayList<AdminUserItem>>>() {
          @Override
          public void onSuccess(ApiResponse<ArrayList<AdminUserItem>> result) {
            // Drops the response if the fragment was detached or the host is gone or finishing, so
            // no views are touched.
            if (isDetached() || adminActivity == null || adminActivity.isFinishing()) {
              return;
            }
            // Clearing comes before the null checks, so a null result or null data leaves an empty
            // list with no add row and an unchanged tab title.
            admins.clear();
            if (result != null) {
              pageCursor = result.cursor;
              ArrayList<AdminUserItem> data = result.data;
              if (data != null) {
                admins.addAll(data);
              } else {
                adapter.notifyDataSetChanged();
                refreshLayout.refreshComplete();
                return;
              }
              // Taken before the placeholder is inserted, so it counts only real admins.
              int size = admins.size();
              adminActivity.setTabTitle(tabIndex,
                  getString(R.string.csrec_rec_tab_room_admin, result.count, result.total));
              // empty placeholder item for the add button row
              AdminUserItem item = new AdminUserItem();
              admins.add(0, item);
              adapter.notifyDataSetChanged();
              // Example: 20 admins received with total 45 gives 20 < 45, so further loading stays
              // enabled.
              listView.loadMoreFinish(false, size < result.total);
              refreshLayout.refreshComplete();
            } else {
              adapter.notifyDataSetChanged();
              refreshLayout.refreshComplete();
            }
          }

          @Override
          public void onFailure(int errorCode, String message) {
            if (adminActivity != null && !TextUtils.isEmpty(message)) {
              adminActivity.showToast(message, true);
            }
            // Ends both the load-more state and the refresh animation, so neither stays pending
            // after an error.
            listView.loadMoreFinish(true, false);
            refreshLayout.refreshComplete();
          }
        });
  }

  /**
   * Sends the stored cursor and advances it only when the page has items.
   */
  public void loadMoreAdmins() {
    ApiClient.getInstance().getRoomAdmins(String.valueOf(UserManager.getInstance().getRoomId()),
        pageCursor,
        new ApiCallback<ApiResponse<ArrayList<AdminUserItem>>>() {
          @Override
          public void onSuccess(ApiResponse<ArrayList<AdminUserItem>> result) {
            if (isDetached() || adminActivity == null || adminActivity.isFinishing()) {
              return;
            }
            if (result != null) {
              List<AdminUserItem> users = result.data;
              if (users != null && users.size() != 0) {
                pageCursor = result.cursor;
                int size = admins.size();
                admins.addAll(users);
                // The insert starts at the old size, right after the last existing row, so only
                // the new rows are laid out. Example: with a placeholder plus 20 admins (size 21),
                // 20 new rows are inserted at positions 21 to 40.
                adapter.notifyItemRangeInserted(size, users.size());
                // the placeholder item is not counted
                if (admins.size() - 1 >= result.total) {
                  listView.loadMoreFinish(false, false);
                } else {
                  listView.loadMoreFinish(false, true);
                }
              } else {
                // An empty page is reported to the list the same way as a failed request.
                listView.loadMoreFinish(true, false);
              }
            }
          }

          @Override
          public void onFailure(int errorCode, String message) {
            if (adminActivity != null && !TextUtils.isEmpty(message)) {
              adminActivity.showToast(message, true);
            }
            listView.loadMoreFinish(true, false);
          }
        });
  }

  class AdminAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      RecyclerView.ViewHolder vh = null;
      if (viewType == viewTypeItem) {
        View v = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.csrec_rec_room_admin_item, parent, false);
        vh = new AdminViewHolder(v);
      } else if (viewType == viewTypeAdd) {
        View v = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.csrec_rec_room_admin_item_add, parent, false);
        vh = new AddAdminViewHolder(v);
      }
      return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
      // Position 0 is the placeholder after a refresh with data, which getItemViewType maps to the
      // add row.
      AdminUserItem item = admins.get(position);
      if (holder instanceof AddAdminViewHolder) {
        holder.itemView.setOnClickListener(addAdminClickListener);
      } else if (holder instanceof AdminViewHolder) {
        holder.itemView.setOnClickListener(null);
        if (TextUtils.isEmpty(item.avatar)) {
          ((AdminViewHolder) holder).avatarView
              .loadImage("res://res/" + R.drawable.csrec_default_user_icon,
                  R.drawable.csrec_default_user_icon);
        } else {
          ((AdminViewHolder) holder).avatarView.loadImage(item.avatar, 0);
        }
        final String nickname = item.nickname;
        final String userId = item.uid;
        final String userNum = item.userNumber;
        ((AdminViewHolder) holder).nicknameView.setText(nickname);
        // The number is set even when hidden, so a recycled row never keeps another admin's
        // number.
        if (TextUtils.isEmpty(userNum)) {
          ((AdminViewHolder) holder).idView.setVisibility(View.GONE);
        } else {
          ((AdminViewHolder) holder).idView.setVisibility(View.VISIBLE);
        }
        ((AdminViewHolder) holder).idView
            .setText(userNum);

        if (TextUtils.isEmpty(item.fansBadge)) {
          ((AdminViewHolder) holder).fansBadgeView.setVisibility(View.GONE);
        } else {
          ((AdminViewHolder) holder).fansBadgeView.setVisibility(View.VISIBLE);
          ((AdminViewHolder) holder).fansBadgeView
              .loadImageWithOptions(item.fansBadge, 0, 0, 0, 1);
        }
        if (TextUtils.isEmpty(item.managerIcon)) {
          ((AdminViewHolder) holder).managerIconView.setVisibility(View.GONE);
        } else {
          ((AdminViewHolder) holder).managerIconView.setVisibility(View.VISIBLE);
          ((AdminViewHolder) holder).managerIconView
              .loadImageWithOptions(item.managerIcon, 0, 0, 0, 1);
        }
        ((AdminViewHolder) holder).deleteButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Both buttons dismiss the dialog, and only the positive button sends the delete
            // request.
            final MiroRoDialog dialog = MiroRoDialog
                .newInstanceWithTexts(getString(R.string.csrec_cancel),
                    getString(R.string.csrec_done),
                    getString(R.string.csrec_rec_delete_admin_tip, nickname));
            dialog.setButtonListener(new MiroRoDialog.ButtonListener() {
              @Override
              public void onNegative() {
                dialog.dismiss();
              }

              @Override
              public void onPositive() {
                dialog.dismiss();
                // Deletes by uid alone. On success, refreshAdmins reloads from the first page,
                // which resets the cursor and the tab title.
                ApiClient.getInstance().deleteRoomAdmin(userId, new ApiCallback() {
                  @Override
                  public void onSuccess(Object result) {
                    adminActivity
                        .showToast(getString(R.string.csrec_rec_delete_admin_success), false);
                    refreshAdmins();
                  }

                  @Override
                  public void onFailure(int errorCode, String message) {
                    adminActivity.showToast(message, true);
                  }
                });
              }
            });
            // Shown through the fragment's own FragmentManager under the tag "tip".
            FragmentManager fragmentManager = getFragmentManager();
            dialog.show(fragmentManager, "tip");
          }
        });
      }
    }

    @Override
    public int getItemViewType(int position) {
      AdminUserItem item = admins.get(position);
      // An empty or null uid marks the placeholder as the add row.
      int type = TextUtils.isEmpty(item.uid) ? viewTypeAdd : viewTypeItem;
      return type;
    }

    @Override
    public int getItemCount() {
      // Includes the placeholder whenever it is present.
      return admins != null ? admins.size() : 0;
    }
  }

  class AdminViewHolder extends RecyclerView.ViewHolder {

    FrescoThumbnailView avatarView;
    TextView nicknameView;
    TextView idView;
    ImageButton deleteButton;
    FrescoThumbnailView fansBadgeView;
    FrescoThumbnailView managerIconView;

    /**
     * Looks up the row's views once, so binding only sets data.
     */
    public AdminViewHolder(View itemView) {
      super(itemView);
      avatarView = (FrescoThumbnailView) itemView.findViewById(R.id.csrec_iv_icon);
      nicknameView = (TextView) itemView.findViewById(R.id.csrec_tv_nickname);
      idView = (TextView) itemView.findViewById(R.id.csrec_tv_id);
      deleteButton = (ImageButton) itemView.findViewById(R.id.csrec_btn_delete);
      fansBadgeView = (FrescoThumbnailView) itemView.findViewById(R.id.iv_fans_sign);
      managerIconView = (FrescoThumbnailView) itemView.findViewById(R.id.iv_room_manager);
    }
  }

  class AddAdminViewHolder extends RecyclerView.ViewHolder {

    /**
     * Holds no view references: the add row shows its layout unchanged, and its click handler is
     * set during binding.
     */
    public AddAdminViewHolder(View itemView) {
      super(itemView);
    }
  }

  class AddAdminClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      // Opens the host's add panel without the user-count check that the banned page does.
      adminActivity.toggleAddPanel(true);
    }
  }

  /**
   * Keeps the host only when it is an AdminManagerActivity, because every callback reaches the tab
   * title, toasts and add panel through this field.
   */
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    if (activity instanceof AdminManagerActivity) {
      adminActivity = (AdminManagerActivity) activity;
    }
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
}

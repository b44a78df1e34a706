/*
 * Lists recommended groups in a vertical RecyclerView and lets the user open a group or apply to
 * join it. The RecyclerAdapter is created with no data and wrapped in an ExtendedRecyclerAdapter,
 * and clicked items are looked up in the SearchController. That controller is created in onCreate,
 * attached to the fragment in createView and detached in onDestroyView. The showState override
 * switches between the list and an IMEmptyLoadingView, and refreshes the adapter whenever the list
 * is shown.
 */
package tv.miroro.athena.ui.fragment.search;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tv.miroro.athena.R;
import tv.miroro.athena.controller.SearchController;
import tv.miroro.athena.util.ChatNavigator;
import tv.miroro.athena.model.group.GroupInfo2;
import tv.miroro.athena.ui.base.IMBaseFragment;
import tv.miroro.athena.widget.IMEmptyLoadingView;
import tv.miroro.zues.utils.NetworkUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.adapterview.OnItemClickListener;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.RecyclerAdapter;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.ExtendedRecyclerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import tv.miroro.zues.widget.fresco.FrescoConstants;

/**
 * 群组推荐页面fragment
 */
public class IMSearchFragment extends IMBaseFragment {

    private RecyclerView resultList;
    private IMEmptyLoadingView emptyView;
    private RecyclerAdapter<GroupInfo2> adapter;

    /**
     * Attached once the views exist and detached before the view is destroyed; releaseResources
     * drops the reference.
     */
    SearchController searchController;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchController = new SearchController();
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.im_fragment_search_recommended,container,false);
        emptyView = (IMEmptyLoadingView) v.findViewById(R.id.empty_view);
        resultList = (RecyclerView) v.findViewById(R.id.recycler_view);

        LinearLayoutManager manager = new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false);
        resultList.setLayoutManager(manager);
        adapter = new RecyclerAdapter<GroupInfo2>(null, R.layout.im_item_search_recommeded, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The list is shown through ExtendedRecyclerAdapter, so position - 1 maps the clicked
                // position back to the controller's index. A null item is ignored.
                GroupInfo2 group = searchController.getItem(position-1);
                if(group != null){
                    // Without network, a toast is shown whatever the join status is. With network,
                    // only a joinStatus of -1 starts the join application.
                    if(view.getId() == R.id.iv_right_button){
                        if(!NetworkUtils.isAvailable()){
                            ToastUtils.show(context,R.string.im_s_no_available_network);
                        }else {
                            if(group.joinStatus == -1){
                                ChatNavigator.applyToJoinGroup(context,group.id, group.name);
                            }
                        }
                    }else {
                        // A click anywhere else on the row opens the group detail screen.
                        ChatNavigator.openGroupDetail(context,group.id);
                    }
                }
            }
        }){
            @Override
            public void bindItem(ViewHolder holder, GroupInfo2 info) {
                // Registered on every bind so the right button reports its clicks through the same
                // listener as the row.
                holder.addOnClickListener(R.id.iv_right_button);

                holder.setImage(R.id.iv_group_image,
                        info.avatar, R.drawable.im_default_group_icon, FrescoConstants.FrescoImageDefaults.DEFAULT_SIZE, FrescoConstants.FrescoImageDefaults.DEFAULT_SIZE)
                        .setText(R.id.tv_group_name, info.name)
                        .setText(R.id.tv_group_member_size, context.getString(R.string.im_search_group_current_size, info.memberCount))
                        .setText(R.id.tv_group_notice, StringUtils.isEmpty(info.notice) ? context.getString(R.string.im_group_default_notice) : info.notice);


                TextView rightButtonTextview = (TextView) holder.getView(R.id.iv_right_button);
                String name = "";
                int iconImg = 0;
                // joinStatus -1 shows the apply icon with status_03 text and is clickable.
                // Statuses 1, 2 and 3 show the subscribed icon with status_01 text and are not
                // clickable. Any other value leaves the text empty and sets no icon, and
                // clickability keeps whatever the holder last had.
                switch (info.joinStatus) {
                    case -1:
                        iconImg = R.drawable.im_apply_group;
                        name = context.getString(R.string.im_group_status_03);
                        rightButtonTextview.setClickable(true);
                        break;
                    case 1:
                    case 2:
                    case 3:
                        iconImg = R.drawable.im_add_already_subscried;
                        name = context.getString(R.string.im_group_status_01);
                        rightButtonTextview.setClickable(false);
                        break;
                    default:
                        break;
                }

                // An iconImg of 0 gives a null drawable, which clears any top icon left on a
                // recycled holder.
                Drawable drawable = iconImg != 0 ? ContextCompat.getDrawable(context, iconImg) : null;
                rightButtonTextview.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                rightButtonTextview.setText(name);
            }
        };
        // Only the wrapper is set on the RecyclerView, while the field keeps the inner adapter,
        // which showState notifies.
        ExtendedRecyclerAdapter adapter1 = new ExtendedRecyclerAdapter(adapter);

        resultList.setAdapter(adapter1);
        emptyView.setOnReloadListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
        searchController.attach(this);
        return v;
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onDestroyView() {
        // Detaching before super.onDestroyView undoes the attach made in createView.
        searchController.detach();
        super.onDestroyView();
    }



    @Override
    public void showState(int target) {
        // Target 2 shows the list, hides the empty view and notifies the inner adapter. Target 3
        // hides the list and passes the state to the empty view, target 6 hides both, and any
        // other value changes nothing.
        switch (target){
            case 2:
                resultList.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
                break;
            case 3:
                resultList.setVisibility(View.GONE);
                emptyView.setState(target);
                break;
            case 6:
                resultList.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                break;
            default:
                break;
            }
    }

    @Override
    protected void releaseResources() {
        resultList = null;
        emptyView = null;
        adapter = null;
        searchController = null;
    }
}

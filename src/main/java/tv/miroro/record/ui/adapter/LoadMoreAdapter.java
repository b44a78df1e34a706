/*
 * Abstract RecyclerView adapter that adds one footer row after a subclass's data rows while more
 * data can be paged in. Subclasses provide the rows through getDataCount and createItemViewHolder.
 * The footer exists only when footerState is not STATE_NONE and getDataCount is below the total
 * given to setTotalCount. getItemViewType reports ITEM_FOOTER for that extra last position;
 * onCreateViewHolder then builds a LoadMoreViewHolder whose retry button forwards taps to
 * retryListener.
 */
package tv.miroro.record.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import tv.miroro.record.R;
import tv.miroro.record.utils.LogUtils;

/**
 * <Pre>
 * 加载更多适配器
 * </Pre>
 */
public abstract class LoadMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected LoadMoreCallback moreListener = null;
    /**
     * Any value other than STATE_NONE allows the footer; STATE_NONE hides it whatever the counts
     * are.
     */
    protected int footerState = LoadMoreCallback.STATE_NONE;
    private View footerView = null;
    protected Context context = null;
    protected View.OnClickListener retryListener = null;

    /**
     * Stays 0 until setTotalCount is called, so no footer is shown before then.
     */
    private int totalCount = 0;

    protected boolean loadingMore = false;


    public LoadMoreAdapter(Context context) {
        this.context = context;
    }


    @Override
    public int getItemViewType(int position) {

        // Example: 20 data rows, total 50, footerState not STATE_NONE gives getItemCount 21, so
        // position 20 is the footer.
        if (position == getItemCount() - 1 && footerState != LoadMoreCallback.STATE_NONE && getDataCount() < getTotalCount()) {
            LogUtils.debug("LoadMoreAdapter"," load more comming load more type ");
            // Set as a side effect when the footer's type is asked for; nothing in this class
            // clears it again.
            loadingMore = true;
            return LoadMoreCallback.ITEM_FOOTER;
        }

        // The base implementation returns 0, so every data row shares one view type unless a
        // subclass overrides this.
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        // A subclass view type equal to ITEM_FOOTER would also be routed here, so subclasses must
        // use other values.
        if (viewType == LoadMoreCallback.ITEM_FOOTER) {
            LogUtils.debug("LoadMoreAdapter"," load more comming ");
            viewHolder = createFooterViewHolder(parent);
            return viewHolder;
        }

        viewHolder = createItemViewHolder(parent, viewType);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        boolean loadMoreAble = false;

        // This condition must match the one in getItemViewType, or the footer position and the
        // item count disagree.
        if (footerState != LoadMoreCallback.STATE_NONE && getDataCount() < getTotalCount())
            loadMoreAble = true;

        return loadMoreAble ? getDataCount() + 1 : getDataCount();
    }

    /** 创建内容视图Holder */
    public abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType);

    public RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent) {
        // The one inflated footerView is reused for every footer holder this method creates.
        if (footerView != null) {
            return new LoadMoreViewHolder(footerView);
        }
        // Without a footer layout the parent itself becomes the item view, and the holder searches
        // its ids inside the parent.
        return new LoadMoreViewHolder(parent);
    }

    public abstract int getDataCount();

    public void setFooterState(int state) {
        footerState = state;
    }

    public View getFooterView() {
        return footerView;
    }

    /**
     * Inflates the footer's view from this layout.
     */
    public void setLoadMoreLayout(int layoutRes) {
        // Inflated with no root, using the constructor's context, so setLoadMoreLayout must come
        // before the footer is first created.
        footerView = LayoutInflater.from(context).inflate(layoutRes, null, false);
    }

    /**
     * True while the server total is above the rows loaded, so another page can be asked for.
     */
    public boolean isLoadMoreEnabled() {
        return getDataCount() < getTotalCount();
    }


    public boolean isLoadingMore(){
        return loadingMore;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        public View loadingLayout = null;
        public View retryLayout = null;
        public Button retryButton = null;

        public LoadMoreViewHolder(View itemView) {
            super(itemView);
            loadingLayout = itemView.findViewById(R.id.csrec_loading_layout);
            retryLayout = itemView.findViewById(R.id.csrec_re_try_layout);
            retryButton = (Button) itemView.findViewById(R.id.csrec_re_try_btn);
            // The footer layout must contain csrec_re_try_btn; otherwise the lookup yields null
            // and this call throws.
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // retryListener is read at click time, so it may be set or changed after the
                    // holder exists.
                    if (retryListener != null)
                        retryListener.onClick(v);
                }
            });
        }
    }
}

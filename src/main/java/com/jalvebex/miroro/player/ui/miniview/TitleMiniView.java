/*
 * Mini view that shows a title and a row of tabs built from a string array, with the inherited
 * empty/loading block placed below them. Construction inflates the layout once and hands it to
 * initViews. It then binds the tab container and title, shrinks the empty block to a fixed height
 * and hides it, and builds the tabs. A tab click records the index, notifies tabSelectedListener,
 * shows the block in its loading state and recolours the labels. Callers end that state with
 * showError or hideEmpty, and the network hooks from the base class do nothing here.
 */
package com.jalvebex.miroro.player.ui.miniview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.miroro.R;

import org.json.JSONObject;

public class TitleMiniView extends RelativeLayout_Base {
    private View rootView;
    private RelativeLayout emptyContainer;
    private TextView titleText;
    /**
     * Guards init so the layout is added and the tabs are built at most once per instance.
     */
    private boolean inited = false;
    private LinearLayout tabContainer;
    public OnTabSelectedListener tabSelectedListener;
    private int selectedIndex = 0;
    /**
     * Chooses which title string bindViews shows, and it is changed only through setMyNews.
     */
    private boolean isMyNews = false;

    public TitleMiniView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public TitleMiniView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context) {
        if (!inited) {
            inited = true;
            if (rootView == null) {
                rootView = LayoutInflater.from(context).inflate(
                        R.layout.view_room_detail_title_miniview, null, false);
            }
            addView(rootView);
            initViews(rootView);
            bindViews();
            initEmptyView();
            addTabs(context);
        }
    }

    private void bindViews() {
        if (rootView != null) {
            tabContainer = (LinearLayout) rootView.findViewById(R.id.ll_tv_tabs);
            emptyContainer = (RelativeLayout) rootView.findViewById(R.id.rl_empty);
            titleText = (TextView) rootView.findViewById(R.id.tv_title);
            // The context field is cleared by the base class on detach, so the title can only be
            // set while the view is attached; tv_title must exist in the layout.
            if (!isMyNews)
                titleText.setText(context.getString(R.string.his_news));
            else titleText.setText(context.getString(R.string.my_news));
        }
    }

    /**
     * This needs bindViews to have found rl_empty first. The block gets the fixed dimension height
     * and a colour of 0, which is fully transparent in ARGB, and it stays hidden until a tab click
     * or showError.
     */
    public void initEmptyView() {
        ViewGroup.LayoutParams params = emptyContainer.getLayoutParams();
        params.height = (int) context.getResources()
                .getDimension(R.dimen.classify_view_default_empty_view_h);
        emptyContainer.setLayoutParams(params);
        emptyContainer.setBackgroundColor(0);
        emptyContainer.setVisibility(View.GONE);
    }

    public void onTabClick(View v) {
        if (v != null) {
            // The tag is the int position that addTabs puts on each tab wrapper, so v must be one
            // of those wrappers for the cast to succeed.
            int index = (int) v.getTag(R.id.tag_position);
            selectedIndex = index;
            if (tabSelectedListener != null) {
                tabSelectedListener.onTabSelected(v, index);
            }
            // The block is made visible before showLoading, so the spinner it switches on is seen
            // at once.
            emptyContainer.setVisibility(View.VISIBLE);
            showLoading();

            // Each child must be a LinearLayout whose first child is the label, which is how
            // addTabs builds them. For example, clicking the second of three tabs gives index 1
            // the select colour and indexes 0 and 2 the title colour.
            for (int i = 0; i < tabContainer.getChildCount(); i++) {
                LinearLayout llay = (LinearLayout) tabContainer.getChildAt(i);
                if (index == i) {
                    ((TextView) (llay.getChildAt(0))).setTextColor(getResources().getColor(
                            R.color.classify_item_select));
                } else {
                    ((TextView) (llay.getChildAt(0))).setTextColor(getResources().getColor(
                            R.color.classify_item_title));
                }
            }

        }
    }

    @Override
    protected void onRetry() {

    }

    @Override
    protected void onError(int nEventID, String strErr) {

    }

    @Override
    protected void onDataLoaded(JSONObject json) {

    }

    @Override
    protected void onEmptyClick() {
    }

    public void addTabs(Context context) {
        if (tabContainer != null) {
            // The row is cleared first, so calling this again rebuilds the tabs instead of adding
            // duplicates; tab order and tag positions follow the array order.
            tabContainer.removeAllViews();
            String[] ls = context.getResources().getStringArray(R.array.array_title);
            int len = ls.length;
            for (int i = 0; i < len; i++) {
                LinearLayout llTitle = new LinearLayout(context);
                LinearLayout.LayoutParams linelp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                llTitle.setLayoutParams(linelp);
                llTitle.setOrientation(LinearLayout.HORIZONTAL);
                llTitle.setGravity(Gravity.CENTER_VERTICAL);
                LinearLayout.LayoutParams tabLp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                TextView tvTitle = new TextView(context);
                int padding = (int) getResources().getDimension(R.dimen.classify_view_list_tab_margin_5);
                int margin = (int) getResources().getDimension(R.dimen.classify_view_list_padding);
                tabLp.setMargins(margin, 0, margin, 0);
                tvTitle.setLayoutParams(tabLp);
                tvTitle.setPadding(padding, 0, padding, 0);
                tvTitle.setGravity(Gravity.CENTER_VERTICAL);
                // Label ids are the indexes 0 to len-1, so they are unique only within this row.
                tvTitle.setId(i);
                // Tab 0 starts highlighted, which matches the initial selectedIndex of 0.
                if (i == 0)
                    tvTitle.setTextColor(getResources().getColor(R.color.classify_item_select));
                else tvTitle.setTextColor(getResources().getColor(R.color.classify_item_title));
                tvTitle.setText(ls[i]);
                // The position is stored on the wrapper rather than the label because the wrapper
                // is what receives the click.
                llTitle.setTag(R.id.tag_position, i);
                // With no unit given, the size is read as scaled pixels.
                tvTitle.setTextSize(13);
                llTitle.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onTabClick(v);
                    }
                });
                llTitle.addView(tvTitle);
                // A divider image follows every label except the last; with three titles, tabs 0
                // and 1 get one and tab 2 does not.
                if (len != i + 1) {
                    ImageView ivTitle = new ImageView(context);
                    ivTitle.setBackgroundResource(R.drawable.classify_tab_diliver);
                    llTitle.addView(ivTitle);
                }
                tabContainer.addView(llTitle);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /** 自己的主页标题为“我的动态” */
    public void setMyNews(boolean myNews) {
        isMyNews = myNews;
        // bindViews looks the views up again and rewrites the title at once, so this can be called
        // after construction.
        bindViews();
    }

    /** 没有动态或加载失败：在标签下显示提示 */
    public void showError(int status, String msg) {
        // Ends the loading state that onTabClick started: the spinner is hidden, and the empty
        // image is shown together with the message.
        emptyContainer.setVisibility(View.VISIBLE);
        if (loadingImage != null) {
            loadingImage.setVisibility(View.GONE);
            emptyImage.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(msg);
        }
    }

    public void hideEmpty() {
        // Hides the whole block in any state, including a running spinner.
        emptyContainer.setVisibility(View.GONE);
    }

    /**
     * Called from onTabClick with the clicked tab wrapper and its position, before the loading
     * state is shown.
     */
    public interface OnTabSelectedListener {
        void onTabSelected(View v, int position);
    }

}

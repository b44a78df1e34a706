/*
 * A RecyclerView adapter that shows two list entries per row: holder position p binds nodes 2p and
 * 2p+1 of the shared DBManager_List instance. Column width and thumb height are computed in the
 * constructor and applied once to each holder's two halves when the holder is created. Binding
 * only sets padding and fills the halves from the cached views in ItemView. getItemCount returns
 * whatever setCount stored, and taps open the tagged ListItem with a log built from the three
 * constructor strings.
 */
package com.jalvebex.miroro.ui;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.ListItem;
import com.jalvebex.miroro.database.DBManager_List;
import com.jalvebex.miroro.utils.AppUtils;
import com.jalvebex.miroro.utils.KasUtil;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

import org.json.JSONObject;

/**
 * 小图适配器,复合了2个DBUI
 */
public class View_Recycler_List_SmallThumb_Adapter extends View_Base_Recycler_Adapter
{

    /**
     * All three stay 0 when the no-argument constructor is used, since they are computed only in
     * the four-argument one.
     */
    private int thumbSpacing;
    private int thumbHeight;
    private int thumbWidth;

    /**
     * Reads the item under R.id.tag_node, the key bindItem uses; anything else is ignored.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object o = v.getTag(R.id.tag_node);
            if (o != null && o instanceof ListItem) {
                JSONObject log = KasUtil.buildJson(new Object[]{
                        "_fromView", text1,
                        "_listKey", text3,
                        "categoryname", text2
                });

                KasUtil.openListItem(context, (ListItem) o, log);
            }
        }
    };

    /**
     * The cast holds because createHolder returns only SamllThumbViewHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindHolder((SamllThumbViewHolder) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }



    protected View_Recycler_List_SmallThumb_Adapter() {
        super(null);
    }

    /**
     * text1, text2 and text3 are only read by the click listener's log. Sizes are computed once
     * here from the current screen width: two columns inside the outer spacing, thumbs in the
     * ratio of the two resource integers.
     */
    protected View_Recycler_List_SmallThumb_Adapter(Context context, String fromView, String listName, String key) {
        super(context);
        text1 = fromView;
        text2 = listName;
        text3 = key;
        Resources res = context.getResources();
        thumbSpacing = res.getDimensionPixelSize(R.dimen.subc_grid_spac_v_def);
        // For example, a 720 px screen with 16 px spacing gives (720 - 32) / 2 - 8 = 336 px per
        // column.
        thumbWidth = (AppUtils.getScreenSize(context).x - thumbSpacing * 2) / 2 - thumbSpacing / 2;
        thumbHeight = (res.getInteger(R.integer.h_thumb_height_def) * thumbWidth) / res.getInteger(R.integer.h_thumb_width_def);
    }

    /**
     * There is one view type; parent and viewType are not used, and the row is inflated without a
     * root.
     */
    public SamllThumbViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.view_double_list_item, null);
        SamllThumbViewHolder holder = new SamllThumbViewHolder(v);

        return holder;
    }

    /**
     * Caches one half's child views so that binding needs no lookups.
     */
    class ItemView {
        FrescoThumbnailView thumb;
        TextView title;
        TextView name;
        TextView subtitle;
        FrescoThumbnailView userIcon;
        TextView onlineCount;
        ImageView flag;
    }

    public void bindHolder(final SamllThumbViewHolder holder, int position) {

        // The last row gets spacing above and below, and others above only; unlike the ListView
        // adapter, there is no option to drop the first row's top spacing.
        if (position == (count - 1)) {
            holder.contentLayout.setPadding(0, thumbSpacing, 0, thumbSpacing);
        } else {
            holder.contentLayout.setPadding(0, thumbSpacing, 0, 0);
        }
        bindItemPair(position, holder);
    }

    /**
     * This differs from the ListView adapter: an empty title falls back to the app name, an empty
     * nickname is cleared rather than hidden, the avatar is always loaded whatever the type, and
     * an empty online count is hidden instead of showing "0".
     */
    private void bindItem(ListItem i, View view,FrescoThumbnailView thumb,TextView titleText,TextView nameText,TextView subText,FrescoThumbnailView userIcon, TextView onlineCountText,ImageView userSex) {
        if (i != null) {
            view.setVisibility(View.VISIBLE);
            // 设置圆角
            thumb.setCornerRadii(context.getResources().getDimensionPixelSize(R.dimen.radiur_total), context.getResources().getDimensionPixelSize(R.dimen.radiur_total), 0.0F, 0.0F);
            String url = i.coverUrl;
            thumb.loadImage(url, KasUtil.getThumbnailUrl(url), R.drawable.default_live_small);

            if (!TextUtils.isEmpty(i.title)) {
                titleText.setText(i.title);
            } else {
                titleText.setText(context.getResources().getString(R.string.app_name));
            }

            if (!TextUtils.isEmpty(i.nickname)) {
                nameText.setText(i.nickname);
            } else {
                nameText.setText("");
            }

            if (!TextUtils.isEmpty(i.subTitle)) {
                subText.setText(i.subTitle);
                subText.setVisibility(View.VISIBLE);
            } else {
                subText.setVisibility(View.INVISIBLE);
            }

            String iconUrl = i.avatarUrl;
            String tempUrl1 = KasUtil.getThumbnailUrl(iconUrl);
            int defaultDrawable_small = R.drawable.default_user_icon;
            // This is the flag background; only the exact string "female" switches it and the
            // avatar placeholder.
            int defaultDrawable_big = R.drawable.user_man_big;
            if ((i.gender != null) && i.gender.equals("female"))
            {
                defaultDrawable_big = R.drawable.user_female_big;
                defaultDrawable_small = R.drawable.default_user_icon_f;
            }
            userIcon.loadImage(iconUrl, tempUrl1, defaultDrawable_small);

            // 显示观看人数
            if (i.onlineCount != null && i.onlineCount.length() > 0)
            {
                onlineCountText.setVisibility(View.VISIBLE);
                onlineCountText.setText(KasUtil.formatCount(i.onlineCount));
            }
            else
            {
                onlineCountText.setVisibility(View.GONE);
            }

            userSex.setBackgroundResource(defaultDrawable_big);

            if (i != null) {
                view.setOnClickListener(itemClickListener);
                view.setTag(R.id.tag_node, i);
            }
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Row 2 binds nodes 4 and 5; a null node hides that half.
     */
    protected void bindItemPair(int position, SamllThumbViewHolder holder) {
        int intPos = position * 2;
        ListItem i = ((DBManager_List) DBManager_List.getInstance()).getNode(intPos);
        if (holder.leftLayout != null) {
            bindItem(i, holder.leftLayout, holder.leftViews.thumb, holder.leftViews.title, holder.leftViews.name, holder.leftViews.subtitle, holder.leftViews.userIcon,holder.leftViews.onlineCount,holder.leftViews.flag);
        }
        ListItem j = ((DBManager_List) DBManager_List.getInstance()).getNode(intPos + 1);
        if (holder.rightLayout != null) {
            bindItem(j, holder.rightLayout, holder.rightViews.thumb, holder.rightViews.title, holder.rightViews.name, holder.rightViews.subtitle, holder.rightViews.userIcon,holder.rightViews.onlineCount,holder.rightViews.flag);
        }
    }



    @Override
    public void setCount(int count) {
        // Only stores the value. The RecyclerView is not notified here, so the caller must notify
        // it after changing the count.
        this.count = count;
    }

    @Override
    public int getItemCount() {
        return count;
    }

    /**
     * The constructor looks up every child view and sizes both halves once, so binding reuses
     * them.
     */
    class SamllThumbViewHolder extends RecyclerView.ViewHolder {
        View contentLayout;
        View leftLayout;
        View rightLayout;


        ItemView rightViews = new ItemView();
        ItemView leftViews = new ItemView();

        public SamllThumbViewHolder(View v) {
            super(v);
            bindViews(v);
        }

        public void bindViews(View view) {
            contentLayout = view.findViewById(R.id.ll_content);
            leftLayout = view.findViewById(R.id.rl_left);
            rightLayout = view.findViewById(R.id.rl_right);

            leftViews.thumb = (FrescoThumbnailView) leftLayout.findViewById(R.id.game_item_thumb);
            leftViews.title = (TextView) leftLayout.findViewById(R.id.tv_game_title);
            leftViews.name = (TextView) leftLayout.findViewById(R.id.tv_name);
            leftViews.subtitle = (TextView) leftLayout.findViewById(R.id.game_sub);
            leftViews.userIcon = (FrescoThumbnailView) leftLayout.findViewById(R.id.ftv_user_icon);
            leftViews.onlineCount = (TextView) leftLayout.findViewById(R.id.tv_online_num);
            leftViews.flag = (ImageView) leftLayout.findViewById(R.id.iv_flag);
            applyThumbSize(leftLayout, leftViews.thumb);

            rightViews.thumb = (FrescoThumbnailView) rightLayout.findViewById(R.id.game_item_thumb);
            rightViews.title = (TextView) rightLayout.findViewById(R.id.tv_game_title);
            rightViews.name = (TextView) rightLayout.findViewById(R.id.tv_name);
            rightViews.subtitle = (TextView) rightLayout.findViewById(R.id.game_sub);
            rightViews.userIcon = (FrescoThumbnailView) rightLayout.findViewById(R.id.ftv_user_icon);
            rightViews.onlineCount = (TextView) rightLayout.findViewById(R.id.tv_online_num);
            rightViews.flag = (ImageView) rightLayout.findViewById(R.id.iv_flag);
            applyThumbSize(rightLayout, rightViews.thumb);
        }

        /**
         * Uses the enclosing adapter's thumbHeight and thumbWidth, so these must be computed
         * before holders are created.
         */
        private void applyThumbSize(View item, FrescoThumbnailView thumb) {
            if (thumb != null) {
                ViewGroup.LayoutParams layoutParams = thumb.getLayoutParams();
                layoutParams.height = thumbHeight;
                thumb.setLayoutParams(layoutParams);
            }
            if (item != null) {
                ViewGroup.LayoutParams layoutParams = item.getLayoutParams();
                layoutParams.width = (int) thumbWidth;
                item.setLayoutParams(layoutParams);
            }
        }
    }
}

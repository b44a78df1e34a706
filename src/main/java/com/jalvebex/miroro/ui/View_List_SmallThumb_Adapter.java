/*
 * Shows a flat list two entries per row: row p binds nodes 2p and 2p+1 from the shared
 * DBManager_List instance into a left and a right half of the same inflated row. Thumb width and
 * height are worked out once in the constructor from the screen width and are applied to the
 * halves only when a row view is first inflated. getView then sets row padding by position and
 * rebinds both halves. Tapping a half opens its ListItem through KasUtil, with a log object built
 * from the three strings given to the constructor.
 */
package com.jalvebex.miroro.ui;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.ListItem;
import com.jalvebex.miroro.database.DBManager_List;
import com.jalvebex.miroro.utils.AppUtils;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.utils.ViewHolder;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

import org.json.JSONObject;

/**
 * 小图适配器,复合了2个DBUI
 */
public class View_List_SmallThumb_Adapter extends View_Base_Adapter
{
    /**
     * Vertical spacing in pixels from a dimension resource; it is used both as row padding and in
     * the column width formula.
     */
    private int gridSpacing = 0;
    private int thumbHeight = 0;
    private int thumbWidth = 0;
    /**
     * 头部是否添加padding
     */
    private boolean topPaddingEnabled = true;

    /**
     * text1, text2 and text3 are inherited fields that only the click listener reads.
     * initThumbSize needs the context, so it must run after super(context).
     */
    public View_List_SmallThumb_Adapter(Context context, String fromView, String listName, String key)
    {
        super(context);
        text1 = fromView;
        text2 = listName;
        text3 = key;

        initThumbSize();
    }

    /**
     * 是否开启顶部padding
     */
    public void setTopPaddingEnabled(boolean enabled)
    {
        topPaddingEnabled = enabled;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            // inflate the layout
            convertView = inflater.inflate(R.layout.view_double_list_item, null);

            // Sizing happens only for newly inflated rows; a recycled convertView keeps the sizes
            // it got here.
            View left = ViewHolder.get(convertView, R.id.rl_left);
            if (null != left)
            {
                // Only the half itself and its cover thumb are resized; the info layout and user
                // icon passed in are not used by applyThumbSize.
                applyThumbSize(left,(RelativeLayout)left.findViewById(R.id.info),(FrescoThumbnailView)left.findViewById(R.id.game_item_thumb), (FrescoThumbnailView)left.findViewById(R.id.ftv_user_icon));

            }
            View convertViewRight = ViewHolder.get(convertView, R.id.rl_right);
            if (null != convertViewRight)
            {
                applyThumbSize(convertViewRight,(RelativeLayout)convertViewRight.findViewById(R.id.info), (FrescoThumbnailView)convertViewRight.findViewById(R.id.game_item_thumb),(FrescoThumbnailView)convertViewRight.findViewById(R.id.ftv_user_icon) );
            }

        }

        // The last row gets spacing above and below, and other rows get spacing above only. When
        // count is 1, position 0 is also the last row, so this branch wins and topPaddingEnabled
        // is ignored.
        if (position == (count - 1)) {

            convertView.setPadding(0, gridSpacing, 0, gridSpacing);
        }
        else if (position == 0) {
            if (!topPaddingEnabled) {
                convertView.setPadding(0, 0, 0, 0);
            }
            else {
                convertView.setPadding(0, gridSpacing, 0, 0);
            }
        }
        else {
            convertView.setPadding(0, gridSpacing, 0, 0);
        }

        // Padding is set before binding on every call, because a recycled row may carry the
        // padding of another position.
        bindItems(position, convertView);

        return convertView;
    }

    /**
     * Each row holds two columns inside a margin of gridSpacing on each side, plus half a spacing
     * between them. The height keeps the ratio of the two resource integers, with the width
     * integer as divisor.
     */
    private void initThumbSize() {
        Resources res = context.getResources();
        int height_def = res.getInteger(R.integer.h_thumb_height_def);
        int width_def = res.getInteger(R.integer.h_thumb_width_def);

        gridSpacing = (int)res.getDimensionPixelSize(R.dimen.subc_grid_spac_v_def);
        // For example, a 1080 px screen with 20 px spacing gives (1080 - 40) / 2 - 10 = 510 px.
        // With resource integers 3 and 4 the height would be 3 * 510 / 4 = 382 (integer division).
        thumbWidth = (AppUtils.getScreenSize(context).x - gridSpacing*2)/2 - gridSpacing/2;
        thumbHeight = (height_def*thumbWidth)/width_def;
    }

    /**
     * The cover height and the half's width are set through the layout params that came from the
     * inflated layout.
     */
    private void applyThumbSize(View item, RelativeLayout info, FrescoThumbnailView thumb, final FrescoThumbnailView userIcon) {
        if (thumb != null) {
            ViewGroup.LayoutParams layoutParams = thumb.getLayoutParams();
            layoutParams.height = thumbHeight;
            thumb.setLayoutParams(layoutParams);
        }
        if (item != null) {
            ViewGroup.LayoutParams layoutParams = item.getLayoutParams();
            layoutParams.width = (int)thumbWidth;
            item.setLayoutParams(layoutParams);
        }
    }

    protected void bindItems(int position, View convertView)
    {

        // Row 3 binds nodes 6 and 7. A null node hides that half, which is how a last row with a
        // single entry is shown.
        int intPos = position*2;
        ListItem i = ((DBManager_List)DBManager_List.getInstance()).getNode(intPos);
        View view1 = ViewHolder.get(convertView,R.id.rl_left);
        if (null != view1)
        {
            bindItem(i, view1);
        }

        ListItem j = ((DBManager_List)DBManager_List.getInstance()).getNode(intPos+1);
        View view2 = ViewHolder.get(convertView,R.id.rl_right);
        if (null != view2)
        {
            bindItem(j, view2);
        }
    }

    /**
     * A null item sets the half to GONE and leaves its other views untouched; a non-null item
     * makes it VISIBLE again, since the view may have been hidden on an earlier bind.
     */
    private void bindItem(ListItem i,View view)
    {
        if (i != null)
        {
            view.setVisibility(View.VISIBLE);
            String url = i.coverUrl;
            FrescoThumbnailView thumb = (FrescoThumbnailView) ViewHolder.get(view, R.id.game_item_thumb);
            String tempUrl = KasUtil.getThumbnailUrl(url);
            // 设置圆角
            thumb.setCornerRadii(context.getResources().getDimensionPixelSize(R.dimen.radiur_total), context.getResources().getDimensionPixelSize(R.dimen.radiur_total), 0.0F, 0.0F);
            thumb.loadImage(url, tempUrl, R.drawable.default_live_small);

            TextView titleText = (TextView) ViewHolder.get(view, R.id.tv_game_title);
            // An empty or null title or nickname removes its view (GONE) rather than showing blank
            // text.
            if(TextUtils.isEmpty(i.title)) {
                titleText.setVisibility(View.GONE);
            } else {
                titleText.setVisibility(View.VISIBLE);
                titleText.setText(i.title);
            }
            
            TextView v = (TextView) ViewHolder.get(view, R.id.tv_name);
            if(TextUtils.isEmpty(i.nickname)) {
                v.setVisibility(View.GONE);
            } else {
                v.setVisibility(View.VISIBLE);
                v.setText(i.nickname);
            }

            FrescoThumbnailView userIcon = (FrescoThumbnailView) ViewHolder.get(view, R.id.ftv_user_icon);
            userIcon.setTapToRetry(false); // 不点击重试
            String iconUrl = i.avatarUrl;
            String tempUrl1 = KasUtil.getThumbnailUrl(iconUrl);
            // Only the exact string "female" picks the female flag and placeholder avatar. Null or
            // any other value falls back to the male icons.
            int defaultDrawable_small = R.drawable.default_user_icon;
            ImageView userSex = (ImageView) ViewHolder.get(view, R.id.iv_flag);
            if ((i.gender != null) && i.gender.equals("female"))
            {
                userSex.setBackgroundResource(R.drawable.user_female_big);
                defaultDrawable_small = R.drawable.default_user_icon_f;
            }
            else
            {
                userSex.setBackgroundResource(R.drawable.user_man_big);
            }
            TextView userName = (TextView) ViewHolder.get(view, R.id.game_sub);
            // An empty subtitle leaves its view INVISIBLE, so it still takes up space and the
            // half's layout does not shift.
            if (!TextUtils.isEmpty(i.subTitle))
            {
                userName.setVisibility(View.VISIBLE);
                userName.setText(i.subTitle);
            }
            else
            {
                userName.setVisibility(View.INVISIBLE);
            }
            // 只有类型"3"和"1"显示头像和性别
            if (i.type.equals("3") || i.type.equals("1"))
            {
                // The avatar is loaded only when it is shown, that is for types "3" and "1"; for
                // other types both the avatar and the flag are GONE.
                userSex.setVisibility(View.VISIBLE);
                userIcon.setVisibility(View.VISIBLE);
                userIcon.loadImage(iconUrl, tempUrl1, defaultDrawable_small);
            }
            else
            {
                userSex.setVisibility(View.GONE);
                userIcon.setVisibility(View.GONE);
            }

            // 显示观看人数
            v = (TextView) ViewHolder.get(view, R.id.tv_online_num);
            // The viewer count is always visible, and shows "0" when onlineCount is null or empty.
            v.setVisibility(View.VISIBLE);
            if (i.onlineCount != null && i.onlineCount.length() > 0)
            {
                v.setText(KasUtil.formatCount(i.onlineCount));
            }
            else
            {
                v.setText("0");
            }

            if (i != null)
            {
                // The item is stored under the R.id.tag_node key, and the listener reads it back
                // with that same key. Rebinding overwrites the tag, so a recycled half opens its
                // current item.
                view.setOnClickListener(itemClickListener);
                view.setTag(R.id.tag_node, i);
            }
        }
        else
        {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * One listener is shared by all halves; it reads the tapped half's tag. A missing tag or a tag
     * that is not a ListItem does nothing.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(final View v)
        {
            Object o = v.getTag(R.id.tag_node);
            if ((o != null) && (o instanceof ListItem))
            {
                JSONObject log = KasUtil.buildJson(new Object[]{
                        "_fromView", text1,
                        "categoryname", text2,
                        "_listKey", text3
                });
                KasUtil.openListItem(context, (ListItem)o, log);
            }
        }
    };

}

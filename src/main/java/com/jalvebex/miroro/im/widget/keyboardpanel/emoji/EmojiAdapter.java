/*
 * Renders Emoji entries as grid cells in either a small or a large mode. The constructor derives
 * each mode's horizontal cell padding from the screen width and stores it in static fields shared
 * by all instances. getView then applies that padding, sizes the icon, shows the title only in
 * large mode, and sets or clears the image and background.
 */
package com.jalvebex.miroro.im.widget.keyboardpanel.emoji;

import android.content.Context;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.miroro.KasConfigManager;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.utils.AppUtils;
import com.jalvebex.miroro.utils.ViewHolder;

import java.util.List;

import tv.miroro.zues.widget.emoji.Emoji;

public class EmojiAdapter extends ArrayAdapter<Emoji> {
    private boolean largeMode;
    /**
     * Computed once when the class loads, so KasConfigManager.application must already be set.
     */
    private static final int edgePadding = AppUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, KasConfigManager.application);
    private static final int smallIconSize = AppUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, KasConfigManager.application);
    /**
     * This is not final. Each constructor call overwrites it, along with largeItemPadding.
     */
    private static int smallItemPadding = 20;
    private static final int largeIconSize = AppUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 47, KasConfigManager.application);
    private static int largeItemPadding = 20;

    public EmojiAdapter(Context context, List<Emoji> objects, boolean large) {
        super(context, R.layout.emoji_item_layout, objects);
        largeMode = large;
        Point screenSize = AppUtils.getScreenSize(context);
        int span = 6;
        // Small mode splits the free width over 6 columns, and large mode over 5. For a 1080px
        // screen at density 3: small gives (1080 - 60 - 576) / 6 / 2 = 37, and large gives (1080 -
        // 60 - 705) / 5 / 2 = 31.
        smallItemPadding = (screenSize.x - edgePadding * 2 - smallIconSize * span) / span / 2;
        largeItemPadding = (screenSize.x - edgePadding * 2 - largeIconSize * (span - 1)) / (span - 1) / 2;

    }

    @Override
    public long getItemId(int i) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = View.inflate(getContext(), R.layout.emoji_item_layout, null);
        }

        int padding = largeMode ? largeItemPadding : smallItemPadding;
        // For example, a horizontal padding of 37px with a 30px edge padding leaves the vertical
        // padding at 30px.
        int verticalPadding = padding;
        // 上下padding不能太大
        if (verticalPadding > edgePadding) {
            verticalPadding = edgePadding;
        }
        view.setPadding(padding, verticalPadding, padding, verticalPadding);

        ImageView iconView = (ImageView) ViewHolder.get(view, android.R.id.icon);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iconView.getLayoutParams();
        // The icon is always square, using the size for the current mode.
        if (largeMode) {
            lp.width = largeIconSize;
            lp.height = lp.width;
        } else {
            lp.width = smallIconSize;
            lp.height = lp.width;
        }
        TextView contentView = (TextView) ViewHolder.get(view, R.id.tv_content);
        contentView.setVisibility(largeMode ? View.VISIBLE : View.GONE);

        Emoji item = getItem(position);
        // Entries without an image, such as the space fillers, get no background.
        if (item != null && item.staticResId > 0) {
            iconView.setImageResource(item.staticResId);
            // 设置文字内容
            contentView.setText(item.title);
            view.setBackgroundResource(R.drawable.im_emoji_item_background);
        } else {
            // Recycled views are cleared here, so an empty entry does not keep the previous item's
            // image, title or background.
            iconView.setImageDrawable(null);
            contentView.setText(null);
            view.setBackgroundResource(0);
        }
        return view;
    }
}

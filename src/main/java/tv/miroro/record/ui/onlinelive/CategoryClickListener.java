package tv.miroro.record.ui.onlinelive;

import android.view.View;

/**
 * 游戏分类列表的点击回调
 */
public interface CategoryClickListener {
    void onItemClick(View v, int position);
}

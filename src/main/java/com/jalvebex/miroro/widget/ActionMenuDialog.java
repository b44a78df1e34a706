package com.jalvebex.miroro.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 操作菜单：每行 {菜单id, 文字资源}，点选后把菜单id和 showMenu 传入的位置交给监听器
 */
public class ActionMenuDialog extends Dialog {

    public interface OnMenuItemSelectListener {
        void onMenuItemSelected(int menuItemId, int itemPosition);
    }

    private OnMenuItemSelectListener listener;

    public ActionMenuDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void setOnMenuItemSelectListener(OnMenuItemSelectListener listener) {
        this.listener = listener;
    }

    public void showMenu(Integer[][] menus, final int position) {
        Context context = getContext();
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (final Integer[] menu : menus) {
            TextView item = new TextView(context);
            item.setText(menu[1]);
            item.setTextSize(16);
            item.setGravity(Gravity.CENTER);
            item.setPadding(padding, padding, padding, padding);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onMenuItemSelected(menu[0], position);
                    }
                }
            });
            layout.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        setContentView(layout);
        show();
    }
}

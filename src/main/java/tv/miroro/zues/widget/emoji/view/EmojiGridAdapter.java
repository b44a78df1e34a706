package tv.miroro.zues.widget.emoji.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import tv.miroro.zues.widget.emoji.Emoji;

/** One page of the emoji grid: each cell shows the emoji's image; large (game) emojis also show their title. */
public class EmojiGridAdapter extends BaseAdapter {

    private final Context context;
    private final List<Emoji> emojis;
    private final boolean large;

    public EmojiGridAdapter(Context context, List<Emoji> emojis, boolean large) {
        this.context = context;
        this.emojis = emojis;
        this.large = large;
    }

    @Override
    public int getCount() {
        return emojis.size();
    }

    @Override
    public Emoji getItem(int position) {
        return emojis.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout cell = (LinearLayout) convertView;
        float density = context.getResources().getDisplayMetrics().density;
        if (cell == null) {
            cell = new LinearLayout(context);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER);
            cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) ((large ? 80 : 48) * density)));
            int size = (int) ((large ? 48 : 30) * density);
            cell.addView(new ImageView(context), new LinearLayout.LayoutParams(size, size));
            TextView title = new TextView(context);
            title.setTextSize(10);
            title.setGravity(Gravity.CENTER);
            cell.addView(title);
        }
        Emoji emoji = getItem(position);
        boolean blank = "space".equals(emoji.value);
        ((ImageView) cell.getChildAt(0)).setImageResource(blank ? 0 : emoji.staticResId);
        TextView title = (TextView) cell.getChildAt(1);
        title.setText(blank ? "" : emoji.title);
        title.setVisibility(large ? View.VISIBLE : View.GONE);
        return cell;
    }
}

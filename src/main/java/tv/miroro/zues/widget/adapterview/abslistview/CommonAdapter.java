package tv.miroro.zues.widget.adapterview.abslistview;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

/** A ListView/GridView adapter over one item layout; convert fills each row. */
public abstract class CommonAdapter<T> extends BaseAdapter {

    protected final Context context;
    protected List<T> items;
    private final int layoutId;

    public CommonAdapter(Context context, List<T> items, int layoutId) {
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
    }

    public abstract void convert(ViewHolder holder, T item);

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            convertView.setTag(new ViewHolder(convertView));
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.position = position;
        convert(holder, getItem(position));
        return convertView;
    }

    /** One row: finds its views once. */
    public static class ViewHolder {

        private final SparseArray<View> views = new SparseArray<>();
        private final View itemView;
        private int position;

        ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public View getConvertView() {
            return itemView;
        }

        public int getPosition() {
            return position;
        }

        @SuppressWarnings("unchecked")
        public <V extends View> V getView(int id) {
            View view = views.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            return (V) view;
        }

        public ViewHolder setText(int id, CharSequence text) {
            ((TextView) getView(id)).setText(text);
            return this;
        }

        public ViewHolder setImage(int id, String url, int defaultRes, int width, int height) {
            ((FrescoThumbnailView) getView(id)).loadImage(url, defaultRes, width, height);
            return this;
        }
    }
}

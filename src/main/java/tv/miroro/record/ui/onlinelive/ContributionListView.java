/*
 * Shows a contribution ranking in a dialog. onStart sizes the window from the shorter screen side.
 * onViewCreated builds a vertical RecyclerView and hands it the list from ContributionManager, and
 * the inner adapter binds each ContributionItem into a ContributionViewHolder. Each row shows a
 * one-based rank with the nickname, a point value and an avatar, and the first three ranks get
 * their own name colors.
 */
package tv.miroro.record.ui.onlinelive;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.ArrayList;

import tv.miroro.record.R;
import tv.miroro.record.customview.view.ListDivider.DividerBuilder;
import tv.miroro.record.api.ContributionManager;
import tv.miroro.record.api.ContributionManager.ContributionItem;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

public class ContributionListView extends DialogFragment {
    private RecyclerView recyclerView = null;
    private ContributionAdapter adapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog without a title bar, using the app's alert dialog theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.csrec_alert_dialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the window's enter and exit animation is set here; the window size is applied later
        // in onStart.
        final Window window = getDialog().getWindow();
        View viw = inflater.inflate(R.layout.csrec_contribution_list_view_layout, container, false);
        if (window != null) {
            window.setWindowAnimations(R.style.csrec_alert_dialog_animation);
        }
        return viw;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            final Window window = getDialog().getWindow();
            if (window != null) {
                DisplayMetrics dm = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                // Both sides use the shorter screen dimension, so the size is the same in portrait
                // and landscape: on a 1080x1920 screen the dialog is 756 by 864 pixels.
                int width = (int) (Math.min(dm.widthPixels, dm.heightPixels) * 0.7);
                int height = (int) (Math.min(dm.widthPixels, dm.heightPixels) * 0.8);
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = width;
                params.height = height;
                // Writing the attributes back to the window is what applies the new size.
                window.setAttributes(params);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.csrec_contribution_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Adds the default divider between rows, with margins taken from the list-item left-margin
        // dimension.
        recyclerView.addItemDecoration(new DividerBuilder(getActivity())
                .setMargin(getActivity().getResources().getDimensionPixelSize(R.dimen.csrec_con_list_item_left_margin), 0)
                .useDefaultDivider().build()
        );
        adapter = new ContributionAdapter();
        recyclerView.setAdapter(adapter);
        // The adapter stores whatever list ContributionManager returns; a null list shows zero
        // rows.
        adapter.setItems(ContributionManager.getInstance().getContributionList());
        adapter.notifyDataSetChanged();

    }

    /**
     * Creates and binds ContributionViewHolder rows only, over a list of ContributionItem.
     */
    private class ContributionAdapter extends RecyclerView.Adapter{
        private ArrayList <ContributionItem> items = null;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because createItemViewHolder is the only place holders are made.
            bindItemView((ContributionViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        public void setItems(ArrayList<ContributionItem> as) {
            items = as;
        }

        @Override
        public int getItemCount() {
            // A list that was never set counts as empty.
            return items != null ? items.size() : 0;
        }

        public ContributionViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(ContributionListView.this.getActivity()).inflate(R.layout.csrec_contribution_item_layout, parent, false);
            return new ContributionViewHolder(view);
        }

        public void bindItemView(ContributionViewHolder holder, int position) {
            ContributionItem item = items.get(position);
            // The avatar is reset to the default first because holders are recycled; without this,
            // a row with no avatar URL would keep an earlier user's image.
            holder.avatarView.setImageResource(R.drawable.csrec_default_user_icon);
            if (item != null) {
                // Positions 0, 1 and 2 get their own colors, and every other row is set back to
                // the default color, which a recycled top-three holder needs.
                if (position == 0) {
                    holder.nameView.setTextColor(getResources().getColor(R.color.csrec_contribution_num1_color));
                } else if (position == 1) {
                    holder.nameView.setTextColor(getResources().getColor(R.color.csrec_contribution_num2_color));
                } else if (position == 2) {
                    holder.nameView.setTextColor(getResources().getColor(R.color.csrec_contribution_num3_color));
                } else {
                    holder.nameView.setTextColor(getResources().getColor(R.color.csrec_contribution_default_color));
                }
                // The point value fills the string resource's placeholder.
                holder.valueView.setText(getString(R.string.csrec_contribution_value_str, String.valueOf(item.point)));
                // Rank is one-based: position 0 shows "1 " followed by the nickname.
                holder.nameView.setText((position + 1) + " " + item.nickname);
                if (!TextUtils.isEmpty(item.avatar)) {
                    holder.avatarView.loadImage(item.avatar, 0);
                }
            }
        }

    }

    /**
     * Caches the three row views so binding does not search the layout each time.
     */
    private class ContributionViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView valueView;
        FrescoThumbnailView avatarView;

        public ContributionViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.csrec_user_name);
            valueView = (TextView) itemView.findViewById(R.id.csrec_contribution_value);
            avatarView = (FrescoThumbnailView) itemView.findViewById(R.id.csrec_user_icon);
        }
    }
}

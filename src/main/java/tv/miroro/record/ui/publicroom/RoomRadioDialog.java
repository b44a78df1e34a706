/*
 * Shows a single-choice list in a dialog built around a RecyclerView that is created in code, with
 * no layout file. The factory methods pack the list and display flags into arguments; onCreate
 * reads them back, and onViewCreated builds the adapter from them. A click on an item closes the
 * dialog and then passes the item to the caller's listener.
 */
package tv.miroro.record.ui.publicroom;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import java.util.ArrayList;

import tv.miroro.record.R;
import tv.miroro.record.customview.recycleview.WrapLinearLayoutManager;
import tv.miroro.zues.widget.adapterview.recyclerview.decoration.divider.DividerBuilder;
import tv.miroro.record.datastruct.RoomRadioVo;
import tv.miroro.record.ui.adapter.RoomRadioAdapter;

/**
 * 通用单选
 */
public class RoomRadioDialog extends DialogFragment {
    /**
     * Single-choice list dialog. id is handed to the adapter unchanged and comes back in onItemClick.
     */
    private int id;
    /**
     * When true, the list uses WrapLinearLayoutManager instead of a plain LinearLayoutManager.
     */
    private boolean wrapHeight = false;
    private ArrayList<RoomRadioVo> data;
    private boolean showIcon;
    private boolean showSelect;
    private RecyclerView recyclerView;
    private RoomRadioAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Wrapped listener built by setItemClickListener and handed to the adapter in onViewCreated.
     */
    private RoomRadioAdapter.OnRecyclerViewItemClickListener itemClickListener;

    public static RoomRadioDialog newInstance(int id, ArrayList<RoomRadioVo> data) {
        // Short form: wrapped height, no icons, selection shown.
        return RoomRadioDialog.newInstance(id, true, data, false, true);
    }

    public static RoomRadioDialog newInstance(int id, boolean wrapHeight, ArrayList<RoomRadioVo> data, boolean showIcon, boolean showSelect) {
        RoomRadioDialog dialog = new RoomRadioDialog();
        Bundle args = new Bundle();
        args.putInt("id", id);
        args.putBoolean("wrapHeight", wrapHeight);
        // The list goes into the arguments as a parcelable array list, so RoomRadioVo must be
        // Parcelable and the items survive the dialog being recreated.
        args.putParcelableArrayList("data", data);
        args.putBoolean("showIcon", showIcon);
        args.putBoolean("showSelect", showSelect);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        id = args.getInt("id");
        wrapHeight = args.getBoolean("wrapHeight");
        data = args.getParcelableArrayList("data");
        showIcon = args.getBoolean("showIcon");
        showSelect = args.getBoolean("showSelect");
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.csrec_alert_dialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        recyclerView = new RecyclerView(getContext());
        // Turning off nested scrolling lets the list scroll on its own inside the dialog instead
        // of handing scroll events to a parent.
        recyclerView.setNestedScrollingEnabled(false);
        if (window != null) {
            window.setWindowAnimations(R.style.csrec_alert_dialog_animation);
        }
        return recyclerView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView.setBackgroundResource(R.drawable.csrec_bg_corner_white_n);
        if (wrapHeight) {
            layoutManager = new WrapLinearLayoutManager(getContext());
        } else {
            layoutManager = new LinearLayoutManager(getContext());
        }
        adapter = new RoomRadioAdapter(id, data);
        adapter.setIconsVisible(showIcon);
        adapter.setSelectable(showSelect);
        // The adapter only gets the listener that is set at this point. setItemClickListener must
        // therefore be called before the view is created; a later call does not reach this
        // adapter.
        adapter.setItemClickListener(itemClickListener);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerBuilder(getActivity())
                .colorResId(R.color.csrec_radio_divider)
                .build());
        recyclerView.setAdapter(adapter);
    }

    /**
     * 设置点击监听
     *
     * @param listener 监听
     */
    public void setItemClickListener(final RoomRadioAdapter.OnRecyclerViewItemClickListener listener) {
        // The wrapper always closes the dialog on a click, even with a null listener, and only
        // then forwards id, view and item to the caller.
        itemClickListener = new RoomRadioAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(int id, View view, RoomRadioVo data) {
                dismissAllowingStateLoss();
                if (listener != null) {
                    listener.onItemClick(id, view, data);
                }
            }
        };
    }
}

/*
 * Alert content view that shows a title, a message, up to three buttons and a RecyclerView list,
 * all from one layout. Builder-style setters fill in text and listeners and set each part's
 * visibility as they go, and updateViews recomputes visibility afterwards from the current text
 * and listeners. Button and item clicks call the stored listener with the dialog, then dismiss it
 * and drop the reference when autoDismiss is on. Plain item lists close on click, while
 * single-choice lists keep the dialog open and only move the highlighted row.
 */
package tv.miroro.record.customview.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import tv.miroro.record.R;
import tv.miroro.record.utils.ScreenUtils;
import tv.miroro.zues.widget.adapterview.OnItemClickListener;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.RecyclerAdapter;

/**
 * RecyclerView 作为选项列表的dialog
 */
public class RecAlertView extends AlertView implements View.OnClickListener {
    private TextView titleView;
    private TextView messageView;
    private Button positiveButton;
    private Button negativeButton;
    private Button neutralButton;
    private RecyclerView recyclerView;
    private RecyclerAdapter<CharSequence> adapter;
    /**
     * Row highlighted in single-choice mode; -1 means none, which matches no adapter position.
     */
    private int selectedIndex = -1;

    public RecAlertView(Context context) {
        this(context, null);
    }

    public RecAlertView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecAlertView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attaches the inflated layout directly to this view, so the find calls below search its
        // children.
        LayoutInflater.from(context).inflate(R.layout.common_view_rec_alert_dialog, this, true);
        titleView = (TextView) findViewById(R.id.tv_title);
        messageView = (TextView) findViewById(R.id.tv_content);
        positiveButton = (Button) findViewById(R.id.btn_positive);
        neutralButton = (Button) findViewById(R.id.btn_neutral);
        negativeButton = (Button) findViewById(R.id.btn_negative);

        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
        neutralButton.setOnClickListener(this);

        // The title starts hidden until setTitle receives non-empty text; the message starts
        // visible.
        titleView.setVisibility(GONE);
        messageView.setVisibility(VISIBLE);

        recyclerView = (RecyclerView) findViewById(R.id.rv);
    }

    @Override
    public void setMessage(CharSequence message) {
        // Empty text hides the view without changing the text it already holds.
        if (ScreenUtils.isEmpty(message)) {
            messageView.setVisibility(GONE);
        } else {
            messageView.setVisibility(VISIBLE);
            messageView.setText(message);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        if (ScreenUtils.isEmpty(title)) {
            titleView.setVisibility(GONE);
        } else {
            titleView.setVisibility(VISIBLE);
            titleView.setText(title);
        }
    }

    @Override
    public void setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        super.setPositiveButton(text, listener);
        positiveButton.setText(text);
        // Visibility here follows the label, whereas updateViews later decides it from the
        // listener alone.
        positiveButton.setVisibility(ScreenUtils.isEmpty(text) ? GONE : VISIBLE);
        refreshVisibility();
    }

    @Override
    public void setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        super.setNegativeButton(text, listener);
        negativeButton.setText(text);
        negativeButton.setVisibility(ScreenUtils.isEmpty(text) ? GONE : VISIBLE);
        refreshVisibility();
    }

    @Override
    public void setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
        super.setNeutralButton(text, listener);
        neutralButton.setText(text);
        neutralButton.setVisibility(ScreenUtils.isEmpty(text) ? GONE : VISIBLE);
        refreshVisibility();
    }

    @Override
    public void setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
        super.setItems(items, listener);
        recyclerView.setVisibility(VISIBLE);
        // Arrays.asList wraps the given array, so the adapter reads the caller's array rather than
        // a copy.
        final List<CharSequence> charSequences = Arrays.asList(items);
        adapter = new RecyclerAdapter<CharSequence>(charSequences, R.layout.common_item_rec_alert_text, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int i) {
                // The listener gets the row's adapter position, for example 2 for the third item,
                // and runs before any dismissal, so it can still use the dialog.
                if (itemListener != null) {
                    itemListener.onClick(dialog, i);
                }
                if (autoDismiss && dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    // Clearing the reference makes later clicks skip dismissal and hand a null
                    // dialog to listeners.
                    dialog = null;
                }
            }
        }) {
            @Override
            public void bindItem(ViewHolder viewHolder, CharSequence o) {
                viewHolder.setText(R.id.tv_item, o);
            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setSingleChoiceItems(@NonNull CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
        super.setSingleChoiceItems(items, checkedItem, listener);
        recyclerView.setVisibility(VISIBLE);
        final List<CharSequence> charSequences = Arrays.asList(items);
        final int size = charSequences.size();
        // An out-of-range checkedItem, such as -1 or a value equal to the item count, leaves
        // selectedIndex as it was, which is -1 unless an earlier call set it.
        if (checkedItem >= 0 && checkedItem < size) {
            selectedIndex = checkedItem;
        }
        adapter = new RecyclerAdapter<CharSequence>(charSequences, R.layout.common_item_rec_alert_text, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int i) {
                if (itemListener != null) {
                    itemListener.onClick(dialog, i);
                }
                // Unlike setItems, a click here never dismisses; it records the choice and rebinds
                // every row to move the highlight.
                selectedIndex = i;
                adapter.notifyDataSetChanged();
            }
        }) {
            @Override
            public void bindItem(ViewHolder viewHolder, CharSequence o) {
                viewHolder.setText(R.id.tv_item, o);
                // The position comes from indexOf on the text, so rows with equal text all take
                // the index of the first match.
                int index = charSequences.indexOf(o);
                viewHolder.getView(R.id.tv_item).setSelected(index == selectedIndex);
                // divider shown below every item except the last one
                viewHolder.setVisible(index < (size - 1), R.id.diver);
            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateViews() {
        titleView.setVisibility(ScreenUtils.isEmpty(titleView.getText()) ? GONE : VISIBLE);
        messageView.setVisibility(ScreenUtils.isEmpty(messageView.getText()) ? GONE : VISIBLE);
        positiveButton.setVisibility((positiveListener != null) ? VISIBLE : GONE);
        neutralButton.setVisibility((neutralListener != null) ? VISIBLE : GONE);
        negativeButton.setVisibility((negativeListener != null) ? VISIBLE : GONE);
        refreshVisibility();
    }

    /**
     * Empty hook called after each button change and from updateViews; subclasses can override it
     * to adjust the layout from the buttons' visibility.
     */
    public void refreshVisibility() {

    }

    @Override
    public void onClick(View view) {
        // Each button passes its DialogInterface.BUTTON_ constant as the which value and then
        // dismisses in the same way as item clicks.
        if (view == negativeButton) {
            if (negativeListener != null) {
                negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
            }
            if (autoDismiss && dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        } else if (view == neutralButton) {
            if (neutralListener != null) {
                neutralListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
            }
            if (autoDismiss && dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        } else if (view == positiveButton) {
            if (positiveListener != null) {
                positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
            }
            if (autoDismiss && dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        }
    }
}

/*
 * Shows a horizontal, single-row gift picker: a RecyclerView renders each GeneralGift as a
 * fixed-size tile, and one selected gift is tracked both by mSelectFlag on the items and by the
 * inherited selectedGift, selectedIndex and selectedIconView. A tap selects a tile. A long press
 * also selects it and opens a detail popup above it, and it sets dragPosition. While dragPosition
 * is set, dispatchTouchEvent sends touches to handleDragEvent, so sliding the finger moves the
 * selection and popup from tile to tile, and lifting it closes the popup. updateGifts resets the
 * selection to the first gift, while replaceGifts keeps the previous selection when a gift with
 * the same id and type is still present.
 */
package com.jalvebex.miroro.widget.gifts;

import android.content.Context;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.GeneralGift;
import com.jalvebex.miroro.constants.GiftPanelStatus;
import com.jalvebex.miroro.toolkit.analyse.FeedbackUtil;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.zues.utils.AppUtils;
import tv.miroro.zues.utils.Utils;
import tv.miroro.zues.widget.FlowLayout;
import tv.miroro.zues.widget.adapterview.OnItemClickListener;
import tv.miroro.zues.widget.adapterview.OnItemLongClickListener;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.RecyclerAdapter;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.Resize;

/**
 * 单行礼物面板
 */
public class SingleLineGiftView extends BaseGiftView {

    /**
     * Built in initView around the gifts list below, which the shown code only changes in place
     * with clear and addAll and never reassigns.
     */
    protected RecyclerAdapter<GeneralGift> adapter;
    private List<GeneralGift> gifts = new ArrayList<>();
    private Context context;

    private boolean initialized = false;
    private RecyclerView recyclerView;
    private String roomId;
    /**
     * Stays -1 until updateGifts receives a non-empty list; it is passed to every listener
     * selection callback.
     */
    private int sourceType = -1;
    //长按索引
    private int dragPosition = -1;
    private boolean enabled = false;

    public SingleLineGiftView(Context context,
                              String roomId, List<GeneralGift> gifts,
                              int sourceType) {
        this(context, null, roomId, gifts, sourceType);
    }

    public SingleLineGiftView(Context context,
                              AttributeSet attrs,
                              String roomId,
                              List<GeneralGift> gifts,
                              int sourceType) {
        this(context, attrs, 0, roomId, gifts, sourceType);
    }

    public SingleLineGiftView(Context context,
                              AttributeSet attrs,
                              int defStyleAttr,
                              String roomId,
                              List<GeneralGift> gifts,
                              int sourceType) {
        // initView must run before updateGifts so the adapter exists when updateGifts notifies it
        // and scrolls to the selection.
        super(context, attrs, defStyleAttr);
        initView(context);
        updateGifts(gifts, roomId, sourceType);
    }

    /**
     * A null or empty list is ignored entirely, so roomId, sourceType and ready keep their old
     * values. For a list of three gifts, gift 0 gets mSelectFlag, selectedIndex becomes 0 and the
     * row scrolls to it.
     */
    public void updateGifts(List<GeneralGift> gifts, String roomId, int sourceType) {
        if (!Utils.isEmpty(gifts)) {
            this.roomId = roomId;
            this.sourceType = sourceType;
            this.gifts.clear();
            if (gifts != null) {
                if (gifts.size() > 0) {
                    gifts.get(0).mSelectFlag = true;
                    selectedGift = gifts.get(0);
                    selectedIndex = 0;
                }
                this.gifts.addAll(gifts);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    scrollToSelected();
                }
            }
            // Inherited readiness flag; it is set only after a non-empty list has arrived.
            ready = true;
        }

    }

    private void initView(Context context) {
        initialized = true;
        this.context = context;
        // Because attachToRoot is true, the inflated layout becomes a child of this view and the
        // lookups below search it.
        View view = LayoutInflater.from(context).inflate(R.layout.gift_single_bar_view, this, true);
        recyclerView = view.findViewById(R.id.rv_gift_list);
        // A tap only selects. A long press selects and opens the detail popup, which also arms
        // drag tracking, and the listener returns false.
        adapter = new RecyclerAdapter<GeneralGift>(gifts, R.layout.room_gift_item2, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                selectItem(view, position);
            }
        }, new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View view, int position) {
                selectItem(view, position);
                showPopup(view, position);
                return false;
            }
        }) {
            @Override
            public void bindItem(ViewHolder holder, GeneralGift gift) {
                // The corner label is made INVISIBLE rather than GONE, so tiles with and without a
                // label keep the same layout.
                holder.setImage(R.id.iv_gift_icon, gift.mIcon, R.drawable.default_gift, Resize.avatar.size, Resize.avatar.size);
                if (Utils.isEmptyText(gift.mCornerImage)) {
                    holder.getView(R.id.iv_gift_label).setVisibility(View.INVISIBLE);
                } else {
                    holder.setVisible(true, R.id.iv_gift_label);
                    holder.setImage(R.id.iv_gift_label, gift.mCornerImage, R.drawable.default_gift, Resize.avatar.size, Resize.avatar.size);
                }
                holder.setText(R.id.tv_gift_name, gift.mName);
                // Price text: mPoint 100 gives "100" plus the coin unit. mPoint 0 with mCount 3
                // gives "3" plus the pocket unit. mPoint 0 with mCount -1 leaves the text empty.
                StringBuilder count = new StringBuilder();
                if (gift.mPoint > 0) {
                    count.append(gift.mPoint).append(SingleLineGiftView.this.context.getString(R.string.video_send_gift_coin_unit));
                } else if (gift.mCount >= 0) {
                    count.append(gift.mCount).append(SingleLineGiftView.this.context.getString(R.string.video_send_pokect_coin_unit));
                }
                holder.setText(R.id.tv_gift_count, count.toString());
                // Both branches are needed because holders are recycled and can still carry the
                // selected state of another gift.
                if (gift.mSelectFlag) {
                    holder.getView(R.id.rl_gift_item_root).setSelected(true);
                } else {
                    holder.getView(R.id.rl_gift_item_root).setSelected(false);
                }
            }

            // 忽略payloads，整项重新绑定
            @Override
            public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
                // Payload updates are forwarded to the full bind, so a partial notification still
                // redraws the whole tile.
                onBindViewHolder(holder, position);
            }

            @Override
            public void onBindViewHolder(ViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                // Runs after the base bind, which calls bindItem, and then forces every tile to
                // 75x89dp whatever the item layout declares.
                RelativeLayout gift = (RelativeLayout) holder.getView(R.id.rl_gift_item_root);

                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) gift.getLayoutParams();
                //默认布局item宽度
                layoutParams.width = AppUtils.dp2px(SingleLineGiftView.this.context, 75);
                layoutParams.height = AppUtils.dp2px(SingleLineGiftView.this.context, 89);
                gift.setLayoutParams(layoutParams);
                // Keeps the inherited selectedIconView pointing at the icon of whichever holder is
                // currently bound to the flagged gift; the size check guards positions beyond the
                // list.
                if (SingleLineGiftView.this.gifts != null && position < SingleLineGiftView.this.gifts.size()
                        && SingleLineGiftView.this.gifts.get(position).mSelectFlag) {
                    SingleLineGiftView.this.selectedIconView = holder.getView(R.id.iv_gift_icon);
                }
            }
        };
        // The horizontal orientation is what keeps all gifts on one scrolling row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With no long press in progress, touches flow normally. During a drag, any event that
        // handleDragEvent consumes never reaches the children, so the RecyclerView does not scroll
        // while the finger moves over tiles.
        if (dragPosition == -1) {
            return super.dispatchTouchEvent(ev);
        }
        boolean handled = handleDragEvent(ev);
        if (handled) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The listener is told before the flags change. The loop then leaves exactly one gift flagged,
     * and a full refresh redraws the tiles. A feedback report is sent on every selection,
     * including each tile crossed during a drag.
     */
    private void selectItem(View view, int position) {
        selectedIconView = view.findViewById(R.id.iv_gift_icon);
        selectedGift = gifts.get(position);
        selectedIndex = position;
        if (listener != null) {
            listener.onGiftSelected(selectedIconView, selectedGift, position, sourceType);
        }
        if (gifts != null && adapter != null) {
            for (int i = 0; i < gifts.size(); i++) {
                if (i != position) {
                    gifts.get(i).mSelectFlag = false;
                } else {
                    gifts.get(i).mSelectFlag = true;
                }
            }
            adapter.notifyDataSetChanged();
        }

        FeedbackUtil.report("type", "4", "_clickPos", "28",
                "giftId", selectedGift.mId, "roomId", roomId);
    }


    /**
     * Trace: UP or CANCEL always ends the drag, closes the popup and consumes the event. A MOVE
     * from tile 1 onto tile 3 selects tile 3 and moves the popup there. A MOVE that stays on tile
     * 3 is consumed without work. A MOVE over no tile returns false. DOWN and other actions return
     * false.
     */
    public boolean handleDragEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            //在UP或CANCEL事件里需要将长按下标重置为-1
            dragPosition = -1;
            dismissPopup();
            return true;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // This method is public, so it repeats the no-drag check that dispatchTouchEvent
            // already makes.
            if (dragPosition == -1) {
                return false;
            }
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            View view = recyclerView.findChildViewUnder(x, y);
            int position = -1;
            if (view != null) {
                position = recyclerView.getChildAdapterPosition(view);
            }
            if (position == -1) {
                return false;
            } else if (position == dragPosition) {
                return true;
            }
            if (gifts == null || position < 0 || position > gifts.size()) {
                return false;
            }
            if (view != null) {
                dragPosition = position;
                selectItem(view, position);
                showPopup(view, position);
                return true;
            }
        }
        return false;
    }

    /**
     * A null list is treated as empty. Example: if the selected gift has id 7 and type 1 and the
     * new list holds it at index 4, it is flagged again, selectedIndex becomes 4 and the row
     * scrolls there. If no match is found, the selection is cleared. sourceType is only forwarded
     * to onGiftListEmpty.
     */
    public void replaceGifts(ArrayList<GeneralGift> gifts, String roomId, int sourceType) {
        this.gifts.clear();
        if (gifts != null) {
            this.gifts.addAll(gifts);
        }
        if (null != selectedGift) {
            boolean isExitSelectedGift = false;
            for (int i = 0; i < this.gifts.size(); i++) {
                if (null != this.gifts.get(i)
                        && this.gifts.get(i).mId == selectedGift.mId
                        && this.gifts.get(i).mType == selectedGift.mType) {
                    isExitSelectedGift = true;
                    this.gifts.get(i).mSelectFlag = true;
                    selectedGift = gifts.get(i);
                    selectedIndex = i;
                    break;
                }
            }
            if (!isExitSelectedGift) {
                selectedIconView = null;
                selectedGift = null;
                selectedIndex = -1;
            }
        }

        // The adapter is refreshed before scrolling, so the scroll uses the new item count.
        adapter.notifyDataSetChanged();
        scrollToSelected();
        if (Utils.isEmpty(this.gifts) && listener != null) {
            listener.onGiftListEmpty(sourceType);
        }
    }

    /**
     * Panel status changes have no effect on this view.
     */
    @Override
    public void onStatusChanged(final GiftPanelStatus status) {

    }

    @Override
    public boolean scrollToSelected() {
        try {
            if (recyclerView != null && gifts != null && selectedIndex >= 0 &&
                    selectedIndex < gifts.size()) {
                recyclerView.scrollToPosition(selectedIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Popup views are created by initPopup and dropped when the popup is dismissed, so each new
     * long press inflates them again.
     */
    private View popupView;
    private FrescoThumbnailView giftIcon;
    private TextView expiredTimeView;
    private TextView countView;
    private TextView nameView;
    private FlowLayout tagLayout;
    private TextView descView;
    private PopupWindow popupWindow;

    private void initPopup() {
        if (popupWindow == null) {
            popupView = LayoutInflater.from(context).inflate(R.layout.room_gift_pop_view, null);
            giftIcon = popupView.findViewById(R.id.iv_gift_icon);
            expiredTimeView = popupView.findViewById(R.id.tv_expired_time);
            nameView = popupView.findViewById(R.id.tv_gift_name);
            countView = popupView.findViewById(R.id.tv_gift_count);
            tagLayout = popupView.findViewById(R.id.ll_gift_tags);
            descView = popupView.findViewById(R.id.tv_gift_desc);
            // The window is 250dp wide and wraps its height. It takes no focus and ignores outside
            // touches, so the finger's movement stays with this view's touch handling.
            popupWindow = new PopupWindow(popupView,
                    AppUtils.dp2px(context, 250), ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_room_gift_pop));
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(false);
            popupWindow.update();
        }
    }

    /**
     * 弹出浮窗
     */
    private void showPopup(View view, int position) {
        // Invalid positions or a missing view leave the popup as it is.
        if (view == null || position < 0 || gifts == null || position >= gifts.size()) {
            return;
        }
        GeneralGift gift = gifts.get(position);
        if (popupWindow == null) {
            initPopup();
        }
        // Setting dragPosition here is what arms drag routing in dispatchTouchEvent after a long
        // press.
        dragPosition = position;
        giftIcon.loadImage(gift.mIcon, R.drawable.default_gift, Resize.avatar.size, Resize.avatar.size);

        if (Utils.isEmptyText(gift.mExpiredTimeDesc)) {
            expiredTimeView.setVisibility(GONE);
        } else {
            expiredTimeView.setText(gift.mExpiredTimeDesc);
            expiredTimeView.setVisibility(VISIBLE);
        }

        nameView.setText(gift.mName);
        // Unlike the tile, the popup hides the price when mPoint is not positive instead of
        // falling back to mCount.
        if (gift.mPoint <= 0) {
            countView.setVisibility(GONE);
        } else {
            countView.setText(gift.mPoint + context.getString(R.string.video_send_gift_coin_unit));
            countView.setVisibility(VISIBLE);
        }

        if (Utils.isEmpty(gift.mTagLists)) {
            tagLayout.removeAllViews();
            tagLayout.setVisibility(GONE);
        } else {
            // Old tags are removed first because, during a drag, the same popup views are refilled
            // for each gift.
            tagLayout.removeAllViews();
            for (int i = 0; i < gift.mTagLists.size(); i++) {
                View tagItem = LayoutInflater.from(context).inflate(R.layout.room_gift_pop_tag_item, tagLayout, false);
                TextView tag = tagItem.findViewById(R.id.tv_tag);
                tag.setText(gift.mTagLists.get(i));
                tagLayout.addView(tagItem);
            }
            tagLayout.setVisibility(VISIBLE);
        }

        descView.setText(gift.mDesc);

        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int screenX = location[0];
        int screenY = location[1];

        Point point = AppUtils.getScreenSize(context);

        // Passing 0 for both specs measures the content unconstrained, and that natural size is
        // used for placement.
        popupView.measure(0, 0);
        // The popup is centered over the tile and kept 5dp from the screen edges. At density 3,
        // with the tile at x 900, tile width 200, popup width 600 and screen width 1080:
        // 900+100-300=700, and 700+600+15 exceeds 1080, so x becomes 1080-600-15=465. A tile at x
        // 0 gives -200, which is clamped to 15.
        int x = screenX + (view.getWidth() / 2) - (popupView.getMeasuredWidth() / 2);

        if (x + popupView.getMeasuredWidth() + AppUtils.dp2px(context, 5) > point.x) {
            x = point.x - popupView.getMeasuredWidth() - AppUtils.dp2px(context, 5);
        } else if (x < 0) {
            x = AppUtils.dp2px(context, 5);
        }
        // Places the popup fully above the tile with a 15dp gap.
        int y = screenY - popupView.getMeasuredHeight() - AppUtils.dp2px(context, 15);

        // The first call shows the popup at the computed spot. Later calls during a drag only move
        // it, and -1 keeps its current size.
        if (!popupWindow.isShowing()) {
            popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, x, y);
        } else {
            popupWindow.update(x, y, -1, -1);
        }
    }


    /**
     * 关闭浮窗
     */
    private void dismissPopup() {
        // Nulling the window makes the next showPopup rebuild the popup and all its views through
        // initPopup.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

}

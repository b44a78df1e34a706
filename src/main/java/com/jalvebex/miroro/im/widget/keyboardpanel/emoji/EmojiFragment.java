/*
 * Shows one page of emojis in a grid and turns taps and long presses into bus events. The list
 * comes from the fragment arguments, and the first item's type picks a 5-column large layout or a
 * 6-column small one. A tap posts a type-33 MessageEvent carrying the emoji. A long press opens a
 * floating preview above the item and posts a type-30 event with true, which PageSetViewPager uses
 * to lock paging. While the preview is open, dragging moves it to the item under the finger, and
 * lifting or cancelling closes it and posts false.
 */
package com.jalvebex.miroro.im.widget.keyboardpanel.emoji;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.BusProvider;
import com.jalvebex.miroro.base.bus.events.MessageEvent;
import com.jalvebex.miroro.utils.AppUtils;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.widget.emoji.Emojicon;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifDrawable;

/**
 * 表情Fragment
 */
public class EmojiFragment extends Fragment {
    private Context context;

    /**
     * Emoji list read back from the arguments in onViewCreated; it stays null when no arguments
     * were set.
     */
    private ArrayList<Emojicon> emojis;

    /**
     * Preview popup, built lazily by initPreviewPopup and dropped together with its two child
     * views by dismissPreview, so each new preview builds it again.
     */
    private PopupWindow popupWindow;
    /**
     * Popup size in pixels, converted from dp in initPreviewPopup and used by showPreview to
     * centre and clamp the popup.
     */
    private int popupWidth;
    private int popupHeight;
    /**
     * Screen width in pixels, the right-hand bound when clamping the popup's x offset.
     */
    private int screenWidth;
    private ImageView previewImage;
    private TextView descText;

    /**
     * A value of -1 means no preview is being tracked, so ACTION_MOVE is ignored until a long
     * press sets a position.
     */
    private int selectedPosition = -1;//预览表情的位置，解决同一表情重复出发预览问题
    /**
     * Allocated on the first drag and reused for every later hit test.
     */
    private Rect hitRect;//grid item边界
    private static final String KEY_EMOJI = "bundle_key";
    /**
     * Set from the first emoji's type; it also decides the popup size and the preview image size.
     */
    private boolean isLargeEmoji;//是否是大表情

    public EmojiFragment()
    {
    }

    /**
     * Stores the list as a Serializable argument, so the fragment can read it back after the
     * FragmentManager recreates it.
     */
    public static EmojiFragment newInstance(ArrayList<Emojicon> datas)
    {
        EmojiFragment emojiFragment = new EmojiFragment();
        Bundle       bundle        = new Bundle();
        bundle.putSerializable(KEY_EMOJI, datas);
        emojiFragment.setArguments(bundle);
        return emojiFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The Activity context is kept for the preview popup, which is built later, outside this
        // method.
        context = getActivity();
        return inflater.inflate(R.layout.emoji_view_layout,container,false);
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        final GridView gridView = (GridView) root.findViewById(R.id.emoji_gridView);

        Bundle bundle = getArguments();
        if(null != bundle){
            emojis = (ArrayList<Emojicon>) bundle.getSerializable(KEY_EMOJI);
        }

        // An empty or missing list leaves the grid without an adapter, but the listeners below are
        // still attached.
        if(null != emojis && emojis.size() > 0){
            Emojicon emojicon = emojis.get(0);
            isLargeEmoji = false;
            // Only the first emoji is checked. A type of "1" or "2" marks the whole page as large,
            // so a first item of type "2" gives 5 columns and large adapter cells.
            if (!KasUtil.isEmpty(emojicon.type) && (emojicon.type.equals("1") || emojicon.type.equals("2"))) {
                isLargeEmoji = true;
            }
            EmojiAdapter emojiAdapter;
            if(isLargeEmoji) {
                gridView.setNumColumns(5);
                emojiAdapter = new EmojiAdapter(getActivity(), emojis, true);
            } else {
                gridView.setNumColumns(6);
                emojiAdapter = new EmojiAdapter(getActivity(), emojis, false);
            }

            gridView.setAdapter(emojiAdapter);
        }

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Emojicon emojicon = (Emojicon) parent.getItemAtPosition(position);

                // Cells keyed "space" post nothing; every other emoji is sent on the bus as a
                // type-33 event.
                if (emojicon != null && !emojicon.key.equals("space")){
                    BusProvider.post(new MessageEvent(33, emojicon));
                }
            }
        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id){
                // Opening the preview records its position, which turns on the drag tracking in
                // the touch listener. Posting true locks the set pager so the drag does not swipe
                // pages.
                showPreview(view, position);
                BusProvider.post(new MessageEvent(30, true));
                // Returning true consumes the long press, so no click follows when the finger
                // lifts.
                return true;
            }
        });

        gridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Releasing the finger or a cancelled gesture clears the tracked item, closes the
                // preview and posts false to unlock paging.
                if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
                    //当位置操作抬起时，将预览pop移除
                    selectedPosition = -1;
                    dismissPreview();
                    BusProvider.post(new MessageEvent(30, false));
                }else if(event.getAction() == MotionEvent.ACTION_MOVE && selectedPosition != -1){
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    int touchPosition = gridView.pointToPosition(x, y);
                    // A move onto a gap, onto the same item or onto an emoji with no resource id
                    // leaves the current preview unchanged.
                    if (touchPosition == GridView.INVALID_POSITION
                            || touchPosition == selectedPosition
                            || touchPosition < 0
                            || touchPosition > emojis.size()
                            || emojis.get(touchPosition).resId == 0) {
                        return false;
                    }

                    //根据触摸的坐标判断所在GridView的Item
                    if (hitRect == null) {
                        hitRect = new Rect();
                    }

                    // The grid's children are only the cells on screen, so the cell under the
                    // finger is found by hit-testing each child's bounds in grid coordinates
                    // rather than by indexing with the adapter position.
                    View targetView = null;
                    for (int i = 0; i < gridView.getChildCount(); i++) {
                        View itemView = gridView.getChildAt(i);
                        if (itemView.getVisibility() == View.VISIBLE) {
                            itemView.getHitRect(hitRect);
                            if (hitRect.contains(x, y)) {
                                targetView = itemView;
                                break;
                            }
                        }
                    }

                    if (targetView != null) {
                        //记录本次预览的item
                        selectedPosition = touchPosition;
                        //更新预览pop
                        showPreview(targetView, touchPosition);
                    }
                }
                // Returning false lets the GridView keep handling the touch, so scrolling and
                // click and long-press detection still work.
                return false;
            }
        });
    }

    /**
     * 创建表情预览窗口
     */
    private void initPreviewPopup(){
        // The popup is built once per preview session. Its size depends on isLargeEmoji: 86 x 93
        // dp for large emojis, 73 x 80 dp for small ones.
        if(null == popupWindow){
            int width =  isLargeEmoji ? 86 : 73;
            int height = isLargeEmoji ? 93 : 80;
            popupWidth = AppUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, context);
            popupHeight = AppUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, context);
            //屏幕宽度
            screenWidth = AppUtils.getScreenSize(context).x;
            View previewView = LayoutInflater.from(context).inflate(R.layout.im_popwindow_emoji, null);
            previewImage = (ImageView) previewView.findViewById(R.id.iv_emoji);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) previewImage.getLayoutParams();
            // The preview image is square, 60 dp for large emojis and 47 dp otherwise.
            layoutParams.width = AppUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, isLargeEmoji ? 60 : 47, context);
            layoutParams.height = layoutParams.width;
            descText = (TextView) previewView.findViewById(R.id.tv_emoji_desc);
            popupWindow = new PopupWindow(previewView, popupWidth, popupHeight);
            popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.im_popow_emoji_background));
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
        }
    }

    /**
     * 显示预览的表情
     * @param targetView GridView 被触发的View
     * @param position GridView 被触发的位置
     */
    private void showPreview(View targetView ,int position){
        // Invalid positions and emojis without a resource id are ignored, so no popup is built for
        // them.
        if(targetView == null
                || position < 0
                || position >= emojis.size()
                || emojis.get(position).resId == 0){
            return;
        }
        initPreviewPopup();
        // Recording the position here covers the long-press path, which does not set it itself.
        this.selectedPosition = position;
        int[] location = new int[2];
        //获取触发位置相对屏幕的坐标
        targetView.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        int offsetX = 0;
        int offsetY = 0;

        //PopupWindow与被触发的View中心对齐
        if (popupWidth >= targetView.getWidth()) {
            offsetX = x - (popupWidth-targetView.getWidth())/2;
        } else {
            offsetX = x + (targetView.getWidth()-popupWidth)/2;
        }
        //在X轴上，处理预览与屏幕边沿的间距
        if (offsetX <= 0) {
            //当预览视图超出屏幕左边时，强行将预览视图显示到屏幕中
            offsetX = AppUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context);
        }
        // Near the right edge the popup is pulled in so that it ends 8 dp before the screen edge.
        // With screenWidth 1080 and popupWidth 200, any offsetX of 880 or more becomes 880 minus 8
        // dp.
        if (offsetX >= screenWidth - popupWidth) {
            offsetX = screenWidth - popupWidth - AppUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context);
        }
        //在Y轴上，将预览视图显示在被触发View的上方
        offsetY = y - popupHeight - AppUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, context);

        if(null != previewImage){
            // The resource is loaded as a GifDrawable so the preview animates; when null comes
            // back, the image view keeps its previous drawable.
            GifDrawable gifDrawable = GifDrawable.createFromResource(context.getResources(), emojis.get(position).resId);
            if(null != gifDrawable)
            {
                previewImage.setImageDrawable(gifDrawable);
            }
        }

        if(null != descText){
            // The description row is hidden when the emoji has no description.
            if(!KasUtil.isEmpty(emojis.get(position).description)){
                descText.setVisibility(View.VISIBLE);
                descText.setText(emojis.get(position).description);
            }else{
                descText.setVisibility(View.GONE);
            }
        }

        // The first call shows the popup. Later calls during a drag only move it, and the -1
        // values keep its current size.
        if(!popupWindow.isShowing()){
            popupWindow.showAtLocation(targetView, Gravity.NO_GRAVITY, offsetX, offsetY);
        }else{
            //更新显示的位置
            popupWindow.update(offsetX, offsetY, -1, -1);
        }
    }

    /**
     * 隐藏预览的表情
     */
    private void dismissPreview(){
        // Does nothing when no popup exists, for example on an ACTION_UP that was not preceded by
        // a long press.
        if(popupWindow != null){
            popupWindow.dismiss();
            popupWindow = null;
            previewImage = null;
            descText = null;
        }
    }
}

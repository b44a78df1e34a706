/*
 * Shows one page of emojis in a grid, reports taps to a listener, and shows a GIF preview popup on
 * long press. The page's list arrives through the fragment arguments, and its first entry's type
 * picks 5 or 6 columns. A long press shows the preview and posts VisibilityEvent(false) to lock
 * the pagers. Moving the finger while a preview is up moves the preview to the GIF cell under the
 * finger. Lifting or cancelling the touch dismisses it and posts VisibilityEvent(true).
 * pressedPosition links the long-press and touch listeners; ensurePopup builds the popup lazily
 * and dismissPreview throws it away.
 */
package tv.miroro.zues.widget.emoji.view;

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

import java.util.ArrayList;

import pl.droidsonroids.gif.GifDrawable;
import com.jalvebex.miroro.im.widget.keyboardpanel.emoji.EmojiAdapter;

import tv.miroro.zues.R;
import tv.miroro.zues.bus.RxBusHelper;
import tv.miroro.zues.utils.DeviceUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.emoji.Emoji;
import tv.miroro.zues.widget.emoji.event.VisibilityEvent;

public class EmojiFragment extends Fragment {
    /**
     * Filled from the arguments in onViewCreated; showPreview and the touch listener index into it
     * by grid position.
     */
    private ArrayList<Emoji> emojis;
    private EmojiSelectListener listener;
    /**
     * Set in onCreateView and used for the popup's sizes, its layout and GIF loading.
     */
    private Context activity;

    /**
     * Sizes in pixels, computed when the popup is built.
     */
    private int popupWidth, popupHeight, screenWidth;
    private boolean large;

    private PopupWindow popupWindow;
    private ImageView previewImage;
    private TextView previewText;

    /**
     * Grid position whose preview is showing, or -1 when none. The touch listener tracks the
     * finger only while it is not -1.
     */
    private int pressedPosition = -1;
    /**
     * Reused across move events so no Rect is allocated per event.
     */
    private Rect hitRect;

    public static EmojiFragment newInstance(ArrayList<Emoji> emojis) {
        EmojiFragment fragment = new EmojiFragment();
        Bundle bundle = new Bundle();
        // The list travels in the arguments under "bundle_key" and is read back in onViewCreated
        // rather than passed through a field.
        bundle.putSerializable("bundle_key", emojis);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();

        View rootView = inflater.inflate(R.layout.zues_emoji_icon_container, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(final View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        final GridView gridview = (GridView) rootView.findViewById(R.id.emoji_gridView);
        Bundle bundle = getArguments();
        if (bundle != null) {
            emojis = (ArrayList<Emoji>) bundle.getSerializable("bundle_key");
        }

        // An empty or missing list leaves the grid without an adapter. The column counts must
        // match the 5 and 6 used by EmojViewPager, so that its blank padding puts the backspace in
        // the last column.
        if (emojis != null && emojis.size() > 0) {
            Emoji first = emojis.get(0);
            large = false;
            if (!StringUtils.isEmpty(first.type)) {
                large = first.type.equals("1") || first.type.equals("2");
            }

            if (large) {
                gridview.setNumColumns(5);
            } else {
                gridview.setNumColumns(6);
            }
            EmojiAdapter adapter = new EmojiAdapter(getActivity(), emojis, large);
            gridview.setAdapter(adapter);
        }

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View w, int p, long id) {
                // Blank "space" cells are dropped; backspace and real emojis both go to the
                // listener, which tells them apart by value.
                Emoji emoji = (Emoji) adapterView.getItemAtPosition(p);
                if (emoji != null) {
                    if (!emoji.value.equals("space")) {
                        if (listener != null) {
                            listener.onEmojiSelected(emoji);
                        }
                    }
                }
            }
        });

        gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View w, int p, long id) {
                // Returning true consumes the long press, so no click follows it. The false event
                // locks the subscribed pagers, so the finger can move across cells without swiping
                // pages.
                showPreview(w, p);
                RxBusHelper.post2(new VisibilityEvent(false));
                return true;
            }
        });
        gridview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Release or a cancelled gesture always hides the preview and unlocks paging,
                // even when no long press happened.
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    pressedPosition = -1;
                    dismissPreview();
                    RxBusHelper.post2(new VisibilityEvent(true));
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // Tracking starts only after showPreview has set pressedPosition, that is,
                    // after a long press on a cell with a GIF.
                    if (pressedPosition != -1) {
                        int x = (int) event.getX();
                        int y = (int) event.getY();
                        int p = gridview.pointToPosition(x, y);
                        // If the finger is outside any cell or still on the same cell, nothing
                        // changes.
                        if (p == -1 || p == pressedPosition) {
                            return false;
                        }

                        // Positions come from pointToPosition over the grid's adapter, which holds
                        // this same list, so p indexes emojis directly.
                        if (p < 0 || p > emojis.size()) {
                            return false;
                        }

                        Emoji emoji = emojis.get(p);
                        // Cells without a GIF, such as blanks and the backspace, keep the current
                        // preview showing.
                        if (emoji.gifResId == 0) {
                            return false;
                        }

                        if (hitRect == null) {
                            hitRect = new Rect();
                        }

                        View view = null;
                        // Event coordinates are relative to the grid, and so are the children's
                        // hit rects. The child under the finger is therefore the one whose rect
                        // contains them, and the popup is anchored on that child.
                        for (int i = 0; i < gridview.getChildCount(); i++) {
                            View child = gridview.getChildAt(i);
                            if (child.getVisibility() == View.VISIBLE) {
                                child.getHitRect(hitRect);
                                if (hitRect.contains(x, y)) {
                                    view = child;
                                    break;
                                }
                            }
                        }
                        if (view != null) {
                            pressedPosition = p;
                            showPreview(view, p);
                        }
                    }
                }
                // Returning false lets the grid keep handling every event, including the
                // long-press detection itself.
                return false;
            }
        });
    }

    public void setListener(EmojiSelectListener listener) {
        this.listener = listener;
    }


    /**
     * Builds the popup once per preview session. dismissPreview drops it, so the next preview
     * builds it again, reading `large` as it stands then. Sizes are in dp: 86×93 with a 60 dp
     * image for large emojis, 73×80 with a 47 dp image for small ones.
     */
    private void ensurePopup() {
        if (popupWindow == null) {
            int width = large ? 86 : 73;
            int height = large ? 93 : 80;

            this.popupWidth = (int) DeviceUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, activity);
            this.popupHeight = (int) DeviceUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, activity);
            this.screenWidth = DeviceUtils.getScreenSize(activity).x;

            View layout = LayoutInflater.from(activity).inflate(R.layout.zues_emoji_icon_popwindow, null);
            previewImage = (ImageView) layout.findViewById(R.id.iv_emoji);
            LinearLayout.LayoutParams imgLp = (LinearLayout.LayoutParams) previewImage.getLayoutParams();
            imgLp.width = (int) DeviceUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, large ? 60 : 47, activity);
            imgLp.height = imgLp.width;
            previewText = (TextView) layout.findViewById(R.id.tv_emoji_desc);

            popupWindow = new PopupWindow(layout, popupWidth, popupHeight);
            popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.zues_emoji_icon_popwindow_bg));
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
        }
    }

    private void showPreview(View view, int p) {
        // Out-of-range positions and cells without a GIF show nothing and leave pressedPosition
        // unchanged.
        if (view == null || p < 0 || p >= emojis.size()) {
            return;
        }

        Emoji emoji = emojis.get(p);
        if (emoji.gifResId == 0) {
            return;
        }

        ensurePopup();
        pressedPosition = p;

        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int x = location[0], y = location[1], tmpX = 0, tmpY = 0;

        // Centres the popup over the cell. For example, a 219 px popup over a 150 px cell at x =
        // 300 starts at 300 - (69/2 = 34) = 266.
        if (popupWidth >= view.getWidth()) {
            tmpX = x - (popupWidth - view.getWidth()) / 2;
        } else {
            tmpX = x + (view.getWidth() - popupWidth) / 2;
        }

        // Keeps an 8 dp margin from both screen edges when centring would push the popup past
        // them.
        if (tmpX <= 0) {
            tmpX = (int) DeviceUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, activity);
        }
        if (tmpX >= screenWidth - popupWidth) {
            tmpX = screenWidth - popupWidth - (int) DeviceUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, activity);
        }

        // Places the popup's bottom 15 dp above the cell's top. At density 3, a 240 px popup over
        // a cell at y = 1000 goes to 1000 - 240 - 45 = 715.
        tmpY = y - popupHeight - (int) DeviceUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, activity);

        if (previewImage != null) {
            // The GIF is decoded again from its resource on every show or move.
            GifDrawable gif = GifDrawable.createFromResource(activity.getResources(), emoji.gifResId);
            if (gif != null) {
                previewImage.setImageDrawable(gif);
            }
        }

        if (previewText != null) {
            // The caption is hidden when the emoji has no title.
            if (!StringUtils.isEmpty(emoji.title)) {
                previewText.setVisibility(View.VISIBLE);
                previewText.setText(emoji.title);
            } else {
                previewText.setVisibility(View.GONE);
            }
        }

        // The first show places the popup; later moves reposition it, with -1 keeping its current
        // width and height.
        if (!popupWindow.isShowing()) {
            popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, tmpX, tmpY);
        } else {
            popupWindow.update(tmpX, tmpY, -1, -1);
        }
    }

    /**
     * Discards the popup and its views rather than keeping them hidden.
     */
    private void dismissPreview() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
            previewImage = null;
            previewText = null;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
}

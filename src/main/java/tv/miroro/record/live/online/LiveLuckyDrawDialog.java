/*
 * Shows a web page full screen in a dialog fragment, inside a container sized by percentages from
 * landVo or portraitVo and paired with a close button. onCreateView first calls initArguments,
 * which reads the arguments, captures the screen size, works out the close-button margins and
 * creates webFragment. It then picks the portrait or landscape layout, positions the close button
 * and page container, applies the mask colour and attaches webFragment. The close image and the
 * back key both dismiss the dialog. getWindowSize and reload rely on the state initArguments sets.
 */
package tv.miroro.record.live.online;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import tv.miroro.record.common.bean.PageDisplayScaleLandVo;
import tv.miroro.record.common.bean.PageDisplayScalePortraitVo;
import tv.miroro.record.common.utils.AppUtils;
import tv.miroro.record.common.widget.dialog.DialogSize;
import tv.miroro.record.common.widget.dialog.RecDialogFragment;
import tv.miroro.record.http.activity.web.WebViewFragment;
import tv.miroro.record.live.R;

public class LiveLuckyDrawDialog extends RecDialogFragment {

    /**
     * Created in initArguments from the arguments Bundle, which carries the page URL under "url".
     */
    protected WebViewFragment webFragment;

    /**
     * Only an orientation equal to 1 selects the portrait layout; any other value, including 0 and
     * the undefined default, takes the landscape branch.
     */
    private final int portraitOrientation = 1;
    private final int landOrientation = 0;
    /* 直播页面显示方向 */
    private int orientation;
    private int showClose;
    private int closeType;
    private int maskColor;
    private PageDisplayScaleLandVo landVo;
    private PageDisplayScalePortraitVo portraitVo;
    private ImageView closeImage;
    /**
     * Screen size in pixels from the app display metrics, captured in initArguments and reused for
     * both the page layout and the window size.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * Portrait close-button top margin, derived in initArguments from the space left above the
     * page.
     */
    private int closeTopMargin;
    private int closeLeftMargin;
    private int closeTopMarginLand;
    private FrameLayout pageView;
    private FrameLayout closeContainer;
    private Context context;
    private DisplayMetrics displayMetrics;

    public static LiveLuckyDrawDialog newInstance(int nOrientation, int showClose, int closeType, int maskColor, String url, PageDisplayScaleLandVo landVo, PageDisplayScalePortraitVo portraitVo) {
        LiveLuckyDrawDialog gameDialog = new LiveLuckyDrawDialog();

        Bundle arg = new Bundle();
        arg.putInt("orientation", nOrientation);
        arg.putInt("showClose", showClose);
        arg.putInt("closeType", closeType);
        arg.putInt("maskColor", maskColor);
        arg.putString("url", url);
        arg.putParcelable("landVo", landVo);
        arg.putParcelable("portraitVo", portraitVo);
        gameDialog.setArguments(arg);
        return gameDialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = null;
        // Must come first: it sets the orientation, screen size, margins and webFragment that the
        // rest of this method reads.
        initArguments();
        if (orientation == portraitOrientation) {
            view = inflater.inflate(R.layout.live_dialog_lucky_draw_port, container, false);
            closeImage = (ImageView) view.findViewById(R.id.iv_close_view);
            closeContainer = (FrameLayout) view.findViewById(R.id.fl_close_view);
            LinearLayout.LayoutParams containerParams = (LinearLayout.LayoutParams) closeContainer.getLayoutParams();
            // Layout params are changed in place on the object the view already holds, so the
            // margin applies at the next layout pass.
            containerParams.topMargin = closeTopMargin;

            pageView = (FrameLayout) view.findViewById(R.id.view_page);
            LinearLayout.LayoutParams pageLayoutParams = (LinearLayout.LayoutParams) pageView.getLayoutParams();
            if (portraitVo != null) {
                // Integer maths; on a 1080x1920 screen with heightPercent 80 and widthPercent 90
                // this gives height 1536, width 972 and top margin 192, which centres the page
                // vertically.
                pageLayoutParams.height = screenHeight * portraitVo.heightPercent / 100;
                pageLayoutParams.width = screenWidth * portraitVo.widthPercent / 100;
                pageLayoutParams.topMargin = (screenHeight * (100 - portraitVo.heightPercent) / 100) / 2;
            }
        } else {
            view = inflater.inflate(R.layout.live_dialog_lucky_draw_land, container, false);
            closeImage = (ImageView) view.findViewById(R.id.iv_close_view);
            closeContainer = (FrameLayout) view.findViewById(R.id.fl_close_view);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) closeContainer.getLayoutParams();
            layoutParams.leftMargin = closeLeftMargin;
            layoutParams.topMargin = closeTopMarginLand;

            pageView = (FrameLayout) view.findViewById(R.id.view_page);
            LinearLayout.LayoutParams pageLayoutParams = (LinearLayout.LayoutParams) pageView.getLayoutParams();
            if (landVo != null) {
                // On a 1920x1080 screen with heightPercent 90 and widthPercent 150: height 972,
                // width 1458, left margin 231, top margin 54, which centres the page.
                pageLayoutParams.height = screenHeight * landVo.heightPercent / 100;
                // width is a percentage of the page height
                pageLayoutParams.width = pageLayoutParams.height * landVo.widthPercent / 100;
                pageLayoutParams.leftMargin = (screenWidth - pageLayoutParams.width) / 2;
                pageLayoutParams.topMargin = (screenHeight - pageLayoutParams.height) / 2;
            }
        }

        // closeImage is looked up in both branches, so this listener is always attached.
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });

        // Only a non-zero maskColor is applied; 0, the default when the value is unset, keeps the
        // layout's own background.
        if (view != null && maskColor != 0) {
            view.setBackgroundColor(maskColor);
        }

        if (webFragment != null) {
            // The transparent background lets the mask colour or layout background show around the
            // web content.
            webFragment.setBackgroundColor(Color.TRANSPARENT);
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.replace(pageView.getId(), webFragment);
            ft.commitAllowingStateLoss();
        }
        // Returning true consumes the back key, which dismisses on each KeyEvent with that code,
        // down and up.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean isKeyBack = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {// 监听键盘事件
                    dismissAllowingStateLoss();
                    isKeyBack = true;
                }
                return isKeyBack;
            }
        });

        return view;
    }

    @Override
    protected DialogSize getWindowSize(int screenWidth, int screenHeight) {
        DialogSize dialogSize = new DialogSize();
        dialogSize.height = this.screenHeight;
        dialogSize.width = this.screenWidth;
        return dialogSize;
    }

    public void initArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            orientation = arguments.getInt("orientation", Configuration.ORIENTATION_UNDEFINED);
            showClose = arguments.getInt("showClose", 0);
            // Missing keys read as 0, so an unset mask colour falls through to the layout's own
            // background.
            closeType = arguments.getInt("closeType");
            maskColor = arguments.getInt("maskColor");
            landVo = arguments.getParcelable("landVo");
            portraitVo = arguments.getParcelable("portraitVo");
        }
        // Runs even without arguments, so screen metrics are always captured.
        context = AppUtils.getAppContext();
        displayMetrics = context.getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        if (portraitVo != null) {
            // One fifth of the gap above the centred page; the 1.0 forces double arithmetic so
            // (100 - 80) / 2 / 100 is 0.1 rather than 0. With a screen height of 1920 that gives
            // 38.
            closeTopMargin = (int) (1.0 * (100 - portraitVo.heightPercent) / 2 / 100 * screenHeight * 0.2);
        }
        if (landVo != null) {
            // In landscape the close button uses fixed offsets of 23dp and 21dp, converted to
            // pixels.
            closeLeftMargin = AppUtils.dpToPx(context, 23);
            closeTopMarginLand = AppUtils.dpToPx(context, 21);
        }
        // Null arguments give the child null as well, so it receives no URL.
        webFragment = WebViewFragment.newInstance(arguments);
    }

    /**
     * Reloads the embedded page; it does nothing until onCreateView has created webFragment.
     */
    public void reload () {
        if (webFragment != null) {
            webFragment.reload();
        }
    }
}

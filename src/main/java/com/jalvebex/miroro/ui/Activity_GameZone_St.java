/*
 * Screen for one game zone, chosen by the gameId extra: it shows a loading state, fetches the zone
 * over HTTP, then either fills the header, room info and panel menus or shows an empty or error
 * message. initPage runs after views are bound and calls setupLayout then loadGameZone. The
 * network callback stores the result in gameItem, which the share, download and enter-room click
 * handlers read afterward. The activity registers with BusProvider in onCreate and unregisters in
 * onDestroy, and onOffsetChanged fades the title in and the header, info and enter button out as
 * the app bar collapses.
 */
package com.jalvebex.miroro.ui;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.miroro.MiroRoTVApp;
import com.jalvebex.miroro.KasConfigManager;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.BusProvider;
import com.jalvebex.miroro.constants.DownloadNode;
import com.jalvebex.miroro.constants.GameZoneItem;
import com.jalvebex.miroro.constants.PannelItem;
import com.jalvebex.miroro.constants.ParserRet;
import com.jalvebex.miroro.myhttp.MyHttpHandler;
import com.jalvebex.miroro.myhttp.MyHttpMgr;
import com.jalvebex.miroro.myhttp.Parser_GameZoom;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.widget.MyLoadingImageView;
import com.jalvebex.miroro.widget.badge.MyBadgeView;
import com.jalvebex.miroro.widget.emanate.view.EmanateDownloadView;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import com.jalvebex.miroro.widget.menu.Menu_Live_Video;
import com.jalvebex.miroro.widget.parallax.parallaxBar.ParallaxSupportView;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity
public class Activity_GameZone_St extends AppCompatActivity implements AppBarLayout.OnOffsetChangedListener
{
    @Extra
    public String gameId;
    /**
     * Null until loadGameZone parses a response with code 0 and non-null data.
     */
    public GameZoneItem gameItem;

    @ViewById
    AppBarLayout appBarLayout;
    @ViewById
    LinearLayout areaLayout;

    @ViewById
    TextView titleText;
    @ViewById
    ImageView downloadIcon;
    @ViewById
    ImageView detailIcon;
    @ViewById
    ImageView downCenterIcon;
    @ViewById
    ParallaxSupportView parallaxView;
    @ViewById
    FrescoThumbnailView headerLogo;
    @ViewById
    ImageView headerLogoMask;

    @ViewById
    TextView roomNoText;
    @ViewById
    TextView fansNumText;
    @ViewById
    TextView gameNameText;
    @ViewById
    TextView enterButton;
    @ViewById
    NestedScrollView scrollContent;
    @ViewById
    RelativeLayout emptyLayout;
    @ViewById
    RelativeLayout emptyTopLayout;
    @ViewById
    MyLoadingImageView loadingImage;
    @ViewById
    ImageView emptyIcon;
    @ViewById
    TextView emptyText;
    @ViewById
    RelativeLayout loadingLayout;
    @ViewById
    ProgressBar loadingProgress;
    @ViewById
    ImageView liveIcon;
    @ViewById
    RelativeLayout gameInfoLayout;
    @ViewById
    LinearLayout roomInfoLayout;

    private Context context;
    /**
     * Time of the last accepted download tap in milliseconds; 0 means no tap has been accepted
     * yet.
     */
    private long lastClickTime = 0;

    private MyBadgeView badgeView = null;

    private EmanateDownloadView giftEmanateView;
    /**
     * Last vertical offset the app bar reported: 0 when fully expanded and negative as it
     * collapses.
     */
    private int scrollOffset = 0;

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        context = this;
        // Registered here and unregistered in onDestroy, so bus events reach the activity for its
        // whole lifetime.
        BusProvider.register(this);

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        BusProvider.unregister(this);
        LoginManager.getInstance().e();
    }

    @Override
    public void finish()
    {
        super.finish();
        KasUtil.a(context, false);
    }

    @AfterViews
    void initPage()
    {
        // If the application has not finished initializing, the page closes before any layout or
        // network work starts.
        if(!MiroRoTVApp.mbInited)
        {
            finish();
            return;
        }
        setupLayout();
        loadGameZone();
    }

    private void setupLayout()
    {
        // Registers for collapse offsets so onOffsetChanged can drive the fade effects.
        appBarLayout.addOnOffsetChangedListener(this);
        giftEmanateView = (EmanateDownloadView) findViewById(R.id.giftEmanateLayout);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) emptyTopLayout.getLayoutParams();
        Point point = KasUtil.d(context);
        int appBarHeight = appBarLayout.getHeight();
        // Places the empty block with topMargin (point.y + app bar height - block height) / 2; for
        // example 1600, 400 and 200 give (1600 + 400 - 200) / 2 = 900 pixels.
        params.topMargin = (point.y + appBarHeight - emptyTopLayout.getHeight()) / 2;
        emptyTopLayout.setLayoutParams(params);
        showLoadingState();
    }

    /**
     * show loading state
     */
    public void showLoadingState()
    {
        // The empty container is shown while the app bar and scroll content are hidden;
        // showGameZone later reverses all four.
        emptyLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);
        appBarLayout.setVisibility(View.GONE);
        scrollContent.setVisibility(View.GONE);
        // The icon, image and text are changed only when loadingImage was found in the layout.
        if (loadingImage != null)
        {
            emptyIcon.setVisibility(View.GONE);
            loadingImage.setVisibility(View.VISIBLE);
            emptyText.setText(getString(R.string.str_dialog_loading_content));
            emptyText.setVisibility(View.GONE);
        }
    }

    public void resetBadge()
    {
        if (badgeView != null)
        {
            // The badge is zeroed and hidden; when no badge exists, nothing happens.
            badgeView.setText("0");
            badgeView.hide();
        }
    }

    /**
     * show gift animation
     */
    @UiThread
    public void showGiftAnimation()
    {
        if (giftEmanateView != null)
        {
            if (headerLogo != null)
            {
                // Screen coordinates of headerLogo become the start point and those of
                // downCenterIcon the end point passed to giftEmanateView.
                int[] intStart = new int[2];
                int[] intEnd = new int[2];
                headerLogo.getLocationOnScreen(intStart);
                downCenterIcon.getLocationOnScreen(intEnd);
                giftEmanateView.a(intStart[0], intStart[1], intEnd[0], intEnd[1]);
            }
            String userHeader = "";
            // Only when KasConfigManager's j is set does the view receive an image derived from
            // gameItem.d, sized to headerLogo's measured width and height, before
            // giftEmanateView.a() is called.
            if (KasConfigManager.getInstance().j != null)
            {
                userHeader = KasUtil.q(gameItem.d);
                giftEmanateView.a(userHeader, headerLogo.getMeasuredWidth(), headerLogo.getMeasuredHeight());
                giftEmanateView.a();
            }
        }
    }

    //load game zone
    private void loadGameZone()
    {
        // When KasUtil.a() returns false, no request is made and the no-network message is shown
        // instead.
        if (KasUtil.a())
            MyHttpMgr.getInstance().getGameZone(new MyHttpHandler()
            {
                @Override
                public void a()
                {

                }

                @Override
                public void a(String content, JSONObject response)
                {
                    // Responses arriving after the activity starts finishing are dropped, so views
                    // of a closing screen are not touched.
                    if (isFinishing())
                        return;
                    ParserRet retInfo = Parser_GameZoom.a(response);
                    // Success means code 0 with non-null data; anything else shows the message
                    // carried in the parsed result.
                    if (retInfo.code == 0 && retInfo.data != null)
                    {
                        gameItem = (GameZoneItem) retInfo.data;
                        KasUtil.t(gameItem.d);
                        //create area layout
                        ArrayList<PannelItem> pannelList = gameItem.q;
                        if (pannelList != null && pannelList.size() > 0)
                        {
                            // Each menu gets index i; null entries are skipped but still use up
                            // their index, so indices match positions in the list.
                            for (int i = 0; i < pannelList.size(); i++)
                            {
                                PannelItem pannelItem = pannelList.get(i);
                                if (pannelItem == null)
                                    continue;
                                // This local shadows the field of the same name; the qualified
                                // Activity_GameZone_St.this.areaLayout below is the container.
                                Menu_Live_Video areaLayout = new Menu_Live_Video(context, i);
                                areaLayout.a(gameId);
                                // A menu is added to the container only if a(pannelItem) returns
                                // true.
                                if (areaLayout.a(pannelItem))
                                    Activity_GameZone_St.this.areaLayout.addView(areaLayout);
                            }
                            // The zone is shown once the list is non-empty, even if no menu was
                            // added.
                            showGameZone(gameItem);
                        }
                        else
                            showError(getString(R.string.str_nodata));
                    }
                    else
                        showError(retInfo.message);
                }

                @Override
                public void a(int errCode, String content)
                {
                    // Any HTTP error shows the generic no-data text, not the error code or
                    // content.
                    if (isFinishing())
                        return;
                    showError(getString(R.string.str_nodata));
                }
            }, gameId);
        else
            showError(getString(R.string.s_no_available_network));
    }

    public void showGameZone(GameZoneItem gameItem)
    {
        // Binds the data first, then swaps the loading state for the content views.
        bindGameZone(gameItem);
        emptyLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        appBarLayout.setVisibility(View.VISIBLE);
        scrollContent.setVisibility(View.VISIBLE);
    }

    private void bindGameZone(GameZoneItem item)
    {
        titleText.setText(item.b);
        parallaxView.a(false, new String[]{item.c});
        final String smallLogo = item.d;
        final String logoCachePath = KasUtil.h(smallLogo);
        headerLogo.loadImage(smallLogo, logoCachePath,R.drawable.game_default_header_icon);
        gameNameText.setText(item.b);
        liveIcon.setVisibility(item.p?View.VISIBLE:View.GONE);

        // When KasUtil.p(item.l) is true, both the enter button and room info are hidden;
        // otherwise the room number is shown, plus the formatted fans count only when item.o is
        // positive.
        if (KasUtil.p(item.l))
        {
            enterButton.setVisibility(View.GONE);
            roomInfoLayout.setVisibility(View.GONE);
        }
        else
        {
            enterButton.setVisibility(View.VISIBLE);
            roomInfoLayout.setVisibility(View.VISIBLE);
            roomNoText.setText(context.getString(R.string.game_zone_room_no, item.l));
            if (item.o > 0)
            {
                fansNumText.setVisibility(View.VISIBLE);
                fansNumText.setText(getString(R.string.home_main_fans, KasUtil.f(String.valueOf(item.o))));
            }
            else
                fansNumText.setVisibility(View.GONE);
        }

        // The download icon is visible only when KasUtil.p(item.f) is false; item.f also becomes
        // the download node's g field in onDownloadClick.
        if (KasUtil.p(item.f))
        {
            downloadIcon.setVisibility(View.GONE);
        }
        else
        {
            downloadIcon.setVisibility(View.VISIBLE);
        }
    }

    public void showError(String msg)
    {
        showEmptyState(msg);
    }

    /**
     * show empty state
     */
    public void showEmptyState(String msg)
    {
        // Only the progress bar, icon and text change; emptyLayout and loadingLayout stay visible
        // from showLoadingState, so the message appears in the same area.
        loadingProgress.setVisibility(View.GONE);
        loadingLayout.setBackgroundResource(R.drawable.default_top_bg);
        if (loadingImage != null)
        {
            emptyIcon.setVisibility(View.VISIBLE);
            emptyIcon.setImageResource(R.drawable.unknow_icon);
            loadingImage.setVisibility(View.GONE);
            emptyText.setText(msg);
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    @Click
    public void onMessageClick()
    {
        KasUtil.l(this);
        resetBadge();
    }

    @Click
    public void onShareClick()
    {
        KasUtil.b(context, gameItem.h, gameItem.b);
    }

    @Click
    public void onDownloadClick()
    {
        // Taps within 500 ms of the last accepted one are ignored: with lastClickTime 1000, a tap
        // at 1300 is dropped (300 < 500) and one at 1600 is accepted.
        long now = System.currentTimeMillis();
        if (lastClickTime <= 0 || now - lastClickTime >= 500)
        {
            lastClickTime = now;
            DownloadNode node = new DownloadNode();
            node.b = gameItem.i;
            node.d = gameItem.b;
            node.c = gameItem.d;
            node.g = gameItem.f;
            // The file name appends .apk to node.d, which holds gameItem.b, so a b of "Zone" gives
            // "Zone.apk"; that name then feeds KasUtil.B for node.l.
            node.k = node.d + ".apk";
            node.n = gameItem.k;

            node.l = KasUtil.B(node.k);
            // The callback passed here triggers showGiftAnimation, which Activity_GameZone_St_
            // posts with a delay.
            KasUtil.a(context, node, new KasUtil.cbShowAnim()
            {
                @Override
                public void a()
                {
                    showGiftAnimation();
                }
            });
        }
    }

    @Click
    public void onBackClick()
    {
        finish();
    }

    @Click
    public void onEnterRoomClick()
    {
        // Does nothing before the zone loads or when KasUtil.p(gameItem.l) is true, the same case
        // in which bindGameZone hid the enter button.
        if (gameItem != null && !KasUtil.p(gameItem.l))
        {
            KasUtil.a(this, gameItem.l, gameItem.n, gameItem.m);
        }
    }


    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset)
    {
        scrollOffset = verticalOffset;
        int totalOffset = appBarLayout.getTotalScrollRange();
        // The ratio is 0 when fully expanded and 1 when fully collapsed; with a range of 400 and
        // an offset of -300 it is 0.75, giving the title alpha 0.75 and the other views 0.25.
        float ratio = Math.abs(verticalOffset) / (float) totalOffset;
        setTitleAlpha(ratio);
        setGameInfoAlpha(1 - ratio);
        setEnterButtonAlpha(1 - ratio);
        setHeaderAlpha(1 - ratio);
    }

    private void setTitleAlpha(float ratio)
    {
        ViewHelper.setAlpha(titleText,ratio);
    }

    private void setGameInfoAlpha(float ratio)
    {
        ViewHelper.setAlpha(gameInfoLayout,ratio);
    }

    private void setEnterButtonAlpha(float ratio)
    {
        // At alpha 0.3 or below the button stops taking clicks, so in the 0.25 example it cannot
        // be tapped.
        if(ratio<=0.3F)
            enterButton.setClickable(false);
        else
            enterButton.setClickable(true);
        ViewHelper.setAlpha(enterButton, ratio);
    }
    
    private void setHeaderAlpha(float ratio)
    {
        // The logo and its mask always receive the same alpha, so they fade together.
        ViewHelper.setAlpha(headerLogo,ratio);
        ViewHelper.setAlpha(headerLogoMask,ratio);
    }
}

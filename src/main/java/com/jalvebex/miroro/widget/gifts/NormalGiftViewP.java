/*
 * Builds a bottom-anchored gift panel with two tabs over a two-page pager, tracks the item picked
 * on each page, and sends that item to the room when the present button is pressed. The
 * constructor inflates and wires the views through initView. applyLayout must then pick room or
 * non-room mode, which creates the two pages, before setGiftList or setGiftData can fill them.
 * Page listeners write the per-tab selection fields that the present click reads. The send,
 * balance-refresh and onShow paths all re-read the cached balance and pocket JSON from
 * PrefsManager to redraw.
 */
package com.jalvebex.miroro.widget.gifts;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.support.v4.view.PagerAdapter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.parser.GiftParser;
import com.jalvebex.miroro.network.JsonCallback;
import com.jalvebex.miroro.network.RequestManager;
import com.jalvebex.miroro.constants.DaojuItem;
import com.jalvebex.miroro.constants.GiftData;
import com.jalvebex.miroro.constants.RoomGift;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.prefs.PrefsManager;
import com.jalvebex.miroro.toolkit.analytics.EventTracker;
import com.jalvebex.miroro.player.VideoPlayer;
import com.jalvebex.miroro.widget.menu.KasBaseMenuView;

import java.util.ArrayList;

import org.json.JSONObject;

import tv.miroro.zues.utils.NetworkUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.viewpager.KasViewPager;

/**
 * 礼物选择与赠送面板
 */
public class NormalGiftViewP extends KasBaseMenuView
{
    /**
     * Row and scroll views reported by the non-room pages on selection; the present click uses
     * them to scroll the picked item back on screen.
     */
    LinearLayout giftRowLayout, daojuRowLayout;
    private View giftSelectedView, daojuSelectedView;
    private Button presentButton;
    /**
     * The gift index starts at 0 but the daoju index starts at -1. Until a page listener reports a
     * pick, the present click's selectedIndex >= 0 check fails for page 1, and page 0 sends
     * nothing while selectedGift is still null.
     */
    private int giftSelectedIndex = 0, daojuSelectedIndex = -1;
    private HorizontalScrollView daojuScrollView, giftScrollView;
    /**
     * Both flags keep these defaults until applyLayout overwrites them. roomMode decides which
     * page classes exist and whether the row and scroll fields are used at all.
     */
    private boolean roomMode = true;
    private boolean landscape = true;
    private KasViewPager viewPager;
    /**
     * Pager pages in adapter order. Index 0 is the page the gift tab shows and index 1 the page
     * the daoju tab shows. The present click picks its selection fields by this index.
     */
    public ArrayList<BaseGiftView> pages;
    DaojuView daojuView;
    GiftsView giftsView;
    private VerticalRoomGiftView<DaojuItem> roomDaojuView;
    private VerticalRoomGiftView<RoomGift> roomGiftView;
    private GiftPagerAdapter pagerAdapter = null;
    private RelativeLayout daojuTab, giftTab;
    private TextView daojuTabText, giftTabText;
    /**
     * Screen width in pixels, taken once in initView, used as the right edge when checking whether
     * the picked item is visible.
     */
    private int screenWidth;

    /**
     * Called from the present click after the login check and the selection checks pass, and
     * before the send request starts.
     */
    public interface OnGiftClickListener
    {
        /**
         * giftIconUrl comes from whichever item type is selected, RoomGift or DaojuItem. Other types
         * are not reported.
         */
        void onGiftSelected(View selectedView, String giftIconUrl);
    }

    private OnGiftClickListener listener;

    public void setContext(Context context)
    {
        this.hostContext = context;
    }

    public NormalGiftViewP(Context context)
    {
        this(context, null);
    }

    public NormalGiftViewP(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public void setGiftClickListener(OnGiftClickListener listener)
    {
        this.listener = listener;
    }

    /**
     * Every constructor ends here, so the views are inflated and wired on construction. The pages
     * only exist after applyLayout.
     */
    public NormalGiftViewP(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public View contentView;

    /**
     * Must run before setGiftList and setGiftData, which dereference the page views created here.
     * In room mode the pager is 165dp tall and page 0 is roomDaojuView, page 1 roomGiftView.
     * Otherwise it is 101dp tall with giftsView first and daojuView second, both told the
     * orientation. It appends to pages and only then attaches the adapter, so the pager sees both
     * pages at once.
     */
    public void applyLayout(boolean land, boolean room)
    {
        roomMode = room;
        landscape = land;
        RelativeLayout.LayoutParams lm = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
        if (roomMode)
        {
            lm.height = NetworkUtils.dpToPx(hostContext, 165.0F);
            roomDaojuView = new VerticalRoomGiftView<>(hostContext);
            roomGiftView = new VerticalRoomGiftView<>(hostContext);
            pages.add(roomDaojuView);
            pages.add(roomGiftView);
        } else
        {
            lm.height = NetworkUtils.dpToPx(hostContext, 101.0F);
            daojuView = new DaojuView(hostContext);
            giftsView = new GiftsView(hostContext);
            pages.add(giftsView);
            pages.add(daojuView);
            giftsView.setPortrait(!landscape);
            daojuView.setPortrait(!landscape);
        }
        // The height was changed on the existing params object, so setting it back is what asks
        // the pager to lay out again.
        viewPager.setLayoutParams(lm);
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Selects page 0 and marks the gift tab text yellow. The null check covers calls after
     * onDetachedFromWindow has cleared viewPager.
     */
    public void showGiftTab()
    {
        if (viewPager != null)
        {
            viewPager.setCurrentItem(0);
        }
        giftTabText.setTextColor(getResources().getColor(R.color.kas_yellow));
        daojuTabText.setTextColor(getResources().getColor(R.color.download_content_color));
    }

    /**
     * Selects page 1 and swaps the two tab colours.
     */
    public void showDaojuTab()
    {
        if (viewPager != null)
        {
            viewPager.setCurrentItem(1);
        }
        giftTabText.setTextColor(getResources().getColor(R.color.download_content_color));
        daojuTabText.setTextColor(getResources().getColor(R.color.kas_yellow));
    }

    /**
     * Inflates the layout only if rootView is still null and wires the listeners only once,
     * guarded by initialized. onDetachedFromWindow does not reset that flag, so a later call does
     * not rebuild the references it clears.
     */
    public void initView(Context context)
    {
        this.hostContext = context;
        if (rootView == null) rootView = LayoutInflater.from(getContext()).inflate(R.layout.noraml_send_gift_view_p, null, false);
        if (!initialized)
        {
            initialized = true;
            screenWidth = NetworkUtils.getScreenSize(getContext()).x;
            contentView = rootView.findViewById(R.id.content);
            viewPager = (KasViewPager) rootView.findViewById(R.id.gift_kasvp);
            // The pager is left unlocked, so the user can swipe between the two pages as well as
            // tapping the tabs.
            viewPager.setLocked(false);
            daojuTab = (RelativeLayout) rootView.findViewById(R.id.tab_daoji_all);
            giftTab = (RelativeLayout) rootView.findViewById(R.id.tab_gift_all);
            daojuTabText = (TextView) rootView.findViewById(R.id.tv_daoju);
            daojuTab.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    showDaojuTab();
                }
            });
            // Both tab text views must be found before the showGiftTab call further down, which
            // sets the colour of each.
            giftTabText = (TextView) rootView.findViewById(R.id.tv_gift);
            giftTab.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    showGiftTab();
                }
            });
            // The adapter reads this list live. It stays empty until applyLayout adds the pages.
            pages = new ArrayList<>();
            pagerAdapter = new GiftPagerAdapter();
            balanceText = (TextView) rootView.findViewById(R.id.tvMyMiroRoBi);
            rechargeText = (TextView) rootView.findViewById(R.id.recharge);
            rechargeText.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // 点击充值按钮 去充值页
                    String requestUrl = RequestManager.getUrl(4);
                    // uid stays null unless the host is a VideoPlayer. In that case it is the room
                    // creator's uid, passed into the recharge URL.
                    String uid;
                    if (hostContext instanceof VideoPlayer)
                    {
                        uid = ((VideoPlayer) hostContext).getPlayInfo().getRoomInfo().creatorUid;
                    } else
                    {
                        uid = null;
                    }
                    String url = LoginHelper.buildUrl(requestUrl, uid);
                    Navigator.openH5(getContext(), url, getContext().getString(R.string.str_ownmoney_title));
                    EventTracker.reportRecharge(getContext(), "16", landscape);
                }
            });
            presentButton = (Button) rootView.findViewById(R.id.btn_present);
            presentButton.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Login parameters are only built when the host is a VideoPlayer. checkLogin
                    // gets null otherwise, and the rest of the click runs only if it returns true.
                    String params = null;
                    if (hostContext instanceof VideoPlayer)
                    {
                        params = LoginHelper.buildJsonString(((VideoPlayer) hostContext).getPlayInfo().getRoomInfo().creatorUid
                                , new Object[]{"_fromView", "16", "_fromPos", "11"});
                    }
                    if (LoginHelper.checkLogin(hostContext, params))
                    {
                        Object selected = null;
                        int selectedIndex = 0;
                        HorizontalScrollView scrollView = null;
                        LinearLayout rowLayout = null;
                        View selectedView = null;
                        // Page 1 reads the daoju selection fields and page 0 the gift fields. In
                        // room mode rowLayout and scrollView stay null, so the scroll step below
                        // is skipped. Any other current page leaves selected null, and nothing is
                        // sent.
                        if (viewPager != null && viewPager.getCurrentItem() == 1)
                        {
                            if (!roomMode)
                            {
                                rowLayout = daojuRowLayout;
                                scrollView = daojuScrollView;
                            }
                            selectedIndex = daojuSelectedIndex;
                            selected = selectedDaoju;
                            selectedView = daojuSelectedView;
                        } else if (viewPager != null && viewPager.getCurrentItem() == 0)
                        {
                            if (!roomMode)
                            {
                                rowLayout = giftRowLayout;
                                scrollView = giftScrollView;
                            }
                            selectedIndex = giftSelectedIndex;
                            selected = selectedGift;
                            selectedView = giftSelectedView;
                        }
                        if (selectedIndex >= 0 && selected != null && selectedView != null)
                        {
                            if (!roomMode)
                            {
                                // location receives the screen x and y of the picked child. Only x
                                // is compared against 0 and screenWidth.
                                int[] location = new int[2];
                                if (rowLayout != null && rowLayout.getChildAt(selectedIndex) != null)
                                {
                                    rowLayout.getChildAt(selectedIndex).getLocationOnScreen(location);
                                    //判断选中view是否在屏幕内
                                    if (location[0] >= 0 && location[0] <= screenWidth)
                                    {
                                        //无需滚动
                                    } else
                                    {
                                        // Assumes equal-width children. For example, a row
                                        // measured at 1000 px with 10 children gives 100 px per
                                        // item (integer division), so index 7 scrolls the row to x
                                        // = 700.
                                        int x = selectedIndex * (rowLayout.getMeasuredWidth() / rowLayout.getChildCount());
                                        scrollView.scrollTo(x, 0);
                                    }
                                }
                            }
                            if (listener != null)
                            {
                                if (selected instanceof RoomGift)
                                    listener.onGiftSelected(selectedView, ((RoomGift) selected).mIcon);
                                else if (selected instanceof DaojuItem)
                                    listener.onGiftSelected(selectedView, ((DaojuItem) selected).mIcon);
                            }
                            // The room creator's uid goes with either request. It is null when the
                            // host is not a VideoPlayer.
                            String uid = null;
                            if (hostContext instanceof VideoPlayer)
                            {
                                uid = ((VideoPlayer) hostContext).getPlayInfo().getRoomInfo().creatorUid;
                            }
                            if (selected instanceof RoomGift)
                            {
                                // Only a RoomGift whose type is "1" is sent, and only when
                                // giftData and its room are set. Any other case shows the
                                // str_getnewversion toast instead.
                                if ("1".equals(((RoomGift) selected).type) && giftData != null && giftData.room != null)
                                {
                                    RequestManager.getInstance().sendRoomGift(new JsonCallback()
                                    {
                                        @Override
                                        public void onStart()
                                        {

                                        }

                                        @Override
                                        public void onSuccess(String results, JSONObject jsonObject)
                                        {
                                            // Once the request returns, the pocket JSON cached in
                                            // PrefsManager is parsed again and the list is redrawn
                                            // with retLevelUp set to true. A parse exception is
                                            // caught, which leaves the list as it was.
                                            if (null != hostContext
                                                    && !((VideoPlayer) hostContext).isFinishing())
                                            {
                                                String giftStr = PrefsManager.getInstance().getPocketJson();
                                                JSONObject objGifts = null;
                                                try
                                                {
                                                    objGifts = new JSONObject(giftStr);
                                                } catch (Exception e)
                                                {
                                                    e.printStackTrace();
                                                }
                                                if (objGifts != null)
                                                {
                                                    ArrayList<RoomGift> tempListGift = GiftParser.parseGifts(objGifts);
                                                    setGiftList(tempListGift, true);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure(int errorCode, String message)
                                        {

                                        }
                                    }, ((RoomGift) selected).type, ((RoomGift) selected).itemId, giftData.room, uid);
                                } else
                                {
                                    Toast.makeText(hostContext, R.string.str_getnewversion, Toast.LENGTH_SHORT).show();
                                }
                            } else if (selected instanceof DaojuItem)
                            {
                                // A DaojuItem is sent with its numeric id turned into a string.
                                // Without giftData.room nothing happens and no message is shown.
                                if (giftData != null && giftData.room != null)
                                {
                                    RequestManager.getInstance().sendDaojuItem(new JsonCallback()
                                    {
                                        @Override
                                        public void onStart()
                                        {

                                        }

                                        @Override
                                        public void onSuccess(String results, JSONObject jsonObject)
                                        {
                                            if (null != hostContext
                                                    && !((VideoPlayer) hostContext).isFinishing())
                                            {
                                                // The balance shown is read again from PrefsManager,
                                                // not from the response.
                                                String currency = PrefsManager.getInstance().getPoint();
                                                showBalance(currency);
                                            }
                                        }

                                        @Override
                                        public void onFailure(int errorCode, String message)
                                        {
                                            if (null != hostContext
                                                    && !((VideoPlayer) hostContext).isFinishing())
                                            {

                                                // Error 1027 opens the recharge screen, passing
                                                // whether the activity is locked to portrait. Error
                                                // 1026 shows the server's message if it is
                                                // non-empty. Other codes are ignored.
                                                if (errorCode == 1027)
                                                {
                                                    boolean portrait = ((Activity) hostContext).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                                                    Navigator.startRecharge(hostContext, LoginHelper.buildJsonString("_fromView", "16", "portrait", portrait));
                                                } else if (errorCode == 1026)
                                                {
                                                    if (!StringUtils.isEmpty(message))
                                                    {
                                                        ToastUtils.show(hostContext, message);
                                                    }
                                                }
                                            }
                                        }

                                    }, giftData.room, "" + ((DaojuItem) selected).id, uid);
                                }
                            }
                        }
                    }
                }
            });
            // Runs before applyLayout has added pages, so at this point it only sets the initial
            // tab colours.
            showGiftTab();
            // The panel fills the width and sits at the bottom of this layout. Its height wraps
            // the content.
            RelativeLayout.LayoutParams lpView = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lpView.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            this.addView(rootView, lpView);
            // Above the panel lies its mask: a touch there hides the panel.
            maskView = new View(context);
            maskView.setOnClickListener(this);
            RelativeLayout.LayoutParams lpMask = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The mask fills the space above R.id.content and reports clicks to this view's own
            // onClick.
            lpMask.addRule(RelativeLayout.ABOVE, R.id.content);
            this.addView(maskView, lpMask);
        }
    }

    /**
     * Set only by setGiftData with a non-null value. Its room field is required by both send
     * requests.
     */
    public GiftData giftData;

    /**
     * Draws the cached pocket list first. An empty string, or JSON that fails to parse, sends a
     * null list to setGiftList. The balance refresh request only starts if a cached balance
     * exists.
     */
    public void loadData()
    {
        String balanceTotal = PrefsManager.getInstance().getPoint();
        ArrayList<RoomGift> tempListGift = null;
        String giftStr = PrefsManager.getInstance().getPocketJson();
        JSONObject objGifts = null;
        if (!TextUtils.isEmpty(giftStr))
        {
            try
            {
                objGifts = new JSONObject(giftStr);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        if (objGifts != null)
            tempListGift = GiftParser.parseGifts(objGifts);
        setGiftList(tempListGift, false);
        if (balanceTotal != null)
        {
            // The cached balance is shown at once, so the panel is never blank while the refresh
            // is in flight.
            showBalance(balanceTotal);
            RequestManager.getInstance().refreshBalance(new JsonCallback()
            {
                @Override
                public void onStart()
                {

                }

                @Override
                public void onSuccess(String results, JSONObject jsonObject)
                {
                    // contentView is checked because onDetachedFromWindow clears it and
                    // showBalance uses it. This stops a late response from drawing into a detached
                    // panel.
                    if (null != hostContext
                            && !((VideoPlayer) hostContext).isFinishing()
                            && contentView != null)
                    {
                        String currency = PrefsManager.getInstance().getPoint();
                        // An empty or null balance after the refresh keeps the figure already
                        // shown instead of blanking it.
                        if (currency != null && currency.length() > 0)
                        {
                            showBalance(currency);
                        }
                        String giftStr = PrefsManager.getInstance().getPocketJson();
                        JSONObject objGifts = null;
                        // Unlike the first read, giftStr is not checked for emptiness here. A null
                        // or empty value makes the parse throw, the exception is caught, and the
                        // list is left unchanged.
                        try
                        {
                            objGifts = new JSONObject(giftStr);
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        if (objGifts != null)
                        {
                            ArrayList<RoomGift> tempListGift = GiftParser.parseGifts(objGifts);
                            setGiftList(tempListGift, false);
                        }
                    }
                }

                @Override
                public void onFailure(int errorCode, String message)
                {

                }
            });
        }
    }

    private TextView balanceText, rechargeText;

    /**
     * Appends two spaces and the balance to the account_balance label, then styles only the
     * balance part at 12dp in colour ff7d01. For example, with a 4-character label and balance
     * "120", both spans cover indexes 6 to 9. It needs contentView to still be set.
     */
    public void showBalance(String balance)
    {
        String strMyMiroRoBi = hostContext.getString(R.string.account_balance);
        SpannableStringBuilder ssb = new SpannableStringBuilder(strMyMiroRoBi).append("  ").append(balance);
        ssb.setSpan(new AbsoluteSizeSpan(NetworkUtils.dpToPx(hostContext, 12.0F)), strMyMiroRoBi.length() + 2, ssb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(contentView.getResources().getColor(R.color.ff7d01)), strMyMiroRoBi.length() + 2, ssb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        if (balanceText != null)
            balanceText.setText(ssb);
    }

    @Override
    public void onShow()
    {
        // Every time the panel is shown, the cached list and balance are redrawn and a new refresh
        // starts.
        super.onShow();
        loadData();
    }

    @Override
    public void onHide()
    {
        super.onHide();
    }

    /**
     * Pocket items go to page 1. In room mode the listener is attached and setData is called only
     * the first time; after roomGiftView reports hasData, later calls use updateData. In non-room
     * mode the listener is replaced on every call, and retLevelUp is passed straight to setItems.
     */
    public void setGiftList(ArrayList<RoomGift> gifts, boolean retLevelUp)
    {
        if (roomMode)
        {
            if (roomGiftView.hasData)
            {
                roomGiftView.updateData(gifts);
            } else
            {
                roomGiftView.setOnItemListener(new VerticalRoomGiftView.OnItemListener()
                {
                    // An empty list hides the daoju tab and moves to page 0, so the user is not
                    // left on a hidden tab.
                    @Override
                    public void onEmpty()
                    {
                        daojuTab.setVisibility(View.GONE);
                        showGiftTab();
                    }

                    @Override
                    public void onNotEmpty()
                    {
                        daojuTab.setVisibility(View.VISIBLE);
                    }

                    // Picks on this page fill the daoju selection fields, which the present click
                    // reads when page 1 is current.
                    @Override
                    public void onItemSelected(View view, Object gift, int pos)
                    {
                        selectedDaoju = gift;
                        daojuSelectedIndex = pos;
                        daojuSelectedView = view;
                    }
                });
                roomGiftView.setData(gifts);
            }
        } else
        {
            daojuView.setListener(new DaojuView.DaojuListener()
            {
                @Override
                public void onEmpty()
                {
                    daojuTab.setVisibility(View.GONE);
                    showGiftTab();
                }

                @Override
                public void onLoadStart()
                {
                    daojuTab.setVisibility(View.VISIBLE);
                }

                // Also keeps the row and scroll view of the pick for the scroll step in the
                // present click.
                @Override
                public void onSelectionChanged(Object gift, int pos, View view, LinearLayout rowLayout, HorizontalScrollView scrollView)
                {
                    selectedDaoju = gift;
                    daojuSelectedIndex = pos;
                    daojuSelectedView = view;
                    daojuRowLayout = rowLayout;
                    daojuScrollView = scrollView;
                }
            });
            daojuView.setItems(gifts, retLevelUp);
        }
    }

    /**
     * Hold the item object each page listener reports. The present click tests them against
     * RoomGift and DaojuItem to choose the request.
     */
    private Object selectedGift = null, selectedDaoju = null;

    /**
     * A null argument is ignored and the previous giftData is kept. In room mode giftData.gifts
     * fills page 0 (roomDaojuView), and its picks set selectedGift. In non-room mode the whole
     * object goes to giftsView.
     */
    public void setGiftData(GiftData giftData)
    {
        if (giftData != null)
        {
            this.giftData = giftData;
            if (roomMode)
            {
                roomDaojuView.setOnItemListener(new VerticalRoomGiftView.OnItemListener()
                {
                    @Override
                    public void onEmpty()
                    {

                    }

                    @Override
                    public void onNotEmpty()
                    {

                    }

                    @Override
                    public void onItemSelected(View view, Object gift, int pos)
                    {
                        selectedGift = gift;
                        giftSelectedIndex = pos;
                        giftSelectedView = view;
                    }
                });
                roomDaojuView.setData(this.giftData.gifts);
            } else
            {
                giftsView.setListener(new GiftsView.GiftsListener()
                {
                    @Override
                    public void onSelectionChanged(Object gift, int pos, View view, LinearLayout rowLayout, HorizontalScrollView scrollView)
                    {
                        selectedGift = gift;
                        giftSelectedIndex = pos;
                        giftSelectedView = view;
                        giftRowLayout = rowLayout;
                        giftScrollView = scrollView;
                    }
                });
                // The listener is attached before the data so that selections reported while
                // loading are not missed.
                giftsView.setGiftData(giftData);
            }
        }
    }

    /**
     * Drops the references to views, pages, data and the listener so they can be freed with the
     * window. Async callbacks that run later find contentView null, and loadData's refresh checks
     * for that.
     */
    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        giftRowLayout = null;
        daojuRowLayout = null;
        daojuScrollView = null;
        giftScrollView = null;
        daojuTabText = null;
        giftTabText = null;
        balanceText = null;
        rechargeText = null;
        presentButton = null;
        giftData = null;
        daojuTab = null;
        giftTab = null;
        giftSelectedView = null;
        daojuSelectedView = null;
        listener = null;
        contentView = null;
        viewPager = null;
        // The list is cleared before its reference is dropped, so the page views are released even
        // if something else still holds the list.
        if (pages != null)
        {
            pages.clear();
            pages = null;
        }
        selectedGift = null;
        selectedDaoju = null;
        pagerAdapter = null;
        daojuView = null;
        giftsView = null;
        roomDaojuView = null;
        roomGiftView = null;
    }

    /**
     * Serves the views in pages directly. Each page is its own key object, which is why
     * isViewFromObject compares identities.
     */
    private class GiftPagerAdapter extends PagerAdapter
    {

        @Override
        public int getCount()
        {
            // With no pages, or after detach, the count is 0 and the pager shows nothing.
            return pages == null ? 0 : pages.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1)
        {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            if (pages != null)
            {
                // Removes the page view itself. The page stays in pages, so it can be added back
                // later.
                container.removeView(pages.get(position));
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            BaseGiftView giftView = null;
            if (pages != null)
            {
                giftView = pages.get(position);
                // The page is inserted at child index 0 of the container and returned as the key.
                // It returns null if pages was already cleared.
                container.addView(giftView, 0);
            }
            return giftView;
        }

    }
}

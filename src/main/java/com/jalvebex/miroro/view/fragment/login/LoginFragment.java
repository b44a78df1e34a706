/*
 * Builds the first login screen: a swipeable three-page image guide with a row of dot indicators,
 * a transparent title bar, an agreement line whose tail opens a web page, and icon views whose
 * clicks all go to this fragment as listener. newInstance packs the options into arguments and
 * onCreate reads them, so createView can rely on isFromStart and canGoBack being set by then. The
 * inner adapter and the page-change listener share the guide views and the dot array by index. A
 * DismissDialogEvent from the bus clears the logging-in flag and hides the loading view.
 * onDestroyView unregisters from the bus and drops the pager and dot references.
 */
package com.jalvebex.miroro.view.fragment.login;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.model.event.message.DismissDialogEvent;
import com.jalvebex.miroro.network.RequestManager;
import com.jalvebex.miroro.prefs.Navigator;

import java.util.ArrayList;

import tv.miroro.zues.bus.RxBusHelper;
import com.hwangjr.rxbus.annotation.Subscribe;
import tv.miroro.zues.utils.Logger;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.systemBar.StatusBarUtils;
import tv.miroro.zues.widget.kpswitch.util.KeyboardUtil;
import tv.miroro.zues.widget.spanny.MyClickableSpan;
import com.jalvebex.miroro.widget.spanny.Spanny;
import tv.miroro.zues.widget.spanny.MyLinkMovementMethod;

/**
 * 登录初始页面
 */
public class LoginFragment extends BaseLoginFragment {
    /**
     * Hosting activity, taken in onCreate; it stays null until then, and both createView and the
     * link's click handler use it.
     */
    private Context context = null;
    private boolean isFromStart = false;//是否启动时用户没登录时的登录
    private String jsonStr = null;//跳转相关json数据
    private ViewPager guidePager = null;
    /**
     * The three inflated guide pages; pager position i shows guideViews.get(i), and the adapter
     * hands out these same view objects.
     */
    private ArrayList<View> guideViews = null;
    /**
     * One dot per guide page, indexed like guideViews; the dot whose index equals the selected
     * page shows loginguide_p and all others show loginguide_n.
     */
    private ImageView pageIndicators[] = null;

    /**
     * A null or empty json_str or phonenum is not put in the bundle, so reading it back yields
     * null; these key strings must match the ones onCreate reads, including the lowercase-f
     * "isfromStart".
     */
    public static LoginFragment newInstance(String json_str, boolean isFromStart, String phonenum, boolean canGoback) {
        LoginFragment loginfrag = new LoginFragment();
        Bundle args = new Bundle();
        args.putBoolean("isfromStart", isFromStart);
        args.putBoolean("canGoBack", canGoback);
        if (!StringUtils.isEmpty(json_str)) {
            args.putString("json_str", json_str);
        }
        if (!StringUtils.isEmpty(phonenum)) {
            args.putString("phonenum", phonenum);
        }
        loginfrag.setArguments(args);
        return loginfrag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this.getActivity();
        // Without arguments the fields keep their defaults: not from start, no jump data, and
        // canGoBack as the base class left it.
        Bundle args = getArguments();
        if (args != null) {
            jsonStr = args.getString("json_str");
            isFromStart = args.getBoolean("isfromStart");
            canGoBack = args.getBoolean("canGoBack");
        }
        RxBusHelper.register(this);

        Logger.debug("LoginFragment", "View_UserLogin onCreate");
    }


    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View vLogin = inflater.inflate(R.layout.fragment_login_new, container, false);
        guideViews = new ArrayList<View>();
        // Guide pages are inflated without a parent because the pager adds them itself in
        // instantiateItem; a view that already had a parent would make that addView throw.
        View vGuide = inflater.inflate(R.layout.guide_item, null);
        ImageView iv = (ImageView) vGuide.findViewById(R.id.iv_guide);
        iv.setImageResource(R.drawable.loginguide1);
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        guideViews.add(vGuide);

        vGuide = inflater.inflate(R.layout.guide_item, null);
        iv = (ImageView) vGuide.findViewById(R.id.iv_guide);
        iv.setImageResource(R.drawable.loginguide2);
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        guideViews.add(vGuide);

        vGuide = inflater.inflate(R.layout.guide_item, null);
        iv = (ImageView) vGuide.findViewById(R.id.iv_guide);
        iv.setImageResource(R.drawable.loginguide3);
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        guideViews.add(vGuide);

        // Sized from the list, so adding a fourth page here gives a fourth dot with no other
        // change.
        pageIndicators = new ImageView[guideViews.size()];
        guidePager = (ViewPager) vLogin.findViewById(R.id.guidePages);
        LinearLayout indicatorLayout = (LinearLayout) vLogin.findViewById(R.id.viewGroup);
        for (int i = 0; i < pageIndicators.length; i++) {
            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Margins are raw pixels, so each dot gets 10 px on either side whatever the screen
            // density.
            lp.setMargins(10, 0, 10, 0);
            imageView.setLayoutParams(lp);
            // The pager opens on page 0, so the first dot starts in the selected look.
            if (i == 0) {
                imageView.setBackgroundResource(R.drawable.loginguide_p);
            } else {
                imageView.setBackgroundResource(R.drawable.loginguide_n);
            }
            pageIndicators[i] = imageView;
            indicatorLayout.addView(pageIndicators[i]);

        }
        //添加事件监听
        guidePager.setAdapter(new GuidePagerAdapter());
        guidePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < pageIndicators.length; i++) {
                    if (i == position) {
                        pageIndicators[i].setBackgroundResource(R.drawable.loginguide_p);
                    } else {
                        pageIndicators[i].setBackgroundResource(R.drawable.loginguide_n);
                    }
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        Logger.debug("LoginFragment", "init() <-----");
        // Clicks on the screen's root view are also sent to this fragment.
        vLogin.getRootView().setOnClickListener(this);
        // The status-bar offset applies whenever the screen opens at startup, and otherwise only
        // on KitKat (API 19) or later; a non-startup open on API 18 leaves the title where the
        // layout puts it.
        boolean isTrans = isFromStart ? true : Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

        if (isTrans) {
            int statusH = StatusBarUtils.getStatusBarHeight(context);
            View rlTitle = vLogin.findViewById(R.id.rl_title);
            // The title's margin params are edited in place; the view is not laid out yet, so the
            // top margin equal to the status bar height takes effect on its first layout.
            ViewGroup.MarginLayoutParams tLP = (ViewGroup.MarginLayoutParams) rlTitle.getLayoutParams();
            tLP.setMargins(0, statusH, 0, 0);
        }

        RelativeLayout rlTitle = (RelativeLayout) vLogin.findViewById(R.id.rltitle);
        View vLine = vLogin.findViewById(R.id.title_bottom_line);
        vLine.setVisibility(View.GONE);
        TextView tv_title = (TextView) vLogin.findViewById(R.id.tittle_name);
        tv_title.setVisibility(View.GONE);
        rlTitle.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
        ImageView iv_back = (ImageView) vLogin.findViewById(R.id.back_icon);
        // The back arrow is shown and clickable only when canGoBack was passed in; otherwise it is
        // removed from the layout.
        if (canGoBack) {
            iv_back.setImageResource(R.drawable.title_view_white_back_n);
            iv_back.setVisibility(View.VISIBLE);
            iv_back.setOnClickListener(this);
        } else {
            iv_back.setVisibility(View.GONE);
        }
        TextView tv_privecy = (TextView) vLogin.findViewById(R.id.tv_agreement);
        Spanny itb = new Spanny();
        ForegroundColorSpan star = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.star_like));
        itb.appendSpan(context.getResources().getString(R.string.login_agree), star);
        itb.append(" ");
        // Offset where the link text begins, taken after the prefix and the space; if the prefix
        // were 4 characters, length is 5 and the clickable span covers 5 up to 5 plus the link
        // text's length.
        int length = itb.length();
        final String txt = context.getResources().getString(R.string.login_agreement);
        itb.append(txt);
        MyClickableSpan.ClickableData privecyUrl = new MyClickableSpan.ClickableData(txt, ContextCompat.getColor(context, R.color.color_107f96), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the address RequestManager returns for code 14 in an in-app web page
                // titled with the agreement text.
                String url = RequestManager.getUrl(14);
                Navigator.openH5(context, url, context.getResources().getString(R.string.login_agreement));
            }
        });
        MyClickableSpan cs2 = new MyClickableSpan(context, privecyUrl);
        cs2.setUnderline(true);
        // INCLUSIVE_EXCLUSIVE makes the span grow over text inserted at its start but not over
        // text inserted at its end.
        itb.setSpan(cs2, length, itb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // The movement method is what delivers touches to the MyClickableSpan. setMovementMethod
        // makes a TextView focusable, so setFocusable(false) must come after it.
        tv_privecy.setMovementMethod(MyLinkMovementMethod.getInstance());
        tv_privecy.setFocusable(false);
        tv_privecy.setText(itb);
        // Each login icon and the register link use this fragment as their click listener.
        View vSina = vLogin.findViewById(R.id.sina_icon);
        vSina.setOnClickListener(this);
        View vQQ = vLogin.findViewById(R.id.qq_icon);
        vQQ.setOnClickListener(this);
        View vWechat = vLogin.findViewById(R.id.wechat_icon);
        vWechat.setOnClickListener(this);
        View vPhone = vLogin.findViewById(R.id.phone_icon);
        vPhone.setOnClickListener(this);
        View tvRegist = vLogin.findViewById(R.id.tv_regist);
        tvRegist.setOnClickListener(this);
        RxBusHelper.register(this);

        Logger.debug("LoginFragment", "init() ----->");
        return vLogin;
    }


    @Override
    public void onDestroyView() {
        // Unregistering first means no bus event arrives while the view is being torn down.
        RxBusHelper.unregister(this);
        KeyboardUtil.hideKeyboard(getActivity());
        super.onDestroyView();
        // Dropping the pager and the dots lets the destroyed view tree be collected while the
        // fragment instance itself lives on.
        guidePager = null;
        if (pageIndicators != null) {
            for (int i = 0, size = pageIndicators.length; i < size; i++) {
                pageIndicators[i] = null;
            }
        }
        pageIndicators = null;
    }

    @Subscribe
    public void onDismissDialog(DismissDialogEvent event) {
        loggingIn = false;
        showLoading(false);
    }

    /**
     * Serves the prebuilt guide views directly, with no recycling; each page's key object is its
     * own view, which isViewFromObject compares by identity.
     */
    private class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Zero pages when the list is absent.
            return guideViews != null ? guideViews.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Keeps the default result, so notifyDataSetChanged never moves or removes existing
            // pages.
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            // Out-of-range positions are ignored instead of making get throw.
            if (guideViews != null && position >= 0 && position < guideViews.size()) {
                ((ViewPager) container).removeView(guideViews.get(position));
            }
        }

        @Override
        public Object instantiateItem(View container, int position) {
            Object o;
            // For an out-of-range position, a new empty RelativeLayout is returned without being
            // added to the pager.
            if (guideViews != null && position >= 0 && position < guideViews.size()) {
                ((ViewPager) container).addView(guideViews.get(position));
                o = guideViews.get(position);
            } else {
                o = new RelativeLayout(context);
            }
            return o;
        }

        @Override
        public void restoreState(Parcelable savedState, ClassLoader loader) {
        }

        /**
         * No adapter state is saved, and restoreState ignores whatever it is given.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void finishUpdate(View container) {
        }
    }
}

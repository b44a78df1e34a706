/*
 * A full-screen photo viewer for one timeline post. initView inflates a layout holding an inner
 * photo pager, a title bar (avatar, nickname, subscribe button, more menu) and a bottom bar (post
 * text, comment, like, share). bindTimeLine, setPicList and setAdapter then fill it. initView must
 * run before setCurrentItem, setAdapter or bindTimeLine, because those use views that only
 * initView looks up. Page changes update a shared current index, which the extra button and the
 * more menu use to pick a photo URL. Like and subscribe send requests through MyHttpMgr, and on
 * success they flip flags on the bound TimeLine and refresh the bars.
 */
package com.jalvebex.miroro.widget.photoview;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.events.MessageEvent;
import com.jalvebex.miroro.constants.TimeLine;
import com.jalvebex.miroro.myhttp.MyHttpHandler;
import com.jalvebex.miroro.myhttp.MyHttpMgr;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.utils.ShareUtils;
import com.jalvebex.miroro.view.UiCommons;
import com.jalvebex.miroro.view.dialog.dynamics.DynamicsOperationDialog;
import com.jalvebex.miroro.widget.goodview.GoodView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.hades.model.ShareInfo;
import tv.miroro.zues.bus.RxBusHelper;
import tv.miroro.zues.utils.AppUtils;
import tv.miroro.zues.utils.FormatUtils;
import tv.miroro.zues.utils.KasLog;
import tv.miroro.zues.utils.T;
import tv.miroro.zues.utils.Utils;
import tv.miroro.zues.utils.systemBar.SystemBarUtil;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.Resize;
import com.jalvebex.miroro.view.dialog.PicOperateDialog;
import tv.miroro.zues.widget.viewpager.KasViewPager;

/**
 * Serves as the page listener of the inner pager and as the single click handler for every bar
 * button, choosing the action by view id in onClick.
 */
public class DynamicPhotoViewPager extends PhotoViewPager implements ViewPager.OnPageChangeListener, View.OnClickListener
{

    private Context mContext;
    private View mRootView;
    private TimeLine mTimeLine;
    /**
     * Origin tag read from the "_fromView" key of the data info JSON. "22" moves the title bar
     * down and "32" makes the comment button post a bus event instead of opening the detail
     * screen.
     */
    private String mFromView = "";
    /**
     * Raw JSON string passed unchanged to the share, subscribe and like requests. It stays empty
     * until setTypeDataInfo receives a non-empty value.
     */
    private String mDataInfo = "";
    private RelativeLayout mLayoutShowContent;
    private TextView mTextShow;
    private ImageView mIconShow;
    private KasViewPager mViewPager;
    private List<String> mPhotoList;
    private TextView mIndexView;
    /**
     * True while the title and bottom bars are visible. animateExpand flips it and bindTimeLine
     * resets it to true.
     */
    private boolean mExpanded = true;
    private LinearLayout mBottomLayout;
    private TextView mContentLayout;
    private TextView mCommentLayout;
    private TextView mLikeLayout;
    private GoodView mGoodView;
    private TextView mShareLayout;
    private RelativeLayout mTitleView;
    private FrescoThumbnailView mUserIcon;
    private TextView mUserName;
    private TextView mSubscribed;
    private ImageView mMoreOperation;
    private ItemClickListener mItemClickListener;
    private BackClickListener mBackClickListener;
    /**
     * Set once by initView so the layout is inflated at most once. onAttachedToWindow also checks
     * it before looking the pager up again.
     */
    private boolean isInitializeView = false;
    /**
     * Index into mPhotoList of the page on screen. It is not bounded by the list, so every reader
     * compares it with the list size first.
     */
    private int mCurIndex = 0;

    /**
     * Each constructor only keeps the context; no child views exist until initView is called.
     */
    public DynamicPhotoViewPager(Context context)
    {
        super(context);
        mContext = context;
    }

    public DynamicPhotoViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
    }

    public DynamicPhotoViewPager(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Drops the view references on detach; onAttachedToWindow finds the pager again if the
        // layout was already inflated.
        mRootView = null;
        mViewPager = null;
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Before initView there is nothing to find, so the lookup only runs once the layout exists
        // and the pager reference was cleared.
        if (isInitializeView && mViewPager == null)
        {
            mRootView = this;
            mViewPager = (KasViewPager) findViewById(R.id.vp_photoview);
        }
    }

    /**
     * This method will be invoked when the current page is scrolled, either as part
     * of a programmatically initiated smooth scroll or a user initiated touch scroll.
     *
     * @param position             Position index of the first page currently being displayed.
     *                             Page position+1 will be visible if positionOffset is nonzero.
     * @param positionOffset       Value from [0, 1) indicating the offset from the page at position.
     * @param positionOffsetPixels Value in pixels indicating the offset from position.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {

    }

    /**
     * This method will be invoked when a new page becomes selected. Animation is not
     * necessarily complete.
     *
     * @param position Position index of the new selected page.
     */
    @Override
    public void onPageSelected(int position)
    {
        // Stores the position for the extra and more-menu buttons, then shows an "n/total"
        // counter. For example, position 2 in a five-photo list shows "3/5". With zero or one
        // photo the counter is hidden.
        mCurIndex = position;
        if (!Utils.isEmptyList(mPhotoList)
                && mPhotoList.size() > 1)
        {
            mIndexView.setVisibility(View.VISIBLE);
            mIndexView.setText((position + 1) + "/" + mPhotoList.size());
        }
        else
        {
            mIndexView.setVisibility(View.GONE);
        }
    }

    /**
     * Called when the scroll state changes. Useful for discovering when the user
     * begins dragging, when the pager is automatically settling to the current page,
     * or when it is fully stopped/idle.
     *
     * @param state The new scroll state.
     * @see ViewPager#SCROLL_STATE_IDLE
     * @see ViewPager#SCROLL_STATE_DRAGGING
     * @see ViewPager#SCROLL_STATE_SETTLING
     */
    @Override
    public void onPageScrollStateChanged(int state)
    {

    }

    /**
     * Lets callers skip initView when the layout is already inflated.
     */
    public boolean isInitialized()
    {
        return isInitializeView;
    }

    /**
     * Inflates the layout once; later calls return without doing anything. The context argument is
     * also cast to FragmentActivity by the extra-button handler, so it must be one or that click
     * throws.
     */
    public void initView(Context context)
    {
        if (!isInitializeView)
        {
            isInitializeView = true;
            // With this view as root, inflate attaches the layout and returns this view itself.
            // mRootView therefore refers to this pager, and its layout params come from the
            // parent, so the view needs a parent before this call.
            mRootView = inflate(context, R.layout.view_dynamic_photoview, this);
            ViewGroup.LayoutParams params = mRootView.getLayoutParams();
            // Makes this view fill its parent by changing the params object in place.
            params.width = LayoutParams.MATCH_PARENT;
            params.height = LayoutParams.MATCH_PARENT;
            mLayoutShowContent = (RelativeLayout) mRootView.findViewById(R.id.rl_show_content);
            mLayoutShowContent.setOnClickListener(this);
            mTextShow = (TextView) mRootView.findViewById(R.id.tv_show);
            mIconShow = (ImageView) mRootView.findViewById(R.id.iv_show);
            mViewPager = (KasViewPager) mRootView.findViewById(R.id.vp_photoview);
            // Keeps mCurIndex and the counter in step with swipes.
            mViewPager.addOnPageChangeListener(this);
            ImageView extra = (ImageView) mRootView.findViewById(R.id.iv_extra);
            extra.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Skips the action when no list is set or the index is past its end, for
                    // example index 3 in a three-item list. The item listener hears about the URL
                    // before the check for an empty URL.
                    if (mPhotoList != null
                            && mPhotoList.size() > mCurIndex)
                    {
                        String url = mPhotoList.get(mCurIndex);
                        if (mItemClickListener != null)
                        {
                            mItemClickListener.onItemClick(url);
                        }
                        if (!Utils.isEmpty(url))
                        {
                            // Opens the picture operations dialog on the activity's fragment
                            // manager. An empty URL shows the download-failure toast instead.
                            PicOperateDialog.newInstance(url)
                                    .show(((FragmentActivity) context).getSupportFragmentManager(), "picOperateDialog");
                        }
                        else
                        {
                            T.show(mContext, mContext.getString(R.string.zues_str_download_fail));
                        }
                    }
                }
            });

            mIndexView = (TextView) mRootView.findViewById(R.id.tv_pic_index);
            mBottomLayout = (LinearLayout) mRootView.findViewById(R.id.ll_bottom_view);
            mContentLayout = (TextView) mRootView.findViewById(R.id.tv_content);
            // Lets long post text scroll inside its own TextView.
            mContentLayout.setMovementMethod(ScrollingMovementMethod.getInstance());
            mCommentLayout = (TextView) mRootView.findViewById(R.id.tv_comment);
            mLikeLayout = (TextView) mRootView.findViewById(R.id.tv_like);
            mShareLayout = (TextView) mRootView.findViewById(R.id.tv_share);
            mShareLayout.setText(R.string.share_str);
            mTitleView = (RelativeLayout) mRootView.findViewById(R.id.rl_titile);
            mUserIcon = (FrescoThumbnailView) mRootView.findViewById(R.id.iv_icon);
            mUserName = (TextView) mRootView.findViewById(R.id.tv_nickname);
            mMoreOperation = (ImageView) mRootView.findViewById(R.id.iv_more_operation);
            mSubscribed = (TextView) mRootView.findViewById(R.id.tv_suscribe);
            // Every bar button shares this class's onClick, which chooses the action by view id.
            mSubscribed.setOnClickListener(this);
            mMoreOperation.setOnClickListener(this);
            mCommentLayout.setOnClickListener(this);
            mShareLayout.setOnClickListener(this);
            mLikeLayout.setOnClickListener(this);
            mUserIcon.setOnClickListener(this);
            mUserName.setOnClickListener(this);
        }
    }

    /**
     * Needs initView first. The counter is refreshed directly because the pager does not report
     * onPageSelected when the position is unchanged.
     */
    public void setCurrentItem(int position)
    {
        mCurIndex = position;
        mViewPager.setCurrentItem(position);
        updatePageIndex(position);
    }

    public PagerAdapter getAdapter()
    {
        // Null before initView and while detached.
        return mViewPager != null ? mViewPager.getAdapter() :
                null;
    }

    /**
     * mViewPager is null before initView, so this must come after it.
     */
    public void setAdapter(PagerAdapter adapter)
    {
        mViewPager.setAdapter(adapter);
    }

    /**
     * The list is kept by reference and only read for its size and URLs. The counter and URL
     * lookups assume its order matches the adapter's pages.
     */
    public void setPicList(List<String> photoList)
    {
        mPhotoList = photoList;
    }

    /**
     * Returns true only when this view is shown and a back listener is set. The listener decides
     * what closing means.
     */
    public boolean dispatchBackPressed()
    {
        boolean handled = false;
        if (isShown() && mBackClickListener != null)
        {
            mBackClickListener.onBackClick();
            handled = true;
        }
        return handled;
    }

    /**
     * Same counter rule as onPageSelected: "n/total" for more than one photo, hidden otherwise.
     */
    private void updatePageIndex(int index)
    {
        if (!Utils.isEmptyList(mPhotoList)
                && mPhotoList.size() > 1)
        {
            mIndexView.setVisibility(View.VISIBLE);
            mIndexView.setText((index + 1) + "/" + mPhotoList.size());
        }
        else
        {
            mIndexView.setVisibility(View.GONE);
        }
    }

    public void setItemClickListener(ItemClickListener listener)
    {
        mItemClickListener = listener;
    }

    public void setBackClickListner(BackClickListener listener)
    {
        mBackClickListener = listener;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Avatar and nickname both open the author's profile; nothing happens when no post or
            // creator is bound.
            case R.id.iv_icon:
            case R.id.tv_nickname:
            {
                if (mTimeLine != null && mTimeLine.mCreator != null)
                {
                    Navigator.showUserProfile(mContext, null, null, mTimeLine.mCreator.mUid, null, false);
                }
                break;
            }
            case R.id.iv_more_operation:
            {
                // Needs a bound post, a context and a valid current index. The dialog gets the
                // post, the current photo URL and the fixed arguments 2 and 0.
                if (mTimeLine != null && mContext != null
                        && mPhotoList != null && mPhotoList.size() > mCurIndex)
                {
                    String picUrl = mPhotoList.get(mCurIndex);
                    DynamicsOperationDialog moreOperDialog = DynamicsOperationDialog.newInstance(mTimeLine, 2, picUrl, 0);
                    moreOperDialog.show(((FragmentActivity) mContext).getSupportFragmentManager(), "PhotoMoreOperationDialog");
                    // The dialog can ask to close the viewer; the viewer is only hidden while it
                    // is still shown.
                    moreOperDialog.setCloseViewPageInterface(new DynamicsOperationDialog.CloseViewPageInterface()
                    {
                        @Override
                        public void closeViewPage()
                        {
                            if (isShown())
                            {
                                DynamicPhotoViewPager.this.setVisibility(GONE);
                            }
                        }
                    });
                }
                break;
            }
            case R.id.tv_comment:
            {
                // Hides the viewer first. With origin "32", a bus event with code 48 is posted;
                // any other origin opens the timeline detail screen.
                setVisibility(View.GONE);
                if (mFromView.equals("32"))
                {
                    RxBusHelper.post(new MessageEvent(48, null));
                }
                else
                {
                    Navigator.openTimelineDetail(mContext, mTimeLine, null, true);
                }

                break;
            }
            case R.id.tv_like:
                like();
                break;
            case R.id.tv_share:
            {
                if (mTimeLine != null)
                {
                    // Builds the share payload from the author's avatar and nickname and the post
                    // text. Null or empty text becomes an empty string before formatting. Share
                    // type "8" goes both into the payload and into the ShareUtils call.
                    ShareInfo shareInfo = new ShareInfo();
                    shareInfo.mThumbnail = mTimeLine.mCreator.mAvatar;
                    String shareContent = mTimeLine.mContent;
                    if (Utils.isEmpty(shareContent))
                    {
                        shareContent = "";
                    }
                    shareInfo.mContent = String.format(mContext.getString(R.string.share_timeline_content), shareContent);
                    shareInfo.mTargetKey = mTimeLine.mId;
                    shareInfo.mShareType = "8";
                    shareInfo.mTitle = String.format(mContext.getString(R.string.share_timeline_title), mTimeLine.mCreator.mNickName);
                    ShareUtils.share(mContext,
                            "8",
                            mTimeLine.mId,
                            shareInfo, mDataInfo, false);
                }
                break;
            }
            case R.id.tv_suscribe:
            {
                // A request is only sent while not subscribed, so taps after a successful
                // subscribe do nothing.
                if (mTimeLine != null
                        && !mTimeLine.mIsSubscribed)
                {
                    MyHttpMgr.getInstance().subscribe(new MyHttpHandler()
                    {
                        @Override
                        public void onStart()
                        {

                        }

                        @Override
                        public void onSuccess(String rawData, JSONObject responseObject)
                        {
                            // Responses that arrive after the view is detached are dropped.
                            if (ViewCompat.isAttachedToWindow(DynamicPhotoViewPager.this))
                            {
                                if (responseObject == null)
                                {
                                    // A null body counts as a failure with code -1 and an empty
                                    // message, which onSubscribeResult replaces with the default
                                    // failure text.
                                    onFailure(-1, "");
                                }
                                else
                                {
                                    int code = responseObject.optInt("code", -1);
                                    String msg = responseObject.optString("message", "");
                                    // Code 0 means success. The button is updated first, then the
                                    // flag flips to true, since the request is only sent while it
                                    // is false.
                                    if (code == 0)
                                    {
                                        onSubscribeResult(true, -1, null);
                                        mTimeLine.mIsSubscribed = !mTimeLine.mIsSubscribed;
                                    }
                                    else
                                    {
                                        onFailure(code, msg);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(int errorNo, String strMsg)
                        {
                            if (ViewCompat.isAttachedToWindow(DynamicPhotoViewPager.this)
                                    || isShown())
                            {
                                onSubscribeResult(false, errorNo, strMsg);
                            }
                        }
                    }, null, mTimeLine.mCreator.mUid, mDataInfo);
                }
                break;
            }
            case R.id.rl_show_content:
            {
                // Swaps the toggle label between two strings and hides or shows both bars.
                // mExpanded itself is flipped inside animateExpand.
                if (mExpanded)
                {
                    mTextShow.setText(mContext.getString(R.string.zues_launch));
                    mTitleView.setVisibility(View.GONE);
                    mBottomLayout.setVisibility(View.GONE);
                }
                else
                {
                    mTextShow.setText(mContext.getString(R.string.zues_reduce));
                    mTitleView.setVisibility(View.VISIBLE);
                    mBottomLayout.setVisibility(View.VISIBLE);
                }
                animateExpand(mExpanded);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Gives feedback only while shown. Success switches the button to the already-subscribed text
     * and background. Error 401 starts login, and other errors show the server message or the
     * default failure text.
     */
    public void onSubscribeResult(boolean success, int errorNo, String strMsg)
    {
        if (isShown())
        {
            if (success)
            {
                mSubscribed.setText(R.string.like_already);
                mSubscribed.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.zues_888888_selector));
                T.showRes(mContext, R.string.subscribe_success);
            }
            else
            {
                if (errorNo == 401)
                {
                    KasUtil.startLogin(mContext, null);
                }
                else
                {
                    if (Utils.isEmpty(strMsg))
                    {
                        strMsg = mContext.getString(R.string.subscribe_failed);
                    }
                    T.show(mContext, strMsg);
                }
            }
        }
    }

    /**
     * Turns the arrow icon 0 to 180 degrees when collapsing and 180 to 360 when expanding, over
     * 300 ms. Fill-after keeps the end pose, so the arrow is back upright after every second tap.
     * The state flips only when the icon exists, so before initView mExpanded stays unchanged.
     */
    private void animateExpand(boolean expanded)
    {
        if (mIconShow != null)
        {
            RotateAnimation animation = null;
            if (expanded)
            {
                animation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
            }
            else
            {
                animation = new RotateAnimation(180, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
            }
            animation.setDuration(300);
            animation.setFillEnabled(true);
            animation.setFillAfter(true);
            mIconShow.startAnimation(animation);
            if (expanded)
            {
                mExpanded = false;
            }
            else
            {
                mExpanded = true;
            }
        }
    }

    public void setTypeDataInfo(String dataInfo)
    {
        KasLog.log("DynamicPhotoViewPager", "datainfo: " + dataInfo);
        if (!Utils.isEmpty(dataInfo))
        {
            // The raw string is kept even if it fails to parse. In that case mFromView keeps its
            // previous value, and null or empty input leaves both fields unchanged.
            mDataInfo = dataInfo;
            try
            {
                JSONObject obj = new JSONObject(dataInfo);
                mFromView = obj.optString("_fromView", "");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        // Origin "22" moves the title bar down by SystemBarUtil.getSystemBarHeight. This is
        // skipped if initView has not run yet.
        if (mFromView.equals("22"))
        {
            if (mTitleView != null)
            {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTitleView.getLayoutParams();
                lp.topMargin = SystemBarUtil.getSystemBarHeight(mContext);
                mTitleView.setLayoutParams(lp);
            }
        }
    }

    public void adjustForNavigationBar(Activity activity)
    {
        // only when the window content is laid out behind the navigation bar
        if ((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION) != 0)
        {
            // The bottom bar and the toggle both get a bottom margin of
            // SystemBarUtil.getSystemBarHeight. Views not yet inflated are skipped.
            if (mBottomLayout != null)
            {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)
                        mBottomLayout.getLayoutParams();
                lp.bottomMargin = SystemBarUtil.getSystemBarHeight(mContext);
                mBottomLayout.setLayoutParams(lp);
            }
            if (mLayoutShowContent != null)
            {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)
                        mLayoutShowContent.getLayoutParams();
                lp.bottomMargin = SystemBarUtil.getSystemBarHeight(mContext);
                mLayoutShowContent.setLayoutParams(lp);
            }
        }
    }


    /**
     * Needs initView first and a post with a non-null creator. It resets the expand state so each
     * newly bound post starts with both bars visible.
     */
    public void bindTimeLine(TimeLine timeLine)
    {
        mTimeLine = timeLine;
        // Loads the avatar at half of Resize.avatar.size in each dimension.
        UiCommons.loadImage(mUserIcon, timeLine.mCreator.mAvatar, Resize.avatar.size / 2, Resize.avatar.size / 2);
        mUserName.setText(timeLine.mCreator.mNickName);

        // State -1 hides the subscribe button but keeps its space, because it uses INVISIBLE
        // rather than GONE.
        if (timeLine.mSubscribedState == -1)
        {
            mSubscribed.setVisibility(INVISIBLE);
        }
        else
        {
            mSubscribed.setVisibility(VISIBLE);
            if (timeLine.mIsSubscribed)
            {
                mSubscribed.setText(R.string.like_already);
                mSubscribed.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.zues_888888_selector));
            }
            else
            {
                mSubscribed.setText(R.string.zues_to_subscribe);
                mSubscribed.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.zues_00a699_selector));
            }
        }

        if (Utils.isEmpty(timeLine.mContent))
        {
            mContentLayout.setVisibility(View.GONE);
        }
        else
        {
            mContentLayout.setVisibility(View.VISIBLE);
            // The 11sp size is converted to pixels before being passed to buildContentText.
            mContentLayout.setText(KasUtil.buildContentText(mContext, timeLine.mContent, (int) AppUtils.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11.0f, mContext)));
        }

        if (timeLine.mReplyCount > 0)
        {
            // For a reply count above zero the count is formatted; zero or less shows the
            // empty-comments string.
            mCommentLayout.setText(FormatUtils.formatCount("" + timeLine.mReplyCount));
        }
        else
        {
            mCommentLayout.setText(mContext.getString(R.string.dynamics_header_comments_empty));
        }
        mTextShow.setText(mContext.getString(R.string.zues_reduce));
        // Clearing the animation drops the fill-after rotation, so the arrow returns to its
        // unrotated pose to match mExpanded being true.
        mIconShow.clearAnimation();
        mTitleView.setVisibility(View.VISIBLE);
        mBottomLayout.setVisibility(View.VISIBLE);
        mExpanded = true;

        updateLikeView(mTimeLine);
    }

    /**
     * Gives feedback only while shown. Success floats a "+1" GoodView over the given view, and
     * failure handling matches onSubscribeResult.
     */
    public void onLikeResult(boolean success, View view, int errorNo, String strMsg)
    {
        if (isShown())
        {
            if (success)
            {
                if (view != null)
                {
                    GoodView goodView = new GoodView(view.getContext());
                    goodView.setText("+1");
                    goodView.show(view);
                }
            }
            else
            {
                if (errorNo == 401)
                {
                    KasUtil.startLogin(mContext, null);
                }
                else
                {
                    if (Utils.isEmpty(strMsg))
                    {
                        strMsg = mContext.getString(R.string.subscribe_failed);
                    }
                    T.show(mContext, strMsg);
                }
            }
        }
    }

    public void updateLikeView(TimeLine timeLine)
    {
        if (timeLine != null)
        {
            // A liked post gets the red icon. A count above zero is formatted, while zero shows
            // the like title string.
            int drawable = timeLine.mIsLiked ? R.drawable.zues_dynamics_bottom_like_red : R.drawable.zues_dynamics_bottom_like_normal;
            mLikeLayout.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);

            long likeCount = timeLine.mLikeCount;
            if (likeCount > 0)
            {
                mLikeLayout.setText(FormatUtils.formatCount(String.valueOf(likeCount)));
            }
            else
            {
                mLikeLayout.setText(R.string.like_message_title);
            }
        }
    }

    /**
     * A request is only sent while not liked, so there is no unlike path.
     */
    public void like()
    {
        if (mTimeLine != null && !mTimeLine.mIsLiked)
        {
            MyHttpMgr.getInstance().likeTimeLine(mTimeLine.mId, new MyHttpHandler()
            {
                @Override
                public void onStart()
                {

                }

                @Override
                public void onSuccess(String rawData, JSONObject responseObject)
                {
                    if (ViewCompat.isAttachedToWindow(DynamicPhotoViewPager.this))
                    {
                        if (responseObject == null)
                        {
                            // A null body becomes a failure with a null message, which
                            // onLikeResult replaces with the default failure text.
                            onFailure(-1, null);
                        }
                        else
                        {
                            int code = responseObject.optInt("code", -1);
                            String msg = responseObject.optString("message", "");
                            if (code == 0)
                            {
                                // Updates the post locally on success, flipping the flag to true
                                // and raising the count, for example from 12 to 13, then shows
                                // "+1" and redraws the like button.
                                mTimeLine.mIsLiked = !mTimeLine.mIsLiked;
                                mTimeLine.mLikeCount++;
                                onLikeResult(true, mLikeLayout, -1, null);
                                updateLikeView(mTimeLine);
                            }
                            else
                            {
                                onFailure(code, msg);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(int errorNo, String strMsg)
                {
                    if (ViewCompat.isAttachedToWindow(DynamicPhotoViewPager.this)
                            || isShown())
                    {
                        onLikeResult(false, null, errorNo, strMsg);
                    }
                }
            }, mDataInfo);
        }
    }

    public interface BackClickListener
    {
        void onBackClick();
    }

    public interface ItemClickListener
    {
        void onItemClick(String url);
    }
}

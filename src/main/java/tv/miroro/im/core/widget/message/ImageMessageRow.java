/*
 * Renders one chat image message as a bubble-shaped thumbnail and opens a photo pager inside the
 * hosting activity when it is tapped. initView picks one of two layouts by view type and wires the
 * click handling. setupCustomView then sizes the thumbnail from the body's width and height,
 * installs a failure drawable and loads the image; for the layout whose fromSelf is false, it also
 * mirrors the message's transfer state through a listener. Bubble shapes, size limits and failure
 * drawables are static, so all rows share them once built. On tap, collectPicUrls scans the
 * adapter's messages so the pager can page through every image with this one selected.
 */
package tv.miroro.im.core.widget.message;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import tv.miroro.athena.R;
import tv.miroro.athena.model.IMMessageListener;
import tv.miroro.athena.model.im.KasImMessage;
import tv.miroro.athena.model.messagebody.ImageMessageBody;
import tv.miroro.im.core.ChatManager;
import tv.miroro.im.core.utils.FailureDrawable;
import tv.miroro.zues.utils.UriUtils;
import tv.miroro.zues.utils.AppUtils;
import tv.miroro.zues.utils.Utils;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.processor.BubbleParams;
import tv.miroro.zues.widget.photoview.PhotoViewAdapter;
import com.jalvebex.miroro.widget.photoview.PhotoViewPager;
import com.jalvebex.miroro.widget.timeline.ZoomHelper;

public class ImageMessageRow extends BaseMessageRow implements View.OnClickListener {

    //最大长宽
    private static int maxThumbSize = 0;
    //最小长宽
    private static int minThumbSize = 0;

    /**
     * One cached failure drawable per bubble side, held weakly so its bitmaps can be collected;
     * createFailureDrawable rebuilds a side when its reference is null or cleared.
     */
    private static WeakReference<FailureDrawable> fromFailureDrawableRef;
    private static WeakReference<FailureDrawable> toFailureDrawableRef;

    /**
     * Bubble shape sets for the two sides, built once by the constructor and then reused by every
     * row.
     */
    private static BubbleParams fromBubbleParams;
    private static BubbleParams toBubbleParams;

    private int imageWidth;
    private int imageHeight;
    /**
     * True for the layout chosen by view type 12; it picks the bubble set and the failure
     * background, and decides whether setupCustomView follows the transfer state.
     */
    private boolean fromSelf;
    private FrescoThumbnailView imageView;
    private TextView progressText;
    private ProgressBar progressBar;
    private ImageView resendIcon;
    /**
     * picUrls gets one entry per image message in the adapter, while picSources also gets an empty
     * entry for each non-image message, so its indices follow the adapter's full list. Both lists
     * are rebuilt on each tap.
     */
    private List<String> picUrls = new ArrayList<>();
    private List<String> picSources = new ArrayList<>();
    /**
     * Position of this row's image within picUrls, set by collectPicUrls and used as the pager's
     * start page.
     */
    private int currentPicIndex = 0;
    private ZoomHelper zoomHelper;

    /**
     * Both bubble sets are built here, before any load needs them; the init methods do nothing
     * when the sets already exist.
     */
    public ImageMessageRow(Context context, int viewType) {
        super(context, viewType);
        initFromBubbleParams();
        initToBubbleParams();
    }

    @Override
    public void initView(int layoutId) {
        // View type 11 gives the to layout with fromSelf false, and 12 gives the from layout with
        // fromSelf true; any other value inflates nothing and leaves the view fields unset.
        int id = -1;
        if (layoutId == 11) {
            id = R.layout.im_item_message_image_to;
            fromSelf = false;
        } else if (layoutId == 12) {
            id = R.layout.im_item_message_image_from;
            fromSelf = true;
        }
        if (id != -1) {
            LayoutInflater.from(mContext).inflate(id, this, true);

            mTime = (TextView) findViewById(R.id.tv_time);
            mAvatar = (FrescoThumbnailView) findViewById(R.id.msg_image);
            mNickName = (TextView) findViewById(R.id.tv_nickname);
            progressText = (TextView) findViewById(R.id.tv_progress);
            progressBar = (ProgressBar) findViewById(R.id.progress_bar);
            resendIcon = (ImageView) findViewById(R.id.iv_resend);
            imageView = (FrescoThumbnailView) findViewById(R.id.msg_content);
            imageView.setAnimated(true);
            imageView.setAutoRotated(true);
            // Taps on the image and on the resend icon both go to onClick, which tells them apart
            // by view id.
            findViewById(R.id.msg_content).setOnClickListener(this);

            resendIcon.setOnClickListener(this);
        }
    }

    @Override
    public void setupCustomView() {
        if (null != mMessage) {
            ImageMessageBody mMessageBody = (ImageMessageBody) mMessage.mMessageBody;
            // computeImageSize writes imageWidth and imageHeight, which the layout params, the
            // failure drawable and the load below all read, so it has to run first.
            computeImageSize(mMessageBody.mWidth, mMessageBody.mHeight);
            imageView.setLayoutParams(new RelativeLayout.LayoutParams(imageWidth, imageHeight));
            imageView.setProgressBarDrawable(ContextCompat.getDrawable(mContext, R.drawable.im_fresco_loading_progress));

            // One drawable instance serves as both the retry and the failure image, and it is
            // sized to the thumbnail so it fills the bubble.
            Drawable d = createFailureDrawable(imageWidth, imageHeight, fromSelf);

            imageView.setRetryImage(d);
            imageView.setFailureImage(d);

            // The fromSelf layout only loads the image and hides all three transfer indicators;
            // the other layout also follows the message's transfer state.
            if (fromSelf) {
                loadImage(mMessageBody.mLocalPath, mMessageBody.mThumbnailUrl, imageWidth, imageHeight, fromSelf);
                progressText.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                resendIcon.setVisibility(View.GONE);
            } else {
                // The listener is attached to the message, and this row may later be rebound to
                // another message. Each callback compares the captured message with the current
                // mMessage and ignores events for a message this row no longer shows.
                final KasImMessage boundMessage = mMessage;
                mMessage.setListener(new IMMessageListener() {
                    @Override
                    public void onStart() {
                        if (boundMessage != ImageMessageRow.this.mMessage) {
                            return;
                        }
                        if (null != progressText) {
                            progressText.setVisibility(VISIBLE);
                        }
                        if (null != progressBar) {
                            progressBar.setVisibility(VISIBLE);
                        }
                        if (null != resendIcon) {
                            resendIcon.setVisibility(GONE);
                        }
                    }

                    @Override
                    public void onProgress(int progress) {
                        if (boundMessage != ImageMessageRow.this.mMessage) {
                            return;
                        }
                        if (null != progressText) {
                            progressText.setVisibility(VISIBLE);
                            // For a progress of 42 the label reads 42%.
                            progressText.setText(progress + "" + "%");
                        }
                        if (null != progressBar) {
                            progressBar.setVisibility(VISIBLE);
                        }
                        if (null != resendIcon) {
                            resendIcon.setVisibility(GONE);
                        }
                    }

                    @Override
                    public void onSuccess() {
                        if (boundMessage != ImageMessageRow.this.mMessage) {
                            return;
                        }
                        if (null != progressText) {
                            progressText.setVisibility(GONE);
                        }
                        if (null != progressBar) {
                            progressBar.setVisibility(GONE);
                        }
                        if (null != resendIcon) {
                            resendIcon.setVisibility(GONE);
                        }
                    }

                    // A failure hides the progress views and shows only the resend icon, the same
                    // view state as mState 3 below.
                    @Override
                    public void onError(int progress) {
                        if (boundMessage != ImageMessageRow.this.mMessage) {
                            return;
                        }
                        if (null != progressText) {
                            progressText.setVisibility(GONE);
                        }
                        if (null != progressBar) {
                            progressBar.setVisibility(GONE);
                        }
                        if (null != resendIcon) {
                            resendIcon.setVisibility(VISIBLE);
                        }
                    }
                });

                // The stored state sets the initial indicators and the listener above updates them
                // on later events; a state other than 1, 2 or 3 leaves the indicators as they
                // were.
                loadImage(mMessageBody.mLocalPath, mMessageBody.mThumbnailUrl, imageWidth, imageHeight, fromSelf);

                // state: 1 sending, 2 sent, 3 failed
                if (mMessageBody.mState == 1) {
                    progressText.setVisibility(VISIBLE);
                    progressBar.setVisibility(VISIBLE);
                    resendIcon.setVisibility(GONE);
                } else if (mMessageBody.mState == 2) {
                    progressText.setVisibility(GONE);
                    progressBar.setVisibility(GONE);
                    resendIcon.setVisibility(GONE);
                } else if (mMessageBody.mState == 3) {
                    progressText.setVisibility(GONE);
                    progressBar.setVisibility(GONE);
                    resendIcon.setVisibility(VISIBLE);
                }
            }
        }
    }

    /**
     * The bubble is set before loading. An existing local file is used before the thumbnail URL. A
     * null localPath falls through to the thumbnail URL.
     */
    private void loadImage(String localPath, String thumbUrl, int width, int height, boolean fromSelf) {
        imageView.setBubbleBgRes(fromSelf ? fromBubbleParams : toBubbleParams);
        // Any exception thrown while loading is discarded, so binding the row goes on.
        try {
            if (localPath != null && new File(localPath).exists()) {
                imageView.loadImage(UriUtils.getFileUri(localPath), android.R.color.transparent, width, height);
            } else {
                imageView.loadImage(thumbUrl, android.R.color.transparent, width, height);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.msg_content) {
            // The list is rebuilt on every tap, so it includes messages added since the previous
            // tap.
            collectPicUrls();
            if (!picUrls.isEmpty()) {
                // mContext has to be an Activity whose layout holds the expand_image pager and the
                // rlRoot view; the pager is initialised only on the first use.
                final PhotoViewPager pager = (PhotoViewPager) ((Activity) mContext).findViewById(R.id.expand_image);
                if (!pager.isInited()) {
                    pager.initView(mContext);
                }
                // The pager's back action is passed on as a view click on the adapter's current
                // page.
                pager.setBackClickListner(new PhotoViewPager.BackClickListener() {
                    @Override
                    public void onBackClick() {
                        ((PhotoViewAdapter) pager.getAdapter()).getPrimaryItem().performViewClick();
                    }
                });
                View rLRoot = ((Activity) mContext).findViewById(R.id.rlRoot);
                if (null != rLRoot && null != pager) {
                    // Each tap makes a new ZoomHelper that links the root and the pager, attaches
                    // it to this row and hands it to the new adapter; the adapter, the list and
                    // the start page are set only when rlRoot is found.
                    zoomHelper = new ZoomHelper(rLRoot, pager);
                    zoomHelper.attach(this);
                    pager.setAdapter(new PhotoViewAdapter(zoomHelper,mContext, picUrls, picSources));
                    pager.setPicList(picUrls);
                    pager.setCurrentItem(currentPicIndex);
                }
            }
        } else if (v.getId() == R.id.iv_resend) {
            // The icon is hidden at once, and the same message object is handed back to
            // ChatManager to be sent again.
            resendIcon.setVisibility(GONE);
            ChatManager.getInstance().sendMessage(mMessage);
        }
    }

    /**
     * Walks the adapter's messages in order and counts only the image messages in i, so the count
     * at this row's body becomes currentPicIndex. Bodies are matched by identity, and if none
     * matches, currentPicIndex keeps its earlier value.
     */
    private void collectPicUrls() {
        picUrls.clear();
        picSources.clear();
        int i = -1;
        for (KasImMessage message : mAdapter.getData()) {
            if (message.mMessageBody instanceof ImageMessageBody) {
                i++;
                ImageMessageBody body = (ImageMessageBody) message.mMessageBody;
                if (body == mMessage.mMessageBody) {
                    currentPicIndex = i;
                }

                // A local file that exists takes priority and goes into both lists as a file URI.
                if (!Utils.isEmpty(body.mLocalPath) && new File(body.mLocalPath).exists()) {
                    picUrls.add(UriUtils.getFileUri(body.mLocalPath));
                    picSources.add(UriUtils.getFileUri(body.mLocalPath));
                } else {
                    // The URL order depends on this row's own thumbnail size, not on each
                    // message's size. When neither side equals minThumbSize, the normal URL is
                    // used, falling back to the thumbnail URL. Otherwise the origin URL is tried
                    // first, then the normal URL, then the thumbnail URL.
                    if (imageHeight != minThumbSize && imageWidth != minThumbSize) {
                        if (!Utils.isEmpty(body.mNormalUrl)) {
                            picUrls.add(body.mNormalUrl);
                            picSources.add(body.mNormalUrl);
                        } else {
                            picUrls.add(body.mThumbnailUrl);
                            picSources.add(body.mThumbnailUrl);
                        }
                    } else {
                        if (!Utils.isEmpty(body.mOriginUrl)) {
                            picUrls.add(body.mOriginUrl);
                            picSources.add(body.mOriginUrl);
                        } else if (!Utils.isEmpty(body.mNormalUrl)) {
                            picUrls.add(body.mNormalUrl);
                            picSources.add(body.mNormalUrl);
                        } else {
                            picUrls.add(body.mThumbnailUrl);
                            picSources.add(body.mThumbnailUrl);
                        }
                    }
                }
            } else {
                // A non-image message adds an empty entry only to picSources.
                picSources.add("");
            }
        }
    }

    /**
     * Fits the thumbnail inside a square of side maxThumbSize, keeps the aspect ratio, and raises
     * the shorter side to at least minThumbSize. The static limits are 140 dp and 45 dp, converted
     * to pixels the first time any row calls this method. For example, with limits of 420 and 135
     * px, a 1000x200 image gives width 420 and height 420*200/1000 = 84, which is raised to 135; a
     * 300x600 image gives height 420 and width 210.
     */
    private void computeImageSize(int realWidth, int realHeight) {
        if (maxThumbSize == 0) {
            maxThumbSize = AppUtils.dp2px(mContext, 140.0F);
        }
        if (minThumbSize == 0) {
            minThumbSize = AppUtils.dp2px(mContext, 45.0F);
        }
        // A width or height of 0 yields a square of side maxThumbSize.
        if (realWidth == 0 || realHeight == 0) {
            imageWidth = imageHeight = maxThumbSize;
        } else {
            if (realWidth >= realHeight) {
                imageWidth = maxThumbSize;
                // The 1.0 factor makes the division floating point before the cast truncates the
                // result.
                imageHeight = (int) ((imageWidth * 1.0 * realHeight) / realWidth);
                if (imageHeight < minThumbSize) {
                    imageHeight = minThumbSize;
                }
            } else {
                imageHeight = maxThumbSize;
                imageWidth = (int) ((imageHeight * 1.0 * realWidth) / realHeight);
                if (imageWidth < minThumbSize) {
                    imageWidth = minThumbSize;
                }
            }
        }
    }

    /**
     * Each call returns a new drawable taken from the cached FailureDrawable's constant state and
     * bounded to w by h, so rows of different sizes do not share bounds. The cached instance for a
     * side is built from that side's nine-patch background, the default image bitmap and a 5 dp
     * radius. The two branches differ only in whether the cache had to be rebuilt first.
     */
    private Drawable createFailureDrawable(int w, int h, boolean fromSelf) {
        Drawable realDrawable;
        WeakReference<FailureDrawable> failureDrawableWeakReference = fromSelf ? fromFailureDrawableRef : toFailureDrawableRef;
        FailureDrawable failureDrawable = null == failureDrawableWeakReference ? null : failureDrawableWeakReference.get();
        if (null == failureDrawable) {
            Bitmap b = BitmapFactory.decodeResource(Utils.getAppContext().getResources(), fromSelf ? R.drawable.im_message_from_failure_bg : R.drawable.im_message_to_failure_bg);
            // Reading the nine-patch chunk from the decoded bitmap lets the background stretch to
            // any thumbnail size.
            final NinePatch np = new NinePatch(b, b.getNinePatchChunk(), null);

            Bitmap im = BitmapFactory.decodeResource(Utils.getAppContext().getResources(), R.drawable.im_image_send_default);

            final int radius = AppUtils.dp2px(mContext, 5.0F);
            failureDrawable = new FailureDrawable(np, im, radius, fromSelf);
            if (fromSelf) {
                fromFailureDrawableRef = new WeakReference<FailureDrawable>(failureDrawable);
            } else {
                toFailureDrawableRef = new WeakReference<FailureDrawable>(failureDrawable);
            }
            realDrawable = failureDrawable.getConstantState().newDrawable();
            realDrawable.setBounds(new Rect(0, 0, w, h));
        } else {
            realDrawable = failureDrawable.getConstantState().newDrawable();
            realDrawable.setBounds(new Rect(0, 0, w, h));
        }

        return realDrawable;
    }

    /**
     * Builds the set for fromSelf rows from the im_border and im_bubble drawables with the tag
     * "from"; because the field is static, it is filled only once per process.
     */
    private void initFromBubbleParams() {
        if (null == fromBubbleParams) {
            fromBubbleParams = new BubbleParams();
            fromBubbleParams.borderBottomLeft = R.drawable.im_border_bottom_left;
            fromBubbleParams.borderBottomRight = R.drawable.im_border_bottom_right;
            fromBubbleParams.borderLeft = R.drawable.im_border_left;
            fromBubbleParams.borderRight = R.drawable.im_border_right;
            fromBubbleParams.borderTopLeft = R.drawable.im_border_top_left;
            fromBubbleParams.borderTopRight = R.drawable.im_border_top_right;
            fromBubbleParams.borderTop = R.drawable.im_border_topbottom;
            fromBubbleParams.borderBottom = R.drawable.im_border_topbottom;

            fromBubbleParams.bubbleBottomLeft = R.drawable.im_bubble_bottom_left;
            fromBubbleParams.bubbleBottomRight = R.drawable.im_bubble_bottom_right;
            fromBubbleParams.bubbleLeft = R.drawable.im_bubble_left;
            fromBubbleParams.bubbleRight = R.drawable.im_bubble_right;
            fromBubbleParams.bubbleTopLeft = R.drawable.im_bubble_top_left;
            fromBubbleParams.bubbleTopRight = R.drawable.im_bubble_top_right;

            fromBubbleParams.tag = "from";
        }
    }

    /**
     * Same structure as initFromBubbleParams, but uses the im_right drawables and the tag "to".
     */
    private void initToBubbleParams() {
        if (null == toBubbleParams) {
            toBubbleParams = new BubbleParams();
            toBubbleParams.borderBottomLeft = R.drawable.im_right_border_bottom_left;
            toBubbleParams.borderBottomRight = R.drawable.im_right_border_bottom_right;
            toBubbleParams.borderLeft = R.drawable.im_right_border_left;
            toBubbleParams.borderRight = R.drawable.im_right_border_right;
            toBubbleParams.borderTopLeft = R.drawable.im_right_border_top_left;
            toBubbleParams.borderTopRight = R.drawable.im_right_border_top_right;
            toBubbleParams.borderTop = R.drawable.im_right_border_topbottom;
            toBubbleParams.borderBottom = R.drawable.im_right_border_topbottom;

            toBubbleParams.bubbleBottomLeft = R.drawable.im_right_bubble_bottom_left;
            toBubbleParams.bubbleBottomRight = R.drawable.im_right_bubble_bottom_right;
            toBubbleParams.bubbleLeft = R.drawable.im_right_bubble_left;
            toBubbleParams.bubbleRight = R.drawable.im_right_bubble_right;
            toBubbleParams.bubbleTopLeft = R.drawable.im_right_bubble_top_left;
            toBubbleParams.bubbleTopRight = R.drawable.im_right_bubble_top_right;

            toBubbleParams.tag = "to";
        }
    }

}

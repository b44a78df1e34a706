/*
 * Switches an inflated layout between a loading indicator and an empty-state image. setState
 * selects a code: 1 shows the loader, 2 hides the whole view, 3, 4 and 5 show the image with a
 * different drawable, and any other value hides it and stores -1. Taps on the image go to the
 * listener set by setClickListener. On detach, the view references and the listener are dropped;
 * on attach, the views are found again among the inflated children.
 */
package tv.miroro.record.customview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import tv.miroro.record.R;
import com.jalvebex.miroro.widget.MyLoadingImageView;

/**
 * loading
 */
public class LoadingWebView extends RelativeLayout implements
        View.OnClickListener {
    private View.OnClickListener clickListener;
    private Context context;
    private MyLoadingImageView loadingView;
    private ImageView emptyView;
    /**
     * The starting code is 4, but the constructor does not apply its visuals; the XML layout
     * decides what shows first.
     */
    private int state = 4;

    public LoadingWebView(Context context) {
        this(context, null);
    }

    public LoadingWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // Passing true attaches the inflated layout to this view, which is why findViewById finds
        // the children right away.
        LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.empty_loading_view, this, true);
        this.emptyView = (ImageView) findViewById(R.id.iv_empty);
        this.loadingView = (MyLoadingImageView) findViewById(R.id.iv_loading);
        this.emptyView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the empty image is wired to this handler, so this check filters out other sources.
        if (v == emptyView) {
            int state = this.state;
            if (null != clickListener) {
                clickListener.onClick(v);
            }
        }
    }

    /**
     * The listener gets taps on the empty-state image (states 3, 4 and 5), e.g. to load again.
     */
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Only states 1, 3, 4 and 5 set child visibility. States 2 and the default hide this whole
     * view and leave the children as they were.
     */
    public void setState(int state) {
        if (loadingView != null) {
            switch (state) {
                case 1:
                    this.state = 1;
                    this.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);

                    break;
                case 2:
                    this.state = 2;
                    this.setVisibility(View.GONE);
                    break;
                case 3:
                    this.state = 3;
                    this.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setImageResource(R.drawable.no_wifi_busy_icon);
                    // The image is made clickable so that a tap reaches onClick and the listener.
                    emptyView.setClickable(true);
                    break;
                case 4:
                    this.state = 4;
                    this.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setImageResource(R.drawable.unknow_icon);
                    emptyView.setClickable(true);
                    break;
                case 5:
                    this.state = 5;
                    this.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setImageResource(R.drawable.no_video_icon);
                    emptyView.setClickable(true);
                    break;
                default:
                    this.state = -1;
                    this.setVisibility(View.GONE);
                    break;
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        context = getContext();
        // The references are looked up again because detach nulled them. The click listener is not
        // restored and must be set again after reattach.
        emptyView = (ImageView) findViewById(R.id.iv_empty);
        loadingView = (MyLoadingImageView) findViewById(R.id.iv_loading);
        emptyView.setOnClickListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Release the event listener
        context = null;
        if (emptyView != null) {
            emptyView.setOnClickListener(null);
            emptyView = null;
        }
        // After detach, setState is a no-op until the view is attached again.
        loadingView = null;
        clickListener = null;
    }
}

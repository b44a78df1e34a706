/*
 * Full-size photo pager: a RelativeLayout that, once initView inflates its layout, hosts a
 * KasViewPager, a "current/total" label and an extra image button. The currentIndex field is
 * shared state. onPageSelected and setCurrentPage keep it current, and the button's click handler
 * reads it to open PicOperateDialog for the url at that index. The label and the click use the
 * list given to setPhotoUrls, not the adapter, so callers set both. handleBack lets the host route
 * the back key into the current page for two known adapter types.
 */
package com.jalvebex.miroro.widget.photoview;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.bean.PhotoItem;
import com.jalvebex.miroro.view.base.BaseActivity;
import com.jalvebex.miroro.view.dialog.PicOperateDialog;
import com.jalvebex.miroro.view.fragment.user.UserSpaceFragment;
import com.jalvebex.miroro.widget.timeline.PhotoGallery;

import java.util.List;

import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.viewpager.KasViewPager;

public class PhotoViewPager extends RelativeLayout implements ViewPager.OnPageChangeListener {
    private KasViewPager viewPager;
    private View container;
    private TextView indexText;
    /**
     * Set once by initView; onAttachedToWindow also reads it to tell whether there is an inflated
     * layout to look the pager up in.
     */
    private boolean initialized = false;
    private Context context;
    private int currentIndex = 0;
    private List<String> photoUrls;

    public PhotoViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public PhotoViewPager(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the child references while detached; getAdapter returns null in this state, and
        // onAttachedToWindow restores the references.
        container = null;
        viewPager = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs only after initView has inflated the layout, and only when a detach cleared the
        // references. Inflating with this view as root made the container the view itself.
        if (initialized && viewPager == null) {
            container = this;
            viewPager = (KasViewPager) findViewById(R.id.vp_photoview);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        currentIndex = position;
        // The label shows only for two or more urls. Position is zero-based, so with 5 urls page 2
        // reads "3/5"; the int sum happens before the string join because + groups left to right.
        if(!StringUtils.isEmpty(photoUrls) &&photoUrls.size()>1){
            indexText.setVisibility(View.VISIBLE);
            indexText.setText(position+1 +"/"+photoUrls.size());
        }else {
            indexText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public boolean isInitialized() {
        return initialized;
    }

    public void initView(final Context context) {
        // Later calls do nothing, so the layout and listeners are never added twice.
        if (!initialized) {
            initialized = true;
            container = View.inflate(context, R.layout.view_photoview, this);
            // View.inflate with a root returns that root, so container is this view, and these
            // lines make the view itself fill its parent.
            ViewGroup.LayoutParams lp = container.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            viewPager = (KasViewPager) container.findViewById(R.id.vp_photoview);
            viewPager.addOnPageChangeListener(this);

            ImageView imageView = (ImageView) container.findViewById(R.id.iv_extra);
            imageView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Checks the index against the url list, which is set apart from the adapter
                    // and may still be null; taps outside its range are ignored.
                    if(photoUrls!=null && photoUrls.size()>currentIndex){
                        String url = photoUrls.get(currentIndex);
                        if(!StringUtils.isEmpty(url)){
                            PicOperateDialog dialog = PicOperateDialog.newInstance(url);
                            // The context given to initView must be a FragmentActivity, or this cast
                            // throws on click.
                            FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
                            dialog.show(fragmentManager, "picOperateDialog");
                        }else {
                            // An empty url at a valid index gets a failure toast instead of a
                            // dialog.
                            ToastUtils.show(PhotoViewPager.this.context,PhotoViewPager.this.context.getString(R.string.str_download_fail));
                        }
                    }
                }
            });
            indexText = (TextView)container.findViewById(R.id.tv_pic_index);
        }
    }

    /**
     * Needs initView first, since viewPager is null until then and again while detached. The text is
     * updated here because setCurrentItem may not call onPageSelected when the page is unchanged.
     */
    public void setCurrentPage(int page) {
        currentIndex = page;
        viewPager.setCurrentItem(page);
        updateIndexText(currentIndex);
    }

    public PagerAdapter getAdapter() {
        return viewPager != null ? viewPager.getAdapter() : null;
    }

    /**
     * Calls through with no null check, so unlike getAdapter it needs initView and an attached
     * view.
     */
    public void setAdapter(PagerAdapter pagerAdapter) {
        viewPager.setAdapter(pagerAdapter);
    }

    public void setPhotoUrls(List<String> photoUrls){
        this.photoUrls = photoUrls;
    }

    /**
     * Returns true only when this view and its ancestors are shown and the adapter is one of the
     * two known types; the current page's firePhotoClick then replaces the back action. Every
     * other case returns false so the caller handles back.
     */
    public boolean handleBack(){
        if(isShown()) {
            PagerAdapter adapter = getAdapter();
            if(adapter instanceof PhotoGallery.SamplePagerAdapter){
                ((PhotoGallery.SamplePagerAdapter) adapter).getCurrentView().firePhotoClick();
                return true;
            }
            if(adapter instanceof UserSpaceFragment.PhotoPagerAdapter){
                ((UserSpaceFragment.PhotoPagerAdapter) adapter).getCurrentView().firePhotoClick();
                return true;
            }
        }
        return false;
    }

    /**
     * Same rule and format as onPageSelected. setCurrentPage calls it to refresh the label itself.
     */
    private void updateIndexText(int currentPage){
        if(!StringUtils.isEmpty(photoUrls) &&photoUrls.size()>1){
            indexText.setVisibility(View.VISIBLE);
            indexText.setText(currentPage+1 +"/"+photoUrls.size());
        }else {
            indexText.setVisibility(View.GONE);
        }
    }

    /** One zoomable page for each picture url. */
    public static class PhotoViewAdapter extends PagerAdapter {
        private final Context context;
        private final List<String> urls;

        public PhotoViewAdapter(Context context, List<String> urls) {
            this.context = context;
            this.urls = urls;
        }

        @Override
        public int getCount() {
            // A null url list gives an empty pager instead of failing.
            return urls == null ? 0 : urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Builds a fresh page view for each position, with a PhotoItem carrying only the url.
            // The view doubles as the key object, so isViewFromObject compares by identity and
            // destroyItem removes it directly.
            MiroRoPhotoView photoView = new MiroRoPhotoView(context);
            PhotoItem photo = new PhotoItem();
            photo.url = urls.get(position);
            photoView.bindPhotoItem(context, photo);
            container.addView(photoView);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}

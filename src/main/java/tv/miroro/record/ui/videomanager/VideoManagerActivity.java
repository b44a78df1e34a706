/*
 * Shows the user's recorded videos in a three-page pager (uploaded, not uploaded, store), with a
 * radio-button tab row that stays in step with the swiped page in both directions. On creation it
 * starts UploadService and initialises NetworkUtils. As the VideoManagerCallback, it drives a
 * shared overlay (loading spinner, empty icon, text) that the page fragments toggle. The upload
 * button opens VideoUploadActivity for a result, and a video returned with RESULT_OK is appended
 * to the store page's list.
 */
package tv.miroro.record.ui.videomanager;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;

import tv.miroro.record.R;
import tv.miroro.record.UploadService;
import tv.miroro.record.datastruct.VideoInfo;
import tv.miroro.record.ui.VideoUploadActivity;
import tv.miroro.record.ui.base.BaseActivity;
import tv.miroro.zues.utils.NetworkUtils;

public class VideoManagerActivity extends BaseActivity implements VideoManagerCallback
{
    private RadioGroup statusGroup;
    private RadioButton alreadyUploadBtn;
    private RadioButton noUploadBtn;
    private RadioButton storeBtn;

    /**
     * Page indices must match the order in which initViews adds fragments to the pager's list.
     */
    private final int alreadyUploadPage = 0;
    private final int noUploadPage      = 1;
    private final int storePage         = 2;

    private final int defaultPage       = 1;

    /**
     * The overlay views are driven only through the VideoManagerCallback methods and may be null
     * if the layout lacks them, hence the null checks there.
     */
    private View      emptyLayout;
    private ImageView loadingView;
    private ImageView emptyIcon;
    private TextView  emptyText;

    private ViewPager            videoPager  = null;
    private ArrayList<Fragment>  fragments   = null;

    /**
     * Set in initViews and replaced in onActivityResult by whatever store instance the pager
     * currently holds.
     */
    private VideoStoreFragment storeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.csrec_activity_video_manager_layout);
        initViews();

        startService(new Intent(this, UploadService.class));

        NetworkUtils.init(this);
    }

    private ViewPager.OnPageChangeListener pageChangeListener   = new ViewPager.OnPageChangeListener()
    {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {

        }

        // Mirrors a swipe back onto the tab row; checking a button that is already checked changes
        // nothing, which ends the round trip with the tab listener.
        @Override
        public void onPageSelected(int position)
        {
            if (position == alreadyUploadPage)
            {
                alreadyUploadBtn.setChecked(true);
            }
            else if (position == noUploadPage)
            {
                noUploadBtn.setChecked(true);
            }
            else if (position == storePage)
            {
                storeBtn.setChecked(true);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state)
        {

        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            int id = v.getId();
            if (id == R.id.csrec_back_btn)
            {
                finish();
            }
            else if (id == R.id.csrec_upload_video_btn)
            {
                // Request code 1 is matched again in onActivityResult to recognise this upload's
                // reply.
                Intent intent = new Intent(VideoManagerActivity.this, VideoUploadActivity.class);
                startActivityForResult(intent, 1);
            }
        }
    };

    /**
     * Serves pages from a list built up front, so getItem returns the same fragment instance for a
     * position every time.
     */
    private class VideoManagerPagerAdapter extends FragmentStatePagerAdapter
    {
        private final ArrayList<Fragment> pages;
        public VideoManagerPagerAdapter(FragmentManager fm, ArrayList<Fragment> pages)
        {
            super(fm);
            this.pages = pages;
        }

        @Override
        public Fragment getItem(int position)
        {
            return pages.get(position);
        }

        @Override
        public int getCount()
        {
            return pages.size();
        }
        /**
         * Empty body: a page that leaves the pager's offscreen range keeps its fragment instead of
         * having it removed and its state saved.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }
    }

    private void initViews()
    {
        emptyLayout = findViewById(R.id.csrec_rl_empty);
        loadingView = (ImageView) findViewById(R.id.csrec_iv_loading);
        emptyIcon = (ImageView) findViewById(R.id.csrec_iv_empty);
        emptyText = (TextView) findViewById(R.id.csrec_tv_empty);

        videoPager = (ViewPager) findViewById(R.id.csrec_video_info_page);
        findViewById(R.id.csrec_upload_video_btn).setOnClickListener(clickListener);
        findViewById(R.id.csrec_back_btn).setOnClickListener(clickListener);
        statusGroup = (RadioGroup) findViewById(R.id.csrec_upload_status_tab);
        alreadyUploadBtn = (RadioButton) findViewById(R.id.csrec_already_upload_btn);
        noUploadBtn = (RadioButton) findViewById(R.id.csrec_no_upload_btn);
        storeBtn = (RadioButton) findViewById(R.id.btn_store);
        // Tab taps move the pager with a smooth scroll; ids not listed here leave the page
        // unchanged.
        statusGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                if (checkedId == R.id.csrec_already_upload_btn)
                {
                    videoPager.setCurrentItem(alreadyUploadPage, true);
                }
                else if (checkedId == R.id.csrec_no_upload_btn)
                {
                    videoPager.setCurrentItem(noUploadPage, true);
                }
                else if (checkedId == R.id.btn_store)
                {
                    videoPager.setCurrentItem(storePage, true);
                }
            }
        });

        // Add order fixes the page indices: uploaded 0, not uploaded 1, store 2.
        fragments = new ArrayList<>();
        fragments.add(AlrPubVideoFragment.newInstance());
        fragments.add(NoPubVideoFragment.newInstance());
        fragments.add(storeFragment = VideoStoreFragment.newInstance());
        videoPager.setAdapter(new VideoManagerPagerAdapter(getSupportFragmentManager(), fragments));
        videoPager.setOnPageChangeListener(pageChangeListener);

        // Done after setAdapter so the tab listener's setCurrentItem has pages; this also opens on
        // page 0.
        alreadyUploadBtn.setChecked(true);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Overlay shows spinner and loading text with the icon hidden; the loading image's drawable
     * must be an AnimationDrawable or the cast fails.
     */
    @Override
    public void showLoading()
    {
        setViewVisibility(emptyLayout, View.VISIBLE);
        setViewVisibility(loadingView, View.VISIBLE);
        setViewVisibility(emptyText, View.VISIBLE);
        setViewVisibility(emptyIcon, View.GONE);

        if (loadingView != null)
        {
            ((AnimationDrawable) loadingView.getDrawable()).start();
        }
        if (emptyText != null)
        {
            emptyText.setText(getString(R.string.csrec_loading));
        }
    }

    /**
     * Hides every overlay view and stops the spinner, revealing the current page's content.
     */
    @Override
    public void hideLoading()
    {
        setViewVisibility(emptyLayout, View.GONE);
        setViewVisibility(loadingView, View.GONE);
        setViewVisibility(emptyText, View.GONE);
        setViewVisibility(emptyIcon, View.GONE);

        if (loadingView != null)
        {
            ((AnimationDrawable) loadingView.getDrawable()).stop();
        }
    }

    /**
     * Overlay shows only the empty icon, with no text, and the spinner is stopped.
     */
    @Override
    public void showEmpty()
    {
        setViewVisibility(emptyLayout, View.VISIBLE);
        setViewVisibility(loadingView, View.GONE);
        setViewVisibility(emptyText, View.GONE);
        setViewVisibility(emptyIcon, View.VISIBLE);

        if (loadingView != null)
        {
            ((AnimationDrawable) loadingView.getDrawable()).stop();
        }
    }

    /**
     * Null-tolerant wrapper so the callbacks work even when a view was not found.
     */
    private void setViewVisibility(View view, int visibility)
    {
        if (view != null)
        {
            view.setVisibility(visibility);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Accepts only this activity's upload request (code 1) with a result; the extra is cast
        // straight to VideoInfo.
        if (requestCode == 1 &&
                resultCode == RESULT_OK && data != null)
        {
            VideoInfo videoInfo = (VideoInfo) data.getSerializableExtra("com.jalvebex.miroro.lu.params.upload_video");
            // Take the store page instance the pager holds, which after recreation is the restored one.
            storeFragment = (VideoStoreFragment) videoPager.getAdapter().instantiateItem(videoPager, storePage);
            // Closes any fragment transaction instantiateItem may have begun, as the pager does
            // after its own instantiateItem calls, before the fragment is used.
            videoPager.getAdapter().finishUpdate(videoPager);
            storeFragment.addVideo(videoInfo);
        }
    }
}

/*
 * Shows the video list for one game. initView sets up the shared category layout and wires the two
 * right-hand title icons and the back icon. initData reads the "targetKey" extra from the
 * launching intent and places a GameVideoListFragment for that key into the container. The
 * fragment reference is kept so that a click on the detail icon can be passed on to it. Other code
 * can change the title and the detail icon's visibility through the public setters.
 */
package com.jalvebex.miroro.view.activity.game;

import android.content.Intent;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.view.base.BaseActivity;
import com.jalvebex.miroro.view.fragment.game.GameVideoListFragment;

public class GameActivity extends BaseActivity implements View.OnClickListener
{

    private ImageView mImageDetail;
    private GameVideoListFragment mVideoListFragment;

    @Override
    public void initView()
    {
        setContentView(R.layout.activity_game_category);
        ImageView ImageDownload = (ImageView) findViewById(R.id.right_img);
        mImageDetail = (ImageView) findViewById(R.id.right_img2);

        // Only the download icon is made visible here. The detail icon gets its image but keeps
        // the layout's visibility until setDetailIconVisible is called.
        ImageDownload.setImageResource(R.drawable.title_view_download_center);
        ImageDownload.setVisibility(View.VISIBLE);

        mImageDetail.setImageResource(R.drawable.title_view_game_detail);

        ImageDownload.setOnClickListener(this);
        mImageDetail.setOnClickListener(this);
        findViewById(R.id.back_icon).setOnClickListener(v -> finish()); // the shared title bar's back icon
    }

    @Override
    public void initData()
    {
        Intent i = getIntent();
        String strKey = i.getStringExtra("targetKey");
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Only the key is given to the fragment. Every other argument is null and the final flag
        // is true.
        mVideoListFragment = GameVideoListFragment.newInstance(strKey,null,null,null, null, null, null, true);
        ft.replace(R.id.fragment_container, mVideoListFragment);
        // commitAllowingStateLoss lets the replace go through even after the activity state has
        // been saved. If state is restored later, this transaction may be missing from it.
        ft.commitAllowingStateLoss();
    }

    public void setTitleText(String strTitle)
    {
        ((TextView) findViewById(R.id.tittle_name)).setText(strTitle);
    }

    public void setDetailIconVisible(boolean show){
        mImageDetail.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.right_img2:
            {    //打开官方房间
                // The click may come before initData has created the fragment, so the call is
                // skipped while the reference is still null.
                if (mVideoListFragment != null) {
                    mVideoListFragment.openOfficialRoom();
                }
            }
            break;
            case R.id.right_img:
                Navigator.openDownload(this);
                break;
            default:
                break;
        }
    }

    /** Whether a full-screen player covers the lists; this page holds none. */
    public boolean hasVideoListPlayFullFragment() {
        return false;
    }
}

/*
 * Shows a category list fragment under a title bar that has a back icon and a search icon. The
 * hardware back key and the back icon share one rule. Both first pop a fragment back-stack entry
 * if one exists. Only when the stack is empty does the activity finish, or the key go on to
 * default handling.
 */
package com.jalvebex.miroro.view.activity.game;

import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.view.base.BaseActivity;
import com.jalvebex.miroro.view.fragment.home.HomeCategoryFragment;

public class GameCategoryActivity extends BaseActivity implements View.OnClickListener
{
    private TextView titleText;
    private ImageView searchIcon;

    @Override
    public void initView()
    {
        setContentView(R.layout.activity_game_category);
        titleText = (TextView) findViewById(R.id.tittle_name);
        searchIcon = (ImageView) findViewById(R.id.right_img);
    }

    @Override
    public void initData() {
        titleText.setText(R.string.str_category);
        searchIcon.setVisibility(View.VISIBLE);
        searchIcon.setOnClickListener(this);
        findViewById(R.id.back_icon).setOnClickListener(this);

        HomeCategoryFragment fragment = new HomeCategoryFragment();
        // The "categoryView" tag lets other code find this fragment by tag.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment, "categoryView").commitAllowingStateLoss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Checking for a repeat count of 0 means that holding the back key pops only once, not
        // once per key repeat.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && popFragmentIfPresent()) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_icon:
                if (!popFragmentIfPresent()) {
                    finish();
                }
                break;
            case R.id.right_img:
                Navigator.openSearch(mContext);
                break;
        }
    }

    /**
     * Returns true only when a back-stack entry existed and was popped. popBackStackImmediate runs
     * synchronously, so the pop is done before this method returns. For example, with a count of 2
     * one entry is popped and true is returned. With a count of 0 it returns false and the caller
     * finishes.
     */
    private boolean popFragmentIfPresent() {
        boolean isPop = false;
        FragmentManager fragmentManager = getSupportFragmentManager();
        int count = fragmentManager.getBackStackEntryCount();
        if (count > 0) {
            fragmentManager.popBackStackImmediate();
            isPop = true;
        }
        return isPop;
    }

}

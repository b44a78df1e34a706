/*
 * Shows a news item's detail for a room in a fragment, with a send box for replies and an edit bar
 * shown on request. Views and extras are bound before afterViews runs; afterViews checks that the
 * app is initialised, sets the title and adds the fragment. The activity is on the event bus only
 * between onResume and onPause, so ShowEditBarEvent opens the edit bar only while the page is in
 * the foreground. The back key closes an expanded photo before leaving the page.
 */
package com.jalvebex.miroro.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jalvebex.miroro.MiroRoTVApp;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.BusProvider;
import com.jalvebex.miroro.base.bus.events.ShowEditBarEvent;
import tv.miroro.zues.widget.kpswitch.util.KeyboardUtil;
import com.jalvebex.miroro.player.ui.View_His_News_Detail;
import com.jalvebex.miroro.player.ui.View_His_News_Detail_;
import com.jalvebex.miroro.utils.KasLog;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.utils.T;
import com.jalvebex.miroro.widget.editbar.EditBar;
import com.jalvebex.miroro.widget.gridphoto.RecyclerGridPhoto;
import com.jalvebex.miroro.widget.photoview.PhotoViewPager;
import com.squareup.otto.Subscribe;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity
public class Activity_HisNewsDetail extends Activity_Base
{
    /**
     * Read from the "mRoomid" extra and passed to the detail fragment.
     */
    @Extra
    public String roomId;
    /**
     * Read from the "mReplyId" extra; used both to build the fragment and as the target of sent
     * comments.
     */
    @Extra
    public String replyId;

    @ViewById
    EditBar editBar;
    @ViewById
    EditText inputEdit;
    @ViewById
    Button sendButton;
    @ViewById
    PhotoViewPager photoPager;

    /**
     * Stays null until addDetailFragment runs, and sending is ignored while it is null.
     */
    private View_His_News_Detail detailFragment;



    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        KasLog.debug("Activity_HisNewsDetail", "onCreate <-----");
        super.onCreate(savedInstanceState);
        activity = this;
        KasLog.debug("Activity_HisNewsDetail", "onCreate ----->");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        BusProvider.unregister(this);
        BusProvider.unregisterAsync(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Registered on both the main bus and the async bus; onPause undoes both.
        BusProvider.register(this);
        BusProvider.registerAsync(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean bTrue = false;
        if(keyCode == KeyEvent.KEYCODE_BACK && photoPager != null&&photoPager.isShown())
        {
            // Assumes the pager's adapter is the grid photo adapter. Back then collapses the
            // expanded photo, and the activity stays open.
            RecyclerGridPhoto.SamplePagerAdapter adapter=(RecyclerGridPhoto.SamplePagerAdapter)photoPager.getAdapter();
            adapter.getGridPhoto().closeExpanded();
            bTrue = true;
        }
        else
        {
            bTrue = super.onKeyDown(keyCode, event);
        }
        return bTrue;
    }
    @Click
    void onSendClick()
    {
        // Sending needs a login and a built fragment; if the login check fails, nothing is sent
        // and the text stays.
        if(KasUtil.checkLogin(activity, null) && detailFragment != null)
        {
            String txt = inputEdit.getText().toString().trim();
            // The text is trimmed first, so input of only spaces shows the empty-content toast.
            if(KasUtil.isEmpty(txt))
            {
                T.show(activity, R.string.content_no_null);
            }
            else
            {
                KeyboardUtil.hideKeyboard((Activity) activity);
                detailFragment.postComment(replyId, null, txt);
                // The box is cleared right after the comment is handed to the fragment, before any
                // result is known.
                inputEdit.setText("");
            }
        }
    }
    @AfterViews
    void afterViews()
    {
        if(!MiroRoTVApp.mbInited)
        {
            finish();
            return;
        }
        setupTitle();
        addDetailFragment();
    }
    @Subscribe
    public void onShowEditBarEvent(ShowEditBarEvent event)
    {
        // The edit bar is set up once, on the first event; later events only refresh its data,
        // callback, listener and hint.
        if(!editBar.isInited())
        {
            editBar.init(this);
        }
        editBar.setVisibility(View.VISIBLE);
        editBar.setData(event.data);
        editBar.setCallback(event.callback);
        editBar.setResultListener(event.listener);
        // With no reply name the generic comment hint is used; otherwise the hint includes the
        // name.
        if(TextUtils.isEmpty(event.replyName))
        {
            editBar.setHint(activity.getString(R.string.reply_hint_pinglun));
        }
        else
        {
            editBar.setHint(activity.getString(R.string.reply_hint, event.replyName));
        }
        editBar.show();
    }

    protected void setupTitle()
    {
        showTitleBar(getString(R.string.his_news), true);
    }

    protected void addDetailFragment()
    {
        detailFragment = View_His_News_Detail_.builder().setReplyId(replyId).setRoomId(roomId).setStyle(1).build();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.fl_fragment, detailFragment);
        transaction.commitAllowingStateLoss();
    }
}

/*
 * Hosts a single web page fragment below a title bar, using the url and title passed in the
 * "extra" bundle of the starting intent. A new intent reuses the open page: the extras are read
 * again and the fragment loads the new url. The back key first navigates back inside the page
 * while it can, and activity results are forwarded to the fragment.
 */
package com.jalvebex.miroro.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.jalvebex.miroro.MiroRoTVApp;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.utils.KasLog;

public class Activity_H5 extends Activity_Base
{
    public String url;
    public String title;
    /**
     * Passed to the fragment when it is built and again on every new intent; nothing shown here
     * sets it to false.
     */
    public boolean titleVisible = true;
    /** Open pages; Activity_Scheme only refreshes them for a link with bizCode while one is open. */
    public static int instanceCount = 0;

    private View_H5 fragment;



    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        KasLog.debug("Activity_H5", "onCreate <-----");
        super.onCreate(savedInstanceState);
        // Counted before the init check. A page finished here still reaches onDestroy, which
        // decrements the count, so it stays balanced.
        instanceCount++;
        // When the app has not been initialised, the activity closes at once without setting a
        // layout or building the fragment, so fragment stays null.
        if(!MiroRoTVApp.mbInited)
        {
            KasLog.error("Activity_H5", "killed in background!!!!!!");
            finish();
        }
        else
        {
            activity = this;
            super.setContentView(R.layout.activity_fragment_withtittle);
            readIntentExtras(getIntent());
            initViews();
            KasLog.debug("Activity_H5", "onCreate ----->");
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        KasLog.debug("Activity_H5", "onNewIntent");
        readIntentExtras(intent);
        // fragment is null when onCreate finished early or the title bar failed to set up; in that
        // case the new url is only stored.
        if(fragment != null)
        {
            fragment.setTitleVisible(titleVisible);
            fragment.loadUrl(url);
        }
    }

    /**
     * Reads the url (key "", as Navigator.openH5 writes it) and "mTitle" from the "extra" bundle. A missing key yields null.
     */
    private void readIntentExtras(Intent intent)
    {
        if(intent != null)
        {
            Bundle argsBundle = intent.getBundleExtra("extra");
            if(argsBundle != null)
            {
                url = argsBundle.getString("");
                title = argsBundle.getString("mTitle");
            }
        }
    }

    void initViews()
    {
        // The title and the fragment are only added when the title bar could be set up.
        if(initTitleBar())
        {
            showTitle();
            addFragment();
        }
    }

    @Override
    protected void onDestroy()
    {
        instanceCount--;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean bTrue = false;
        // Back is handled by the page only while it has history; otherwise the normal back
        // handling applies.
        if(keyCode == KeyEvent.KEYCODE_BACK && fragment != null && fragment.canGoBack())
        {
            fragment.handleKeyDown(keyCode, event);
            bTrue = true;
        }
        else
        {
            bTrue = super.onKeyDown(keyCode, event);
        }
        return bTrue;
    }

    protected void showTitle()
    {
        showTitleBar(title, true);
    }

    protected void addFragment()
    {

        fragment = View_H5_.builder().titleVisible(titleVisible).url(url).build();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.fl_fragment, fragment);
        // Committing with state loss allowed keeps the add from throwing if the activity state was
        // already saved.
        transaction.commitAllowingStateLoss();
    }
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        KasLog.info("Activity_H5", "onActivityResult");
        if (fragment != null)
        {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}

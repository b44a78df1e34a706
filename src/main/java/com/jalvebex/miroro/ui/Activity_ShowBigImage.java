/*
 * Full-screen image viewer fed by the imageList extra. onCreate closes the screen if the app is
 * not initialized. Once views are bound, initPage closes it when KasUtil.a returns true for the
 * list; otherwise setupPager builds a PhotoViewAdapter over the list and attaches it to
 * photoPager.
 */
package com.jalvebex.miroro.ui;

import android.os.Bundle;

import com.jalvebex.miroro.MiroRoTVApp;
import com.jalvebex.miroro.utils.KasLog;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.widget.photoview.PhotoViewPager;

import java.util.ArrayList;
import java.util.Collection;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity
public class Activity_ShowBigImage extends Activity_Base
{
	@ViewById
	public PhotoViewPager photoPager;
	@Extra
	public ArrayList<String> imageList = null;

	@Override
    public void onCreate(Bundle savedInstanceState)
	{
		KasLog.a("Activity_ShowBigImage", "onCreate <-----");
		super.onCreate(savedInstanceState);
        q = this;
        if(!MiroRoTVApp.mbInited)
        {
            finish();
            return;
        }
		KasLog.a("Activity_ShowBigImage", "onCreate ----->");

	}
	@AfterViews
	public void initPage()
	{
		// The Collection cast selects the KasUtil.a overload that takes a collection.
		if (KasUtil.a((Collection) imageList))
		{
				finish();
			KasLog.a("Activity_ShowBigImage", "mPhotoList is Empty, finish");
            return;
		}
		setupPager();
	}
	private void setupPager()
	{
		photoPager.a(this);
		PhotoViewPager.PhotoViewAdapter adapter = new PhotoViewPager.PhotoViewAdapter(this, imageList);

        photoPager.a(adapter,this);
	}


}

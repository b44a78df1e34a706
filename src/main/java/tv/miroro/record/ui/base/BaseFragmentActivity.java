package tv.miroro.record.ui.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the record screens that host fragments: registers the screen with AppManager and
 * reports resume and pause through BaseFunction.
 */
public class BaseFragmentActivity extends FragmentActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		BaseFunction.instance.addActivity(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		BaseFunction.instance.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		BaseFunction.instance.onPause(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		BaseFunction.instance.removeActivity(this);
	}
}

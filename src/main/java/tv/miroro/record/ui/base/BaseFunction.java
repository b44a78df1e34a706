/*
 * Process-wide singleton that forwards activity registration to AppManager and reports resume and
 * pause to the TCAgent statistics agent while statsEnabled is true. The constructor sets
 * statsEnabled to true, and no shown code changes it.
 */
package tv.miroro.record.ui.base;

import android.app.Activity;

import com.tendcloud.tenddata.TCAgent;

public class BaseFunction
{
	public static final BaseFunction instance = new BaseFunction();
	
	private boolean statsEnabled;
	
	private BaseFunction()
	{
		this.statsEnabled = true;
	}
	
	public void addActivity(Activity activity)
	{
		AppManager.getInstance().addActivity(activity);
	}
	
	public void removeActivity(Activity activity)
	{
		AppManager.getInstance().removeActivity(activity);
	}
	
	public void onResume(Activity activity)
	{
		if (statsEnabled)
		{
			TCAgent.onResume(activity);
		}
	}
	
	public void onPause(Activity activity)
	{
		if (statsEnabled)
		{
			TCAgent.onPause(activity);
		}
	}
}

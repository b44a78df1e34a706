package tv.miroro.record.ui.base;

import android.app.Activity;

import java.util.Stack;

/**
 * Stack of the record screens that are alive, kept by the base activities through BaseFunction.
 */
public class AppManager
{
	private static final AppManager instance = new AppManager();

	private final Stack<Activity> activities = new Stack<>();

	private AppManager()
	{
	}

	public static AppManager getInstance()
	{
		return instance;
	}

	public void addActivity(Activity activity)
	{
		activities.remove(activity);
		activities.push(activity);
	}

	public void removeActivity(Activity activity)
	{
		activities.remove(activity);
	}

	/**
	 * The screen added last, or null when none is alive.
	 */
	public Activity getTopActivity()
	{
		return activities.isEmpty() ? null : activities.peek();
	}
}

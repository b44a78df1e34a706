package tv.miroro.basis.router.facade.business;

import android.app.Activity;

/** What the main app offers the modules, registered in the Router by the app. */
public interface Main {

    /** The activity in front, or null. */
    Activity getTopActivity();
}

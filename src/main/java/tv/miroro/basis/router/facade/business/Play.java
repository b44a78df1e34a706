package tv.miroro.basis.router.facade.business;

import android.app.Activity;

/** The play (companion order) module's screens, registered in the Router by that module. */
public interface Play {

    void openSettings(Activity activity);

    void openBlackList(Activity activity);
}

package tv.miroro.basis.router.facade.component;

import android.app.Activity;

/** Page analytics: a page shows and hides. */
public interface Analysis {

    void onPageStart(Activity activity);

    void onPageEnd(Activity activity);
}

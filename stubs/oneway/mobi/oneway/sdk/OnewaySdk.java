// Stand-in for the OneWay ad SDK (mobi.oneway.sdk; not served here): ad services are not rebuilt.
package mobi.oneway.sdk;

import android.app.Activity;

public class OnewaySdk {
    public static void configure(Activity activity, String publishId) {
    }
}

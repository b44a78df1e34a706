// Stands in for the app's image loader for GalleryFinal (tv.galleryfinal; not served), made over
// the app's OkHttpClient.
package tv.galleryfinal;

import android.content.Context;

import okhttp3.OkHttpClient;

public class OkHttpImageLoader implements ImageLoader {
    public OkHttpImageLoader(Context context, OkHttpClient client) {
    }
}

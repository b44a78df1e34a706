// Stands in for the Kotlin Android Extensions' generated accessors (kotlinx.android.synthetic, a
// compiler plugin Kotlin 2 no longer has) for layout activity_unionproxy_h5: extension properties
// that find each view by its id.
package kotlinx.android.synthetic.main.activity_unionproxy_h5

import android.app.Activity
import android.widget.TextView
import com.jalvebex.miroro.R
import com.jalvebex.miroro.widget.EmptyLoadingView
import com.tm.sdk.webview.TMWebView

val Activity.webview: TMWebView get() = findViewById<TMWebView>(R.id.webview)!!
val Activity.tittle_name: TextView get() = findViewById<TextView>(R.id.tittle_name)!!
val Activity.empty_view: EmptyLoadingView get() = findViewById<EmptyLoadingView>(R.id.empty_view)!!

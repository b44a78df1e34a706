// Stands in for the Kotlin Android Extensions' generated accessors (kotlinx.android.synthetic, a
// compiler plugin Kotlin 2 no longer has) for layout activity_free_flow: extension properties
// that find each view by its id.
package kotlinx.android.synthetic.main.activity_free_flow

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.jalvebex.miroro.R
import com.jalvebex.miroro.widget.EmptyLoadingView
import com.jalvebex.miroro.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView

val Activity.emptyLoadingView: EmptyLoadingView get() = findViewById<EmptyLoadingView>(R.id.emptyLoadingView)!!
val Activity.recyclerView: SwipRefreshRecyclerView get() = findViewById<SwipRefreshRecyclerView>(R.id.recyclerView)!!
val Activity.back_icon: View get() = findViewById<View>(R.id.back_icon)!!
val Activity.tittle_name: TextView get() = findViewById<TextView>(R.id.tittle_name)!!

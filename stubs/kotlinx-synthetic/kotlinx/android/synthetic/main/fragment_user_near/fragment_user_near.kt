// Stands in for the Kotlin Android Extensions' generated accessors (kotlinx.android.synthetic, a
// compiler plugin Kotlin 2 no longer has) for layout fragment_user_near: extension properties
// that find each view by its id.
package kotlinx.android.synthetic.main.fragment_user_near

import android.support.v4.app.Fragment
import android.view.View
import android.widget.TextView
import com.jalvebex.miroro.R
import com.jalvebex.miroro.widget.EmptyLoadingView
import com.jalvebex.miroro.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView

val Fragment.backIcon: View get() = view!!.findViewById<View>(R.id.backIcon)!!
val Fragment.tittleName: TextView get() = view!!.findViewById<TextView>(R.id.tittleName)!!
val Fragment.recyclerView: SwipRefreshRecyclerView get() = view!!.findViewById<SwipRefreshRecyclerView>(R.id.recyclerView)!!
val Fragment.emptyView: EmptyLoadingView get() = view!!.findViewById<EmptyLoadingView>(R.id.emptyView)!!

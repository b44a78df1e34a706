// Stands in for the Kotlin Android Extensions' generated accessors (kotlinx.android.synthetic, a
// compiler plugin Kotlin 2 no longer has) for layout play_fragment_system_msg: extension
// properties that find each view by its id.
package kotlinx.android.synthetic.main.play_fragment_system_msg

import android.support.v4.app.Fragment
import android.view.View
import android.widget.TextView
import com.jalvebex.miroro.widget.EmptyLoadingView
import com.jalvebex.miroro.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView
import tv.miroro.play.R

val Fragment.ivBack: View get() = view!!.findViewById<View>(R.id.ivBack)!!
val Fragment.tvTitle: TextView get() = view!!.findViewById<TextView>(R.id.tvTitle)!!
val Fragment.recyclerView: SwipRefreshRecyclerView get() = view!!.findViewById<SwipRefreshRecyclerView>(R.id.recyclerView)!!
val Fragment.emptyView: EmptyLoadingView get() = view!!.findViewById<EmptyLoadingView>(R.id.emptyView)!!

// Stands in for the Kotlin Android Extensions' generated accessors (kotlinx.android.synthetic, a
// compiler plugin Kotlin 2 no longer has) for layout play_dialog_conversation_settings: extension
// properties that find each view by its id.
package kotlinx.android.synthetic.main.play_dialog_conversation_settings

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import tv.miroro.play.R

val Fragment.tvName: TextView get() = view!!.findViewById<TextView>(R.id.tvName)!!
val Fragment.recyclerView: RecyclerView get() = view!!.findViewById<RecyclerView>(R.id.recyclerView)!!
val Fragment.tvCancel: TextView get() = view!!.findViewById<TextView>(R.id.tvCancel)!!

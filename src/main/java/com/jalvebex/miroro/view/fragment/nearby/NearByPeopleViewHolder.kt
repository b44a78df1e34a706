/*
 * Renders one nearby-person row. bind loads the avatar, shows the nickname, and shows or hides a
 * live icon and red avatar border depending on the person's meta state. The click handler is set
 * once at construction and reads the position field that each bind call refreshes.
 */
package com.jalvebex.miroro.view.fragment.nearby

import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.jalvebex.miroro.R
import com.jalvebex.miroro.bean.NearByPeople

import tv.miroro.basis.router.Router
import tv.miroro.widget.res.Res
import tv.miroro.zues.utils.AppUtils
import tv.miroro.zues.widget.adapterview.OnItemClickListener
import tv.miroro.zues.widget.fresco.FrescoThumbnailView
import tv.miroro.zues.widget.fresco.Resize

class NearByPeopleViewHolder(itemView: View, listener: OnItemClickListener?) : RecyclerView.ViewHolder(itemView) {
    private val avatarView: FrescoThumbnailView? = itemView?.findViewById(R.id.ivHead) as FrescoThumbnailView?
    private val nameView: TextView? = itemView?.findViewById(R.id.tvName) as TextView?
    private val liveIcon: FrescoThumbnailView? = itemView?.findViewById(R.id.ivLiveing) as FrescoThumbnailView?
    private var position: Int = 0

    init {
        liveIcon?.setAnimated(true)
        itemView?.setOnClickListener {listener?.onItemClick(itemView, position) }
    }

    fun bind(item: NearByPeople, position: Int) {
        this.position = position
        avatarView?.loadImage(item.avatar, Res.getDefaultAvatar(), Resize.avatar.size, Resize.avatar.size)
        // state 3: the user is currently live
        if (item.meta?.state == 3) {
            liveIcon?.visibility = View.VISIBLE
            avatarView?.setBorderColor(Color.parseColor("#FFFF5959"))
            liveIcon?.loadResource(R.drawable.ic_near_living)
        } else {
            // Both the icon and the border are reset here because a recycled holder may still
            // carry the live styling from an earlier row.
            liveIcon?.visibility = View.GONE
            avatarView?.setBorderColor(Color.parseColor("#00000000"))
        }
        nameView?.text = item.nickname
    }

}

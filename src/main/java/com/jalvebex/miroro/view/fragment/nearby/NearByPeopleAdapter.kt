/*
 * Backs a RecyclerView list of nearby people. The row count is the list size, each row is inflated
 * from item_nearby_people and wrapped in a NearByPeopleViewHolder, and binding hands the list
 * entry and its index to that holder.
 */
package com.jalvebex.miroro.view.fragment.nearby

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import com.jalvebex.miroro.R
import com.jalvebex.miroro.bean.NearByPeople

import tv.miroro.zues.widget.adapterview.OnItemClickListener

class NearByPeopleAdapter(val context: Context, val listData: List<NearByPeople>, val itemClickListener: OnItemClickListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only to supply layout params.
        var view = LayoutInflater.from(context).inflate(R.layout.item_nearby_people, parent,false)
        return NearByPeopleViewHolder(view, itemClickListener)
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        var holder: NearByPeopleViewHolder = holder as NearByPeopleViewHolder
        listData[position]?.let {
            holder.bind(it, position)
        }
    }


}

/*
 * Shows a list of cards fetched by FreeFlowPresenter, with an optional banner header above them,
 * and sends taps on each card's two buttons to FreeFlow screens. initView creates the presenter,
 * builds the adapter over the presenter's own freeCards list, prepares the header without
 * attaching it, and attaches itself to the presenter last. After that the presenter drives the
 * screen through showPageStatus and bindData. Because the adapter holds the same list object that
 * the presenter fills, bindData only has to request a redraw.
 */
package com.jalvebex.miroro.view.activity.freeflow

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View

import com.jalvebex.miroro.R
import com.jalvebex.miroro.bean.FlowFreeBean
import com.jalvebex.miroro.toolkit.freeflow.FreeFlow
import com.jalvebex.miroro.prefs.Navigator
import com.jalvebex.miroro.view.base.BaseActivity

import kotlinx.android.synthetic.main.activity_free_flow.*

import tv.miroro.play.kotlin.KtExtention
import tv.miroro.widget.res.Res
import tv.miroro.zues.utils.T
import tv.miroro.zues.widget.adapterview.OnItemClickListener
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.RecyclerAdapter
import tv.miroro.zues.widget.fresco.FrescoThumbnailView
import tv.miroro.zues.widget.fresco.Resize

class FreeFlowActivity : BaseActivity(), View.OnClickListener {


    /**
     * Created in initView and detached in onDestroy; its freeCards list is the adapter's data
     * source.
     */
    private var presenter: FreeFlowPresenter? = null

    override fun initView() {
        presenter = FreeFlowPresenter()
        setContentView(R.layout.activity_free_flow)
        // The reload button and retryLoad both call refresh, which reruns the whole cycle of
        // loading status, fetch and bind.
        emptyLoadingView?.setReloadListener(View.OnClickListener {
            presenter?.refresh()
        })
        recyclerView.setDefaultLayoutManager()
        recyclerView.setPullEnabled(false)

        // The adapter gets presenter.freeCards by reference, so the presenter must exist before
        // this line.
        adapter = object : RecyclerAdapter<FlowFreeBean.FreeCard>(presenter?.freeCards, R.layout.item_free_flow, object : OnItemClickListener {
            override fun onItemClick(view: View, i: Int) {
                // Click positions count header views: with the banner header present, the first
                // card arrives as i = 1 and maps to index 0. The range check drops taps that land
                // outside the cards.
                val index = i - recyclerView.headerViewsCount
                if (index >= 0 && index < presenter!!.freeCards.size) {
                    val card = presenter?.freeCards?.get(index)!!
                    when (view.id) {
                        R.id.tvUnionDetail -> {
                            // Only cards of type 1 open FreeFlow screens; any other type shows the
                            // str_getnewversion prompt. The detail button opens the running detail
                            // while FreeFlow reports running and the plain detail otherwise.
                            if (1 == card.type) {
                                if (FreeFlow.isRunning()) {
                                    FreeFlow.openRunningDetail(context)
                                } else {
                                    FreeFlow.openDetail(context)
                                }
                            } else {
                                T.show(context, R.string.str_getnewversion)
                            }
                        }
                        R.id.tvUnionBottom02 -> {
                            if (1 == card.type) {
                                FreeFlow.openBottomLink(context)
                            } else {
                                T.show(context, R.string.str_getnewversion)
                            }
                        }
                    }
                }
            }
        }) {
            override fun bindItem(viewHolder: RecyclerAdapter.ViewHolder, freeCard: FlowFreeBean.FreeCard?) {
                // Registering both button ids on every holder is what routes their taps to
                // onItemClick with view.id set.
                viewHolder.addOnClickListener(*intArrayOf(R.id.tvUnionDetail, R.id.tvUnionBottom02))
                viewHolder.setText(R.id.tvUnionName, freeCard?.name)
                viewHolder.setText(R.id.tvUnionPrice, freeCard?.price)
                viewHolder.setText(R.id.tvUnionDesc, freeCard?.desc)
                viewHolder.setText(R.id.tvUnionBottom01, freeCard?.tips)
                // For type 1 the detail label follows the current running state, read at bind
                // time.
                if (freeCard != null && 1 == freeCard.type) {
                    if (FreeFlow.isRunning()) {
                        viewHolder.setText(R.id.tvUnionDetail, getString(R.string.free_flow_running))
                    } else {
                        viewHolder.setText(R.id.tvUnionDetail, getString(R.string.free_flow_detail))
                    }
                }
            }
        }
        recyclerView?.setAdapter(adapter)
        // The header is inflated with recyclerView as parent only for layout params; bindData
        // decides whether it is added.
        headerView = LayoutInflater.from(this).inflate(R.layout.header_free_flow, recyclerView, false)
        bannerView = headerView?.findViewById(R.id.ivBanner)
        // This runs after the adapter and header exist, so bindData can use them once the
        // presenter delivers data.
        presenter?.attachView(this)
    }

    override fun initTitle() {
        back_icon?.setOnClickListener(this)
        tittle_name?.setText(R.string.free_flow_purchase)
    }

    override fun retryLoad() {
        presenter?.refresh()
    }

    override fun onResume() {
        super.onResume()
        // Rebinding every row on resume updates the running/detail label after returning from a
        // FreeFlow screen.
        adapter?.notifyDataSetChanged()
    }

    override fun onDestroy() {
        presenter?.detachView()
        super.onDestroy()
    }

    private var adapter: RecyclerAdapter<FlowFreeBean.FreeCard>? = null
    private var headerView: View? = null
    private var bannerView: FrescoThumbnailView? = null
    // 1: loading, 2: content shown, 3..6: empty or error states
    override fun showPageStatus(status: Int) {
        when (status) {
            1 -> {
                recyclerView?.visibility = View.GONE
                emptyLoadingView?.showView(1)
            }
            2 -> {
                recyclerView?.visibility = View.VISIBLE
                emptyLoadingView?.showView(2)
            }
            // Statuses 3 to 6 are passed through to emptyLoadingView unchanged; values outside 1
            // to 6 change nothing.
            3, 4, 5, 6 -> {
                recyclerView?.visibility = View.GONE
                emptyLoadingView?.showView(status)
            }
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            tv.miroro.play.R.id.back_icon -> finish()
        }
    }

    /**
     * The header is shown only when the banner has a non-empty cover. A null banner or an empty
     * cover removes it. The containsHeaderView checks keep the header from being added twice or
     * removed when it is absent.
     */
    fun bindData(data: FlowFreeBean) {
        data.banner?.let {
            if (TextUtils.isEmpty(it.cover)) {
                if (recyclerView.containsHeaderView(headerView)) {
                    recyclerView.removeHeaderView(headerView!!)
                }
            } else {
                if (!recyclerView.containsHeaderView(headerView)) {
                    recyclerView.addHeaderView(headerView!!)
                }
                bannerView?.loadImage(it.cover, Res.getDefaultPlaceholder(), Resize.DEFAULT, Resize.DEFAULT)
                if (!TextUtils.isEmpty(it.url)) {
                    bannerView?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            // The click opens the banner url as an H5 page titled with the
                            // purchase string.
                            Navigator.openH5(context, it.url, KtExtention.getString(R.string.free_flow_purchase))
                        }
                    })
                }
            }
        } ?: run {
            if (recyclerView.containsHeaderView(headerView)) {
                recyclerView.removeHeaderView(headerView!!)
            }
        }
        // The presenter has already replaced freeCards before calling here, so this redraws the
        // list with the new cards.
        adapter?.notifyDataSetChanged()
    }
}

/*
 * Loads the card data over HTTP and feeds it to the attached FreeFlowActivity. A fetch reports
 * loading on start. It parses the reply into Response<FlowFreeBean>, replaces freeCards in place,
 * then calls bindData. A missing response or missing data goes to onFailure, which maps the code
 * to a page status.
 */
package com.jalvebex.miroro.view.activity.freeflow

import com.google.gson.reflect.TypeToken
import com.jalvebex.miroro.bean.FlowFreeBean
import com.jalvebex.miroro.bean.Response
import com.jalvebex.miroro.myhttp.MyHttpHandler
import com.jalvebex.miroro.myhttp.MyHttpMgr
import com.jalvebex.miroro.presenter.base.BasePresenter
import com.jalvebex.miroro.view.base.PageStatus

import org.json.JSONObject

import tv.miroro.zues.utils.JsonUtils

class FreeFlowPresenter : BasePresenter<FreeFlowActivity>() {
    public var data: FlowFreeBean? = null
    /**
     * Never reassigned, only cleared and refilled, because the activity's adapter keeps this exact
     * list.
     */
    val freeCards: MutableList<FlowFreeBean.FreeCard> = ArrayList<FlowFreeBean.FreeCard>()
    public fun refresh() {
        fetchFreeCards()
    }

    private fun fetchFreeCards() {
        MyHttpMgr.getInstance().getFreeFlowCard(object : MyHttpHandler() {
            override fun onStart() {
                view?.showPageStatus(1)
            }

            override fun onSuccess(code: String?, json: JSONObject?) {
                // Replies that arrive after the view is detached are ignored.
                if (isViewAttached()) {
                    // The string passed as code is what gets parsed; the json argument is not
                    // read.
                    val response: Response<FlowFreeBean>? = JsonUtils.fromJson(code, object : TypeToken<Response<FlowFreeBean>>() {}.type)
                    if (response != null && response.data != null) {
                        (response.data)?.let {
                            view?.showPageStatus(2)
                            // Clearing first means a null or empty freeCardList leaves the list
                            // empty rather than keeping old cards.
                            freeCards.clear()
                            if (!it.freeCardList.isNullOrEmpty()) {
                                freeCards.addAll(it.freeCardList!!)
                            }
                            view?.bindData(it)
                        } ?: onFailure(-1, response?.message)
                    } else {
                        // -1 is turned into a page status by PageStatus.fromCode, the same path a
                        // network failure takes.
                        onFailure(-1, response?.message)
                    }
                }
            }

            override fun onFailure(statusCode: Int, content: String?) {
                view?.showPageStatus(PageStatus.fromCode(statusCode))
            }
        })
    }

}

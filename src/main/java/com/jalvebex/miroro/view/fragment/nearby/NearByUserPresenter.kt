/*
 * Loads nearby people page by page and keeps the results in one list that the fragment reads
 * through getList. The breakpoint string works as a paging cursor: each request sends it, and each
 * successful reply stores the server's next value. toggleSubscribe sends a request to flip one
 * person's subscription and then changes that item's meta in place. Every callback does nothing
 * once the view is no longer attached.
 */
package com.jalvebex.miroro.view.fragment.nearby

import com.jalvebex.miroro.bean.NearByPeople
import com.jalvebex.miroro.bean.Response
import com.jalvebex.miroro.myhttp.MyHttpHandler
import com.jalvebex.miroro.myhttp.MyHttpMgr
import com.jalvebex.miroro.presenter.base.BasePresenter
import com.jalvebex.miroro.utils.KasUtil
import org.json.JSONObject
import tv.miroro.play.data.bean.DataFlow
import tv.miroro.zues.utils.JsonUtils
import tv.miroro.zues.utils.Utils

/**
 * 描述:附近之人fragment的 mvp presenter
 */
class NearByUserPresenter : BasePresenter<NearByUserFragment>() {

    /**
     * Holds people from every page loaded so far; it is cleared only when a reply is handled while
     * the cursor is empty.
     */
    private val peopleList = mutableListOf<NearByPeople>()
    /**
     * An empty value asks for the first page.
     */
    private var breakpoint = ""

    fun getList(): List<NearByPeople> {
        return peopleList
    }

    fun loadList(refresh: Boolean) {
        if (refresh) {
            // Resetting the cursor makes the next successful reply replace the list instead of
            // adding to it.
            breakpoint = ""
        }
        val datas = HashMap<String, Any>()
        datas["_fromView"] = "88"
        // The page size 20 and the current cursor are read when the request is made.
        MyHttpMgr.getInstance().getNearByPeople(object : MyHttpHandler() {
            override fun onStart() {
                if (!isAttached()) {
                    return
                }
                view?.showStatus(1)
            }

            override fun onSuccess(responseString: String?, obj: JSONObject?) {
                if (!isAttached()) {
                    return
                }
                view?.showStatus(2)
                val type = NearByUserListType()
                val people: Response<DataFlow<NearByPeople>>? = JsonUtils.fromJson(responseString, type.type)
                val data = people?.data
                if (data != null) {
                    // An empty cursor marks a first-page reply, so old entries are removed before
                    // the new ones are added.
                    if (Utils.isEmpty(breakpoint)) {
                        peopleList.clear()
                    }
                    val items = data.items
                    if (items != null) {
                        // An empty page shows status 6 if nothing has been loaded yet, and 7 if
                        // earlier pages are already shown.
                        if (items.isEmpty()) {
                            if (Utils.isEmpty(peopleList)) {
                                view?.showStatus(6)
                            } else {
                                view?.showStatus(7)
                            }
                        } else {
                            peopleList.addAll(items)
                            view?.refreshList()
                        }
                    }
                    // A missing breakpoint becomes "", so the next loadList(false) starts again at
                    // page one and clears the list.
                    breakpoint = data.breakpoint ?: ""
                } else {
                    // A reply with no data, or one that could not be parsed, is reported through
                    // onFailure, using -1 when there is no server code.
                    onFailure(people?.code ?: -1, people?.message)
                }
            }

            override fun onFailure(code: Int, msg: String?) {
                if (isAttached()) {
                    view?.showStatus(2)
                    view?.onResult(false, code, msg ?: "")
                }
            }
        }, 20, breakpoint, null)
    }

    fun toggleSubscribe(item: NearByPeople, position: Int) {
        // With no meta there is no state to flip, so no request is sent.
        if (item.meta == null) {
            return
        }
        val handler = object : MyHttpHandler() {
            override fun onStart() {
                if (!isAttached()) {
                    return
                }
            }

            override fun onSuccess(responseString: String, obj: JSONObject?) {
                if (!isAttached()) {
                    return
                }
                if (obj != null) {
                    // A missing code becomes -1 and is handled as a failure; only 0 counts as
                    // success.
                    val code = obj.optInt("code", -1)
                    val msg = obj.optString("message", "")
                    if (code == 0) {
                        // A null or false value becomes true, and true becomes false.
                        item.meta?.isSubscribe = item.meta?.isSubscribe != true
                        view?.showSubscribeResult(true, position, null)
                    } else {
                        onFailure(code, msg)
                    }
                } else {
                    onFailure(-1, null)
                }
            }

            override fun onFailure(code: Int, msg: String?) {
                if (isAttached()) {
                    view?.showSubscribeResult(false, position, msg)
                }
            }

        }
        val params = KasUtil.buildJsonString("_fromView", "88")
        MyHttpMgr.getInstance().toggleSubscribe(handler, null, item.uid, params)
    }
}

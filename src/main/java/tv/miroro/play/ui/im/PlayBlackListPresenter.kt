/*
 * Keeps the blacklisted users in userList and fills it page by page from PlayApi, using a
 * breakpoint cursor that the server returns. A refresh clears the cursor, and a successful first
 * page clears the old entries before new ones are added. Progress is reported to the attached
 * fragment as showState codes. Removal calls the API first and deletes the local entry only on
 * success. If that empties the list, a refresh follows.
 */
package tv.miroro.play.ui.im

import com.google.gson.reflect.TypeToken

import org.json.JSONObject

import tv.miroro.basis.http.listener.JsonCallbackWrapper
import tv.miroro.play.data.Response
import tv.miroro.play.data.bean.BlackListBean
import tv.miroro.play.data.bean.UserBean
import tv.miroro.play.ui.base.BasePresenter
import tv.miroro.play.utils.PlayApi
import tv.miroro.zues.utils.JsonUtils

class PlayBlackListPresenter: BasePresenter<PlayBlackListFragment>() {
    // paging cursor returned by the server; empty requests the first page
    private var breakpoint: String? = ""
    private val userList = mutableListOf<UserBean>()

    /**
     * Returns the backing list itself, so the fragment's reads and the changes made here act on
     * the same object.
     */
    val users: MutableList<UserBean>
        get() = userList

    fun loadList(refresh: Boolean) {
        if(refresh) {
            // Clearing the cursor is also what makes the success handler clear the list before
            // adding rows.
            breakpoint = ""
        }
        PlayApi.getBlackList(breakpoint, object : JsonCallbackWrapper(){
            override fun callStart() { attachedView()?.showState(1) }

            override fun callSuccess(json: String?, obj: JSONObject?) {
                // Responses that arrive after the view has been detached are ignored.
                if(isViewAttached()) {
                    attachedView()?.showState(2)
                    val type = object : TypeToken<Response<BlackListBean>>() {}.type
                    val response = JsonUtils.fromJson<Response<BlackListBean>>(json, type)
                    val data = response?.data
                    if (data != null) {
                        // The cursor is not updated until after the rows are added, so at this
                        // point it still identifies the request that was sent, and empty means a
                        // first page.
                        if(breakpoint.isNullOrEmpty()) {
                            users.clear()
                        }
                        val list = data.items
                        if(list == null || list.isEmpty()) {
                            // An empty page means state 6 when nothing has been loaded at all, or
                            // state 7 ("no more data") after earlier pages.
                            if (users.isEmpty()) {
                                attachedView()?.showState(6)
                            } else {
                                attachedView()?.showState(7)
                            }
                        } else {
                            users.addAll(data.items!!)
                            attachedView()?.refreshList()
                        }
                        breakpoint = data.breakpoint
                    } else {
                        // A response without data is treated as a failure with code -1 and the
                        // server's message.
                        callFailure(-1, response?.message, json)
                    }
                }
            }

            override fun callFailure(code: Int, msg: String?, json: String?) {
                // Sending state 2 first stops any refresh or load-more indicator before the error
                // is shown.
                attachedView()?.showState(2)
                attachedView()?.showError(users.isEmpty(), code, msg)
            }
        })
    }

    fun removeUser(position: Int) {
        val user = userList[position]
        PlayApi.removeFromBlackList(user.uid, object: JsonCallbackWrapper(){
            override fun callStart() {}

            override fun callSuccess(json: String?, obj: JSONObject?) {
                if(isViewAttached()) {
                    // The local list shrinks before the adapter is notified, so both agree on the
                    // item count.
                    users.removeAt(position)
                    attachedView()?.removeItemAt(position)
                    if(users.isEmpty()) {
                        // Reloading from the first page either brings in remaining users or shows
                        // state 6.
                        loadList(true)
                    }
                }
            }

            override fun callFailure(code: Int, msg: String?, json: String?) {
                attachedView()?.onRemoveFailed(code, msg)
            }
        })
    }
}

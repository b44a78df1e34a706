/*
 * Keeps the action rows for the conversation settings dialog and runs its actions against one peer
 * uid. init builds three rows in a fixed order and starts loading the subscription state. The
 * response changes the shared subscribe row in place and asks the dialog to refresh.
 * toggleSubscription and addToBlacklist send network requests and report start, result and loading
 * state to the view only while it is attached. deleteConversation hands the uid to PlayImManager
 * and then closes the dialog.
 */
package tv.miroro.play.ui.im

import org.json.JSONObject
import tv.miroro.basis.http.listener.JsonCallbackWrapper
import tv.miroro.im.core.utils.IMUtils
import tv.miroro.play.R
import tv.miroro.play.ui.base.BasePresenter
import tv.miroro.play.ui.im.core.PlayImManager
import tv.miroro.play.utils.PlayApi

class ConversationSettingPresenter(toUid:String): BasePresenter<ConversationSettingDialog>() {

    /**
     * The peer user id sent with every request here.
     */
    private val uid: String = toUid

    /**
     * The dialog's adapter uses this same list instance, so the display follows changes made here.
     */
    val items: MutableList<ConversationSettingDialog.Item> = ArrayList()

    /**
     * Kept as a field so the subscription results can change this row in place.
     */
    val subscribeItem: ConversationSettingDialog.Item = ConversationSettingDialog.Item()

    init {
        subscribeItem.type = ConversationSettingDialog.OP_SUBSCRIBE
        subscribeItem.icon = R.drawable.im_subscribe
        subscribeItem.title = R.string.im_str_subscribe_btn
        subscribeItem.checked = false

        val blacklistItem = ConversationSettingDialog.Item()
        blacklistItem.type = ConversationSettingDialog.OP_BLACKLIST
        blacklistItem.icon = R.drawable.im_pull_into_blacklist
        blacklistItem.title = R.string.im_contact_blacklist

        val clearHistoryItem = ConversationSettingDialog.Item()
        clearHistoryItem.type = ConversationSettingDialog.OP_CLEAR_HISTORY
        clearHistoryItem.icon = R.drawable.im_group_profile_clear
        clearHistoryItem.title = R.string.im_clear_history_message

        // Adding order is display order; clear history ends up last and gets the last-row style.
        items.add(subscribeItem)
        items.add(blacklistItem)
        items.add(clearHistoryItem)
        loadSubscribeState()
    }


    /**
     * The boolean "data" field of the response gives the state, and a missing JSON or field counts
     * as false. For example, data true sets checked and switches to the cancel-subscribe icon and
     * unsubscribe title. A failure leaves the not-subscribed row from init.
     */
    private fun loadSubscribeState() {
        PlayApi.checkSubscribe(uid, object : JsonCallbackWrapper() {
            override fun onStart() {

            }

            override fun onSuccess(message: String?, json: JSONObject?) {
                val checked = json?.optBoolean("data") ?: false
                subscribeItem.checked = checked
                if (subscribeItem.checked) {
                    subscribeItem.icon = R.drawable.im_cancel_subscribe
                    subscribeItem.title = R.string.im_contact_unsubscribe
                } else {
                    subscribeItem.icon = R.drawable.im_subscribe
                    subscribeItem.title = R.string.im_str_subscribe_btn
                }
                // getView may be null if the view has not attached yet; the row is already updated
                // either way.
                getView()?.refreshAdapter()
            }

            override fun onFailure(code: Int, message: String?, detail: String?) {

            }
        })
    }


    fun toggleSubscription() {
        // Captured at tap time. For example, false sends subscribe, and success makes checked true
        // and reports onSubscribeResult(true, …), which shows the subscribe-success toast.
        val subscribed = subscribeItem.checked
        val callback = object : JsonCallbackWrapper() {
            override fun onStart() {
                if (isViewAttached()) {
                    getView()?.showLoading(true)
                }
            }

            override fun onSuccess(message: String?, json: JSONObject?) {
                if (isViewAttached()) {
                    getView()?.showLoading(false)
                    // Only checked is flipped here; on success the dialog closes, so the row is
                    // not redrawn.
                    subscribeItem.checked = !subscribed
                    getView()?.onSubscribeResult(subscribeItem.checked, true, "")
                }

            }

            override fun onFailure(code: Int, message: String?, detail: String?) {
                if (isViewAttached()) {
                    getView()?.showLoading(false)
                    // Passes the requested state along with the server message.
                    getView()?.onSubscribeResult(!subscribed, false, message)
                }
            }
        }
        val fromView = IMUtils.toJsonString("_fromView", "81")
        // The captured state picks the call: subscribed users are unsubscribed, others subscribed.
        if (subscribed) PlayApi.unsubscribe(uid, fromView, callback) else PlayApi.subscribe(uid, fromView, callback)
    }

    /**
     * Makes no network request. It shows loading, calls PlayImManager's deleteConversation, then
     * hides loading and closes the dialog right after that call returns. The getView calls are
     * null-safe when no view is attached.
     */
    fun deleteConversation() {
        if (isViewAttached()) {
            getView()?.showLoading(true)
        }
        PlayImManager.instance.deleteConversation(uid)
        getView()?.showLoading(false)
        getView()?.dismissAllowingStateLoss()
    }

    /**
     * Success reports an empty message and failure passes the server message; both are dropped if
     * the view has detached.
     */
    fun addToBlacklist() {
        PlayApi.addToBlacklist(uid, object : JsonCallbackWrapper() {
            override fun onStart() {
                if (isViewAttached()) {
                    getView()?.showLoading(true)
                }
            }

            override fun onSuccess(message: String?, json: JSONObject?) {
                if (isViewAttached()) {
                    getView()?.showLoading(false)
                    getView()?.onBlacklistResult(true, "")
                }
            }

            override fun onFailure(code: Int, message: String?, detail: String?) {
                if (isViewAttached()) {
                    getView()?.showLoading(false)
                    getView()?.onBlacklistResult(false, message)
                }
            }
        })
    }
}

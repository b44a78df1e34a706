/*
 * Shows a bottom-anchored, full-width dialog with per-conversation actions for one user: subscribe
 * or unsubscribe, add to blacklist, and clear history. newInstance puts the uid and name into the
 * arguments, and onCreate reads them back and builds a ConversationSettingPresenter, so that
 * presenter exists before onViewCreated uses it. The list's adapter shows presenter.items
 * directly, and taps go through performOperation, which calls presenter methods, usually after a
 * confirmation dialog. The presenter is attached once the adapter is set and detached in
 * onDestroyView, and it reports back through refreshAdapter, onSubscribeResult, onBlacklistResult,
 * showLoading and dismissAllowingStateLoss.
 */
package tv.miroro.play.ui.im

import android.app.Dialog
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import kotlinx.android.synthetic.main.play_dialog_conversation_settings.*
import tv.miroro.basis.router.Router
import tv.miroro.play.R
import tv.miroro.play.kotlin.orEmpty
import com.jalvebex.miroro.view.base.BaseDialog
import tv.miroro.zues.utils.T
import tv.miroro.zues.widget.adapterview.OnItemClickListener
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.RecyclerAdapter
import android.support.v7.widget.LinearLayoutManager
import cn.pedant.SweetAlert.SweetAlertDialog

class ConversationSettingDialog: BaseDialog() {

    /**
     * Stays null until onViewCreated, so refreshAdapter does nothing if the presenter calls it
     * earlier.
     */
    var adapter: RecyclerAdapter<Item>? = null

    /**
     * Shown in the header and put into the confirmation and result texts; it is "" when no name
     * argument was given.
     */
    var userName: String = ""

    /**
     * Assigned in onCreate; reading it before then throws because it is lateinit.
     */
    lateinit var presenter: ConversationSettingPresenter
    
    companion object {
        /**
         * Row type codes stored in Item.type by the presenter; performOperation branches on them,
         * and any other value does nothing on tap.
         */
        const val OP_SUBSCRIBE = 2

        const val OP_BLACKLIST = 3

        const val OP_CLEAR_HISTORY = 4

        /**
         * A null name is stored as is; onCreate's getString with a "" default turns it into "".
         */
        fun newInstance(uid: String, name: String?) : ConversationSettingDialog {
            val dialog = ConversationSettingDialog()
            val bundle = Bundle()
            bundle.putString("uid", uid)
            bundle.putString("name", name)
            dialog.arguments = bundle
            return dialog
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The elvis covers a dialog created without arguments, giving an empty uid.
        val uid = arguments?.getString("uid", "") ?: ""
        userName = arguments?.getString("name", "") ?: ""
        // A new presenter is made on every onCreate, and its init block starts the
        // subscription-state request at once.
        presenter = ConversationSettingPresenter(uid)
    }
    


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Anchors the window to the bottom at full width and sets its open and close animation.
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.let {
            val params = it.attributes
            params.gravity = Gravity.BOTTOM
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            it.attributes = params
            it.setWindowAnimations(R.style.im_share_alert_dialog_animation)
        }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.play_dialog_conversation_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tvName.text = userName

        recyclerView.layoutManager = LinearLayoutManager(context)
        // The adapter holds the presenter's own list, so edits the presenter makes to its rows
        // show up after notifyDataSetChanged. Positions outside that list are ignored on click.
        adapter = object : RecyclerAdapter<Item>(presenter.items, R.layout.im_contact_dialog_item, OnItemClickListener{ _, i ->
            if (i >= 0 && i < presenter.items.size) {
                val item = presenter.items[i];
                performOperation(item)
            }
        }) {
            // Only the last row drops its spacer and uses the last-item background. Item does not
            // override equals, so indexOf finds the row by identity: with three rows, the
            // clear-history row has index 2, which equals size − 1.
            override fun bindItem(holder: ViewHolder, item: Item) {
                holder.setImageResource(R.id.iv_image, item.icon).setText(R.id.tv_text, getString(item.title))
                if (presenter.items.indexOf(item) == presenter.items.size - 1) {
                    holder.setVisible(false, R.id.space_01)
                    holder.getView<View>(R.id.rl_detail).setBackgroundResource(R.drawable.im_btn_dialog_last_item_bg)
                } else {
                    holder.setVisible(true, R.id.space_01)
                    holder.getView<View>(R.id.rl_detail).setBackgroundResource(R.drawable.im_btn_dialog_item_bg)
                }
            }

        }
        recyclerView.adapter = adapter
        tvCancel.setOnClickListener {
            dismissAllowingStateLoss()
        }
        // Attached after the adapter exists. If the subscription state arrives before this,
        // refreshAdapter is skipped, but the shared row has already been updated, so the new
        // adapter shows the loaded state.
        presenter.attachView(this)
    }

    /**
     * Detaching first means late network callbacks find no view and skip the UI calls.
     */
    override fun onDestroyView() {
        presenter.detachView()
        super.onDestroyView()
    }

    /**
     * Sets the width to the screen width in pixels and keeps the current height; activity!! throws
     * if the fragment is not attached.
     */
    override fun onStart() {
        super.onStart()
        val metrics = DisplayMetrics()
        activity!!.windowManager.defaultDisplay.getMetrics(metrics)
        // 改变对话框的大小（宽度为屏幕宽度的1.0）
        if (dialog.window != null) {
            dialog.window!!.setLayout(metrics.widthPixels, dialog.window!!.attributes.height)
        }
    }

    /**
     * Called by the presenter after it changes the subscribe row.
     */
    fun refreshAdapter() {
        if (adapter != null) {
            adapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Subscribing runs at once. Unsubscribing, blacklisting and clearing history each open a
     * confirmation dialog, and only its confirm button calls the presenter; cancel just closes it.
     * context!! throws if the dialog is detached.
     */
    private fun performOperation(item: Item) {
        context!!.let { 
            when (item.type) {
                ConversationSettingDialog.OP_SUBSCRIBE -> {
                    // checked means the user is currently subscribed, as loaded by the presenter.
                    if (!item.checked) {
                        presenter.toggleSubscription()
                    } else
                        SweetAlertDialog(it)
                                .setCancelClickListener(object : SweetAlertDialog.OnSweetClickListener {
                                    override fun onClick(dialog: SweetAlertDialog) {
                                        dialog.dismiss()
                                    }
                                })
                                .setConfirmClickListener(object : SweetAlertDialog.OnSweetClickListener {
                                    override fun onClick(dialog: SweetAlertDialog) {
                                        dialog.dismissWithAnimation()
                                        presenter.toggleSubscription()
                                    }
                                }).setCancelText(it.getString(R.string.im_cancel)).setConfirmText(it.getString(R.string.im_confirm)).setContentText(it.getString(R.string.im_contact_unsubscribe_confirm, userName)).show()
                }
                ConversationSettingDialog.OP_BLACKLIST -> SweetAlertDialog(it)
                        .setCancelClickListener(object : SweetAlertDialog.OnSweetClickListener {
                            override fun onClick(dialog: SweetAlertDialog) {
                                dialog.dismiss()
                            }
                        })
                        .setConfirmClickListener(object : SweetAlertDialog.OnSweetClickListener {
                            override fun onClick(dialog: SweetAlertDialog) {
                                dialog.dismissWithAnimation()
                                presenter.addToBlacklist()
                            }
                        }).setCancelText(it.getString(R.string.im_cancel)).setConfirmText(it.getString(R.string.im_confirm)).setContentText(it.getString(R.string.im_add_to_blacklist_confirm, userName)).show()
                ConversationSettingDialog.OP_CLEAR_HISTORY -> SweetAlertDialog(it)
                        .setCancelClickListener(object : SweetAlertDialog.OnSweetClickListener {
                            override fun onClick(dialog: SweetAlertDialog) {
                                dialog.dismiss()
                            }
                        })
                        .setConfirmClickListener(object : SweetAlertDialog.OnSweetClickListener {
                            override fun onClick(dialog: SweetAlertDialog) {
                                dialog.dismissWithAnimation()
                                presenter.deleteConversation()
                            }
                        }).setCancelText(it.getString(R.string.im_cancel)).setConfirmText(it.getString(R.string.im_confirm)).setContentText(it.getString(R.string.im_clear_history_messages_hint)).show()
            }
        }
    }

    /**
     * subscribed is the state that was requested. On success it shows the matching toast and
     * closes the dialog; on failure it shows the message through orEmpty, with the failure string
     * id as fallback, and stays open.
     */
    fun onSubscribeResult(subscribed: Boolean, success: Boolean, message: String?) {
        if (success) {
            if (subscribed) T.show(R.string.im_subscribe_success) else T.show(R.string.im_unsubscribe_success)
            dismissAllowingStateLoss()
        } else {
            T.show(message.orEmpty(R.string.im_subscribe_failed))
        }
    }

    /**
     * A null or empty failure message is replaced by the failure text with userName filled in; on
     * success the dialog closes.
     */
    fun onBlacklistResult(success: Boolean, message: String?) {
        if (success) {
            T.show(Router.getContext().getString(R.string.im_add_to_blacklist_success, userName))
            dismissAllowingStateLoss()
        } else {
            T.show(if (message == null || message.isEmpty()) Router.getContext().getString(R.string.im_add_to_blacklist_failture, userName) else message)
        }
    }
    
    /**
     * One action row: type is an OP_ code, icon a drawable id and title a string id; checked is
     * only set and read for the subscribe row.
     */
    class Item {
        var type: Int = 0
        var icon: Int = 0
        var title: Int = 0
        var checked:Boolean = false
    }
}

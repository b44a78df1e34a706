/*
 * Builds the messaging settings page: it sets the title and routes clicks on the back, blacklist
 * and clear-history views through one listener. Clearing history asks for confirmation in a
 * dialog, then clears the current user's messages through PlayImManager. Views are found through a
 * cache that is emptied when the view is destroyed.
 */
package tv.miroro.play.ui.im

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import tv.miroro.basis.router.Router
import tv.miroro.basis.router.facade.business.Data
import tv.miroro.basis.router.facade.business.Play
import tv.miroro.play.R
import tv.miroro.play.kotlin.KtExtention
import tv.miroro.play.ui.base.BaseFragment
import tv.miroro.play.ui.im.core.PlayImManager
import tv.miroro.zues.utils.T
import cn.pedant.SweetAlert.SweetAlertDialog

/**
 * 私信设置

 * */
class PlayIMSettingsFragment : BaseFragment(), View.OnClickListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.play_fragment_im_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The layout must hold these ids with these view types, or the casts below throw.
        super.onViewCreated(view, savedInstanceState)
        (getCachedView(R.id.tvTitle) as TextView).setText(R.string.play_im_settings)
        (getCachedView(R.id.ivBack) as ImageView).setOnClickListener(this)
        (getCachedView(R.id.rlBlackList) as RelativeLayout).setOnClickListener(this)
        (getCachedView(R.id.rlClearHistory) as RelativeLayout).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        val id = v?.id
        if (id == R.id.ivBack) {
            // Back closes the whole host activity, not just this fragment.
            activity?.finish()
        } else if (id == R.id.rlBlackList) {
            val play = Router.instance().getService(Play::class.java)
            // If the router has no Play service, the click does nothing.
            play?.openBlackList(activity)
        } else if (id == R.id.rlClearHistory) {
            SweetAlertDialog(context!!)
                .setCancelClickListener(SweetAlertDialog.OnSweetClickListener { dialog -> dialog.dismiss() })
                .setConfirmClickListener(SweetAlertDialog.OnSweetClickListener { dialog ->
                    dialog.dismissWithAnimation()
                    // Dismissal starts before clearing, so the dialog is already animating away
                    // while history is cleared.
                    clearHistory()
                })
                .setCancelText(context!!.getString(R.string.im_cancel))
                .setConfirmText(context!!.getString(R.string.im_confirm))
                .setContentText(context!!.getString(R.string.im_settings_clear_history_hint)).apply {
                    val window = window
                    // Width is the screen width minus the margin on both sides, for example 1080 -
                    // 2 × 48 = 984 pixels.
                    window?.setLayout(KtExtention.screenSize().x - 2 * KtExtention.dimenPx(R.dimen.im_alert_margin_h), ViewGroup.LayoutParams.WRAP_CONTENT)
                }.show()
        }
    }

    private fun clearHistory() {
        showLoading(true, R.string.im_settings_clear_progress)
        val data = Router.instance().getService(Data::class.java)
        // A missing Data service gives a null uid and an unset key gives the empty default. In
        // both cases nothing is cleared, and the toast and loading steps below still run.
        val uid = data?.getString("uid", "")
        if (!uid.isNullOrEmpty()) {
            PlayImManager.getInstance().clearHistory(uid!!)
        }
        T.show(R.string.im_settings_clear_success)
        showLoading(false)
    }


    private var viewCache: HashMap<Int, View?>? = null
    override fun getCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // A missed lookup is stored as null and retried on the next call.
        var view: View? = viewCache!![id]
        if (view == null) {
            val root = getView() ?: return null
            view = root.findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    override fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        // Emptied after the view is destroyed so a recreated view does not reuse views of the old
        // one.
        super.onDestroyView()
        clearViewCache()
    }

}

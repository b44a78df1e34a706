/*
 * Shows the user's blacklist as a paged list in which each row has a remove button, and delegates
 * loading and removal to a PlayBlackListPresenter. The presenter is created in onCreate, attached
 * in loadData and detached in onDestroyView. The adapter is given the presenter's users list, so
 * after the presenter changes that list it calls refreshList or removeItemAt to redraw. Loading
 * progress comes back as integer codes to showState, which toggles between the recycler view and
 * the empty view. The refreshing and firstLoad flags decide whether the loading code is allowed to
 * hide the list.
 */
package tv.miroro.play.ui.im

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import kotlinx.android.synthetic.main.play_fragment_system_msg.*

import tv.miroro.basis.router.Router
import tv.miroro.play.R
import tv.miroro.play.data.bean.UserBean
import tv.miroro.play.kotlin.orDefault
import tv.miroro.play.ui.base.BaseFragment
import tv.miroro.widget.res.Res
import tv.miroro.zues.utils.AppUtils
import tv.miroro.zues.utils.T
import tv.miroro.zues.utils.Utils
import tv.miroro.zues.widget.adapterview.OnItemClickListener
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.RecyclerAdapter
import tv.miroro.zues.widget.fresco.Resize

class PlayBlackListFragment: BaseFragment() {
    /**
     * Set by pull-to-refresh and cleared on the next state 2, so that a refresh keeps the current
     * rows on screen instead of showing the loading view.
     */
    private var refreshing = false
    private var adapter: RecyclerAdapter<UserBean>? = null
    private var presenter: PlayBlackListPresenter? = null
    /**
     * Stays true until the first state 2 arrives, and is set again by the empty view's reload, so
     * the full-screen loading view appears only for those loads.
     */
    private var firstLoad = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created here, before onViewCreated dereferences it with !!.
        presenter = PlayBlackListPresenter()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.play_fragment_system_msg, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ivBack.setOnClickListener { activity?.finish() }
        tvTitle.setText(R.string.play_im_blacklist)
        recyclerView.setDefaultLayoutManager()

        val list = presenter!!.users
        val itemLayoutId = R.layout.play_item_blacklist_list
        val itemClickListener = OnItemClickListener { view, position ->
            val list = presenter!!.users
            if(position >= 0 && position < list.size) {
                when(view.id) {
                    R.id.tvRemove -> {
                        // The row disappears only after the server confirms, through removeItemAt;
                        // a failure ends in onRemoveFailed.
                        presenter?.removeUser(position)
                    }
                }
            }
        }

        adapter = object : RecyclerAdapter<UserBean>(list, itemLayoutId, itemClickListener) {
            override fun bindItem(holder: RecyclerAdapter.ViewHolder, item: UserBean) {
                holder.setImage(R.id.ivImage, item.avatar, Res.getDefaultAvatar(), Resize.avatar.size, Resize.avatar.size)
                holder.setText(R.id.tvName, item.nickname)
                // users without a signature show their id instead
                val signature  = if (Utils.isEmpty(item.signature)) Router.appContext().getString(R.string.im_profile_id, item.uid) else item.signature
                holder.setText(R.id.tvSignature, signature)

                holder.setImageResource(R.id.ivGender, Res.getGenderIcon(item.gender))

                // Registering tvRemove is what routes its taps to itemClickListener with view.id
                // equal to R.id.tvRemove.
                holder.addOnClickListener(R.id.tvRemove)
            }
        }
        recyclerView.setAdapter(adapter)
        // false continues from the presenter's stored paging cursor, while the refresh below
        // passes true to restart from the first page.
        recyclerView.setLoadMoreListener { presenter?.loadList(false) }
        recyclerView.setPullToRefreshListener { refreshing = true; presenter?.loadList(true) }
        emptyView.setReloadListener { firstLoad = true; presenter?.loadList(true) }

        loadData()
    }

    private fun loadData() {
        // Attached before the first request so that its callbacks can reach this fragment.
        presenter?.attachView(this)
        if (AppUtils.isNetworkAvailable()) {
            presenter?.loadList(true)
        } else {
            // When offline, no request is made and the empty view shows state 3 directly.
            showState(3)
        }
    }

    override fun onDestroyView() {
        presenter?.detachView()
        super.onDestroyView()
    }

    // 1: loading, 2: loaded, 3..6: shown by the empty view, 7: no more data, 8: more data available
    override fun showState(state: Int) {
        when (state) {
            1 -> {
                // For example, a pull-to-refresh sets refreshing to true, so this block is skipped
                // and the list stays visible while reloading.
                if (!refreshing && firstLoad) {
                    recyclerView.visibility = View.GONE
                    emptyView.showView(1)
                }
            }
            2 -> {
                if (refreshing) {
                    recyclerView.stopRefreshing()
                    refreshing = false
                }
                firstLoad = false
                recyclerView.visibility = View.VISIBLE
                emptyView.visibility = View.GONE
                // The presenter's failure path also sends state 2, so a load-more spinner is
                // stopped on both success and failure.
                recyclerView.finishLoadMore()
            }
            3,
            4,
            5,
            6 -> {
                recyclerView.visibility = View.GONE
                emptyView.visibility = View.VISIBLE
                emptyView.showView(state)
            }
            7 -> {
                T.show(R.string.play_no_more_data)
                // Sent when a later page comes back empty, and it disables further load-more
                // requests.
                recyclerView.setCanLoadMore(false)
            }
            8 -> {
                recyclerView.setCanLoadMore(true)
            }
        }
    }

    fun refreshList() {
        // Called after the presenter appends a page or replaces the list on refresh.
        adapter?.notifyDataSetChanged()
    }

    fun removeItemAt(position: Int) {
        T.show(R.string.im_remove_from_blacklist_success)
        // The presenter has already removed the entry at this position, so the adapter's count
        // matches when it animates the removal.
        adapter?.notifyItemRemoved(position)
    }

    fun onRemoveFailed(code: Int, message: String?) {
        // Uses the server's message when present, or else the default failure text via orDefault.
        T.showText(message.orDefault(R.string.im_remove_from_blacklist_failture))
    }
}

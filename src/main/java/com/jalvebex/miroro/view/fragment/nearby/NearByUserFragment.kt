/*
 * Shows a paged list of nearby users in a RecyclerView, with each row showing avatar, badges,
 * state, location and signature, plus buttons to follow, message or join a live room. A
 * NearByUserPresenter created in onCreate supplies the list that the adapter and click handler
 * both read. It loads pages through loadList(true) for a fresh page and loadList(false) for the
 * next one. The fragment's showStatus, onResult, refreshList and showSubscribeResult are the hooks
 * that update the screen. The refreshing and firstLoad flags decide whether status 1 hides the
 * list behind the empty view.
 */
package com.jalvebex.miroro.view.fragment.nearby

import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.jalvebex.miroro.R
import com.jalvebex.miroro.bean.NearByPeople
import com.jalvebex.miroro.constants.ListItem
import com.jalvebex.miroro.prefs.Navigator
import com.jalvebex.miroro.utils.KasUtil
import com.jalvebex.miroro.view.base.BaseFragment

import kotlinx.android.synthetic.main.fragment_user_near.*

import tv.miroro.widget.res.Res
import tv.miroro.zues.utils.T
import tv.miroro.zues.utils.Utils
import tv.miroro.zues.widget.adapterview.LoadMoreListener
import tv.miroro.zues.widget.adapterview.OnItemClickListener
import tv.miroro.zues.widget.adapterview.PullToRefreshListener
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.RecyclerAdapter
import tv.miroro.zues.widget.fresco.FrescoThumbnailView
import tv.miroro.zues.widget.fresco.Resize
import com.jalvebex.miroro.widget.spanny.Spanny

class NearByUserFragment : BaseFragment() {
    
    /**
     * Built over presenter.getList(), the same list the click handler indexes by position.
     */
    private var adapter: RecyclerAdapter<NearByPeople>? = null
    /**
     * Set only when a pull-to-refresh starts, so status 2 knows to stop the refresh animation and
     * status 1 leaves the list visible.
     */
    private var refreshing = false
    private var presenter: NearByUserPresenter? = null
    private var redColor: Int = 0
    private var greyColor: Int = 0
    /**
     * True until the first status 2, and again after the empty view's reload is tapped; only while
     * true can status 1 hide the list.
     */
    private var firstLoad: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created before onViewCreated so the adapter can read its list; it is attached to this
        // fragment only at the end of onViewCreated.
        presenter = NearByUserPresenter()
        // Resolved once here and reused by bindItem for the follow button's text colour.
        redColor = ContextCompat.getColor(mContext, R.color.kas_red_n)
        greyColor = ContextCompat.getColor(mContext, R.color.second_black)
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_user_near, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        backIcon.setOnClickListener {
            activity?.finish()
        }
        tittleName.text = mContext.getText(R.string.nearby_people)
        
        recyclerView.setDefaultLayoutManager()
        adapter = object : RecyclerAdapter<NearByPeople>(presenter?.getList(), R.layout.recycleitem_user_nearby,
            object : OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    val list = presenter!!.getList()
                    // Position is checked against the current list size, because the list may have
                    // changed since the row was bound.
                    if (position >= 0 && position < list.size) {
                        val data = presenter!!.getList()[position]
                        when (view?.id) {
                            R.id.tv_state -> {
                                val state = data.meta?.state
                                // States 1 and 2 follow only when isSubscribe is exactly false and
                                // KasUtil.checkLogin returns true; an already-followed user or a
                                // null isSubscribe does nothing.
                                if (state == 1 || state == 2) {
                                    if(data.meta?.isSubscribe == false && KasUtil.checkLogin(mContext, null)) {
                                        presenter?.toggleSubscribe(data, position)
                                    }
                                } else if(state == 3) {
                                    // State 3 opens the user's live room, built from meta.roomId
                                    // and meta.liveType, instead of following.
                                    val tmpItem = ListItem()
                                    tmpItem.mTargetKey = data.meta?.roomId
                                    tmpItem.mType = "1"
                                    tmpItem.mLiveType = data.meta?.liveType
                                    KasUtil.openListItem(mContext, tmpItem, KasUtil.buildJson("_fromView", "88"))
                                }
                            }
                            R.id.tv_im -> {
                                Navigator.openImConversation(mContext, data.uid, data.nickname, data.avatar)
                            }
                            else -> {
                                // Any other view, including the row itself, opens the user's
                                // profile.
                                val tmpParam = KasUtil.buildJson("_fromView", "88")
                                Navigator.showUserProfile(mContext, tmpParam, null, data.uid, null, false)
                            }
                        }
                    }
                }
            }) {
                
                override fun bindItem(holder: RecyclerAdapter.ViewHolder?, data: NearByPeople?) {
                    // Registers both buttons so their taps reach the OnItemClickListener with
                    // their own view ids.
                    holder?.addOnClickListener(R.id.tv_state, R.id.tv_im)
                    
                    val userIcon = holder?.getView(R.id.iv_avatar) as FrescoThumbnailView?
                    val state = data?.meta?.state
                    // Only state 1 greys the avatar; states 2 and 3 keep it in colour.
                    val gray = state == 1
                    userIcon?.setGrayscale(gray)
                    userIcon?.loadImage(data?.avatar, Res.getDefaultAvatar(), Resize.avatar.width, Resize.avatar.height)
                    
                    // 头像装饰
                    val userIconDecoration = holder?.getView(R.id.iv_avatar_decoration) as FrescoThumbnailView?
                    val url = data?.meta?.avatarFrame
                    // avatarFrame is a list of which only the first URL is loaded, animated; the
                    // `!!` relies on this emptiness check.
                    if (Utils.isEmptyList(url)) {
                        userIconDecoration?.setVisibility(View.GONE)
                    } else {
                        userIconDecoration?.setVisibility(View.VISIBLE)
                        userIconDecoration?.setAnimated(true)
                        userIconDecoration?.loadImage(url!![0], 0)
                    }
                    
                    // 性别
                    val resource = if(data?.gender.equals("male"))
                        // Any gender other than "male", including null, gets the female icon,
                        // since a null-safe equals on null returns false.
                        R.drawable.commonres_male_big
                    else R.drawable.commonres_female_big
                    holder?.setImageResource(R.id.iv_relation, resource)
                    
                    
                    // 等级/UID/贵族勋章
                    val userLevelIcon = holder?.getView(R.id.iv_user_level_icon) as FrescoThumbnailView?
                    if (!Utils.isEmptyText(data?.levelMedal)) {
                        // Every optional badge is set VISIBLE or GONE on each bind, so a recycled
                        // holder never keeps the previous row's badge.
                        userLevelIcon?.setVisibility(View.VISIBLE)
                        userLevelIcon?.loadImageWithOptions(data?.levelMedal, Res.getDefaultPlaceholder(),
                            Resize.icon.size, Resize.icon.size, 3)
                    } else {
                        userLevelIcon?.setVisibility(View.GONE)
                    }
                    
                    val userUIDIcon = holder?.getView(R.id.ftv_uid_medal) as FrescoThumbnailView?
                    if (Utils.isEmptyText(data?.gloriouslyUidMedal)) {
                        userUIDIcon?.setVisibility(View.GONE)
                    } else {
                        userUIDIcon?.setVisibility(View.VISIBLE)
                        userUIDIcon?.loadImageWithOptions(data?.gloriouslyUidMedal, Res.getDefaultPlaceholder(),
                            Resize.icon.size, Resize.icon.size, 3)
                    }
                    
                    val userNobleIcon = holder?.getView(R.id.iv_user_noble_icon) as FrescoThumbnailView?
                    val nobleMedal = data?.meta?.nobleMedal
                    if (!Utils.isEmptyText(nobleMedal)) {
                        userNobleIcon?.setVisibility(View.VISIBLE)
                        userNobleIcon?.setAnimated(true)
                        userNobleIcon?.loadImageWithOptions(nobleMedal, Res.getDefaultPlaceholder(),
                            Resize.icon.size, Resize.icon.size, 3)
                    } else {
                        userNobleIcon?.setVisibility(View.GONE)
                    }
                    holder?.setText(R.id.tv_top, data?.nickname)
                    
                    val span = Spanny()
                    // State 1 gets the out-online icon; every other state, including null, gets
                    // the online one.
                    val stateIcon = if(state == 1) R.drawable.bg_out_online_play else R.drawable.bg_online_play
                    span.appendIntrinsicDrawable(mContext, stateIcon).append(" ")
                    // Example: a state-2 user gives "[icon] online   [pin] location", while state
                    // 1 or null shows lastActiveTime, or nothing if it is null.
                    if(state == 3) {
                        span.append(data?.meta?.gameName).append("   ")
                    } else if (state == 2) {
                        span.append(mContext.getText(R.string.online)).append("   ")
                    } else {
                        val offlineTime = data?.meta?.lastActiveTime ?: ""
                        span.append(offlineTime).append("   ")
                    }
                    // The location text is always drawn in a fixed teal colour after a location
                    // icon.
                    span.appendIntrinsicDrawable(mContext, R.drawable.ic_location).appendSpan(data?.meta?.location,
                        ForegroundColorSpan(Color.parseColor("#00A699")))
                    holder?.setText(R.id.tv_middle, span)
    
                    var signature = data?.signature
                    // A null or empty signature falls back to a default string.
                    if (Utils.isEmptyText(signature)) {
                        signature = mContext.getString(R.string.qq_user_default_signature)
                    }
                    holder?.setText(R.id.tv_bottom, signature)
                    
                    val unFollowBtn = holder?.getView(R.id.tv_state) as TextView?
                    val unFollowImBtn = holder?.getView(R.id.tv_im) as TextView?
                    unFollowBtn?.visibility = View.VISIBLE
                    unFollowImBtn?.visibility = View.VISIBLE
                    // isSubscribe true gives the grey "already followed" style, false or null the
                    // red follow style; state 3 ignores follow state and shows the red live label,
                    // matching the click handler that opens the room.
                    if (state != 3) {
                        val isSubscribe = data?.meta?.isSubscribe
                        if (isSubscribe == true) {
                            unFollowBtn?.setBackgroundResource(R.drawable.bg_user_followee_state_grey)
                            unFollowBtn?.setTextColor(greyColor)
                            unFollowBtn?.setText(R.string.str_already_subscribe_btn)
                        } else {
                            unFollowBtn?.setBackgroundResource(R.drawable.bg_user_followee_state_red)
                            unFollowBtn?.setTextColor(redColor)
                            unFollowBtn?.setText(R.string.str_subscribe_btn)
                        }
                    } else {
                        unFollowBtn?.setBackgroundResource(R.drawable.bg_user_followee_state_red)
                        unFollowBtn?.setTextColor(redColor)
                        unFollowBtn?.setText(R.string.user_followee_live)
                    }
                }
            }
        recyclerView.setAdapter(adapter)
        //加载更多
        recyclerView.setLoadMoreListener(object : LoadMoreListener {
            override fun onLoadMore() {
                // Load more requests the next page; refresh and reload request a fresh one with
                // true.
                presenter?.loadList(false)
            }
        })
        //刷新
        recyclerView.setPullToRefreshListener(object : PullToRefreshListener {
            override fun onRefresh() {
                // Set before loading so the resulting status callbacks are treated as a refresh.
                refreshing = true
                presenter?.loadList(true)
            }
        })
        emptyView.setReloadListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Resetting firstLoad lets the next status 1 show in the empty view again.
                firstLoad = true
                presenter?.loadList(true)
            }
        })
        // Attached last, after the views, adapter and listeners exist.
        presenter?.attach(this)
    }
    
    override fun loadData() {
        // Requests the first page through the presenter attached in onViewCreated.
        presenter?.loadList(true)
    }
    
    override fun onDestroyView() {
        // The presenter is detached before the fragment's view is torn down.
        presenter?.detach()
        super.onDestroyView()
    }

    override fun showStatus(status: Int) {
        when(status) {
            1 -> {
                // Status 1 changes nothing during a refresh or after a first success; e.g. once
                // firstLoad is false, a load-more status 1 leaves the list as is.
                if(!refreshing) {
                    if(firstLoad) {
                        recyclerView.setVisibility(View.GONE)
                        emptyView.showView(1)
                    }
                }
            }
            2 -> {
                if (refreshing) {
                    // Only a refresh started by the pull listener stops the refresh animation
                    // here.
                    recyclerView.stopRefreshing()
                    refreshing = false
                }
                firstLoad = false
                recyclerView.setVisibility(View.VISIBLE)
                // finishLoadMore runs on every success, refresh or not, ending any pending
                // load-more state.
                recyclerView.finishLoadMore()
                emptyView.setVisibility(View.GONE)
            }
            3, 4, 5, 6 -> {
                // 由空视图显示对应状态
                recyclerView.setVisibility(View.GONE)
                // Codes 3 to 6 are passed unchanged to emptyView.showView, and the list is hidden.
                emptyView.showView(status)
            }
            7 -> {
                //没有更多数据
                T.show(mContext, R.string.str_nomoredata)
                // Load-more stays off until status 8 turns it back on.
                recyclerView.setCanLoadMore(false)
            }
            8 -> {
                recyclerView.setCanLoadMore(true)
            }
        }
    }
    
    fun onResult(success: Boolean, pos: Int, error: String) {
        // Only failures end the load-more indicator here; the null check skips the call when the
        // view is not available.
        if(!success && null != recyclerView) {
            recyclerView.finishLoadMore()
        }
    }
    
    fun refreshList() {
        // Rebinds every row after the presenter's list has changed.
        adapter?.notifyDataSetChanged()
    }
    
    fun showSubscribeResult(success: Boolean, position: Int, msg: String?) {
        if (success) {
            T.show(mContext, R.string.subscribe_success)
            // Only the affected row is rebound, which repaints its follow button from
            // meta.isSubscribe.
            adapter?.notifyItemChanged(position)
        } else {
            // A null or empty msg falls back to the generic failure string.
            val message = if(Utils.isEmptyText(msg)) {
                mContext.getString(R.string.subscribe_failed)
            } else msg
            T.showText(mContext, message)
        }
    }
}

/*
 * Hosts the instant-messaging screens. A conversation list fragment stays attached, and pages are
 * stacked above it in a child container. Page requests come either from the PageEvent passed to
 * newInstance or from PageEvent messages on the RxBus. Every request goes through handlePageEvent,
 * which either closes a page or shows one. The fragments list is the stack of opened pages, newest
 * last, and back presses and touch-downs are offered to its top entry; the conversation list is
 * never in it.
 */
package tv.miroro.play.ui.im

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import com.hwangjr.rxbus.annotation.Subscribe
import tv.miroro.play.R
import tv.miroro.play.data.event.PageEvent
import tv.miroro.play.ui.base.BaseFragment
import tv.miroro.widget.res.Animations
import tv.miroro.zues.bus.RxBusHelper

class PlayIMEntranceFragment : BaseFragment() {

    /**
     * Stack of pages opened above the conversation list, newest at the end. showPage adds a record
     * only when no record of that page type exists.
     */
    private val fragments = ArrayList<FragmentRecord>()

    private lateinit var conversation: PlayConversationListFragment

    class FragmentRecord(var pageType: Int, var fragment: BaseFragment)

    companion object {

        const val PAGE_LIST = 1

        const val PAGE_CHAT = 2

        const val PAGE_OTHER = 3

        /**
         * A null event leaves the arguments empty, and onViewCreated then falls back to opening
         * the list page.
         */
        fun newInstance(event: PageEvent?): PlayIMEntranceFragment {
            val imEntranceFragment = PlayIMEntranceFragment()
            val args = Bundle()
            if (event != null) {
                args.putParcelable("pageEvent", event)
            }
            imEntranceFragment.arguments = args
            return imEntranceFragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.play_fragment_im_entrance, container, false)
        // Consuming every touch at the root keeps touches from reaching views beneath this screen.
        rootView.setOnTouchListener { _, _ -> true }
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        conversation = PlayConversationListFragment.newInstance()
        val manager = childFragmentManager
        // Committed synchronously so the list is attached before handlePageEvent below adds or
        // shows pages in the same container.
        manager.beginTransaction().add(R.id.fragment_container, conversation).show(conversation).commitNowAllowingStateLoss()

        var event: PageEvent? = arguments?.getParcelable("pageEvent")
        if (event == null) {
            event = PageEvent().apply {
                context = activity
                page = PAGE_LIST.toInt()
            }
        }
        handlePageEvent(event)
        // Registered only after the first event is handled, so bus events arrive once the list and
        // the initial page exist.
        RxBusHelper.register(this)
    }

    override fun onDestroyView() {
        RxBusHelper.unregister(this)
        super.onDestroyView()
        clearViewCache()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Only ACTION_DOWN is offered to the topmost page. Later events of the same gesture, and
        // any event when the stack is empty, fall through to the base handling.
        if (event.actionMasked == MotionEvent.ACTION_DOWN && fragments.size > 0) {
            val top = fragments[fragments.size - 1]
            if (top.fragment.onTouchEvent(event)) {
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        var used = false
        // Back is consumed whenever a page is stacked; the record leaves the stack only when the page
        // does not consume the key itself.
        // With an empty stack this returns false, so the caller handles back itself.
        if (keyCode == KeyEvent.KEYCODE_BACK && fragments.size > 0) {
            val top = fragments[fragments.size - 1]
            used = if (top.fragment.onKeyDown(keyCode, event)) {
                true
            } else {
                fragments.removeAt(fragments.size - 1)
                top.fragment.finish()
                true
            }
        }
        return used
    }

    @Subscribe
    fun onPageEvent(event: PageEvent) {
        // Events for another activity, or arriving after the view is gone, are ignored. The
        // context check ties each event to this host.
        if (!isViewDestroyed() && event.context == activity) {
            handlePageEvent(event)
        }
    }

    private fun handlePageEvent(event: PageEvent) {
        // action 2 closes a page; page -1 means the topmost one
        if (event.action == 2) {
            if (event.page == -1) {
                popFragment()
            } else {
                removeFragmentByPage(event.page)
            }
        } else {
            showPage(event)
        }
    }

    private fun popFragment() {
        val length = fragments.size
        // An empty stack is a no-op; otherwise the newest record leaves the stack before its
        // fragment is finished.
        if (length > 0) {
            val record = fragments.removeAt(length - 1)
            record.fragment.finish()
        }
    }

    private fun removeFragmentByPage(pageType: Int) {
        var foundIndex = -1
        var index = 0
        val length = fragments.size
        // Only the first record with a matching page type is removed; no match does nothing.
        while (index < length) {
            val item = fragments[index]
            if (pageType == item.pageType) {
                foundIndex = index
                break
            }
            index++
        }
        if (foundIndex != -1) {
            val record = fragments.removeAt(foundIndex)
            record.fragment.finish()
        }
    }

    private fun showPage(event: PageEvent) {
        val pageType = event.page
        if (event.page == -1) {
            return
        } else if (pageType == PAGE_LIST) {
            val transaction = childFragmentManager.beginTransaction()
            Animations.applyFragmentAnimation(transaction, true)
            if (fragments.size > 0) {
                val it = fragments.iterator()
                while (it.hasNext()) {
                    val item = it.next()
                    it.remove()
                    transaction.remove(item.fragment)
                }
            }
            transaction.show(conversation).commitAllowingStateLoss()
            return
        }

        // An already open page of this type is reshown rather than recreated, and keeps its place
        // in the stack. For example, with stack [CHAT], a second PAGE_CHAT event finds index 0 and
        // shows that same chat even if toUid differs.
        var found = -1
        for ((index, it) in fragments.withIndex()) {
            if (it.pageType == pageType) {
                found = index
                break
            }
        }
        if (found == -1) {
            var current: BaseFragment? = null
            // Only PAGE_CHAT builds a page. PAGE_OTHER or any other type leaves current null, so
            // nothing is added.
            when (pageType) {
                PAGE_CHAT -> current = PlayConversationFragment.newInstance(event.toUid, event.toNickName, event.toImage, null, null, true)
            }
            if (current != null) {
                val transaction = childFragmentManager.beginTransaction()
                Animations.applyFragmentAnimation(transaction, true)
                transaction.add(R.id.fragment_container, current).show(current).commitAllowingStateLoss()
                fragments.add(FragmentRecord(pageType, current))
            }
        } else {
            val record = fragments[found]
            val transaction = childFragmentManager.beginTransaction()
            Animations.applyFragmentAnimation(transaction, true)
            transaction.show(record.fragment).commitAllowingStateLoss()
        }
    }

    private var viewCache: HashMap<Int, View?>? = null
    override fun getCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // A lookup that found nothing is stored as null and retried on the next call; before a
        // view exists, nothing is cached.
        var view: View? = viewCache!![id]
        if (view == null) {
            val root = getView() ?: return null
            view = root.findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    override fun clearViewCache() {
        // Emptied after the view is destroyed so a later view does not get views from the old
        // hierarchy.
        viewCache?.clear()
    }

}

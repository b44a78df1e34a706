/*
 * Drives the order booking screen: it works out the earliest bookable start time, turns the chosen
 * slot into a timestamp for the create-order request, and keeps the shown total in step with the
 * selected coupon. refreshDateTime should run before createOrder, because createOrder builds its
 * time string from the date that refreshDateTime stores and sends an empty time while that date is
 * still null. The coupon field is shared: setCouponAndRefreshPrice writes it, refreshPrice may
 * clear it, and a requestCoupon reply only changes the tip while it is null. Every result reaches
 * the screen through the nullable activity reference.
 */
package tv.miroro.play.ui.order

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import com.google.gson.reflect.TypeToken

import org.json.JSONObject

import tv.miroro.basis.http.listener.JsonCallbackWrapper
import tv.miroro.basis.router.Router
import tv.miroro.basis.router.facade.component.Clock
import tv.miroro.play.R
import tv.miroro.play.data.Response
import tv.miroro.play.data.bean.CouponBean
import tv.miroro.play.data.bean.DataFlow
import tv.miroro.play.kotlin.KtExtention
import tv.miroro.play.ui.base.BasePresenter
import tv.miroro.play.utils.PlayApi
import tv.miroro.zues.utils.JsonUtils
import tv.miroro.zues.utils.T
import tv.miroro.zues.utils.Utils

class OrderBookPresenter : BasePresenter<OrderBookActivity>() {

    /**
     * Today's name at index 0 and the next day's at index 1, rebuilt on each refreshDateTime call.
     */
    val weekdays = ArrayList<String>()
    /**
     * Current time from the Clock component; createOrder uses it as the base day for the chosen
     * slot.
     */
    var date: Date? = null
    var coupon: CouponBean? = null

    fun refreshDateTime() {
        val clock = Router.components().get(Clock::class.java)
        val now: Long = Utils.toLong(clock?.currentTime())
        date = Date(now)
        val calendar = Calendar.getInstance()
        calendar.time = date
        val currentDay = calendar.get(Calendar.DAY_OF_WEEK)
        weekdays.clear()
        weekdays.add(getWeekdayName(currentDay))
        // DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, so Saturday (7) wraps to 1, Sunday,
        // while Friday (6) gives 0, which the else branch of getWeekdayName turns into Saturday.
        weekdays.add(getWeekdayName((currentDay + 1) % 7))
        calendar.time = Date(now)
        val minute = calendar.get(Calendar.MINUTE)
        // round up to the next quarter hour, then add another 15 minutes
        val i = when {
            1 <= minute && 15 >= minute -> 15 - minute
            16 <= minute && 30 >= minute -> 30 - minute
            31 <= minute && 45 >= minute -> 45 - minute
            46 <= minute && 59 >= minute -> 60 - minute
            else -> 0
        }
        // Worked values: minute 0 keeps i = 0 and lands on :15, minute 7 gives i = 8 and lands on
        // :30, minute 50 gives i = 10 and lands on :15 of the next hour.
        calendar.add(Calendar.MINUTE, 15 + i)
        // The format depends on whether the added minutes crossed midnight, e.g. 23:50 becomes
        // 00:15 on a new day and takes format 11.
        val sdf = if (currentDay == calendar.get(Calendar.DAY_OF_WEEK)) {
            SimpleDateFormat(KtExtention.getString(R.string.zues_dynamics_time_format_12), Locale.CHINA)
        } else {
            SimpleDateFormat(KtExtention.getString(R.string.zues_dynamics_time_format_11), Locale.CHINA)
        }
        val nextHour = calendar.get(Calendar.HOUR_OF_DAY)
        val nextMinute = calendar.get(Calendar.MINUTE)
        activity?.setStartTime(sdf.format(calendar.time), nextHour, nextMinute)
    }

    private fun getWeekdayName(week: Int): String {
        return when (week) {
            Calendar.MONDAY -> KtExtention.getString(R.string.play_str_monday)

            Calendar.TUESDAY -> KtExtention.getString(R.string.play_str_tuesday)

            Calendar.WEDNESDAY -> KtExtention.getString(R.string.play_str_wednesday)

            Calendar.THURSDAY -> KtExtention.getString(R.string.play_str_thursday)

            Calendar.FRIDAY -> KtExtention.getString(R.string.play_str_friday)

            Calendar.SATURDAY -> KtExtention.getString(R.string.play_str_saturday)

            Calendar.SUNDAY -> KtExtention.getString(R.string.play_str_sunday)

            else -> KtExtention.getString(R.string.play_str_saturday)
        }
    }

    fun createOrder(gamemateId: String, count: Int, price: String, startTime: String, hour: Int, minute: Int, remark: String?) {
        var timeStr = ""
        val tempDate = date
        if (tempDate != null) {
            val calendar = Calendar.getInstance()
            calendar.time = tempDate
            // The label decides the day: unless it contains the localized today string, one day is
            // added to the stored date.
            if (!startTime.contains(KtExtention.getString(R.string.play_str_today))) {
                calendar.add(Calendar.DAY_OF_MONTH, 1)
            }
            // Only hour and minute are replaced; seconds and milliseconds keep the stored date's
            // values.
            calendar.set(Calendar.HOUR_OF_DAY, hour)
            calendar.set(Calendar.MINUTE, minute)
            timeStr = SimpleDateFormat(KtExtention.getString(R.string.zues_dynamics_time_format_09), Locale.CHINA).format(calendar.time)
        }
        // With no coupon, an empty id is sent.
        PlayApi.createOrder(gamemateId, count, price, timeStr, remark, coupon?.id ?: "", object : JsonCallbackWrapper() {
            override fun callStart() {
                activity?.showLoading(true)
            }

            override fun callSuccess(body: String?, headers: JSONObject?) {
                activity?.showLoading(false)
                val response = JsonUtils.fromJson<Response<String>>(body, object : TypeToken<Response<String>>() {}.type)
                T.show(R.string.play_str_book_success)
                activity?.onBookSuccess(response?.data)
            }

            override fun callFailure(code: Int, desc: String?, subcode: String?) {
                activity?.showLoading(false)
                activity?.onBookFailure(code, desc)
            }
        })
    }

    /**
     * Shows price times count, less the coupon amount once that total reaches the coupon's
     * usableAmount. With price 30, count 2, usableAmount 50 and amount 10 the total shown is 50;
     * with amount 80 it is clamped to 0. Below the threshold the coupon is dropped. request =
     * false suppresses the coupon query that otherwise runs whenever no coupon applies.
     */
    fun refreshPrice(price: Long, count: Int, request: Boolean = true) {
        val originTotal = price * count
        if (coupon != null) {
            // Null coupon fields count as 0, so a coupon without a threshold applies to any
            // non-negative total.
            val couponLimit: Long = coupon?.usableAmount ?: 0
            val couponReduceAmount: Long = coupon?.amount ?: 0
            var total = originTotal

            if (total >= couponLimit) {
                total -= couponReduceAmount
                if (total < 0) {
                    total = 0
                }
                activity?.showCouponTip(Router.application().getString(R.string.play_book_order_coupon, couponReduceAmount))
                activity?.showTotalPrice(total)
            } else {
                coupon = null
                activity?.showCouponTip(KtExtention.getString(R.string.play_coupon_not_use))
                if (request) {
                    requestCoupon()
                }
                activity?.showTotalPrice(originTotal)
            }
        } else {
            if (request) {
                requestCoupon()
            }
            activity?.showTotalPrice(originTotal)
        }
    }

    /**
     * The coupon must be stored first, because refreshPrice reads it and may clear it.
     */
    fun setCouponAndRefreshPrice(price: Long, count: Int, couponBean: CouponBean?, request: Boolean = true) {
        coupon = couponBean
        refreshPrice(price, count, request)
    }

    fun requestCoupon() {
        // A missing price counts as 0 and a missing count as 1; the product goes to the server as
        // a decimal string.
        val total = (activity?.getPrice() ?: 0L) * (activity?.getCount() ?: 1)
        PlayApi.getCoupons(activity?.getGamemateId(), "$total", object : JsonCallbackWrapper() {
            override fun callStart() {

            }

            override fun callSuccess(body: String?, headers: JSONObject?) {
                if (!isAttached()) return
                val response = JsonUtils.fromJson<Response<DataFlow<CouponBean>>?>(body, object : TypeToken<Response<DataFlow<CouponBean>>>() {}.type)
                val list = response?.data ?: return
                // ignore the result if price or count changed meanwhile, or a coupon was already chosen
                val totalCheck = (activity?.getPrice() ?: 0L) * (activity?.getCount() ?: 1)
                // For example, a reply for a total of 60 is dropped once the count has changed the
                // total to 90; a zero total never updates the tip.
                if (totalCheck == total && totalCheck != 0L && coupon == null) {
                    if (list.count > 0) {
                        activity?.showCouponTip(Router.application().getString(R.string.play_coupon_usable, list.count))
                    } else {
                        activity?.showCouponTip(KtExtention.getString(R.string.play_coupon_not_available))
                    }
                }
            }

            override fun callFailure(code: Int, desc: String?, subcode: String?) {

            }
        })
    }

}

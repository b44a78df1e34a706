/*
 * Loads one order's details by its fixed orderId, caches them in orderBean, and runs the cancel,
 * confirm, delete, finish and refund actions for that order. The five action methods share one
 * pattern: the reply data is read as the order's new state, written into the cached bean and
 * reported as success, while a reply without a readable state is reported as a failure with code
 * -1. updateOrderInfo and updateEvaluation patch the cached bean from outside events and do
 * nothing until getOrderDetail has stored one. lastRefreshTime holds an uptime stamp set when
 * details load or a refund is applied.
 */
package tv.miroro.play.ui.order

import android.os.SystemClock

import com.google.gson.reflect.TypeToken

import kotlin.Pair

import org.json.JSONObject

import tv.miroro.basis.http.listener.JsonCallbackWrapper
import tv.miroro.im.client.bean.OrderInfo
import java.util.Objects
import tv.miroro.play.data.Response
import tv.miroro.play.data.bean.Evaluation
import tv.miroro.play.data.bean.OrderBean
import tv.miroro.play.ui.base.BasePresenter
import tv.miroro.play.utils.PlayApi
import tv.miroro.zues.utils.JsonUtils
import tv.miroro.zues.utils.Utils

class OrderDetailPresenter(val orderId: String) : BasePresenter<OrderDetailActivity>() {
    var orderBean: OrderBean? = null
    val orderInfoItems: MutableList<OrderBean.OrderInfoItem> = ArrayList()
    /**
     * Reply type shared by the five action calls, built once.
     */
    private val stringType = object : TypeToken<Response<String>>() {}.type
    /**
     * SystemClock.uptimeMillis stamp, unaffected by wall-clock changes; 0 until the first load.
     */
    var lastRefreshTime: Long = 0

    fun getOrderDetail() {
        PlayApi.getOrderDetail(orderId, object : JsonCallbackWrapper() {
            override fun callStart() {
                // State 1 is shown when the request starts and state 2 once a bean has loaded.
                activity?.showState(1)
            }

            override fun callSuccess(body: String?, headers: JSONObject?) {
                if (!isAttached()) return
                val response = JsonUtils.fromJson<Response<OrderBean>>(body, object : TypeToken<Response<OrderBean>>() {}.type)
                val orderBean = response?.data
                if (orderBean != null) {
                    // The stamp and cached bean change only when data is present, so a failed
                    // refresh keeps the previous bean.
                    lastRefreshTime = SystemClock.uptimeMillis()
                    this@OrderDetailPresenter.orderBean = orderBean
                    activity?.showState(2)
                    activity?.showOrderDetail(this@OrderDetailPresenter.orderBean!!)
                } else {
                    // A reply without data is handled as failure code -1, with the reply message
                    // and the raw body in the subcode slot.
                    callFailure(-1, response?.message, body)
                }
            }

            override fun callFailure(code: Int, desc: String?, subcode: String?) {
                if (!isAttached()) return
                activity?.showError(true, code, desc)
            }
        })
    }

    fun updateOrderInfo(orderInfo: OrderInfo) {
        // Pushed updates are ignored before the first load and for other order ids.
        val currentOrderBean = orderBean ?: return
        if (Objects.equals(orderInfo.id, currentOrderBean.orderId)) {
            currentOrderBean.state = orderInfo.state
            // The remaining finish time is copied only for state 2; other states keep the old
            // value.
            if (orderInfo.state == 2) {
                currentOrderBean.meta?.remainFinishTime = orderInfo.meta?.remainFinishTime
            }
            activity?.showOrderDetail(currentOrderBean)
        }
    }

    fun updateEvaluation(data: Pair<*, *>) {
        // The pair is untyped; if the first item is not a String or the second not an Evaluation,
        // the call returns without effect.
        val orderId = data.first as? String ?: return
        val evaluation = data.second as? Evaluation ?: return
        val currentOrderBean = orderBean ?: return
        if (orderId == this.orderId) {
            currentOrderBean.evaluation = evaluation
            activity?.showEvaluation(currentOrderBean)
            activity?.showOperations(currentOrderBean)
        }
    }

    fun cancelOrder() {
        PlayApi.cancelOrder(orderId, object : JsonCallbackWrapper() {
            override fun callStart() {

            }

            override fun callSuccess(body: String?, headers: JSONObject?) {
                if (!isAttached()) return
                val response = JsonUtils.fromJson<Response<String>>(body, stringType)
                // -9999 is the default when the data yields no state number; that case reports
                // code -1 with an empty message and leaves the cached state as it was.
                val newState = Utils.toInt(response?.data, -9999)
                if (newState != -9999) {
                    orderBean?.state = newState
                    activity?.onCancelOrder(true, 0, "")
                } else {
                    activity?.onCancelOrder(false, -1, "")
                }
            }

            override fun callFailure(code: Int, desc: String?, subcode: String?) {
                activity?.onCancelOrder(false, code, desc)
            }
        })
    }

    fun confirmOrder() {
        PlayApi.confirmOrder(orderId, object : JsonCallbackWrapper() {
            override fun callStart() {
            }

            override fun callSuccess(body: String?, headers: JSONObject?) {
                if (!isAttached()) return
                val response = JsonUtils.fromJson<Response<String>>(body, stringType)
                // Same flow as cancelOrder: a readable state is stored, otherwise the result is
                // failure code -1.
                val newState = Utils.toInt(response?.data, -9999)
                if (newState != -9999) {
                    orderBean?.state = newState
                    activity?.onConfirmOrder(true, 0, "")
                } else {
                    activity?.onConfirmOrder(false, -1, "")
                }
            }

            override fun callFailure(code: Int, desc: String?, subcode: String?) {
                activity?.onConfirmOrder(false, code, desc)
            }
        })
    }

    fun deleteOrder() {
        PlayApi.deleteOrder(orderId, object : JsonCallbackWrapper() {
            override fun callStart() {

            }

            override fun callSuccess(body: String?, headers: JSONObject?) {
                if (!isAttached()) return
                val response = JsonUtils.fromJson<Response<String>>(body, stringType)
                val newState = Utils.toInt(response?.data, -9999)
                if (newState != -9999) {
                    orderBean?.state = newState
                    activity?.onDeleteOrder(true, 0, "")
                } else {
                    activity?.onDeleteOrder(false, -1, "")
                }
            }

            override fun callFailure(code: Int, desc: String?, subcode: String?) {
                activity?.onDeleteOrder(false, code, desc)
            }
        })
    }

    fun finishOrder() {
        PlayApi.finishOrder(orderId, object : JsonCallbackWrapper() {
            override fun callStart() {

            }

            override fun callSuccess(body: String?, headers: JSONObject?) {
                if (!isAttached()) return
                val response = JsonUtils.fromJson<Response<String>>(body, stringType)
                // Same state-or-failure handling as the other actions.
                val newState = Utils.toInt(response?.data, -9999)
                if (newState != -9999) {
                    orderBean?.state = newState
                    activity?.onFinishOrder(true, 0, "")
                } else {
                    activity?.onFinishOrder(false, -1, "")
                }
            }

            override fun callFailure(code: Int, desc: String?, subcode: String?) {
                activity?.onFinishOrder(false, code, desc)
            }
        })
    }

    fun applyForRefund() {
        PlayApi.applyForRefund(orderId, object : JsonCallbackWrapper() {
            override fun callStart() {
            }

            override fun callSuccess(body: String?, headers: JSONObject?) {
                if (!isAttached()) return
                val response = JsonUtils.fromJson<Response<String>>(body, stringType)
                val newState = Utils.toInt(response?.data, -9999)
                if (newState != -9999) {
                    orderBean?.state = newState
                    // Sets forbidApplyTime to 10 × 60 × 1000 = 600000 ms, ten minutes, and
                    // restamps lastRefreshTime in the same step, as getOrderDetail does after a
                    // load.
                    orderBean?.meta?.forbidApplyTime = 10 * 60 * 1000.toLong()
                    lastRefreshTime = SystemClock.uptimeMillis()
                    activity?.onApplyForRefund(true, 0, "")
                } else {
                    activity?.onApplyForRefund(false, -1, "")
                }
            }

            override fun callFailure(code: Int, desc: String?, subcode: String?) {
                activity?.onApplyForRefund(false, code, desc)
            }
        })
    }
}

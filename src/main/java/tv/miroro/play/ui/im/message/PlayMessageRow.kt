/*
 * Renders a chat row for a message whose body is a PlayMessageBody carrying order info, with
 * content text and two buttons styled by the order state. initView inflates a layout by row type
 * and wires both buttons to onClick. setupCustomView then caches the body and styles the buttons,
 * so initView must run first for the buttons to exist. The left button runs rejectOrder and the
 * right runs acceptOrder. Both change the cached order state in place and post Event(3, null), but
 * acceptOrder does so only after PlayApi.agreeOrder answers.
 */
package tv.miroro.play.ui.im.message

import android.annotation.SuppressLint
import android.content.Context
import android.support.v4.view.ViewCompat
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.facebook.drawee.span.SimpleDraweeSpanTextView
import org.json.JSONObject
import tv.miroro.athena.model.messagebody.PlayMessageBody
import tv.miroro.basis.http.listener.JsonCallbackWrapper
import tv.miroro.im.core.widget.message.BaseMessageRow
import tv.miroro.play.R
import tv.miroro.play.data.event.Event
import tv.miroro.play.kotlin.KtExtention
import tv.miroro.play.ui.im.core.PlayImManager
import tv.miroro.play.utils.PlayApi
import tv.miroro.zues.bus.RxBusHelper
import tv.miroro.zues.utils.T
import tv.miroro.zues.widget.fresco.FrescoThumbnailView

@SuppressLint("ViewConstructor")
class PlayMessageRow(context: Context, type: Int) : BaseMessageRow(context, type), View.OnClickListener {

    /**
     * These stay null when initView gets a type other than 100 or 101, so every ?. call on them
     * does nothing.
     */
    private var leftButton: TextView? = null
    private var rightButton: TextView? = null
    private var contentText: SimpleDraweeSpanTextView? = null
    /**
     * Until setupCustomView sets this, both click handlers see null and do nothing.
     */
    private var messageBody: PlayMessageBody? = null

    /**
     * Requires mMessage.mMessageBody to be a PlayMessageBody with a non-null orderInfo, since the
     * cast and !! throw otherwise.
     */
    override fun setupCustomView() {
        messageBody = mMessage.mMessageBody as PlayMessageBody
        val body = messageBody!!
        val orderInfo = body.orderInfo!!
        contentText?.run {
            setText(R.string.play_im_start_now)
        }

        // States other than -1000, 1 and 2 match no branch, so the buttons keep their current
        // visibility, text and enabled flag.
        when (orderInfo.state) {
            -1000 -> {
                // For -1000, the value rejectOrder writes, the left button is hidden and the right
                // button shows as a disabled gray button.
                leftButton?.apply {
                    visibility = View.INVISIBLE
                    isEnabled = false
                }

                rightButton?.apply {
                    visibility = View.VISIBLE
                    setText(R.string.play_im_reject_start_now)
                    setTextColor(KtExtention.getColor(R.color.play_white))
                    setBackgroundResource(R.drawable.play_message_bg_play_btn_gray_solid)
                    isEnabled = false
                }
            }

            1 -> {
                // State 1 is the only case that enables both buttons, so only here can a click
                // reach acceptOrder or rejectOrder.
                leftButton?.apply {
                    visibility = View.VISIBLE
                    setText(R.string.im_refuse)
                    setBackgroundResource(R.drawable.play_message_bg_play_btn_gray_stroke)
                    isEnabled = true
                }

                rightButton?.apply {
                    visibility = View.VISIBLE
                    setText(R.string.im_agree)
                    setTextColor(KtExtention.getColor(R.color.play_white))
                    setBackgroundResource(R.drawable.play_message_bg_play_btn_blue_solid)
                    isEnabled = true
                }
            }

            2 -> {
                // State 2 is also the fallback acceptOrder stores when the response omits "state".
                // The right button stays visible but disabled.
                leftButton?.apply {
                    visibility = View.INVISIBLE
                    isEnabled = false
                }

                rightButton?.apply {
                    visibility = View.VISIBLE
                    setText(R.string.play_im_accept_start_now)
                    setTextColor(KtExtention.getColor(R.color.play_white))
                    setBackgroundResource(R.drawable.play_message_bg_play_btn_blue_solid)
                    isEnabled = false
                }
            }
        }
    }

    /**
     * Type 100 uses the "to" layout and type 101 the "from" layout. Any other type inflates
     * nothing and leaves every view field null.
     */
    override fun initView(type: Int) {
        val inflateLayout: Int
        if (type == 100) {
            inflateLayout = R.layout.play_item_message_play_to
        } else if (type == 101) {
            inflateLayout = R.layout.play_item_message_play_from
        } else {
            inflateLayout = -1
        }

        if (inflateLayout != -1) {
            // attachToRoot is true, so findViewById below searches the children just added to this
            // row.
            LayoutInflater.from(mContext).inflate(inflateLayout, this, true)
            mTime = findViewById<TextView>(R.id.tv_time)
            mAvatar = findViewById<FrescoThumbnailView>(R.id.msg_image)
            mNickName = findViewById<TextView>(R.id.tv_nickname)
            contentText = findViewById<SimpleDraweeSpanTextView>(R.id.msg_content)
            leftButton = findViewById(R.id.tv_left_button)
            rightButton = findViewById(R.id.tv_right_button)
            leftButton?.setOnClickListener(this)
            rightButton?.setOnClickListener(this)
        }
    }

    /**
     * A null view gives a null id, which matches neither branch.
     */
    override fun onClick(view: View?) {
        val id = view?.id
        when (id) {
            R.id.tv_left_button -> rejectOrder(messageBody)

            R.id.tv_right_button -> acceptOrder(messageBody)
        }
    }

    /**
     * Returns quietly unless the body, its orderInfo and the order id are all non-null.
     */
    private fun acceptOrder(body: PlayMessageBody?) {
        if (body != null) {
            val orderInfo = body.orderInfo
            if (orderInfo != null) {
                val orderId = orderInfo.id
                if (orderId != null) {
                    PlayApi.agreeOrder(orderId, object : JsonCallbackWrapper() {
                        override fun onSuccess(message: String?, data: JSONObject?) {
                            // The reply can arrive after the row has left the window; returning
                            // then skips the state change and the events.
                            if (!ViewCompat.isAttachedToWindow(this@PlayMessageRow)) {
                                return
                            }
                            // Reads a nested "data" object. {"state":2,"remainFinishTime":300}
                            // stores 2 and 300, and missing keys fall back to 2 and 0.
                            val jo = data?.optJSONObject("data")
                            if (jo != null) {
                                val state = jo.optInt("state", 2)
                                val remainFinishTime = jo.optLong("remainFinishTime", 0)
                                // messageBody is the same object as mMessage.mMessageBody, so the
                                // new state stays with the message for the next setupCustomView.
                                body.orderInfo?.state = state//更改消息的状态
                                body.orderInfo?.meta?.remainFinishTime = remainFinishTime
                                RxBusHelper.post(Event(3, null))
                                RxBusHelper.post(Event(10, body.orderInfo))
                            } else {
                                // Routing through onFailure reuses its attach check and error
                                // display; code -1 never equals 5201, so the message is not
                                // removed.
                                onFailure(-1, "", message)
                            }
                        }

                        override fun onFailure(code: Int, message: String?, jsonData: String?) {
                            if (!ViewCompat.isAttachedToWindow(this@PlayMessageRow)) {
                                return
                            }
                            T.show(KtExtention.messageOrDefault(message, R.string.play_operation_failure))
                            // Only code 5201 removes this row's message through PlayImManager and
                            // posts Event(3, null); other codes only show the message.
                            if (code == 5201) {
                                PlayImManager.getInstance().removeMessage(mMessage)
                                RxBusHelper.post(Event(3, null))
                            }
                        }

                        override fun onStart() {
                        }
                    })
                }
            }
        }
    }

    private fun rejectOrder(body: PlayMessageBody?) {
        // Sets the cached state to -1000, which setupCustomView draws as a disabled gray button,
        // then posts Event(3, null).
        if (!ViewCompat.isAttachedToWindow(this@PlayMessageRow) || body == null) {
            return
        }
        body.orderInfo?.state = -1000//更改消息的状态
        RxBusHelper.post(Event(3, null))
    }
}

/*
 * Shows one group-join application as a chat row and lets the user agree to it or refuse it.
 * initView inflates the layout and wires both buttons to onClick. setupCustomView then fills the
 * title, the reason, the nickname with medal images, the button state from the item's type and the
 * optional creator block. A click passes through onClick, which checks the network and, for
 * refuse, asks in a confirm dialog, into handleApplyResult, which sends the reply and, in its
 * callbacks, rewrites the item's type and refreshes the row. The isRequesting flag is shared by
 * these steps so a row sends only one reply at a time.
 */
package tv.miroro.im.core.widget.message;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.span.SimpleDraweeSpanTextView;

import java.util.ArrayList;

import tv.miroro.athena.ChatSessionManager;
import tv.miroro.athena.R;
import tv.miroro.athena.model.im.KasImMessage;
import tv.miroro.athena.model.messagebody.TencentMessageBody;
import tv.miroro.athena.ui.dialog.KickOutConfirmDialog;
import tv.miroro.athena.ui.dialog.SingleButtonDialog;
import tv.miroro.basis.router.facade.listener.SimpleCallback;
import tv.miroro.im.client.nav.NavItem;
import tv.miroro.im.core.ChatManager;
import tv.miroro.im.core.utils.IMUtils;
import tv.miroro.widget.res.Res;
import tv.miroro.zues.toolkit.richtext.RichText;
import tv.miroro.zues.toolkit.richtext.RichTextHelper;
import tv.miroro.zues.utils.AppUtils;
import tv.miroro.zues.utils.T;
import tv.miroro.zues.utils.Utils;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.Resize;
import com.jalvebex.miroro.widget.spanny.Spanny;

public class TencentMessageRow extends BaseMessageRow implements View.OnClickListener {

    private SimpleDraweeSpanTextView nicknameText;
    private SimpleDraweeSpanTextView applyTitle;
    private SimpleDraweeSpanTextView applyReason;
    private TextView refuseButton;
    private TextView agreeButton;

    private LinearLayout groupInfoContainer;
    private FrescoThumbnailView groupImage;
    private TextView groupNameText;

    private TencentMessageBody messageBody;
    /**
     * Set just before a reply is sent and cleared by its callbacks or by the next setupCustomView;
     * while it is true, further clicks send nothing.
     */
    private boolean isRequesting = false;
    private static int medalSize;
    private static int textSize;

    public TencentMessageRow(Context context, int direct) {
        super(context, direct);

        // medalSize and textSize are static: the first row built converts 17sp and 12sp to pixels
        // with its context, and every later row reuses those values, with 0 meaning not yet
        // computed.
        if (medalSize == 0) {
            medalSize = (int) AppUtils.applyDimension(TypedValue.COMPLEX_UNIT_SP, 17, mContext);
        }

        if (textSize == 0) {
            textSize = (int) AppUtils.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, mContext);
        }
    }

    @Override
    public void initView(int direct) {
        LayoutInflater.from(mContext).inflate(R.layout.im_item_message_tencent, this, true);
        mTime = findViewById(R.id.tv_time);
        mAvatar = findViewById(R.id.msg_image);
        nicknameText = findViewById(R.id.tv_rich_nickname);
        applyTitle = findViewById(R.id.tv_apply_title);
        applyReason = findViewById(R.id.tv_apply_reason);
        refuseButton = findViewById(R.id.tv_apply_refuse);
        agreeButton = findViewById(R.id.tv_apply_agree);

        groupInfoContainer = findViewById(R.id.ll_qq_group_info);
        groupImage = findViewById(R.id.iv_group_image);
        groupNameText = findViewById(R.id.tv_group_name);

        refuseButton.setOnClickListener(this);
        agreeButton.setOnClickListener(this);
    }

    @Override
    public void setupCustomView() {
        if (mMessage == null) {
            return;
        }

        // Assumes the message body is a TencentMessageBody; any other body type throws
        // ClassCastException here.
        messageBody = (TencentMessageBody) mMessage.mMessageBody;

        //标题
        ArrayList<RichText> titleList = RichTextHelper.parse(messageBody.mItem.getName());
        Spanny titleSpanny = new Spanny();
        // The title is drawn at the shared 12sp pixel size in the gray colour resource.
        RichTextHelper.append(mContext, titleSpanny, titleList, textSize, ContextCompat.getColor(mContext, R.color.im_kas_gray), applyTitle);
        applyTitle.setDraweeSpanStringBuilder(titleSpanny);

        //验证信息
        if (Utils.isEmpty(messageBody.mItem.getDesc())) {
            // An empty description hides the reason line completely, so it leaves no blank gap in
            // the layout.
            applyReason.setVisibility(GONE);
        } else {
            applyReason.setVisibility(VISIBLE);
            ArrayList<RichText> descList = RichTextHelper.parse(messageBody.mItem.getDesc());
            Spanny reason = new Spanny();
            RichTextHelper.append(mContext, reason, descList, textSize, ContextCompat.getColor(mContext, R.color.im_kas_littlegray), applyReason);
            applyReason.setDraweeSpanStringBuilder(reason);
        }

        //昵称
        Spanny nameText = new Spanny();
        nameText.append(mMessage.mFrom.mName);
        // Each medal URL adds two spaces and a square image span of medalSize pixels; a null list
        // leaves only the sender's name.
        if (messageBody.mMedalList != null) {
            for (String medalUrl : messageBody.mMedalList) {
                nameText.append("  ");
                nameText.appendImage(mContext, medalUrl, R.drawable.im_default_medal_icon, medalSize, medalSize);
            }
        }
        nicknameText.setDraweeSpanStringBuilder(nameText);

        //state: 200 no permission, 201 pending, 202 agreed, 203 refused
        if (messageBody.mItem.getType() == 200) {
            refuseButton.setVisibility(INVISIBLE);
            agreeButton.setBackgroundResource(R.drawable.im_tencent_btn_no_permission);
            agreeButton.setText(R.string.im_agree);
            agreeButton.setEnabled(false);
        } else if (messageBody.mItem.getType() == 201) {
            refuseButton.setVisibility(VISIBLE);
            agreeButton.setBackgroundResource(R.drawable.im_tencent_btn_accept);
            agreeButton.setText(R.string.im_agree);
            agreeButton.setEnabled(true);
        } else if (messageBody.mItem.getType() == 202) {
            refuseButton.setVisibility(INVISIBLE);
            agreeButton.setBackgroundResource(R.drawable.im_tencent_btn_accepted);
            agreeButton.setText(R.string.im_agreed);
            agreeButton.setEnabled(false);
        } else if (messageBody.mItem.getType() == 203) {
            refuseButton.setVisibility(INVISIBLE);
            agreeButton.setBackgroundResource(R.drawable.im_tencent_btn_accepted);
            agreeButton.setText(R.string.im_refused);
            agreeButton.setEnabled(false);
        }

        final NavItem item = messageBody.mItem;
        // The creator block is shown only when a creator nickname is present, and the avatar falls
        // back to a default image chosen by gender.
        if (!Utils.isEmpty(item.getCreatorNickname())) {
            groupInfoContainer.setVisibility(VISIBLE);
            groupImage.loadImage(item.getCreatorAvatar(), Res.getDefaultAvatar(item.getGender()), Resize.icon.size, Resize.icon.size);
            groupNameText.setText(item.getCreatorNickname());
        } else {
            groupInfoContainer.setVisibility(GONE);
        }

        // Rebinding clears the in-flight flag, so a row reused for another message accepts clicks
        // again even while an earlier reply is still unanswered.
        isRequesting = false;
    }

    @Override
    public void onClick(View v) {
        // There is nothing to reply to until setupCustomView has bound a body that has an item.
        if (messageBody == null || messageBody.mItem == null) {
            return;
        }
        // When offline, a click only shows a toast: no dialog opens and no request is sent.
        if (!AppUtils.isNetworkAvailable()) {
            T.show(mContext, R.string.im_s_no_available_network);
            return;
        }
        int id = v.getId();
        if (id == R.id.tv_apply_agree) {
            handleApplyResult(0);
        } else if (id == R.id.tv_apply_refuse) {
            KickOutConfirmDialog dialog = new KickOutConfirmDialog.Builder()
                    .setTitle(mContext.getString(R.string.im_qq_refuse_title))
                    .setContent(mContext.getString(R.string.im_qq_group_ignore))
                    .setListener(new KickOutConfirmDialog.ConfirmClickListener() {
                        @Override
                        public void onConfirm(boolean confirm, KickOutConfirmDialog dialog) {
                            // The listener runs for both dialog choices. Confirm sends -3 and the
                            // other choice sends -1; either one is a refusal that ends as type 203
                            // on success, and the dialog is dismissed in both cases.
                            int operation = confirm ? -3 : -1;
                            handleApplyResult(operation);
                            dialog.dismissAllowingStateLoss();
                        }
                    })
                    .build();
            // The cast requires the row's context to be a FragmentActivity.
            dialog.show(((FragmentActivity) mContext).getSupportFragmentManager(), "kickOutConfirmDialog");
        }
    }

    /**
     * @param result 0 agrees, -1 and -3 refuse
     */
    private void handleApplyResult(final int result) {
        // A second click while a reply is still pending is dropped.
        if (isRequesting) {
            return;
        }

        isRequesting = true;
        // The item and message are captured now, so the callbacks update the application that was
        // clicked even if the row is rebound before they arrive.
        final NavItem navItem = messageBody.mItem;
        final KasImMessage message = mMessage;
        // The target key is parsed to a long and sent with the result code; one of the callbacks
        // below runs once the bridge answers.
        ChatManager.getImBridge().replyGroupApply(Utils.parseLong(navItem.getTargetKey()), result,
                new SimpleCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess() {
                        // Clearing the flag first re-enables clicks on this row, whatever follows.
                        isRequesting = false;
                        if (mContext != null) {
                            T.show(mContext, R.string.im_operate_success);
                        }

                        // Result 0 becomes type 202 (agreed), and -1 or -3 becomes 203 (refused);
                        // the row is then redrawn from the updated item.
                        if (result == 0) {
                            navItem.setType(202);
                        } else if (result == -1 || result == -3) {
                            navItem.setType(203);
                        }
                        refreshMessageRowUi();
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg, Throwable throwable) {
                        isRequesting = false;
                        if (mContext != null) {
                            FragmentActivity activity = (FragmentActivity) mContext;
                            // Nothing is shown if the activity is finishing or if
                            // handleImErrorCode reports the code as handled by returning true.
                            if (!activity.isFinishing() && !IMUtils.handleImErrorCode(activity, errorCode, null)) {
                                // -117: no permission
                                if (errorCode == -117) {
                                    String content;
                                    // Without a server message, the fallback text is built from
                                    // the string resource and the sender's name.
                                    if (Utils.isEmpty(errorMsg)) {
                                        content = activity.getString(R.string.im_tencent_no_persmission, message.mFrom.mName);
                                    } else {
                                        content = errorMsg;
                                    }
                                    //弹窗
                                    SingleButtonDialog.newInstance(activity.getString(R.string.im_tencent_auth_expired_title),
                                            content,
                                            activity.getString(R.string.im_tencent_auth_expired_confirm))
                                            .show(activity.getSupportFragmentManager(), "NoPermissionDialog");
                                    //更新state
                                    navItem.setType(200);
                                    // Type 200 is rendered as a disabled button with the
                                    // no-permission background and a hidden refuse button.
                                    refreshMessageRowUi();
                                    //保存
                                    ChatSessionManager.getInstance().addUnsavedMessage(message);
                                } else {
                                    // Any other error shows the server message, or a generic
                                    // failure text when that message is empty.
                                    T.show(activity, Utils.isEmpty(errorMsg) ? activity.getString(R.string.im_subscribe_failed) : errorMsg);
                                }
                            }
                        }
                    }
                });
    }
}

/*
 * Shows the sender avatar and target description of an agreed mic message, counts down three
 * seconds, then opens the message's navigation target, clears pending mic invites and closes the
 * IM screen. The message travels through the arguments bundle under the key "KasImMessage":
 * newInstance writes it and onCreate reads it back along with the starting count. onViewCreated
 * starts a one-second timer whose subscription is kept in a field. Tapping reject, or destroying
 * the dialog, disposes that subscription so no later tick can navigate. Rejecting also resets the
 * agree state and asks the session manager for the next agree message.
 */
package tv.miroro.athena.ui.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import tv.miroro.athena.ChatSessionManager;
import tv.miroro.athena.R;
import tv.miroro.athena.model.im.KasImMessage;
import tv.miroro.athena.model.messagebody.ShareMessageBody;
import tv.miroro.athena.toolkit.mic.MicInviteController;
import tv.miroro.athena.ui.base.IMBaseDialog;
import tv.miroro.im.client.nav.NavItem;
import tv.miroro.im.core.ChatManager;
import tv.miroro.zues.widget.fresco.FrescoConstants;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

/**
 * 同意连麦Dialog
 *
 */
public class IMMicAgreeDialog extends IMBaseDialog implements View.OnClickListener {
    /**
     * The body is cast to ShareMessageBody in several places, so any other content type throws
     * ClassCastException.
     */
    private KasImMessage message;

    private FrescoThumbnailView avatarView;
    private TextView nameView;
    private TextView countView;
    /**
     * Timer subscription from onViewCreated. It is disposed and nulled in onDestroy and onClick,
     * so a dismissed dialog stops receiving ticks.
     */
    private Disposable disposable;
    /**
     * Starting number of seconds; each tick value is subtracted from it to get the seconds still
     * shown.
     */
    private int countdown;

    /**
     * onCreate reads the message back from the same bundle key, so the dialog should be built
     * through this factory.
     */
    public static IMMicAgreeDialog newInstance(KasImMessage message) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("KasImMessage", message);

        IMMicAgreeDialog dialog = new IMMicAgreeDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        message = (KasImMessage) getArguments().getSerializable("KasImMessage");
        // Three matches the three emissions of intervalRange, so the last tick brings the
        // remaining seconds to zero.
        countdown = 3;
    }

    @Override
    public View initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View itemView = inflater.inflate(R.layout.im_dialog_im_mic_agree, container, false);
        avatarView = itemView.findViewById(R.id.iv_image);
        nameView = itemView.findViewById(R.id.tv_mic_agree_name);
        countView = itemView.findViewById(R.id.tv_mic_agree_count);
        itemView.findViewById(R.id.tv_mic_agree_reject).setOnClickListener(this);

        getDialog().setCanceledOnTouchOutside(false);
        return itemView;
    }

    @Override
    public void onViewCreated(View view) {
        avatarView.loadImage(message.mFrom.mImage, R.drawable.im_default_user_icon, FrescoConstants.FrescoImageDefaults.DEFAULT_SIZE, FrescoConstants.FrescoImageDefaults.DEFAULT_SIZE);
        NavItem item = ((ShareMessageBody) message.mMessageBody).mItem;
        nameView.setText(item.getDesc());
        // Shows the full count before the first tick arrives one second later.
        countView.setText(getString(R.string.im_mic_agree_into_msg, countdown));
        // intervalRange(1, 3, 1, 1, SECONDS) emits 1, 2 and 3 at one-second steps. With countdown
        // 3 these give 2, 1 and then 0, and 0 triggers navigation. Ticks are moved to the main
        // thread because they update views and dismiss the dialog.
        disposable = Observable.intervalRange(1, 3, 1, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        onTick(aLong);
                    }

                    public void onTick(Long aLong) throws Exception {
                        // Example: tick 2 gives 3 - 2 = 1 second shown; tick 3 gives 0, which
                        // takes the navigation branch.
                        int second = (int) (countdown - aLong);
                        if (second <= 0) {
                            // The dialog is dismissed and the agree state reset before the target
                            // opens. After that, pending invites are cleared and the IM screen is
                            // closed.
                            IMMicAgreeDialog.this.dismiss();
                            ChatSessionManager.getInstance().resetAgreeState();

                            final NavItem navItem = ((ShareMessageBody) message.mMessageBody).mItem;
                            ChatManager.getImBridge().openNavTarget(context, navItem);

                            MicInviteController.getInstance().clearInvites();
                            ChatManager.getImBridge().closeIm(context);
                        } else {
                            if (countView != null) {
                                countView.setText(getString(R.string.im_mic_agree_into_msg, second));
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        onError(throwable);
                    }

                    public void onError(Throwable throwable) throws Exception {
                    }
                });
    }

    @Override
    public void onDestroy() {
        // Stops pending ticks, so the third tick cannot open the target after the dialog is gone.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Reject is the only view given this listener, so no id check is made. The timer is
        // cancelled first so a tick arriving after dismiss does not still navigate.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
        dismiss();
        ChatSessionManager.getInstance().resetAgreeState();

        ChatSessionManager.getInstance().showNextAgreeMessage();
    }
}

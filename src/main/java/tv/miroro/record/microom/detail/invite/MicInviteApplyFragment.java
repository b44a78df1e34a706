package tv.miroro.record.microom.detail.invite;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.view.View;

import tv.miroro.im.client.message.category.mic.apply.ImMicRoomApplyNotifyMessage;
import tv.miroro.record.R;
import tv.miroro.record.RtcService;
import tv.miroro.record.common.base.BasePtrLmLoadFragment;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.RecyclerAdapter;

/**
 * The mic applications of the voice room the user is in, as the running RtcService keeps them.
 * With no room service running the list is empty.
 */
public class MicInviteApplyFragment extends BasePtrLmLoadFragment<ImMicRoomApplyNotifyMessage> {

    private boolean bound = false;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            RtcService rtcService = ((RtcService.RtcBinder) service).getService();
            if (isAdded()) {
                setData(0, rtcService.getMicApplyList());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    public static MicInviteApplyFragment newInstance() {
        return new MicInviteApplyFragment();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initList(R.layout.csrec_fscmic_invitefriend_dialog_item);
    }

    /**
     * Binds to the room service only if it runs (flag 0 creates none); the list stays empty
     * otherwise.
     */
    @Override
    public void loadData() {
        super.loadData();
        Context context = getActivity();
        if (context != null) {
            unbind();
            bound = context.bindService(new Intent(context, RtcService.class), connection, 0);
            setData(0, null);
        }
    }

    @Override
    protected void bindItem(RecyclerAdapter.ViewHolder holder, ImMicRoomApplyNotifyMessage item) {
        holder.setImage(R.id.iv_icon, item.getUser().getAvatar(), R.drawable.csrec_iv_public_room_default_icon_male, 0, 0);
        holder.setText(R.id.tv_username, item.getUser().getNickname());
        holder.setVisible(false, R.id.tv_invite);
    }

    private void unbind() {
        if (bound && getActivity() != null) {
            getActivity().unbindService(connection);
        }
        bound = false;
    }

    @Override
    public void onDestroyView() {
        unbind();
        super.onDestroyView();
    }
}

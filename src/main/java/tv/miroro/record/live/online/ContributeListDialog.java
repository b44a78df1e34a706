/*
 * Lists a live session's contributors in a centred dialog, ranked by their order in the list.
 * getView inflates the layout, loads the rank colours, attaches an adapter over the contributors
 * list and then fills that list from the running LiveRecordService. Each row shows its list
 * position plus one before the nickname. The first three rows get their own colour and the rest
 * get the common text colour. The load-status view switches to status 2 when the list ends up
 * empty.
 */
package tv.miroro.record.live.online;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.record.common.bean.UserVo;
import tv.miroro.record.common.utils.AppUtils;
import tv.miroro.record.common.widget.LoadStatusView;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.RecyclerAdapter;
import tv.miroro.record.common.widget.dialog.DialogSize;
import tv.miroro.record.common.widget.dialog.RecCommonDialog;
import tv.miroro.record.live.LiveRecordService;
import tv.miroro.record.live.R;

public class ContributeListDialog extends RecCommonDialog {

    private RecyclerView recyclerView;
    private LoadStatusView loadStatusView;
    private RecyclerAdapter<UserVo> adapter;
    /**
     * Backing list shared with the adapter; it is cleared and refilled in place so the adapter
     * sees the new entries after notifyDataSetChanged.
     */
    private List<UserVo> contributors = new ArrayList<>();

    private final int rankCount = 3;
    /**
     * One colour per top rank, filled in getView before the adapter binds any row.
     */
    private int[] rankColors =new int[rankCount];
    private int textColor = 0;

    public ContributeListDialog(Context context) {
        super(context);
    }

    @Override
    protected DialogSize getWindowSize(int screenWidth, int screenHeight) {
        DialogSize dialogSize = new DialogSize();
        dialogSize.width((int) (screenWidth * 0.8F));
        dialogSize.height((int) (screenHeight * 0.7F));
        return dialogSize;
    }

    @Override
    protected View getView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.live_dialog_contribute_list, null);
        loadStatusView = (LoadStatusView) view.findViewById(R.id.view_load_status);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        rankColors[0] = getContext().getResources().getColor(R.color.live_online_live_contribution_0);
        rankColors[1] = getContext().getResources().getColor(R.color.live_online_live_contribution_1);
        rankColors[2] = getContext().getResources().getColor(R.color.live_online_live_contribution_2);
        textColor = getContext().getResources().getColor(R.color.common_text_color);

        // Raw adapter type, so bindItem receives Object and casts it to UserVo.
        adapter = new RecyclerAdapter(contributors, R.layout.live_item_contribute, null, null) {
            @Override
            public void bindItem(ViewHolder holder, Object data) {
                bindUser(holder, (UserVo) data);
            }

            public void bindUser(ViewHolder holder, UserVo userVo) {
                // Rank comes from the list position via indexOf, which matches by equals; equal
                // entries all get the rank of the first one. Position 0 shows "1 nickname".
                final int pos = contributors.indexOf(userVo);
                holder.setImageUrl(R.id.iv_icon, userVo.avatar,R.drawable.common_default_user_icon);
                holder.setText(R.id.tv_nickname, pos + 1 + " " + userVo.nickname);
                // A missing contribution is shown as 0 coins.
                long coin = userVo.contribution != null ? userVo.contribution.value : 0L;
                holder.setText(R.id.tv_coin, ContributeListDialog.this.getContext().getString(R.string.live_online_live_contribute_value, coin));
                TextView tv_nickname = (TextView) holder.getView(R.id.tv_nickname);

                // Positions 0, 1 and 2 map directly onto rankColors.
                if (pos < rankCount) {
                    tv_nickname.setTextColor(rankColors[pos]);
                } else {
                    tv_nickname.setTextColor(textColor);
                }
            }
        };
        recyclerView.setAdapter(adapter);
        LiveRecordService service = LiveRecordService.getService();
        // The list is only filled while the service exists and is running; otherwise it keeps its
        // initial empty contents.
        if (service != null && service.isRunning()) {
            List<UserVo> localGiftList = service.getGiftListInTheLive();
            contributors.clear();
            contributors.addAll(localGiftList);
            adapter.notifyDataSetChanged();
        }
        // Covers both a stopped service and an empty gift list.
        if (AppUtils.isEmpty(contributors)) {
            loadStatusView.showStatus(2);
        }

        return view;
    }
}

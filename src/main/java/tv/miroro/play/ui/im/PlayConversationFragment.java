package tv.miroro.play.ui.im;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.athena.model.im.ConversationLeaf;
import tv.miroro.athena.model.im.KasImMessage;
import tv.miroro.athena.model.messagebody.PlayMessageBody;
import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.business.Data;
import tv.miroro.im.core.widget.message.BaseMessageRow;
import tv.miroro.play.R;
import tv.miroro.play.data.event.PageEvent;
import tv.miroro.play.ui.base.BaseFragment;
import tv.miroro.play.ui.im.core.PlayDbManger;
import tv.miroro.play.ui.im.message.PlayMessageRow;
import tv.miroro.zues.bus.RxBusHelper;

/**
 * The chat page of the play IM entrance: one conversation's messages as this device keeps them,
 * order messages (PlayMessageRow, 100 sent / 101 received) with their accept and refuse buttons,
 * others as their summary. Back closes the page; the settings button opens the conversation
 * settings (follow, blacklist, clear history).
 */
public class PlayConversationFragment extends BaseFragment {

    private final List<KasImMessage> messages = new ArrayList<>();

    public static PlayConversationFragment newInstance(String toUid, String toNickName, String toImage, String orderId, String fromView, boolean showSettings) {
        PlayConversationFragment fragment = new PlayConversationFragment();
        Bundle args = new Bundle();
        args.putString("toUid", toUid);
        args.putString("toNickName", toNickName);
        args.putString("toImage", toImage);
        args.putString("orderId", orderId);
        args.putString("fromView", fromView);
        args.putBoolean("showSettings", showSettings);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.play_fragment_conversation, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final String toUid = getArguments().getString("toUid");
        final String name = getArguments().getString("toNickName");
        ((TextView) view.findViewById(R.id.tvTitle)).setText(name);
        view.findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageEvent event = new PageEvent();
                event.context = getActivity();
                event.action = 2;
                event.page = PlayIMEntranceFragment.PAGE_CHAT;
                RxBusHelper.post(event);
            }
        });
        View settings = view.findViewById(R.id.ivSettings);
        settings.setVisibility(getArguments().getBoolean("showSettings") ? View.VISIBLE : View.GONE);
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConversationSettingDialog.Companion.newInstance(toUid, name).show(getChildFragmentManager(), "settings");
            }
        });

        Data data = Router.getInstance().getService(Data.class);
        messages.addAll(PlayDbManger.Companion.getInstance().getMessages(data == null ? "" : data.getString("uid", ""), toUid, 20, null));
        RecyclerView list = view.findViewById(R.id.recyclerView);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(new MessageAdapter());
    }

    private class MessageAdapter extends BaseMessageRow.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            KasImMessage message = messages.get(position);
            if (message.mMessageBody instanceof PlayMessageBody) {
                return message.mMsgDirect == KasImMessage.Direct.SEND ? 100 : 101;
            }
            return 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View row = viewType == 0 ? new TextView(parent.getContext()) : new PlayMessageRow(parent.getContext(), viewType);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            KasImMessage message = messages.get(position);
            if (holder.itemView instanceof PlayMessageRow) {
                ((PlayMessageRow) holder.itemView).bindView(message, position, this);
            } else {
                ConversationLeaf one = new ConversationLeaf(message.mConversation);
                one.addMessage(message);
                ((TextView) holder.itemView).setText(one.getSummary(false));
            }
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }

        @Override
        protected int indexOf(KasImMessage message) {
            return messages.indexOf(message);
        }

        @Override
        protected List<KasImMessage> getMessages() {
            return messages;
        }

        @Override
        protected KasImMessage getMessage(int position) {
            return position >= 0 && position < messages.size() ? messages.get(position) : null;
        }
    }
}

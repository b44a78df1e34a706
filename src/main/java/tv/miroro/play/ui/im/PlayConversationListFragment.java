package tv.miroro.play.ui.im;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.athena.model.im.AbstractConversation;
import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.business.Data;
import tv.miroro.play.R;
import tv.miroro.play.data.event.PageEvent;
import tv.miroro.play.ui.base.BaseFragment;
import tv.miroro.play.ui.im.core.PlayDbManger;
import tv.miroro.zues.bus.RxBusHelper;
import tv.miroro.zues.widget.adapterview.OnItemClickListener;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.RecyclerAdapter;

/**
 * The list page of the play IM entrance: the user's play conversations as this device keeps them
 * (PlayDbManger, group "play"), newest order first as stored. A tap asks the entrance for the chat
 * page of that conversation (PageEvent, page 2).
 */
public class PlayConversationListFragment extends BaseFragment {

    private final List<AbstractConversation> conversations = new ArrayList<>();

    public static PlayConversationListFragment newInstance() {
        return new PlayConversationListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.play_fragment_conversation_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView list = view.findViewById(R.id.recyclerView);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(new RecyclerAdapter<AbstractConversation>(conversations, R.layout.play_item_conversation, new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                AbstractConversation conversation = conversations.get(position);
                PageEvent event = new PageEvent();
                event.context = getActivity();
                event.page = PlayIMEntranceFragment.PAGE_CHAT;
                event.toUid = conversation.sessionId;
                event.toNickName = conversation.displayName;
                RxBusHelper.post(event);
            }
        }) {
            @Override
            public void bindItem(ViewHolder holder, AbstractConversation item) {
                holder.setText(R.id.tvName, item.displayName)
                        .setText(R.id.tvSummary, item.getSummary(false))
                        .setText(R.id.tvUnread, item.unreadCount > 0 ? String.valueOf(item.unreadCount) : "")
                        .setVisible(item.unreadCount > 0, R.id.tvUnread);
            }
        });
        Data data = Router.getInstance().getService(Data.class);
        String uid = data == null ? "" : data.getString("uid", "");
        conversations.addAll(PlayDbManger.Companion.getInstance().getConversations(uid, "play", 1));
        list.getAdapter().notifyDataSetChanged();
        view.findViewById(R.id.tvEmpty).setVisibility(conversations.isEmpty() ? View.VISIBLE : View.GONE);
    }
}

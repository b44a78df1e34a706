/*
 * Shows one page of games in a four-column grid. newInstance puts the games into the arguments
 * under gamelist and keeps the click listener on the instance. onCreate copies the games into
 * games, initView builds the grid, and populateItems binds an adapter that shows each game's icon
 * and mode name and forwards taps to the listener.
 */
package tv.miroro.athena.widget.game;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.athena.IMUiCommons;
import tv.miroro.athena.R;
import tv.miroro.athena.model.game.GameVo;
import tv.miroro.athena.ui.base.IMBaseFragment;
import tv.miroro.zues.utils.Utils;
import tv.miroro.zues.widget.adapterview.ListItemClickListener;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.RecyclerAdapter;
import tv.miroro.zues.widget.fresco.Resize;

public class GameListFragment extends IMBaseFragment {
    private RecyclerView recyclerView;
    private ListItemClickListener<GameVo> clickListener;
    /**
     * Filled once in onCreate; the adapter and the click handler both read this same list, so a
     * tap position indexes the game that was drawn there.
     */
    private final List<GameVo> games = new ArrayList<>();

    public static GameListFragment newInstance(ArrayList<GameVo> games, ListItemClickListener<GameVo> clickListener) {
        GameListFragment fragment = new GameListFragment();
        // The listener lives only in this field and not in the arguments, which is why the click
        // handler checks it for null.
        fragment.clickListener = clickListener;
        Bundle args = new Bundle();
        args.putParcelableArrayList("gamelist", games);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        if (arg != null) {
            ArrayList<GameVo> list = arg.getParcelableArrayList("gamelist");
            // A null or empty list leaves games empty, and the grid shows nothing.
            if (!Utils.isEmpty(list)) {
                games.addAll(list);
            }
        }
    }

    @Override
    protected View initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.im_fragment_game_list, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_game_list);
        GridLayoutManager layoutManager = new GridLayoutManager(context, 4);
        recyclerView.setLayoutManager(layoutManager);
        return view;
    }

    @Override
    protected void populateItems() {
        // Needs the recyclerView found in initView.
        RecyclerAdapter<GameVo> adapter = new RecyclerAdapter<GameVo>(games, R.layout.im_recycle_item_game_item,
                (view, position) -> {
                    // Positions outside the list are ignored instead of throwing.
                    if (position >= 0 && position < games.size()) {
                        GameVo item = games.get(position);
                        if (clickListener != null) {
                            clickListener.onItemClick(view, item);
                        }
                    }
                }) {
            @Override
            public void bindItem(ViewHolder holder, GameVo gameVo) {
                holder.setImage(R.id.iv_game_icon, gameVo.icon, IMUiCommons.getDefaultPlaceholderColor(), Resize.icon.large, Resize.icon.large)
                        .setText(R.id.iv_game_name, gameVo.modeName);
            }
        };
        recyclerView.setAdapter(adapter);
    }
}

/*
 * Shows one group of emoji in a grid and reports a tapped emoji to a listener taken from the
 * parent fragment or the hosting activity. The arguments pick the icon type, which also sets the
 * column count, and the group index; EmojiManager supplies that group's list.
 */
package com.jalvebex.miroro.widget.danmu.emoji;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.jalvebex.miroro.R;

import java.util.List;

public class EmojiFragment extends Fragment implements AdapterView.OnItemClickListener
{
    private int emojiGroup = 0;

    public interface OnEmojiconClickedListener
    {
        void onEmojiconClicked(Emojicon emojicon);
    }

    private OnEmojiconClickedListener clickListener;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A parent fragment that implements the listener wins over the activity; if neither does,
        // taps are ignored.
        if (getParentFragment() instanceof OnEmojiconClickedListener)
        {
            clickListener = (OnEmojiconClickedListener) getParentFragment();
        }
        else if (getActivity() instanceof OnEmojiconClickedListener)
        {
            clickListener = (OnEmojiconClickedListener) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.emoji_view_layout, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        GridView gridView = (GridView) view.findViewById(R.id.emoji_gridView);
        Bundle bundle = getArguments();
        EmojiAdapter.ICON_TYPE iconType = EmojiAdapter.ICON_TYPE.STANDARD;
        // Without arguments the grid keeps STANDARD icons, group 0 and the column count from the
        // layout.
        if (bundle != null)
        {
            // Any icon-type value other than STANDARD's falls back to EMBARRASS with 6 columns,
            // while STANDARD gives 7.
            if (bundle.getInt("bundle_icon_type") == EmojiAdapter.ICON_TYPE.STANDARD.getValue())
            {
                gridView.setNumColumns(7);
            }
            else
            {
                iconType = EmojiAdapter.ICON_TYPE.EMBARRASS;
                gridView.setNumColumns(6);
            }
            emojiGroup = bundle.getInt("bundle_key");
        }
        List<Emojicon> data = EmojiManager.getInstance().getEmojicons(emojiGroup);
        // A null or empty list leaves the grid without an adapter, so nothing shows and no item
        // can be tapped.
        if (data != null && data.size() > 0)
        {
            EmojiAdapter adapter = new EmojiAdapter(getActivity(), data, iconType);
            gridView.setAdapter(adapter);
        }
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l)
    {
        if (clickListener != null)
        {
            // The cast expects the adapter's items to be Emojicon objects.
            Emojicon emojicon = (Emojicon) adapterView.getItemAtPosition(position);
            clickListener.onEmojiconClicked(emojicon);
        }
    }

}

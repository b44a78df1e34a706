/*
 * Shows a tag group's name and its tags as clickable chips in a FlowLayout, and reports a tapped
 * tag to a listener. newInstance stores the name and tag list in the arguments bundle, and
 * onCreate reads them back. initView builds one chip per tag and stores the tag string on the chip
 * view. onClick reads that string back and passes it to the listener set through setListener.
 */
package com.jalvebex.miroro.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.view.base.BaseFragment;
import com.jalvebex.miroro.widget.FlowLayout;

import java.util.ArrayList;

public class IMTagFragment extends BaseFragment implements View.OnClickListener {
    /**
     * May be null, in which case clicks are ignored. It is set only through setListener and is not
     * part of the arguments bundle.
     */
    private onTagSelected listener;

    private String tagName;
    private ArrayList<String> tags;

    private TextView nameView;
    private FlowLayout flowLayout;

    public static IMTagFragment newInstance(String name, ArrayList<String> tags) {
        IMTagFragment fragment = new IMTagFragment();
        Bundle args = new Bundle();
        // These keys must match the ones read in onCreate.
        args.putString("name", name);
        args.putStringArrayList("tags", tags);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        tagName = args.getString("name");
        tags = args.getStringArrayList("tags");
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.im_fragment_tag, container, false);
        nameView = (TextView) v.findViewById(R.id.tv_name);
        flowLayout = (FlowLayout) v.findViewById(R.id.flowlayout);
        return v;
    }

    @Override
    protected void initView() {
        nameView.setText(tagName);
        if (!KasUtil.isEmpty(tags)) {
            // Clears old chips so that running initView again does not duplicate them.
            flowLayout.removeAllViews();
            for (int i = 0; i < tags.size(); i++) {
                final String tag = tags.get(i);

                final View tagView = LayoutInflater.from(context).inflate(R.layout.layout_user_game_tag, flowLayout, false);
                TextView valueView = (TextView) tagView.findViewById(R.id.tv_game_tag_content);
                // Hides the remove icon, so chips here can only be selected.
                tagView.findViewById(R.id.iv_game_tag_remove).setVisibility(View.GONE);
                valueView.setText(tag);
                // The tag text is kept on the view so onClick can get it back.
                tagView.setTag(tag);
                tagView.setOnClickListener(this);
                flowLayout.addView(tagView);
            }
        }
    }

    @Override
    public void onClick(View v) {
        String tag = (String) v.getTag();
        // Empty tags and a missing listener are both ignored.
        if (!KasUtil.isEmpty(tag) && listener != null) {
            listener.selectTag(tag);
        }
    }

    public void setListener(onTagSelected listener) {
        this.listener = listener;
    }

    public interface onTagSelected {
        void selectTag(String tag);
    }
}

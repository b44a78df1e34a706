/*
 * Shows a title and a set of tag chips taken from its arguments, and reports a tapped tag to a
 * listener. newInstance stores the name and tag list in the arguments, onCreate reads them back,
 * createView finds the title view and the FlowLayout, and loadData fills them. Each chip keeps its
 * text as the view tag, so onClick can hand that text to the TagClickListener set through
 * setTagListener.
 */
package tv.miroro.athena.ui.fragment.group;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import tv.miroro.athena.R;
import tv.miroro.athena.ui.base.IMBaseFragment;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.FlowLayout;

public class IMGroupTagListFragment extends IMBaseFragment implements View.OnClickListener {

    private TextView titleView;
    private FlowLayout tagLayout;
    private String name;
    private ArrayList<String> tags;
    /**
     * Not kept in the arguments, so it must be set through setTagListener on each new instance.
     * Taps are dropped while it is null.
     */
    private TagClickListener tagListener;

    public static IMGroupTagListFragment newInstance( String name ,ArrayList<String> tags) {
        IMGroupTagListFragment f = new IMGroupTagListFragment();
        Bundle args = new Bundle();
        args.putString("name", name);
        args.putStringArrayList("tags",tags);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        name = args.getString("name");
        tags = args.getStringArrayList("tags");
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.im_fragment_tag,container,false);
        titleView = (TextView) v.findViewById(R.id.tv_name);
        tagLayout = (FlowLayout) v.findViewById(R.id.flowlayout);
        return v;
    }

    @Override
    protected void loadData() {
        titleView.setText(name);
        // Existing chips are removed first so that calling loadData again does not duplicate them.
        // When StringUtils.isEmpty reports the list empty, the layout is left untouched.
        if (!StringUtils.isEmpty(tags)) {
            tagLayout.removeAllViews();
            for (int i = 0; i < tags.size(); i++) {

                String tag = tags.get(i);
                View userTagView = LayoutInflater.from(context).inflate(R.layout.im_layout_user_game_tag, tagLayout, false);
                TextView content = (TextView) userTagView.findViewById(R.id.tv_game_tag_content);
                // The remove icon of the reused tag layout is hidden, so chips here can only be
                // tapped, not removed.
                View close = userTagView.findViewById(R.id.iv_game_tag_remove);
                close.setVisibility(View.GONE);

                content.setText(tag);
                // The tag text is stored on the view so onClick can read it back.
                userTagView.setTag(tag);
                userTagView.setOnClickListener(this);

                tagLayout.addView(userTagView);
            }
        }
    }

    @Override
    protected void releaseResources() {
        titleView = null;
        tagLayout = null;
        name = null;
        if (tags != null) {
            tags.clear();
            tags = null;
        }
        tagListener = null;
    }

    @Override
    public void onClick(View v) {
        // Views whose tag is empty are ignored, as are all clicks while no listener is set.
        String tag = (String) v.getTag();
        if(!StringUtils.isEmpty(tag) && tagListener != null){
            tagListener.onTagClick(tag);
        }

    }

    public void setTagListener(TagClickListener tagListener) {
        this.tagListener = tagListener;
    }

    public interface TagClickListener{
        void onTagClick(String tag);
    }


}

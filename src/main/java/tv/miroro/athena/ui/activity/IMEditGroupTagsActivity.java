/*
 * Lets the user choose up to three tags for a group, picking them from server-provided category
 * pages or typing their own. selectedTags is the working list: addTag and removeTag change it, and
 * each change redraws the tag row through renderSelectedTags. loadAllTags fetches a map from
 * category to tags. renderTagPages turns each map entry into a page fragment with its own dot
 * indicator, and onPageSelected keeps the dots in step with the pager. submitTags sends the list
 * with the group id and broadcasts it on success. onDestroy clears the views and lists, and the
 * network callbacks check allTagsContainer for null so that late replies are ignored.
 */
package tv.miroro.athena.ui.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import tv.miroro.athena.R;
import tv.miroro.athena.net.api.ApiService;
import tv.miroro.athena.net.api.JsonCallback;
import tv.miroro.athena.net.api.ResponseParser;
import tv.miroro.athena.net.api.ApiCallback;
import tv.miroro.athena.ChatApi;
import tv.miroro.athena.model.event.GroupEvent;
import tv.miroro.athena.ui.base.IMBaseActivity;
import tv.miroro.athena.ui.fragment.group.IMGroupTagListFragment;
import tv.miroro.zues.bus.RxBusHelper;
import tv.miroro.zues.utils.NetworkUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.FlowLayout;

public class IMEditGroupTagsActivity extends IMBaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener
{
    public ImageView backIcon;
    public TextView titleView;
    public FlowLayout selectedTagsLayout;
    public EditText tagInput;
    public TextView confirmTagButton;
    public RelativeLayout allTagsContainer;
    public TextView loadFailedView;
    public TextView submitTagsButton;
    private ViewPager viewPager;
    private LinearLayout tabLayout;
    /**
     * Overwritten in initData by the "groupid" extra and sent with submitTags.
     */
    private String groupId = "";

    /**
     * Tags in the order they were added. addTag keeps the list at three entries or fewer and free
     * of duplicates; tags preset from the intent are copied without these checks.
     */
    private ArrayList<String> selectedTags = new ArrayList<>();
    /**
     * Category name to tag list, as parsed from the last successful load.
     */
    private Map<String, ArrayList<String>> allTags;
    /**
     * tagFragments and indicators are parallel: entry i of each belongs to pager page i.
     */
    private List<IMGroupTagListFragment> tagFragments = new ArrayList<>();
    private List<ImageView> indicators = new ArrayList<>();
    /**
     * Every page fragment shares this listener, so a tag tapped on any page goes through addTag
     * and its limits.
     */
    private IMGroupTagListFragment.TagClickListener tagSelectListener = new IMGroupTagListFragment.TagClickListener()
    {
        @Override
        public void onTagClick(String tag)
        {
            addTag(tag);
        }
    };

    @Override
    public void initView()
    {
        setContentView(R.layout.im_activity_group_tags);

        backIcon = (ImageView) findViewById(R.id.back_icon);
        titleView = (TextView) findViewById(R.id.tittle_name);
        selectedTagsLayout = (FlowLayout) findViewById(R.id.flowlayout_selected_tags);
        tagInput = (EditText) findViewById(R.id.et_input);
        confirmTagButton = (TextView) findViewById(R.id.tv_input_tags_confirm);
        allTagsContainer = (RelativeLayout) findViewById(R.id.rl_all_tags_container);
        loadFailedView = (TextView) findViewById(R.id.tv_tags_load_failed);
        submitTagsButton = (TextView) findViewById(R.id.tv_chang_tag_submit);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        tabLayout = (LinearLayout) findViewById(R.id.ll_pager_tab);

        // Typed tags are capped at 10 characters; the toast below fires once the trimmed text
        // reaches that length.
        InputFilter[] filters = { new InputFilter.LengthFilter(10)};
        tagInput.setFilters(filters);
        tagInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                final String text = tagInput.getText().toString().trim();
                if (text.length() >= 10)
                {
                    ToastUtils.show(context, String.format(context.getString(R.string.im_change_tags_input_limit), 10));
                }
                // The confirm button is shown only while the trimmed input has text, which keeps a
                // blank entry from being confirmed by tapping.
                if (text.length() > 0)
                {
                    confirmTagButton.setVisibility(View.VISIBLE);
                } else
                {
                    confirmTagButton.setVisibility(View.GONE);
                }
            }
        });

        backIcon.setOnClickListener(this);
        confirmTagButton.setOnClickListener(this);
        submitTagsButton.setOnClickListener(this);
        loadFailedView.setOnClickListener(this);
    }

    @Override
    public void initData()
    {
        Intent intent = getIntent();
        groupId = intent.getStringExtra("groupid");
        ArrayList<String> tags = intent.getStringArrayListExtra("tags");
        // Tags from the intent replace the list only when the extra passes the emptiness check.
        // The row is drawn in either case, and it is left empty when no tags were passed.
        if(!StringUtils.isEmpty(tags))
        {
            selectedTags.clear();
            selectedTags.addAll(tags);
        }
        renderSelectedTags(selectedTags);
        titleView.setText(R.string.im_change_group_tags_title);

        // Offline, the failure view is shown instead of making a request; tapping it later calls
        // loadAllTags again.
        if (!NetworkUtils.isNetworkAvailable())
        {
            showLoadFailed();
        } else
        {
            loadAllTags();
        }
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.back_icon)
        {
            finish();
        } else if (id == R.id.tv_input_tags_confirm)
        {
            // The typed tag goes through addTag and its limits, then the input is cleared and the
            // confirm button hidden.
            addTag(tagInput.getText().toString().trim());
            tagInput.setText("");
            confirmTagButton.setVisibility(View.GONE);
        } else if (id == R.id.tv_chang_tag_submit)
        {
            submitTags();
        } else if (id == R.id.tv_tags_load_failed)
        {
            loadAllTags();
        } else if (id == R.id.tv_game_tag_content || id == R.id.iv_game_tag_remove)
        {
            removeTag((String) v.getTag());
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {

    }

    /**
     * Only the indicator at the new position gets the selected image. For example, with 3 pages
     * and position 1, dot 1 is selected and dots 0 and 2 are set to normal.
     */
    @Override
    public void onPageSelected(int position)
    {
        for (int i = 0; i < indicators.size(); i++)
        {
            if (i == position)
            {
                indicators.get(i).setImageResource(R.drawable.im_group_tag_indicator_selected);
            } else
            {
                indicators.get(i).setImageResource(R.drawable.im_group_tag_indicator_normal);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {

    }

    private void showLoadFailed()
    {
        // Hides the whole pager area and shows the failure view, which also serves as the retry
        // button.
        allTagsContainer.setVisibility(View.GONE);
        loadFailedView.setVisibility(View.VISIBLE);
    }

    /**
     * 渲染选择的游戏标签
     */
    private void renderSelectedTags(ArrayList<String> tags)
    {
        // The row is rebuilt from scratch on every change, so the views always match the list in
        // the same order.
        selectedTagsLayout.removeAllViews();

        for (int i = 0; i < tags.size(); ++i)
        {
            String tag = tags.get(i);
            View tagView = LayoutInflater.from(context).inflate(R.layout.im_layout_user_game_tag, selectedTagsLayout, false);
            TextView tagTextView = (TextView) tagView.findViewById(R.id.tv_game_tag_content);
            tagTextView.setText(tag);
            ImageView iconView = (ImageView) tagView.findViewById(R.id.iv_game_tag_remove);
            iconView.setVisibility(View.VISIBLE);
            // The tag string is set on both the inflated root and the remove icon, and onClick
            // reads it from whichever view was tapped.
            iconView.setTag(tag);
            tagView.setTag(tag);
            tagView.setOnClickListener(this);
            iconView.setOnClickListener(this);
            selectedTagsLayout.addView(tagView);
        }
    }

    /**
     * 渲染游戏标签翻页
     */
    private void renderTagPages(Map<String, ArrayList<String>> tags)
    {
        // A null or empty map is treated as a failed load.
        if (tags == null || tags.size() == 0)
        {
            showLoadFailed();
            return;
        }
        // The dp values 5 and 9 are converted for the current display and give each dot its square
        // size and right-hand gap.
        int px1 = (int) NetworkUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0f, context);
        int px2 = (int) NetworkUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9.0f, context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(px1, px1);
        layoutParams.setMargins(0, 0, px2, 0);

        // The lists and the dot row are cleared first, so a retry rebuilds the pages instead of
        // adding to them.
        tagFragments.clear();
        indicators.clear();
        tabLayout.removeAllViews();

        IMGroupTagListFragment tagListFragment;
        ImageView indicatorView;
        int index = 0;
        // Pages follow the map's iteration order, and only the first dot starts out selected, to
        // match setCurrentItem(0).
        Iterator<Map.Entry<String, ArrayList<String>>> iterator = tags.entrySet().iterator();
        while(iterator.hasNext())
        {
            Map.Entry<String, ArrayList<String>> entry = iterator.next();
            tagListFragment = IMGroupTagListFragment.newInstance(entry.getKey(), entry.getValue());
            tagListFragment.setTagListener(tagSelectListener);
            tagFragments.add(tagListFragment);

            indicatorView = new ImageView(context);
            indicatorView.setImageResource(index == 0 ? R.drawable.im_group_tag_indicator_selected : R.drawable.im_group_tag_indicator_normal);
            tabLayout.addView(indicatorView, layoutParams);
            indicators.add(indicatorView);
            index++;
        }

        if (tagFragments.size() > 0)
        {
            allTagsContainer.setVisibility(View.VISIBLE);
            loadFailedView.setVisibility(View.GONE);
            TagsPagerAdapter adapter = new TagsPagerAdapter(getSupportFragmentManager());
            viewPager.addOnPageChangeListener(this);
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(0);
            // The dot row is hidden when there is a single page, since there is nothing to switch
            // between.
            if (tagFragments.size() > 1)
            {
                tabLayout.setVisibility(View.VISIBLE);
            } else
            {
                tabLayout.setVisibility(View.GONE);
            }
        } else
        {
            showLoadFailed();
        }
    }

    /**
     * ArrayList.remove(Object) drops the first matching entry; the row is redrawn only when the
     * tag was present.
     */
    private void removeTag(String tag)
    {
        if (selectedTags.contains(tag))
        {
            selectedTags.remove(tag);
            renderSelectedTags(selectedTags);
        }
    }

    /**
     * Adding is refused with a toast once three tags are selected, even for a tag already in the
     * list. Below the limit, a duplicate is ignored without a message. For example, with
     * ["A","B"], adding "A" does nothing, adding "C" gives three tags, and adding "D" next shows
     * the limit toast.
     */
    private void addTag(String tag)
    {
        if (selectedTags.size() >= 3)
        {
            ToastUtils.show(context, R.string.im_change_tags_size_limit);
        } else if (!selectedTags.contains(tag))
        {
            selectedTags.add(tag);
            renderSelectedTags(selectedTags);
        }
    }

    /**
     * 加载群组标签
     */
    private void loadAllTags()
    {
        // Fetches the category map. A reply counts as a success only when the parsed code is 0 and
        // data is non-null; any other result reuses onFailure and shows the failure view.
        ApiService.getInstance().getGroupTags(new JsonCallback<JSONObject>()
        {
            @Override
            public void onStart()
            {
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onSuccess(JSONObject result)
            {
                // isFinishing and a null allTagsContainer, which onDestroy sets, both mean the
                // screen is gone, so the reply is dropped.
                if (!isFinishing() && allTagsContainer != null)
                {
                    ApiService.ParseResult toCall = ResponseParser.parseGroupTags(result);
                    int ret = toCall.code;
                    String msg = toCall.message;
                    if (ret == 0 && toCall.data != null)
                    {
                        // The parsed data is cast unchecked to the category-to-tags map that
                        // renderTagPages expects.
                        allTags = (Map<String, ArrayList<String>>) toCall.data;
                        renderTagPages(allTags);
                    } else
                    {
                        onFailure(ret, msg);
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String err)
            {
                if (!isFinishing() && allTagsContainer != null)
                {
                    showLoadFailed();
                }
            }
        });
    }

    private void submitTags()
    {
        if(!NetworkUtils.isNetworkAvailable())
        {
            ToastUtils.show(context, R.string.im_s_no_available_network);
        }
        else
        {
            // The whole selected list, which may be empty, is sent for the group.
            ChatApi.getInstance().updateGroupTags(groupId,selectedTags,new ApiCallback() {
                @Override
                public void onStart()
                {
                    if(!isFinishing() && allTagsContainer != null)
                    {
                        IMEditGroupTagsActivity.this.setLoading(true);
                    }
                }

                @Override
                public void onSuccess(Object data)
                {
                    if(!isFinishing() && allTagsContainer != null)
                    {
                        IMEditGroupTagsActivity.this.setLoading(false);
                        // On success, the event carries the selectedTags list itself and the
                        // screen closes.
                        RxBusHelper.post(new GroupEvent(32,selectedTags));
                        finish();
                    }
                }

                @Override
                public void onFailure(int errorCode, String err)
                {
                    if(!isFinishing() && allTagsContainer != null)
                    {
                        IMEditGroupTagsActivity.this.setLoading(false);
                        // Errors that need login open the login screen. Otherwise err is shown,
                        // with a generic edit-failed text used when err is empty.
                        if(ChatApi.isLoginRequired(errorCode))
                        {
                            ChatApi.showLogin(IMEditGroupTagsActivity.this.context,null);
                        }
                        else
                        {
                            if(StringUtils.isEmpty(err))
                            {
                                err = getString(R.string.im_edit_failed);
                            }

                            ToastUtils.show(context,err);
                        }
                    }
                }
            });
        }
    }

    /**
     * Views are nulled and the lists cleared and dropped. The allTagsContainer null checks in the
     * network callbacks depend on this.
     */
    @Override
    public void onDestroy()
    {
        backIcon = null;
        titleView = null;
        selectedTagsLayout = null;
        tagInput = null;
        confirmTagButton = null;
        allTagsContainer = null;
        loadFailedView = null;
        submitTagsButton = null;
        viewPager = null;
        tabLayout = null;
        groupId = null;
        if(selectedTags != null)
        {
            selectedTags.clear();
            selectedTags = null;
        }

        if(allTags != null)
        {
            allTags.clear();
            allTags = null;
        }

        if(tagFragments != null)
        {
            tagFragments.clear();
            tagFragments = null;
        }

        if(indicators != null)
        {
            indicators.clear();
            indicators = null;
        }

        super.onDestroy();
    }

    /**
     * Reads tagFragments on every call, so page count and order always match the list that
     * renderTagPages built last.
     */
    private class TagsPagerAdapter extends FragmentPagerAdapter
    {
        public TagsPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            return tagFragments.get(position);
        }

        @Override
        public int getCount()
        {
            return tagFragments.size();
        }
    }
}

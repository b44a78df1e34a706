/*
 * Edits a group's tags. The starting tags come from the "tags" extra and are shown as removable
 * chips. New tags come from the 10-character text input or from tapping tags in paged groups
 * loaded from the server. selectedTags is the one list that add, remove and submit all share, and
 * every change redraws the chips from it. addTag caps the list at 3. Submit sends the list through
 * ChatManager, posts BusEvent 32 carrying it, and finishes. Network callbacks check isFinishing
 * and the nulled allTagsContainer so they do nothing after the activity closes.
 */
package com.jalvebex.miroro.view.activity.im;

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

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.events.BusEvent;
import com.jalvebex.miroro.data.CacheEntry;
import com.jalvebex.miroro.im.ChatManager;
import com.jalvebex.miroro.im.ImListener;
import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.parser.ApiClient;
import com.jalvebex.miroro.parser.ImParser;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.view.base.BaseActivity;
import com.jalvebex.miroro.view.fragment.im.group.GroupTagListFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import tv.miroro.zues.bus.RxBusHelper;
import tv.miroro.zues.utils.DeviceUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.FlowLayout;

/**
 * 更改群标签
 */
public class IMEditGroupTagsActivity extends BaseActivity implements
        ViewPager.OnPageChangeListener, View.OnClickListener {

    public ImageView backIcon;//返回按键
    public TextView titleText;//标题文字
    public FlowLayout selectedTagsLayout;//当前已选标签
    public EditText tagInput;//标签输入框
    public TextView tagConfirmButton;//输入标签确认按钮
    public RelativeLayout allTagsContainer;//全部标签显示区域
    public TextView loadFailedText;//加载失败显示文字
    public TextView submitButton;//提交按钮
    private ViewPager viewPager;//标签显示ViewPager
    private LinearLayout pagerTabs;//viewPagerIndicatorContainer

    private String groupId = "";//群id
    private ArrayList<String> selectedTags = new ArrayList<>();//已选标签列表
    /**
     * Maps a group name to its tags, as parsed from the server response. Each entry becomes one
     * pager page.
     */
    private Map<String, ArrayList<String>> tagGroups;
    /**
     * tagFragments and indicatorViews use the same index for each group. The adapter reads the
     * fragments, and onPageSelected reads the indicator dots.
     */
    private List<GroupTagListFragment> tagFragments = new ArrayList<>();
    private List<ImageView> indicatorViews = new ArrayList<>();

    @Override
    public void initView() {
        setContentView(R.layout.im_activity_group_tags);

        backIcon = (ImageView) findViewById(R.id.back_icon);
        titleText = (TextView) findViewById(R.id.tittle_name);
        selectedTagsLayout = (FlowLayout) findViewById(R.id.flowlayout_selected_tags);
        tagInput = (EditText) findViewById(R.id.et_input);
        tagConfirmButton = (TextView) findViewById(R.id.tv_input_tags_confirm);
        allTagsContainer = (RelativeLayout) findViewById(R.id.rl_all_tags_container);
        loadFailedText = (TextView) findViewById(R.id.tv_tags_load_failed);
        submitButton = (TextView) findViewById(R.id.tv_chang_tag_submit);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        pagerTabs = (LinearLayout) findViewById(R.id.ll_pager_tab);

        // Input is capped at 10 characters. The watcher below shows the limit toast once the
        // trimmed text reaches 10.
        InputFilter[] filters = { new InputFilter.LengthFilter(10)};
        tagInput.setFilters(filters);
        tagInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                String label = tagInput.getText().toString().trim();
                if (label.length() >= 10) {
                    ToastUtils.show(mContext, String.format(mContext.getString(R.string.change_tags_input_limit), 10));
                }
                // The confirm button is visible only while the trimmed text is not empty, so
                // whitespace-only input cannot be confirmed.
                if (label.length() > 0) {
                    tagConfirmButton.setVisibility(View.VISIBLE);
                }
                else {
                    tagConfirmButton.setVisibility(View.GONE);
                }
            }
        });

        backIcon.setOnClickListener(this);
        tagConfirmButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        loadFailedText.setOnClickListener(this);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        groupId = intent.getStringExtra("groupid");
        ArrayList<String> groupTagsList = intent.getStringArrayListExtra("tags");
        // When the extra holds tags, they replace the current selection.
        if (!StringUtils.isEmpty(groupTagsList)) {
            selectedTags.clear();
            selectedTags.addAll(groupTagsList);
        }
        // Runs even when the selection is empty, so the chip layout always starts cleared.
        refreshSelectedTags(selectedTags);
        titleText.setText(R.string.change_group_tags_title);

        //加载全部标签
        if (!DeviceUtils.isNetworkAvailable()) {
            showTagsLoadFailed();
        }
        else {
            loadTags();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_input_tags_confirm://添加标签
                String label = tagInput.getText().toString().trim();
                addTag(label);
                tagInput.setText("");
                tagConfirmButton.setVisibility(View.GONE);
                break;
            case R.id.tv_tags_load_failed://重新加载标签
                loadTags();
                break;
            case R.id.tv_chang_tag_submit://提交
                submitTags();
                break;
            case R.id.back_icon: {
                finish();//直接关闭
                break;
            }
            // Each chip and its remove icon carry the label as their view tag, so a click on
            // either one removes that tag.
            case R.id.tv_game_tag_content:
            case R.id.iv_game_tag_remove://移除标签
                removeTag((String) v.getTag());
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

    @Override
    public void onPageSelected(int position) {
        // Only the dot at the selected position uses the selected drawable. All other dots are
        // reset to normal.
        for (int i = 0; i < indicatorViews.size(); i++) {
            if (i == position) {
                indicatorViews.get(i).setImageResource(R.drawable.group_tag_indicator_selected);
            }
            else {
                indicatorViews.get(i).setImageResource(R.drawable.group_tag_indicator_normal);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) { }

    //提示标签加载失败
    private void showTagsLoadFailed() {
        allTagsContainer.setVisibility(View.GONE);
        loadFailedText.setVisibility(View.VISIBLE);
    }

    //刷新已选标签
    private void refreshSelectedTags(ArrayList<String> selectedTags) {
        // All chips are rebuilt from the list on each call instead of being updated one by one.
        selectedTagsLayout.removeAllViews();
        for (int i = 0; i < selectedTags.size(); i++) {
            String label = selectedTags.get(i);
            View tab = LayoutInflater.from(mContext).inflate(R.layout.layout_user_game_tag, selectedTagsLayout, false);
            TextView labelText = (TextView) tab.findViewById(R.id.tv_game_tag_content);
            labelText.setText(label);
            ImageView removeIcon = (ImageView) tab.findViewById(R.id.iv_game_tag_remove);
            removeIcon.setVisibility(View.VISIBLE);
            removeIcon.setTag(label);
            tab.setTag(label);
            tab.setOnClickListener(this);
            removeIcon.setOnClickListener(this);
            selectedTagsLayout.addView(tab);
        }
    }

    //显示标签分类
    private void showTagGroups(Map<String, ArrayList<String>> groups) {
        // A null or empty map shows the failure text instead of the pager.
        if(null==groups || 0 == groups.size()){
            showTagsLoadFailed();
            return;
        }

        // Each dot is a 5dp square with a 9dp right margin, converted to pixels. For example, at
        // density 2 that gives 10px and 18px. The one params object is shared by every dot.
        int dotSize = (int) DeviceUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0F, mContext);
        int rightMargin = (int) DeviceUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9.0F, mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                dotSize, dotSize);
        params.setMargins(0, 0, rightMargin, 0);

        // These are cleared before rebuilding so that a retry after failure does not duplicate
        // pages or dots.
        tagFragments.clear();
        indicatorViews.clear();
        pagerTabs.removeAllViews();
        int index = 0;
        // Pages and dots follow the map's iteration order.
        for (Map.Entry<String, ArrayList<String>> entry : groups.entrySet()) {
            ArrayList<String> tags = entry.getValue();
            GroupTagListFragment listFragment = GroupTagListFragment.newInstance(entry.getKey(), tags);
            listFragment.setListener(tagListener);
            tagFragments.add(listFragment);

            ImageView imageView = new ImageView(mContext);
            // The first dot starts as selected to match setCurrentItem(0) below.
            imageView.setImageResource(index == 0 ? R.drawable.group_tag_indicator_selected : R.drawable.group_tag_indicator_normal);
            pagerTabs.addView(imageView, params);
            indicatorViews.add(imageView);
            index++;
        }

        if (tagFragments.size() > 0) {
            allTagsContainer.setVisibility(View.VISIBLE);
            loadFailedText.setVisibility(View.GONE);

            FragmentPagerAdapter pagerAdapter = new GroupTagsPagerAdapter(getSupportFragmentManager());
            viewPager.addOnPageChangeListener(this);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(0);

            // With only one page the dots are hidden.
            if (tagFragments.size() > 1) {
                pagerTabs.setVisibility(View.VISIBLE);
            }
            else {
                pagerTabs.setVisibility(View.GONE);
            }
        }
        else {
            showTagsLoadFailed();
        }
    }

    //移除标签
    private void removeTag(String label){
        // Removes the first matching label and then redraws the chips.
        if (selectedTags.contains(label)) {
            selectedTags.remove(label);
            refreshSelectedTags(selectedTags);
        }
    }

    //添加标签
    private void addTag(String label){
        // The cap is checked before the duplicate check, so with 3 tags even an existing tag shows
        // the limit toast. For example, with 2 tags a new one makes 3, and any further add shows
        // the toast.
        if (selectedTags.size() >= 3) {
            //标签数超过限制
            ToastUtils.show(mContext, R.string.change_tags_size_limit);
            return;
        }
        if (!selectedTags.contains(label)) {
            selectedTags.add(label);
            refreshSelectedTags(selectedTags);
        }
    }

    private class GroupTagsPagerAdapter extends FragmentPagerAdapter {
        public GroupTagsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The adapter hands out the fragments prepared in showTagGroups.
            return tagFragments.get(position);
        }

        @Override
        public int getCount() {
            return tagFragments.size();
        }
    }


    private void loadTags() {
        ApiClient.getInstance().getImTags(new ApiCallback() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String result, JSONObject response) {
                // The response may arrive after finish or after onDestroy has nulled the views. In
                // that case it is dropped.
                if(isFinishing() || allTagsContainer == null)
                    return;
                CacheEntry cacheEntry = ImParser.parseImTagMap(response);
                // In this parsed entry, count holds the error code and tag holds the message. A
                // nonzero code or a missing payload goes to the failure path.
                int errcode = cacheEntry.count;
                String msg = cacheEntry.tag;
                if (0 != errcode || cacheEntry.payload == null) {
                    onFailure(errcode, msg);return;
                }

                tagGroups = (Map<String, ArrayList<String>>) cacheEntry.payload;
                showTagGroups(tagGroups);
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                if(isFinishing() || allTagsContainer == null) {
                    return;
                }
                showTagsLoadFailed();
            }
        });
    }

    //监听群标签点击回调
    private GroupTagListFragment.OnTagClickListener tagListener = new GroupTagListFragment.OnTagClickListener() {
        @Override
        public void onTagClick(String tag) {
            addTag(tag);
        }
    };

    //提交标签
    private void submitTags() {
        if(!DeviceUtils.isNetworkAvailable()){
            ToastUtils.show(mContext, R.string.s_no_available_network);
            return;
        }
        // The live selectedTags list is sent. It is the same list that goes into the bus event on
        // success.
        ChatManager.getInstance().editGroupTags(groupId, selectedTags, new ImListener() {
            @Override
            public void onLoaded() {
                if(isFinishing() || allTagsContainer == null)
                    return;
                // onLoaded turns the loading indicator on. onResult and onError turn it off.
                showLoading(true);
            }

            @Override
            public void onResult(Object result) {
                if(isFinishing() || allTagsContainer == null)
                    return;
                showLoading(false);
                // Event 32 carries the selected tags to listeners before the screen closes.
                RxBusHelper.sendEvent(new BusEvent(32, selectedTags));
                finish();
            }

            @Override
            public void onError(int errcode, String msg) {
                if(isFinishing() || allTagsContainer == null)
                    return;
                showLoading(false);
                // An unauthorized code opens login. Any other error shows the server message, or a
                // default message when that is empty.
                if(ChatManager.isUnauthorized(errcode)){
                    LoginHelper.showLogin(mContext, null);
                } else {
                    String errorMsg = msg;
                    if(StringUtils.isEmpty(msg)) {
                        errorMsg = getString(R.string.change_tags_failture);
                    }
                    ToastUtils.show(mContext, errorMsg);
                }

            }
        });
    }

    @Override
    public void onDestroy() {
        // The views are nulled here so that late callbacks hit the allTagsContainer == null
        // guards. The collections are cleared to drop their contents.
        backIcon = null;//返回按键
        titleText = null;//标题文字
        selectedTagsLayout = null;//当前已选标签
        tagInput = null;//标签输入框
        tagConfirmButton = null;//输入标签确认按钮
        allTagsContainer = null;//全部标签显示区域
        loadFailedText = null;//加载失败显示文字
        submitButton = null;//提交按钮
        viewPager = null;//标签显示ViewPager
        pagerTabs = null;//viewPagerIndicatorContainer
        groupId = null;//群id
        if (null != selectedTags) {
            selectedTags.clear();
            selectedTags = null;
        }
        if (null != tagGroups) {
            tagGroups.clear();
            tagGroups = null;
        }
        if (null != tagFragments) {
            tagFragments.clear();
            tagFragments = null;
        }
        if (null != indicatorViews) {
            indicatorViews.clear();
            indicatorViews = null;
        }
        super.onDestroy();
    }
}

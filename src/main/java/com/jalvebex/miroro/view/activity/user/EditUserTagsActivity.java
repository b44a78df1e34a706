/*
 * Lets the user choose at most three tags, either tapped from a catalogue fetched from the server
 * or typed in (up to 10 characters), and submits them. selectedTags is the single working list:
 * addTag and removeTag change it and then rebuild the selected-tags FlowLayout from scratch.
 * loadAllTags fills allTags and the catalogue layout; any failure swaps the scroll view for a
 * failure label whose tap retries the load. submitTags sends selectedTags, and on success posts
 * the tags echoed by the server on the RxBus and closes the screen. A 401 result on submit
 * triggers a re-login.
 */
package com.jalvebex.miroro.view.activity.user;

import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.event.RefreshEvent;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.network.JsonCallback;
import com.jalvebex.miroro.network.RequestManager;
import com.jalvebex.miroro.view.base.BaseActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.miroro.zues.bus.RxBusHelper;
import tv.miroro.zues.utils.Logger;
import tv.miroro.zues.utils.NetworkUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.FlowLayout;

/**
 * 编辑标签
 */
public class EditUserTagsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Ordered working list of chosen tags. addTag keeps it free of duplicates and at most three
     * long, but initData copies the intent list in as is, so those rules only cover later
     * additions.
     */
    private ArrayList<String> selectedTags = new ArrayList<String>();
    /**
     * Catalogue names from the last successful load; it is cleared and refilled on each success.
     */
    private ArrayList<String> allTags = new ArrayList<String>();
    public ImageView backIcon;//标题栏返回
    public TextView titleView;//标题栏文本
    public FlowLayout selectedTagsLayout;//用户选择的标签
    public EditText tagInput;//用户自行输入信息
    public TextView confirmTagButton;//确认标签按钮
    public ScrollView allTagsScroll;//全部标签的滚动视图
    public TextView loadFailedView;//全部标签加载失败
    public FlowLayout allTagsLayout;//全部标签布局
    public TextView submitButton;//提交按钮

    @Override
    public void initView() {
        setContentView(R.layout.activity_change_tags);
        backIcon = (ImageView) findViewById(R.id.back_icon);
        titleView = (TextView) findViewById(R.id.tittle_name);
        selectedTagsLayout = (FlowLayout) findViewById(R.id.flowlayout_selected_tags);
        tagInput = (EditText) findViewById(R.id.et_input);
        confirmTagButton = (TextView) findViewById(R.id.tv_input_tags_confirm);
        allTagsScroll = (ScrollView) findViewById(R.id.sv_all_tags);
        loadFailedView = (TextView) findViewById(R.id.tv_tags_load_failed);
        allTagsLayout = (FlowLayout) findViewById(R.id.flowlayout_all_tags);
        submitButton = (TextView) findViewById(R.id.tv_chang_tag_submit);
        // Caps typed tags at 10 raw characters; the toast below compares against the same 10 using
        // the trimmed text.
        InputFilter[] filters =
            {new InputFilter.LengthFilter(10)};
        tagInput.setFilters(filters);
        tagInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String tagName = tagInput.getText().toString().trim();
                if (tagName.length() >= 10) {
                    ToastUtils.show(context, String.format(context.getString(R.string.change_tags_input_limit), 10));
                }
                // The confirm button is only visible while the trimmed input is non-empty, and a
                // GONE view takes no clicks, so the confirm path never adds an empty tag.
                if (tagName.length() > 0) {
                    confirmTagButton.setVisibility(View.VISIBLE);
                } else {
                    confirmTagButton.setVisibility(View.GONE);
                }
            }
        });
        backIcon.setOnClickListener(this);
        confirmTagButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        loadFailedView.setOnClickListener(this);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        titleView.setText(R.string.change_tags_title);
        ArrayList<String> selectTags = intent.getStringArrayListExtra("tags");
        // A missing or empty "tags" extra leaves selectedTags as it was, which is empty on a fresh
        // start.
        if (!StringUtils.isEmptyList(selectTags)) {
            selectedTags.clear();
            selectedTags.addAll(selectTags);
        }
        // Renders even an empty list so the layout always matches selectedTags.
        renderSelectedTags(selectedTags);
        loadAllTags();
    }

    @Override
    public void onClick(View view) {
        String tagName;
        switch (view.getId()) {
            case R.id.back_icon:
                finish();
                break;
            case R.id.tv_input_tags_confirm://添加用户定义标签
                tagName = tagInput.getText().toString().trim();
                // addTag may refuse when three tags are already chosen, yet the input is cleared
                // anyway, so the typed text is dropped in that case.
                addTag(tagName);
                tagInput.setText("");
                confirmTagButton.setVisibility(View.GONE);
                break;
            case R.id.tv_chang_tag_submit:
                submitTags();
                break;
            case R.id.tv_tags_load_failed:
                loadAllTags();
                break;
        }
    }

    /**
     * Removes all views and re-inflates one item per tag, so each call costs one inflation per
     * selected tag. Both the item and its remove icon carry the tag string as their view tag, so
     * tapping either one removes that tag by value.
     */
    private void renderSelectedTags(ArrayList<String> tags) {
        selectedTagsLayout.removeAllViews();
        for (int i = 0; i < tags.size(); i++) {
            String tag = tags.get(i);
            View tagItem = LayoutInflater.from(context).inflate(R.layout.layout_user_game_tag, selectedTagsLayout, false);
            TextView tagName = ((TextView) tagItem.findViewById(R.id.tv_game_tag_content));
            ImageView removeImage = (ImageView) tagItem.findViewById(R.id.iv_game_tag_remove);
            tagName.setText(tag);
            removeImage.setVisibility(View.VISIBLE);
            tagItem.setTag(tag);
            removeImage.setTag(tag);
            tagItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String unSelectTag = (String) v.getTag();
                    removeTag(unSelectTag);
                }
            });
            removeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String unSelectTag = (String) v.getTag();
                    removeTag(unSelectTag);
                }
            });
            selectedTagsLayout.addView(tagItem);
        }
    }

    /**
     * Shows the catalogue and hides the failure label before rebuilding, which also undoes an
     * earlier showLoadFailed after a retry succeeds.
     */
    private void renderAllTags(ArrayList<String> tags) {
        allTagsScroll.setVisibility(View.VISIBLE);
        loadFailedView.setVisibility(View.GONE);
        allTagsLayout.removeAllViews();
        for (int i = 0; i < tags.size(); i++) {
            final String tag = tags.get(i);
            View tagItem = LayoutInflater.from(context).inflate(R.layout.layout_user_game_tag, selectedTagsLayout, false);
            TextView tagName = ((TextView) tagItem.findViewById(R.id.tv_game_tag_content));
            // Catalogue items hide the remove icon; a tap on the item adds the tag instead.
            tagItem.findViewById(R.id.iv_game_tag_remove).setVisibility(View.GONE);
            tagName.setText(tag);
            tagItem.setTag(tag);
            tagItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String tag = (String) v.getTag();
                    addTag(tag);
                }
            });
            allTagsLayout.addView(tagItem);
        }
    }

    /**
     * Removes the first equal string. An unknown tag is a no-op with no re-render.
     */
    private void removeTag(String tag) {
        if (selectedTags.contains(tag)) {
            selectedTags.remove(tag);
            renderSelectedTags(selectedTags);
        }
    }

    private void addTag(String tag) {
        // The size cap is checked before the duplicate check. With [a, b, c] selected, tapping "a"
        // shows the size-limit toast instead of doing nothing.
        if (selectedTags.size() >= 3) {
            ToastUtils.showRes(context, R.string.change_tags_size_limit);
        } else {
            // A duplicate below the cap is ignored silently, with no toast and no re-render.
            if (!selectedTags.contains(tag)) {
                selectedTags.add(tag);
                renderSelectedTags(selectedTags);
            }
        }
    }

    private void showLoadFailed() {
        allTagsScroll.setVisibility(View.GONE);
        loadFailedView.setVisibility(View.VISIBLE);
    }

    private void loadAllTags() {
        // Offline, no request is made; the toast and the failure label appear together, and
        // tapping the label retries.
        if (!NetworkUtils.isAvailable()) {
            ToastUtils.showRes(context, R.string.change_tags_network_failed);
            showLoadFailed();
        } else {
            RequestManager.getInstance().getAllUserTags(new JsonCallback() {
                @Override
                public void onStart() {
                    if (!isFinishing()) {
                        // Hides a previous failure label while the request runs.
                        loadFailedView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onSuccess(String status, JSONObject json) {
                    if (!isFinishing()) {
                        // A null body takes the failure path, which only shows the failure label.
                        if (json == null) {
                            onFailure(-1, null);
                        } else {
                            int code = json.optInt("code", -1);
                            String msg = json.optString("message", "");
                            JSONArray tagsArr = json.optJSONArray("data");
                            // Success needs code 0 and a "data" array. Entries that are not
                            // objects are skipped, and an object without "tagName" still adds an
                            // empty-string tag; for example [{"tagName":"x"}, 5, {}] yields ["x",
                            // ""].
                            if (code == 0 && tagsArr != null) {
                                allTags.clear();
                                for (int i = 0; i < tagsArr.length(); i++) {
                                    JSONObject tagJson = tagsArr.optJSONObject(i);
                                    if (tagJson != null) {
                                        allTags.add(tagJson.optString("tagName", ""));
                                    }
                                }
                                renderAllTags(allTags);
                            } else {
                                // Any other response shows the failure label; code and message are
                                // not displayed.
                                onFailure(code, msg);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(int error, String info) {
                    showLoadFailed();
                }
            });
        }
    }

    private void submitTags() {
        // Offline submission shows a toast and leaves the selection untouched.
        if (!NetworkUtils.isAvailable()) {
            ToastUtils.showRes(context, R.string.s_no_available_network);
        } else {
            RequestManager.getInstance().updateUserTags(selectedTags, new JsonCallback() {
                @Override
                public void onStart() {
                    if (!isFinishing()) {
                        // The loading indicator shown here is hidden again on every success and
                        // failure branch reached while the activity is not finishing.
                        showLoading(true);
                    }
                }

                @Override
                public void onSuccess(String status, JSONObject json) {
                    if (!isFinishing()) {
                        showLoading(false);
                        if (json == null) {
                            onFailure(-1, null);
                        } else {
                            Logger.debug(logTag, json.toString());
                            int code = json.optInt("code", -1);
                            String msg = json.optString("message", "");
                            JSONArray tagsArr = json.optJSONArray("data");
                            // The list posted below is rebuilt from the response's "data", not
                            // taken from selectedTags, so listeners receive what the server
                            // stored.
                            if (code == 0 && tagsArr != null) {
                                ArrayList<String> changeTags = new ArrayList<String>();
                                for (int i = 0; i < tagsArr.length(); i++) {
                                    JSONObject tagJson = tagsArr.optJSONObject(i);
                                    if (tagJson != null) {
                                        // optString without a default yields an empty string for a
                                        // missing "tagName".
                                        changeTags.add(tagJson.optString("tagName"));
                                    }
                                }
                                ToastUtils.showRes(context, R.string.change_tags_success);
                                // Posted before finish() so listeners get the new tags as this
                                // screen closes.
                                RxBusHelper.post(new RefreshEvent(11, changeTags));
                                finish();
                            } else {
                                // A server code reaches onFailure here too, so a response with
                                // code 401 also leads to re-login.
                                onFailure(code, msg);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(int error, String info) {
                    if (!isFinishing()) {
                        showLoading(false);
                        if (error == 401) {
                            LoginHelper.reLogin(context, info);
                        } else {
                            // An empty message from the server falls back to a generic failure
                            // string.
                            if (StringUtils.isEmpty(info)) {
                                info = context.getString(R.string.change_tags_failture);
                            }
                            ToastUtils.show(context, info);
                        }
                    }
                }
            });
        }
    }
}

/*
 * Runs a keyword room search and shows at most one matching room. Keywords come from the
 * keyboard's search action or the search icon and go through search(), which checks for blank
 * input and for a network connection before asking the presenter. The presenter answers through
 * showRoom and showState. showState switches between the room card and the empty view. The card's
 * tag holds the shown room, so a tap on the card can open that room. The presenter is attached in
 * initData and detached in onDestroy.
 */
package com.jalvebex.miroro.view.activity.gangup;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.GangupRoom;
import com.jalvebex.miroro.presenter.gangup.GangupRoomSearchPresenter;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.utils.AppUtils;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.utils.T;
import com.jalvebex.miroro.view.base.BaseActivity;
import tv.miroro.zues.widget.edittext.ClearEditText;
import com.jalvebex.miroro.widget.EmptyLoadingView;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import com.jalvebex.miroro.widget.spanny.Spanny;

/**
 * 房间搜索
 *
 */
public class GangupRoomSearchActivity extends BaseActivity implements View.OnClickListener
{
    // 搜索输入框
    private ClearEditText searchEdit;

    // 房间信息
    private RelativeLayout roomLayout;
    // 房间截图
    private FrescoThumbnailView coverImage;
    // 房间类型
    private ImageView typeIcon;
    // 房间名称
    private TextView nameText;
    // 创建人
    private TextView creatorText;
    // 游戏
    private TextView gameText;
    // 成员数量
    private TextView countText;

    // 空 view
    private EmptyLoadingView emptyView;

    // 业务逻辑
    private GangupRoomSearchPresenter presenter;

    @Override
    public void initLayout()
    {
        // The presenter is created before any view lookup but is only attached to this activity
        // later, in initData.
        presenter = new GangupRoomSearchPresenter();

        setContentView(R.layout.activity_gangup_room_search);

        searchEdit = (ClearEditText)findViewById(R.id.search_text);

        coverImage = (FrescoThumbnailView)findViewById(R.id.iv_image);
        typeIcon = (ImageView)findViewById(R.id.iv_room_type);
        nameText = (TextView)findViewById(R.id.tv_name);
        creatorText = (TextView)findViewById(R.id.tv_creator);
        gameText = (TextView)findViewById(R.id.tv_game);
        countText = (TextView)findViewById(R.id.tv_count);

        roomLayout = (RelativeLayout)findViewById(R.id.rl_room);
        emptyView = (EmptyLoadingView)findViewById(R.id.empty_view);

        // The listener reads the trimmed field text itself instead of using v. It returns true
        // only for the search action, so any other editor action keeps its default handling.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                boolean result = false;
                String keywords = searchEdit.getText().toString().trim();
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // 搜索点击后的逻辑处理
                    search(keywords);
                    result = true;
                }
                return result;
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher()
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
                // Clearing the field, or leaving only spaces, hides the last result card and puts
                // the empty view into state 2, the same value showState uses. Typing new text
                // never starts a search; that still needs the search action or the icon.
                String content = searchEdit.getText().toString().trim();
                if (KasUtil.isEmpty(content)) {
                    roomLayout.setVisibility(View.GONE);
                    emptyView.showView(2);
                }
            }
        });

        roomLayout.setOnClickListener(this);

        findViewById(R.id.back_icon).setOnClickListener(this);
        findViewById(R.id.search_icon).setOnClickListener(this);

    }

    @Override
    public void initData()
    {
        presenter.attachView(this);
    }

    @Override
    protected void onDestroy()
    {
        // The presenter is detached before the superclass teardown, undoing the attach done in
        // initData.
        presenter.detachView();
        super.onDestroy();
    }


    @Override
    public void showState(int state)
    {
        // Only state 2 shows the room card. States 1, 3, 4 and 6 hide it and pass their own value
        // to the empty view, and any other value changes nothing. For example, showRoom(null)
        // calls showState(6), which hides the card and calls emptyView.showView(6).
        switch (state) {

            case 1:
                roomLayout.setVisibility(View.GONE);
                emptyView.showView(1);
                break;

            case 2:
                roomLayout.setVisibility(View.VISIBLE);
                emptyView.showView(2);
                break;

            case 3:
            case 4:
            case 6:
                roomLayout.setVisibility(View.GONE);
                emptyView.showView(state);
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {

            case R.id.back_icon:
                finish();
                break;

            case R.id.search_icon:
                String keywords = searchEdit.getText().toString().trim();
                search(keywords);
                break;

            case R.id.rl_room:
                // The tag is set only in showRoom, so before any room has been shown it is not a
                // GangupRoom and the tap does nothing.
                Object object = roomLayout.getTag();
                if (object instanceof GangupRoom) {
                    GangupRoom room = (GangupRoom)object;
                    Navigator.openPublicRoomById(context, room.roomId);
                }
                break;

            default:
                break;
        }
    }

    public void showRoom(GangupRoom room)
    {
        // A null room means no match and gives state 6. Otherwise state 2 is shown first, and then
        // the tag and every field of the card are filled from the room.
        if (room == null)
            showState(6);
        else {
            showState(2);

            roomLayout.setTag(room);

            // 房间填充
            int defaultbg = R.drawable.default_user_icon;
            int resGenderIcon = R.drawable.user_man_big;
            // Only an exact "female" owner gender selects the female avatar placeholder and the
            // female icon; any other value, null included, keeps the male defaults.
            if ("female".equals(room.owner.gender)) {
                defaultbg = R.drawable.default_user_icon_f;
                resGenderIcon = R.drawable.user_female_big;
            }

            // 房间封面
            coverImage.loadImage(room.cover, KasUtil.getThumbnailUrl(room.cover), defaultbg);

            // 房间名称
            nameText.setText(room.title);

            // 房间创建人
            Spanny spanner = new Spanny();
            // The creator line is the gender icon at its own size, then a space, then the owner's
            // nickname.
            spanner.appendIntrinsicDrawable(context, resGenderIcon).append(" ").append(room.owner.nickname);
            creatorText.setText(spanner);

            // 房间游戏类别
            if (!KasUtil.isEmpty(room.game)) {
                // The game line is shown only when the room names a game; otherwise it is set to
                // GONE so it takes no space.
                gameText.setVisibility(View.VISIBLE);
                Spanny gameSpanner = new Spanny();
                gameSpanner.appendIntrinsicDrawable(context, R.drawable.gangup_game_icon).append(" ").append(room.game);
                gameText.setText(gameSpanner);
            }
            else
                gameText.setVisibility(View.GONE);

            // 房间人数
            countText.setText(context.getString(R.string.gangup_create_count, room.currentMembers, room.maxMembers));

            // 房间类型
            if (room.status == 1)
                typeIcon.setImageResource(R.drawable.gangup_open_room);
            else
                typeIcon.setImageResource(R.drawable.gangup_private_room);

        }

    }

    private void search(String keywords)
    {
        // Blank keywords (callers pass trimmed text) only show a hint toast. With no network,
        // state 3 is shown and the presenter is not called.
        if (KasUtil.isEmpty(keywords))
            T.show(context, R.string.search_empty_hint);
        else {
            if (!AppUtils.isNetworkAvailable())
                showState(3);
            else
                presenter.searchRooms(keywords);
        }
    }

}

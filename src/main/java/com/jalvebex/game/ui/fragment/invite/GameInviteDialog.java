/*
 * Shows a dialog, sized to 80% of the screen, for inviting users into a game room or sharing it.
 * onCreateView inflates the views and places a MicInviteApplyFragment in the apply area. It also
 * sets up a ViewPager with a GameInviteFriendFragment page and a GameInviteRecentFragment page,
 * titled from the first two TabBean names in the arguments. onViewCreated then reads the share
 * JSON and the game room id from the same arguments and shows only the invite section. The child
 * pages read the room id through getGameRoomId when the user taps invite, and the share buttons
 * pass the parsed JSON to the hotel service.
 */
package com.jalvebex.game.ui.fragment.invite;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.game.R;
import com.jalvebex.game.bean.GameShareInfo;
import com.jalvebex.game.bean.TabBean;
import com.jalvebex.game.mgr.GameHotelMgr;
import com.jalvebex.game.mgr.WebServiceMgr;
import com.jalvebex.game.toolkit.share.ShareCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.record.common.base.BaseFragment;
import tv.miroro.record.common.utils.AppUtils;
import tv.miroro.record.common.utils.ILog;
import tv.miroro.record.common.widget.adapterview.adapter.CommonFragmentPagerAdapter;
import tv.miroro.record.common.widget.dialog.DialogSize;
import tv.miroro.record.common.widget.dialog.RecDialogFragment;
import tv.miroro.record.customview.tablayout.ITabLayout;
import tv.miroro.record.microom.detail.invite.MicInviteApplyFragment;

/**
 * 房间邀请和被邀请dialog
 */
public class GameInviteDialog extends RecDialogFragment implements View.OnClickListener{

    private View contentView;
    private LinearLayout tabApplyInviteLayout;
    private RelativeLayout tabApplyLayout;
    private CheckedTextView applyLabel;
    private TextView applyNumText;
    private CheckedTextView inviteLabel;

    private LinearLayout applyLayout;
    private FrameLayout applyContent;
    private LinearLayout inviteLayout;

    protected ITabLayout tabLayout;
    protected ViewPager viewPager;
    protected CommonFragmentPagerAdapter pagerAdapter;

    protected LinearLayout shareWechatLayout;
    protected LinearLayout shareQqLayout;

    protected MicInviteApplyFragment inviteApplyFragment;

    /**
     * Log tag used when the share JSON fails to parse.
     */
    private final String tag = "GameInviteDialog";
    /**
     * Serves as both the initial capacity of the page list and the ViewPager off-screen limit;
     * with only two pages, a limit of 3 keeps both pages alive while the user swipes between them.
     */
    private final int pageLimit = 3;

    protected List<BaseFragment> fragments;
    protected String[] titles;
    private ArrayList<TabBean> tabs;

    /**
     * Raw JSON from the "data" argument, set in onViewCreated and parsed again on every share tap.
     */
    private String shareData;

    /**
     * Positions in the page list: index 0 holds the friend page and index 1 the recent page, in
     * the same order as the first two tab names.
     */
    private final int indexApply = 0;
    private final int indexInvite = 1;
    /**
     * Stays null until onViewCreated copies it from the arguments.
     */
    private String gameRoomId;

    /**
     * Stores the share JSON, the room id and the tab list as fragment arguments so they are
     * restored with the fragment; the tab list needs at least two entries, because onCreateView
     * reads the names at positions 0 and 1.
     */
    public static GameInviteDialog newInstance(String data, String gameRoomId, ArrayList<TabBean> titles) {
        Bundle args = new Bundle();
        args.putString("data", data);
        args.putString("gameRoomId", gameRoomId);
        args.putParcelableArrayList("titles", titles);
        GameInviteDialog fragment = new GameInviteDialog();
        fragment.setArguments(args);
        return fragment;
    }

    public GameInviteDialog() {
    }

    /**
     * Takes 80% of each screen dimension and truncates it to int; for example, a 1080 by 1920
     * screen gives an 864 by 1536 dialog.
     */
    @Override
    protected DialogSize getWindowSize(int sw, int sh) {
        DialogSize dims = new DialogSize();
        dims.width((int) (sw * 0.8f));
        dims.height((int) (sh * 0.8f));
        return dims;
    }

    /**
     * Called by both child pages through getParentFragment when they send an invite; it returns
     * null if called before onViewCreated.
     */
    public String getGameRoomId() {
        return gameRoomId;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.game_room_dialog_invite, container, false);

        tabApplyInviteLayout = contentView.findViewById(R.id.ll_tab_apply_invite);
        tabApplyLayout = contentView.findViewById(R.id.rl_tab_apply);
        applyLabel = contentView.findViewById(R.id.tv_apply_label);
        applyNumText = contentView.findViewById(R.id.tv_apply_num);
        inviteLabel = contentView.findViewById(R.id.tv_invite_label);

        applyLayout = contentView.findViewById(R.id.ll_apply);
        applyContent = contentView.findViewById(R.id.fl_apply_content);
        inviteLayout = contentView.findViewById(R.id.ll_invite);

        tabLayout = contentView.findViewById(R.id.tabs);
        viewPager = contentView.findViewById(R.id.vp);
        shareWechatLayout = contentView.findViewById(R.id.ll_share_wechat);
        shareQqLayout = contentView.findViewById(R.id.ll_share_qq);

        tabApplyLayout.setOnClickListener(this);
        inviteLabel.setOnClickListener(this);

        // The apply list lives in a child fragment inside fl_apply_content;
        // commitAllowingStateLoss lets the replace go through even after the host state has been
        // saved.
        inviteApplyFragment = MicInviteApplyFragment.newInstance();
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.fl_apply_content, inviteApplyFragment);
        ft.commitAllowingStateLoss();

        tabLayout = contentView.findViewById(R.id.tabs);
        viewPager = contentView.findViewById(R.id.vp);
        shareWechatLayout = contentView.findViewById(R.id.ll_share_wechat);
        shareQqLayout = contentView.findViewById(R.id.ll_share_qq);

        shareWechatLayout.setOnClickListener(this);
        shareQqLayout.setOnClickListener(this);

        fragments = new ArrayList<>(pageLimit);
        fragments.add(indexApply, GameInviteFriendFragment.newInstance());
        fragments.add(indexInvite, GameInviteRecentFragment.newInstance());

        // Arguments must be present and hold at least two tabs; only the first two names become
        // page titles, and any further tabs are ignored.
        Bundle arguments = getArguments();
        if (arguments != null) {
            tabs = (ArrayList<TabBean>) arguments.getSerializable("titles");
        }
        titles = new String[]{tabs.get(0).name, tabs.get(1).name};

        viewPager.setOffscreenPageLimit(pageLimit);
        // The adapter receives the pages and titles in matching order, so titles[0] labels the
        // friend page and titles[1] labels the recent page.
        pagerAdapter = new CommonFragmentPagerAdapter(getChildFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            shareData = arguments.getString("data");
            gameRoomId = arguments.getString("gameRoomId");
        }

        // Hides the apply/invite switch and the apply section, so only the invite pager and the
        // share buttons are shown when the dialog opens.
        tabApplyInviteLayout.setVisibility(View.GONE);
        applyLayout.setVisibility(View.GONE);
        inviteLayout.setVisibility(View.VISIBLE);
        tabLayout.setBackgroundResource(R.drawable.game_invite_sub_tab_bg2);
    }

    @Override
    public void onClick(View v) {
        // A share tap builds a GameShareInfo and hands it to the hotel service; any other
        // registered view is one of the two tab switches.
        if (v == shareWechatLayout || v == shareQqLayout) {

            // Defaults to Wechat; the branches below keep that value or replace it with QQ.
            String shareType = "Wechat";
            if (v == shareWechatLayout) {
                shareType = "Wechat";
            } else if (v == shareQqLayout) {
                shareType = "QQ";
            }

            GameShareInfo info = new GameShareInfo();

            // Fields are filled only when shareData is non-empty and parses. On empty or bad JSON
            // the info keeps its defaults and the error is logged, but the share call below still
            // runs. optString does not throw when a key is missing.
            if (!AppUtils.isEmpty((CharSequence) shareData)) {
                try {
                    JSONObject jsonObject = new JSONObject(shareData);
                    String title = jsonObject.optString("Title");
                    String desc = jsonObject.optString("Description");
                    String shareUrl = jsonObject.optString("Url");
                    String icon = jsonObject.optString("imageUrl");

                    info.sharePlatform = shareType;
                    info.shareUrl = shareUrl;
                    info.desc = desc;
                    info.name = title;
                    info.icon = icon;
                } catch (Exception e) {
                    ILog.e(tag, "Game share Info : ", e);
                }
            }
            // Passes the same info object as both the second and third argument; only a successful
            // share reports game type 10 through WebServiceMgr.
            GameHotelMgr.getInstance().getHotelService().share(getContext(), info, info, new ShareCallBack() {
                @Override
                public void onShareSuccess() {
                    WebServiceMgr.reportGameType(10);
                }
            });

        } else  {

            // Selecting the apply tab shows the apply section and reloads the apply list every
            // time it is selected.
            if (v == tabApplyLayout) {
                applyLabel.setChecked(true);
                inviteLabel.setChecked(false);

                applyLayout.setVisibility(View.VISIBLE);
                inviteLayout.setVisibility(View.GONE);
                inviteApplyFragment.loadData();

            } else if (v == inviteLabel) {
                applyLabel.setChecked(false);
                inviteLabel.setChecked(true);

                applyLayout.setVisibility(View.GONE);
                inviteLayout.setVisibility(View.VISIBLE);
            }
        }
    }


}

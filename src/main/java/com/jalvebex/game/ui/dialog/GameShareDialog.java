/*
 * Presents a bottom sheet with about, share and cancel buttons, each of which first dismisses the
 * sheet. Share requests share data for the current game from HttpMgr, parses the response into two
 * GameShareInfo objects that differ only in a foreign query flag, and hands both to the hotel
 * service's share call, reporting to WebServiceMgr when sharing succeeds. The context kept from
 * createContentView is what the share callback and onStart use, so it is still held when the
 * response arrives after dismissal.
 */
package com.jalvebex.game.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.jalvebex.game.R;
import com.jalvebex.game.bean.GameShareInfo;
import com.jalvebex.game.mgr.GameHotelMgr;
import com.jalvebex.game.mgr.HttpMgr;
import com.jalvebex.game.mgr.StatusMgr;
import com.jalvebex.game.mgr.WebServiceMgr;
import com.jalvebex.game.toolkit.share.ShareCallBack;
import com.jalvebex.game.ui.activity.AboutGameActivity;
import com.jalvebex.game.ui.base.GameBaseDialog;
import com.jalvebex.game.utils.CheckUtils;
import com.jalvebex.game.utils.ParseUtils;

import tv.miroro.zues.utils.AppUtils;

/**
 * <p>
 *     游戏分享弹框
 * </p>
 */
public class GameShareDialog extends GameBaseDialog
{
    /**
     * Captured in createContentView, so null until the content view has been built.
     */
    private Context context2;


    public static GameShareDialog newInstance()
    {
        GameShareDialog fragment = new GameShareDialog();
        return fragment;
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View contentView = inflater.inflate(R.layout.dialog_game_share, container, false);

        // Kept in a field because the share response arrives after dismiss, when the detached
        // fragment's getContext() can return null.
        context2 = getContext();

        return contentView;
    }

    @Override
    public void initViews(View contentView)
    {
        Button aboutButton = (Button) contentView.findViewById(R.id.game_about);
        aboutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                Intent intent = new Intent(getContext(), AboutGameActivity.class);
                startActivity(intent);
            }
        });

        Button shareButton = (Button) contentView.findViewById(R.id.game_share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                HttpMgr.getInstance().shareAction(new HttpMgr.HttpCallback(){
                    @Override
                    public void onResponse(String response) {
                        // An empty response ends the flow silently: nothing is shared or reported.
                        if (CheckUtils.isEmpty((Object)response)) {
                            return;
                        }
                        // Two separate parses give each share target its own object, so editing
                        // one shareUrl leaves the other intact.
                        GameShareInfo shareInfo1 = ParseUtils.parseGameShareInfo(response);
                        GameShareInfo shareInfo2 = ParseUtils.parseGameShareInfo(response);
                        // Example: a shareUrl ending in "?id=5" becomes "?id=5&foreign=1" in the
                        // first object and "?id=5&foreign=0" in the second.
                        shareInfo1.shareUrl = shareInfo1.shareUrl + "&foreign=1";
                        shareInfo2.shareUrl = shareInfo2.shareUrl + "&foreign=0";
                        GameHotelMgr.getInstance().getHotelService().share(context2,shareInfo1,shareInfo2, new ShareCallBack() {
                            @Override
                            public void onShareSuccess() {
                                WebServiceMgr.reportGameType(11);
                            }
                        });
                    }
                },StatusMgr.getInstance().getGame().csghGameId+"",StatusMgr.getInstance().getGame().csghLaunchMode+"","",null,1);
            }
        });

        Button cancelButton = (Button) contentView.findViewById(R.id.game_cancle);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // 168 dp is converted to pixels for the screen density; the sheet is then laid out full
        // width at the bottom with its own share animation in place of the base one.
        int height = AppUtils.dp2px(context2, 168.0F);
        setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.BOTTOM,
            R.style.game_share_dialog_animation);
    }
}

/*
 * Lets the viewer pick an amount of one game gift, shows the count and price, and sends it.
 * Tapping a preset amount or the number field goes through GiftItemClickListener, which marks the
 * selection and sets giftCount and the total. Typing in the field goes through the text watcher,
 * which recomputes the same two values from the typed number. The send button posts giftCount, the
 * game id and the gift id, then broadcasts a SendGameGiftEvent and refreshes the balance. The
 * views, videoPlayer and playerInfo are shared by all listeners through their owner field and are
 * cleared on detach.
 */
package com.jalvebex.miroro.widget.gifts;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.BusProvider;
import com.jalvebex.miroro.base.bus.events.SendGameGiftEvent;
import com.jalvebex.miroro.constants.GamePlayerInfo;
import com.jalvebex.miroro.im.widget.kpswitch.util.KeyboardUtil;
import com.jalvebex.miroro.myhttp.MyHttpHandler;
import com.jalvebex.miroro.myhttp.MyHttpMgr;
import com.jalvebex.miroro.player.VideoPlayer;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.prefs.PrefsManager;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

import org.androidannotations.annotations.EViewGroup;
import org.json.JSONException;
import org.json.JSONObject;

@EViewGroup
public class GameGiftViewL extends RelativeLayout {
    private RelativeLayout contentLayout;
    private TextView myCountText;

    private FrescoThumbnailView thumbnail;

    private TextView infoText;

    private TextView totalMoneyText;

    private TextView countText;

    private Button sendButton;

    private LinearLayout giftContainer;

    private LinearLayout amountContainer;

    private View separator;

    private HorizontalScrollView scrollView;


    private EditText numberEdit;

    VideoPlayer videoPlayer;

    GameGiftViewCallBack callBack;
    private int selectedIndex = 1;

    /**
     * Preset gift counts offered as amount buttons.
     */
    private String[] amounts = new String[]{"10", "100", "1000", "10000"};
    private GiftItemClickListener itemClickListener;

    private GamePlayerInfo playerInfo;

    public GameGiftViewL(Context context) {
        super(context);
    }

    public GameGiftViewL(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GameGiftViewL(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Recomputes count and total on every edit; an empty field counts as "0". For example,
        // typing "5" with a gift price of 10 shows "5" plus the unit and "50" plus the money
        // label.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String input = "0";
            if (!KasUtil.isEmpty(s.toString()))
                input = s.toString();
            updateCount(input);
            updateTotalMoney(String.valueOf(KasUtil.parseInt(input) * playerInfo.gift.price));
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * The text is parsed as HTML, so the resource string may carry markup.
     */
    final void showMyCount(String strMoney) {
        myCountText.setText(Html.fromHtml(KasUtil.safeString(strMoney)));
    }

    /**
     * Count sent by the send button; updated by both the text watcher and the amount buttons.
     */
    private String giftCount = "0";
    /**
     * "-1" marks that the number field, not a preset button, holds the selection.
     */
    private String selectedAmount = "";

    /**
     * Stores the count used for sending and shows it with the gift's unit; playerInfo must already
     * be set.
     */
    private void updateCount(String count) {
        giftCount = count;
        countText.setText(KasUtil.safeString(count) + playerInfo.gift.unit);
    }

    /**
     * The label text comes from videoPlayer, so this needs a live player.
     */
    private void updateTotalMoney(String moneyNumber) {
        totalMoneyText.setText(KasUtil.safeString(moneyNumber) + videoPlayer.getString(R.string.chushoumoney));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops every reference on detach so the player screen and views can be collected. Any
        // listener that still fires afterwards will find null fields.
        textWatcher = null;
        separator = null;
        numberEdit = null;
        videoPlayer = null;
        amountContainer = null;
        giftContainer = null;
        contentLayout = null;
        scrollView = null;
        amounts = null;
        itemClickListener = null;
        playerInfo = null;
        totalMoneyText = null;
        thumbnail = null;
        countText = null;
        sendButton = null;
        infoText = null;
        myCountText = null;
        callBack = null;
    }

    /**
     * Sends the current giftCount for playerInfo.gift to playerInfo.gameId, but only once
     * KasUtil.checkLogin passes. owner must be set beforehand.
     */
    class SendGiftClickListener implements View.OnClickListener {

        GameGiftViewL owner;

        @Override
        public void onClick(View v) {
            if (KasUtil.checkLogin(owner.videoPlayer, null)) {
                // Both reply handlers first check that the player still exists and is not
                // finishing, then call callBack.onAction before showing a toast.
                MyHttpMgr.getInstance().sendGameGift(owner.playerInfo.gameId, owner.giftCount, owner.playerInfo.gift.id, new MyHttpHandler() {
                    @Override
                    public void onFailure(int errCode, String strErrMsg) {
                        if (owner.videoPlayer != null && !owner.videoPlayer.isFinishing()) {
                            if (owner.callBack != null)
                                owner.callBack.onAction();
                            String str = strErrMsg;
                            // Falls back to a generic failure message when the server sends no
                            // text.
                            if (KasUtil.isEmpty(str))
                                str = owner.videoPlayer.getString(R.string.send_gift_fail);
                            Toast.makeText(owner.videoPlayer, str, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onSuccess(String strMsg, JSONObject result) {
                        if (owner.videoPlayer != null && !owner.videoPlayer.isFinishing()) {
                            if (owner.callBack != null) {
                                owner.callBack.onAction();
                            }
                            // The event is posted even when data or giftCount is missing; its
                            // giftCount then keeps its default.
                            JSONObject data = result.optJSONObject("data");
                            final SendGameGiftEvent miroroGiftEvent = new SendGameGiftEvent();
                            if (data != null && data.has("giftCount")) {
                                try {
                                    miroroGiftEvent.giftCount = data.getString("giftCount");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            BusProvider.post(miroroGiftEvent);
                            String strBalance = PrefsManager.getInstance().getPoint();
                            // Shows the stored balance as an integer, so a missing or non-numeric
                            // value goes through KasUtil.parseInt.
                            owner.showMyCount(owner.videoPlayer.getString(R.string.str_miroro_mycount, KasUtil.parseInt(strBalance)));
                            Toast.makeText(owner.videoPlayer, owner.videoPlayer.getString(R.string.str_send_gift_success), Toast.LENGTH_SHORT).show();

                        }
                    }

                    @Override
                    public void onStart() {

                    }
                });
            }
        }

    }

    /**
     * Handles taps on both the number field and the preset amount buttons. It clears every
     * selection and then marks the child that matches the clicked view.
     */
    class GiftItemClickListener implements View.OnClickListener {
        GameGiftViewL owner;

        @Override
        public void onClick(View v) {
            int giftContainerCount;
            if (owner.giftContainer != null) {
                giftContainerCount = owner.giftContainer.getChildCount();
                for (int i = 0; i < giftContainerCount; i++) {
                    owner.giftContainer.getChildAt(i).setSelected(false);
                    // Finds the number field lazily from the first gift child that contains it.
                    if (owner.numberEdit == null)
                        owner.numberEdit = (EditText) owner.giftContainer.getChildAt(i).findViewById(R.id.tv_game_gift_num);
                    // A tap on the number field selects its row and sets selectedAmount to "-1",
                    // so the count and total drop to zero below until the watcher sees typing.
                    if (owner.numberEdit == v) {
                        owner.selectedAmount = "-1";
                        owner.giftContainer.getChildAt(i).setSelected(true);
                    }
                }
            }
            if (owner.amountContainer != null) {
                giftContainerCount = owner.amountContainer.getChildCount();
                for (int i = 0; i < giftContainerCount; i++) {
                    owner.amountContainer.getChildAt(i).setSelected(false);
                    // Matches the tapped button by identity and reads its count from the button's
                    // tag, which must be a String.
                    if (owner.amountContainer.getChildAt(i) == v) {
                        KeyboardUtil.hideKeyboard(owner.videoPlayer.getCurrentFocus());
                        // Clearing the field fires the text watcher, which resets count and total
                        // to zero. The total is set after this so the watcher's zero does not
                        // overwrite it. For a tag of "100" and a price of 2, the total reads 200.
                        owner.numberEdit.setText("");
                        owner.amountContainer.getChildAt(i).setSelected(true);
                        owner.selectedAmount = (String) owner.amountContainer.getChildAt(i).getTag();
                        owner.updateTotalMoney(String.valueOf(KasUtil.parseInt(owner.selectedAmount) * owner.playerInfo.gift.price));
                    }
                }
            }

            // For "-1" the count and total both show zero. Otherwise the count takes the chosen
            // preset.
            if (owner.selectedAmount.equals("-1")) {
                owner.updateCount("0");
                owner.updateTotalMoney("0");
            } else {
                owner.updateCount(owner.selectedAmount);
            }
        }

    }

    public interface GameGiftViewCallBack {
        void onAction();
    }

}

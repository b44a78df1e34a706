/*
 * Shows a bottom-anchored panel for one user in a room: their profile, a follow toggle, a kick-out
 * button, a horizontal gift list, the viewer's point balance and a send button. Arguments set in
 * newInstance are read back in onCreate; onViewCreated binds the views, hides buttons by role,
 * then loads gifts, profile, follow state and balance in one getGiftPanelInfo request. Later
 * clicks reuse the fields that request filled in, mainly uid, the subscriber button's tag and the
 * point text. Showing a profile and kicking a user are passed to the host activity through
 * GiftsActionListener.
 */
package tv.miroro.record.ui.publicroom;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.miroro.record.AccountManager;
import tv.miroro.record.R;
import tv.miroro.record.RtcService;
import tv.miroro.record.api.ApiCallback;
import tv.miroro.record.api.ApiClient;
import tv.miroro.record.customview.view.MultiStateButton;
import tv.miroro.record.datastruct.GiftInfo;
import tv.miroro.record.ui.MiroRoDialog;
import tv.miroro.record.ui.adapter.GiftAdapter;
import tv.miroro.record.utils.LogUtils;
import tv.miroro.record.utils.ToastUtils;
import tv.miroro.record.utils.UserManager;
import tv.miroro.zues.widget.emanate.view.EmanateView;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

/**
 * 房间礼物信息弹框
 */
public class RoomGiftsDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Role of the viewer: 0 is an ordinary audience member, and any other value gets the kick-out
     * button unless the target user is the viewer.
     */
    private int role;
    private long roomId;
    /**
     * Target user's id, first from the arguments and then replaced by the uid in the panel
     * response, so later clicks act on the server's value.
     */
    private long uid;
    private EmanateView emanateView;
    private FrescoThumbnailView iconView;
    private ImageView authView;
    private Button kickOutButton;
    private ImageButton subscriberButton;
    private MultiStateButton nameButton;
    private TextView descView;
    private RecyclerView giftList;
    private LinearLayoutManager layoutManager;
    private GiftAdapter adapter;
    private TextView pointView;
    private View rechargeButton;
    /**
     * Compared with the selected position after a successful send, so the animation drawable is
     * only rebuilt when the gift differs from this position.
     */
    private int lastPosition = -1;
    /**
     * Timestamp of the newest balance applied from a send response; starts at 0, so the first
     * response with a positive updatedTime always updates the balance.
     */
    private long lastUpdatedTime;

    /**
     * Taken from the activity in onAttach and cleared in onDetach; stays null if the activity does
     * not implement the interface, and every use checks for that.
     */
    private GiftsActionListener listener = null;

    /**
     * 创建弹框实例
     */
    public static RoomGiftsDialog newInstance(int role, long roomId, long uid) {
        // The values go into the arguments bundle rather than fields, so the fragment framework
        // can restore them when it recreates the dialog and onCreate can read them again.
        RoomGiftsDialog fragment = new RoomGiftsDialog();
        Bundle args = new Bundle();
        args.putInt("role", role);
        args.putLong("roomId", roomId);
        args.putLong("uid", uid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments the fields keep their defaults: role 0 (viewer), roomId 0 and uid 0.
        if (args != null) {
            role = args.getInt("role");
            roomId = args.getLong("roomId");
            uid = args.getLong("uid");
        }
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.csrec_alert_dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Width and gravity are set in onStart because the window attributes are applied once the
        // dialog is showing; the panel spans the screen width and sits at the bottom.
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.gravity = Gravity.BOTTOM;
            window.setAttributes(layoutParams);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement GiftsActionListener still works, but showing a profile
        // and kicking a user then do nothing.
        if (activity instanceof GiftsActionListener) {
            listener = (GiftsActionListener)activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        View view = inflater.inflate(R.layout.csrec_dialog_room_gifts, container, false);
        if (window != null) {
            window.setWindowAnimations(R.style.csrec_DialogBottomOutInAnimation);
        }
        return view;
    }

    /**
     * Value 1 shows the followed image and any other value shows the unfollowed one. The raw value
     * is stored as the button's tag, which the follow click reads back. Before onViewCreated has
     * bound the button, the call does nothing.
     */
    public void updateSubscribeState(int state) {
        if (subscriberButton != null) {
            if (state == 1) {
                subscriberButton.setImageResource(R.drawable.csrec_send_gifts_followed_bg);
            } else {
                subscriberButton.setImageResource(R.drawable.csrec_send_gifts_un_followed_bg);
            }
            subscriberButton.setTag(state);
        }
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A negative room id closes the dialog before any view is bound or any request is sent.
        if (roomId < 0) {
            dismissAllowingStateLoss();
            return;
        }
        // The root view gets the click listener so that a click on the area around the content can
        // close the dialog through the csrec_rl_root branch of onClick.
        view.setOnClickListener(this);
        emanateView = (EmanateView)view.findViewById(R.id.giftEmanateLayout);
        View userInfo = view.findViewById(R.id.csrec_rl_info);
        userInfo.setOnClickListener(this);
        iconView = (FrescoThumbnailView)view.findViewById(R.id.csrec_iv_icon);
        authView = (ImageView)view.findViewById(R.id.csrec_iv_auth);
        kickOutButton = (Button)view.findViewById(R.id.csrec_btn_kick_out);
        kickOutButton.setOnClickListener(this);
        subscriberButton = (ImageButton)view.findViewById(R.id.csrec_btn_subscriber);
        subscriberButton.setOnClickListener(this);
        nameButton = (MultiStateButton)view.findViewById(R.id.csrec_tv_name);
        descView = (TextView)view.findViewById(R.id.csrec_tv_desc);
        giftList = (RecyclerView)view.findViewById(R.id.csrec_rv);
        layoutManager = new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false);
        adapter = new GiftAdapter();
        giftList.setLayoutManager(layoutManager);
        giftList.setAdapter(adapter);
        // Removing the item animator keeps rows from animating when the adapter gets a new gift
        // list.
        giftList.setItemAnimator(null);
        pointView = (TextView)view.findViewById(R.id.csrec_tv_point);
        rechargeButton = view.findViewById(R.id.csrec_btn_recharge);
        rechargeButton.setOnClickListener(this);
        iconView.setOnClickListener(this);
        View nameLayout = view.findViewById(R.id.csrec_name_id_ll);
        nameLayout.setOnClickListener(this);
        View sendGiftBtn = view.findViewById(R.id.csrec_btn_send_gift);
        sendGiftBtn.setOnClickListener(this);

        long mUid = UserManager.getInstance().getUid();
        // A viewer cannot kick anyone, so the follow button is anchored to the right edge to take
        // the kick button's place. A host in their own room sees neither button, because following
        // and kicking oneself have no use.
        if (role == 0) {//普通观众
            kickOutButton.setVisibility(View.GONE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)subscriberButton.getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            subscriberButton.setLayoutParams(lp);
        } else {//自己进去自己房间
            if (mUid == uid) {
                kickOutButton.setVisibility(View.GONE);
                subscriberButton.setVisibility(View.GONE);
            }
        }
        // The callback may arrive after the dialog is gone; isAdded stops it from touching views
        // that are no longer shown.
        ApiClient.getInstance().getGiftPanelInfo(roomId, uid, new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                if (!isAdded()) {
                    return;
                }
                JSONObject data = response.optJSONObject("data");
                if (data != null) {
                    JSONArray giftList = data.optJSONArray("giftList");
                    if (giftList != null) {
                        int giftCount = giftList.length();
                        // Gifts are keyed by their index in the response, so adapter position i
                        // holds the i-th gift. For example, a three-item giftList fills keys 0, 1
                        // and 2.
                        SparseArray<GiftInfo> gifts = new SparseArray<>(giftCount);
                        for (int i = 0; i < giftCount; i++) {
                            JSONObject giftData = giftList.optJSONObject(i);
                            GiftInfo gift = new GiftInfo();
                            gift.id = giftData.optInt("id");
                            gift.name = giftData.optString("name");
                            gift.desc = giftData.optString("desc");
                            gift.iconUrl = giftData.optString("icon");
                            gift.point = giftData.optInt("point");
                            gifts.put(i, gift);
                        }
                        adapter.setGifts(gifts);
                        // After a new list is set, the view scrolls back to the first gift.
                        layoutManager.scrollToPosition(0);
                    }
                    // A missing subscriber field reads as 0, so the button shows the unfollowed
                    // state.
                    updateSubscribeState(data.optInt("subscriber"));
                    JSONObject userObj = data.optJSONObject("user");
                    if (userObj != null) {
                        uid = userObj.optLong("uid");
                        String nickName = userObj.optString("nickname");
                        nameButton.setText(nickName);
                        String gender = userObj.optString("gender");
                        // optString returns an empty string for a missing field, so a missing
                        // gender counts as not male.
                        boolean isMale = gender != null && gender.equals("male");
                        nameButton.setMale(isMale);
                        if (TextUtils.isEmpty(userObj.optString("signature"))) {
                            descView.setVisibility(View.GONE);
                        } else {
                            descView.setVisibility(View.VISIBLE);
                            descView.setText("ID：" + uid);
                        }
                        String iconUrl = userObj.optString("avatar");
                        if (!TextUtils.isEmpty(iconUrl)) {
                            iconView.loadImage(iconUrl, 0);
                        } else {
                            int defaultIconId = RtcService.getDefaultIconByGender(gender);
                            String uri = "res:///" + defaultIconId;
                            com.facebook.drawee.interfaces.DraweeController controller = Fresco.newDraweeControllerBuilder().setUri(uri).build();
                            iconView.setController(controller);
                        }
                        int professional = userObj.optInt("professional");
                        authView.setVisibility(View.GONE);
                    }
                    int point = data.optInt("point");
                    // The balance is kept as the text of pointView. The send-gift check parses
                    // this text back to compare it with the gift's price.
                    pointView.setText(String.valueOf(point));
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // If the panel fails to load, the server message is shown and the dialog closes,
                // since there is nothing to display.
                ToastUtils.show(msg);
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.csrec_rl_root) {
            dismissAllowingStateLoss();
        } else if (id == R.id.csrec_iv_icon || id == R.id.csrec_name_id_ll) {
            long mUid = UserManager.getInstance().getUid();
            // Tapping one's own avatar or name opens nothing; tapping another user's hands roomId
            // and uid to the host.
            if (mUid != uid && listener != null) {
                listener.showUserInfo(roomId, uid);
            }
        } else if (id == R.id.csrec_btn_subscriber) {
            // The tag is only set by updateSubscribeState, so until the panel request has set the
            // follow state this click does nothing.
            if (!(subscriberButton.getTag() instanceof Integer)) {
                return;
            }
            // Any positive tag counts as following. The request follows when oldValue is 0 and
            // unfollows when oldValue is 1.
            int oldValue = ((int)subscriberButton.getTag() > 0) ? 1 : 0;
            Map<String, String> params = new HashMap<>(2);
            params.put("_fromView", "1001");
            params.put("_fromPos", "1004");
            ApiClient.getInstance().subscribe(uid, oldValue == 0, params, new ApiCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject response) {
                    // On success the button flips from the tag at response time: a tag of 1
                    // becomes 0, and any other value becomes 1.
                    if ((int)subscriberButton.getTag() == 1) {
                        updateSubscribeState(0);
                    } else {
                        updateSubscribeState(1);
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                    ToastUtils.show(msg);
                }
            });
        } else if (id == R.id.csrec_btn_kick_out) {
            final MiroRoDialog dialog = MiroRoDialog.newInstanceWithTexts(getString(R.string.csrec_public_room_gift_kick), getString(R.string.csrec_public_room_gift_wrong_tick),
                    getString(R.string.csrec_public_room_gift_kick_out_room, nameButton.getText()));
            dialog.setTitle(getString(R.string.csrec_public_room_gift_kind_reminder));
            dialog.setNegativeBackground(R.drawable.csrec_start_live_btn_bkg);
            dialog.setPositiveBackground(R.drawable.csrec_share_btn_bkg);
            // The kick request goes to the host only from the negative callback; the positive
            // callback only closes the confirmation dialog.
            dialog.setButtonListener(new MiroRoDialog.ButtonListener() {
                @Override
                public void onNegative() {
                    dialog.dismissAllowingStateLoss();
                    if (listener != null) {
                        listener.kickUser(roomId, uid);
                    }
                }

                @Override
                public void onPositive() {
                    dialog.dismissAllowingStateLoss();
                }
            });
            // The confirmation is shown through the activity's fragment manager, not the child
            // one, so it is not tied to this dialog's lifecycle.
            FragmentManager fm = getActivity().getSupportFragmentManager();
            dialog.show(fm, "kickOut");
        } else if (id == R.id.csrec_btn_recharge) {
            AccountManager.getInstance().openRecharge(getActivity());
        } else if (id == R.id.csrec_btn_send_gift) {
            final GiftInfo gift = adapter.getSelectedGift();
            if (gift != null) {
                // Sending goes ahead when the parsed balance is at least the gift's price. For
                // example, a balance of 50 allows a 50-point gift and refuses a 60-point gift,
                // which opens the insufficient-funds dialog instead.
                if (pointView.getText() == null || Integer.parseInt(pointView.getText().toString()) >= gift.point) {
                    final int index = adapter.getSelectedPosition();
                    // Scrolling to the selected row first helps findViewHolderForAdapterPosition
                    // return its holder when the response arrives, since the animation starts from
                    // that row's icon.
                    layoutManager.scrollToPosition(index);
                    ApiClient.getInstance().sendGift(roomId, gift.id, uid, new ApiCallback<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            if (getActivity() == null || getActivity().isFinishing()) {
                                return;
                            }
                            // The position is read again on success because the selection may have
                            // changed while the request was running.
                            int realIndex = adapter.getSelectedPosition();
                            GiftAdapter.GiftViewHolder holder = (GiftAdapter.GiftViewHolder)giftList.findViewHolderForAdapterPosition(realIndex);
                            if (holder != null) {
                                SimpleDraweeView holderView = holder.getIconView();
                                int[] location = new int[2];
                                holderView.getLocationOnScreen(location);
                                if (lastPosition != realIndex) {
                                    Drawable drawable = holderView.getDrawable();
                                    // A bitmap of the icon view is only built when its drawable is
                                    // missing or cannot be shared through a constant state. The
                                    // size comes from the view's background drawable.
                                    if (drawable == null || drawable.getConstantState() == null) {
                                        Bitmap bitmap = holderView.getDrawingCache();
                                        if (bitmap == null) {
                                            holderView.buildDrawingCache();
                                            bitmap = holderView.getDrawingCache();
                                        }
                                        if (bitmap != null) {
                                            Drawable bg = holderView.getBackground();
                                            int width = bg.getIntrinsicWidth();
                                            int height = bg.getIntrinsicHeight();
                                            BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
                                            emanateView.setDrawable(bitmapDrawable, width, height);
                                        }
                                    }
                                }
                                // The animation starts at the icon's on-screen position. It only
                                // plays when the row's holder can be found; the balance update
                                // below runs either way.
                                emanateView.setStartPoint(location[0], location[1]);
                                emanateView.emanate();
                            }
                            JSONObject data = response.optJSONObject("data");
                            if (data != null) {
                                int point = data.optInt("point");
                                long updatedTime = data.optLong("updatedTime");
                                // Only a response with a newer updatedTime changes the balance.
                                // For example, if responses stamped 200 and then 150 arrive, the
                                // 150 one is ignored, so a late reply cannot overwrite a newer
                                // balance.
                                if (updatedTime > lastUpdatedTime) {
                                    lastUpdatedTime = updatedTime;
                                    pointView.setText(String.valueOf(point));
                                }
                            }
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            LogUtils.debug("RoomGiftsDialog", msg + "," + code);
                        }
                    });
                } else {
                    final MiroRoDialog dialog = MiroRoDialog.newInstance();
                    dialog.setContent(getString(R.string.csrec_public_room_gift_insufficient));
                    dialog.setPositiveText(getString(R.string.csrec_pay_miroro_money));
                    // Shown with the child fragment manager, so this prompt belongs to the gifts
                    // dialog.
                    FragmentManager fm = getChildFragmentManager();
                    dialog.show(fm, "moneyTip");
                    dialog.setButtonListener(new MiroRoDialog.ButtonListener() {
                        @Override
                        public void onNegative() {
                            dialog.dismissAllowingStateLoss();
                        }

                        @Override
                        public void onPositive() {
                            dialog.dismissAllowingStateLoss();
                            // The positive button goes through the recharge button's own click
                            // path, so recharging uses the same AccountManager call as a direct
                            // tap.
                            rechargeButton.performClick();
                        }
                    });
                }
            }
        }
    }

    /**
     * Implemented by the host activity to handle actions that reach beyond this dialog, using the
     * current roomId and the uid from the server.
     */
    public interface GiftsActionListener {
        void showUserInfo(long roomId, long uid);

        void kickUser(long roomId, long uid);
    }
}

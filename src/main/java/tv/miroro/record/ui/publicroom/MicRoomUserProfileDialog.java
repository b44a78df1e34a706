/*
 * Shows a user's profile inside a mic room. The dialog is created with a room id and a user id,
 * and once its view exists it fetches the user's details from ApiClient. The JSON reply fills the
 * avatar, name, tags, mic statistics, gift grid and follow state. Buttons report, close, follow,
 * or open the user's home page. Report and follow results go to a ProfileActionListener, which is
 * taken from the host activity on attach or set directly, and is cleared on detach. Both success
 * callbacks check isAdded() first, because replies can arrive after the dialog is gone.
 */
package tv.miroro.record.ui.publicroom;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.miroro.record.AccountManager;
import tv.miroro.record.R;
import tv.miroro.record.api.ApiCallback;
import tv.miroro.record.api.ApiClient;
import tv.miroro.record.customview.recycleview.CsGridLayoutManager;
import tv.miroro.record.customview.view.MultiStateButton;
import tv.miroro.record.datastruct.GiftInfo;
import tv.miroro.record.datastruct.RoomRadioVo;
import tv.miroro.record.ui.adapter.RoomUserGiftAdapter;
import tv.miroro.record.utils.ToastUtils;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

public class MicRoomUserProfileDialog extends DialogFragment implements View.OnClickListener {
    private long roomId;
    private long uid;
    /**
     * These are the child positions in tagsLayout that receive the first, second and third tag, in
     * that order; the children in between are not written by this code.
     */
    private int[] tagIndices = new int[]{0, 2, 4};
    /**
     * Gates the mic statistics section; while it is false the section is hidden and the statistics
     * in the reply are not read.
     */
    private boolean showMicDesc = false;
    private TextView userInfoView;
    private LinearLayout tagsLayout;
    private RelativeLayout micDescLayout;
    private MultiStateButton nameView;
    private TextView weekCountView;
    private TextView totalCountView;
    private TextView weekDurationView;
    private TextView totalDurationView;
    private RecyclerView giftListView;
    private CsGridLayoutManager gridLayoutManager;
    private RoomUserGiftAdapter giftAdapter;

    private FrescoThumbnailView iconView;
    private ImageView authView;

    private ArrayList<RoomRadioVo> reportTypes;
    private Button subscribeButton;

    /**
     * The ids go into the fragment arguments so onCreate can read them back, including after the
     * framework recreates the fragment.
     */
    public static MicRoomUserProfileDialog newInstance(long roomId, long uid) {
        MicRoomUserProfileDialog dialog = new MicRoomUserProfileDialog();

        Bundle bundle = new Bundle();
        bundle.putLong("roomId", roomId);
        bundle.putLong("uid", uid);

        dialog.setArguments(bundle);

        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // Without arguments, both roomId and uid keep their default of 0.
        if (bundle != null) {
            roomId = bundle.getLong("roomId");
            uid = bundle.getLong("uid");
        }

        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.csrec_alert_dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The width is three quarters of the screen width, so a 1080 px wide screen gives 810
            // px; the height wraps the content.
            dialog.getWindow().setLayout((int) (dm.widthPixels * 0.75), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.csrec_dialog_mic_room_user_profile, container, false);

        return view;
    }

    /**
     * Each report name is paired with the id at the same index, so the id array must be at least
     * as long as the name array. Every entry also carries the profiled uid, so whoever handles the
     * report knows which user it concerns.
     */
    private void initReportTypes() {
        reportTypes = new ArrayList<>();

        String[] reportNames = getResources().getStringArray(R.array.csrec_public_room_user_report_types);
        int[] reportIds = getResources().getIntArray(R.array.csrec_public_room_user_report_types_id);
        for (int i = 0; i < reportNames.length; i++) {
            String roomName = reportNames[i];

            RoomRadioVo radioVo = new RoomRadioVo();
            radioVo.setTitle(roomName);
            radioVo.putInt("type", reportIds[i]);
            radioVo.putLong("uid", uid);
            reportTypes.add(radioVo);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs here because it needs both the resources and the uid that onCreate has already
        // read.
        initReportTypes();

        view.findViewById(R.id.csrec_btn_report).setOnClickListener(this);
        view.findViewById(R.id.csrec_btn_close).setOnClickListener(this);

        nameView = (MultiStateButton) view.findViewById(R.id.csrec_tv_name);
        userInfoView = (TextView) view.findViewById(R.id.csrec_tv_user_info);
        tagsLayout = (LinearLayout) view.findViewById(R.id.csrec_ll_tags);

        micDescLayout = (RelativeLayout) view.findViewById(R.id.csrec_rl_mic_desc);
        micDescLayout = (RelativeLayout) view.findViewById(R.id.csrec_rl_mic_desc);
        weekCountView = (TextView) view.findViewById(R.id.csrec_tv_week_count);
        totalCountView = (TextView) view.findViewById(R.id.csrec_tv_total_count);
        weekDurationView = (TextView) view.findViewById(R.id.csrec_tv_week_duration);
        totalDurationView = (TextView) view.findViewById(R.id.csrec_tv_total_duration);

        // 初始化礼物列表
        giftListView = (RecyclerView) view.findViewById(R.id.csrec_rv);
        gridLayoutManager = new CsGridLayoutManager(4);
        gridLayoutManager.setMaxRows(3);
        gridLayoutManager.setLimitRows(true);
        gridLayoutManager.setItemRatio(1.08f);
        giftListView.setLayoutManager(gridLayoutManager);
        giftListView.setHasFixedSize(false);
        giftAdapter = new RoomUserGiftAdapter();
        giftListView.setAdapter(giftAdapter);

        subscribeButton = (Button) view.findViewById(R.id.csrec_btn_subscriber);
        subscribeButton.setOnClickListener(this);
        view.findViewById(R.id.csrec_btn_index).setOnClickListener(this);

        iconView = (FrescoThumbnailView) view.findViewById(R.id.csrec_iv_icon);
        authView = (ImageView) view.findViewById(R.id.csrec_iv_auth);

        // The request starts at the end of onViewCreated because the callback writes to every view
        // field assigned above.
        ApiClient.getInstance().getMicRoomUserInfo(roomId, uid, new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                // Returns early when the fragment is no longer attached, because getString and the
                // view updates below need an attached fragment.
                if (!isAdded()) {
                    return;
                }
                JSONObject data = response.optJSONObject("data");
                if (data != null) {
                    JSONObject user = data.optJSONObject("user");
                    if (user != null) {
                        String avatarUrl = user.optString("avatar");
                        if (!TextUtils.isEmpty(avatarUrl)) {
                            iconView.loadImage(avatarUrl, 0);
                        }
                        int userAuth = user.optInt("professional");
                        authView.setVisibility(View.GONE);
                        boolean male;
                        // A missing or empty gender counts as male; any other value except "male"
                        // calls setMale(false).
                        String gender = user.optString("gender");
                        if (!TextUtils.isEmpty(gender)) {
                            male = gender.equals("male");
                        } else {
                            male = true;
                        }
                        nameView.setMale(male);
                        nameView.setText(user.optString("nickname"));

                        // The room id shown here comes from the reply, not from the roomId field.
                        String userInfo = getString(R.string.csrec_public_room_user_info_desc, data.optString("roomId"), user.optString("uid"));
                        userInfoView.setText(userInfo);
                    }

                    org.json.JSONArray tags = data.optJSONArray("tags");
                    if (tags != null && tags.length() != 0) {
                        // Tag i goes to child tagIndices[i]. With tags ["a", "b"], child 0 shows
                        // "a", child 2 shows "b", and child 4 is hidden because optString(2)
                        // returns an empty string. An empty or absent array hides the whole tag
                        // row instead.
                        for (int i = 0; i < tagIndices.length; i++) {
                            int tagIndex = tagIndices[i];
                            TextView tagView = (TextView) tagsLayout.getChildAt(tagIndex);
                            String tag = tags.optString(i);
                            if (TextUtils.isEmpty(tag)) {
                                tagView.setVisibility(View.GONE);
                            } else {
                                tagView.setVisibility(View.VISIBLE);
                                tagView.setText(tag);
                            }
                        }
                    } else {
                        tagsLayout.setVisibility(View.GONE);
                    }

                    if (showMicDesc) {
                        micDescLayout.setVisibility(View.VISIBLE);
                        int weekCount = data.optInt("weekTime");
                        weekCountView.setText(getString(R.string.csrec_public_room_user_info_mic_count, weekCount));
                        int weekMinute = data.optInt("weekHour");
                        weekDurationView.setText(getString(R.string.csrec_public_room_user_info_mic_hour, weekMinute));

                        int totalCount = data.optInt("totalTime");
                        totalCountView.setText(getString(R.string.csrec_public_room_user_info_mic_count, totalCount));
                        int totalMinute = data.optInt("totalHour");
                        totalDurationView.setText(getString(R.string.csrec_public_room_user_info_mic_hour, totalMinute));
                    } else {
                        micDescLayout.setVisibility(View.GONE);
                    }

                    // Each gift's count stays a string, and its label is "x" followed by the
                    // count; for example, count "3" becomes "x3".
                    org.json.JSONArray giftList = data.optJSONArray("giftList");
                    if (giftList == null || giftList.length() == 0) {
                        giftListView.setVisibility(View.GONE);
                    } else {
                        giftListView.setVisibility(View.VISIBLE);
                        ArrayList<GiftInfo> gifts = new ArrayList<>(giftList.length());
                        for (int i = 0; i < giftList.length(); i++) {
                            JSONObject giftJson = giftList.optJSONObject(i);
                            GiftInfo giftInfo = new GiftInfo();
                            giftInfo.iconUrl = giftJson.optString("icon");
                            giftInfo.count = giftJson.optString("count");
                            giftInfo.id = giftJson.optInt("giftId");
                            giftInfo.name = "x" + giftInfo.count;
                            gifts.add(giftInfo);
                        }
                        giftAdapter.setGifts(gifts);
                    }

                    // A positive subscriber value disables the follow button and relabels it as
                    // followed; zero or a missing key leaves the button active.
                    int subscriber = data.optInt("subscriber");
                    if (subscriber > 0) {
                        subscribeButton.setEnabled(false);
                        subscribeButton.setText(getString(R.string.csrec_public_room_gift_followed));
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // A failed load only shows the server's message; the views keep their layout
                // defaults.
                ToastUtils.showToast(msg);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Passes the list built by initReportTypes; if no listener is set, the click does nothing.
        if (id == R.id.csrec_btn_report) {
            if (listener != null) {
                listener.onReport(roomId, uid, reportTypes);
            }
        } else if (id == R.id.csrec_btn_close) {
            this.dismissAllowingStateLoss();
        } else if (id == R.id.csrec_btn_subscriber) {
            // Both source fields are fixed strings sent along with the follow request.
            Map<String, String> postMap = new HashMap<>(2);
            postMap.put("_fromView", "1001");
            postMap.put("_fromPos", "1001");
            ApiClient.getInstance().subscribe(uid, true, postMap, new ApiCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject response) {
                    if (!isAdded()) {
                        return;
                    }
                    // On success the button gets the same disabled, followed state used when
                    // loading, and the listener is told the user is now followed.
                    subscribeButton.setEnabled(false);
                    subscribeButton.setText(getString(R.string.csrec_public_room_gift_followed));
                    if (listener != null) {
                        listener.onSubscribeChanged(true);
                    }
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    ToastUtils.showToast(msg);
                }
            });
        } else if (id == R.id.csrec_btn_index) {
            // The user page receives the uid as a string under "uid".
            Bundle bundle = new Bundle();
            bundle.putString("uid", String.valueOf(uid));
            AccountManager.getNavigator().openUserIndex(getActivity(), bundle);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only an activity that implements ProfileActionListener becomes the listener; otherwise a
        // listener set earlier through setListener stays in place.
        if (activity instanceof ProfileActionListener) {
            this.listener = (ProfileActionListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // This clears the listener whether it came from the activity or from setListener, so one
        // set through setListener must be set again after the fragment reattaches.
        listener = null;
    }

    public interface ProfileActionListener {
        void onReport(long roomId, long uid, ArrayList<RoomRadioVo> types);

        void onSubscribeChanged(boolean follow);
    }

    private ProfileActionListener listener;

    /**
     * Replaces whatever listener onAttach picked up, and is itself replaced if the fragment
     * attaches again to an implementing activity.
     */
    public void setListener(ProfileActionListener listener) {
        this.listener = listener;
    }

}

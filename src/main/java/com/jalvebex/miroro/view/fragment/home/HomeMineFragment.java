package com.jalvebex.miroro.view.fragment.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.miroro.MiroRoTV;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.data.CacheEntry;
import com.jalvebex.miroro.data.CategoryItem;
import com.jalvebex.miroro.data.HomeBadgeData;
import com.jalvebex.miroro.data.RoomInfo;
import com.jalvebex.miroro.data.UserProfile;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.parser.MessageParser;
import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.parser.ApiClient;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.prefs.PrefsManager;
import com.jalvebex.miroro.toolkit.analytics.Analytics;
import com.jalvebex.miroro.toolkit.analytics.EventTracker;
import com.jalvebex.miroro.ui.Activity_Common;
import com.jalvebex.miroro.ui.Activity_Settings;
import com.jalvebex.miroro.view.base.BaseFragment;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.record.ui.videomanager.VideoManagerActivity;
import tv.miroro.zues.MessageHandler;
import tv.miroro.zues.utils.DeviceUtils;
import tv.miroro.zues.utils.Logger;
import tv.miroro.zues.utils.StringUtils;
import com.jalvebex.miroro.widget.spanny.VerticalImageSpan;
import com.jalvebex.miroro.widget.spanny.Spanny;
import tv.miroro.zues.widget.fresco.FrescoConfig;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.textview.MyBadgeView;

public class HomeMineFragment extends BaseFragment implements View.OnClickListener
{
    public HomeBadgeData badgeData = null;

    public String recordCount = "";
    public String followCount = "";
    public String unreadTotal = "";
    public String noticeType3 = "";
    public String noticeType11 = "";
    public String noticeType9 = "";
    public String noticeType10 = "";
    public String noticeType5 = "";
    public String noticeType6 = "";
    public String noticeType7 = "";
    public String noticeType8 = "";

    private TextView nameView;
    private TextView loginView;
    private TextView idView;
    private TextView zoneView;
    private TextView moneyView;
    private FrescoThumbnailView avatarView;
    private ImageView taskBadgeIcon;
    private MyBadgeView taskBadge;
    private ImageView messageBadgeIcon;
    private MyBadgeView messageBadge;

    private Runnable refreshTask;
    private MessageHandler handler;
    private ApiCallback messageCallback;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_home_mine, container, false);

        view.findViewById(R.id.rl_recharge).setOnClickListener(this);
        view.findViewById(R.id.rl_my_task).setOnClickListener(this);
        view.findViewById(R.id.rl_my_property).setOnClickListener(this);
        view.findViewById(R.id.rl_my_benefit).setOnClickListener(this);
        view.findViewById(R.id.rl_play_history).setOnClickListener(this);
        view.findViewById(R.id.rl_my_video).setOnClickListener(this);
        view.findViewById(R.id.rl_my_game).setOnClickListener(this);
        view.findViewById(R.id.rl_my_setting).setOnClickListener(this);
        view.findViewById(R.id.rl_my_help).setOnClickListener(this);
        view.findViewById(R.id.user_login).setOnClickListener(this);
        view.findViewById(R.id.rl_user_basic_info).setOnClickListener(this);
        view.findViewById(R.id.iv_head_icon).setOnClickListener(this);
        view.findViewById(R.id.tv_user_name).setOnClickListener(this);
        view.findViewById(R.id.tv_user_roomId).setOnClickListener(this);
        view.findViewById(R.id.iv_message).setOnClickListener(this);

        nameView = (TextView) view.findViewById(R.id.tv_user_name);
        loginView = (TextView) view.findViewById(R.id.user_login);
        idView = (TextView) view.findViewById(R.id.tv_user_roomId);
        zoneView = (TextView) view.findViewById(R.id.user_zone);
        zoneView.setOnClickListener(this);
        moneyView = (TextView) view.findViewById(R.id.user_money);

        avatarView = (FrescoThumbnailView) view.findViewById(R.id.iv_head_icon);
        taskBadgeIcon = (ImageView) view.findViewById(R.id.iv_task_badge);
        messageBadgeIcon = (ImageView) view.findViewById(R.id.iv_message_badge);

        initBadges();
        initCallbacks(); // before onResume, whose restartPolling polls: the answers set the other tabs' dots from the start

        return view;
    }

    private void initBadges()
    {
        taskBadge = new MyBadgeView(activity, taskBadgeIcon);
        taskBadge.setGravity(Gravity.CENTER);
        taskBadge.setBadgeMode(2);

        messageBadge = new MyBadgeView(activity, messageBadgeIcon);
        messageBadge.setGravity(Gravity.CENTER);
        messageBadge.setBadgeMode(2);
    }

    @Override
    protected void onDataLoad()
    {
        initCallbacks();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // update login info
        updateUserInfo();
        if (DeviceUtils.isNetworkAvailable() && LoginManager.getInstance().isLoggedIn())
        {
            ApiClient.getInstance().requestBalance(new ApiCallback()
            {
                @Override
                public void onStart()
                {

                }

                @Override
                public void onSuccess(String strUrl, JSONObject responseInfo)
                {
                    if (activity != null && !((Activity) activity).isFinishing())
                    {
                        updateMoney();
                    }
                }

                @Override
                public void onFailure(int requestCode, String strJson)
                {
                }
            });
        }
    }

    public void updateUserInfo()
    {
        Logger.debug(TAG, "updateUserInfo");
        if (zoneView == null)
            return;
        // user login information
        RoomInfo roomInfo = LoginManager.getInstance().getUser();
        if (roomInfo == null)
        {
            roomInfo = new RoomInfo();
            roomInfo.nickname = PrefsManager.getInstance().getNickName();
            roomInfo.avatar = PrefsManager.getInstance().getHeadiconUrl();
            roomInfo.gender = PrefsManager.getInstance().getGender();
        }
        boolean bLogin = LoginManager.getInstance().isLoggedIn();
        stopPolling();
        restartPolling();
        if (!StringUtils.isEmpty(roomInfo.nickname))
        {
            zoneView.setVisibility(View.VISIBLE);
            Spanny tv_name = new Spanny();
            if (!bLogin)
            {
                String nickname = String.format("", roomInfo.nickname, getString(R.string.STR_NOT_LOGIN));
                tv_name.append(nickname);
                idView.setText(getString(R.string.str_mynotlogin_hint));
            } else
            {
                tv_name.append(roomInfo.nickname);
                Spanny tv_roomid = new Spanny();
                if (!StringUtils.isEmptyList(roomInfo.rooms))
                {
                    UserProfile profile = roomInfo.rooms.get(0);
                    if (!StringUtils.isEmpty(profile.roomId) && !profile.roomId.equals("0"))
                    {
                        idView.setVisibility(View.VISIBLE);
                        idView.setText(profile.roomId);
                        Drawable dr = activity.getResources().getDrawable(R.drawable.userpage_room);
                        dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
                        tv_roomid.appendImageSpan("", new VerticalImageSpan(dr)).append(" ").append(profile.roomId);
                    }
                    tv_roomid.append("   ");
                }
                tv_roomid.append(activity.getString(R.string.profile_id, String.valueOf(roomInfo.startTime)));
                idView.setText(tv_roomid);
            }
            if (!StringUtils.isEmpty(roomInfo.gender))
            {
                if (roomInfo.gender.equals("female"))
                {
                    Drawable dr = activity.getResources().getDrawable(R.drawable.my_female);
                    dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
                    tv_name.append(" ").appendImageSpan("", new VerticalImageSpan(dr));
                } else
                {
                    Drawable dr = activity.getResources().getDrawable(R.drawable.my_male);
                    dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
                    tv_name.append(" ").appendImageSpan("", new VerticalImageSpan(dr));
                }
            }
            if ((roomInfo.rooms != null) && (roomInfo.rooms.size() > 0) && roomInfo.rooms.get(0).levelFlag == 1)
            {
                Drawable dr = activity.getResources().getDrawable(R.drawable.my_level);
                dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
                tv_name.append(" ").appendImageSpan("", new VerticalImageSpan(dr));
            }
            nameView.setVisibility(View.VISIBLE);
            nameView.setText(tv_name);
            loginView.setVisibility(View.GONE);
        } else
        {
            zoneView.setVisibility(View.GONE);
            loginView.setVisibility(View.VISIBLE);
            nameView.setVisibility(View.GONE);
            idView.setText("");
        }
        updateMoney();
        // user head icon
        String url = roomInfo.avatar;
        if (roomInfo.gender != null && roomInfo.gender.equals("female"))
        {
        }

        avatarView.loadImage(url, R.drawable.default_user_icon_square, FrescoConfig.ImageScale.DEFAULT_SCALE, FrescoConfig.ImageScale.DEFAULT_SCALE);
        // clear badge
        if (!bLogin)
        {
            unreadTotal = "";
            noticeType3 = "";
            noticeType8 = "";
            updateBadges();
            updateEntryStates();
        }
    }

    private void initCallbacks()
    {
        if (handler == null)
        {
            handler = new MessageHandler(new Handler.Callback()
            {
                @Override
                public boolean handleMessage(Message message)
                {
                    switch (message.what)
                    {
                        case 1:
                            if (handler != null)
                                handler.removeMessages(1);
                            handler.postDelayed(refreshTask, 300000L);// 5 minutes
                            break;
                    }
                    return false;
                }
            });
        }
        if (messageCallback == null)
        {
            messageCallback = new ApiCallback()
            {
                @Override
                public void onStart()
                {
                }

                @Override
                public void onFailure(int requestCode, String strJson)
                {

                }

                @Override
                public void onSuccess(String strUrl, JSONObject responseInfo)
                {
                    Logger.info(TAG, "getMessageUnRead");
                    if ((activity == null) || ((MiroRoTV) activity).isFinishing())
                        return;
                    CacheEntry entry = MessageParser.parseUnreadCounts(responseInfo);
                    if (entry.count == 0 && (null != entry.payload))
                    {
                        ((MiroRoTV) activity).refreshFragments();
                        badgeData = null; // the counts of this answer replace the last: a kind read since is left out of it
                        unreadTotal = followCount = recordCount = noticeType3 = noticeType5 = noticeType6 = noticeType7 = noticeType8 = noticeType9 = noticeType10 = noticeType11 = "";
                        com.jalvebex.miroro.view.fragment.mine.UnReadCenter.getInstance().getDynamicsUnRead().mReplyCount = com.jalvebex.miroro.view.fragment.mine.UnReadCenter.getInstance().getDynamicsUnRead().mLikeCount = 0;
                        updateBadges();
                        ArrayList<HomeBadgeData> list = (ArrayList<HomeBadgeData>) entry.payload;
                        HomeBadgeData item;
                        for (int i = 0; i < list.size(); i++)
                        {
                            item = list.get(i);
                            if (item.type.equals("1"))
                            {
                                badgeData = item;
                                int total = StringUtils.toInt(item.sysMessageCount) + StringUtils.toInt(item.subscriberCount) + StringUtils.toInt(item.replyCount) + StringUtils.toInt(item.upCount);
                                unreadTotal = (total) + "";
                                followCount = item.subscriberCount;
                                recordCount = item.replyCount;
                                com.jalvebex.miroro.view.fragment.mine.UnReadCenter.getInstance().getDynamicsUnRead().mReplyCount = StringUtils.toInt(item.replyCount);
                                com.jalvebex.miroro.view.fragment.mine.UnReadCenter.getInstance().getDynamicsUnRead().mLikeCount = StringUtils.toInt(item.upCount);
                                //应用到view
                                updateBadges();
                                ((MiroRoTV) activity).refreshFollow(item);
                            } else if (item.type.equals("3"))
                            {
                                noticeType3 = item.count;
                                updateBadges();
                            } else if (item.type.equals("2")) // type 2 is not handled here
                            {
                            } else if (item.type.equals("5"))
                            {
                                noticeType5 = item.count;
                                ((MiroRoTV) activity).refreshHome(item);
                            } else if (item.type.equals("6"))
                            {
                                noticeType6 = item.count;
                                ((MiroRoTV) activity).refreshHome(item);
                            } else if (item.type.equals("7"))
                            {
                                noticeType7 = item.count;
                                ((MiroRoTV) activity).refreshHome(item);
                            } else if (item.type.equals("8"))
                            {
                                noticeType8 = item.count;
                                ((MiroRoTV) activity).refreshFollow(item);
                            } else if (item.type.equals("9"))
                            {
                                noticeType9 = item.count;
                                ((MiroRoTV) activity).refreshHome(item);
                            } else if (item.type.equals("10"))
                            {
                                noticeType10 = item.count;
                                ((MiroRoTV) activity).refreshHome(item);
                            } else if (item.type.equals("11"))
                            {
                                noticeType11 = item.count;
                                ((MiroRoTV) activity).refreshHome(item);
                            }
                        }
                        updateEntryStates();
                    }
                }

            };
        }
        if (refreshTask == null)
        {
            refreshTask = new Runnable()
            {
                @Override
                public void run()
                {
                    if (DeviceUtils.isNetworkAvailable())
                        ApiClient.getInstance().requestUnreadMessages(messageCallback);
                    handler.postDelayed(refreshTask, 300000L);
                }
            };
        }
    }

    private void updateEntryStates()
    {
        if (!StringUtils.isBlank(unreadTotal) || !StringUtils.isBlank(noticeType3))
        {
            ((MiroRoTV) activity).updateTabIndicator(true, 3);
        } else
        {
            ((MiroRoTV) activity).updateTabIndicator(false, 3);
        }
        if (!StringUtils.isBlank(noticeType9) || !StringUtils.isBlank(noticeType10) || !StringUtils.isBlank(noticeType5) || !StringUtils.isBlank
                (noticeType6) || !StringUtils.isBlank(noticeType7) || !StringUtils
                    .isBlank(noticeType11))
        {
            ((MiroRoTV) activity).updateTabIndicator(true, 0);
        } else
        {
            ((MiroRoTV) activity).updateTabIndicator(false, 0);
        }
        if (!StringUtils.isBlank(noticeType8) || !StringUtils.isBlank
                (followCount) || !StringUtils.isBlank(recordCount))
        {
            ((MiroRoTV) activity).updateTabIndicator(true, 1);
        } else
        {
            ((MiroRoTV) activity).updateTabIndicator(false, 1);
        }
    }

    private void stopPolling()
    {
        if (handler != null && refreshTask != null)
            handler.removeCallbacks(refreshTask);
    }

    private void restartPolling()
    {
        if (handler != null && refreshTask != null)
        {
            handler.removeCallbacks(refreshTask);
            handler.post(refreshTask);
        }
    }

    public void updateMoney()
    {
        if (moneyView == null)
            return;
        Spanny moneyInfo = new Spanny();
        String strMoney = activity.getString(R.string.chushoumoney);
        strMoney += ": ";
        moneyInfo.append(strMoney);
        if (LoginManager.getInstance().isLoggedIn())
        {
            String balance = PrefsManager.getInstance().getPoint();
            if (balance != null && balance.length() > 0)
            {
                moneyInfo.append(balance);
            } else
            {
                moneyInfo.append(" 0 ");
            }
        } else
        {
            moneyInfo.append(" 0 ");
        }

        moneyView.setText(moneyInfo);
    }

    public void updateBadges()
    {
        if (messageBadge == null)
            return;
        boolean totalNull = StringUtils.isEmpty(unreadTotal);
        boolean contributeNull = StringUtils.isEmpty(noticeType3);

        if ((totalNull || unreadTotal.equals("0")) && (contributeNull || noticeType3.equals("0")))
        {
            messageBadge.hide();
            taskBadge.hide();
        } else
        {
            if (totalNull || unreadTotal.equals("0"))
            {
                messageBadge.hide();
            } else
                messageBadge.show();

            if (contributeNull || noticeType3.equals("0"))
            {
                taskBadge.hide();
            } else
            {
                taskBadge.show();
            }
        }
    }

    @Override
    protected void releaseView()
    {
        super.releaseView();

        if (handler != null)
        {
            handler.removeCallbacksAndMessages((Object) null);
            handler = null;
        }
        refreshTask = null;
        badgeData = null;
        messageCallback = null;
        messageBadgeIcon = null;
        messageBadge = null;
        taskBadge = null;
        taskBadgeIcon = null;
        nameView = null;
        loginView = null;
        idView = null;
        moneyView = null;
        avatarView = null;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.rl_user_basic_info:
                if (!DeviceUtils.isNetworkAvailable())
                {
                    Toast.makeText(this.getActivity(), this.getActivity().getString(R.string.s_no_available_network), Toast.LENGTH_SHORT).show();
                }
                LoginManager loginManager = LoginManager.getInstance();
                if (loginManager != null && loginManager.isLoggedIn())
                {
                    CategoryItem item = new CategoryItem();
                    String userId = LoginManager.getInstance().getUser().startTime + "";
                    item.targetKey = userId;
                    item.type = "5";
                    JSONObject jsonAppend = LoginHelper.buildJson("_fromView", "13");
                    LoginHelper.openItem(activity, item, jsonAppend);
                    EventTracker.onEvent(activity, "", null);
                }
                break;
            case R.id.tv_user_roomId:
            case R.id.tv_user_name:
            case R.id.user_zone: // fall through
            case R.id.user_login:
                String param = LoginHelper.buildJsonString("_fromView", "13", "_fromPos", "15");
                if (LoginHelper.checkLogin(activity, param))
                {
                    CategoryItem item = new CategoryItem();
                    String userId = LoginManager.getInstance().getUser().startTime + "";
                    item.targetKey = userId;
                    item.type = "5";
                    JSONObject jsonAppend = LoginHelper.buildJson("_fromView", "13");
                    LoginHelper.openItem(activity, item, jsonAppend);
                    EventTracker.onEvent(activity, "", null);
                }
                break;
            case R.id.iv_message:
                Navigator.openSystemMessage(activity, badgeData, 0);
                EventTracker.onEvent(activity, "", null);
                //统计
                Analytics.report("");
                break;
            case R.id.iv_head_icon:
                param = LoginHelper.buildJsonString("_fromView", "13");
                if (LoginHelper.checkLogin(activity, param))
                {
                    JSONObject jsonObject = new JSONObject();
                    try
                    {
                        jsonObject.put(Activity_Common.modeKey, Activity_Common.modeUserInfo);
                        jsonObject.put(Activity_Common.valueKey, LoginManager.getInstance().getUser().startTime + "");
                        jsonObject.put(Activity_Common.flagKey, false);
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(activity, Activity_Common.class);
                    intent.putExtra("mParameter", jsonObject.toString());
                    activity.startActivity(intent);
                    LoginHelper.applyTransition(activity, true);
                }
                break;
            case R.id.rl_recharge:
                param = LoginHelper.buildJsonString("_fromView", "13", "_fromPos", "19");
                if (LoginHelper.checkLogin(activity, param))
                {
                    String sUrl = ApiClient.buildUrl(4);
                    JSONObject jsonAppend = new JSONObject();
                    try
                    {
                        jsonAppend.put("_fromView", "13");// from mine in home
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    sUrl = LoginHelper.appendParams(sUrl, jsonAppend.toString());
                    Navigator.openH5(activity, sUrl, getString(R.string.str_ownmoney_title));
                    EventTracker.reportRecharge(activity, "13", true);
                    EventTracker.onEvent(activity, "", null);
                }
                break;
            case R.id.rl_my_task:
                param = LoginHelper.buildJsonString("_fromView", "13", "_fromPos", "20");
                if (LoginHelper.checkLogin(activity, param))
                {
                    // clear the task reminder
                    RoomInfo room = LoginManager.getInstance().getUser();
                    if (null != room)
                    {
                        room.taskRemind = "true";
                        LoginManager.getInstance().setUser(room);
                    }
                    ((MiroRoTV) activity).hideSignInAlert();
                    String url = ApiClient.buildUrl(1);
                    Navigator.openH5(activity, url, getString(R.string.str_sign));
                    EventTracker.onEvent(activity, "", null);
                }
                break;
            case R.id.rl_my_property:
                param = LoginHelper.buildJsonString("_fromView", "13", "_fromPos", "17");
                if (LoginHelper.checkLogin(activity, param))
                {
                    String sUrl = ApiClient.buildUrl(9);
                    Navigator.openH5(activity, sUrl, activity.getResources().getString(R.string.str_myprop));
                    EventTracker.onEvent(activity, "", null);
                }
                break;
            case R.id.rl_my_benefit:
                param = LoginHelper.buildJsonString("_fromView", "13", "_fromPos", "18");
                if (LoginHelper.checkLogin(activity, param))
                {
                    //go to my benefit
                    String sUrl = ApiClient.buildUrl(11);
                    Navigator.openH5(activity, sUrl, activity.getResources().getString(R.string.str_mybenefit));
                    EventTracker.onEvent(activity, "", null);
                }
                break;
            case R.id.rl_play_history:
                param = LoginHelper.buildJsonString("_fromView", "13", "_fromPos", "21");
                if (LoginHelper.checkLogin(activity, param))
                {
                    Navigator.openSingleFragment(activity, 1);
                    EventTracker.onEvent(activity, "", null);
                }
                break;
            case R.id.rl_my_video:
                param = LoginHelper.buildJsonString("_fromView", "13", "_fromPos", "22");
                if (LoginHelper.checkLogin(activity, param))
                {
                    Intent intent = new Intent(getActivity(), VideoManagerActivity.class);
                    startActivity(intent);
                    LoginHelper.applyTransition(activity, true);
                    EventTracker.onEvent(activity, "", null);
                }
                break;
            case R.id.rl_my_game:
                Navigator.openDownload(activity);
                EventTracker.onEvent(activity, "", null);
                break;
            case R.id.rl_my_setting:
                Intent intent = new Intent(activity, Activity_Settings.class);
                startActivity(intent);
                LoginHelper.applyTransition(activity, true);
                EventTracker.onEvent(activity, "", null);
                break;
            case R.id.rl_my_help:
                String sUrl = ApiClient.buildUrl(17);
                Navigator.openH5(activity, sUrl, activity.getResources().getString(R.string.str_settings_help));
                EventTracker.onEvent(activity, "", null);
                break;
        }
    }
}

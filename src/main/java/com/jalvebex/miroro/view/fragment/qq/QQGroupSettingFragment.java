package com.jalvebex.miroro.view.fragment.qq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.myhttp.api.TencentApi;
import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.toolkit.tencent.http.HttpResponse;
import com.jalvebex.miroro.toolkit.tencent.http.ResponseParser;
import com.jalvebex.miroro.toolkit.tencent.model.QQGroupInfo;
import com.jalvebex.miroro.view.activity.SingleFragmentWithoutTitleActivity;
import com.jalvebex.miroro.view.base.BaseFragment;

import org.json.JSONObject;

import tv.miroro.zues.utils.T;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.Resize;

/**
 * QQ群设置：群的信息，谁可以入群（存到服务器），群黑名单入口
 */
public class QQGroupSettingFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener {

    private QQGroupInfo group;
    private RadioGroup permissionGroup;

    public static QQGroupSettingFragment newInstance(QQGroupInfo group) {
        QQGroupSettingFragment fragment = new QQGroupSettingFragment();
        Bundle args = new Bundle();
        args.putParcelable("group", group);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        group = getArguments().getParcelable("group");
        View v = inflater.inflate(R.layout.fragment_qq_group_setting, container, false);
        v.findViewById(R.id.back_icon).setOnClickListener((view) -> ((Activity) mContext).finish());
        ((TextView) v.findViewById(R.id.tittle_name)).setText(R.string.qq_group_setting_title);
        ((FrescoThumbnailView) v.findViewById(R.id.iv_image)).loadImage(group.getGroupIcon(), R.drawable.default_user_icon, Resize.avatar.size, Resize.avatar.size);
        ((TextView) v.findViewById(R.id.tv_name)).setText(group.getGroupName());
        ((TextView) v.findViewById(R.id.tv_desc)).setText(getString(R.string.qq_group_members, group.getMemberCount(), group.getGroupMemo()));
        permissionGroup = (RadioGroup) v.findViewById(R.id.rg_permission);
        permissionGroup.check(radioOf(group.getPermission()));
        permissionGroup.setOnCheckedChangeListener(this);
        v.findViewById(R.id.tv_blacklist).setOnClickListener((view) -> startActivity(new Intent(mContext, SingleFragmentWithoutTitleActivity.class)
                .putExtra("type", SingleFragmentWithoutTitleActivity.QQ_BLACK_LIST)
                .putExtra("groupId", group.getGroupId())));
        return v;
    }

    private static int radioOf(int permission) {
        if (permission == QQGroupInfo.PERMISSION_NEED_CHECK) {
            return R.id.rb_need_check;
        }
        return permission == QQGroupInfo.PERMISSION_ALLOW_LOYALFANS ? R.id.rb_allow_loyalfans : R.id.rb_allow_anyone;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        final int permission;
        if (checkedId == R.id.rb_need_check) {
            permission = QQGroupInfo.PERMISSION_NEED_CHECK;
        } else if (checkedId == R.id.rb_allow_loyalfans) {
            permission = QQGroupInfo.PERMISSION_ALLOW_LOYALFANS;
        } else {
            permission = QQGroupInfo.PERMISSION_ALLOW_ANYONE;
        }
        if (permission == group.getPermission()) {
            return;
        }
        TencentApi.updatePermission(group.getGroupId(), permission, new ApiCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String body, JSONObject json) {
                HttpResponse<JSONObject> response = ResponseParser.parseObject(json);
                if (response.isSuccess()) {
                    group.setPermission(permission);
                    T.show(mContext, R.string.im_operate_success);
                } else {
                    onFailure(response.getCode(), response.getMessage());
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                T.show(mContext, errMsg);
                if (!isViewDestroyed()) { // back to the saved choice
                    permissionGroup.setOnCheckedChangeListener(null);
                    permissionGroup.check(radioOf(group.getPermission()));
                    permissionGroup.setOnCheckedChangeListener(QQGroupSettingFragment.this);
                }
            }
        });
    }
}

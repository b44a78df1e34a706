/*
 * Acts as a pass-through activity for VIEW intents that carry a URI. It checks the action, data,
 * scheme and host, forwards the URI under a custom action in a new task to
 * FullScreenChatNewActivity or PublicRoomActivity depending on the host, and then finishes. Every
 * other case simply finishes. If the activity is ever resumed a second time, it closes itself.
 */
package tv.miroro.record.ui.onlinelive;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import tv.miroro.record.ui.publicroom.PublicRoomActivity;

/**
 * 通过url跳转到指定界面
 */
public class SchemeActivity extends Activity {

    //是否第一次进入
    private boolean firstLaunch = true;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // compareTo returning 0 means the action string equals ACTION_VIEW; a missing intent or
        // action just closes the activity.
        if(intent == null || intent.getAction() == null || intent.getAction().compareTo(Intent.ACTION_VIEW) !=0){
            finish();
        }else{
            Uri uri = intent.getData();
            if(uri == null){
                finish();
            }else{
                String scheme = uri.getScheme();
                // The scheme passes when it occurs as a substring of the literal, not by equality.
                if(scheme == null || !"chushoutvrec://".contains(scheme)){
                    finish();
                }else{
                    String host = uri.getHost();
                    if (TextUtils.isEmpty(host)) {
                        finish();
                    } else {
                        // The host picks the target; both targets get the same action and the full
                        // URI as data, and the room target also gets role 0.
                        if (host.equals("tvRespQAuthLive")) {
                            Intent push = new Intent(this, FullScreenChatNewActivity.class);
                            push.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            push.setAction("com.jalvebex.miroro.lu.ACTION_TVRESPQAUTH");
                            push.setData(uri);
                            startActivity(push);
                            finish();
                        }else if (host.equals("tvRespQAuthRoom")) {
                            final Intent i = new Intent(this, PublicRoomActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.setAction("com.jalvebex.miroro.lu.ACTION_TVRESPQAUTH");
                            i.setData(uri);
                            i.putExtra("role",0);
                            startActivity(i);
                            finish();
                        } else {
                            finish();
                        }
                    }
                }
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        //非首次显示时直接关闭
        if(firstLaunch){
            firstLaunch = false;
        }else{
            finish();
        }
    }
}

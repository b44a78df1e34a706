/*
 * Hosts a NetDiagnoseFragment under a plain title bar and lets that fragment consume Back before
 * the activity does. initData adds the fragment to fragment_container. initListeners sets the
 * title and sends the back icon through onBackPressed, so the icon and the hardware key take the
 * same path.
 */
package com.jalvebex.miroro.view.activity;

import android.view.View;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.view.base.BaseActivity;
import com.jalvebex.miroro.view.fragment.setting.NetDiagnoseFragment;

public class NetDiagnoseActivity extends BaseActivity {

    private NetDiagnoseFragment netDiagnoseFragment;

    @Override
    public void initListeners() {
        // These title-bar views exist only once the layout from initView has been set.
        TextView titleTv = (TextView) findViewById(tv.miroro.gaea.R.id.tittle_name);
        titleTv.setText(R.string.str_net_diagnose);
        findViewById(tv.miroro.play.R.id.back_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The fragment's onBackPressed returns true when it handled Back itself. The activity
        // finishes normally only if it did not, or if initData has not created it yet.
        if (netDiagnoseFragment == null || !netDiagnoseFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_single_fragment_with_title);
    }

    @Override
    public void initData() {
        netDiagnoseFragment = new NetDiagnoseFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fragment_container, netDiagnoseFragment, "netdiagnose")
                .commit();
    }
}

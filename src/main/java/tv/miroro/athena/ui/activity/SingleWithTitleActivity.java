/*
 * Generic titled screen whose title and content fragment are chosen by the "type" intent extra;
 * only the country-code selection type is handled. type is read in initView and used in initData
 * to set the title and add the fragment.
 */
package tv.miroro.athena.ui.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import tv.miroro.athena.R;
import tv.miroro.athena.ui.base.IMBaseActivity;
import tv.miroro.athena.ui.fragment.ImSelectCountryCodeFragment;

/**
 * 单页标题Activity
 */
public class SingleWithTitleActivity extends IMBaseActivity {

    /**
     * 选择国际冠号
     */
    public static final int TYPE_SELECT_COUNTRY_CODE = 1;

    private TextView titleView;
    private int type;
    private String name;

    
    @Override
    public void initView() {
        Intent intent = getIntent();
        if (intent != null) {
            // Defaults to -1 when absent, which leaves the title unset and the content empty.
            type = intent.getIntExtra("type", -1);
            name = intent.getStringExtra("name");
        }

        setContentView(R.layout.im_activity_single_with_title);
        findViewById(R.id.im_back_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving through the back icon reports RESULT_CANCELED to the caller.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        titleView = (TextView) findViewById(R.id.im_tittle_name);
    }

    @Override
    public void initData() {
        if (type == TYPE_SELECT_COUNTRY_CODE) {
            titleView.setText(R.string.im_str_select_county_code);
        }

        Fragment fragment = null;
        // Unmatched types leave fragment null, so nothing is added.
        switch (type) {
            case TYPE_SELECT_COUNTRY_CODE:
                fragment = createCountryCodeFragment();
                break;
            default:
                break;
        }

        if (fragment != null) {
            // The fragment fills the im_content container below the title bar.
            getSupportFragmentManager().beginTransaction().add(R.id.im_content, fragment).commit();
        }
    }

    private Fragment createCountryCodeFragment() {
        return ImSelectCountryCodeFragment.newInstance();
    }
}

package com.jalvebex.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.jalvebex.miroro.R;

/**
 * Shenzhoufu card entry for the order in extra "bill": returns the card number, password and
 * card type to PayActivity, which submits them.
 */
public class ShenzhouPayDlg extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_shenzhou_pay);
        final EditText sn = (EditText) findViewById(R.id.et_card_sn);
        final EditText pass = (EditText) findViewById(R.id.et_card_pass);
        findViewById(R.id.btn_card_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(sn.getText()) || TextUtils.isEmpty(pass.getText())) {
                    return;
                }
                Intent data = new Intent();
                data.putExtra("strsn", sn.getText().toString());
                data.putExtra("strpass", pass.getText().toString());
                data.putExtra("strtype", "0");
                data.putExtra("bill", getIntent().getStringExtra("bill"));
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}

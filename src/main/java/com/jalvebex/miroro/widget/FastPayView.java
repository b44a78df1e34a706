/*
 * Composite view that inflates its payment layout into itself and keeps references to three text
 * views and a commit button.
 */
package com.jalvebex.miroro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.miroro.R;

public class FastPayView extends RelativeLayout {
    private Context context;

    private TextView lastOverView;
    private TextView chargeModeView;
    private TextView chargeTypeView;
    private Button commitButton;

    public FastPayView(Context context) {
        this(context, null);
    }

    public FastPayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain here, so initViews runs exactly once whether the view is
     * made in code or from XML.
     */
    public FastPayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        // Attaching to this view makes the layout its child, so the lookups below find the inner
        // views.
        View view = LayoutInflater.from(context).inflate(R.layout.view_fast_pay, this, true);
        lastOverView = (TextView) view.findViewById(R.id.tv_lastover);
        chargeModeView = (TextView) view.findViewById(R.id.tv_charge_mode);
        chargeTypeView = (TextView) view.findViewById(R.id.tv_charge_type);
        commitButton = (Button) view.findViewById(R.id.btn_commit_charge);
    }


    public void show() {

    }
}

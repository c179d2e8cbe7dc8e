/*
 * Recharge screen showing the current balance, a field for the amount to add, and a label that
 * opens DiscountCodeActivity. onCreate inflates the layout and wires the back bar, that label and
 * the confirm button to a single onClick. onClick drops fast repeat taps and then dispatches on
 * the view id.
 */
package com.norrorix.mv.store.a.advert;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.utils.Util;
import com.umeng.analytics.MobclickAgent;

/**
 * 充值
 */
public class RechargeActivity extends Activity implements View.OnClickListener {
    private RelativeLayout back_view;
    private TextView title_text;
    /**
     * This TextView is clickable: addEventListener registers it with onClick, so it acts as a link
     * to the discount code screen.
     */
    private TextView disCodeTextView;

    private TextView existmoneyCountTextView;
    private EditText recharmoneyCountEditText;

    private Button next_buttonF;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        initUI();
        addEventListener();
    }

    private void initUI() {
        back_view = (RelativeLayout) findViewById(R.id.back_view);
        title_text = (TextView) findViewById(R.id.title_text);
        title_text.setText(R.string.rechargedetail);

        existmoneyCountTextView = (TextView) findViewById(R.id.existmoneyCountTextView);
        disCodeTextView = (TextView) findViewById(R.id.disCodeTextView);
        recharmoneyCountEditText = (EditText) findViewById(R.id.recharmoneyCountEditText);

        next_buttonF = (Button) findViewById(R.id.next_buttonF);
    }

    /**
     * Every listener here is this activity, so each new clickable view also needs a case in
     * onClick's switch.
     */
    private void addEventListener() {
        back_view.setOnClickListener(this);
        disCodeTextView.setOnClickListener(this);
        next_buttonF.setOnClickListener(this);
    }

    /**
     * MobclickAgent.onResume and onPause bracket the time this screen is in the foreground for the
     * analytics library.
     */
    protected void onResume() {
        MobclickAgent.onResume(this);
        super.onResume();
    }

    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        if (Util.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.back_view:
                finish();
                break;
            case R.id.disCodeTextView:
                // Opened with startActivity rather than startActivityForResult, so no result comes
                // back to this screen from that activity. This screen stays underneath it on the
                // back stack.
                startActivity(new Intent(this, DiscountCodeActivity.class));
                break;
            case R.id.next_buttonF:
                break;
        }
    }

}

/*
 * Screen where the user types a discount code. onCreate inflates the layout, then initUI looks up
 * the views and addEventListener sends the back bar and the confirm button to the one onClick
 * handler. The back bar closes the screen. The confirm button reads the typed text and shows a
 * toast when it is empty.
 */
package com.norrorix.mv.store.a.advert;

import android.app.Activity;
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
 * 优惠码
 */
public class DiscountCodeActivity extends Activity implements View.OnClickListener {
    private RelativeLayout back_view;
    private TextView title_text;
    private EditText disCodeEditText;
    private Button next_buttonF;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discountcode);
        initUI();
        addEventListener();
    }

    private void initUI() {
        back_view = (RelativeLayout) findViewById(R.id.back_view);
        title_text = (TextView) findViewById(R.id.title_text);
        title_text.setText(R.string.discount_code);

        disCodeEditText = (EditText) findViewById(R.id.disCodeEditText);

        next_buttonF = (Button) findViewById(R.id.next_buttonF);
    }

    /**
     * Both listeners are this activity, so onClick tells the two views apart by id. initUI must
     * run first, or these fields are still null.
     */
    private void addEventListener() {
        back_view.setOnClickListener(this);
        next_buttonF.setOnClickListener(this);
    }

    /**
     * MobclickAgent.onResume is paired with onPause below, so the analytics library sees where
     * each visit to this screen starts and ends.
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
        // A tap that Util.isFastDoubleClick reports as a fast repeat is dropped before the view id is
        // checked, so a double tap cannot run finish or the check twice.
        if (Util.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.back_view:
                finish();
                break;
            case R.id.next_buttonF:
                String disCode = disCodeEditText.getText().toString();
                // Only an empty string is rejected here. The text is not trimmed, so a single
                // space passes this check.
                if (disCode.length() == 0) {
                    Util.toastMessage(this, "请填写优惠码!");
                    break;
                }
                break;
        }
    }
}

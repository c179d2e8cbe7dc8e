/*
 * Detail screen for a piece of material that only sets the "details" title and wires the back
 * view, whose click finishes the activity. The rest of the page comes from the layout. onResume
 * and onPause forward to MobclickAgent so analytics sessions are recorded for this page.
 */
package com.norrorix.mv.store.a.advert;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 素材详情
 */
public class FodderDetailActivity extends Activity implements View.OnClickListener {
    private RelativeLayout back_view;
    private TextView title_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fodderdetail);
        back_view = (RelativeLayout) findViewById(R.id.back_view);
        title_text = (TextView) findViewById(R.id.title_text);
        title_text.setText(R.string.details);
        back_view.setOnClickListener(this);
    }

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
        // Only back_view has this listener, so every other id is ignored.
        if (v.getId() == R.id.back_view) {
            finish();
        }
    }
}

package com.norrorix.mv.store.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.utils.WebViewUtil;

/**
 * 网页界面：显示附加的"url"，标题为"curActivityName"
 */
public class WebUrlActivity extends Activity implements View.OnClickListener {

	/**
	 * 打开网页，标题取自字符串资源
	 */
	public static void Goto(Context context, int titleId, String url) {
		Intent intent = new Intent(context, WebUrlActivity.class);
		intent.putExtra("curActivityName", context.getString(titleId));
		intent.putExtra("url", url);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_url);
		((TextView) findViewById(R.id.title_text)).setText(getIntent().getStringExtra("curActivityName"));
		findViewById(R.id.back_view).setOnClickListener(this);
		WebViewUtil webViewUtil = new WebViewUtil(this);
		webViewUtil.intoView((RelativeLayout) findViewById(R.id.rl_web), new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		webViewUtil.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_view) {
			onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}

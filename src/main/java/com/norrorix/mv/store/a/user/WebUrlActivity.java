/*
 * Shows a web page inside the app. Goto packs the resolved title text and the URL into the intent;
 * onCreate reads them back, places a WebViewUtil view into the rl_web container at full width and
 * height, and loads the URL. Entering goes through Util.openActivity and leaving through
 * Util.closeActivity, so both directions use the same helper pair.
 */
package com.norrorix.mv.store.a.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.WebViewUtil;

/**
 * 网页界面：标题取 "curActivityName"，网页地址取 "url"
 */
public class WebUrlActivity extends Activity implements View.OnClickListener {

	private RelativeLayout mBack_View, mWeb_View;
	private TextView mTitle_Text;
	private WebViewUtil mWebViewUtil;

	/**
	 * 打开网页界面
	 */
	public static void Goto(Context context, int titleRes, String url) {
		Intent intent = new Intent(context, WebUrlActivity.class);
		// The resource id is turned into text here, so the extra already holds the title string
		// onCreate shows.
		intent.putExtra("curActivityName", context.getString(titleRes));
		intent.putExtra("url", url);
		context.startActivity(intent);
		// Called after startActivity with the same context.
		Util.openActivity(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weburl);
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		mTitle_Text = (TextView) findViewById(R.id.title_text);
		mWeb_View = (RelativeLayout) findViewById(R.id.rl_web);
		mTitle_Text.setText(getIntent().getStringExtra("curActivityName"));
		mBack_View.setOnClickListener(this);
		mWebViewUtil = new WebViewUtil(this);
		// The web view is put into its container before loadUrl is called on it.
		mWebViewUtil.intoView(mWeb_View, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		mWebViewUtil.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_view) {
			onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		// Back key and back view both leave through Util.closeActivity instead of a plain finish.
		Util.closeActivity(this);
	}
}

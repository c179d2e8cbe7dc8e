/*
 * Shows a community theme's intro page: cover image, title, description and community rules, all
 * taken from the CommunityDetailTopInfo passed as the info extra. onCreate reads that extra and
 * the image options, fills the views once, and registers click listeners for back and the follow
 * image.
 */
package com.norrorix.mv.store.a.community;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.community.CommunityDetailTopInfo;
import com.norrorix.mv.store.cache.ImageLoadUtil;
import com.norrorix.mv.store.utils.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.umeng.analytics.MobclickAgent;

public class CommunityDetailIntroActivity extends Activity implements OnClickListener{
	// 头部导航栏
	private RelativeLayout back_view;
	private TextView title_text;
	// 主题名
	private TextView titleTextView;
	private TextView introTextView;
	// 社区规范
	private TextView regulationTextView;
	private ImageView headImageView,concernImageView;
	/**
	 * Comes from the launching intent's info extra; initUI reads its fields directly, so the extra
	 * must be present.
	 */
	private CommunityDetailTopInfo info;
	private DisplayImageOptions options;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_detailintro);
		this.getIntentData();
		this.initUI();
		this.addEventListener();
	}
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
	private void getIntentData() {
		info = (CommunityDetailTopInfo) getIntent().getSerializableExtra("info");
		options = ImageLoadUtil.getIntance().initImgOptinos(R.drawable.circleimage, true, true, false, ImageScaleType.IN_SAMPLE_INT, 0);
	}
	private void initUI() {
		back_view = (RelativeLayout)findViewById(R.id.back_view);
		title_text = (TextView)findViewById(R.id.title_text);
		title_text.setText(R.string.jm_community_norms_str);
		headImageView = (ImageView) findViewById(R.id.headImageView);
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		introTextView = (TextView) findViewById(R.id.introTextView);
		regulationTextView = (TextView) findViewById(R.id.regulationTextView);
		concernImageView = (ImageView) findViewById(R.id.concernImageView);
        // An empty cover URL makes the image loader load a bundled drawable through its drawable
        // scheme instead of a network address.
        if(info.themecoverimg.length() == 0){
            ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.DRAWABLE.wrap("2130837593"), headImageView,options);
        }else{
            ImageLoader.getInstance().displayImage(info.themecoverimg,headImageView, options);
        }
		titleTextView.setText(info.themetitle);
		if(info.themetitle.length() == 0){
			titleTextView.setVisibility(View.GONE);
		}
		// An empty title or description hides its view.
		introTextView.setText(info.themedescription);
		if(info.themedescription.length() == 0){
			introTextView.setVisibility(View.GONE);
		}
		// Empty rules fall back to the fixed heading text.
		regulationTextView.setText(info.themeregulation.length() == 0 ? "社区规范":info.themeregulation);

	}

	private void addEventListener() {
		back_view.setOnClickListener(this);
		concernImageView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Taps that come too soon after the previous one are ignored.
		if(Util.isFastDoubleClick()){
			return;
		}
		// Only back is handled; a tap on the follow image reaches the default branch and does
		// nothing.
		switch (v.getId()) {
		case R.id.back_view:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
	}

}

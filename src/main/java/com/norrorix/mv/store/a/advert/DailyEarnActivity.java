/*
 * Shows daily earnings and balance figures in a scroll view and links to more-data, recharge and
 * cash-out screens. onCreate binds the labels, wires the clicks and calls getData, which hides the
 * content, shows the spinner and starts MyThread. The more link opens CaseAndInComeActivity
 * without a type extra, so that screen uses its data-details title. Recharge goes to AlipyActivity
 * and cash-out to PayPalInfoActivity. MobclickAgent is told of each resume and pause so that Umeng
 * analytics can track the page.
 */
package com.norrorix.mv.store.a.advert;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.alipay.AlipyActivity;
import com.norrorix.mv.store.utils.Util;
import com.umeng.analytics.MobclickAgent;

/**
 * @Description: 每日收益
 */
public class DailyEarnActivity extends Activity implements View.OnClickListener {

	private RelativeLayout back_view;
	private TextView title_text;
	private ScrollView scrollView;
	private TextView earnCountTextView; // 今日收益
	private TextView balCountTextView; // 余额
	private TextView moreTextView; // 更多数据
	private TextView repeatCountTextView; //今日复播
	private TextView repeatCumulaNumTextView; //累计复播
	private TextView repeatDailyEarnTextView; //今日复播收益
	private TextView watchCountTextView; //今日观看
	private TextView watchCumulaNumTextView; //累计观看
	private TextView watchDailyEarnTextView; //今日观看收益
	private TextView clickCountTextView; //今日点击
	private TextView clickCumulaNumTextView; //累计点击
	private TextView clickDailyEarnTextView; //今日点击收益
	private TextView magicRechargeTextView; // 魔优币充值
	private TextView bringCashTextView; //提现
	private RelativeLayout load_view;
	private AnimationDrawable animationDrawable;
	private ImageView reload_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dailyearn);
		initUI();
		addEventListener();
		// Like AdEntryActivity, this loads on every creation, including after recreation.
		getData();

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void getData() {
		// INVISIBLE keeps the scroll view's layout in place while the loader covers it, and the
		// reload button is hidden for the whole load.
		scrollView.setVisibility(View.INVISIBLE);
		load_view.setVisibility(View.VISIBLE);
		reload_btn.setVisibility(View.GONE);
		animationDrawable.start();
		new MyThread().start();
	}
	
	private void initUI() {
		back_view = (RelativeLayout) findViewById(R.id.back_view);
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText(R.string.dailyearn);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		
		earnCountTextView = (TextView) findViewById(R.id.earnCountTextView);
		balCountTextView =  (TextView) findViewById(R.id.balCountTextView);
		moreTextView = (TextView) findViewById(R.id.moreTextView);
		repeatCountTextView = (TextView) findViewById(R.id.repeatCountTextView);
		repeatCumulaNumTextView = (TextView) findViewById(R.id.repeatCumulaNumTextView);
		repeatDailyEarnTextView = (TextView) findViewById(R.id.repeatDailyEarnTextView);
		watchCountTextView = (TextView) findViewById(R.id.watchCountTextView);
		watchCumulaNumTextView = (TextView) findViewById(R.id.watchCumulaNumTextView);
		watchDailyEarnTextView = (TextView) findViewById(R.id.watchDailyEarnTextView);
		magicRechargeTextView = (TextView) findViewById(R.id.magicRechargeTextView);
		bringCashTextView = (TextView) findViewById(R.id.bringCashTextView);
		load_view = (RelativeLayout) findViewById(R.id.load_view);
		reload_btn = (ImageView) findViewById(R.id.reload_btn);
		// The loading image's drawable must be an AnimationDrawable for this cast to succeed;
		// getData then starts it.
		animationDrawable = (AnimationDrawable) ((ImageView) findViewById(R.id.loadImage)).getDrawable();
	}

	private void addEventListener() {
		back_view.setOnClickListener(this);
		moreTextView.setOnClickListener(this);
		magicRechargeTextView.setOnClickListener(this);
		bringCashTextView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A tap for which Util.isFastDoubleClick() returns true leaves the screen untouched.
		if (Util.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.back_view:
			finish();
			break;
		case R.id.moreTextView:
			// No type extra is put here, so CaseAndInComeActivity reads its default of 0.
			startActivity(new Intent(this, CaseAndInComeActivity.class));
			break;
		case R.id.magicRechargeTextView:
			Intent intent = new Intent(this,AlipyActivity.class);
			startActivity(intent);
			break;
		case R.id.bringCashTextView:
			Intent paypalintent = new Intent(this,PayPalInfoActivity.class);
			startActivity(paypalintent);
			break;
		}
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	class MyThread extends Thread {
		public void run() {
			super.run();
		}

	} 

}

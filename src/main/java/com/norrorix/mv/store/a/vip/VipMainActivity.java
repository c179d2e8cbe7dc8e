/*
 * Shows the logged-in user's VIP status and links to the recharge screen. onCreate binds the views
 * and click handlers, then setData reads the user from UserDao. When mTotalTime is 0 the screen
 * shows an open-VIP prompt; when it is positive it shows a member card with avatar, level,
 * remaining days and a greeting. The static intance field is set in initUI and cleared in
 * onDestroy, so VipRechargeActivity can call setData on this live screen after a payment. Leaving
 * the screen uses a slide-right animation that mirrors the slide-left used to open recharge.
 */
package com.norrorix.mv.store.a.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.UserInfo;
import com.norrorix.mv.store.cache.ImageLoadUtil;
import com.norrorix.mv.store.db.UserDao;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.date.RelativeDateFormat;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

public class VipMainActivity extends Activity implements View.OnClickListener{

	/**
	 * Holds the live instance from initUI until onDestroy, so callers must null-check it before
	 * calling setData.
	 */
	public static VipMainActivity intance = null;
	private RelativeLayout back_view;
	private ImageView vip_image,recharge_image,user_image;
	private TextView vip_text,username_text,viplevel_text,vipyear_text,limitday_text,freedom_text;
	private LinearLayout recharge_view,renew_view;
	/**
	 * Replaced wholesale by setData; this empty object only stands until then.
	 */
	private UserInfo userInfo = new UserInfo();
	private DisplayImageOptions userOptions;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vipmain);
		initUI();
		addEventListener();
		// setData must run after initUI because it writes to the views that initUI looks up.
		setData();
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		intance = null;
	}

	private void initUI() {
		intance = this;
		// Options with the circular placeholder drawable, built once and reused for the avatar
		// load in setData.
		userOptions = ImageLoadUtil.getIntance().initImgOptinos(R.drawable.circleimage, true, true, false, ImageScaleType.IN_SAMPLE_INT, 0);
		back_view = (RelativeLayout)findViewById(R.id.back_view);
		((TextView)findViewById(R.id.title_text)).setText(R.string.jm_my_vip_str);
		vip_image = (ImageView)findViewById(R.id.vip_image);
		vip_text = (TextView)findViewById(R.id.vip_text);
		recharge_view = (LinearLayout)findViewById(R.id.recharge_view);
		recharge_image = (ImageView)findViewById(R.id.rechare_image);
		renew_view = (LinearLayout)findViewById(R.id.renew_view);
		user_image = (ImageView)findViewById(R.id.user_image);
		username_text = (TextView)findViewById(R.id.username_text);
		viplevel_text = (TextView)findViewById(R.id.viplevel_text);
		vipyear_text = (TextView)findViewById(R.id.vipyear_text);
		limitday_text = (TextView)findViewById(R.id.limitday_text);
		freedom_text = (TextView)findViewById(R.id.freedom_text);
	}
	
	private void addEventListener() {
		back_view.setOnClickListener(this);
		recharge_view.setOnClickListener(this);
	}
	
	/**
	 * Public so the recharge screen can re-run it after a purchase. The visibility lines treat
	 * only 0 as non-member, but the card fields are filled only for totals above 0, so a negative
	 * total shows the renewal panel with unfilled fields.
	 */
	public void setData() {
		userInfo = UserDao.getInstan(this).getUserByUserId(Util.getLoginUserId(this));
		vip_image.setVisibility(userInfo.mTotalTime == 0 ? View.VISIBLE : View.GONE);
		vip_text.setVisibility(userInfo.mTotalTime == 0 ? View.VISIBLE : View.GONE);
		recharge_image.setBackgroundResource(userInfo.mTotalTime == 0 ? R.drawable.ic_openvip : R.drawable.ic_vip_renew);
		renew_view.setVisibility(userInfo.mTotalTime == 0 ? View.GONE : View.VISIBLE);
		if (userInfo.mTotalTime > 0) {
			// Skips an empty address and one ending in a slash, leaving the image view as the
			// layout set it.
			if (!userInfo.mAvatarImage.endsWith("/") && userInfo.mAvatarImage.length() > 0) {
				ImageLoader.getInstance().displayImage(userInfo.mAvatarImage, user_image, userOptions);
			}
			username_text.setText(userInfo.mName);
			// Integer division gives one level per 12 units: 11 gives "VIP 1", 12 gives "VIP 2",
			// 30 gives "VIP 3".
			viplevel_text.setText("VIP "+(userInfo.mTotalTime / 12 + 1));
			vipyear_text.setVisibility(userInfo.mTotalTime < 12 ? View.GONE : View.VISIBLE);
			limitday_text.setText(RelativeDateFormat.daysBetween(userInfo.mDeadLine));
			// The name is HTML-escaped so characters such as < or & in it are shown literally
			// rather than parsed as markup by Html.fromHtml.
			String str = "<font color='#000'>尊敬的</font><font color='#f51034'> "+ TextUtils.htmlEncode(username_text.getText().toString())+ "</font> ， <font color= '#000'>您现在享受以下特权</font>";
			freedom_text.setText(Html.fromHtml(str));
		}
	}
	
	@Override
	public void onClick(View v) {
		// Rapid repeated taps are dropped, so one tap cannot open the recharge screen twice.
		if (!Util.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.back_view:
				onBackPressed();
				break;

			case R.id.recharge_view:
				startActivity(new Intent(this,VipRechargeActivity.class));
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;

			default:
				break;
			}
		}

	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}

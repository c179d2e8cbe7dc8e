/*
 * Shows the entry tiles of the social section and, when no user id is stored yet, runs a login
 * step before revealing them. getData hides the content, starts the loading animation and launches
 * RegisterAndLoginThread with this activity as its LoginCustomFilter; loginSuccessful then rereads
 * the stored id and shows either the content or the reload button. Tile clicks are debounced and
 * mostly open SocialMainShowActivity with a type code and a title extra. Back needs two presses
 * within 1500 ms: the first arms mIsExit and posts message 13, which disarms it; the second
 * finishes the parent activity and this one.
 */
package com.norrorix.mv.store.a.group;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.user.UserFriendsActivity;
import com.norrorix.mv.store.myui.user.UpdateUserInfoDialog;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.commom.RegisterAndLoginThread;
import com.norrorix.mv.store.utils.customfilter.LoginCustomFilter;
import com.norrorix.mv.store.view.toast.AppMsg;
import com.umeng.analytics.MobclickAgent;

public class SocialCircleActivity extends Activity implements View.OnClickListener,LoginCustomFilter{
	 private LinearLayout mContact_View;//通讯录
	 private LinearLayout mGroup_View;//群
	 private LinearLayout mSingleFriend_View; //单身交友
	 private LinearLayout mNearPerson_View;//附近的人
	 private LinearLayout mCityWide_View;//同城
	 private LinearLayout mFishionMan_View;//达人
	 private LinearLayout mSingle_View;//单身查询
	 /**
	  * 0 means no logged-in user; getData and loginSuccessful both branch on this value.
	  */
	 private int mLoginUid;
	 private AnimationDrawable mAnimationDrawable;
	 private ImageView mReload_Btn;
	 private RelativeLayout mLoad_View;
	 private RelativeLayout mSearch_View;
	 private ScrollView mScroll_View;
	 
	 /**
	  * True only during the 1500 ms window after a first back press; a second press inside it
	  * exits.
	  */
	 private boolean mIsExit = false;
	 private AppMsg mAppMsg = null;
	 /**
	  * Created on the main thread, so message 13 from onBackPressed clears the flag there; no
	  * other message code is handled.
	  */
	 private Handler mHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case 13://退出
					mIsExit = false;
					break;
				}
			}};
	 
	 @Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_socialcircle);
			getIntentData();
			initUI();
			addEventListener();
			// Login check runs only on a fresh start, not when the activity is recreated from
			// saved state.
			if(savedInstanceState == null){
			getData();
			}
		}
		
		
  
	    @Override
		protected void onResume() {
			super.onResume();
			 //采用activity页面统计
	        MobclickAgent.onResume(this);
		}
  
	    @Override
		protected void onPause() {
			super.onPause();
			 //采用activity页面统计
	        MobclickAgent.onPause(this);
		}
	  
		private void getIntentData(){
			mLoginUid = Util.getLoginUserId(SocialCircleActivity.this);
	    }
		
		//获取数据
		private void getData(){
			// With a stored id nothing is loaded and the views keep their layout state; the reload
			// button also comes here, which is why it is hidden again.
			if(mLoginUid==0){
				mSearch_View.setVisibility(View.GONE);
				mScroll_View.setVisibility(View.GONE);
				mLoad_View.setVisibility(View.VISIBLE);
				mReload_Btn.setVisibility(View.GONE);
				// Guard keeps a reload press from restarting an animation that is already running.
				if(!mAnimationDrawable.isRunning()){
					mAnimationDrawable.start();
				}
				// This activity is passed as the callback; loginSuccessful rereads the stored id
				// rather than trusting the call, so a still-zero id is handled as a failed login.
				new RegisterAndLoginThread(SocialCircleActivity.this,this).start();
			}
		}
		
		@Override
		public void loginSuccessful() {
		   // The login thread may have stored a new id, so the field is refreshed before deciding
		   // what to show.
		   mLoginUid = Util.getLoginUserId(SocialCircleActivity.this);
			mLoad_View.setVisibility(View.GONE);
			if(mAnimationDrawable.isRunning()){
				mAnimationDrawable.stop();
			}
			// Still no user: show the network toast and the reload button, and keep the tiles
			// hidden.
			if(mLoginUid==0){
				Util.toastMessage(SocialCircleActivity.this, R.string.jm_net_is_not_connect_str);
				mReload_Btn.setVisibility(View.VISIBLE);
			}else{
				mSearch_View.setVisibility(View.VISIBLE);
				mScroll_View.setVisibility(View.VISIBLE);
			}
		 }
  

		private void initUI(){
			((TextView)findViewById(R.id.title_text)).setText(R.string.jm_group_str);
			mScroll_View = (ScrollView) findViewById(R.id.scrollView);
			mSearch_View = (RelativeLayout) findViewById(R.id.search_view);
			mContact_View = (LinearLayout) findViewById(R.id.contacelayout);
			mGroup_View = (LinearLayout) findViewById(R.id.grouplayout);
			mSingleFriend_View = (LinearLayout) findViewById(R.id.singlefriendslayout);
			mNearPerson_View = (LinearLayout) findViewById(R.id.nearpersonlayout);
			mCityWide_View = (LinearLayout) findViewById(R.id.citywidelayout);
			mFishionMan_View = (LinearLayout) findViewById(R.id.fishionmanlayout);
			mSingle_View = (LinearLayout) findViewById(R.id.singlelayout);
			mLoad_View = (RelativeLayout) findViewById(R.id.load_view);
			// The loadImage drawable must be an AnimationDrawable or this cast throws.
			mAnimationDrawable = (AnimationDrawable)((ImageView)findViewById(R.id.loadImage)).getDrawable();
			mReload_Btn = (ImageView) findViewById(R.id.reload_btn);
	    }
		
		private void addEventListener(){
			mSearch_View.setOnClickListener(this);
			mContact_View.setOnClickListener(this);
			mGroup_View.setOnClickListener(this);
			mSingleFriend_View.setOnClickListener(this);
			mNearPerson_View.setOnClickListener(this);
			mCityWide_View.setOnClickListener(this);
			mFishionMan_View.setOnClickListener(this);
			mSingle_View.setOnClickListener(this);
			mReload_Btn.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// The fast-click guard covers every target here, including reload, so rapid taps
			// cannot open two screens.
			if(!Util.isFastDoubleClick()){
			Intent intent = null;
			switch (v.getId()) {
			case R.id.search_view:
				intent = new Intent(SocialCircleActivity.this,SearchUserActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.contacelayout:
				intent = new Intent(SocialCircleActivity.this,UserFriendsActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.grouplayout:
				intent = new Intent(SocialCircleActivity.this,GroupMainActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.singlefriendslayout:
				intent = new Intent(SocialCircleActivity.this,SocialMainShowActivity.class);
				// Type codes 1 to 5 choose which listing SocialMainShowActivity requests;
				// curActivityName becomes its title.
				intent.putExtra("type", 1);
				intent.putExtra("curActivityName", "单身交友");
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.nearpersonlayout:
				intent = new Intent(SocialCircleActivity.this,SocialMainShowActivity.class);
				intent.putExtra("type", 2);
				intent.putExtra("curActivityName", "附近的人");
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.citywidelayout:
				// If checkInfo fails, the profile-update prompt is shown instead and the listing
				// is not opened.
				if(!UpdateUserInfoDialog.getIntance().checkInfo(SocialCircleActivity.this)){
					UpdateUserInfoDialog.getIntance().takeToUpdateInfo(SocialCircleActivity.this);
				 }else{
						intent = new Intent(SocialCircleActivity.this,SocialMainShowActivity.class);
						intent.putExtra("type", 3);
						intent.putExtra("curActivityName", "同城");
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
				break;
			case R.id.fishionmanlayout:
				intent = new Intent(SocialCircleActivity.this,SocialMainShowActivity.class);
				intent.putExtra("type", 4);
				intent.putExtra("curActivityName", "达人");
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.singlelayout:
				intent = new Intent(SocialCircleActivity.this,SocialMainShowActivity.class);
				intent.putExtra("type", 5);
				intent.putExtra("curActivityName", "单身");
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			// Retries the whole login flow; getData hides the button and restarts the animation.
			case R.id.reload_btn:
				getData();
				break;
			}
		  }
		}
		
		@Override
		public void onBackPressed() {
			// First press: arm the flag, show the prompt on the parent for 1500 ms and post
			// message 13 after the same delay, so the flag clears when the prompt ends.
			if(!mIsExit){
				mIsExit = true;
				if(mAppMsg == null){
					mAppMsg = new AppMsg(getParent());
				}
				mAppMsg = AppMsg.makeText(getParent(),getResources().getString(R.string.jm_setting_exit_click_double_str),
						1500);
				mAppMsg.show();
				mHandler.sendEmptyMessageDelayed(13, 1500);
			}else{
				// Second press inside the window: drop the prompt, then close the parent and this
				// activity.
				mAppMsg.cancel();
				getParent().finish();
				finish();
			}
		}
	
}

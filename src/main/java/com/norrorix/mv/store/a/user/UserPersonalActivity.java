/*
 * Shows the logged-in user's avatar on a personal page and sends taps on two rows to other user
 * screens. onCreate reads the user record from UserDao by the login user id, builds image display
 * options, binds the views and listeners, and then draws the avatar through ImageLoader. The
 * static mInstance is set during onCreate, so other code can reach the activity through
 * getInstance. On restart, the shared-preference flag "isCover2" decides whether the record is
 * reloaded and the avatar redrawn, and the flag is then reset so each change triggers one reload.
 */
package com.norrorix.mv.store.a.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.UserInfo;
import com.norrorix.mv.store.db.UserDao;
import com.norrorix.mv.store.utils.SharedPreferenceUtil;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.cache.ImageLoadUtil;
import com.norrorix.mv.store.view.imageview.MyImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

public class UserPersonalActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Set in getInetentData to the most recently created instance, which getInstance returns.
	 */
	public static UserPersonalActivity mInstance;
	private RelativeLayout mBack_View;
	private RelativeLayout mMine_View;
	private TextView mTitle_Text;
	private MyImageView mCover_Img;
	private LinearLayout mMessage_View;
	private UserInfo mUserInfo;
	private DisplayImageOptions mOptions;
	
	public  static UserPersonalActivity getInstance(){
		
		return mInstance;
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal);
		// getInetentData must run before showUI, which reads mUserInfo and mOptions; initUI must
		// run before addEventListener, which attaches to the views it finds.
		getInetentData();
		initUI();
		addEventListener();
		showUI();
	}
	
	
	/**
	 * 加载时页面曝光率
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(UserPersonalActivity.this);
	}
	
	/**
	 * 退出时页面曝光率
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(UserPersonalActivity.this);
	}
	
	private void getInetentData(){
		
		mInstance = UserPersonalActivity.this;
		// showUI dereferences mUserInfo, so this lookup by the login user id must have produced a
		// record before the avatar is drawn.
		mUserInfo = UserDao.getInstan(UserPersonalActivity.this).getUserByUserId(Util.getLoginUserId(UserPersonalActivity.this));
		// The loading placeholder is ic_user_before_loading; the other arguments are passed
		// straight to initImgOptinos.
		mOptions = ImageLoadUtil.getIntance().initImgOptinos(R.mipmap.ic_user_before_loading,
				true, true, false,ImageScaleType.IN_SAMPLE_INT, 0);
	}

	/**
	 * 初始化UI
	 */
	private void initUI(){
		
		mBack_View = (RelativeLayout) this.findViewById(R.id.back_view);
		mMine_View = (RelativeLayout) this.findViewById(R.id.mine_view);
		mTitle_Text = (TextView) this.findViewById(R.id.title_text);
		mTitle_Text.setText(R.string.jm_personal_str);
		mCover_Img = (MyImageView) this.findViewById(R.id.cover_img);
		mMessage_View = (LinearLayout) this.findViewById(R.id.message_view);
	}
	
	// 从修改or编辑activity界面返回会被调用 如果被调用，那么请更新UI
	@Override
	protected void onRestart() {
	    super.onRestart();
		boolean isUpdateCover = SharedPreferenceUtil.getIntance().getBooleanData(
				UserPersonalActivity.this, "isCover2", false);
		// Nothing is reloaded unless another screen set "isCover2" to true before this activity
		// came back to the front.
		if(isUpdateCover){
			mUserInfo = UserDao.getInstan(UserPersonalActivity.this).getUserByUserId(Util.getLoginUserId(UserPersonalActivity.this));
			showUI();
			// Resetting the flag makes later restarts with no edit skip the database read.
			SharedPreferenceUtil.getIntance().insertBooleanData(UserPersonalActivity.this,
					"isCover2", false);
		}
	}
	
	/**
     * 添加事件监听
     */
    private void addEventListener(){
    	mBack_View.setOnClickListener(this);
    	mMessage_View.setOnClickListener(this);
    	mMine_View.setOnClickListener(this);
    }
    
    /**
     * 页面填值
     */
    private void showUI(){
    	ImageLoader.getInstance().displayImage(mUserInfo.mAvatarImage, mCover_Img,
				mOptions);
    }
    
	@Override
	public void onClick(View monView) {
		// A tap that follows too soon after the previous one is dropped, so one tap cannot open a
		// screen twice.
		if (Util.isFastDoubleClick()) {
			return;
		}else{
			switch (monView.getId()) {
			case R.id.back_view:  // 左上方返回
				// The back row goes through onBackPressed, so it closes the screen the same way as
				// the system back key.
				onBackPressed();
				break;
			case R.id.message_view: // 个人信息点击
				Intent intentAmendPersonal = new Intent(UserPersonalActivity.this,UserPerfectActivity.class);
				startActivity(intentAmendPersonal);
				Util.openActivity(UserPersonalActivity.this);
				break;
			case R.id.mine_view: // 我的
				Intent intentMineHomepager = new Intent(UserPersonalActivity.this,
						UserMineHomepagerActivity.class);
				startActivity(intentMineHomepager);
				Util.openActivity(UserPersonalActivity.this);
				break;

			default:
				break;
			}
		}
	}
	
	@Override
	public void onBackPressed() {
	    // Closing goes through Util.closeActivity instead of the default back handling.
	    Util.closeActivity(UserPersonalActivity.this);
	}

}

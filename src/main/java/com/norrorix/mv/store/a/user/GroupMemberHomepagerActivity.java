/*
 * Shows a group member's profile page. The member's UserInfo and permission flags come from the
 * launching Intent, and the member id is posted to the server so the returned data can refill the
 * text fields and badge icons. The avatar loads asynchronously, and a box-blurred copy becomes the
 * header background; when the avatar URL is not usable, a blurred placeholder is used instead.
 * Scrolling fades the title bar in over the first 45 dp, and the "more" button opens
 * GroupPersonalActivity with the same user and flags. A shared-preference flag checked in onResume
 * triggers a one-time redraw.
 */
package com.norrorix.mv.store.a.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.UserInfo;
import com.norrorix.mv.store.utils.SharedPreferenceUtil;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.cache.ImageLoadUtil;
import com.norrorix.mv.store.utils.json.JsonDataUtil;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;
import com.norrorix.mv.store.utils.user.BitMapToDrawable;
import com.norrorix.mv.store.view.imageview.MyImageView;
import com.norrorix.mv.store.view.scrollview.MyScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupMemberHomepagerActivity extends Activity implements
		View.OnClickListener,MyScrollView.ScrollListener{
    /**
     * Appending the creation time gives each instance its own OkHttp tag for its requests.
     */
    private final String mTAG =GroupMemberHomepagerActivity.class.getSimpleName()+System.currentTimeMillis();

	private DisplayImageOptions mOptions;
	/**
	 * Holds the most recent blurred background bitmap, which onDestroy recycles.
	 */
	private Bitmap mBitMap;
	private int mLoginId;
    /**
     * Set in getIntentData and returned by getIntance; the network callbacks and preference calls
     * use it as their Context.
     */
    public static GroupMemberHomepagerActivity mIntance;

	private MyImageView mUser_Img;
	private MyScrollView mScroll_View;
	private RelativeLayout mBackView,mTitlebg_View;
	private RelativeLayout mOperate_View;
	private View mHead_View;
	private ImageView mManager_Img, mBackground_Img, mSex_Img;
	private TextView mName_Text, mNick_Text, mPhone_Text, mWeChat_Text,
			mQq_Text, mEmail_Text, mSign_Text;
	private TextView mOperate_Text;

	private UserInfo mUserInfo=new UserInfo();
	/** 是否是本人 **/
	private boolean mIsMySelf=false;
	/** 是否可以处理该用户的权限 **/
	private boolean mCanDeal = false;
	/** 用户 创建，管理员，则为1 **/
	private int mIsCreate;
	
	/**
	 * Scroll distance in pixels over which the title bar background fades from transparent to
	 * opaque; getIntentData sets it from 45 dp.
	 */
	private int mHeadHight = 0;
	
	/**
	 * Created during construction on the main thread, so it posts to the main looper; any message,
	 * whatever its what value, just redraws from mUserInfo.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			showUI();
		}
	};

    public static GroupMemberHomepagerActivity getIntance(){
        return mIntance;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_homepager);
        getIntentData();
		initUI();
		addEvententListener();
		// The server is queried only on a fresh start; after recreation, onRestoreInstanceState
		// restores the saved UserInfo and redraws from it instead.
		if(savedInstanceState == null) {		
			getdatas();
		}		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The title bar is reset to fully transparent on every resume, whatever the current scroll
		// offset; onPause makes it opaque again.
		mHead_View.setBackgroundColor(getResources().getColor(R.color.transparents));
		mTitlebg_View.getBackground().setAlpha(0);
		// The flag is cleared as soon as it is read, so each time it is set yields only one
		// redraw.
		if(SharedPreferenceUtil.getIntance().getBooleanData(mIntance, "GroupMemberHomepagerReFresh", false)){
			SharedPreferenceUtil.getIntance().insertBooleanData(mIntance, "GroupMemberHomepagerReFresh", false);
			mHandler.sendEmptyMessage(1);
		}
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mHead_View.setBackgroundColor(getResources().getColor(R.color.color_title_headbg));
		mTitlebg_View.getBackground().setAlpha(255);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mBitMap != null){
			mBitMap.recycle();
			mBitMap = null;
		}
	} 

	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys match the Intent extras read in getIntentData, so restored state has the same
		// shape.
		outState.putBoolean("mCanDeal", mCanDeal);
		outState.putBoolean("mIsMySelf", mIsMySelf);
		outState.putSerializable("mUserInfo", mUserInfo);

		outState.putInt("mIsCreate", mIsCreate);
	}

	@Override
	protected void onRestoreInstanceState(Bundle saved) {
		super.onRestoreInstanceState(saved);
		mCanDeal=saved.getBoolean("mCanDeal");
		mIsMySelf=saved.getBoolean("mIsMySelf");
		mIsCreate=saved.getInt("mIsCreate");
		mUserInfo=(UserInfo)saved.getSerializable("mUserInfo");
		// Posting the redraw lets it run after the restore call returns rather than inside it.
		mHandler.sendEmptyMessage(1);
	}

	private void getIntentData() {
        mIntance=this;
		mLoginId=Util.getLoginUserId(this);
		mCanDeal=getIntent().getBooleanExtra("mCanDeal", false);
		mIsCreate=getIntent().getIntExtra("mIsCreate", 0);
		mUserInfo = (UserInfo) getIntent().getSerializableExtra("mUserInfo");
		// The "mUserInfo" extra must be present; if it is missing, this dereference throws.
		mIsMySelf=(mUserInfo.mUserId==mLoginId)?true:false;

		mOptions = ImageLoadUtil.getIntance().initImgOptinos(
				R.mipmap.ic_user_before_loading, true, true, false, ImageScaleType.IN_SAMPLE_INT, 0);
		mHeadHight = Util.dip2px(this, 45);
	}

	private void initUI(){
		mTitlebg_View=(RelativeLayout)findViewById(R.id.titlebg_view);
		mBackView=(RelativeLayout)findViewById(R.id.back_view);
		mOperate_View=(RelativeLayout)findViewById(R.id.operate_view);
		mOperate_View.setVisibility(View.VISIBLE);
		mHead_View=findViewById(R.id.head_view);
		mScroll_View=(MyScrollView)findViewById(R.id.scroll_view);
		mUser_Img=(MyImageView)findViewById(R.id.user_img);
		mBackground_Img=(ImageView)findViewById(R.id.background_img);
		mSex_Img=(ImageView)findViewById(R.id.sex_img);
		mManager_Img=(ImageView)findViewById(R.id.manager_img);
		mName_Text=(TextView)findViewById(R.id.name_text);
		mOperate_Text=(TextView)findViewById(R.id.operate_text);
		mNick_Text=(TextView)findViewById(R.id.nick_text);
		mSign_Text=(TextView)findViewById(R.id.sign_text);
		mOperate_Text.setText(R.string.jm_more_str);
		mPhone_Text=(TextView)findViewById(R.id.phone_text);
		mWeChat_Text=(TextView)findViewById(R.id.wechat_text);
		mQq_Text=(TextView)findViewById(R.id.qq_text);
		mEmail_Text=(TextView)findViewById(R.id.email_text);
		if(mIsMySelf) {
		}

	}
	
	private void addEvententListener(){
		mBackView.setOnClickListener(this);
		mOperate_View.setOnClickListener(this);
		mScroll_View.setScrollListener(this);
	}
	
	private void showUI(){
		mName_Text.setText(mUserInfo.mMemberName);
		mNick_Text.setText(mUserInfo.mName);
		mSign_Text.setText(mUserInfo.mSign);
		mPhone_Text.setText(mUserInfo.mPhone);
		mWeChat_Text.setText(mUserInfo.mWeChat);
		mQq_Text.setText(mUserInfo.mQq);
		mEmail_Text.setText(mUserInfo.mEmail);
		// Managers whose mIsCreate is 1 get the creator icon, and other managers get the manager
		// icon. Non-managers get INVISIBLE, which keeps the badge's layout space.
		if (mUserInfo.mIsManager == 1) {
			mManager_Img.setVisibility(View.VISIBLE);
			 if(mUserInfo.mIsCreate == 1) {
                     mManager_Img.setImageResource(R.mipmap.ic_group_create);
			 } else {
			// 是管理员
				mManager_Img.setImageResource(R.mipmap.ic_group_manager);
			 }
		} else {
			mManager_Img.setVisibility(View.INVISIBLE);
		}
		ImageLoader.getInstance().displayImage(mUserInfo.mAvatarImage, mUser_Img,
				mOptions, new SimpleImageLoadingListenerImpl());
		// The avatar request is still issued; the placeholder blur covers URLs that Util rejects,
		// for which the load listener may never deliver a bitmap.
		if(!Util.isAvailableImgUrl(mUserInfo.mAvatarImage)) {
			mBitMap = BitMapToDrawable.BoxBlurFilter(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_user_before_loading));
			mBackground_Img.setImageBitmap(mBitMap);
		}
		// Only an exact match with the literal shows the female icon; an empty or any other value
		// shows the male icon, and null throws.
		mSex_Img.setImageResource(mUserInfo.mSex.equals("女") ? R.mipmap.ic_sex_woman
				: R.mipmap.ic_sex_man);
	}

	private class SimpleImageLoadingListenerImpl extends
			SimpleImageLoadingListener {
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
			// Each completed avatar load replaces the header background with a blurred copy of the
			// loaded bitmap.
			mBitMap = BitMapToDrawable.BoxBlurFilter(bitmap);
			mBackground_Img.setImageBitmap(mBitMap);
		}
	}

	private void getdatas(){

		// Util supplies the common request parameters, and the member's id is added as "userid".
		HashMap<String, String> map = Util.getMap(this);
		 map.put("userid", String.valueOf(mUserInfo.mUserId));
		 OkHttpUtils.post().url("http://app.example:8080/jmtravel/json/queryuser")
         .params(map).tag(mTAG).build().execute(new StringCallback() {
			@Override
			public void onBefore(Request request) {
				
			}

			@Override
			public void onAfter() {
			}
			
			@Override
			public void onError(Call call, Exception e) {
				// Skips the toast once the activity is finishing.
				if(mIntance != null && !mIntance.isFinishing()) {
					Util.toastMessage(mIntance, e.toString());
				}
			}

			@Override
			public void onResponse(String result) {
				if(mIntance != null && !mIntance.isFinishing()) {
					try {
						JSONObject json_result = new JSONObject(result);
						int code = json_result.getInt("code");
						// A code of 0 means the server refused, and its msg is shown. Any other
						// code parses "data" into mUserInfo in place, and a negative state from
						// the parser skips the redraw.
						if (code == 0) {
							Util.toastMessage(mIntance,
				  					json_result.getString("msg")); 
						} else {
						  JSONArray ja = json_result.getJSONArray("data");
						  int state = JsonDataUtil.getIntance().jsonUserData(mIntance, ja, mUserInfo, 1);
						  if(state >= 0) {
								showUI();
						  }
					     }
				  }catch (JSONException e) {
						Util.toastMessage(mIntance, e.toString());
					} 
				}
			}
			
		 });
	}
	
	@Override
	public void onClick(View v) {
        // Taps that arrive too soon after the previous one are ignored, so the target screen is
        // not opened twice.
        if(Util.isFastDoubleClick()){
               return;
        }
		switch (v.getId()) {
		case R.id.back_view:
			onBackPressed();
			break;
		case R.id.operate_view:
			// The next screen receives the same user and permission flags this screen was launched
			// with.
			Intent intent = new Intent(this, GroupPersonalActivity.class);
			intent.putExtra("mUserInfo", mUserInfo);
			intent.putExtra("mCanDeal", mCanDeal);
			intent.putExtra("mIsCreate", mIsCreate);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		Util.closeActivity(this);

	}

	@Override
	public void scrollOritention(int l, int t, int oldl, int oldt) {
		// Alpha grows linearly with scroll offset. For example, with mHeadHight at 90 px (45 dp at
		// density 2), t = 45 gives 45*255/90 = 127 after integer truncation. Offsets at or beyond
		// 90 give 255, and offsets of 0 or less give 0.
		if(t > 0 && t < mHeadHight) {
			 int alpha = ((t*255)/mHeadHight);
			 mTitlebg_View.getBackground().setAlpha(alpha);
		} else if(t >= mHeadHight) {
			mTitlebg_View.getBackground().setAlpha(255);
		} else {
			mTitlebg_View.getBackground().setAlpha(0);
		}
	}
	
	 /**
	  * Only swaps the data; nothing is redrawn until showUI runs again, for example through the
	  * resume flag or a state restore.
	  */
	 public void reFresh(UserInfo userInfo) {
		 mUserInfo = userInfo;
	 }
}

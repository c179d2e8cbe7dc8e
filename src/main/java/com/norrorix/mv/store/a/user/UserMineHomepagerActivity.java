/*
 * Shows a user's profile page, either the logged-in user's own page or another user's, chosen by
 * the intent's user id. getData first posts a profile query into mUserInfo; for another user, the
 * response switches mThreadType to 2 and sends a second query for follow status, and only then
 * does showUI fill the views. On recreation, the saved mUserInfo is redrawn through mHandler and
 * no request is sent. Scrolling fades the title bar in. The follow button runs
 * ReverseConcernThread, whose callbacks update mUserInfo.mConcernStatus and the button text.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.UserInfo;
import com.norrorix.mv.store.dialog.NormalDialog;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.cache.ImageLoadUtil;
import com.norrorix.mv.store.utils.json.JsonDataUtil;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;
import com.norrorix.mv.store.utils.thread.user.ReverseConcernThread;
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

/**
 * Description:用户主页界面
 */
public class UserMineHomepagerActivity extends Activity implements View.OnClickListener,MyScrollView.ScrollListener,ReverseConcernThread.ReverseConcernCustomFilter {
	/**
	 * Set in getIntentData to the most recently created instance; network callbacks check it and
	 * isFinishing before touching views.
	 */
	public static UserMineHomepagerActivity mIntance;
	public static UserMineHomepagerActivity getIntance() {
		return mIntance;
	}

	/**
	 * The class name followed by the creation time in milliseconds, so each instance tags its
	 * requests differently.
	 */
	private final String mTAG = UserMineHomepagerActivity.class.getSimpleName()+ System.currentTimeMillis(); // 生成主页时间标签
	private int mUserId; // 用户id
	private UserInfo mUserInfo = new UserInfo(); // 用户信息对象
	private TextView mName_Text; // 名字TextView
	private RelativeLayout mBackView; // 返回按钮
	private View mHead_View; // 头部
	private MyScrollView mScroll_View; // 滚动视图
	private LinearLayout mMyChapter_View; // 我的章(作品)
	private LinearLayout mBoard_View; // 公告板
	private LinearLayout mFriend_View; // 好友(收藏)
	private LinearLayout mMyGroup_View; // 我的社团
	private MyImageView mUser_Img; // 用户头像
	private boolean mIsMySelf = false; // 是否是自己查看自己
	private ImageView mSex_Img; //性别
	private ImageView mBackground_Img; //背景
	private RelativeLayout mTitlebg_View; //标题栏背景
	/**
	 * Set to 45dp in pixels in getIntentData; it is the scroll distance over which the title bar
	 * goes from transparent to opaque.
	 */
	private int mHeadHight=0; //规定标题栏背景高度
	private TextView mMsgboard_View; //留言板
	private TextView mConcern_View; //关注
	private View mVer_View; //分割线
	private int mLoginId; //登陆用户Id
	private DisplayImageOptions mOptions; // 作者头像加载配置
	private String url=""; //链接
	/**
	 * Chooses the request getData sends: 1 queries the profile, 2 queries follow status. It starts
	 * at 1 and switches to 2 after a successful profile response for another user.
	 */
	private int mThreadType;
	/**
	 * Blurred background currently shown; recycled in onDestroy.
	 */
	private Bitmap mBitMap;
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
				showUI();
		}		
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_homepager);
		// Must run before initUI, which reads mIsMySelf to hide the follow button.
		getIntentData();
		initUI();
		addEvententListener();
			// On recreation the data comes from the saved bundle in onRestoreInstanceState, so no
			// request is sent.
			if (savedInstanceState == null) {
				    getData();
			}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resets the title bar to transparent whatever the current scroll position;
		// scrollOritention raises the alpha again as the page scrolls.
		mHead_View.setBackgroundColor(getResources().getColor(R.color.transparents));
		mTitlebg_View.getBackground().setAlpha(0);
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
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the two values showUI and the click handlers depend on.
		outState.putBoolean("mIsMySelf", mIsMySelf);
		outState.putSerializable("mUserInfo", mUserInfo);
	}

	@Override
	protected void onRestoreInstanceState(Bundle saved) {
		super.onRestoreInstanceState(saved);
		mIsMySelf = saved.getBoolean("mIsMySelf");
		mUserInfo = (UserInfo) saved.getSerializable("mUserInfo");
		// mLoginId was already set again by getIntentData in onCreate, so only the viewed user's
		// id is restored here.
		mUserId = mUserInfo.mUserId;
		mHandler.sendEmptyMessage(1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mBitMap!=null) {
			mBitMap.recycle();
			mBitMap=null;
		}
	}
	
	private void getIntentData() {
		mIntance = this;
		mLoginId=Util.getLoginUserId(this);
		// With no "userId" extra this falls back to the login id, so the page shows the user's own
		// profile and mIsMySelf becomes true.
		mUserId = getIntent().getIntExtra("userId", mLoginId);		
		mIsMySelf = mUserId == mLoginId;
		mOptions = ImageLoadUtil.getIntance().initImgOptinos(R.mipmap.ic_user_before_loading, true, true, false, ImageScaleType.IN_SAMPLE_INT,0);
		mHeadHight=Util.dip2px(mIntance, 45.0F);
		mThreadType=1;
	}

	private void initUI() {
		mTitlebg_View=(RelativeLayout) findViewById(R.id.titlebg_view);
		mName_Text = (TextView) findViewById(R.id.name_text);
		mBackView = (RelativeLayout) findViewById(R.id.back_view);
		mHead_View = findViewById(R.id.head_view);
		mScroll_View = (MyScrollView) findViewById(R.id.scroll_view);
		mMyChapter_View = (LinearLayout) findViewById(R.id.mychapter_view);
		mBoard_View = (LinearLayout) findViewById(R.id.board_view);
		mFriend_View = (LinearLayout) findViewById(R.id.friend_view);
		mMyGroup_View = (LinearLayout) findViewById(R.id.mygroup_view);
		mUser_Img = (MyImageView) findViewById(R.id.user_img);
		mBackground_Img=(ImageView) findViewById(R.id.background_img);
		mSex_Img=(ImageView) findViewById(R.id.sex_img);
		mVer_View=findViewById(R.id.ver_view);
		mMsgboard_View=(TextView) findViewById(R.id.msgboard_view);
		mConcern_View=(TextView) findViewById(R.id.concern_view);
		// The user can't follow themselves, so the follow button and its divider are hidden.
		if (mIsMySelf) {
			mVer_View.setVisibility(View.GONE);
			mConcern_View.setVisibility(View.GONE);
		}
	}

	private void addEvententListener() {
		mBackView.setOnClickListener(this);
		mScroll_View.setScrollListener(this);
		mMyChapter_View.setOnClickListener(this);
		mBoard_View.setOnClickListener(this);
		mFriend_View.setOnClickListener(this);
		mMsgboard_View.setOnClickListener(this);
		mMyGroup_View.setOnClickListener(this);
		mConcern_View.setOnClickListener(this);
		mUser_Img.setOnClickListener(this);
	}

	// 获取用户信息(类型1)及关注状态(类型2)
	private void getData() {
		HashMap<String, String> map = Util.getMap(this);
		// Type 1 sends only the viewed user's id; type 2 sends both the viewed user (touserid) and
		// the logged-in user (userid).
		if (mThreadType==1) {			
			map.put("userid", String.valueOf(mUserId));
		    url = "http://app.example:8080/app/json/queryuser";
		}else if (mThreadType==2) {
			url = "http://app.example:8080/app/json/queryconcernstatus";
			map.put("touserid",String.valueOf(mUserId));
			map.put("userid",String.valueOf(mLoginId));
		}
		
		OkHttpUtils.post().url(url).params(map).tag(mTAG).build().execute(new StringCallback() {
			@Override
			public void onBefore(Request request) {
			}

			@Override
			public void onAfter() {
			}

			@Override
			public void onError(Call call, Exception e) {
				// The response may arrive after the activity has started finishing.
				if (mIntance != null && !mIntance.isFinishing()) {
					Util.toastMessage(mIntance, e.toString());
				}
			}

			@Override
			public void onResponse(String response) {
				if (mIntance != null && !mIntance.isFinishing()) {
					try {
						JSONObject json = new JSONObject(response);
						int code = json.getInt("code");
						// Code 0 means failure and carries a message in msg; any other code is
						// treated as success with a data array.
						if (code == 0) {
							Util.toastMessage(mIntance, json.getString("msg"));
						}else {
							JSONArray jsonArray=json.getJSONArray("data");
							if (mThreadType==1) {
								// jsonUserData fills mUserInfo from the array; a negative result
								// stops the chain and nothing is shown.
								int len=JsonDataUtil.getIntance().jsonUserData(mIntance,jsonArray, mUserInfo,1);
								if (len>=0) {
									if (mIsMySelf) {
										showUI();
									}else {
										// Example: logged in as 3 and viewing 7, the type 1
										// request for userid 7 succeeds, then a type 2 request
										// with touserid 7 and userid 3 returns concernstatus, and
										// only then does showUI run.
										mThreadType=2;
										getData();
									}
								}
							}else if (mThreadType==2) {
								mUserInfo.mConcernStatus=jsonArray.getJSONObject(0).getInt("concernstatus");
								showUI();
							}
						}
					} catch (JSONException e) {
						Util.toastMessage(mIntance, e.toString());
					}
				}
			}
		});
	}
	
	private void showUI() {
		ImageLoader.getInstance().displayImage(mUserInfo.mAvatarImage,mUser_Img,mOptions,new SimpleImageLoadingListenerImpl());
		// When the avatar URL is not usable, the placeholder is blurred for the background.
		// Otherwise the loading listener blurs the avatar once it has loaded.
		if (!Util.isAvailableImgUrl(mUserInfo.mAvatarImage)) {
			mBitMap=BitMapToDrawable.BoxBlurFilter(BitmapFactory.decodeResource(getResources(),R.mipmap.ic_user_before_loading));
			mBackground_Img.setImageBitmap(mBitMap);
		}
		mName_Text.setText(mUserInfo.mName);
		// Any value other than "女" shows the male icon.
		mSex_Img.setImageResource(mUserInfo.mSex.equals("女")?R.mipmap.ic_sex_woman:R.mipmap.ic_sex_man);
		// Status 1 shows the already-following text; any other value shows the follow text.
		mConcern_View.setText(mUserInfo.mConcernStatus==1?R.string.jm_already_concern_str:R.string.jm_add_concern_str);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_view: //返回按钮
			// Each branch returns early on a fast repeated tap so the same screen isn't opened
			// twice.
			if (Util.isFastDoubleClick()) {
				return;
			}
			onBackPressed();
			break;
		case R.id.mychapter_view: //我的章节
			if (Util.isFastDoubleClick()) {
				return;
			}
			Intent intentMyChapter = new Intent(this,UserChapterActivity.class);
			intentMyChapter.putExtra("mUserId", mUserId);
			startActivity(intentMyChapter);
			Util.openActivity(this);
			break;
		case R.id.board_view://用户主页右侧
		case R.id.msgboard_view://用户留言板
			if (Util.isFastDoubleClick()) {
				return;
			}
			Intent intentSpeechList = new Intent(this,UserMsgBoardActivity.class);
			// mFromType is 1 when viewing another user's page and 0 on one's own.
			intentSpeechList.putExtra("mFromType", !mIsMySelf?1:0);
			intentSpeechList.putExtra("mUserId",mUserId);
			startActivity(intentSpeechList);
			Util.openActivity(this);
			break;
			
		case R.id.friend_view: //用户关注(收藏)
			if (Util.isFastDoubleClick()) {
				return;
			}
			Intent intentFriend = new Intent(this,UserFriendsActivity.class);
			intentFriend.putExtra("mFromType", !mIsMySelf?1:0);
			intentFriend.putExtra("mUserId",mUserId);
			startActivity(intentFriend);
			Util.openActivity(this);
			break;
			
		case R.id.mygroup_view://我的社团
			if (Util.isFastDoubleClick()) {
				return;
			}
			Intent intentMyGroup = new Intent(this,UserGroupListActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("fromType", 3);
			bundle.putInt("chooseType", 2);
			bundle.putInt("mUserId", mUserId);
			intentMyGroup.putExtra("bundle", bundle);
			startActivity(intentMyGroup);
			Util.openActivity(this);
			break;
		case R.id.concern_view://关注/取消关注
			if (Util.isFastDoubleClick()) {
				return;
			}
			// Status 0 follows at once; any other status asks for confirmation before running the
			// same thread to unfollow.
			if (mUserInfo.mConcernStatus==0) {
				ReverseConcernThread mReverseConcernThread = new ReverseConcernThread(this,this,mUserInfo, 0);
				mReverseConcernThread.start();
			}else {
				showTipDialog(mUserInfo, 0);
			}
			break;
		case R.id.user_img://用户头像
			if (Util.isFastDoubleClick()) {
				return;
			}
			Intent img=new Intent(this,SingleImageActivity.class);
			img.putExtra("filePath", mUserInfo.mAvatarImage);
			startActivity(img);
			Util.openActivity(this);
			break;
		default:
			break;
		}
	}
	
	//提示取消关注
	private void showTipDialog(UserInfo userInfo, final int position) {
		final NormalDialog normalDialog=new NormalDialog(this);
		normalDialog.setPositiveButton(R.string.jm_sure_str,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				normalDialog.closeDialog();
				// Uses the activity's mUserInfo rather than the userInfo argument.
				ReverseConcernThread mReverseConcernThread = new ReverseConcernThread(UserMineHomepagerActivity.this,UserMineHomepagerActivity.this,mUserInfo, 0);
				mReverseConcernThread.start();
			}
		});
		normalDialog.setNegativeButton(R.string.jm_cancel_str,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				normalDialog.closeDialog();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Closing goes through Util.closeActivity instead of the default back behaviour.
		Util.closeActivity(this);
	}

	@Override
	public void scrollOritention(int l, int t, int oldl, int oldt) {
		// Alpha rises linearly over the first mHeadHight pixels. For example, with mHeadHight 90
		// and t 30, 255*30/90 gives 85. Multiplying before dividing keeps the integer result from
		// collapsing to 0. At t 90 or more the bar is opaque, and at t 0 or less it is
		// transparent.
		if ((t>0)&&(t<mHeadHight)) {
			int headposition=255*t/mHeadHight;
			mTitlebg_View.getBackground().setAlpha(headposition);
		}else if (t>=mHeadHight) {
			mTitlebg_View.getBackground().setAlpha(255);
		}else {
			mTitlebg_View.getBackground().setAlpha(0);
		}
	}
	
	/**
	 * Replaces the background with a blurred copy of the avatar once it has loaded.
	 */
	private class SimpleImageLoadingListenerImpl extends SimpleImageLoadingListener {
		@Override
		public void onLoadingComplete(String imageUri, View view,Bitmap bitmap) {
			mBitMap=BitMapToDrawable.BoxBlurFilter(bitmap);
			mBackground_Img.setImageBitmap(mBitMap);
		}
	}

	@Override
	public void reverseConcernSuccess() {
		// Called by ReverseConcernThread after a follow succeeds; keeps mConcernStatus in step so
		// the next tap takes the unfollow path.
		mUserInfo.mConcernStatus=1;
		mConcern_View.setText(getResources().getString(R.string.jm_already_concern_str));
	}

	@Override
	public void cancelConcernSuccess(int position) {
		// Called after an unfollow succeeds; position is not used here.
		mUserInfo.mConcernStatus=0;
		mConcern_View.setText(getResources().getString(R.string.jm_add_concern_str));
	}
	
}

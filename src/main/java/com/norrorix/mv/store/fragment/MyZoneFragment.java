/*
 * Shows the logged-in user's zone page: a header with avatar and name read from the local user
 * table, plus a grid of entries that each open another screen. Setup runs in onActivityCreated,
 * which loads the user and image options, binds views and wires clicks to this fragment, then
 * draws through lazyLoad once the prepared and visible flags allow it. onResume and
 * onHiddenChanged post to mHandler, which reloads the user and redraws only when the isCover1
 * preference is true. Clicks go through onClick, and the makefast entry is routed through
 * mHandlerP, which saves the creation parameters and opens the image category screen.
 */
package com.norrorix.mv.store.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.diy.DiyDraftActivity;
import com.norrorix.mv.store.a.diy.ImageCategoryActivity;
import com.norrorix.mv.store.a.user.UserChapterActivity;
import com.norrorix.mv.store.a.user.UserDownloadActivity;
import com.norrorix.mv.store.a.user.UserListActivity;
import com.norrorix.mv.store.a.user.UserMsgBoardActivity;
import com.norrorix.mv.store.a.user.UserPersonalActivity;
import com.norrorix.mv.store.a.user.UserPublishMsgsActivity;
import com.norrorix.mv.store.a.user.UserSpeechListActivity;
import com.norrorix.mv.store.a.vip.VipMainActivity;
import com.norrorix.mv.store.bean.DiyInfo;
import com.norrorix.mv.store.bean.UserInfo;
import com.norrorix.mv.store.db.UserDao;
import com.norrorix.mv.store.utils.SharedPreferenceUtil;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.cache.ImageLoadUtil;
import com.norrorix.mv.store.view.BaseFragment;
import com.norrorix.mv.store.view.imageview.MyImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class MyZoneFragment extends BaseFragment implements View.OnClickListener {
	
	/**
	 * Inflated once and then reused, so onCreateView returns this same instance every time the
	 * view is re-created.
	 */
	private View mView;

	private LinearLayout mMakeHigh_View, mMakeFast_View, mSpeech_View, mBoard_View, mAttention_View, mFans_View, mDraftBox_View, mVip_View,
						 mPublish_View, mWealth_View, mMyChapter_View, mChapter_View;
	private TextView mTitle_Text, mOperate_Text;
	private RelativeLayout mBack_View, mOperate_View, mMine_View;
	private MyImageView mCover_Img;
	
	/**
	 * Row from UserDao for the logged-in id, read by showUI and replaced whenever mHandler reloads
	 * it.
	 */
	private UserInfo mUserInfo;
	
	/**
	 * Becomes true only after the views are found and listeners added, so lazyLoad cannot draw
	 * into unbound fields.
	 */
	private boolean mIsPrepared = false;
	/**
	 * Built once in getIntentData and reused for every avatar load.
	 */
	private DisplayImageOptions mOptions;
	
	@Override
	protected void lazyLoad() {
		// Skips drawing unless the page is visible, attached to a live activity and prepared; a
		// failed check simply returns, so a later lazyLoad call is needed to draw.
		if(!mIsVisible || getActivity() == null || getActivity().isFinishing() || !mIsPrepared){
			return;
		} else {
			showUI();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mView == null) {
			mView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_mydynamic, container,false);
		} else {
			// A View can have only one parent, so the cached view is detached from its old
			// container before the framework adds it to the new one; otherwise adding it throws
			// IllegalStateException.
			ViewGroup parent = (ViewGroup) mView.getParent();
			if (parent != null) {
				parent.removeView(mView);
			}
		}
		return mView;
	}
	
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Posts on both hide and show; the handler decides from the isCover1 flag whether a reload
        // is needed.
        mHandler.sendEmptyMessage(1);
    }
    
	@Override
    public void onResume() {
    	super.onResume();
    	//头像在其他页面被修改过时，重新读取用户数据并刷新头像
    	mHandler.sendEmptyMessage(1);
    }    
	
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the current user under the key userInfo.
        outState.putSerializable("userInfo", mUserInfo);
    }    

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: showUI, reached through lazyLoad at the end, needs mUserInfo and mOptions
        // from getIntentData and mCover_Img from initUI.
        getIntentData();
        initUI();
        addEventListener();
        mIsPrepared = true;
        // mIsVisible is inherited from BaseFragment; setting it true here lets the first lazyLoad
        // draw at once.
        mIsVisible = true;
        lazyLoad();
    }
    
    private void getIntentData() {
    	//这里获取的是用户数据表里的用户数据，不是登录后返回的用户数据
    	mUserInfo = UserDao.getInstan(getContext()).getUserByUserId(Util.getLoginUserId(getContext()));
    	// Placeholder is ic_image_before_loading, and IN_SAMPLE_INT lets the loader subsample the
    	// bitmap by whole-number factors.
    	mOptions = ImageLoadUtil.getIntance().initImgOptinos(R.mipmap.ic_image_before_loading, true, true, false, ImageScaleType.IN_SAMPLE_INT, 0);
    }
    
    private void initUI() {
    	mTitle_Text = (TextView) mView.findViewById(R.id.title_text);
    	mOperate_Text = (TextView) mView.findViewById(R.id.operate_text);
    	mBack_View = (RelativeLayout) mView.findViewById(R.id.back_view);
    	mOperate_View = (RelativeLayout) mView.findViewById(R.id.operate_view);
    	// The operate view is shown and labelled with the notification string, while the back view
    	// is hidden at the end of this method.
    	mOperate_View.setVisibility(View.VISIBLE);
    	mMakeHigh_View = (LinearLayout) mView.findViewById(R.id.makehigh_view);
    	mMakeFast_View = (LinearLayout) mView.findViewById(R.id.makefast_view);
    	mTitle_Text.setText(R.string.jm_my_dynamic_str);
    	mOperate_Text.setText(R.string.jm_notification_str);
    	mMine_View = (RelativeLayout) mView.findViewById(R.id.mine_view);
    	mCover_Img = (MyImageView) mView.findViewById(R.id.cover_img);
    	mSpeech_View = (LinearLayout) mView.findViewById(R.id.speech_view);
    	mBoard_View = (LinearLayout) mView.findViewById(R.id.board_view);
    	mMyChapter_View = (LinearLayout) mView.findViewById(R.id.mychapter_view);
    	mAttention_View = (LinearLayout) mView.findViewById(R.id.attention_view);
    	mFans_View = (LinearLayout) mView.findViewById(R.id.fans_view);
    	mVip_View = (LinearLayout) mView.findViewById(R.id.vip_view);
    	mDraftBox_View = (LinearLayout) mView.findViewById(R.id.draftbox_view);
    	mPublish_View = (LinearLayout) mView.findViewById(R.id.publish_view);
    	mWealth_View = (LinearLayout) mView.findViewById(R.id.wealth_view);
    	mChapter_View = (LinearLayout) mView.findViewById(R.id.chapter_view);
    	mBack_View.setVisibility(View.GONE);
    }
    
    /**
     * Every entry shares this fragment as its listener, so onClick dispatches on the view id.
     */
    private void addEventListener() {
    	mMakeHigh_View.setOnClickListener(this);
    	mMakeFast_View.setOnClickListener(this);
    	mMine_View.setOnClickListener(this);
    	mSpeech_View.setOnClickListener(this);
    	mBoard_View.setOnClickListener(this);
    	mMyChapter_View.setOnClickListener(this);
    	mAttention_View.setOnClickListener(this);
    	mFans_View.setOnClickListener(this);
    	mDraftBox_View.setOnClickListener(this);
    	mVip_View.setOnClickListener(this);
    	mPublish_View.setOnClickListener(this);
    	mOperate_View.setOnClickListener(this);
    	mWealth_View.setOnClickListener(this);
    	mChapter_View.setOnClickListener(this);
    }
    
    private void showUI() {
    	// The avatar URL goes to the shared ImageLoader, which loads it asynchronously with
    	// mOptions; the name view is looked up by id on each call because no field holds it.
    	ImageLoader.getInstance().displayImage(mUserInfo.mAvatarImage, mCover_Img, mOptions);
    	((TextView) mView.findViewById(R.id.name_text)).setText(mUserInfo.mName);
    }
	
	@Override
	public void onClick(View v) {
		// Returns early when Util.isFastDoubleClick reports true, before any intent is built.
		if (Util.isFastDoubleClick()) {
			return;
		}
		Intent intent;
		switch (v.getId()) {
		// Stores switch type 3 and chapter source 0 through DiyInfo before opening
		// ImageCategoryActivity; the makefast path stores type 9 instead.
		case R.id.makehigh_view:
			DiyInfo.setmSwitchType(getContext(), 3);
			DiyInfo.setmChapterFrom(getContext(), 0);
			intent = new Intent(getContext(), ImageCategoryActivity.class);
    		startActivity(intent);
    		Util.openActivity(getContext());
			break;
			
		case R.id.makefast_view:
			// Handled through mHandlerP, whose handleMessage runs the setup on a later pass of the
			// main looper rather than inside this click.
			mHandlerP.sendEmptyMessage(1);
			break;
			
		case R.id.mine_view:
			Intent intentAmendPersonal = new Intent(getContext(), UserPersonalActivity.class);
	    	startActivity(intentAmendPersonal);
	    	Util.openActivity(getContext());
	    	// Sets the thisCover preference to true after the personal screen is started.
	    	SharedPreferenceUtil.getIntance().insertBooleanData(getContext(), "thisCover", true);	    	
			break;
			
		case R.id.speech_view:
			Intent intentMySpeech = new Intent(getContext(), UserSpeechListActivity.class);
			// Passes fromType 1 and the login id under mLoginId; these extra names must match what
			// the target activity reads.
			intentMySpeech.putExtra("fromType", 1);
			intentMySpeech.putExtra("mLoginId", Util.getLoginUserId(getContext()));
			startActivity(intentMySpeech);
			Util.openActivity(getContext());
			break;
			
		case R.id.board_view:
			Intent intentSpeechList = new Intent(getContext(), UserMsgBoardActivity.class);
			startActivity(intentSpeechList);
			Util.openActivity(getContext());
			break;
			
		case R.id.mychapter_view:
			Intent intentMyChapter = new Intent(getContext(), UserChapterActivity.class);
			intentMyChapter.putExtra("mUserId", Util.getLoginUserId(getContext()));
			startActivity(intentMyChapter);
			Util.openActivity(getContext());
			break;
			
		case R.id.attention_view:
			// Following and fans share UserListActivity and differ only in fromType (1 here, 2 for
			// fans) and the title string; both pass the login id as userId.
			Intent intentAttention = new Intent(getContext(), UserListActivity.class);
			intentAttention.putExtra("fromType", 1);
			intentAttention.putExtra("mCurActivityName", "关注");
			intentAttention.putExtra("userId", Util.getLoginUserId(getContext()));
			startActivity(intentAttention);
			Util.openActivity(getContext());
			break;
			
		case R.id.fans_view:
			Intent intentFans = new Intent(getContext(), UserListActivity.class);
			intentFans.putExtra("fromType", 2);
			intentFans.putExtra("mCurActivityName", "粉丝");
			intentFans.putExtra("userId", Util.getLoginUserId(getContext()));
			startActivity(intentFans);
			Util.openActivity(getContext());
			break;
			
		case R.id.draftbox_view:
			Intent intentDraft = new Intent(getContext(), DiyDraftActivity.class);
			startActivity(intentDraft);
			Util.openActivity(getContext());
			break;
			
		case R.id.vip_view:
			Intent intentVip = new Intent(getContext(), VipMainActivity.class);
			startActivity(intentVip);
			Util.openActivity(getContext());
			break;
			
		case R.id.operate_view:
			// NotificationFragment is an Activity subclass, so it is started with an Intent like
			// the other screens.
			Intent intentN = new Intent(getContext(), NotificationFragment.class);
			startActivity(intentN);
			Util.openActivity(getContext());
			break;
			
		case R.id.publish_view:
			Intent intentP = new Intent(getContext(), UserPublishMsgsActivity.class);
	    	// The key here is mFromType, unlike the fromType key used for the speech and user
	    	// lists.
	    	intentP.putExtra("mFromType", 1);
	    	startActivity(intentP);
	    	Util.openActivity(getContext());
	    	break;
	    	
		case R.id.wealth_view:
			break;
			
		case R.id.chapter_view:
			Intent intentC = new Intent(getContext(), UserDownloadActivity.class);
	    	startActivity(intentC);
	    	Util.openActivity(getContext());
	    	break;
	    	
		default:
			break;
		}
	}
	
	/**
	 * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that builds the fragment, normally the main thread, and its work runs there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			int flag = msg.what;
			switch (flag) {
			case 1:
				// The reload runs only while isCover1 is true, and the flag is cleared afterwards,
				// so later resumes skip the database read until the flag is set true again.
				if (SharedPreferenceUtil.getIntance().getBooleanData(getContext(), "isCover1", false)) {
					mUserInfo = UserDao.getInstan(getContext()).getUserByUserId(Util.getLoginUserId(getContext()));
					showUI();
					SharedPreferenceUtil.getIntance().insertBooleanData(getContext(), "isCover1", false);
				}
				break;

			default:
				break;
			}
		};
	};
	
	// 快速制作：设置制作参数后跳转到图片分类页面
	private Handler mHandlerP = new Handler() {
		// msg.what is ignored, so any message starts quick make; switch type 9, chapter source 0,
		// MAKEFASTCONTINUE_TYPE 1, image limits of 100 and the count entry (3, 0) are all written
		// before startActivity.
		public void handleMessage(Message msg) {
			Intent intent;
			intent = new Intent(getContext(), ImageCategoryActivity.class);
			DiyInfo.setmSwitchType(getContext(), 9);
			DiyInfo.setmChapterFrom(getContext(), 0);
			SharedPreferenceUtil.getIntance().insertIntegerData(getContext(), "MAKEFASTCONTINUE_TYPE", 1);
			DiyInfo.setmImgCanAddNum(100);
			DiyInfo.setmImgMaxNum(100);
			DiyInfo.setmAllImageCount(3, 0);
			startActivity(intent);
			Util.openActivity(getContext());
		}

	};
	
}

/*
 * Shows the logged-in user's group zone: it fetches the user's groups from the server, then shows
 * either the selected group's card (name, id, cover with a blurred background, type icon) or an
 * empty state with search and create actions. Loading starts in onActivityCreated through lazyLoad
 * and is repeated on resume or on a visibility change when a shared preference flag asks for it,
 * with mIsLoadFlags keeping one request in flight at a time. The fetched list, load flag,
 * existence flag and selected index are saved in instance state so a recreated fragment can redraw
 * without a request. A popup lists the groups and reports the chosen index back through
 * oneIntFilter, and the selected group id is stored in DiyInfo so the same group is picked again
 * after a reload.
 */
package com.norrorix.mv.store.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.diy.ImageCategoryActivity;
import com.norrorix.mv.store.a.user.SearchGroupActivity;
import com.norrorix.mv.store.a.user.UserChapterGroupActivity;
import com.norrorix.mv.store.a.user.UserContactsActivity;
import com.norrorix.mv.store.a.user.UserCreateGroupActivity;
import com.norrorix.mv.store.a.user.UserDynamicListActivity;
import com.norrorix.mv.store.a.user.UserGroupHomepagerActivity;
import com.norrorix.mv.store.a.user.UserGroupMemberActivity;
import com.norrorix.mv.store.a.user.UserGroupMsgActivity;
import com.norrorix.mv.store.a.user.UserPublishMsgsActivity;
import com.norrorix.mv.store.a.user.UserSpeechListActivity;
import com.norrorix.mv.store.bean.DiyInfo;
import com.norrorix.mv.store.bean.GroupInfo;
import com.norrorix.mv.store.dialog.user.GotoInviteDialog;
import com.norrorix.mv.store.dialog.user.InviteDialog;
import com.norrorix.mv.store.utils.SharedPreferenceUtil;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.cache.ImageLoadUtil;
import com.norrorix.mv.store.utils.filter.NoValueFilter;
import com.norrorix.mv.store.utils.filter.OneIntFilter;
import com.norrorix.mv.store.utils.json.JsonDataUtil;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;
import com.norrorix.mv.store.utils.user.BitMapToDrawable;
import com.norrorix.mv.store.view.BaseFragment;
import com.norrorix.mv.store.view.imageview.MyImageView;
import com.norrorix.mv.store.view.popup.GroupSelectPopupWindow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describe:群组页面
 */
public class GroupZoneFragment extends BaseFragment implements View.OnClickListener,OneIntFilter,NoValueFilter {
	/**
	 * Used as the request tag, with the creation time appended so each fragment instance tags its
	 * requests apart from the others.
	 */
	private final String mTAG = GroupZoneFragment.class.getSimpleName() + System.currentTimeMillis();

	private View mView;
	
	private RelativeLayout mBack_View,mSearch_View,mAdd_View,mExist_View,mInExist_View;
	private LinearLayout mNewmic_View,mAction_View,mCreate_View,mSearchGroup_Btn,mGroupChapter_View,mSpeech_View;
	private LinearLayout mContacts_View,mMakeFast_View,mCount_View,mMessage_View,mGroupMg_View,mInvite_View;
	
	private Animation mAnimation;
	private ImageView mArrow_Img,mBackground_Img,mGroupType_Img;
	private MyImageView mCover_Img;
	private TextView mName_Text,mTitle_Text,mId_Text;

	private GroupSelectPopupWindow mPopupWindow;

	/**
	 * Group count returned by the JSON parser for the last successful response; a value above zero
	 * makes mExist true.
	 */
	private int mFooterLen;
	
	private int mScreenWidth,mScreenHeight,mScrollY;
	
	private ArrayList<GroupInfo> mGroupInfos = new ArrayList<GroupInfo>();

	private DisplayImageOptions mOptions;

	private GroupInfo mGroupInfo;
	
	private String mUserName = "";
	
	private Bundle mSavedInstanceState;
	
	private boolean mIsPrepared = false;
	
	/**
	 * Tracks which rotation the arrow showed last, so startAnim alternates between the rotate-in
	 * and rotate-out animations.
	 */
	private boolean mIsIn = false;

	/**
	 * True when the user has at least one group; showUI uses it to pick the group card or the
	 * empty-state layout.
	 */
	private boolean mExist = false;
	
	private boolean mIsLoadFlags = false; // 是否正在请求群组数据
	
	/**
	 * Set after the first successful response and never cleared; onClick uses it to block actions
	 * that read mGroupInfo, and lazyLoad uses it to decide whether restored data can be shown.
	 */
	private boolean mIsLoaded = false;
	
	/**
	 * Index into mGroupInfos of the group shown on the card; set by setmCurrentIdex after a load
	 * and by oneIntFilter when the popup picks a group.
	 */
	private int mCurrentIdex = 0;
	
	private GotoInviteDialog mDialog;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The isCover3 preference flag requests a full reload: the list is cleared, a request
			// is started, and the flag is reset so later resumes do not reload again. The
			// message's what value is ignored.
			if (SharedPreferenceUtil.getIntance().getBooleanData(getContext(), "isCover3", false)) {
				if (mGroupInfos != null) {
					mGroupInfos.clear();
				}
				getData();
				SharedPreferenceUtil.getIntance().insertBooleanData(getContext(), "isCover3",false);
			}
		};
	};

	private Handler mHandlerI = new Handler() {
		public void handleMessage(Message msg) {
			// The flag is cleared before the dialog is built, so the invite prompt is created once
			// per isNewGroup flag. The dialog is kept in mDialog so the invite action can close it
			// later.
			if (SharedPreferenceUtil.getIntance().getBooleanData(getContext(), "isNewGroup", false)) {
				SharedPreferenceUtil.getIntance().insertBooleanData(getContext(), "isNewGroup", false);
				mDialog = new GotoInviteDialog(getActivity(),GroupZoneFragment.this);
			}
		};
	};

	private Handler mHandlerP = new Handler() {
		public void handleMessage(Message msg) {
			// The DiyInfo and preference values are written before startActivity, so they are
			// already in place when ImageCategoryActivity starts.
			Intent intent = new Intent(getContext(),ImageCategoryActivity.class);
			DiyInfo.setmSwitchType(getContext(), 9);
			DiyInfo.setmChapterFrom(getContext(), 1);
			SharedPreferenceUtil.getIntance().insertIntegerData(getContext(), "MAKEFASTCONTINUE_TYPE", 1);
			DiyInfo.setmImgCanAddNum(100);
			DiyInfo.setmImgMaxNum(100);
			DiyInfo.setmAllImageCount(3, 0);
			startActivity(intent);
			Util.openActivity(getContext());
		};
	};
	
	/**
	 * 懒加载
	 */
	@Override
	protected void lazyLoad() {
		// Does nothing until onActivityCreated has set mIsPrepared and the host activity is still
		// alive.
		if (mIsVisible && getActivity() != null && !getActivity().isFinishing() && mIsPrepared) {
			// After recreation with data already loaded, the restored list is redrawn with no
			// network call; clearing mSavedInstanceState makes any later lazyLoad fetch fresh
			// data.
			if(mSavedInstanceState != null && mIsLoaded){
				mSavedInstanceState = null;
				showUI();
			}else{
				getData();
			}
		}
	}

	/**
	 * 加载视图
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The inflated view is cached across view recreation; a cached view is first detached from
		// its old parent, because a View can have only one parent and adding it to the new
		// container would otherwise throw.
		if (mView == null) {
			mView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_groupdynamic, container,false);
		} else {
			ViewGroup mViewGroup = (ViewGroup) mView.getParent();
			if (mViewGroup != null) {
				mViewGroup.removeView(mView);
			}
		}
		return mView;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Both hide/show changes and resume go through mHandler, which reloads only if the
		// isCover3 flag is set.
		mHandler.sendEmptyMessage(1);
	}

	@Override
	public void onResume() {
		super.onResume();
		mHandler.sendEmptyMessage(1);
	}
	
	/**
	 * 保存数据
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The whole group list is saved as a Serializable ArrayList, so GroupInfo objects must be
		// serializable for the bundle to be written.
		outState.putSerializable("mGroupInfos", mGroupInfos);
		outState.putBoolean("isLoaded", mIsLoaded);
		outState.putBoolean("exist", mExist);
		outState.putInt("currentIdex", mCurrentIdex);
	}
	
	/**
	 * Activity解除重建时，在OnCreate方法处理完后执行;
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The order matters: views must be found before listeners are attached, and mIsPrepared
		// must be true before lazyLoad will run.
		getIntentData();
		initUI();
		addEventListener();
		mIsPrepared = true;
		mIsVisible = true;
		mSavedInstanceState = savedInstanceState;
		// A pending reload request overrides saved state: with mSavedInstanceState null, nothing
		// is restored and lazyLoad fetches fresh data.
		if (SharedPreferenceUtil.getIntance().getBooleanData(getContext(), "isCover3", false)) {
			mSavedInstanceState = null;
		}
		if (mSavedInstanceState != null) {
			mGroupInfos = (ArrayList<GroupInfo>) savedInstanceState.getSerializable("mGroupInfos");
			mCurrentIdex = savedInstanceState.getInt("currentIdex");
			mIsLoaded = savedInstanceState.getBoolean("isLoaded");
			mExist = savedInstanceState.getBoolean("exist");
		}
		lazyLoad();
	}

	private void getIntentData() {
		mUserName = Util.getLoginUserName(getContext());
		mOptions = ImageLoadUtil.getIntance().initImgOptinos(R.mipmap.ic_group_before_loading, true, true, false, ImageScaleType.IN_SAMPLE_INT, 0);

		DisplayMetrics display = getResources().getDisplayMetrics();
		mScreenWidth = display.widthPixels;
		mScreenHeight = display.heightPixels;
		// Height of the 45 dp title bar plus the status bar; for example density 3.0 with a 63 px
		// status bar gives 135 + 63 = 198. The popup is later given the screen height minus this.
		mScrollY = (int) display.density * 45 + Util.getStatusHeight(getContext());
	}

	/**
	 * 初始化界面
	 */
	private void initUI() {
		mTitle_Text = (TextView) mView.findViewById(R.id.title_text);
		mBack_View = (RelativeLayout)mView.findViewById(R.id.back_view);
		mBack_View.setVisibility(View.GONE);
		mTitle_Text.setText(R.string.jm_group_dynamic_str);
		
		mExist_View = (RelativeLayout) mView.findViewById(R.id.exist_view);
		mInExist_View = (RelativeLayout) mView.findViewById(R.id.inexist_view);
		
		mAdd_View = (RelativeLayout) mView.findViewById(R.id.created_view);
		mNewmic_View = (LinearLayout)mView.findViewById(R.id.newmic_view);
		mSearch_View = (RelativeLayout) mView.findViewById(R.id.searchgroup_view);
		mAction_View = (LinearLayout) mView.findViewById(R.id.action_view);
		mCreate_View = (LinearLayout) mView.findViewById(R.id.create_view);
		mInvite_View = (LinearLayout) mView.findViewById(R.id.invite_view);
		mSearchGroup_Btn = (LinearLayout) mView.findViewById(R.id.searchgroup_btn);
		mGroupChapter_View = (LinearLayout) mView.findViewById(R.id.groupchapter_view);
		mSpeech_View = (LinearLayout) mView.findViewById(R.id.speech_view);
		mContacts_View = (LinearLayout) mView.findViewById(R.id.contacts_view);
		mArrow_Img = (ImageView) mView.findViewById(R.id.arrow_img);

		mName_Text = (TextView) mView.findViewById(R.id.name_text);
		mCover_Img = (MyImageView) mView.findViewById(R.id.cover_img);
		mBackground_Img = (ImageView) mView.findViewById(R.id.background_img);
		mGroupType_Img = (ImageView) mView.findViewById(R.id.grouptype_img);
		mMakeFast_View = (LinearLayout) mView.findViewById(R.id.makefast_view);
		mId_Text = (TextView) mView.findViewById(R.id.id_text);
		mCount_View = (LinearLayout) mView.findViewById(R.id.count_view);
		mMessage_View = (LinearLayout) mView.findViewById(R.id.message_view);
		mGroupMg_View = (LinearLayout) mView.findViewById(R.id.groupmg_view);
	}

	private void addEventListener(){
		mAction_View.setOnClickListener(this);
		mSearch_View.setOnClickListener(this);
		mAdd_View.setOnClickListener(this);
		mMakeFast_View.setOnClickListener(this);
		mCreate_View.setOnClickListener(this);
		mGroupChapter_View.setOnClickListener(this);
		mSearchGroup_Btn.setOnClickListener(this);
		mCover_Img.setOnClickListener(this);
		mSpeech_View.setOnClickListener(this);
		mCount_View.setOnClickListener(this);
		mContacts_View.setOnClickListener(this);		
		mNewmic_View.setOnClickListener(this);
		mMessage_View.setOnClickListener(this);
		mGroupMg_View.setOnClickListener(this);
		mInvite_View.setOnClickListener(this);
	}
	
	private void getData() {
		// Only one request runs at a time; calls made while one is pending are dropped, and
		// onAfter clears the flag.
		if (!mIsLoadFlags) {
			mIsLoadFlags = true;
			HashMap<String, String> mMap = Util.getMap(getContext());
			mMap.put("userid", String.valueOf(Util.getLoginUserId(getContext())));
			OkHttpUtils.post().url("http://app.example:8080/service/json/querygroupsbyuserid").params(mMap).tag(mTAG).build()
			.execute(new StringCallback() {

						@Override
						public void onBefore(Request request) {

						}

						@Override
						public void onError(Call call, Exception e) {
							// An error switches the screen to the empty state even if groups were
							// shown before, then shows the exception text.
							if (getActivity() != null && !getActivity().isFinishing()) {
								mExist = false;
								showUI();
								Util.toastDialogMessage(getActivity(),e.toString());
							}
						}

						@Override
						public void onResponse(String response) {
							if (getActivity() == null || getActivity().isFinishing()) {
								return;
							}
							try {
								JSONObject mJsonObject = new JSONObject(response);
								int code = mJsonObject.getInt("code");
								// A code of 0 means the server refused the request; its msg is
								// shown and the current list and view stay as they were.
								if (code == 0) {
									Util.toastMessage(getActivity(), mJsonObject.getString("msg"));
								} else {
									JSONArray mJsonArray = mJsonObject.getJSONArray("data");
									// The list is cleared before parsing so the parser fills it
									// with only this response's groups.
									mGroupInfos.clear();
									mFooterLen = JsonDataUtil.getIntance().jsonQueryGroups(getActivity(), mJsonArray, mGroupInfos);
									if(!mIsLoaded){
										mIsLoaded = true;
									}
									if (mFooterLen <= 0) {
										mExist = false;
									}else{
										mExist = true;
									}
									// The index must be chosen before showUI, because setGroupData
									// reads mGroupInfos at mCurrentIdex.
									setmCurrentIdex();
									showUI();
								}
							} catch (JSONException e) {
								// On a parse failure mIsLoaded and mExist keep their earlier
								// values.
								Util.toastMessage(getContext(), e.toString());
							}
						}

						@Override
						public void onAfter() {
							mIsLoadFlags = false;
						}
					});
		}
	}
	
	private void showUI(){
		// Only the existing-group branch touches mGroupInfos; the empty state needs no group data.
		if(mExist){
			mExist_View.setVisibility(View.VISIBLE);
			mInExist_View.setVisibility(View.GONE);
			setGroupData();
		}else{
			mExist_View.setVisibility(View.GONE);
			mInExist_View.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 设置Data
	 */
	private void setGroupData(){
		mGroupInfo = mGroupInfos.get(mCurrentIdex);
		mName_Text.setText(mGroupInfo.mGroupName);
		mId_Text.setText(getResources().getString(R.string.jm_group_id_str) + " " + mGroupInfo.mGroupId);
		// The blurred background is filled in by the listener once the cover bitmap has loaded.
		ImageLoader.getInstance().displayImage(mGroupInfo.mCoverImgPath, mCover_Img, mOptions, new SimpleImageLoadingListenerImpl());
		
		// When the cover URL cannot be loaded, the placeholder image is blurred right away, so the
		// background is not left empty.
		if(!Util.isAvailableImgUrl(mGroupInfo.mCoverImgPath)){
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_group_before_loading);
			mBackground_Img.setImageBitmap(BitMapToDrawable.BoxBlurFilter(bitmap));
		}
		
		mGroupType_Img.setImageResource(mGroupInfo.mIsAlumnaGroup == 1 ? R.mipmap.ic_group_type_school: R.mipmap.ic_group_type_normal);

		// The shown group's id is stored so that setmCurrentIdex can select the same group after
		// the next reload.
		DiyInfo.setmGroupId(getActivity(),mGroupInfo.mGroupId);
		DiyInfo.setmGroupName(getActivity(), mGroupInfo.mGroupName);
		
		// Runs after every group card update, so a pending isNewGroup flag is handled once a group
		// is on screen.
		mHandlerI.sendEmptyMessage(1);
	}
	
	/**
	 * 封面加载完成后设置模糊背景
	 */
	private class SimpleImageLoadingListenerImpl extends SimpleImageLoadingListener {
		@Override
		public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
			mBackground_Img.setImageBitmap(BitMapToDrawable.BoxBlurFilter(loadedImage));
		}
	}
	
	/* 避免嵌套点击 */
	@Override
	public void onClick(View v) {
		// Until one load has succeeded only search and create work, since the other cases read
		// mGroupInfo.
		if (Util.isFastDoubleClick()){
			return;
		}
		// Two view ids are accepted for search and two for create, matching the duplicate case
		// labels below.
		if(!mIsLoaded && v.getId() != R.id.searchgroup_view && v.getId() != R.id.searchgroup_btn
				&& v.getId() != R.id.create_view && v.getId() != R.id.created_view){
			return;
		}
		switch (v.getId()) {
		case R.id.action_view:
			// A click while the popup is open does nothing; otherwise the arrow rotates and a new
			// popup is built with the current list and this fragment as both selection and dismiss
			// callback.
			if (mPopupWindow != null && mPopupWindow.isShowing()) {
				break;
			} else {
				startAnim();
				// The last three sizes are the screen width, the screen height less the title and
				// status bar height from mScrollY, and the full screen height.
				mPopupWindow = new GroupSelectPopupWindow(getContext(), this, this,mGroupInfos, mScreenWidth,mScreenHeight - mScrollY, mScreenHeight);
				mPopupWindow.show();
			}
			break;
		case R.id.searchgroup_view:
		case R.id.searchgroup_btn:
			Intent intentSearchGroup = new Intent(getContext(),SearchGroupActivity.class);
			startActivity(intentSearchGroup);
			Util.openActivity(getContext());
			break;
		case R.id.create_view:
		case R.id.created_view:
			Intent intentCreateGroup = new Intent(getContext(),UserCreateGroupActivity.class);
			startActivity(intentCreateGroup);
			Util.openActivity(getContext());
			break;
		case R.id.groupchapter_view:
			Intent intentChapter = new Intent(getContext(),UserChapterGroupActivity.class);
			intentChapter.putExtra("mGroupId", mGroupInfo.mGroupId);
			startActivity(intentChapter);
			Util.openActivity(getContext());
			break;
		case R.id.newmic_view:
			Intent intentDynamicList = new Intent(getContext(),UserDynamicListActivity.class);
			startActivity(intentDynamicList);
			Util.openActivity(getContext());
			break;
		case R.id.contacts_view:
			Intent intentContacts = new Intent(getContext(),UserContactsActivity.class);
			intentContacts.putExtra("mGroupInfo", mGroupInfo);
			startActivity(intentContacts);
			Util.openActivity(getContext());
			break;
		case R.id.speech_view:
			Intent intentSpeechList = new Intent(getContext(),UserSpeechListActivity.class);
			intentSpeechList.putExtra("fromType", 0);
			startActivity(intentSpeechList);
			Util.openActivity(getContext());			
			break;			

		case R.id.makefast_view:
			mHandlerP.sendEmptyMessage(1);
			break;
		case R.id.cover_img:
			Intent intentGroupHome = new Intent(getContext(),UserGroupHomepagerActivity.class);
			intentGroupHome.putExtra("groupInfo", mGroupInfo);
			startActivity(intentGroupHome);
			Util.openActivity(getContext());
			break;
		case R.id.count_view:
			Intent intentMember = new Intent(getContext(),UserGroupMemberActivity.class);
			intentMember.putExtra("groupId", mGroupInfo.mGroupId);
			intentMember.putExtra("mGroupInfo", mGroupInfo);
			startActivity(intentMember);
			Util.openActivity(getContext());
			break;
		case R.id.message_view:
			Intent intentMessage = new Intent(getContext(),UserGroupMsgActivity.class);
			startActivity(intentMessage);
			Util.openActivity(getContext());
			break;
		case R.id.groupmg_view:
			Intent intentMessages = new Intent(getContext(),UserPublishMsgsActivity.class);
			intentMessages.putExtra("mFromType", 0);
			startActivity(intentMessages);
			Util.openActivity(getContext());
			break;
		case R.id.invites_view:
		case R.id.invite_view:
			// Any open invite prompt is closed first so only the invite dialog remains.
			if(mDialog != null){
				mDialog.closeDialog();
			}
			new InviteDialog(getContext(),mGroupInfo.mGroupId);
			break;
		}
	}
	
	/**
	 * Each call plays the opposite rotation of the previous one; for example open, dismiss, open
	 * plays in, out, in.
	 */
	private void startAnim(){
		if(!mIsIn){
			mAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.layout_rotate_in);					
			mArrow_Img.startAnimation(mAnimation);			
		}else{
			mAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.layout_rotate_out);					
			mArrow_Img.startAnimation(mAnimation);
		}
		mIsIn = !mIsIn;
	}
	
	@Override
	public void oneIntFilter(int value){
		// Called with the index chosen in the popup; showUI then redraws the card for that group.
		mCurrentIdex = value;
		showUI();
	}
	
	@Override
	public void noValueFilter(){
		// Rotates the arrow back, keeping mIsIn in step with the popup state.
		startAnim();
	}
	
	/**
	 * 设置当前群组位置
	 */
	public void setmCurrentIdex(){
		// Finds the first group whose id equals the stored id; for example stored id 42 and list
		// ids [7, 42] give index 1. With no match or an empty list the index falls back to 0.
		int mGroupId = DiyInfo.getmGroupId(getContext());
		for(int i = 0;i< mGroupInfos.size();i++){
			if(mGroupInfos.get(i).mGroupId == mGroupId){
				mCurrentIdex = i;
				return;
			}
		}
		mCurrentIdex = 0;
	}
}

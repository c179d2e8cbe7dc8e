/*
 * Shows a form that creates a new group when mFromType is 0 or edits the group passed in the
 * intent when it is 1, then submits it in two steps. Picker popups write their choices back
 * through the filter callbacks, and checkThread stores a chosen cover file. On submit,
 * checkArgument copies the form into mGroupInfo, validates it and posts message 3. That message
 * starts UpdateGroupThread, which is handed this activity. oneIntOneGroup then posts 4 to upload a
 * picked cover, and a COVER_TYPE result posts 1, which closes the dialog, records flags and
 * finishes.
 */
package com.norrorix.mv.store.a.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.diy.ImageCategoryActivity;
import com.norrorix.mv.store.bean.DiyInfo;
import com.norrorix.mv.store.bean.GroupInfo;
import com.norrorix.mv.store.dialog.WaitDialog;
import com.norrorix.mv.store.district.main.DistrictPopupWindow;
import com.norrorix.mv.store.utils.SharedPreferenceUtil;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.cache.ImageLoadUtil;
import com.norrorix.mv.store.utils.filter.OneIntOneGroupInfoFilter;
import com.norrorix.mv.store.utils.filter.OneIntOneStringFilter;
import com.norrorix.mv.store.utils.filter.OneStringFilter;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.thread.user.group.UpdateGroupCoverThread;
import com.norrorix.mv.store.utils.thread.user.group.UpdateGroupThread;
import com.norrorix.mv.store.view.imageview.MyImageView;
import com.norrorix.mv.store.view.popup.SchoolDatePopupwindow;
import com.norrorix.mv.store.view.popup.StringListPopupwindow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class UserCreateGroupActivity extends Activity implements View.OnClickListener,OneStringFilter,OneIntOneStringFilter,OneIntOneGroupInfoFilter{
	
	/**
	 * Static handle set in getIntentData so other code can reach the form through getIntance; it
	 * is null until the first onCreate and then holds the most recently created instance.
	 */
	public static UserCreateGroupActivity mIntance;
	
	public static UserCreateGroupActivity getIntance(){
		return mIntance;
	}
	//Data
	private final String mTAG = UserCreateGroupActivity.class.getSimpleName() + System.currentTimeMillis();
	//自定义Bean
	private GroupInfo mGroupInfo = new GroupInfo();
	//自定义常量
	private final int SCHOOLSTART = 3;
	private final int SCHOOLEND = 4;
	private final int GROUP_TYPE = 1;
	private final int COVER_TYPE = 2;
	//自定义控件
	private SchoolDatePopupwindow mDate_Pop;
	private StringListPopupwindow mString_Pop;
	private DistrictPopupWindow mAddress_Pop;
	private WaitDialog mWaitDialog;
	//参数
	private int mFromType;
	private int mScreenWidth;
	/**
	 * Cover file set by checkThread; while it is null, message 4 skips the upload and the existing
	 * cover URL is kept.
	 */
	private File mFile;
	//布尔参数
	private boolean mIsLoaded = false;
	//UI Object
	private TextView mTitle_Text;
	private RelativeLayout mBack_View,mCover_View,mSchool_Btn;
	private MyImageView mUser_Img;
	private ImageView mCheck_Img;
	private TextView mStart_Text,mEnd_Text,mIdentity_Text,mSchooltp_Text;
	private TextView mSchooldt_Text,mCreate_Btn;
	private LinearLayout mSchooldt_View,mStart_View,mEnd_View,mSchooltp_View,mIdentity_View,mSchool_View;
	private EditText mSchoolName_Edit,mGroupName_Edit,mContent_Edit;
	//UI参数
	private DisplayImageOptions mOptions;
    // Handler: 1 = done, 2 = toggle school section, 3 = update group, 4 = upload cover
 	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

 		public void handleMessage(android.os.Message msg) {
 			switch (msg.what) {
 			case 1:
 				mIsLoaded = false;
 				Util.closeDialog(mWaitDialog);
 				// isCover3 is set in both modes; a new group also sets isNewGroup, while an edit
 				// pushes the updated group into the homepage screen if one is open.
 				SharedPreferenceUtil.getIntance().insertBooleanData(mIntance, "isCover3", true);
 				if(mFromType == 0) {
 					SharedPreferenceUtil.getIntance().insertBooleanData(mIntance, "isNewGroup", true);
 				} else {
 					if(UserGroupHomepagerActivity.getInstance() != null) {
 						UserGroupHomepagerActivity.getInstance().reFreshData(mGroupInfo);
 					}
 				}
				finish();
				break;
 			case 2:
				if(mSchool_View.getVisibility() == View.VISIBLE) {
					mSchool_View.setVisibility(View.GONE);
					mCheck_Img.setImageResource(R.mipmap.ic_check_no);
				} else {
					mSchool_View.setVisibility(View.VISIBLE);
					mCheck_Img.setImageResource(R.mipmap.ic_true_green);
				}
				break;
			case 3:
				// First step saves the group fields; the thread receives this activity as its
				// callback and GROUP_TYPE as its step label.
				new UpdateGroupThread(UserCreateGroupActivity.this,mGroupInfo,UserCreateGroupActivity.this,mFromType,GROUP_TYPE).start();
				break;
			case 4:
				// Second step: with no new cover file there is nothing to upload, so it goes
				// straight to finishing.
				if(mFile == null) {
					mHandler.sendEmptyMessage(1);
				} else {
					new UpdateGroupCoverThread(UserCreateGroupActivity.this,UserCreateGroupActivity.this,mGroupInfo,mFile,COVER_TYPE).start();
				}
				break;
			default:
				break;
 			}
 		}

 	};
	
 	@Override
 	protected void onCreate(Bundle savedInstanceState) {
 		super.onCreate(savedInstanceState);
 		requestWindowFeature(Window.FEATURE_NO_TITLE);
 		setContentView(R.layout.activity_create_group);
 		// getIntentData must run first because it sets mFromType and mGroupInfo, which showUI
 		// reads once initUI has bound the views.
 		getIntentData();
 		initUI();
 		addEventListener();
 		showUI();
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
    	OkHttpUtils.getInstance().cancelTag(mTAG);
    	Util.hideSoftInputView(this);
    }

 	private void getIntentData() {
 		mIntance = this;
 		mScreenWidth = Util.getScreenWidth(this);
 		mFromType = getIntent().getIntExtra("mFromType",0);
 		mOptions = ImageLoadUtil.getIntance().initImgOptinos(R.mipmap.ic_image_before_loading,true,true,false,ImageScaleType.IN_SAMPLE_INT,0);
 		if(mFromType == 1) {
 			// Only edit mode takes the group from the intent; the extra must hold a Serializable
 			// GroupInfo.
 			mGroupInfo = (GroupInfo) getIntent().getSerializableExtra("mGroupInfo");
 		}
 	}
 	
 	private void initUI() {
 		mTitle_Text = (TextView) findViewById(R.id.title_text);
 		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
 		mSchool_Btn = (RelativeLayout) findViewById(R.id.school_btn);
 		mCover_View = (RelativeLayout) findViewById(R.id.cover_view);
 		mTitle_Text.setText(R.string.jm_create_group_str);
 		mSchooldt_View = (LinearLayout) findViewById(R.id.schooldt_view);
 		mSchooldt_Text = (TextView) findViewById(R.id.schooldt_text);
 		mUser_Img = (MyImageView) findViewById(R.id.cover_img);
 		mCheck_Img = (ImageView) findViewById(R.id.check_img);
 		mStart_View = (LinearLayout) findViewById(R.id.start_view);
 		mEnd_View = (LinearLayout) findViewById(R.id.end_view);
 		mSchooltp_View = (LinearLayout) findViewById(R.id.schooltp_view);
 		mIdentity_View = (LinearLayout) findViewById(R.id.identity_view);
 		mSchool_View = (LinearLayout) findViewById(R.id.school_view);
 		mStart_Text = (TextView) findViewById(R.id.start_text);
 		mEnd_Text = (TextView) findViewById(R.id.end_text);
 		mIdentity_Text = (TextView) findViewById(R.id.identity_text);
 		mSchooltp_Text = (TextView) findViewById(R.id.schooltp_text);
 		mCreate_Btn = (TextView) findViewById(R.id.create_text);
 		mSchoolName_Edit = (EditText) findViewById(R.id.schoolname_edit);
 		mGroupName_Edit = (EditText) findViewById(R.id.groupname_edit);
 		mContent_Edit = (EditText) findViewById(R.id.content_edit);
 	}
 	
 	private void addEventListener() {
 		mBack_View.setOnClickListener(this);
 		mSchooldt_View.setOnClickListener(this);
 		mStart_View.setOnClickListener(this);
 		mEnd_View.setOnClickListener(this);
 		mSchooltp_View.setOnClickListener(this);
 		mIdentity_View.setOnClickListener(this);
 		mCreate_Btn.setOnClickListener(this);
 		mSchool_Btn.setOnClickListener(this);
 		mCover_View.setOnClickListener(this);
 	}
 	
 	private void showUI() {
 		if(mFromType == 0) {
 			mCreate_Btn.setText(R.string.jm_create_new_str);
 			// New groups default to index 1 of the identity and grouptype arrays; checkArgument
 			// later maps the shown text back to an index.
 			mIdentity_Text.setText(getResources().getStringArray(R.array.identity)[1]);
 			mSchooltp_Text.setText(getResources().getStringArray(R.array.grouptype)[1]);
 			mSchooldt_Text.setText("");
 			mStart_Text.setText("");
 			mEnd_Text.setText("");
 		} else {
 			mCreate_Btn.setText(R.string.jm_update_str);
 			mGroupName_Edit.setText(mGroupInfo.mGroupName);
 			mContent_Edit.setText(mGroupInfo.mContent);
 			// The stored group type is used directly as an index into the grouptype array.
 			mSchooltp_Text.setText(getResources().getStringArray(R.array.grouptype)[mGroupInfo.mGroupType]);
 			mSchooldt_Text.setText(mGroupInfo.mZone);
 			// The identity text is hidden in edit mode, but checkArgument still maps whatever text
 			// it holds into mIdentity.
 			mIdentity_Text.setVisibility(View.GONE);
 			// mIsAlumnaGroup 0 hides the school section; any other value shows it with the school
 			// name and both dates filled in.
 			if(mGroupInfo.mIsAlumnaGroup == 0) {
 				mSchool_View.setVisibility(View.GONE);
 				mCheck_Img.setImageResource(R.mipmap.ic_check_no);
 			} else {
 				mSchool_View.setVisibility(View.VISIBLE);
 				mSchoolName_Edit.setText(mGroupInfo.mSchoolName);
 				mCheck_Img.setImageResource(R.mipmap.ic_true_green);
 				mStart_Text.setText(mGroupInfo.mStartDate);
 				mEnd_Text.setText(mGroupInfo.mEndDate);
 			}
 		}
 		// Shows the existing cover only when Util.isAvailableImgUrl accepts the URL; a new group
 		// starts without one.
 		if(Util.isAvailableImgUrl(mGroupInfo.mCoverImgPath)) {
 			ImageLoader.getInstance().displayImage(mGroupInfo.mCoverImgPath,mUser_Img,mOptions);
 		}
 	}

	@Override
	public void onClick(View v) {
		Util.hideSoftInputView(this);
		// Every tap first closes the keyboard; taps that Util.isFastDoubleClick flags are then
		// ignored.
		if(!Util.isFastDoubleClick()) {
			switch(v.getId()) {
			case R.id.back_view:
				onBackPressed();
				break;
			case R.id.end_view:
				setDatePicker(SCHOOLEND);
				break;
			case R.id.school_btn:
				// Message 2 flips the school section between shown and hidden and swaps the check
				// icon; checkArgument validates the school fields only while the section is
				// visible.
				mHandler.sendEmptyMessage(2);
				break;
			case R.id.start_view:
				setDatePicker(SCHOOLSTART);
				break;
			case R.id.schooldt_view:
				// A new popup is built only when none is showing, so repeated taps don't stack
				// windows; it is given this activity, whose oneStringFilter writes the chosen
				// string into the city text.
				if(mAddress_Pop == null || !mAddress_Pop.isShowing()){
					mAddress_Pop = new DistrictPopupWindow(this, this, mScreenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
					mAddress_Pop.showAtLocation((View) findViewById(R.id.head_view), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
				break;
			case R.id.identity_view:
				showPopupWindow(mIdentity_Text,R.array.identity);
				break;
			case R.id.schooltp_view:
				showPopupWindow(mSchooltp_Text,R.array.grouptype);
				break;
			case R.id.cover_view:
				// Stores switch type 12 in DiyInfo before opening the image category screen; the
				// form shows a new cover only when checkThread is called with a file.
				DiyInfo.setmSwitchType(this,12);
				Intent mIntent = new Intent(UserCreateGroupActivity.this,ImageCategoryActivity.class);
				startActivity(mIntent);
				Util.openActivity(this);
				break;
			case R.id.create_text:
				checkArgument();
				break;
			default:
				break;
			}
		}
	}
	
	private void showPopupWindow(TextView mTextView,int rid) {
		if(mString_Pop == null || !mString_Pop.isShowing()) {
			// The target TextView is handed to the popup itself, and no callback in this class
			// handles the choice; checkArgument later turns that text back into an array index.
			mString_Pop = new StringListPopupwindow(this,getResources().getStringArray(rid),mScreenWidth,ViewGroup.LayoutParams.WRAP_CONTENT,mTextView);
			mString_Pop.showAtLocation((View) findViewById(R.id.head_view), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}
	
	private void setDatePicker(int type) {
		if(mDate_Pop == null || !mDate_Pop.isShowing()) {
			// The type, SCHOOLSTART or SCHOOLEND, travels with the popup and returns in
			// oneIntOneString to choose which date text to fill.
			mDate_Pop = new SchoolDatePopupwindow(this, this, mScreenWidth, ViewGroup.LayoutParams.WRAP_CONTENT,type);
			mDate_Pop.showAtLocation((View) findViewById(R.id.head_view), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}

	@Override
	public void onBackPressed() {
		Util.closeActivity(this);
	}
	
	 private void checkArgument() {
		 if(!mIsLoaded) {
			 mIsLoaded = true;
			 // The form is copied into mGroupInfo before validating, so a failed check still
			 // leaves these values in it.
			 mGroupInfo.mGroupName = mGroupName_Edit.getText().toString();
			 mGroupInfo.mSchoolName = mSchoolName_Edit.getText().toString();
			 mGroupInfo.mContent = mContent_Edit.getText().toString();
			 mGroupInfo.mZone = mSchooldt_Text.getText().toString();
			 // Util.getPosition turns the shown label back into its array index; the default label
			 // at index 1 yields 1.
			 mGroupInfo.mGroupType = Util.getPosition(this,getResources().getStringArray(R.array.grouptype),mSchooltp_Text.getText().toString());
			 mGroupInfo.mIdentity = Util.getPosition(this,getResources().getStringArray(R.array.identity),mIdentity_Text.getText().toString());
			 mGroupInfo.mStartDate = mStart_Text.getText().toString();
			 mGroupInfo.mEndDate = mEnd_Text.getText().toString();
			 mGroupInfo.mIsAlumnaGroup = (mSchool_View.getVisibility() == View.VISIBLE) ? 1 : 0;
			 // Checks run in order and stop at the first failure, each clearing mIsLoaded: a cover
			 // (existing URL or picked file), then the group name, then the city, then the school
			 // name and both dates, but only when the school section is visible.
			 if(Util.isEmptyString(mGroupInfo.mCoverImgPath) && mFile == null) {
				 Util.toastMessage(this,R.string.jm_check_upload_head_image_str);
				 mIsLoaded = false;
			 } else if(Util.isEmptyString(mGroupName_Edit.getText().toString())){
				 Util.toastMessage(this,R.string.jm_set_group_name_str);
				 mIsLoaded = false;
			 } else if(Util.isEmptyString(mGroupInfo.mZone)){
				 Util.toastMessage(this,"所在城市不能为空！");
				 mIsLoaded = false;
			 } else if(mSchool_View.getVisibility() == View.VISIBLE) {
				 if(Util.isEmptyString(mGroupInfo.mSchoolName)){
					 Util.toastMessage(this,"学校名称不能为空！");
					 mIsLoaded = false;
				 } else if(Util.isEmptyString(mGroupInfo.mStartDate)){
					 Util.toastMessage(this,"入学时间不能为空！");
					 mIsLoaded = false;
				 } else if(Util.isEmptyString(mGroupInfo.mEndDate)){
					 Util.toastMessage(this,"毕业时间不能为空！");
					 mIsLoaded = false;
				 } else {
					 // The wait dialog is created here and closed by message 1.
					 mWaitDialog = new WaitDialog(this);
	    			 mWaitDialog.setMessage(R.string.jm_wait_for_str);
					 mHandler.sendEmptyMessage(3);
				 }
			 } else {
				 mWaitDialog = new WaitDialog(this);
    			 mWaitDialog.setMessage(R.string.jm_wait_for_str);
				 mHandler.sendEmptyMessage(3);
			 }
		 }
	 }

	@Override
	public void oneStringFilter(String RObject) {
		// Receives the district popup's choice; the text becomes mZone on submit.
		mSchooldt_Text.setText(RObject);
	}

	@Override
	public void oneIntOneString(int type, String RObject) {
		switch(type) {
		case SCHOOLSTART:
			mStart_Text.setText(RObject);
			break;
		case SCHOOLEND:
			mEnd_Text.setText(RObject);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Keeps the picked file for the upload in message 4 and previews it by decoding the whole file
	 * into a bitmap.
	 */
	public void checkThread(File file) {
		mFile = file;
		Bitmap myBitmap = BitmapFactory.decodeFile(mFile.getAbsolutePath());
		mUser_Img.setImageBitmap(myBitmap);
	}

	@Override
	public void oneIntOneGroup(int type, GroupInfo groupInfo) {
		// Adopts the group passed back, so the cover step and the homepage refresh use it, and
		// stores its id via DiyInfo.
		mGroupInfo = groupInfo;
		DiyInfo.setmGroupId(mIntance,groupInfo.mGroupId);
		// GROUP_TYPE means the fields were saved, so it goes on to the cover step (4); COVER_TYPE
		// means the cover is done, so it finishes (1); any other type does nothing.
		if(type == GROUP_TYPE) {
			mHandler.sendEmptyMessage(4);
		} else if(type == COVER_TYPE){
			mHandler.sendEmptyMessage(1);
		}
		
	}
}

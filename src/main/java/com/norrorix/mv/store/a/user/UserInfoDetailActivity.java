/*
 * Shows a user's profile, loaded from the local UserDao by id, and lets the logged-in user edit
 * and submit their own profile, while another user's profile is read-only. Getting the intent data
 * must come first, because showUI reads the loaded user. Picking an avatar clears the previous
 * cropped file, sets the BGPHOTO flags for a square crop and opens PhotoMainActivity; the crop
 * page later calls uploadPhoto through the static instance. Uploads and updates first run
 * GetInterfaceThread while mUserURL is empty, and getInterFaceSuccess then starts the right worker
 * thread based on mOperate_Type.
 */
package com.norrorix.mv.store.a.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.diy.PhotoMainActivity;
import com.norrorix.mv.store.bean.UserInfo;
import com.norrorix.mv.store.cache.FileCache;
import com.norrorix.mv.store.cache.ImageLoadUtil;
import com.norrorix.mv.store.db.UserDao;
import com.norrorix.mv.store.myui.SpinnerDialog;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.utils.CommonHelper;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.commom.GetInterfaceThread;
import com.norrorix.mv.store.utils.commom.UpdateUserThread;
import com.norrorix.mv.store.utils.commom.UploadUserHeadThread;
import com.norrorix.mv.store.utils.customfilter.InterFaceCustomFilter;
import com.norrorix.mv.store.utils.customfilter.UpdateUserCustomFilter;
import com.norrorix.mv.store.utils.fileutil.FileStorageXML;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**用户信息详细页面
 */
public class UserInfoDetailActivity extends Activity implements View.OnClickListener, UpdateUserCustomFilter, InterFaceCustomFilter {

	/**
	 * mOperate_Type records which action is waiting on GetInterfaceThread: 0 for an avatar upload,
	 * 1 for a profile update. Comparing mLoginUid with mOtherUserId decides whether the page is
	 * editable.
	 */
	private int mOperate_Type, mLoginUid, mOtherUserId, mType;
	private LinearLayout mEmotion_View, mMale_View, mUserImage_View, mAddress_View, mEmail_View, mPwd_View;
	private TextView mEmotion_Text, mMale_Text, mAddress_Text;
	/**
	 * Cropped avatar file; uploadPhoto uses its length to tell whether a usable image exists.
	 */
	private File mFile;
	private ImageView mUser_Image;
	private WaitDialog mWaitDialog;
	private DisplayImageOptions mUserOptions;
	private RelativeLayout mOperate_View, mBack_View;
	private EditText mSocialid_Edit, mPwd_Edit, mMobile_Edit, mUserName_Edit, mUsay_Edit, mBirthday_Edit;
	private UserInfo mUserInfo = new UserInfo();
	/**
	 * mUserURL starts empty, so both request paths begin with GetInterfaceThread. mSocialid and
	 * mUserPwd hold the trimmed account and password read at submit time for UpdateUserThread.
	 */
	private String mUserURL = "", mSocialid = "", mUserPwd = "";
	/**
	 * Set in initUI and never reset in this class, so another screen can reach this activity
	 * through getIntance.
	 */
	public static UserInfoDetailActivity mIntance;

	public static UserInfoDetailActivity getIntance() {
        return mIntance;
    }

	@Override
	protected void onCreate(Bundle savedintanceState) {
		super.onCreate(savedintanceState);
		setContentView(R.layout.activity_userinformation);

		// Order matters: mUserInfo must be loaded before showUI, and views must be found in initUI
		// before addEventListener attaches to them.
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

	private void getIntentData(){

		mType = this.getIntent().getIntExtra("type", 0);
		mOtherUserId = this.getIntent().getIntExtra("otheruserid", 0);

		mLoginUid = Util.getLoginUserId(this);

		// A missing or zero "otheruserid" extra means the user's own profile: mOtherUserId becomes
		// mLoginUid and the page is editable.
		mOtherUserId = mOtherUserId == 0 ? mLoginUid : mOtherUserId;

		mUserInfo = UserDao.getInstan(this).getUserByUserId(mOtherUserId);

		// Same cache path and name UserPhotoScaleActivity writes the square avatar crop to.
		mFile = new File(FileCache.getIntance().getfilepath(this) + "headphoto_image.png");

		mUserOptions = ImageLoadUtil.getIntance().initImgOptinos(R.drawable.circleimage, true, true, false, ImageScaleType.IN_SAMPLE_INT, 0);

	}

	private void initUI(){

		mIntance = this;

		mBack_View = (RelativeLayout)this.findViewById(R.id.back_view);
		((TextView)this.findViewById(R.id.title_text)).setText(R.string.jm_userinfo_str);

		mUserImage_View = (LinearLayout)this.findViewById(R.id.userimage_view);
		mUser_Image = (ImageView)this.findViewById(R.id.user_image);
		mSocialid_Edit = (EditText)this.findViewById(R.id.socialid_edit);
		mPwd_Edit = (EditText)this.findViewById(R.id.pwd_edit);
		mPwd_View = (LinearLayout)this.findViewById(R.id.pwd_view);

		mMobile_Edit = (EditText)this.findViewById(R.id.mobile_edit);
		mEmail_View = (LinearLayout)this.findViewById(R.id.email_view);

		mUserName_Edit = (EditText)this.findViewById(R.id.username_edit);

		mEmotion_View = (LinearLayout)this.findViewById(R.id.emotion_view);
		mEmotion_Text = (TextView)this.findViewById(R.id.emotion_text);

		mMale_View = (LinearLayout)this.findViewById(R.id.male_view);
		mMale_Text = (TextView)this.findViewById(R.id.male_text);

		mAddress_View = (LinearLayout)this.findViewById(R.id.address_view);
		mAddress_Text = (TextView)this.findViewById(R.id.address_text);

		mUsay_Edit = (EditText)this.findViewById(R.id.usay_edit);

		mBirthday_Edit = (EditText)this.findViewById(R.id.birthday_edit);

		mOperate_View = (RelativeLayout)this.findViewById(R.id.operate_view);
		((TextView)this.findViewById(R.id.operate_text)).setText(R.string.jm_sure_str);

	}

	private void addEventListener(){

		mBack_View.setOnClickListener(this);

		mUserImage_View.setOnClickListener(this);

		mEmotion_View.setOnClickListener(this);

		mMale_View.setOnClickListener(this);

		mAddress_View.setOnClickListener(this);

		mOperate_View.setOnClickListener(this);

	}

	/**
	 * Public so another screen can fill the address text, which onClick reads back on submit.
	 */
	public void setAddress(String address) {
		mAddress_Text.setText(address);
	}

	/**
	 * Runs after a crop. A missing or empty file (length 0) only shows a toast. Otherwise a wait
	 * dialog is created and handed either to GetInterfaceThread, with mOperate_Type set to 0, or
	 * straight to UploadUserHeadThread once mUserURL is known.
	 */
	public void uploadPhoto() {

		if(mFile.length() > 0){

			mWaitDialog = new WaitDialog(this);
			mWaitDialog.setMessage(R.string.jm_upload_head_dialog_str);

			if(mUserURL.length() == 0){

				mOperate_Type = 0;//上传头像操作
				new GetInterfaceThread(this, this, mWaitDialog).start();

			}else{
				new UploadUserHeadThread(this, this, mUserInfo, mUserURL, mFile, mUser_Image, mWaitDialog).start();
			}

		}else{
			Util.toastMessage(this, "本地图片生成错误,请检查SD卡是否存在");
		}

	}

	private void showUI(){

		// An empty avatar value, or one ending in "/", counts as no avatar and shows a fixed
		// drawable-scheme image. onClick uses the same test to block submitting.
		if(mUserInfo.mAvatarImage.endsWith("/") || mUserInfo.mAvatarImage.length() <= 0){

            ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.DRAWABLE.wrap("2130837593"), mUser_Image, mUserOptions);

        }else{

            ImageLoader.getInstance().displayImage(mUserInfo.mAvatarImage, mUser_Image, mUserOptions);
        }

		mSocialid_Edit.setText(mUserInfo.mAccount);
		// The account can be typed only while none is stored; once set, it is locked.
		mSocialid_Edit.setEnabled(mUserInfo.mAccount.length() <= 0);

		mPwd_Edit.setText(mUserInfo.mPassword);
		// The password row appears only on one's own profile and only when no password is stored.
		mPwd_View.setVisibility(mOtherUserId == mLoginUid ? (mUserInfo.mPassword.length() == 0 ? View.VISIBLE : View.GONE) : View.GONE);

		// This field shows mEmail, and on submit its text is written back into mEmail. It is
		// visible only on one's own profile.
		mMobile_Edit.setText(mUserInfo.mEmail);
		mEmail_View.setVisibility(mOtherUserId == mLoginUid ? View.VISIBLE : View.GONE);

		mUserName_Edit.setText(mUserInfo.mName);

		// Status codes "1" to "4" map to labels, and onClick maps the labels back, so both lists
		// must match. Any other code leaves the text unchanged.
		if(mUserInfo.emstatus.equals("1")){
			mEmotion_Text.setText(R.string.jm_marrried_str);
		}else if(mUserInfo.emstatus.equals("2")){
			mEmotion_Text.setText("单身");
		}else if(mUserInfo.emstatus.equals("3")){
			mEmotion_Text.setText("保密");
		}else if(mUserInfo.emstatus.equals("4")){
			mEmotion_Text.setText("单身交友");
		}else if("".equals(mUserInfo.emstatus) || mUserInfo.emstatus.equals("0")){
			mEmotion_Text.setText("");
		}

		// Below 1 shows blank, 1 shows 男, and any higher value shows 女; onClick stores 2 for 女.
		mMale_Text.setText(mUserInfo.male < 1 ? "" :(mUserInfo.male == 1 ? "男" : "女"));

		mAddress_Text.setText(mUserInfo.mAddress);

		mUsay_Edit.setText(mUserInfo.mSign);

		mBirthday_Edit.setText(mUserInfo.mBirthDay);

		// Viewing someone else: every input is disabled, hints are cleared so empty fields show
		// nothing, and the submit button is hidden.
		if(mLoginUid != mOtherUserId){

			mUserImage_View.setClickable(false);
			mSocialid_Edit.setEnabled(false);
			mMobile_Edit.setEnabled(false);
			mUserName_Edit.setEnabled(false);
			mEmotion_View.setClickable(false);
			mMale_View.setClickable(false);
            mAddress_View.setClickable(false);
			mUsay_Edit.setEnabled(false);
			mBirthday_Edit.setEnabled(false);

			mSocialid_Edit.setHint("");
			mMobile_Edit.setHint("");
			mUserName_Edit.setHint("");
			mUsay_Edit.setHint("");
			mBirthday_Edit.setHint("");
			mOperate_View.setVisibility(View.GONE);

		}else{
			mOperate_View.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void updateSuccess(UserInfo userInfo, int ftype) {
		mUserInfo = userInfo;
		if(ftype != 0){
			mSocialid_Edit.setEnabled(false);
			mPwd_View.setVisibility(View.GONE);
			if(mType != 1){
				UserInfoDetailActivity.this.onBackPressed();
			}
		}
	}

	@Override
	public void getInterFaceSuccess(String zipurl, String imgurl,String mp3url, String mUserURL, String checkimgurl, String checkmusicurl, String checkvideourl, String videourl) {
		if(mOperate_Type == 0){//上传头像操作
			new UploadUserHeadThread(this, this, mUserInfo, mUserURL, mFile, mUser_Image, mWaitDialog).start();
		}else{//修改资料操作
			new UpdateUserThread(this, this, mUserInfo, mUserURL, mSocialid, mUserPwd, mWaitDialog).start();
		}
	}

	@Override
	public void onClick(View v) {

		// Rapid repeat taps are ignored, and the keyboard is hidden before any action.
		if(!Util.isFastDoubleClick()){
			CommonHelper.getIntance().hideSoftInputView(this);
			switch (v.getId()) {
			case R.id.back_view:
				UserInfoDetailActivity.this.onBackPressed();
				break;
			case R.id.male_view:
				// The TextView passed in is the one read back as the sex choice on submit.
				new SpinnerDialog(this, mMale_Text, 2).setTitle(R.string.jm_sex_str);
				break;
			case R.id.address_view:
				Intent mProvince_Intent = new Intent(this, ProvinceActivity.class);
				mProvince_Intent.putExtra("address", mAddress_Text.getText().toString().trim());
				startActivity(mProvince_Intent);
				UserInfoDetailActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.emotion_view:
				new SpinnerDialog(this, mEmotion_Text, 1).setTitle(R.string.jm_emotion_str);
				break;
			case R.id.userimage_view:

				// Removing the old crop means uploadPhoto's length check fails if no new crop is
				// saved.
				if(mFile.length() > 0){//删除上次修改的头像
					mFile.delete();
				}

				//显示界面判断
				FileStorageXML.saveXmlFile(this, "BGPHOTO", "bgphoto_v", false);

				// With bgphoto_v also false, UserPhotoScaleActivity takes the square avatar branch
				// instead of a background crop.
				FileStorageXML.saveXmlFile(this, "BGPHOTO", "bgphotoflag", false);

				Intent mIntent = new Intent(this, PhotoMainActivity.class);
				mIntent.putExtra("type", 1);
				startActivity(mIntent);
				UserInfoDetailActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.operate_view:
				// Fields are copied into mUserInfo before validation, so they change in memory
				// even when a check fails.
				mSocialid = mSocialid_Edit.getText().toString().trim();
				mUserPwd = mPwd_Edit.getText().toString().trim();
				mUserInfo.mEmail = mMobile_Edit.getText().toString().trim();
				mUserInfo.mName = mUserName_Edit.getText().toString().trim();
				mUserInfo.mAddress = mAddress_Text.getText().toString().trim();
				mUserInfo.mBirthDay = mBirthday_Edit.getText().toString().trim();

				mUserInfo.mSign = mUsay_Edit.getText().toString().trim();
				mUserInfo.mBirthDay = mBirthday_Edit.getText().toString();

				String mEmotion = mEmotion_Text.getText().toString().trim();

				// Maps a label back to its code; a blank or unknown label becomes "", which the
				// full-profile check rejects.
				mEmotion = mEmotion.equals(this.getResources().getString(R.string.jm_marrried_str)) ? "1" : (mEmotion
						.equals("单身") ? "2"
						: (mEmotion.equals("保密") ? "3"
								: (mEmotion.equals("单身交友") ? "4" : "")));

				mUserInfo.emstatus = mEmotion;

				String mMale = mMale_Text.getText().toString().trim();

				// -1 marks that no sex was chosen.
				mUserInfo.male = (mMale.equals("男") ? 1 : (mMale.equals("女") ? 2 : -1));

				// Each failed check shows a toast and breaks out of the switch, so no request
				// starts. An avatar is always required; the remaining checks depend on whether an
				// account and password already exist.
				if(mUserInfo.mAvatarImage.endsWith("/") || mUserInfo.mAvatarImage.length() == 0){
					Util.toastMessage(this, R.string.jm_upload_head_str);
					break;
				}
				else if(mUserInfo.mAccount.length() == 0){//注册账号

					// No account yet: the new account must be 2 to 15 characters, so "a" (length
					// 1) is rejected, and it must pass the cross-script check.
					if(mSocialid.length() < 2 || mSocialid.length() > 15){
						Util.toastMessage(this, R.string.jm_account_error_str);
						break;
					}

					if(CommonHelper.getIntance().hasCrossScriptRisk(mSocialid)){
						Util.toastMessage(this, R.string.jm_account_error_str);
						break;
					}

				}else{
					// Account but no password: only the new password is checked, and it must be 6
					// to 16 characters.
					if(mUserInfo.mPassword.length() == 0){

						if(mUserPwd.length() < 6 || mUserPwd.length() > 16){
							Util.toastMessage(this, R.string.jm_pwd_error_str);
							break;
						}

					}else{

						// Full profile: contact, a name of 1 to 8 characters, status, sex and
						// address are all required.
						if(mUserInfo.mEmail.length() == 0){
							Util.toastMessage(this, R.string.jm_enter_mobile_email_str);
							break;
						}

						if(mUserInfo.mName.length() < 1 || mUserInfo.mName.length() > 8){
							Util.toastMessage(this, R.string.jm_username_error_str);
							break;
						}

						if(mUserInfo.emstatus.length() == 0){
							Util.toastMessage(this, R.string.jm_choose_emotion_str);
							break;
						}

						if(mUserInfo.male == -1){
							Util.toastMessage(this, R.string.jm_choose_sex_str);
							break;
						}

						if(mUserInfo.mAddress.length() == 0){
							Util.toastMessage(this, R.string.jm_choose_address_sex);
							break;
						}

					}
				}

				// Same fetch-the-interface-first pattern as uploadPhoto, but with mOperate_Type
				// set to 1.
				mWaitDialog = new WaitDialog(this);
				mWaitDialog.setMessage(R.string.jm_update_userinfo_dialog_str);

				if(mUserURL.length() == 0){
					mOperate_Type = 1;//修改资料操作
					new GetInterfaceThread(this, this, mWaitDialog).start();
				}else{
					new UpdateUserThread(this, this, mUserInfo, mUserURL, mSocialid, mUserPwd, mWaitDialog).start();
				}
				break;
			default:
				break;
			}
		}

	}

	@Override
	public void onBackPressed() {
		UserInfoDetailActivity.this.finish();
		UserInfoDetailActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

}

/*
 * Shows the logged-in user's stored profile for editing and saves changes through a background
 * update. The profile is loaded from UserDao by the login user id and drawn into the form by
 * showUI. Saving copies the form into mUserInfo, validates it in checkForm and, if it passes,
 * calls checkThread with type 2. checkThread fetches the server address info once, caches it in
 * mDynamicInfo and continues in queryDynamicApis, which either previews a new avatar (type 1) or
 * starts UpdateUserThread (type 2). On success updateUserSuccess writes the returned user to
 * UserDao and redraws the form, while the static getIntance and public checkThread expose this
 * screen to other code.
 */
package com.norrorix.mv.store.a.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.diy.ImageCategoryActivity;
import com.norrorix.mv.store.bean.DiyInfo;
import com.norrorix.mv.store.bean.DynamicInterInfo;
import com.norrorix.mv.store.bean.UserInfo;
import com.norrorix.mv.store.db.UserDao;
import com.norrorix.mv.store.dialog.WaitDialog;
import com.norrorix.mv.store.utils.SharedPreferenceUtil;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.cache.ImageLoadUtil;
import com.norrorix.mv.store.utils.thread.QueryDynamicApisThread;
import com.norrorix.mv.store.utils.thread.user.UpdateUserThread;
import com.norrorix.mv.store.view.imageview.CircleImageView;
import com.norrorix.mv.store.view.popup.StringListPopupwindow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

@SuppressLint("DefaultLocale")
public class UserPerfectActivity extends Activity implements View.OnClickListener,QueryDynamicApisThread.DynamicApisCustomFilter,UpdateUserThread.UpdateUserCustomFilter,TextWatcher
{
	//Intance
	public static UserPerfectActivity mIntance;
	
	//Title
	private RelativeLayout mBack_View;
	private TextView mTitle_Text;
	private RelativeLayout mOperate_View;
    private TextView mOperate_Text;
	
	//UI
	private EditText mAccount_Edit;
	private EditText mPassword_Edit;
	private RelativeLayout mUser_View;
	private CircleImageView mUser_Img;
	private EditText mName_Edit;
	private LinearLayout mSex_View;
	private TextView mSex_Text;
	private EditText mPhone_Edit;
	private EditText mWx_Edit;
	private EditText mQq_Edit;
	private EditText mEmail_Edit;
	private EditText mSign_Edit;
	private TextView mSignCount_Text;
	
	//Int
	private int mScreenWidth;
	private int mLoginUid;
	/**
	 * 1 means avatar change and 2 means profile update; it chooses the wait message and the branch
	 * taken in queryDynamicApis.
	 */
	private int mThreadType;
	/**
	 * Decides in updateUserSuccess whether a successful save closes the screen.
	 */
	private int mFromType;
	
	//String
	private String mPassword;
	/**
	 * Lowercased account text captured in checkForm and passed to UpdateUserThread together with
	 * mPassword.
	 */
	private String mAccount="";
	
	//Dialog
	private WaitDialog mWaitDialog;
	
	//Boolean
	private boolean mIsFirst=true;
	
	//Object
	private UserInfo mUserInfo=new UserInfo();
	private StringListPopupwindow mString_Pop;
	/**
	 * Server address info from QueryDynamicApisThread, fetched on the first save and reused
	 * afterwards.
	 */
	private DynamicInterInfo mDynamicInfo;
	private DisplayImageOptions mOptions;
	
	//File
	private File mFile;
	
	public static UserPerfectActivity getIntance() {
		return mIntance;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_amend_personal_infomation);
		getIntentData();
		initUI();
		addEnentListener();
		showUI();
	}
	 
	@Override
	protected void onResume() 
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
	 
	private void getIntentData()
	{
		// Assigned first so getIntance returns this screen as soon as it is created.
		mIntance=this;
		mScreenWidth=Util.getScreenWidth(UserPerfectActivity.this);
		mLoginUid=Util.getLoginUserId(this);
		// The stored row for the logged-in user becomes the editable model; showUI calls length()
		// on its strings, so they must be non-null.
		mUserInfo=UserDao.getInstan(UserPerfectActivity.this).getUserByUserId(mLoginUid);
		mOptions=ImageLoadUtil.getIntance().initImgOptinos(R.mipmap.ic_image_before_loading, true, true,false,ImageScaleType.IN_SAMPLE_INT, 0);
	}
	
	private void initUI()
	{
		mBack_View=(RelativeLayout)findViewById(R.id.back_view);
		mOperate_View=(RelativeLayout)findViewById(R.id.operate_view);
		mTitle_Text=(TextView)findViewById(R.id.title_text);
		mOperate_Text=(TextView)findViewById(R.id.operate_text);
		mOperate_View.setVisibility(View.VISIBLE);
		mOperate_Text.setText(R.string.jm_save_str);
		mTitle_Text.setText(R.string.jm_amend_personal_infomation_str);
		mAccount_Edit=(EditText)findViewById(R.id.account_edit);
		mPassword_Edit=(EditText)findViewById(R.id.password_edit);
		mUser_View=(RelativeLayout)findViewById(R.id.user_view);
		mUser_Img=(CircleImageView)findViewById(R.id.user_img);
		mName_Edit=(EditText)findViewById(R.id.name_edit);
		mSex_View=(LinearLayout)findViewById(R.id.sex_view);
		mSex_Text=(TextView)findViewById(R.id.sex_text);
		mSign_Edit=(EditText)findViewById(R.id.sign_edit);
		mSignCount_Text=(TextView)findViewById(R.id.signcount_text);
		mPhone_Edit=(EditText)findViewById(R.id.phone_edit);
		mWx_Edit=(EditText)findViewById(R.id.wx_edit);
		mQq_Edit=(EditText)findViewById(R.id.qq_edit);
		mEmail_Edit=(EditText)findViewById(R.id.email_edit);
	}
	
	private void addEnentListener()
	{
		mBack_View.setOnClickListener(this);
		mUser_View.setOnClickListener(this);
		mOperate_View.setOnClickListener(this);
		mSex_View.setOnClickListener(this);
		mSign_Edit.addTextChangedListener(this);
		// Clears the placeholder only on the first focus so the user types a fresh password; later
		// focus changes keep whatever was typed.
		mPassword_Edit.setOnFocusChangeListener(new View.OnFocusChangeListener() 
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus) 
			{
				if(hasFocus)
				{
					if(mIsFirst)
					{
						mPassword_Edit.setText("");
						mIsFirst=false;
					}
				}
			}
		});
	}
	
	private void showUI()
	{
		// A stored account cannot be changed: the field is locked, and checkForm then skips
		// account validation.
		if(mUserInfo.mAccount.length()!=0)
		{
			mAccount_Edit.setEnabled(false);
		}
		mAccount_Edit.setText(mUserInfo.mAccount);
		if(mUserInfo.mPhone.length()>0)
		{
			mPhone_Edit.setText(mUserInfo.mPhone);
		}
		if(mUserInfo.mWeChat.length()>0)
		{
			mWx_Edit.setText(mUserInfo.mWeChat);
		}
		if(mUserInfo.mQq.length()>0)
		{
			mQq_Edit.setText(mUserInfo.mQq);
		}
		if(mUserInfo.mEmail.length()>0)
		{
			mEmail_Edit.setText(mUserInfo.mEmail);
		}
		// Shows a fixed placeholder instead of the stored password; the first focus clears it.
		if(mUserInfo.mPassword.length()>0)
		{
			mPassword_Edit.setText(R.string.jm_normal_password_str);
		}
		if(Util.isAvailableImgUrl(mUserInfo.mAvatarImage))
		{
			ImageLoader.getInstance().displayImage(mUserInfo.mAvatarImage, mUser_Img,mOptions);
		}
		mName_Edit.setText(mUserInfo.mName);
		// Cursor goes to the end of the name, capped at 12, the same limit checkForm enforces; a
		// 15-character name puts it at 12.
		if(mUserInfo.mName.length()<=12)
		{
			mName_Edit.setSelection(mUserInfo.mName.length());
		}
		else
		{
			mName_Edit.setSelection(12);
		}
		// Shows the stored mSex, or the first item of select_sex_items when none is stored.
		mSex_Text.setText(mUserInfo.mSex!=null && mUserInfo.mSex.length()>0?mUserInfo.mSex:getResources().getStringArray(R.array.select_sex_items)[0]);
		mSign_Edit.setText(mUserInfo.mSign);
	}
	
	@Override
	public void onClick(View v) 
	{
		if(!Util.isFastDoubleClick())
		{
			switch (v.getId()) 
			{
			case R.id.back_view:
				onBackPressed();
				break;
			case R.id.operate_view:
				checkForm();
				break;
			case R.id.sex_view:
				// Opens a picker of the sex options with mSex_Text passed as its display target;
				// checkForm later reads that text.
				showPop(getResources().getStringArray(R.array.select_sex_items), mSex_Text);
				break;
			case R.id.user_view://跳转DIY   头像模板切换
				// Sets the DIY switch type to 12 through DiyInfo before opening
				// ImageCategoryActivity.
				DiyInfo.setmSwitchType(UserPerfectActivity.this,12);
				Intent intent = new Intent(this, ImageCategoryActivity.class);
				startActivity(intent);
				Util.openActivity(UserPerfectActivity.this);
				break;
			default:
				break;
			}
		}
	}
	
	//点击弹窗
	private void showPop(String[] list,TextView showtext)
	{
		// A new popup is built only when none exists or the previous one is closed, so repeated
		// taps do not stack popups.
		if(mString_Pop==null || !mString_Pop.isShowing())
		{
			mString_Pop=new StringListPopupwindow(this, list, mScreenWidth, ViewGroup.LayoutParams.WRAP_CONTENT,showtext);
			mString_Pop.showAtLocation((View) UserPerfectActivity.this.findViewById(R.id.head_view), Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}
	
	private void checkForm()
	{
		// Account and password are lowercased before validation and sending, so "Abc" and "abc"
		// end up the same.
		mAccount=mAccount_Edit.getText().toString().toLowerCase();
		mPassword=mPassword_Edit.getText().toString().toLowerCase();
		// The form is copied into mUserInfo before validation, so a rejected save still leaves the
		// edited values in the model.
		mUserInfo.mName=mName_Edit.getText().toString();
		mUserInfo.mSex=mSex_Text.getText().toString();
		mUserInfo.mSign=mSign_Edit.getText().toString();
		mUserInfo.mPhone=mPhone_Edit.getText().toString();
		mUserInfo.mWeChat=mWx_Edit.getText().toString();
		mUserInfo.mQq=mQq_Edit.getText().toString();
		mUserInfo.mEmail=mEmail_Edit.getText().toString();
		// No stored account means the user is choosing one now, so it must pass Util.isAccount
		// before the checks shared with the other branch.
		if(mUserInfo.mAccount.length()==0)
		{
			if(!Util.isAccount(mAccount))//账号验证
			{
				Util.toastDialogMessage(UserPerfectActivity.this,R.string.jm_check_account_error_str);
			}
			else
			{
				if(!Util.isPassword(UserPerfectActivity.this, mPassword))//密码验证
				{
					Util.toastDialogMessage(UserPerfectActivity.this,R.string.jm_check_password_error_str);
				}
				else//昵称验证
				{
					// Name must be 1 to 12 characters; 13 characters fails here.
					if(mUserInfo.mName.length()==0  || mUserInfo.mName.length()>12)
					{
						Util.toastDialogMessage(UserPerfectActivity.this,R.string.jm_check_name_error_str);
					}
					else
					{
						if(mUserInfo.mSex.length()==0)
						{
							Util.toastDialogMessage(UserPerfectActivity.this,R.string.jm_check_sex_str);
						}
						else
						{
							// Phone is required but only checked for being non-empty.
							if(mUserInfo.mPhone.length()<=0)
							{
								Util.toastDialogMessage(UserPerfectActivity.this,R.string.jm_please_write_phone_str);
							}
							else
							{
								
								Util.hideSoftInputView(UserPerfectActivity.this);
								// Passes the current mFile, null unless an avatar was set earlier
								// through checkThread, as a type 2 profile update.
								checkThread(mFile, 2);
							}
						}
					}
				}
			}
		}
		else
		{
			// With an existing account the same checks run from the password onward, without the
			// account check.
			if(!Util.isPassword(UserPerfectActivity.this, mPassword))//密码验证
			{
				Util.toastDialogMessage(UserPerfectActivity.this,R.string.jm_check_password_error_str);
			}
			else//昵称验证
			{
				if(mUserInfo.mName.length()==0  || mUserInfo.mName.length()>12)
				{
					Util.toastDialogMessage(UserPerfectActivity.this,R.string.jm_check_name_error_str);
				}
				else
				{
					if(mUserInfo.mSex.length()==0)
					{
						Util.toastDialogMessage(UserPerfectActivity.this,R.string.jm_check_sex_str);
					}
					else
					{
						if(mUserInfo.mPhone.length()<=0)
						{
							Util.toastDialogMessage(UserPerfectActivity.this,R.string.jm_please_write_phone_str);
						}
						else
						{
							Util.hideSoftInputView(UserPerfectActivity.this);
							checkThread(mFile, 2);
						}
					}
				}
			}
		}
	}
	
	public void checkThread(File file,int threadtype)
	{
		// Both are stored before the address lookup starts, because queryDynamicApis reads them
		// when the lookup returns.
		mFile=file;
		mThreadType=threadtype;
		// Each call makes a new wait dialog whose message depends on the type; it is either handed
		// to UpdateUserThread or closed directly in queryDynamicApis.
		mWaitDialog=new WaitDialog(UserPerfectActivity.this);
		//加载中提示语
		mWaitDialog.setMessage(mThreadType==1?R.string.jm_upload_head_loading_dialog_str:R.string.jm_update_user_loading_dialog_str);
		// The address lookup runs only on the first call; afterwards the cached result goes
		// straight to queryDynamicApis.
		if(mDynamicInfo==null)
		{
			//查询后台域名信息
			new QueryDynamicApisThread(UserPerfectActivity.this, this,null).start();
		}
		else
		{
			queryDynamicApis(mDynamicInfo);
		}
	}
	
	@Override  
	public void onBackPressed() 
	{  
		Util.hideSoftInputView2(UserPerfectActivity.this);
		Util.closeActivity(UserPerfectActivity.this);	
    }

	@Override
	public void queryDynamicApis(DynamicInterInfo dynamicInfo) 
	{
		// Caches the lookup so later saves skip it.
		mDynamicInfo=dynamicInfo;
		if(mThreadType==1)//修改头像
		{
			// Type 1 only previews the chosen file as the avatar and closes the dialog; mFile must
			// be non-null, and it stays stored for the next profile save.
			Bitmap myBitmap = BitmapFactory.decodeFile(mFile.getAbsolutePath());
			mUser_Img.setImageBitmap(myBitmap);
			Util.closeDialog(mWaitDialog);
		}
		else//修改个人资料
		{
			// Type 2 hands the model, file, lowercased account and password, and the dialog to
			// UpdateUserThread, with this activity as its filter callback.
			new UpdateUserThread(UserPerfectActivity.this,this,mFile,mUserInfo,dynamicInfo,mAccount,mPassword,mWaitDialog).start();
		}
	}
	
	@Override
	public void updateUserSuccess(UserInfo userInfo) 
	{
		Util.closeDialog(mWaitDialog);
		// Persists the user returned by the update, then redraws the form from mUserInfo.
		UserDao.getInstan(UserPerfectActivity.this).updateUserByUserId(userInfo);
		showUI();
		// The screen closes only when mFromType is 1 and no avatar file was part of the save;
		// otherwise it stays open and both cover flags are set to true in shared preferences.
		if(mFromType==1 && mFile==null)
		{
			onBackPressed();
		}
		else
		{
			SharedPreferenceUtil.getIntance().insertBooleanData(UserPerfectActivity.this, "isCover2",true);
			SharedPreferenceUtil.getIntance().insertBooleanData(UserPerfectActivity.this, "isCover1",true);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) 
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) 
	{
		// The counter shows the signature length out of 25, joined by File.separator; 5 characters
		// gives "5/25".
		mSignCount_Text.setText(s.toString().length()+File.separator+"25");
	}

	@Override
	public void afterTextChanged(Editable s) 
	{
	}
}

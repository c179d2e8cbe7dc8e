/*
 * Binds a QQ, WeChat or Weibo account (chosen by mType) to the logged-in user and, when the server
 * has no avatar for that user, fills in the profile from that provider and sends it back. start
 * sends the bind request; on success the server's user JSON is parsed into mUserInfo. A missing
 * avatar leads to one of three provider lookups, all ending in ImageLoaderImpl. That listener
 * saves the avatar to mFile and starts GetInterfaceThread with this instance, whose
 * getInterFaceSuccess callback starts UploadBindUserHeadThread. mWaitDialog is handed along this
 * chain, and every failure path ends in dismissDialog.
 */
package com.norrorix.mv.store.utils.commom;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.user.SettingPasswordActivity;
import com.norrorix.mv.store.bean.UserInfo;
import com.norrorix.mv.store.cache.FileCache;
import com.norrorix.mv.store.cache.ImageLoadUtil;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.customfilter.BindCustomFilter;
import com.norrorix.mv.store.utils.customfilter.InterFaceCustomFilter;
import com.norrorix.mv.store.utils.fileutil.PhotoFileCopyUtils;
import com.norrorix.mv.store.utils.user.UserInfoJson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.legacy.UsersAPI;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

//绑定账号
public class BindThread implements DialogInterface.OnCancelListener,InterFaceCustomFilter{

	/**
	 * Static, so every instance sends its requests under this one tag, and onCancel cancels by it,
	 * including the WeChat profile request.
	 */
	public static final String TAG = BindThread.class.getSimpleName()+System.currentTimeMillis();
	private Context mContext;
	private UserInfo mUserInfo=new UserInfo();
	private int mLoginUid;
	private BindCustomFilter mCustomFilter;
	private int mType;//1.qq 2.wx 3.wb
	private String mOpenId;
	private QQToken mToken;
	private String mWeiXinAccessToken;
	private Oauth2AccessToken mAccessToken;
	private WaitDialog mWaitDialog;
	private DisplayImageOptions mOptions;
	/**
	 * Local copy of the downloaded avatar, set only in ImageLoaderImpl and read in
	 * getInterFaceSuccess, so it stays null until an avatar has been saved.
	 */
	private File mFile;
	
	public BindThread(Context context,BindCustomFilter customFilter,int type,String openid,QQToken token,String weiXinAccessToken,Oauth2AccessToken accessToken){
		mContext = context;
		mCustomFilter = customFilter;
		mType = type;
		mOpenId = openid;
		mToken = token;
		mWeiXinAccessToken = weiXinAccessToken;
		mAccessToken = accessToken;
		// Read once at construction, with 0 as the fallback when nothing is stored; start sends
		// this value, so a later login change is not seen by this instance.
		mLoginUid = DiyData.getIntance().getIntegerData(context, "loginUid", 0);
		mWaitDialog = new WaitDialog(mContext);
		mWaitDialog.setMessage(R.string.jm_bind_dialog_str);
		mWaitDialog.setCancelable(true);
		// Cancelling the dialog calls onCancel, which dismisses it and cancels the tagged
		// requests.
		mWaitDialog.setOnCancelListener(this);
		mOptions = ImageLoadUtil.getIntance().initImgOptinos(R.drawable.jm_image_bg_default, true, true, false, ImageScaleType.IN_SAMPLE_INT,0);
		
	}
	
	public void start(){
		HashMap<String,String> requestParams = new HashMap<String,String>();
		requestParams.put("loginuid",String.valueOf(mLoginUid));
		String url = "";
		// Each type sends mOpenId under its own parameter name to its own endpoint, while loginuid
		// is sent for all of them.
		if(mType == 1){
			requestParams.put("qqbindid",mOpenId);
			url = "http://www.appserver.example:8080/app_Server/JMApi/UserBindAction_bindQQ";
		}else if(mType == 2){
			requestParams.put("wxbindid",mOpenId);
			url = "http://www.appserver.example:8080/app_Server/JMApi/UserBindAction_bindWx";
		}else if(mType == 3){
			requestParams.put("sinabindid",mOpenId);
			url = "http://www.appserver.example:8080/app_Server/JMApi/UserBindAction_bindSina";
		}
		OkHttpUtils.get().url(url).tag(TAG).params(requestParams).build().execute(new StringCallback() {
			
			@Override
			public void onResponse(String response) {
				try {
					if (mContext != null) {
							JSONObject jsonObject = new JSONObject(response);
							int code = jsonObject.getInt("code");
							// A code of 0 is the failure case here: the server message is shown
							// and the chain stops, while any other code counts as a bound account.
							if (code == 0) {
								String message = jsonObject.getString("msg");
								Util.toastMessage(mContext, message);
								dismissDialog();
							} else {
								// The caller is told of success before the user JSON is parsed, so
								// it is notified even if the avatar follow-up fails later.
								mCustomFilter.bindSuccess(mType);
								mUserInfo = UserInfoJson.getIntance().showJSON(mContext, jsonObject, 0);
								if (mUserInfo.mAvatarImage.length() == 0 || mUserInfo.mAvatarImage.endsWith("/")) {
									if (mType == 1) {
										getQQUserInfo();
									} else if (mType == 2) {
										getWeiXinUserInfo();
									} else {
										new UsersAPI(mAccessToken).show(Long.parseLong(mAccessToken.getUid()),new mListenerImpl());
									}
								} else {
									Util.toastMessage(mContext, R.string.jm_bindsuccess_str);
									dismissDialog();
									// An empty password opens SettingPasswordActivity, and the
									// cast on the next line requires mContext to be an Activity.
									if(mUserInfo.mPassword.length() == 0){
										mContext.startActivity(new Intent(mContext, SettingPasswordActivity.class));
										((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
									}
								}
							}
						}
				} catch (JSONException e) {
					Util.toastMessage(mContext, e.getMessage());
					dismissDialog();
				}
			}
			
			
			@Override
			public void onError(Call call, Exception e) {
				// mWaitDialog is null after a cancel or an earlier dismiss, so no network toast is
				// shown in that case.
				if(mWaitDialog != null && mContext != null){
					Util.toastMessage(mContext, R.string.jm_net_is_not_connect_str);
					dismissDialog();
				}
			}
		});
	}

	/**
	 * Fetches the QQ profile with mToken and, on completion, copies name, address and sex into
	 * mUserInfo and loads the avatar, which continues in ImageLoaderImpl.
	 */
	private void getQQUserInfo(){
		com.tencent.connect.UserInfo  info = new com.tencent.connect.UserInfo(mContext, mToken);
		info.getUserInfo(new IUiListener() {
		    @Override
		    public void onError(UiError arg0) {
		    	Util.toastMessage(mContext, arg0.errorMessage);
		    	dismissDialog();
		    }
		    
			 @Override
		    public void onComplete(Object arg0) {
				 try {
					 JSONObject jsonObject = new JSONObject(arg0.toString());
					 mUserInfo.mName = jsonObject.getString("nickname");
					 String male = jsonObject.getString("gender");
					 String province = jsonObject.getString("province");
					 String city = jsonObject.getString("city");
					 // Province and city are joined by one space, e.g. province "A" and city "B"
					 // give "A B".
					 mUserInfo.mAddress = province+" "+city;
					 // The two known gender strings are stored as "1" and "2", and any other value
					 // as "-1".
					 mUserInfo.mSex = String.valueOf(male.equals("男")?1:(male.equals("女")?2:-1));
					 mUserInfo.mAvatarImage = jsonObject.getString("figureurl_qq_2");
					 ImageLoader.getInstance().loadImage(mUserInfo.mAvatarImage, mOptions, new ImageLoaderImpl());
				 } catch (JSONException e) {
					Util.toastMessage(mContext, e.getMessage());
					dismissDialog();
				}
		    }

			@Override
			public void onCancel() {
				Util.toastMessage(mContext, R.string.jm_cancel_bind_str);
				dismissDialog();
			}  
		});
	}
	
	/**
	 * Queries the WeChat userinfo endpoint with the access token and mOpenId; sex is stored as the
	 * number the response gives, with no mapping unlike the QQ and Weibo paths.
	 */
	private void getWeiXinUserInfo(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token",mWeiXinAccessToken);
		params.put("openid",mOpenId);
		OkHttpUtils.get().url("https://api.weixin.qq.com/sns/userinfo").tag(TAG).params(params).build().execute(new StringCallback() {
			
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					 mUserInfo.mName = jsonObject.getString("nickname");
					 mUserInfo.mSex = String.valueOf(jsonObject.getInt("sex"));
					 String province = jsonObject.getString("province");
					 String city = jsonObject.getString("city");
					 mUserInfo.mAddress = province+" "+city;
					 mUserInfo.mAvatarImage = jsonObject.getString("headimgurl");
					 ImageLoader.getInstance().loadImage(mUserInfo.mAvatarImage, mOptions, new ImageLoaderImpl());
				} catch (JSONException e) {
					Util.toastMessage(mContext, e.getMessage());
					dismissDialog();
				}
			}
			
			@Override
			public void onError(Call call, Exception e) {
				Util.toastMessage(mContext, e.getMessage());
				dismissDialog();
			}
		});
	}

	/**
	 * Dismisses and drops the dialog, then cancels the requests sent with TAG, so later callbacks
	 * find mWaitDialog null.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		dismissDialog();
		OkHttpUtils.getInstance().cancelTag(TAG);
	}
	
	/**
	 * Weibo profile listener: an empty response falls through with no action, and every error
	 * callback shows the message and dismisses the dialog.
	 */
	private class mListenerImpl implements RequestListener {
		
	      @Override
	        public void onComplete(String response) {
	           if (!TextUtils.isEmpty(response)) {
	               try{
	            	   JSONObject jsonObject = new JSONObject(response);
	            	   mUserInfo.mAddress = jsonObject.getString("location");
	            	   mUserInfo.mName = jsonObject.getString("screen_name");
	            	   String male = jsonObject.getString("gender");
	            	   // Maps "m" to 1, "f" to 2 and any other gender to -1, the same numbers the
	            	   // QQ path stores.
	            	   mUserInfo.mSex = String.valueOf(male.equals("m")?1:(male.equals("f")?2:-1));
	            	   mUserInfo.mAvatarImage = jsonObject.getString("avatar_large");
	            	   ImageLoader.getInstance().loadImage(mUserInfo.mAvatarImage, mOptions, new ImageLoaderImpl());
	               }catch(JSONException e){
	            	   Util.toastMessage(mContext, e.getMessage());
	            	   dismissDialog();
	               }
	           }
	        }

			@Override
			public void onComplete4binary(ByteArrayOutputStream responseOS) {
				// A binary response ends the flow, with its bytes shown as text.
				Util.toastMessage(mContext, responseOS.toString());
				dismissDialog();
			}

			@Override
			public void onIOException(IOException e) {
				Util.toastMessage(mContext, e.getMessage());
				dismissDialog();
			}

			@Override
			public void onError(WeiboException e) {
				Util.toastMessage(mContext, e.getMessage());
				dismissDialog();
			}
	    }
	
	/**
	 * Final step shared by all three provider paths; it runs once the avatar bitmap has loaded,
	 * and a null bitmap ends the flow.
	 */
	private class ImageLoaderImpl extends SimpleImageLoadingListener{
		@Override
		public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
			super.onLoadingComplete(imageUri, view, loadedImage);
			if(loadedImage != null){
				try {
					// mFile is built from path followed directly by key, with no separator added
					// between them.
					String path = FileCache.getIntance().getfilepath(mContext);
					String key = "headphoto_image.png";
					PhotoFileCopyUtils.getIntance().savePicInLocal(loadedImage, path, key, 2);
					mFile = new File(path+key);
					// Passing this instance as the filter makes getInterFaceSuccess the next step,
					// and the wait dialog is handed on rather than dismissed here.
					new GetInterfaceThread(mContext,BindThread.this,mWaitDialog).start();
				} catch (Exception e) {
					Util.toastMessage(mContext, e.getMessage());
					dismissDialog();
				}
			}else{
				Util.toastMessage(mContext,"bitmap is null");
				dismissDialog();
			}
		}
	}

	@Override
	public void getInterFaceSuccess(String zipurl, String imgurl, String mp3url,String userurl, String checkimgurl, String checkmusicurl,String checkvideourl, String videourl) {
		// Of all the URLs received, only userurl is used; the user info and the saved avatar file
		// go to UploadBindUserHeadThread along with the dialog.
		new UploadBindUserHeadThread(mContext,mUserInfo,userurl,mFile,mWaitDialog).start();
	}
	
	/**
	 * Nulling the field makes repeat calls do nothing and lets the error handlers see that the
	 * dialog is gone.
	 */
	private void dismissDialog(){
		if(mWaitDialog != null){
			mWaitDialog.dismiss();
			mWaitDialog = null;
		}
	}
}

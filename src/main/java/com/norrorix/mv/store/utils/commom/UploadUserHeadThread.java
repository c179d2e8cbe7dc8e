/*
 * Uploads a chosen image file as the logged-in user's avatar in one multipart POST and shows the
 * result in the UI. The constructor takes a wait dialog from the caller and registers for its
 * cancel event, start sends the request, and the string callback dismisses the dialog, parses the
 * reply and on success refreshes the ImageView and notifies the filter. Both onCancel and onAfter
 * set mWaitDialog to null, and the error path checks that field before it shows a toast.
 */
package com.norrorix.mv.store.utils.commom;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.ImageView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.UserInfo;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.customfilter.UpdateUserCustomFilter;
import com.norrorix.mv.store.utils.user.UserInfoJson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

public class UploadUserHeadThread implements DialogInterface.OnCancelListener{

    /**
     * This is static and computed once when the class loads, so every instance shares the tag and
     * cancelTag stops all uploads from this class, not just one.
     */
    public static final String TAG=UploadUserHeadThread.class.getSimpleName()+System.currentTimeMillis();
    
    private Context mContext;
	private UpdateUserCustomFilter mCustomFilter;
	private UserInfo mUserInfo=new UserInfo();
	private WaitDialog mWaitDialog;
	/**
	 * Sixty seconds in milliseconds (60 * 1000 = 60000), used below for the connect, read and
	 * write timeouts alike.
	 */
	private final int mMaxConnectTime=60*1000;
	private String mURL="";
	private File mFile;
	private ImageView mUser_Image;
	private int mLoginUid;
	
	public UploadUserHeadThread(Context context,
			UpdateUserCustomFilter customFilter,
			UserInfo userInfo,
			String requestUrl,
			File file,
			ImageView user_Image,
			WaitDialog waitDialog){
		mContext=context;
		mCustomFilter=customFilter;
		mUserInfo=userInfo;
		mURL=requestUrl;
		mFile=file;
		mUser_Image=user_Image;
		mWaitDialog=waitDialog;
		mWaitDialog.setCancelable(true);
		mWaitDialog.setOnCancelListener(this);
		// The uid is read once here and defaults to 0 when none is stored, so a later login does
		// not change an uploader that is already built.
		mLoginUid=DiyData.getIntance().getIntegerData(context, "loginUid",0);
	}
	
	public void start() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", String.valueOf(mLoginUid) );
		OkHttpUtils.post()
        .url(mURL)
        .tag(TAG)
        .params(params)
        .addFile("upfile", mFile.getName(), mFile)
        .build()
        .connTimeOut(mMaxConnectTime)
        .readTimeOut(mMaxConnectTime)
        .writeTimeOut(mMaxConnectTime)
        .execute(new StringCallback()
        {
           @Override
           public void onAfter() {
           if(mWaitDialog!= null) {   
               mWaitDialog.dismiss();
               mWaitDialog =null;
           }
           }

           @Override
           public void onError(Call call, Exception e) {
           if(mWaitDialog!= null &&  mContext !=null) {
               Util.toastMessage(mContext, R.string.jm_net_is_not_connect_str); 
           }
           }

           @Override
           public void onResponse(String response) {
             try{	      
	               if(mContext !=null) {
	                   // The local file is deleted when a reply arrives, before the code is
	                   // checked, so it is removed even when the server reports failure; a
	                   // zero-length file is left in place.
	                   if(mFile.length()>0){mFile.delete();
	            	   }		               
		               JSONObject json=new JSONObject(response);
		      // A code of 0 means failure and the server's msg is shown; any other code counts as
		      // success.
		      if(json.getInt("code")==0){
		           Util.toastMessage(mContext,json.getString("msg"));              
		       }else{
		           // showJSON builds the updated user from the reply; its avatar URL drives the
		           // image load, and the same object is passed to the filter.
		           mUserInfo = UserInfoJson.getIntance().showJSON(mContext,json,0);
		           Util.toastMessage(mContext,"头像上传成功");
			       ImageLoader.getInstance().displayImage(mUserInfo.mAvatarImage,
			    		   mUser_Image);//新的头像
			       mCustomFilter.updateSuccess(mUserInfo,0);
		       }    
	               }
	     }catch(Exception e){
			     e.printStackTrace();
				}
           }
       });
	}
	
	@Override
    public void onCancel(DialogInterface dialog) {
        if(mWaitDialog!= null) {   
            mWaitDialog.dismiss();
            mWaitDialog =null;
        }
        OkHttpUtils.getInstance().cancelTag(TAG);
    }

}

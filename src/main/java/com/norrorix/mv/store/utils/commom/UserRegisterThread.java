/*
 * Registers an account by posting a social id, a user name and a password, while a wait dialog
 * that the user can cancel is in place. The constructor builds the dialog and registers for its
 * cancel event, start sends the form, and the callback dismisses the dialog, shows a toast on
 * failure, or on success parses the reply and tells the filter. Cancelling sets the dialog to null
 * and cancels by tag, which also stops the network-error toast from appearing.
 */
package com.norrorix.mv.store.utils.commom;

import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.customfilter.UserRegisterCustomFilter;
import com.norrorix.mv.store.utils.user.UserInfoJson;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRegisterThread implements DialogInterface.OnCancelListener{
	
    /**
     * This static tag is fixed when the class loads and shared by all instances, so onCancel
     * aborts every registration request from this class that is still running.
     */
    public static final String TAG=UserRegisterThread.class.getSimpleName()+System.currentTimeMillis();
	private Context mContext;
	private UserRegisterCustomFilter mCustomFilter;    
	private String mScolIds;
	private String mNames;
	private String mUpWds;
	private WaitDialog mWaitDialog;
	
	public UserRegisterThread(Context context,
			UserRegisterCustomFilter customFilter,
			String scolIds,
			String names,
			String upWds){
		mContext=context;
		mCustomFilter=customFilter;
		mScolIds=scolIds;
		mNames=names;
		mUpWds=upWds;
		// This class owns the dialog and makes it cancelable, so the back action reaches onCancel
		// below.
		mWaitDialog = new WaitDialog(context);
		mWaitDialog.setMessage(R.string.jm_register_dialog_str);
		mWaitDialog.setCancelable(true);
		mWaitDialog.setOnCancelListener(this);	
	}
	public void start() {
		
		Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("socialid", mScolIds);
        mapParams.put("username", mNames);
        mapParams.put("upwd", mUpWds);
        OkHttpUtils
        .post()
        .url("http://www.server.example:8080/app_Server/JMApi/UserRegisterAction_regBySocialidAndUpwd")
        .params(mapParams)
        .tag(TAG)
        .build()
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
           // Once onCancel has set the dialog to null, a late error shows no toast.
           if(mWaitDialog!= null &&  mContext !=null) {
               Util.toastMessage(mContext, R.string.jm_net_is_not_connect_str); 
           }
           }

           @Override
           public void onResponse(String response) {
             try {	   
	               if(mContext !=null) {
	            	   JSONObject json = new JSONObject(response);
	            	   // Code 0 means the server refused, and its msg is shown; any other value
	            	   // counts as success.
	            	   if(json.getInt("code")==0){
	            		   Util.toastMessage(mContext,json.getString("msg"));
		               }else{
		            	   // The reply goes through showJSON before userRegisterSuccess is called,
		            	   // so the listener runs after that step; only JSONException is caught
		            	   // here.
		            	   UserInfoJson.getIntance().showJSON(mContext, json, 0);
		            	   mCustomFilter.userRegisterSuccess();
		               }
	               }
				} catch (JSONException e) {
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

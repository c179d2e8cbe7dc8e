/*
 * Adds or removes a concern on a community theme with one GET request that carries the action
 * type, the stored login uid and the theme id. uiType only picks the dialog text and the success
 * toast, while type is the value the server receives and the value passed back to the filter on
 * success. The callback dismisses the dialog, shows the server message when code is 0, and
 * otherwise reports success.
 */
package com.norrorix.mv.store.utils.community;

import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.customfilter.ConcernCustomFilter;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class AddOrCancelComCocernThread implements DialogInterface.OnCancelListener{	
	
	private Context mContext;
	private ConcernCustomFilter mCustomFilter;
	private WaitDialog mWaitDialog;
	private int mType;
	private int mThemeId;
	private int mUiType;
	
	/**
	 * This static tag is shared by all instances, so onCancel cancels every pending request from
	 * this class.
	 */
	public static final String TAG=AddOrCancelComCocernThread.class.getSimpleName()+System.currentTimeMillis();
	
	public AddOrCancelComCocernThread(Context context, ConcernCustomFilter customFilter, int type,
			int themeId, int uiType){
		mContext=context;
		mCustomFilter=customFilter;
		mType=type;
		mThemeId=themeId;
		mUiType=uiType;
		mWaitDialog = new WaitDialog(context);
		// uiType 1 selects the add message; any other value, for example 2, selects the cancel
		// message.
		mWaitDialog.setMessage(uiType==1 ? R.string.jm_add_concern_dialog_str : R.string.jm_cancel_concern_dialog_str);
		// The dialog is set as not cancelable, but the listener below still handles any cancel
		// event in the same way.
		mWaitDialog.setCancelable(false);
		mWaitDialog.setOnCancelListener(this);
	}
	
	public void addComConcern() {
        	Map<String, String> params = new HashMap<String, String>();
	        params.put("type", String.valueOf(mType));
	        // The uid is read from stored data when the request is made, and falls back to 0.
	        params.put("loginuid",String.valueOf(DiyData.getIntance().getIntegerData(mContext, "loginUid",0)));
	        params.put("themeid",String.valueOf(mThemeId) );
     	    OkHttpUtils
            .get()
            .url("http://www.server.example:8080/jmcomicv2/v20/appclient/generalmanage.json")
            .params(params)
            .tag(TAG)
            .build()
            .execute(new StringCallback(){
   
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
		               JSONObject json=new JSONObject(response);
		               int code = json.getInt("code");
		               if(code==0){
		                   Util.toastMessage(mContext, json.getString("msg"));
		               }else{
		                   // The toast follows uiType, while concernSuccess receives mType and a
		                   // fixed 0.
		                   Util.toastMessage(mContext,mUiType == 1 ? "关注成功" : "取消关注成功");
		                   mCustomFilter.concernSuccess(mType,0);
		               }
	               }
			   } catch (JSONException e){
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

/*
 * Posts the logged-in user's id, together with the common parameters from Util.getMap, to a URL
 * given by the caller. onBefore creates a wait dialog the user cannot cancel. Any server response,
 * whatever its body, closes the dialog, shows the recharge success text and calls
 * addWealthSuccess. Errors close the dialog and toast the exception.
 */
package com.norrorix.mv.store.utils.thread.user;

import android.app.Activity;
import android.content.Context;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.dialog.WaitDialog;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

public class AddWealthThread {
	private Context mContext;
	private WaitDialog mWaitDialog;
	private AddWealthCustomFilter mCustomFilter;
	private String mUrl="";
	private int mLoginUid;
	public  AddWealthThread(Context context,AddWealthCustomFilter customFilter,String url){
		mContext = context;
		mCustomFilter = customFilter;
		mUrl = url;
		// The user id is read once here, so a login change after construction is not picked up by
		// start().
		mLoginUid = Util.getLoginUserId(mContext);
	}
	
	public void start(){
		// userid is put after the common map is built, so it replaces any userid that map already
		// holds.
		HashMap<String, String> params = Util.getMap(mContext);
		params.put("userid", String.valueOf(mLoginUid));
		OkHttpUtils.post().url(mUrl)
									.params(params)
									.build()
									.execute(new StringCallback() {
										
										@Override
										public void onResponse(String result) {
											if(mContext==null){
												return;
											}
											// mContext must be an Activity; callbacks are ignored
											// once it is finishing.
											if(((Activity)mContext).isFinishing()){
												return;
											}
											// The dialog is closed even when mCustomFilter is
											// null.
											Util.closeDialog(mWaitDialog);
											if(mCustomFilter!=null){
												Util.toastMessage(mContext, mContext.getResources().getString(R.string.jm_recharge_success_str));
												mCustomFilter.addWealthSuccess();
											}
										}
										
										@Override
										public void onError(Call call, Exception e) {
											if(mContext==null){
												return;
											}
											if(((Activity)mContext).isFinishing()){
												return;
											}
											// mWaitDialog is only set in onBefore, so the error
											// toast appears only if that callback ran.
											if(mWaitDialog!=null){
												Util.closeDialog(mWaitDialog);
													Util.toastMessage(mContext,e.toString());
											}
										}
										
										@Override
										public void onBefore(Request request) {
											// setCancelable(false) leaves the user no way to
											// dismiss the dialog, and there is no tag to cancel
											// the request, so it stays open until onResponse or
											// onError closes it.
											mWaitDialog = new WaitDialog(mContext);
											mWaitDialog
											.setMessage(R.string.jm_add_wealth_loading_dialog_str);
									      mWaitDialog.setCancelable(false);
										}
										
								});
		
	}
	
	/**
	 * Called on the callback thread after the success toast.
	 */
	public interface AddWealthCustomFilter{
		void addWealthSuccess();
	}
}

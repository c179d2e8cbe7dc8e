/*
 * Shared UI helpers reached through a lazily created single instance: hiding or showing the soft
 * keyboard, checking a string for punctuation and symbol characters, and opening a user's page.
 * The navigation helper reads the logged-in uid and writes the ismyself flag through DiyData.
 */
package com.norrorix.mv.store.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.MainActivity;
import com.norrorix.mv.store.a.user.OtherUserChapterIdActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonHelper {
	
public static CommonHelper intance = null;
	
	/**
	 * Creates the instance on the first call and returns that same one afterwards.
	 */
	public static CommonHelper getIntance(){
		
		if(intance == null){
			
			intance = new CommonHelper();
			
		}
		
		return intance;
	}
	
	/**
	 * 隐藏键盘方法
	 * */
	public void hideSoftInputView(Activity mActivity) {
		
		InputMethodManager manager = ((InputMethodManager)
		mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE)); 
		
		// Does nothing when the soft input mode is exactly the hidden state, or when no view has
		// focus, because the focused view supplies the window token.
		if (mActivity.getWindow().getAttributes().softInputMode !=
		
		WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)  { 
			
			if (mActivity.getCurrentFocus() != null)
				
			manager.hideSoftInputFromWindow(
					mActivity.getCurrentFocus().getWindowToken(), 
					InputMethodManager.HIDE_NOT_ALWAYS); 
		} 
	}
	
	/**
	 * 显示键盘方法
	 * */
	public void showSoftInputView(View v) {  
        InputMethodManager imm = (InputMethodManager) v.getContext()  
        .getSystemService(Context.INPUT_METHOD_SERVICE);  
        imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);  
    }
	
	/**
	 * Returns true as soon as any single character from the class below appears anywhere in the
	 * string, so "a@b" gives true and "abc" false; null gives false.
	 */
	public boolean hasCrossScriptRisk(String qString){
		
		boolean isMatch = false;
		
		
		if(qString != null){
			
			String speStr = "[`~!@#$^&*()=|{}':;',\\[\\].<>/?~！@#￥……&*（）—|{}【】‘；：”“'。，、？]";
			
			Pattern p = Pattern.compile(speStr,Pattern.CASE_INSENSITIVE);
			
			Matcher m = p.matcher(qString);
			isMatch = m.find();
		}
		
		return isMatch;
		
	}
	
	
	
	public void intentToUserActivity(Context mContext,int clickuid){
		
		Intent intent = new Intent();
		
		// A missing loginUid reads as 0, so a click on uid 0 then counts as the user's own page.
		// mContext must be an Activity because it is cast for the slide transition after the
		// start.
		if(clickuid == DiyData.getIntance().getIntegerData(mContext, "loginUid", 0)){
			
			DiyData.getIntance().insertBooleanData(mContext, "ismyself", true);
			
			intent = new Intent(mContext,MainActivity.class);
			
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
		}else{
			
			intent.putExtra("otheruserid", clickuid);
			
			intent.setClass(mContext, OtherUserChapterIdActivity.class);
			
		}
		
		mContext.startActivity(intent);
		
		((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		
	}

}

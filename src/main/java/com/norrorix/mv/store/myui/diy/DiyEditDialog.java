/*
 * Wraps an AlertDialog where the user edits a title and intro and chooses visibility. The
 * constructor shows the dialog at once, then fills the fields from DiyData and DiyHelper. Clicks
 * on the open and not-open rows write "isopen" as 0 or 1. The concern and fan rows toggle
 * "concerns" between 0 and 3 and "fans" between 0 and 4. Callers attach confirm and cancel
 * handlers with setPostButton and setNaveButton, read the trimmed text with getTitle and
 * getShareContent, and close the dialog with dismiss.
 */
package com.norrorix.mv.store.myui.diy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.diy.DiyHelper;

public class DiyEditDialog implements View.OnClickListener {

	//内容框
	private EditText mTitle_Edit,mShareContent_Edit;
	//取消、确认、公开、不公开和关注、粉丝按钮
	private Button mCancel_Btn,mSure_Btn,
			       mOpen_Btn,mDeOpen_Btn,mConcern_Btn,mFan_Btn;
	
	private AlertDialog mAlertDialog;
	private TextView mTitle_Text;
	private LinearLayout mLayout;//关注粉丝布局控件
	
	//公开、不公开、关注和粉丝布局
    private LinearLayout mOpen_View,mDeOpen_View,mConcern_View,mFan_View;
    
	private Context mContext;
	
	public DiyEditDialog(Context context) {
		mContext=context;
		View view=LayoutInflater.from(mContext).inflate(R.layout.layout_upload_info_dialog, null);
		mAlertDialog=new AlertDialog.Builder(context)
		                              .setView(view).create(); 
		// The dialog is shown before its window content is set, and every view below is looked up
		// from that window content rather than from the view passed to the builder.
		mAlertDialog.show();
		Window mWindow=mAlertDialog.getWindow();
		mWindow.setContentView(R.layout.layout_upload_info_dialog);
		mTitle_Text=(TextView)mWindow.findViewById(R.id.msgtitle);
		mOpen_View=(LinearLayout)mWindow.findViewById(R.id.openlayput);
		mDeOpen_View=(LinearLayout)mWindow.findViewById(R.id.noopenlayout);
		mOpen_Btn=(Button)mWindow.findViewById(R.id.openbtn);
		mDeOpen_Btn=(Button)mWindow.findViewById(R.id.noopenbtn);
		mConcern_View=(LinearLayout)mWindow.findViewById(R.id.concernlayout);
		mFan_View=(LinearLayout)mWindow.findViewById(R.id.fensilayout);
		mConcern_Btn=(Button)mWindow.findViewById(R.id.radiobtconcern);
		mFan_Btn=(Button)mWindow.findViewById(R.id.radiobtfensi);
		mTitle_Edit=(EditText)mWindow.findViewById(R.id.diytitle);
		mShareContent_Edit=(EditText)mWindow.findViewById(R.id.introduction);
		mLayout=(LinearLayout)mWindow.findViewById(R.id.circlelayout);
	    mSure_Btn=(Button)mWindow.findViewById(R.id.okbtn);
		mCancel_Btn=(Button)mWindow.findViewById(R.id.cancelbtn);
		showUI();
		addEventListener();
	}
	
	//为各控件添加监听事件
	private void addEventListener() {
		//设置公开、不公开监听事件
		mOpen_View.setOnClickListener(this);
		mDeOpen_View.setOnClickListener(this);
		//设置关注、粉丝监听事件
		mConcern_View.setOnClickListener(this);
		mFan_View.setOnClickListener(this);
	}
	
	//设置对话框的UI界面
    public void showUI(){
	   	// The title defaults to an empty string, and the cursor is placed at the trimmed length.
	   	// With "abc  ", the cursor lands right after the c.
	   	mTitle_Edit.setText(DiyData.getIntance().getStringData((Activity)mContext, "diy_title", ""));
	   	mTitle_Edit.setSelection(mTitle_Edit.getText().toString().trim().length());
		mShareContent_Edit.setText(DiyData.getIntance().getStringData((Activity)mContext, "diy_intro", ""));
	   	// The visibility value is turned into a string and tested by the digits it contains. For
	   	// example, 34 shows the circle row with both concern and fan selected, while any value
	   	// containing 0, such as 30, is handled as open and hides the row.
	   	String isopen=String.valueOf(DiyHelper.getIntance().getIsOpen(mContext));
	   	if(isopen.contains("0")){
	   		mOpen_Btn.setBackgroundResource(R.drawable.setting_marquee_round_selected);
	   		mDeOpen_Btn.setBackgroundResource(R.drawable.setting_marquee_round_not_selected);
	   		mLayout.setVisibility(View.GONE);
	   	}else{
	   		mOpen_Btn.setBackgroundResource(R.drawable.setting_marquee_round_not_selected);
	   		mDeOpen_Btn.setBackgroundResource(R.drawable.setting_marquee_round_selected);
	   		mLayout.setVisibility(View.VISIBLE);
	   		if(isopen.contains("3")){
	   			mConcern_Btn.setBackgroundResource(R.drawable.music_button_selected);
	   		}
	   		if(isopen.contains("4")){
	   			mFan_Btn.setBackgroundResource(R.drawable.music_button_selected);
	   		}
	   	}
    }
	
	@Override
	public void onClick(View v) {
		
        // Clicks for which Util.isFastDoubleClick returns true are dropped.
        if(!Util.isFastDoubleClick()){
		switch (v.getId()) {
		//切换关注、粉丝
		case R.id.concernlayout:
			// The toggle reads the stored value, not the button's look, and flips "concerns"
			// between 0 and 3.
			if(DiyData.getIntance().getIntegerData(mContext, "concerns", 0) == 0){
				DiyData.getIntance().insertIntegerData(mContext, "concerns", 3);
		        mConcern_Btn.setBackgroundResource(R.drawable.music_button_selected);
			}else{
				DiyData.getIntance().insertIntegerData(mContext, "concerns", 0);
		        mConcern_Btn.setBackgroundResource(R.drawable.music_button_normal);
			}
			break;
		case R.id.openlayput://公开
			// Choosing open stores 0 and hides the concern and fan row. The stored "concerns" and
			// "fans" values are kept as they are.
			DiyData.getIntance().insertIntegerData(mContext, "isopen", 0);
			mLayout.setVisibility(View.GONE);
	        mOpen_Btn.setBackgroundResource(R.drawable.setting_marquee_round_selected);
	        mDeOpen_Btn.setBackgroundResource(R.drawable.setting_marquee_round_not_selected);
			break;
		case R.id.noopenlayout://不公开
			DiyData.getIntance().insertIntegerData(mContext, "isopen", 1);
			mLayout.setVisibility(View.VISIBLE);
	        mOpen_Btn.setBackgroundResource(R.drawable.setting_marquee_round_not_selected);
	        mDeOpen_Btn.setBackgroundResource(R.drawable.setting_marquee_round_selected);
			break;
		case R.id.fensilayout:
			// Flips "fans" between 0 and 4, in the same way as the concern toggle.
			if(DiyData.getIntance().getIntegerData(mContext, "fans", 0) == 0){
				DiyData.getIntance().insertIntegerData(mContext, "fans", 4);
		        mFan_Btn.setBackgroundResource(R.drawable.music_button_selected);
			}else{
				DiyData.getIntance().insertIntegerData(mContext, "fans", 0);
		        mFan_Btn.setBackgroundResource(R.drawable.music_button_normal);
			}
			break;
		default:
			break;
		}
	 }	
	}
	
   //从窗口中移除
   public void dismiss(){
	  // Clearing the reference makes a second call do nothing. This object cannot show the dialog
	  // again afterwards.
	  if(mAlertDialog!=null){
		  mAlertDialog.dismiss();
		  mAlertDialog = null;
	  }
   }
   
   //设置对话框的标题
   public void setTitle(int mResId){
		mTitle_Text.setText(mResId);
		// TextView.setTextSize takes this value in sp.
		mTitle_Text.setTextSize(20);
		mTitle_Text.setTextColor(mContext.getResources().getColor(R.color.diytitle));
   }
   
   //设置确认按钮点击事件
   public void setPostButton(int mResId,View.OnClickListener listener){
	   // The confirm button has no built-in close, so the listener given here must call dismiss
	   // itself if the dialog should close.
	   mSure_Btn.setText(mResId);
	   mSure_Btn.setOnClickListener(listener);
   }

   //设置取消按钮点击事件
   public void setNaveButton(int mResId,View.OnClickListener listener){
	   mCancel_Btn.setText(mResId);
	   mCancel_Btn.setOnClickListener(listener);
   }
   
   //获取标题填写的内容
   public String getTitle(){
 	   // Leading and trailing spaces are dropped, so a blank field returns an empty string.
 	   return mTitle_Edit.getText().toString().trim();
   }
   
   //获取分享填写的内容
   public String getShareContent(){
 	   return mShareContent_Edit.getText().toString().trim();
   }
}

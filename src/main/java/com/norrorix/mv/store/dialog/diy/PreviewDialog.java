/*
 * Shows a dismissable dialog with a title, a message and four action buttons whose labels and
 * listeners the caller supplies through the set…Button methods. It also has an optional tip panel
 * and a close button that it handles itself. The constructor shows the dialog, inflates the
 * layout, looks up every view and registers itself as the listener for the tip panel, the close
 * button and the bottom area. Its own onClick only hides the tip or dismisses the dialog; clicks
 * on the four action buttons never reach it.
 */
package com.norrorix.mv.store.dialog.diy;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.utils.Util;

/**
 * 视频操作
 * 预览
 * 视频
 * 设置背景
 * 编辑文字
 */
public class PreviewDialog implements View.OnClickListener{
	
    private AlertDialog mAlertDialog;  
    private TextView mTitle_Text,mMessage_Text;  
    private Button mBG_Btn;//设置背景按钮
    
    private Button bgokbtn;//视频预览按钮 
    private Button bgcancelbtn;//视频按钮
    private Button bgeditbtn;//编辑视频文字
    private LinearLayout bottom_view;
    
    private LinearLayout mTip_View;//提示
    private Button mClose_Btn;//关闭按钮
    

    /**
     * When can is true the tip panel starts visible; otherwise it is gone from the start.
     */
    public PreviewDialog(Context mContext,boolean can) {
        mAlertDialog = new AlertDialog.Builder(mContext).create();  
        mAlertDialog.setCancelable(true);
        mAlertDialog.setCanceledOnTouchOutside(true);
        mAlertDialog.show();  
        Window window = mAlertDialog.getWindow();  
        window.setContentView(R.layout.layout_dialog_preview);  
        mTitle_Text = (TextView) window.findViewById(R.id.title);  
        mMessage_Text = (TextView) window.findViewById(R.id.message);  
        mBG_Btn = (Button) window.findViewById(R.id.bgbtn);  
        bgokbtn= (Button) window.findViewById(R.id.bgokbtn);  
        bgcancelbtn= (Button) window.findViewById(R.id.bgcancelbtn);  
        bgeditbtn= (Button) window.findViewById(R.id.bgeditbtn);  
        
        bottom_view= (LinearLayout) window.findViewById(R.id.bottom_view);  
        mTip_View= (LinearLayout) window.findViewById(R.id.tiplayout);
        mTip_View.setVisibility(can?View.VISIBLE:View.GONE);
        mClose_Btn= (Button) window.findViewById(R.id.close_btn);
        
        addEventListener();
    }  
    
    private void addEventListener(){
    	mTip_View.setOnClickListener(this);
    	mClose_Btn.setOnClickListener(this);
    	
    	// The bottom area gets this listener too, but it falls into the default branch, so its
    	// clicks are taken and do nothing.
    	bottom_view.setOnClickListener(this);
    }
    
    
    public void setTitle(int resid){  
        mTitle_Text.setText(resid); 
        // Only the resource-id variant changes the size, to 16 scaled pixels. The String variant
        // keeps the layout's size.
        mTitle_Text.setTextSize(16);
    }  
    
    public void setTitle(String tt){  
        mTitle_Text.setText(tt); 
    }  
   
    public void setMessage(int resid){  
        mMessage_Text.setText(resid);  
    }  
    
    
    public void dismiss(){
    	// The reference is set to null after dismissing, so repeated calls, including one from the
    	// close button, do nothing.
    	if (mAlertDialog != null && mAlertDialog.isShowing()){
    		mAlertDialog.dismiss();
    		mAlertDialog = null;
    	}
    }
    
    /**
     * 视频预览
     */
    public void setPreviewButton(int resid, View.OnClickListener listener){  
        bgokbtn.setText(resid);  
        // This replaces any earlier listener on the button. The same holds for the other three
        // button setters.
        bgokbtn.setOnClickListener(listener);
    }  
    /**
     * 设置视频按钮
     * @param resid
     * @param listener
     */
    public void setVideoButton(int resid, View.OnClickListener listener) {
    	bgcancelbtn.setText(resid);
    	bgcancelbtn.setOnClickListener(listener);
	}

    /***
     * 设置背景按钮
     * @param resid
     * @param listener
     */
    public void setBGButton(int resid, View.OnClickListener listener){  
        mBG_Btn.setText(resid);  
        mBG_Btn.setOnClickListener(listener);
    }  
    
    /**
     * 编辑文字
     * @param resid
     * @param listener
     */
    public void setEditTextButton(int resid, View.OnClickListener listener){  
        bgeditbtn.setText(resid);  
        bgeditbtn.setOnClickListener(listener);
    }

    @Override
    public void onClick(View v) {

		// Clicks that Util.isFastDoubleClick reports as too quick are ignored.
		if (!Util.isFastDoubleClick()){

    		switch (v.getId()) {

				case R.id.tiplayout:

					mTip_View.setVisibility(View.GONE);
					break;

				case R.id.close_btn:
					
					dismiss();
					break;
				default:
					break;
			}
		}
	}

}

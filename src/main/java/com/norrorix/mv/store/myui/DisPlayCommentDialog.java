/*
 * Displays a modal comment dialog with a title, a text field and two buttons. The constructor
 * shows it right away; callers then set the title and button texts and listeners, read the trimmed
 * input, and close it with dismiss().
 */
package com.norrorix.mv.store.myui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norrorix.mv.store.R;

public class DisPlayCommentDialog {
	//评论的视图
	private Context context;					//上下文
	private TextView msgtitle;					//标题
	private EditText commentedittext;			//输入框
	private Button okbtn;						//确定按钮
	private Button cancelbtn;					//取消按钮
	private AlertDialog dialog;					

	/**
	 * 默认的构造函数，在这个方法里面找到这些视图
	 * @param context
	 */
	public DisPlayCommentDialog(Context context){
		// With a null context nothing is built, and every setter below is skipped by its own
		// context check.
		if(context != null){
			// Exceptions here and in the methods below are swallowed, so a failure leaves the
			// views null.
			try{
				this.context = context;
				View contentview = LayoutInflater.from(context).inflate(R.layout.display_comment_dialog_item,null);
				dialog = new AlertDialog.Builder(context).setView(contentview).create();
				// Neither the back key nor an outside tap closes the dialog; only dismiss() does.
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(false);
				dialog.show();
				// The views are looked up through the window after show(), once its content has
				// been set.
				Window window = dialog.getWindow();
				window.setContentView(R.layout.display_comment_dialog_item);
				commentedittext = (EditText) window.findViewById(R.id.comment_edittext);
				msgtitle = (TextView) window.findViewById(R.id.msgtitle);
				okbtn = (Button) window.findViewById(R.id.okbtn);
				cancelbtn = (Button) window.findViewById(R.id.cancelbtn);
			}catch(Exception e){}
		}
	}
	
	/**
	 * 取消评论,销毁视图
	 */
	public void dismiss(){
		try{
			if(context != null && dialog != null){
				dialog.dismiss();
				// Clearing the reference makes a second dismiss() call do nothing.
				dialog = null;
			}
		}catch(Exception e){}
	}
	
	/**
	 * 评论title部分
	 * @param ti
	 */
	public void setTitle(String ti){
		try{
			if(context != null){
				msgtitle.setText(ti);
				msgtitle.setTextSize(20);
				msgtitle.setTextColor(context.getResources().getColor(R.color.diytitle));
			}
		}catch(Exception e){}
	}
	
	/**
	 * @param btn 文本  如"确认"
	 * @param listener 确定按钮点击事件
	 */
	public void setPostButton(String btn,View.OnClickListener listener){
		try{
			if(context != null){
				okbtn.setText(btn);
				okbtn.setOnClickListener(listener);
			}
		}catch(Exception e){}
	}
	
	/**
	 * @param btn 文本  如"取消"
	 * @param listener 取消按钮点击事件
	 */
	public void setNaveButton(String btn,View.OnClickListener listener){
		try{
			if(context != null){
				cancelbtn.setText(btn);
				cancelbtn.setOnClickListener(listener);
			}
		}catch(Exception e){}
	}
	public String getCommentText(){
		// Leading and trailing whitespace is removed, so input of only spaces gives an empty
		// string.
		return commentedittext.getText().toString().trim();
	}
	
}

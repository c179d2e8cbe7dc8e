/*
 * Edits a single piece of text and returns it to the caller through the activity result. The
 * caller passes the starting text as "Msg" and a mode as "mFromType": 0 shows the title-style
 * heading and hint, and any other value shows the introduction-style ones. Confirming with
 * non-blank text sets RESULT_OK with the text under "Msg" and closes. Backing out closes without
 * setting a result, so the caller receives the default RESULT_CANCELED.
 */
package com.norrorix.mv.store.a.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.utils.Util;
import com.umeng.analytics.MobclickAgent;

public class UserMsgEditActivity extends Activity implements View.OnClickListener
{
	//Title
	private RelativeLayout mBack_View;
	private TextView mTitle_Text;
	private RelativeLayout mOperate_View;
	private TextView mOperate_Text;
		
	//UI
	private EditText mContent_Edit;
	
	//Int
	private int mFromType;
	
	//String
	private String mMsg="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msgboard_edit);
		getIntentData();
		initUI();
	 	addEventListener();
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
		// Defaults to 0, the title mode, when the extra is absent.
		mFromType=getIntent().getIntExtra("mFromType", 0);
		mMsg=getIntent().getStringExtra("Msg");
	}
	
	private void initUI()
	{
		mBack_View=(RelativeLayout)findViewById(R.id.back_view);
		mOperate_View=(RelativeLayout)findViewById(R.id.operate_view);
		mTitle_Text=(TextView)findViewById(R.id.title_text);
		mOperate_Text=(TextView)findViewById(R.id.operate_text);
		mContent_Edit=(EditText)findViewById(R.id.content_edit);
		mOperate_View.setVisibility(View.VISIBLE);
		mTitle_Text.setText(mFromType==0?R.string.jm_title_str:R.string.jm_introduce_str);
		mOperate_Text.setText(R.string.jm_complish_str);
		mContent_Edit.setHint(mFromType==0?R.string.jm_title_hint_str:R.string.jm_please_insert_group_content_str);
		mContent_Edit.setText(mMsg);
		// Places the cursor after the prefilled text; this reads mMsg's length, so the caller is
		// expected to supply "Msg".
		mContent_Edit.setSelection(mMsg.length());
	}
	
	private void addEventListener()
	{
		mBack_View.setOnClickListener(this);
		mOperate_View.setOnClickListener(this);
	}
	
	private void sendMsgBoard()
	{
		// Blank text keeps the screen open with a toast and sets no result.
		if(Util.isEmptyString(mContent_Edit.getText().toString()))
		{
			Util.toastMessage(UserMsgEditActivity.this, "请输入内容！");
		}
		else
		{
			// The edited text goes back under the same "Msg" key it arrived with, so the caller
			// uses one key in both directions.
			Intent intent=new Intent();
			intent.putExtra("Msg",mContent_Edit.getText().toString());
			setResult(RESULT_OK, intent);
			onBackPressed();
		}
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
				sendMsgBoard();
				break;
			default:
				break;
			}
		}
	}
	
	@Override  
	public void onBackPressed() 
	{  
		Util.hideSoftInputView2(UserMsgEditActivity.this);
		Util.closeActivity(UserMsgEditActivity.this);	
	}
}

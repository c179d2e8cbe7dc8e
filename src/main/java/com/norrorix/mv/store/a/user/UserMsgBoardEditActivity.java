/*
 * Lets the user write a message-board entry, posts it to the server, then hands the created entry
 * to the open message-board list. onCreate reads the target user id from the intent, binds the
 * title bar and text box, and wires the back and send buttons to onClick. Sending posts the text
 * with the common request parameters, parses the returned record into mMBoardInfo and sets mIsOk.
 * onAfter then passes that record to UserMsgBoardActivity.getIntance().addMessage and closes this
 * screen. A failed post or parse leaves the screen open and shows a toast.
 */
package com.norrorix.mv.store.a.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.MsgBoardInfo;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserMsgBoardEditActivity extends Activity implements View.OnClickListener
{
	//请求Tag
	private final String mTAG = UserMsgBoardEditActivity.class.getSimpleName()+System.currentTimeMillis();
	
	//Title
	private RelativeLayout mBack_View;
	private TextView mTitle_Text;
	private RelativeLayout mOperate_View;
	private TextView mOperate_Text;
		
	//UI
	private EditText mContent_Edit;
	
	//Int
	private int mUserId;
	
	//Data
	private MsgBoardInfo mMBoardInfo=new MsgBoardInfo();
	
	//Other
	private boolean mIsOk=false;
	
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
		// Id of the user whose board receives the message, sent as "userid"; -1 when the intent
		// carries no such extra.
		mUserId=getIntent().getIntExtra("mUserId", -1);
	}
	
	private void initUI()
	{
		mBack_View=(RelativeLayout)findViewById(R.id.back_view);
		mOperate_View=(RelativeLayout)findViewById(R.id.operate_view);
		mTitle_Text=(TextView)findViewById(R.id.title_text);
		mOperate_Text=(TextView)findViewById(R.id.operate_text);
		mContent_Edit=(EditText)findViewById(R.id.content_edit);
		// Shows the title bar's operate button and labels it as the send action.
		mOperate_View.setVisibility(View.VISIBLE);
		mTitle_Text.setText(R.string.jm_edit_content_str);
		mOperate_Text.setText(R.string.jm_message_str);
	}
	
	private void addEventListener()
	{
		mBack_View.setOnClickListener(this);
		mOperate_View.setOnClickListener(this);
	}
	
	private void sendMsgBoard()
	{
		// Blank input stops here with a toast; Util.isEmptyString decides what counts as empty.
		if(Util.isEmptyString(mContent_Edit.getText().toString()))
		{
			Util.toastMessage(UserMsgBoardEditActivity.this, "请输入留言内容！");
		}
		else
		{
			//接口请求参数
			HashMap<String,String> requestParamsMap = Util.getMap(UserMsgBoardEditActivity.this);
			requestParamsMap.put("userid", String.valueOf(mUserId));
			requestParamsMap.put("content",mContent_Edit.getText().toString());
			
			OkHttpUtils
			.post()
			.tag(mTAG)
			.params(requestParamsMap)
			.url("http://api.example:8080/jmtravel/json/insertmessage")
			.build()
			.execute(new StringCallback() 
			{
				@Override
				public void onResponse(String response) 
				{
					// Skips parsing once the activity is finishing, so a closing screen gets no
					// toast or state change.
					if(UserMsgBoardEditActivity.this!=null && !UserMsgBoardEditActivity.this.isFinishing())
					{
						try 
						{
							JSONObject jsonObject=new JSONObject(response);
							int code=jsonObject.getInt("code");
							// A code of 0 means failure and shows the server's "msg"; any other
							// code is treated as success.
							if(code==0)//留言失败
							{
								Util.toastMessage(UserMsgBoardEditActivity.this, jsonObject.getString("msg"));
							}
							else//留言成功
							{
								// Only the first element of "data" is read; a missing or empty
								// array throws JSONException, which lands in the catch and leaves
								// mIsOk false.
								JSONArray jsonArray=jsonObject.getJSONArray("data");
								JSONObject jsObject=jsonArray.getJSONObject(0);
								mMBoardInfo.mSpeechId=jsObject.getInt("fd_messageid");
								mMBoardInfo.mUserId=jsObject.getInt("fd_messageuserid");
								mMBoardInfo.mToUserId=jsObject.getInt("fd_userid");
								mMBoardInfo.mReplyNum=jsObject.getInt("fd_replynum");
								mMBoardInfo.mReadNum=jsObject.getInt("fd_readnum");
								mMBoardInfo.mUserName=jsObject.getString("fd_name");
								mMBoardInfo.mAvatarImgPrefix=jsObject.getString("fd_avatarimgprefix");
								mMBoardInfo.mUserAvatarImgName=jsObject.getString("fd_avatarimgname");
								// Avatar path is prefix + poster id + separator + file name, e.g.
								// prefix "img/", id 7 and "a.jpg" give "img/7/a.jpg".
								mMBoardInfo.mUserAvatarImgPath=mMBoardInfo.mAvatarImgPrefix+mMBoardInfo.mUserId+File.separator+mMBoardInfo.mUserAvatarImgName;
								mMBoardInfo.mContent=jsObject.getString("fd_content");
								mMBoardInfo.mAddtime=jsObject.getString("fd_addtime");
								mIsOk=true;
							}
						}
						catch (JSONException e) 
						{
							Util.toastMessage(UserMsgBoardEditActivity.this, e.toString());
						}
					}
				}

				@Override
				public void onError(Call call, Exception exception) 
				{
					// Clearing the flag keeps onAfter from publishing after a network failure.
					mIsOk=false;
					Util.toastMessage(UserMsgBoardEditActivity.this, exception.toString());
				}
				
				@Override
				public void onAfter() 
				{
					// The entry is added only when parsing succeeded and the list screen's static
					// instance exists, and only then does this screen close.
					if(mIsOk && UserMsgBoardActivity.getIntance()!=null)
					{
						UserMsgBoardActivity.getIntance().addMessage(mMBoardInfo);
						Util.toastMessage(UserMsgBoardEditActivity.this, "发表成功！");
						onBackPressed();
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v) 
	{
		// Taps that Util.isFastDoubleClick reports as too quick are dropped, so a double tap does
		// not post twice.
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
		// Hides the soft keyboard, then closes through Util.closeActivity; the successful send
		// path also exits through here.
		Util.hideSoftInputView2(UserMsgBoardEditActivity.this);
	 	Util.closeActivity(UserMsgBoardEditActivity.this);	
	}
}

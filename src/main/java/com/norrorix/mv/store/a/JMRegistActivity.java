/*
 * Runs the account registration screen. A tap on the register button checks four text fields in a
 * fixed order and shows a toast for the first rule that fails. If all pass, it hides the keyboard
 * and starts a UserRegisterThread that reports back through userRegisterSuccess. The "type" extra
 * read in onCreate decides whether a successful registration leaves this screen open or returns to
 * MainActivity. The static intance field points to the live screen from initUI until onDestroy.
 */
package com.norrorix.mv.store.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.user.UserLoginActivity;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.commom.UserRegisterThread;
import com.norrorix.mv.store.utils.customfilter.UserRegisterCustomFilter;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JMRegistActivity extends Activity implements View.OnClickListener, UserRegisterCustomFilter,
                                                                           View.OnTouchListener{
	private RelativeLayout back_view;
	private TextView title_text;
	
	private EditText socialid_edit,
	                 username_edit,pwd_edit,
	                 confirm_edit;
	
	private Button regist_btn;
	
	/**
	 * Stays 0 when the intent has no "type" extra; only the value 1 makes userRegisterSuccess
	 * navigate away.
	 */
	private int type=0;
	private WaitDialog waitDialog;
	
	/**
	 * Set in initUI and cleared in onDestroy, so a non-null value means a registration screen is
	 * open.
	 */
	public static JMRegistActivity intance;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout__setting_jmregist_page);
		getIntentData();
		initUI();//初始化各个布局
		addEventListener();//添加监听事件
	}

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		intance=null;
	}
	
	private void getIntentData(){
		type=getIntent().getIntExtra("type", 0);
	}
   
	private void initUI(){
	    intance=this;
	    back_view=(RelativeLayout)findViewById(R.id.back_view);
	    title_text=(TextView)findViewById(R.id.title_text);
	    title_text.setText(R.string.jm_regist_sure_str);
	    
	    socialid_edit=(EditText)findViewById(R.id.socialid_edit);
	    username_edit=(EditText)findViewById(R.id.username_edit);
	    pwd_edit=(EditText)findViewById(R.id.pwd_edit);
	    confirm_edit=(EditText)findViewById(R.id.confirm_edit);
	    regist_btn=(Button)findViewById(R.id.regist_btn);
	}
	
	private void addEventListener(){
	    back_view.setOnClickListener(this);
	    regist_btn.setOnClickListener(this);
	    
	    // All four fields share onTouch, which only changes how their parent handles touches.
	    socialid_edit.setOnTouchListener(this);
	    username_edit.setOnTouchListener(this);
	    pwd_edit.setOnTouchListener(this);
	    confirm_edit.setOnTouchListener(this);
	}
	
	@Override
	public void onClick(View v) {
	    switch(v.getId()){
	        case R.id.back_view:
	           finish();
	            break;
	        case R.id.regist_btn:
	            String socialid=socialid_edit.getText().toString();
	            String username=username_edit.getText().toString();
	            String pwd=pwd_edit.getText().toString();
	            String confirm=confirm_edit.getText().toString();
                // Lengths count UTF-16 chars, so "a" fails (1 < 2) and "user.01" passes the length
                // check but fails on '.'. Each failed rule returns at once, so only one toast
                // shows.
                if(socialid.length()<2 || socialid.length()>15 || hasCrossScriptRisk(socialid)){
                    Util.toastMessage(JMRegistActivity.this,"账号必须填写2~15位,且不能包含符号");
                    return;
                }
                
                if(username.length()<1 || username.length()>8){
                    Util.toastMessage(JMRegistActivity.this,"昵称必须填写1~8位");
                    return;
                }
                if(pwd.length()<6 || pwd.length()>16){
                    Util.toastMessage(JMRegistActivity.this,"密码必须填写6~16位");
                    return;
                }
                // An exact string match, so "abc123" and "abc123 " count as different and block
                // registration.
                if(!confirm.equals(pwd)){
                    Util.toastMessage(JMRegistActivity.this,"两次密码输入不一致");
                    return;
                }
                
                //隐藏键盘
                socialid_edit.clearFocus();
                username_edit.clearFocus();
                pwd_edit.clearFocus();
                confirm_edit.clearFocus();
                
                InputMethodManager imm = 
                        (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                // One window token is enough because all four fields share this activity's window.
                imm.hideSoftInputFromWindow(confirm_edit.getWindowToken(), 0);
                
                // This activity is passed both as the context and as the UserRegisterCustomFilter
                // callback that receives userRegisterSuccess.
                new UserRegisterThread(this,this,socialid,username,pwd).start();
                
	            break;
	    }
	}
	
	/**
	 * 是否含有特殊字符
	 */
	public static boolean hasCrossScriptRisk(String qString) {
	    // Returns true if any single character from the class appears anywhere, and false for
	    // null. For example "user_01" passes because '_' is not in the class, while "a@b" fails.
	    // The pattern is compiled again on every call.
	    if (qString != null) {
	        Pattern p = 
	                Pattern.compile("[`~!@#$^&*()=|{}':;',\\[\\].<>/?~！@#￥……&*（）—|{}【】‘；：”“'。，、？]",
	                                Pattern.CASE_INSENSITIVE);
	        Matcher m = p.matcher(qString);
	        return m.find();
	    } else {
	        return false;
	    }
	}
	
	@Override
	public void userRegisterSuccess() {
	    // With any type other than 1 a successful registration does nothing here and the screen
	    // stays open.
	    if(type==1){
	        if(UserLoginActivity.mIntance!=null){
	            UserLoginActivity.mIntance.finish();
	        }
	        Intent intent=new Intent();
	        intent.setClass(JMRegistActivity.this, MainActivity.class);
	        // CLEAR_TOP removes the activities above an existing MainActivity, so the user returns
	        // to it rather than stacking a new one.
	        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivity(intent);
	        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	        finish();
	    }
	}

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch(v.getId()){
          case R.id.socialid_edit:
          case R.id.pwd_edit:
          case R.id.username_edit:
          case R.id.confirm_edit:
              // Passing false lets the parent intercept touches again, and returning false leaves
              // the event to the EditText's normal handling.
              v.getParent().requestDisallowInterceptTouchEvent(false);
            break;
        }
        return false;
    }
}

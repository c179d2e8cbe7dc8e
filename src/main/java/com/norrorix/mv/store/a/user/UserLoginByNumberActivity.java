/*
 * Account-and-password login screen: the login button requires the terms checkbox to be ticked and
 * both fields to be non-empty before it starts AuthLoginThread. On success the user is stored
 * locally, and the result goes to the static mFilter if one is set, otherwise to the open
 * UserLoginActivity's reFresh; then the screen finishes. Other taps open a help page, the
 * forgotten-password screen, or web dialogs for the terms and privacy pages.
 */
package com.norrorix.mv.store.a.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.UserInfo;
import com.norrorix.mv.store.db.UserDao;
import com.norrorix.mv.store.dialog.WebDialog;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.thread.user.AuthLoginThread;
import com.umeng.analytics.MobclickAgent;

public class UserLoginByNumberActivity extends Activity implements View.OnClickListener, AuthLoginThread.LoginCustomFilter {

    private RelativeLayout mBack_View,mHelp_View;
    private TextView mTitle_Text,mForgetPassword_Text,mUserService,mUserPrivate;
    private EditText mAccount_Edit,mPwd_Edit;
    private Button mLogin_Btn;
    /**
     * Assigned in getIntentData; the web dialogs use it as their context.
     */
    public static UserLoginByNumberActivity mInstance = null;
    /**
     * The login dialog's filter, handed on when the dialog opens this screen; told of the login.
     */
    public static AuthLoginThread.LoginCustomFilter mFilter = null;
    private CheckBox mCheckButton;

    public static UserLoginByNumberActivity getInstance(){
        return mInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login);
        getIntentData();
        initUI();
        addEventListener();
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

    private void getIntentData() {
        mInstance = this;
    }

    private void initUI() {
        mUserService = (TextView) findViewById(R.id.txtUserService);
        mUserPrivate = (TextView) findViewById(R.id.txtUserPrivate);
        mCheckButton = (CheckBox) findViewById(R.id.checkBox);
        mBack_View = (RelativeLayout) findViewById(R.id.back_view);
        mHelp_View = (RelativeLayout) findViewById(R.id.help_view);
        mHelp_View.setVisibility(View.VISIBLE);
        mTitle_Text = (TextView) findViewById(R.id.title_text);
        mTitle_Text.setText(R.string.jm_account_login_str);

        mAccount_Edit = (EditText) findViewById(R.id.account_edit);
        mPwd_Edit = (EditText) findViewById(R.id.password_edit);
        mLogin_Btn = (Button) findViewById(R.id.login_btn);
        mForgetPassword_Text = (TextView) findViewById(R.id.forgetpassword_text);
    }

    private void addEventListener() {
        mBack_View.setOnClickListener(this);
        mHelp_View.setOnClickListener(this);
        mLogin_Btn.setOnClickListener(this);
        mCheckButton.setOnClickListener(this);
        mUserService.setOnClickListener(this);
        mUserPrivate.setOnClickListener(this);
        mForgetPassword_Text.setOnClickListener(this);
    }

    @Override
    public void loginSuccess(UserInfo userInfo) {
        // Stored before anyone is notified, because UserLoginActivity.reFresh reads the user back
        // from UserDao.
        UserDao.getInstan(this).insertUser(userInfo);
        if(mFilter!=null)mFilter.loginSuccess(userInfo);
        else if(UserLoginActivity.getIntance()!=null)UserLoginActivity.getIntance().reFresh();
        // The screen closes after a login even when neither a filter nor a UserLoginActivity is
        // there to be told.
        finish();
    }

    @Override
    public void onClick(View v) {
        if(Util.isFastDoubleClick()) return;
        switch (v.getId()){
            case R.id.back_view:
                onBackPressed();
                break;
            case R.id.help_view:
                WebUrlActivity.Goto(this, R.string.jm_help_str,"http://help.example:8889/startly.html");
                break;
            case R.id.login_btn://登录
                // The terms checkbox is checked before the fields, so an unticked box shows its
                // message even when the fields are empty.
                boolean bCheck = mCheckButton.isChecked();
                if(!bCheck){
                    Util.toastDialogMessage(this,R.string.jm_check_service_private_str);
                    return;
                }
                String account = mAccount_Edit.getText().toString();
                String password = mPwd_Edit.getText().toString();
                // Only emptiness is checked; a field of spaces passes.
                if(account.length()!=0 && password.length()!=0){
                    Util.hideSoftInputView(this);
                    // The keyboard is hidden before the login thread starts, and the thread
                    // reports back through loginSuccess on this activity.
                    new AuthLoginThread(this,this,null, null, null, null,account,password, 4).start();
                }else{
                    Util.toastDialogMessage(this,R.string.jm_check_account_or_password_is_null_str);
                }
                break;
            case R.id.forgetpassword_text://忘记密码
                Intent intent=new Intent(this, UserForgetPasswordActivity.class);
                startActivity(intent);
                Util.openActivity(this);
                break;
            case R.id.txtUserService://注册服务协议
                new WebDialog(mInstance,"http://static.example/tip/service.html");
                break;
            case R.id.txtUserPrivate://隐私申明
                new WebDialog(mInstance, "http://static.example/tip/privacypolicy.html");
                break;
        }
    }

    @Override
    public void onBackPressed() {
        Util.closeActivity(this);
    }
}

/*
 * Account screen that shows the logged-in user's avatar and name, or a not-logged-in placeholder,
 * and opens a login dialog or starts logout. It stores itself in a static field so other screens
 * can reach it through getIntance; UserLoginByNumberActivity calls reFresh on it after a login.
 * Every login, refresh or logout sets three cover flags in shared preferences and redraws with
 * showUI, which decides from Util.getLoginUserId whether anyone is logged in.
 */
package com.norrorix.mv.store.a.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.UserInfo;
import com.norrorix.mv.store.db.UserDao;
import com.norrorix.mv.store.dialog.user.LoginDialog;
import com.norrorix.mv.store.utils.SharedPreferenceUtil;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.cache.ImageLoadUtil;
import com.norrorix.mv.store.utils.thread.user.AuthLoginThread;
import com.norrorix.mv.store.utils.thread.user.ExitLoginThread;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

public class UserLoginActivity extends Activity implements View.OnClickListener, AuthLoginThread.LoginCustomFilter, ExitLoginThread.ExitLoginCustomFilter {

    private RelativeLayout mBack_View;
    private TextView mTitle_Text,mName_Text,mExit_Btn;
    private LinearLayout mPersonal_View;
    private UserInfo mUserInfo = new UserInfo();
    private DisplayImageOptions mOptions;
    private ImageView mUser_Img;

    /**
     * Assigned in getIntentData when the screen is created; null before that.
     */
    public static UserLoginActivity mIntance = null;

    public static UserLoginActivity getIntance(){
        return mIntance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getIntentData();
        initUI();
        addEventListener();
        showUI();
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
        mIntance = this;
        // Loaded from the local user table by the logged-in id.
        mUserInfo = UserDao.getInstan(this).getUserByUserId(Util.getLoginUserId(this));

        mOptions = ImageLoadUtil.getIntance().initImgOptinos(R.mipmap.ic_image_before_loading,true,true,false,ImageScaleType.IN_SAMPLE_INT,0);
    }

    private void initUI() {
        mBack_View = (RelativeLayout) findViewById(R.id.back_view);
        mTitle_Text =  (TextView) findViewById(R.id.title_text);
        mTitle_Text.setText(R.string.jm_account_login_str);

        mPersonal_View = (LinearLayout) findViewById(R.id.personal_view);
        mName_Text = (TextView) findViewById(R.id.name_text);
        mExit_Btn = (TextView) findViewById(R.id.exit_btn);
        mUser_Img = (ImageView) findViewById(R.id.user_img);
    }

    private void addEventListener() {
        mBack_View.setOnClickListener(this);
        mPersonal_View.setOnClickListener(this);
        mExit_Btn.setOnClickListener(this);
    }

    private void showUI(){
        // Login state comes from Util.getLoginUserId, not from mUserInfo, so once the id is 0 the
        // stored user info is not shown.
        if(Util.getLoginUserId(this)!=0){
            ImageLoader.getInstance().displayImage(mUserInfo.mAvatarImage,mUser_Img,mOptions);
            mName_Text.setText(mUserInfo.mName);
            mExit_Btn.setVisibility(View.VISIBLE);
        }else{
            mUser_Img.setImageResource(R.mipmap.ic_user_before_loading);
            mName_Text.setText(R.string.jm_no_login_str);
            mExit_Btn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if(Util.isFastDoubleClick())
            return;
        switch (v.getId()){
            case R.id.back_view:
                onBackPressed();
                break;
            case R.id.personal_view://显示登录框
                // The dialog gets this activity as context and as its login filter, so a login
                // made there ends in loginSuccess here.
                new LoginDialog(this,this);
                break;
            case R.id.exit_btn:
                // Logs out the current user on a worker thread, which reports back through
                // exitLoginSuccess.
                new ExitLoginThread(this,this,mUserInfo).start();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        Util.closeActivity(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with this request code and RESULT_OK are forwarded unchanged as a local
        // broadcast; any other result is dropped here.
        if (requestCode == 32973) {
            if (resultCode == RESULT_OK) {
                Intent mIntent = new Intent("action.weiboCallback");
                mIntent.putExtra("requestCode", requestCode); // requestCode为你回传的标志
                mIntent.putExtra("resultCode", resultCode);
                mIntent.putExtra("data", data); // data为你回传的intent
                LocalBroadcastManager.getInstance(this).sendBroadcast(mIntent);
            }
        }
    }

    @Override
    public void loginSuccess(UserInfo userInfo){
        Util.toastMessage(this, R.string.jm_login_success_str);
        mUserInfo = userInfo;
        UserDao.getInstan(this).insertUser(mUserInfo);
        setIsCover();
        showUI();
    }

    /**
     * Called from UserLoginByNumberActivity after that screen has stored the user; the user is
     * read back from UserDao rather than passed in.
     */
    public void reFresh(){
        Util.toastMessage(this, R.string.jm_change_success_str);
        //修改刷新数据
        mUserInfo = UserDao.getInstan(this).getUserByUserId(Util.getLoginUserId(this));
        //修改刷新界面
        showUI();
        setIsCover();
    }

    /**
     * Sets all three cover flags to true; other code reads them from shared preferences.
     */
    private void setIsCover(){
        SharedPreferenceUtil.getIntance().insertBooleanData(this,"isCover3",true);
        SharedPreferenceUtil.getIntance().insertBooleanData(this,"isCover2",true);
        SharedPreferenceUtil.getIntance().insertBooleanData(this,"isCover1",true);
    }

    @Override
    public void exitLoginSuccess() {
        setIsCover();
        showUI();
    }
}

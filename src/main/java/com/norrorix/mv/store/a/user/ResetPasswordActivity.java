/*
 * Starts a password reset by signing the user in through one of the third-party logins run by
 * BindHelper. Each finished login reaches onComplete, which starts an OauthLoginThread, and
 * oauthLoginSuccess then opens SettingPasswordActivity. Type 2 logins can also arrive through the
 * DiyData keys wxOpenId and wxAccess_Token, which onResume reads and then clears. A static
 * mIntance exposes the live page and is cleared in onDestroy.
 */
package com.norrorix.mv.store.a.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.commom.OauthLoginThread;
import com.norrorix.mv.store.utils.customfilter.BindCustomFilter;
import com.norrorix.mv.store.utils.customfilter.OauthLoginCustomFilter;
import com.norrorix.mv.store.utils.user.BindHelper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.tencent.connect.auth.QQToken;
import com.umeng.analytics.MobclickAgent;

/**
 * 重置密码界面
 */
public class ResetPasswordActivity extends Activity implements View.OnClickListener, OauthLoginCustomFilter,BindCustomFilter {

    private RelativeLayout mBack_View;

    private LinearLayout mSina_View, mWeiXin_View, mQQ_View;

    private BindHelper mBindHelper;

    private WaitDialog mWaitDialog;

    /**
     * Set in initUI and cleared in onDestroy, so getIntance returns null when no page is alive.
     */
    public static ResetPasswordActivity mIntance;

    /**
     * Set to 1 only on the qqLogin path; onStop uses it to drop that path's wait dialog.
     */
    private int mClickType;

    public static ResetPasswordActivity getIntance() {
        return mIntance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resetpassword);
        getIntentData();
        initUI();
        addEventListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        String openid = DiyData.getIntance().getStringData(this, "wxOpenId","");
        // A non-empty stored open id means a type 2 login finished while the page was away; it is
        // handled with the stored token.
        if(openid.length()>0){
            String accessToken = DiyData.getIntance().getStringData(this, "wxAccess_Token","");
            onComplete(2,openid,null,accessToken,null);
        }
        // Clearing on every resume keeps one stored result from being handled twice.
        DiyData.getIntance().insertStringData(this, "wxOpenId","");
        DiyData.getIntance().insertStringData(this, "wxAccess_Token","");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the qqLogin path creates a wait dialog, and it is dismissed and dropped once the
        // page stops.
        if(mClickType == 1 && mWaitDialog != null){
            mWaitDialog.dismiss();
            mWaitDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mIntance = null;
    }

    private void getIntentData() {
        mBindHelper = new BindHelper(this,this);
        mBindHelper.initSDK();
        // Keys are cleared at start so leftover values are not taken for a fresh login by the
        // first onResume.
        DiyData.getIntance().insertStringData(this, "wxOpenId","");
        DiyData.getIntance().insertStringData(this, "wxAccess_Token","");
    }

    private void initUI() {
        mIntance = this;
        mBack_View = (RelativeLayout) findViewById(R.id.back_view);
        ((TextView) findViewById(R.id.title_text)).setText(R.string.jm_reset_pwd_str);
        mQQ_View = (LinearLayout) findViewById(R.id.qq_view);
        mWeiXin_View = (LinearLayout) findViewById(R.id.weixin_view);
        mSina_View = (LinearLayout) findViewById(R.id.sina_view);
    }

    private void addEventListener() {
        mBack_View.setOnClickListener(this);
        mQQ_View.setOnClickListener(this);
        mWeiXin_View.setOnClickListener(this);
        mSina_View.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded so BindHelper can finish logins that report back through
        // activity results.
        mBindHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if (Util.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.back_view:
                onBackPressed();
                break;
            case R.id.qq_view:
                mWaitDialog = new WaitDialog(this);
                mWaitDialog.setMessage(R.string.jm_open_oauth_dialog_str);
                mWaitDialog.setCancelable(false);
                mClickType = 1;
                mBindHelper.qqLogin();
                break;
            case R.id.weixin_view:
                mBindHelper.weiXinLogin();
                break;
            case R.id.sina_view:
                mBindHelper.sinaLogin();
                break;
            default:
                break;
        }
    }

    @Override
    public void oauthLoginSuccess() {
        startActivity(new Intent(ResetPasswordActivity.this, SettingPasswordActivity.class));
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    public void bindSuccess(int type) {

    }

    @Override
    public void onComplete(int mType, String mOpenId, QQToken mToken, String mWeiXinAccessToken, Oauth2AccessToken mAccessToken) {
        // Every login type is passed on with only its open id and type, whatever tokens arrived.
        new OauthLoginThread(this,this,mOpenId,mType).start();
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}

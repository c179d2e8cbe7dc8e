/*
 * Checks the password change screen against the test backend. The activity receives the stored
 * password as oldpwd. A wrong old password shows the error string, and a right one saves the new
 * password and finishes the page. storedPassword reads userpwd from the server, so the stored
 * value is compared through one query, and both login endpoints are then checked.
 */
package com.norrorix.mv.store.a.user;

import android.content.Intent;
import android.widget.EditText;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.UserJobEnv;
import com.norrorix.mv.store.utils.fileutil.MD5Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** 改密码：旧密码不对被拒；对了就存到服务器（新旧两种登录都认）并关闭页面 */
@RunWith(RobolectricTestRunner.class)
public class UpdatePasswordActivityTest extends UserJobEnv {

    /** 服务器上小明的记录里存的密码 */
    private static String storedPassword() throws Exception {
        return post("UserQueryAction_getUserInfo", "uid=1").getJSONArray("data").getJSONObject(0).getString("userpwd");
    }

    @Test
    public void wrongOldPasswordIsRefused() throws Exception {
        login(1, "小明");
        // 设置页传来的是服务器记录里存的密码（样例账号小明的密码是 123456）
        Intent intent = new Intent(mContext, UpdatePasswordActivity.class).putExtra("oldpwd", storedPassword());
        final UpdatePasswordActivity activity = Robolectric.buildActivity(UpdatePasswordActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.originpwd_edit)).setText("111111");
        ((EditText) activity.findViewById(R.id.pwd_edit)).setText("abcdef");
        ((EditText) activity.findViewById(R.id.confirmpwd_edit)).setText("abcdef");
        click(activity, R.id.operate_view);
        // The refusal shows as the jm_oldpwd_error_str text, read back through appMsgText.
        assertEquals(activity.getString(R.string.jm_oldpwd_error_str), appMsgText(activity));

        ((EditText) activity.findViewById(R.id.originpwd_edit)).setText("123456");
        click(activity, R.id.operate_view);
        // isFinishing turning true is the sign that the save went through and the page closed.
        assertTrue(waitFor(activity::isFinishing));
        // The stored value is MD5Util.encode over the salt string followed by the new password.
        assertEquals(MD5Util.encode("SALT_PLACEHOLDER" + "abcdef"), storedPassword());
        // 同一账号在新接口也换了密码
        assertEquals(1, post("loginbyaccount", "account=xiaoming&password=abcdef").getInt("code"));
        // 另一个样例账号用样例密码两种登录都认
        assertEquals(1, post("loginbyaccount", "account=xiaohong&password=654321").getInt("code"));
        assertEquals(1, post("UserLoginAction_loginBySocialidAndUpwd", "socialid=xiaohong&upwd=654321").getInt("code"));
    }
}

/*
 * Drives the login screen and the password setting screen under Robolectric against the backend
 * that UserJobEnv provides, with login() seeding a signed-in user before each activity is built.
 * The logout test reads the name label, taps exit and then checks the three places logout must
 * touch: the view, the stored loginUid and the local user table. The password test changes the
 * password through the setting screen and signs out locally. It then proves the change on the
 * server with OauthLoginThread login type 4, first with the old password and then with the new
 * one.
 */
package com.norrorix.mv.store.a.user;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.UserJobEnv;
import com.norrorix.mv.store.db.UserDao;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.commom.OauthLoginThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** 退出登录：删掉本机的用户行，loginUid 回到 0，界面显示未登录 */
@RunWith(RobolectricTestRunner.class)
public class UserLoginActivityTest extends UserJobEnv {

    @Test
    public void logoutClearsTheUser() throws Exception {
        login(1, "小明");
        final UserLoginActivity activity = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        // The label is read right after setup, so the signed-in name must already be shown without
        // waiting.
        assertEquals("小明", ((TextView) activity.findViewById(R.id.name_text)).getText().toString());
        click(activity, R.id.exit_btn);
        // Logout completes asynchronously; the hidden exit button is the signal that it has
        // finished before the stored state is checked.
        assertTrue(waitFor(() -> activity.findViewById(R.id.exit_btn).getVisibility() == View.GONE));
        assertEquals(0, Util.getLoginUserId(activity));
        // A lookup of the deleted row yields a user whose id is 0, which is how the removal is
        // observed.
        assertEquals(0, UserDao.getInstan(activity).getUserByUserId(1).mUserId);
        assertEquals(activity.getString(R.string.jm_no_login_str),
                ((TextView) activity.findViewById(R.id.name_text)).getText().toString());
    }

    @Test
    public void resetPasswordThenLogsInWithIt() throws Exception {
        login(1, "小明");
        final SettingPasswordActivity setting = Robolectric.buildActivity(SettingPasswordActivity.class).setup().get();
        ((EditText) setting.findViewById(R.id.pwd_edit)).setText("abcdef");
        ((EditText) setting.findViewById(R.id.confirmpwd_edit)).setText("abcdef");
        click(setting, R.id.operate_view);
        assertTrue(waitFor(setting::isFinishing));

        // 旧接口按账号和新密码登录（OauthLoginThread 的第 4 种）
        Util.setLoginUserId(mContext, 0);
        final ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        new OauthLoginThread(reset, reset, "xiaoming", "123456", 4, new WaitDialog(reset)).start();
        // Trying the old password first shows that the server no longer accepts it, so the later
        // success cannot come from the old credentials.
        assertTrue(waitFor(() -> "密码错误".equals(appMsgText(reset))));
        new OauthLoginThread(reset, reset, "xiaoming", "abcdef", 4, new WaitDialog(reset)).start();
        // A successful type-4 login starts another screen; waiting for that start is the signal
        // that the login has finished.
        assertTrue(waitFor(() -> Shadows.shadowOf(reset).peekNextStartedActivity() != null));
        assertEquals(1, Util.getLoginUserId(reset));
        assertEquals(SettingPasswordActivity.class.getName(),
                Shadows.shadowOf(reset).getNextStartedActivity().getComponent().getClassName());
    }
}

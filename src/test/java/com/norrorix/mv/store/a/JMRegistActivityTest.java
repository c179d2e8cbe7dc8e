/*
 * Registers a new account on both register screens against a stub backend that is started fresh
 * for every test, with no login user set beforehand. Each test first submits a confirmation that
 * differs from the password and expects the mismatch message with no screen started. It then
 * corrects the confirmation and expects MainActivity to open with the new user logged in and
 * stored in UserDao. The first test also logs out and logs in again with the new account, which
 * shows that the register and login APIs share it.
 */
package com.norrorix.mv.store.a;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.user.UserLoginByNumberActivity;
import com.norrorix.mv.store.db.UserDao;
import com.norrorix.mv.store.utils.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import backend.BackendServer;

import static com.norrorix.mv.store.a.MainActivityTest.hasText;
import static com.norrorix.mv.store.a.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 账号密码注册（两个注册页）：两次密码不一致不发送；注册成功后以新账号登录并回到主页 */
@RunWith(RobolectricTestRunner.class)
public class JMRegistActivityTest {
    private BackendServer mBackend;

    @Before
    public void setUp() throws Exception {
        mBackend = BackendServer.start(new File("stubs/backend/sample-data.json"), 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(mBackend.getPort()));
    }

    @After
    public void tearDown() {
        mBackend.stop();
    }

    @Test
    public void registeringLogsTheNewUserIn() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JMRegistActivity.class);
        intent.putExtra("type", 1);
        final JMRegistActivity regist = Robolectric.buildActivity(JMRegistActivity.class, intent).setup().get();
        ((EditText) regist.findViewById(R.id.socialid_edit)).setText("xiaogang");
        ((EditText) regist.findViewById(R.id.username_edit)).setText("小刚");
        ((EditText) regist.findViewById(R.id.pwd_edit)).setText("abc123");
        ((EditText) regist.findViewById(R.id.confirm_edit)).setText("abc124");
        Thread.sleep(400);
        regist.findViewById(R.id.regist_btn).performClick();
        assertTrue(waitFor(() -> hasText(regist.getWindow().getDecorView(), "两次密码输入不一致")));
        // getNextStartedActivity returns null here because a refused registration starts nothing.
        assertNull(shadowOf(regist).getNextStartedActivity());

        ((EditText) regist.findViewById(R.id.confirm_edit)).setText("abc123");
        regist.findViewById(R.id.regist_btn).performClick();
        // Finishing marks a completed registration, and the started activity is checked only after
        // that.
        assertTrue(waitFor(regist::isFinishing));
        assertEquals(MainActivity.class.getName(), shadowOf(regist).getNextStartedActivity().getComponent().getClassName());
        int uid = Util.getLoginUserId(regist);
        // 两张用户表（旧接口 oldusers、新接口 users）都没用过的 id
        assertEquals(4, uid);
        // The new user's display name must have been saved in the local user table under that id.
        assertEquals("小刚", UserDao.getInstan(regist).getUserByUserId(uid).mName);

        // 退出后在账号登录页用新账号登录：新接口认得同一个账号和 id
        Util.setLoginUserId(regist, 0);
        final UserLoginByNumberActivity login = Robolectric.buildActivity(UserLoginByNumberActivity.class).setup().get();
        ((CheckBox) login.findViewById(R.id.checkBox)).setChecked(true);
        ((EditText) login.findViewById(R.id.account_edit)).setText("xiaogang");
        ((EditText) login.findViewById(R.id.password_edit)).setText("abc123");
        Thread.sleep(340);
        login.findViewById(R.id.login_btn).performClick();
        assertTrue(waitFor(login::isFinishing));
        // The login API must return the same id 4 that registration assigned.
        assertEquals(4, Util.getLoginUserId(login));
    }

    @Test
    public void newerRegisterScreenReadsTheConfirmFieldTypedIn() throws Exception {
        // The newer register screen lives in the user package and is built without extras.
        final com.norrorix.mv.store.a.user.JMRegistActivity regist =
                Robolectric.buildActivity(com.norrorix.mv.store.a.user.JMRegistActivity.class).setup().get();
        ((EditText) regist.findViewById(R.id.socialid_edit)).setText("xiaoli");
        ((EditText) regist.findViewById(R.id.username_edit)).setText("小丽");
        ((EditText) regist.findViewById(R.id.pwd_edit)).setText("abc123");
        ((EditText) regist.findViewById(R.id.confirm_edit)).setText("abc124");
        Thread.sleep(340);
        regist.findViewById(R.id.regist_btn).performClick();
        assertTrue(waitFor(() -> hasText(regist.getWindow().getDecorView(), "两次输入的密码不一致")));
        assertNull(shadowOf(regist).getNextStartedActivity());

        ((EditText) regist.findViewById(R.id.confirm_edit)).setText("abc123");
        Thread.sleep(340);
        regist.findViewById(R.id.regist_btn).performClick();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity on the next
        // line still returns it.
        assertTrue(waitFor(() -> shadowOf(regist).peekNextStartedActivity() != null));
        assertEquals(MainActivity.class.getName(), shadowOf(regist).getNextStartedActivity().getComponent().getClassName());
        // The id is read back from Util instead of being fixed, so this test only requires that
        // the stored id maps to the new name.
        assertEquals("小丽", UserDao.getInstan(regist).getUserByUserId(Util.getLoginUserId(regist)).mName);
    }
}

/*
 * Exercises account-and-password login through the real form. fill() builds the activity, ticks
 * the checkbox, enters both fields and taps login, and each test then decides what to wait for. A
 * successful login finishes the screen and leaves the user's name and password in the local table,
 * with loginUid set to 1. A blank password is refused before any answer arrives, and a wrong one
 * surfaces the server's own message text.
 */
package com.norrorix.mv.store.a.user;

import android.widget.CheckBox;
import android.widget.EditText;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.UserJobEnv;
import com.norrorix.mv.store.db.UserDao;
import com.norrorix.mv.store.utils.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** 账号登录：成功写入用户表和 loginUid；空密码被拒；错误密码显示服务器的消息 */
@RunWith(RobolectricTestRunner.class)
public class UserLoginByNumberActivityTest extends UserJobEnv {

    /**
     * Returns right after the tap without waiting, so any result that arrives asynchronously must
     * be awaited by the caller.
     */
    private UserLoginByNumberActivity fill(String account, String password) throws InterruptedException {
        UserLoginByNumberActivity activity = Robolectric.buildActivity(UserLoginByNumberActivity.class).setup().get();
        ((CheckBox) activity.findViewById(R.id.checkBox)).setChecked(true);
        ((EditText) activity.findViewById(R.id.account_edit)).setText(account);
        ((EditText) activity.findViewById(R.id.password_edit)).setText(password);
        click(activity, R.id.login_btn);
        return activity;
    }

    @Test
    public void accountLoginStoresTheUser() throws Exception {
        final UserLoginByNumberActivity activity = fill("xiaoming", "123456");
        assertTrue(waitFor(activity::isFinishing));
        assertEquals(1, Util.getLoginUserId(activity));
        assertEquals("小明", UserDao.getInstan(activity).getUserByUserId(1).mName);
        assertEquals("123456", UserDao.getInstan(activity).getUserByUserId(1).mPassword);
    }

    @Test
    public void emptyPasswordIsRefused() throws Exception {
        UserLoginByNumberActivity activity = fill("xiaoming", "");
        // The dialog is checked with no wait, so the empty-password refusal must happen
        // synchronously inside the click.
        assertEquals(activity.getString(R.string.jm_check_account_or_password_is_null_str), dialogText());
        assertEquals(0, Util.getLoginUserId(activity));
    }

    @Test
    public void wrongPasswordShowsTheServerMessage() throws Exception {
        final UserLoginByNumberActivity activity = fill("xiaoming", "654321");
        // Unlike the empty case, this message comes back from the server, so it has to be awaited.
        assertTrue(waitFor(() -> "密码错误".equals(dialogText())));
        assertEquals(0, Util.getLoginUserId(activity));
    }
}

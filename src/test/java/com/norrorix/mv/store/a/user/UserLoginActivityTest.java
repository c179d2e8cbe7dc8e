package com.norrorix.mv.store.a.user;

import android.view.View;
import android.widget.TextView;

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

/** 退出登录：删掉本机的用户行，loginUid 回到 0，界面显示未登录 */
@RunWith(RobolectricTestRunner.class)
public class UserLoginActivityTest extends UserJobEnv {

    @Test
    public void logoutClearsTheUser() throws Exception {
        login(1, "小明");
        final UserLoginActivity activity = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        assertEquals("小明", ((TextView) activity.findViewById(R.id.name_text)).getText().toString());
        click(activity, R.id.exit_btn);
        assertTrue(waitFor(() -> activity.findViewById(R.id.exit_btn).getVisibility() == View.GONE));
        assertEquals(0, Util.getLoginUserId(activity));
        assertEquals(0, UserDao.getInstan(activity).getUserByUserId(1).mUserId);
        assertEquals(activity.getString(R.string.jm_no_login_str),
                ((TextView) activity.findViewById(R.id.name_text)).getText().toString());
    }
}

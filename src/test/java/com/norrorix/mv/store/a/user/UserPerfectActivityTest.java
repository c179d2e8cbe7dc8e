/*
 * Both tests seed the signed-in user straight into the local table through UserDao and set
 * loginUid to match, instead of logging in, so the profile screen starts from exactly known
 * fields. The first test submits a blank name to get the synchronous error dialog. It then saves a
 * real name and phone, waits until the local row changes and also checks the server's copy. The
 * second test saves without touching anything and checks that the stored sex survives the round
 * trip to the server.
 */
package com.norrorix.mv.store.a.user;

import android.widget.EditText;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.Touch;
import com.norrorix.mv.store.UserJobEnv;
import com.norrorix.mv.store.bean.UserInfo;
import com.norrorix.mv.store.db.UserDao;
import com.norrorix.mv.store.utils.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** 修改个人资料：昵称为空被拒；保存经 querydynamicapis 和 updateuser，本机和服务器都改了 */
@RunWith(RobolectricTestRunner.class)
public class UserPerfectActivityTest extends UserJobEnv {

    @Test
    public void emptyNameIsRefusedThenTheProfileIsSaved() throws Exception {
        UserInfo user = new UserInfo();
        user.mUserId = 1;
        user.mName = "小明";
        user.mAccount = "xiaoming";
        user.mPassword = "123456";
        UserDao.getInstan(mContext).insertUser(user);
        Util.setLoginUserId(mContext, 1);
        final UserPerfectActivity activity = Robolectric.buildActivity(UserPerfectActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.name_edit)).setText("");
        ((EditText) activity.findViewById(R.id.phone_edit)).setText("13800000000");
        click(activity, R.id.operate_view);
        // The error dialog is read at once, so the blank-name check must run synchronously in the
        // click.
        assertEquals(activity.getString(R.string.jm_check_name_error_str), dialogText());

        ((EditText) activity.findViewById(R.id.name_edit)).setText("明明");
        click(activity, R.id.operate_view);
        // Saving finishes asynchronously; the local name changing is the signal that it has
        // completed.
        assertTrue(waitFor(() -> "明明".equals(UserDao.getInstan(activity).getUserByUserId(1).mName)));
        assertEquals("13800000000", UserDao.getInstan(activity).getUserByUserId(1).mPhone);
        // The server is queried as user 1 about itself to confirm that the new name reached it,
        // not only the local table.
        assertEquals("明明", post("queryuser", "userid=1&loginuserid=1").getJSONArray("data").getJSONObject(0).getString("name"));
    }

    /** 性别存的是“女”，不碰性别只保存资料：服务器上仍是“女” */
    @Test
    public void storedSexIsKeptWhenTheProfileIsSaved() throws Exception {
        UserInfo user = new UserInfo();
        user.mUserId = 2;
        user.mName = "小红";
        user.mAccount = "xiaohong";
        user.mPassword = "654321";
        // Sex and phone are set beyond the basics; the untouched form must send both back
        // unchanged.
        user.mSex = "女";
        user.mPhone = "13900000000";
        UserDao.getInstan(mContext).insertUser(user);
        Util.setLoginUserId(mContext, 2);
        final UserPerfectActivity activity = Robolectric.buildActivity(UserPerfectActivity.class).setup().get();
        Touch.tap(activity.findViewById(R.id.operate_view));
        // The phone reaching the server marks the save as done, and sex is checked only after
        // that.
        assertTrue(waitFor(() -> "13900000000".equals(post("queryuser", "userid=2&loginuserid=2").getJSONArray("data").getJSONObject(0).getString("mobile"))));
        assertEquals("女", post("queryuser", "userid=2&loginuserid=2").getJSONArray("data").getJSONObject(0).getString("sex"));
    }
}

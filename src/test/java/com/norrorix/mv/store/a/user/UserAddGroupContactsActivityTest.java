/*
 * Drives the group contact add and edit screens against the running backend, then checks the
 * stored contact rows through `post` queries. The first test runs in order: a refused add, a real
 * add, an edit of the added contact, and a delete through `DeleteGroupContactsThread`. Each later
 * step needs the member id of the contact the earlier step created. The second test opens the add
 * screen for a group the backend does not know and checks that the screen stays open.
 */
package com.norrorix.mv.store.a.user;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.UserJobEnv;
import com.norrorix.mv.store.bean.GroupInfo;
import com.norrorix.mv.store.bean.UserInfo;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.thread.user.group.DeleteGroupContactsThread;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 社团通讯录：名字为空被拒；添加、修改、删除联系人 */
@RunWith(RobolectricTestRunner.class)
public class UserAddGroupContactsActivityTest extends UserJobEnv {

    /**
     * Fetches group 1's contact rows from the backend on every call and returns the first row
     * whose fd_name matches, or null when none does; callers use null to mean the contact is gone,
     * while the edit check dereferences the result and so needs the row to exist.
     */
    private static JSONObject contact(String name) throws Exception {
        JSONArray all = post("querygroupcontactmembers", "groupid=1").getJSONArray("data");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("fd_name").equals(name)) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void addEditAndDeleteAContact() throws Exception {
        login(1, "小明");
        GroupInfo group = new GroupInfo();
        group.mGroupId = 1;
        Intent intent = new Intent(mContext, UserAddGroupContactsActivity.class).putExtra("mGroupInfo", group);
        final UserAddGroupContactsActivity add = Robolectric.buildActivity(UserAddGroupContactsActivity.class, intent).setup().get();
        ((EditText) add.findViewById(R.id.phone_edit)).setText("13900000000");
        // Only the phone is filled, so the submit must stop at the missing-name message and send
        // nothing.
        click(add, R.id.operate_view);
        assertEquals(add.getString(R.string.jm_set_user_name_str), appMsgText(add));
        ((EditText) add.findViewById(R.id.name_edit)).setText("张老师");
        click(add, R.id.operate_view);
        assertTrue(waitFor(() -> contact("张老师") != null));

        UserInfo user = new UserInfo();
        user.mGroupId = 1;
        // The member id is only known once the add has reached the backend, so the edit and delete
        // below depend on the wait above succeeding.
        user.mMemberId = contact("张老师").getInt("fd_groupmemberid");
        user.mName = "张老师";
        user.mPhone = "13900000000";
        intent = new Intent(mContext, UserEditGroupContactsActivity.class).putExtra("userInfo", user).putExtra("mGroupInfo", group);
        final UserEditGroupContactsActivity edit = Robolectric.buildActivity(UserEditGroupContactsActivity.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.phone_edit)).setText("13911111111");
        click(edit, R.id.operate_view);
        assertTrue(waitFor(() -> "13911111111".equals(contact("张老师").getString("fd_mobile"))));

        // A one-element array lets the lambda write the result; -1 cannot equal the expected 5, so
        // the wait only passes after the callback runs.
        final int[] deleted = {-1};
        // The thread is given 5 as its position argument, and the test expects the callback to
        // report that same position back; a bare Activity built on the spot serves as its host.
        new DeleteGroupContactsThread(Robolectric.buildActivity(android.app.Activity.class).setup().get(), (position, msg) -> deleted[0] = position, 1, user.mMemberId, 5).start();
        assertTrue(waitFor(() -> deleted[0] == 5));
        assertEquals(null, contact("张老师"));
    }

    @Test
    public void aGroupNoLongerFoundLeavesTheFormOpen() throws Exception {
        login(1, "小明");
        GroupInfo gone = new GroupInfo();
        gone.mGroupId = 99;
        Intent intent = new Intent(mContext, UserAddGroupContactsActivity.class).putExtra("mGroupInfo", gone);
        UserAddGroupContactsActivity add = Robolectric.buildActivity(UserAddGroupContactsActivity.class, intent).setup().get();
        // 查不到该社团：回复成功、data 为空
        assertTrue(waitFor(() -> OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(add.isFinishing());
    }
}

/*
 * Seeds a join request from user 3 to group 1 on the backend, then opens group 1's message screen
 * as user 1 and taps agree on the first entry. The test then checks that user 3 is now a member
 * and that the request is marked handled.
 */
package com.norrorix.mv.store.a.user;

import android.support.v7.widget.RecyclerView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.UserJobEnv;
import com.norrorix.mv.store.bean.DiyInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** 入团申请：管理员在社团消息里同意后，申请人成了成员 */
@RunWith(RobolectricTestRunner.class)
public class UserGroupMsgActivityTest extends UserJobEnv {

    @Test
    public void managerAgreesToAJoinRequest() throws Exception {
        // The request is inserted before the screen opens so the first load already lists it.
        post("insertrequestaddgroup", "groupid=1&userid=3&requesttype=1&content=hi");
        login(1, "小明");
        DiyInfo.setmGroupId(mContext, 1);
        UserGroupMsgActivity activity = Robolectric.buildActivity(UserGroupMsgActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // More than one item is awaited before the list is laid out and read.
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1));
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        // The pause after layout gives the rows time to settle before the agree button is clicked.
        Thread.sleep(340);
        // Position 0 is taken to be the request just inserted.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.agree_btn).performClick();
        assertTrue(waitFor(() -> post("querygroupmemberbyuserid", "groupid=1&userid=3").getJSONArray("data").length() == 1));
        // `fd_status` 1 on user 3's handled request records the agreement.
        assertEquals(1, post("queryhandledrequestaddgroupbyuserid", "userid=3").getJSONArray("data").getJSONObject(0).getInt("fd_status"));
    }
}

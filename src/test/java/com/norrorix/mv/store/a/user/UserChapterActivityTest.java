/*
 * Opens the works list and the group member list for user and group 1, then compares each
 * adapter's item count with the row count the backend returns for the same query. Both screens
 * load asynchronously, so each check polls with `waitFor` until the adapter is attached and its
 * count matches.
 */
package com.norrorix.mv.store.a.user;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.UserJobEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** 我的作品和社团成员：列出服务器上的记录 */
@RunWith(RobolectricTestRunner.class)
public class UserChapterActivityTest extends UserJobEnv {

    @Test
    public void listsTheWorksOfTheUser() throws Exception {
        login(1, "小明");
        Intent intent = new Intent(mContext, UserChapterActivity.class).putExtra("mUserId", 1);
        UserChapterActivity activity = Robolectric.buildActivity(UserChapterActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // The expected count is read from the backend rather than fixed, so the test keeps holding
        // if the sample data gains or loses works.
        final int works = post("queryworksofuser", "userid=1").getJSONArray("data").length();
        // 作品加上底部的“加载更多”
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == works + 1));
    }

    @Test
    public void membersOfAGroup() throws Exception {
        login(1, "小明");
        com.norrorix.mv.store.bean.GroupInfo group = new com.norrorix.mv.store.bean.GroupInfo();
        group.mGroupId = 1;
        // The group id is passed twice, as a plain int and inside a `GroupInfo`, because the
        // screen is given both extras.
        Intent intent = new Intent(mContext, UserGroupMemberActivity.class).putExtra("groupId", 1).putExtra("mGroupInfo", group);
        UserGroupMemberActivity activity = Robolectric.buildActivity(UserGroupMemberActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        final int members = post("querygroupmembers", "groupid=1").getJSONArray("data").length();
        // As with works, one extra item sits below the members.
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == members + 1));
    }
}

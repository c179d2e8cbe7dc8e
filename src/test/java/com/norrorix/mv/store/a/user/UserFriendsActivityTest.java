/*
 * Checks the screen that lists a user's friends, opened for the logged-in user with a group
 * selected, and the older desk-mate/room-mate screen it sits beside. The first two tests open the
 * friends screen, switch to its second page and wait for the expected room-mate's name to appear,
 * once after a normal start and once after the activity is recreated. The third test follows the
 * older screen's add menu to the room-mate option and checks that the group picker it starts lists
 * both of the logged-in user's groups.
 */
package com.norrorix.mv.store.a.user;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.UserJobEnv;
import com.norrorix.mv.store.bean.DiyInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.norrorix.mv.store.a.MainActivityTest.hasText;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 好友页的室友：列出后台替身里与我结成室友的社团成员；老的同桌/室友页选群 */
@RunWith(RobolectricTestRunner.class)
public class UserFriendsActivityTest extends UserJobEnv {

    @Test
    public void roomMatesTabListsTheStandInsRoomMates() throws Exception {
        login(1, "小明");
        // The group id is stored before the activity is built, so the screen reads it during
        // setup.
        DiyInfo.setmGroupId(mContext, 1);
        // The user id in the extras is the same id passed to login, so the screen shows the
        // logged-in user's own friends.
        Intent intent = new Intent(mContext, UserFriendsActivity.class).putExtra("mFromType", 0).putExtra("mUserId", 1);
        UserFriendsActivity activity = Robolectric.buildActivity(UserFriendsActivity.class, intent).setup().get();
        click(activity, R.id.second_view);
        // Index 1 in the fragment manager's list is taken to be the second pager page, which the
        // click on second_view just selected.
        final View room = activity.getSupportFragmentManager().getFragments().get(1).getView();
        // The check is retried through waitFor rather than asserted once, so a list that fills
        // after the click returns still passes.
        assertTrue(waitFor(() -> hasText(room, "小红")));
    }

    /** 转屏重建后两页仍在：翻到室友页，列出室友 */
    @Test
    public void pagesComeBackAfterRecreation() throws Exception {
        login(1, "小明");
        DiyInfo.setmGroupId(mContext, 1);
        Intent intent = new Intent(mContext, UserFriendsActivity.class).putExtra("mFromType", 0).putExtra("mUserId", 1);
        // recreate() tears the activity down and builds it again after setup, so the adapter check
        // and the list check run against the rebuilt pager and fragments.
        UserFriendsActivity activity = Robolectric.buildActivity(UserFriendsActivity.class, intent).setup().recreate().get();
        assertNotNull(((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter());
        click(activity, R.id.second_view);
        final View room = activity.getSupportFragmentManager().getFragments().get(1).getView();
        assertTrue(waitFor(() -> hasText(room, "小红")));
    }

    /** 老的同桌/室友页：添加 → 室友，选群的列表里是登录用户的群 */
    @Test
    public void olderMateScreenChoosesAmongTheLoggedInUsersGroups() throws Exception {
        login(2, "小红");
        UserMateActivity activity = Robolectric.buildActivity(UserMateActivity.class).setup().get();
        click(activity, R.id.operate_view);
        // Pauses before the most recent popup window is read, so the check sees the menu that the
        // click on operate_view opened.
        Thread.sleep(340);
        shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.room_btn).performClick();
        // The group list is built from the intent the room button started, so it gets exactly the
        // extras the mate screen put there.
        UserGroupListActivity groups = Robolectric.buildActivity(UserGroupListActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        final View list = groups.findViewById(R.id.recycler_view);
        assertTrue(waitFor(() -> hasText(list, "三年二班") && hasText(list, "周末旅行团")));
    }
}

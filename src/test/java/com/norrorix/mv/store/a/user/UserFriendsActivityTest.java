package com.norrorix.mv.store.a.user;

import android.content.Intent;
import android.view.View;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.UserJobEnv;
import com.norrorix.mv.store.bean.DiyInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.norrorix.mv.store.a.MainActivityTest.hasText;
import static org.junit.Assert.assertTrue;

/** 好友页的室友：列出后台替身里与我结成室友的社团成员 */
@RunWith(RobolectricTestRunner.class)
public class UserFriendsActivityTest extends UserJobEnv {

    @Test
    public void roomMatesTabListsTheStandInsRoomMates() throws Exception {
        login(1, "小明");
        DiyInfo.setmGroupId(mContext, 1);
        Intent intent = new Intent(mContext, UserFriendsActivity.class).putExtra("mFromType", 0).putExtra("mUserId", 1);
        UserFriendsActivity activity = Robolectric.buildActivity(UserFriendsActivity.class, intent).setup().get();
        click(activity, R.id.second_view);
        final View room = activity.getSupportFragmentManager().getFragments().get(1).getView();
        assertTrue(waitFor(() -> hasText(room, "小红")));
    }
}

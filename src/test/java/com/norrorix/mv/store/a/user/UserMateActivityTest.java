package com.norrorix.mv.store.a.user;

import android.view.View;

import com.norrorix.mv.store.UserJobEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.norrorix.mv.store.a.MainActivityTest.hasText;
import static org.junit.Assert.assertTrue;

/** 旧的同桌室友页：不带社团时列出我在所有社团里的同桌 */
@RunWith(RobolectricTestRunner.class)
public class UserMateActivityTest extends UserJobEnv {

    @Test
    public void deskMatesFromAllMyGroups() throws Exception {
        login(2, "小红");
        UserMateActivity activity = Robolectric.buildActivity(UserMateActivity.class).setup().get();
        View desk = activity.getSupportFragmentManager().getFragments().get(0).getView();
        assertTrue(waitFor(() -> hasText(desk, "小明") && hasText(desk, "老王")));
    }
}

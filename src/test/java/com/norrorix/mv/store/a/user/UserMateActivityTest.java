/*
 * Checks the older mate screen when it is opened without a group. It expects the desk-mate page to
 * list mates from every group the logged-in user belongs to. Taps on the two tab views must move
 * the pager between pages 1 and 0. A second test recreates the activity and checks that the pager
 * adapter and the desk-mate list come back.
 */
package com.norrorix.mv.store.a.user;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.Touch;

import com.norrorix.mv.store.UserJobEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.norrorix.mv.store.a.MainActivityTest.hasText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** 旧的同桌室友页：不带社团时列出我在所有社团里的同桌；点标签翻到室友页、同桌页 */
@RunWith(RobolectricTestRunner.class)
public class UserMateActivityTest extends UserJobEnv {

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void deskMatesFromAllMyGroups() throws Exception {
        login(2, "小红");
        UserMateActivity activity = Robolectric.buildActivity(UserMateActivity.class).setup().get();
        // Fragment 0 is the first pager page, the desk-mate list, which is filled without any tab
        // being tapped.
        View desk = activity.getSupportFragmentManager().getFragments().get(0).getView();
        assertTrue(waitFor(() -> hasText(desk, "小明") && hasText(desk, "老王")));
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        // Touch.tap sends a real touch rather than calling performClick, and the pager index is
        // checked straight after each tap with no waiting.
        Touch.tap(activity.findViewById(R.id.second_view)); // 室友
        assertEquals(1, pager.getCurrentItem());
        Touch.tap(activity.findViewById(R.id.first_view)); // 同桌
        assertEquals(0, pager.getCurrentItem());
    }

    /** 转屏重建后两页仍在：同桌页列出我的同桌 */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void pagesComeBackAfterRecreation() throws Exception {
        login(2, "小红");
        // Recreation happens before any assertion, so both checks only pass if the rebuilt
        // activity sets its pager adapter and first fragment again.
        UserMateActivity activity = Robolectric.buildActivity(UserMateActivity.class).setup().recreate().get();
        assertNotNull(((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter());
        View desk = activity.getSupportFragmentManager().getFragments().get(0).getView();
        assertTrue(waitFor(() -> hasText(desk, "小明") && hasText(desk, "老王")));
    }
}

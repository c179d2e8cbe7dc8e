/*
 * Drives the membership flow end to end for a logged-in user: the main screen's my-page tab, then
 * its membership row, then VipMainActivity, then VipRechargeActivity, where the quick-open payment
 * fails and the stored total membership time must stay 0. Each screen is built from the intent the
 * previous one started, so the steps only work in this order.
 */
package com.norrorix.mv.store.a.vip;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.UserJobEnv;
import com.norrorix.mv.store.a.MainActivity;
import com.norrorix.mv.store.db.UserDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 我的页的会员行打开会员页；非会员看到开通提示；支付宝未支付时会员时长不变 */
@RunWith(RobolectricTestRunner.class)
public class VipMainActivityTest extends UserJobEnv {

    @Test
    public void vipRowOpensVipPageAndUnpaidRechargeGivesNoVip() throws Exception {
        login(1, "小明");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.mydynamic_view);
        click(main, R.id.vip_view);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(VipMainActivity.class.getName(), next.getComponent().getClassName());

        // Built from the captured intent so that any extras the main screen put on it reach the
        // membership page.
        VipMainActivity vip = Robolectric.buildActivity(VipMainActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, vip.findViewById(R.id.vip_text).getVisibility());
        assertEquals(View.GONE, vip.findViewById(R.id.renew_view).getVisibility());
        click(vip, R.id.recharge_view);
        next = shadowOf(vip).getNextStartedActivity();

        final VipRechargeActivity recharge = Robolectric.buildActivity(VipRechargeActivity.class, next).setup().get();
        // The quick-open button only becomes visible after the recharge page finishes loading, so
        // the test polls with waitFor instead of asserting at once.
        assertTrue(waitFor(() -> recharge.findViewById(R.id.fastopen_view).getVisibility() == View.VISIBLE));
        click(recharge, R.id.fastopen_view);
        assertTrue(waitFor(() -> "支付失败".equals(appMsgText(recharge))));
        // Reads user 1 back from the database; an mTotalTime of 0 means the failed payment added
        // no membership time.
        assertEquals(0, UserDao.getInstan(recharge).getUserByUserId(1).mTotalTime);
        // Drains tasks still queued on the main looper so that they run before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

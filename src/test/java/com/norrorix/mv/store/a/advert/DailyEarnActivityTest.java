/*
 * Starts a magic-coin recharge from DailyEarnActivity and follows it into AlipyActivity, with user
 * 1 logged in against TestBackend. The pay screen must show 6.0 once its confirm button becomes
 * visible. Confirming must end with the pay-failure message while the activity stays open.
 */
package com.norrorix.mv.store.a.advert;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.TestBackend;
import com.norrorix.mv.store.alipay.AlipyActivity;
import com.norrorix.mv.store.utils.Util;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DailyEarnActivityTest {

    /**
     * Created in the test by TestBackend.start and stopped in tearDown.
     */
    private backend.BackendServer mServer;

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void magicCoinRechargeIsAnsweredUnpaid() throws Exception {
        mServer = TestBackend.start();
        Util.setLoginUserId(RuntimeEnvironment.getApplication(), 1);
        DailyEarnActivity earn = Robolectric.buildActivity(DailyEarnActivity.class).setup().get();
        Thread.sleep(400); // 防连点（上一个测试的点击）
        earn.findViewById(R.id.magicRechargeTextView).performClick();
        // The click only records a started intent; the pay screen is built from that intent
        // explicitly below.
        Intent next = shadowOf(earn).getNextStartedActivity();
        assertEquals(AlipyActivity.class.getName(), next.getComponent().getClassName());

        final AlipyActivity pay = Robolectric.buildActivity(AlipyActivity.class, next).setup().get();
        final View sure = pay.findViewById(R.id.surerecharge_btn);
        // The confirm button becoming visible is taken as the sign that the pay screen has
        // finished loading.
        TestBackend.waitFor(() -> sure.getVisibility() == View.VISIBLE);
        assertEquals("6.0", ((TextView) pay.findViewById(R.id.money_text)).getText().toString());
        Thread.sleep(400); // 防连点
        sure.performClick();
        TestBackend.waitFor(() -> pay.getString(R.string.jm_pay_fail_str).equals(TestBackend.appMsg(pay)));
        // After the failure message, the pay screen must not have started finishing.
        assertFalse(pay.isFinishing());
    }
}

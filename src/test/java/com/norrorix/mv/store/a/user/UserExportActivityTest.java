/*
 * Walks the export screen for work 1 against the backend. It waits until the local user record
 * holds the server's 100 coins. A recharge whose payment is not completed must show the failure
 * message and leave the coins unchanged. Then an export request must switch the button to its
 * exporting label and lower the server balance.
 */
package com.norrorix.mv.store.a.user;

import android.content.Intent;
import android.widget.TextView;

import com.norrorix.mv.store.R;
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

/** 导出：支付宝替身答未支付时显示支付失败、不加魔币；申请导出扣掉服务器上的魔币 */
@RunWith(RobolectricTestRunner.class)
public class UserExportActivityTest extends UserJobEnv {

    @Test
    public void unpaidRechargeAddsNoCoinsAndExportSpendsThem() throws Exception {
        login(1, "小明");
        Intent intent = new Intent(mContext, UserExportActivity.class).putExtra("chapterId", 1);
        final UserExportActivity activity = Robolectric.buildActivity(UserExportActivity.class, intent).setup().get();
        // The local `UserDao` record is polled because the wealth is synced from the server after
        // the screen opens; the checks below compare against this 100.
        assertTrue(waitFor(() -> UserDao.getInstan(activity).getUserByUserId(1).mWealth == 100));

        click(activity, R.id.surerecharge_btn);
        final String fail = activity.getString(R.string.jm_pay_fail_str);
        assertTrue(waitFor(() -> fail.equals(appMsgText(activity))));
        // The local wealth is still 100 after the failed payment, so no coins were added.
        assertEquals(100, UserDao.getInstan(activity).getUserByUserId(1).mWealth);

        click(activity, R.id.sureexport_btn);
        final TextView export = (TextView) activity.findViewById(R.id.sureexport_btn);
        assertTrue(waitFor(() -> activity.getString(R.string.jm_exporting_str).equals(export.getText().toString())));
        // From 100 down to 50: the export for work 1 costs 50 coins on the server.
        assertEquals(50, post("querywealth", "userid=1").getJSONArray("data").getJSONObject(0).getInt("wealth"));
    }
}

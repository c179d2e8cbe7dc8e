package com.norrorix.mv.store.a.invited;

import android.widget.EditText;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.UserJobEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** 填邀请码：空码被拒；填别人的码成功；再填一次被服务器拒绝 */
@RunWith(RobolectricTestRunner.class)
public class InvitedInputActivityTest extends UserJobEnv {

    @Test
    public void inviteCodeIsCheckedOnce() throws Exception {
        login(2, "小红");
        final InvitedInputActivity activity = Robolectric.buildActivity(InvitedInputActivity.class).setup().get();
        click(activity, R.id.checkBtn);
        assertEquals("请先填写邀请码", appMsgText(activity));

        ((EditText) activity.findViewById(R.id.inputEditText)).setText("ming01");
        click(activity, R.id.checkBtn);
        assertTrue(waitFor(() -> "验证成功".equals(appMsgText(activity))));

        click(activity, R.id.checkBtn);
        assertTrue(waitFor(() -> "已经填写过邀请码".equals(appMsgText(activity))));
    }
}

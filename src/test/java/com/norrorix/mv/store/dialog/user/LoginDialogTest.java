/*
 * Opens the login dialog over a bare activity and clicks the rows wx_view, qq_view and wb_view in
 * turn, expecting each click to end on the app's own message text; ids and expected texts are
 * paired by index.
 */
package com.norrorix.mv.store.dialog.user;

import android.app.Activity;
import android.app.Dialog;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.UserJobEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertTrue;

/** 微信、QQ、微博登录：没有客户端时回到应用自己的提示 */
@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest extends UserJobEnv {

    @Test
    public void thirdPartyLoginsComeBackWithAMessage() throws Exception {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The constructor alone shows the dialog, which getLatestDialog then picks up.
        new LoginDialog(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        int[] ids = {R.id.wx_view, R.id.qq_view, R.id.wb_view};
        // The first expected text comes from a string resource; the other two are literals.
        final String[] texts = {activity.getString(R.string.jm_share_installe_wx_str), "未安装QQ", "未安装微博"};
        for (int i = 0; i < ids.length; i++) {
            // Waits 340 ms before each click, longer than the 330 ms window checked in
            // FastClickTest, so that no click can fall inside that window.
            Thread.sleep(340);
            dialog.getWindow().findViewById(ids[i]).performClick();
            final String text = texts[i];
            assertTrue(text, waitFor(() -> text.equals(appMsgText(activity))));
        }
    }
}

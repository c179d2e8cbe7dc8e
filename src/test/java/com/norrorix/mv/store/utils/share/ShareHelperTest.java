/*
 * Builds a bare Robolectric activity and asks ShareHelper to share a chapter to QQ through the
 * Tencent SDK. No QQ client is installed in the test environment, so the share cannot complete.
 * The test then waits, through the waitFor helper it shares with MainActivityTest, for the newest
 * dialog to contain the SDK's not-installed message.
 */
package com.norrorix.mv.store.utils.share;

import android.app.Activity;
import android.app.Dialog;

import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.norrorix.mv.store.a.MainActivityTest.hasText;
import static com.norrorix.mv.store.a.MainActivityTest.waitFor;
import static org.junit.Assert.assertTrue;

/** 分享到QQ：没有QQ客户端时把SDK的错误告诉用户，不领分享奖励 */
@RunWith(RobolectricTestRunner.class)
public class ShareHelperTest {

    @Test
    public void shareToQqWithoutTheClientShowsTheSdkError() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ShareHelper.getIntance().shareToQQ(host, Tencent.createInstance("YOUR_QQ_APP_ID", host), "海边的夏天", "和同学去海边",
                "http://www.share.example/chapter?1", "http://www.img.example/cover.png", "http://www.mvstore.example/EarnCoin");
        // The check runs inside waitFor, so the test still passes if the dialog shows up after
        // shareToQQ returns. hasText searches the dialog's whole decor view tree.
        assertTrue(waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && hasText(dialog.getWindow().getDecorView(), "未安装QQ");
        }));
    }
}

/*
 * Covers invite-code entry in InvitedInputActivity and the offline reload in InvitedSinglePage for
 * a logged-in user. Server replies arrive asynchronously, so messages are read through appMsgText
 * inside waitFor. The offline test points http.proxyPort at port 1 so the connection fails, then
 * points it back at mBackend's port before tapping reload.
 */
package com.norrorix.mv.store.a.invited;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.Touch;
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
        // The empty-code message is checked without waiting, so it appears before any request is
        // sent.
        assertEquals("请先填写邀请码", appMsgText(activity));

        ((EditText) activity.findViewById(R.id.inputEditText)).setText("ming01");
        click(activity, R.id.checkBtn);
        assertTrue(waitFor(() -> "验证成功".equals(appMsgText(activity))));

        // The same code is submitted again, and the refusal comes from the server's reply.
        click(activity, R.id.checkBtn);
        assertTrue(waitFor(() -> "已经填写过邀请码".equals(appMsgText(activity))));
    }

    @Test
    public void inviteCodePageOfflineOffersReloadThatFetchesTheCode() throws Exception {
        login(2, "小红");
        // 没有网络：连不上，页面给出重新加载
        System.setProperty("http.proxyPort", "1");
        final InvitedSinglePage page = Robolectric.buildActivity(InvitedSinglePage.class).setup().get();
        // A visible reload button is the page's sign that the first load failed to connect.
        assertTrue(waitFor(() -> page.findViewById(R.id.reload_btn).getVisibility() == View.VISIBLE));

        // 网络恢复后点重新加载，取到自己的邀请码
        System.setProperty("http.proxyPort", String.valueOf(mBackend.getPort()));
        Touch.tap(page.findViewById(R.id.reload_btn));
        assertTrue(waitFor(() -> "邀请码：HONG02".equals(
                ((TextView) page.findViewById(R.id.invitedCodeTextView)).getText().toString())));
    }
}

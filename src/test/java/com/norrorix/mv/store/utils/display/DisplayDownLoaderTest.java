/*
 * Checks that when the template update download fails, the player activity is still started using
 * the local template. The proxy properties point at a port with nothing listening, so the
 * download's connection fails. The test then waits for the bare host activity to start an activity
 * and checks that it is the player.
 */
package com.norrorix.mv.store.utils.display;

import android.app.Activity;
import android.content.Intent;

import com.norrorix.mv.store.TestBackend;
import com.norrorix.mv.store.bean.Comic;
import com.norrorix.mv.store.display.DisplayActivity;
import com.norrorix.mv.store.myui.WaitDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** 下载模板更新包失败（没有网络）时，用本地已有的模板照样打开播放 */
@RunWith(RobolectricTestRunner.class)
public class DisplayDownLoaderTest {

    @Test
    public void failedDownloadStillOpensThePlayer() throws Exception {
        // 代理指向一个没人听的端口：下载必然失败
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        try {
            final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            new DisplayDownLoader(host, new Comic(), 1, "2", new WaitDialog(host)).start();
            // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity below
            // still returns it.
            TestBackend.waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
            Intent started = shadowOf(host).getNextStartedActivity();
            // Only the target class is checked, not the extras passed to the player.
            assertEquals(DisplayActivity.class.getName(), started.getComponent().getClassName());
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }
}

/*
 * Exercises the older settings screen with login user 1 against the stub backend. Clearing the
 * cache must delete a planted file and show the finish message. The change-password entry must
 * open UpdatePasswordActivity with the old password passed in encoded form, and the about entry
 * must open WebUrlActivity.
 */
package com.norrorix.mv.store.a;

import android.content.Intent;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.user.UpdatePasswordActivity;
import com.norrorix.mv.store.cache.FileCache;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.fileutil.MD5Util;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import backend.BackendServer;

import static com.norrorix.mv.store.a.MainActivityTest.hasText;
import static com.norrorix.mv.store.a.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 旧版设置：清理缓存；修改密码前取用户信息，已设密码的进修改密码页 */
@RunWith(RobolectricTestRunner.class)
public class JMSettingActivityTest {
    private BackendServer mBackend;

    @After
    public void tearDown() {
        mBackend.stop();
    }

    @Test
    public void cacheIsClearedAndPasswordChangeStartsFromTheStoredPassword() throws Exception {
        mBackend = BackendServer.start(new File("stubs/backend/sample-data.json"), 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(mBackend.getPort()));
        Util.setLoginUserId(RuntimeEnvironment.getApplication(), 1);
        final JMSettingActivity setting = Robolectric.buildActivity(JMSettingActivity.class).setup().get();
        // A three-byte file is planted in the cache directory that FileCache reports, creating the
        // directory first if needed, so the clear has something to delete.
        File cached = new File(FileCache.getIntance().getfilepath(setting), "cover.png");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[]{1, 2, 3});
        Thread.sleep(400);
        setting.findViewById(R.id.clear_cache_textView).performClick();
        assertTrue(waitFor(() -> hasText(setting.getWindow().getDecorView(), "清理结束")));
        assertFalse(cached.exists());

        Thread.sleep(400);
        setting.findViewById(R.id.please_updatepassword_textView).performClick();
        // A one-element array lets the lambda keep the intent it dequeues, because
        // getNextStartedActivity removes it from the queue.
        final Intent[] next = new Intent[1];
        assertTrue(waitFor(() -> (next[0] = shadowOf(setting).getNextStartedActivity()) != null));
        assertEquals(UpdatePasswordActivity.class.getName(), next[0].getComponent().getClassName());
        // oldpwd is compared with MD5Util.encode applied to the fixed string, so the screen has to
        // pass the password in that encoded form.
        assertEquals(MD5Util.encode("SALT_PLACEHOLDER123456"), next[0].getStringExtra("oldpwd"));

        Thread.sleep(400);
        setting.findViewById(R.id.about_layout).performClick();
        // The about entry is checked without waiting, so its activity must start directly from the
        // click.
        assertEquals(com.norrorix.mv.store.a.user.WebUrlActivity.class.getName(),
                shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
    }
}

package com.norrorix.mv.store.a.diy;

import android.content.Context;
import android.os.Looper;

import com.norrorix.mv.store.utils.PathControlUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 制作部分测试的共用准备：后台替身、草稿根目录、等待回调 */
public abstract class DiyTestBase {
    @Rule
    public TemporaryFolder mTemp = new TemporaryFolder();
    protected BackendServer mBackend;
    protected Context mContext;

    @Before
    public void startBackend() throws Exception {
        mBackend = BackendServer.start(new File("stubs/backend/sample-data.json"), 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(mBackend.getPort()));
        mContext = RuntimeEnvironment.getApplication();
        PathControlUtil.setParentPath(mContext, mTemp.getRoot().getAbsolutePath() + "/");
    }

    @After
    public void stopBackend() {
        mBackend.stop();
    }

    /** 让主线程和后台回调跑完，直到条件成立（最多约 5 秒） */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }
}

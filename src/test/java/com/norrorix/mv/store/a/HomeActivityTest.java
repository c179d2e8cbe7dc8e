package com.norrorix.mv.store.a;

import com.norrorix.mv.store.adapter.MainAdapter;
import com.norrorix.mv.store.bean.Comic;
import com.norrorix.mv.store.utils.Util;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import backend.BackendServer;

import static com.norrorix.mv.store.a.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** 旧版首页：推荐作品列表 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private BackendServer mBackend;

    @After
    public void tearDown() {
        mBackend.stop();
    }

    @Test
    public void recommendedWorksAreListed() throws Exception {
        mBackend = BackendServer.start(new File("stubs/backend/sample-data.json"), 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(mBackend.getPort()));
        Util.setLoginUserId(RuntimeEnvironment.getApplication(), 1);
        final MainAdapter before = MainAdapter.getIntance();
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertTrue(waitFor(() -> MainAdapter.getIntance() != before && MainAdapter.getIntance().getCount() > 0));
        assertEquals(1, MainAdapter.getIntance().getCount());
        assertEquals("海边的夏天", ((Comic) MainAdapter.getIntance().getItem(0)).title);
    }
}

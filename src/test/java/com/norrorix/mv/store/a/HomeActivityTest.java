package com.norrorix.mv.store.a;

import android.content.Intent;
import android.widget.GridView;

import com.norrorix.mv.store.R;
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
import static org.robolectric.Shadows.shadowOf;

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

    @Test
    public void sameCityListsTheWorksOfUsersInTheLoginUsersCity() throws Exception {
        mBackend = BackendServer.start(new File("stubs/backend/sample-data.json"), 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(mBackend.getPort()));
        Util.setLoginUserId(RuntimeEnvironment.getApplication(), 1);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(waitFor(() -> MainAdapter.getIntance() != null && MainAdapter.getIntance().getCount() > 0));
        final MainAdapter recommended = MainAdapter.getIntance();
        Thread.sleep(400);
        home.findViewById(R.id.second_text).performClick();
        assertTrue(waitFor(() -> MainAdapter.getIntance() != recommended && MainAdapter.getIntance().getCount() > 0));
        assertEquals("海边的夏天", ((Comic) MainAdapter.getIntance().getItem(0)).title);
    }

    @Test
    public void aChannelOpensItsCategoryWithTheWorksOfItsKeyword() throws Exception {
        mBackend = BackendServer.start(new File("stubs/backend/sample-data.json"), 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(mBackend.getPort()));
        Util.setLoginUserId(RuntimeEnvironment.getApplication(), 1);
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Thread.sleep(400);
        home.findViewById(R.id.third_text).performClick();
        assertTrue(waitFor(() -> {
            GridView grid = (GridView) home.findViewById(R.id.gridView);
            return grid != null && grid.getAdapter() != null && grid.getAdapter().getCount() == 2;
        }));
        GridView grid = (GridView) home.findViewById(R.id.gridView);
        Thread.sleep(400);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.cover_view_id).performClick();
        Intent category = shadowOf(home).getNextStartedActivity();
        assertEquals(CategoryDetailActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("海边", category.getStringExtra("keyword"));

        final MainAdapter before = MainAdapter.getIntance();
        Robolectric.buildActivity(CategoryDetailActivity.class, category).setup();
        assertTrue(waitFor(() -> MainAdapter.getIntance() != before && MainAdapter.getIntance().getCount() > 0));
        assertEquals("海边的夏天", ((Comic) MainAdapter.getIntance().getItem(0)).title);
    }
}

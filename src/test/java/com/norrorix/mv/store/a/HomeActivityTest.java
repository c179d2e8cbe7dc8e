/*
 * Drives the older home screen against a local stub backend and checks the work lists it shows.
 * Each test starts BackendServer on port 0 with the shared sample data, points the JVM HTTP proxy
 * properties at the port it reports, and stores login user id 1 before building an activity. Lists
 * are observed through the MainAdapter singleton: a test captures the current instance, acts, then
 * waits until a different instance with items appears, so a list left by an earlier load cannot
 * satisfy the check. tearDown stops whichever server the test last started.
 */
package com.norrorix.mv.store.a;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.Touch;
import com.norrorix.mv.store.adapter.MainAdapter;
import com.norrorix.mv.store.bean.Comic;
import com.norrorix.mv.store.utils.Util;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;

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
        // Captured before the activity exists, so the wait below passes only once this screen's
        // load installs a new adapter.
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
        // The recommended list is awaited first, so the instance captured next is that list and
        // not an empty or earlier value.
        assertTrue(waitFor(() -> MainAdapter.getIntance() != null && MainAdapter.getIntance().getCount() > 0));
        final MainAdapter recommended = MainAdapter.getIntance();
        // Pausing 400 ms before a click keeps it outside the app's anti-double-click interval; the
        // same pauses recur throughout these tests.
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
        // The channel grid counts as ready when its adapter reports two entries; until the view
        // exists the lambda returns false or throws, and waitFor keeps idling.
        assertTrue(waitFor(() -> {
            GridView grid = (GridView) home.findViewById(R.id.gridView);
            return grid != null && grid.getAdapter() != null && grid.getAdapter().getCount() == 2;
        }));
        GridView grid = (GridView) home.findViewById(R.id.gridView);
        Thread.sleep(400);
        // getView with a null convertView builds a fresh first cell; the intent is read right
        // after the cover click, so the click must start the category screen without further
        // looper work.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.cover_view_id).performClick();
        Intent category = shadowOf(home).getNextStartedActivity();
        assertEquals(CategoryDetailActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("海边", category.getStringExtra("keyword"));

        final MainAdapter before = MainAdapter.getIntance();
        // The category screen built from that intent loads its own list for the keyword, seen as
        // yet another new MainAdapter.
        Robolectric.buildActivity(CategoryDetailActivity.class, category).setup();
        assertTrue(waitFor(() -> MainAdapter.getIntance() != before && MainAdapter.getIntance().getCount() > 0));
        assertEquals("海边的夏天", ((Comic) MainAdapter.getIntance().getItem(0)).title);
    }

    /** 分类页首次加载时网络不通：显示重新加载按钮，点它后列出作品 */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void aCategoryThatFailedToLoadListsItsWorksAfterATapOnReload() throws Exception {
        // The fixed screen qualifiers give the window a definite size, which the frame bitmap
        // below uses.
        File data = new File("stubs/backend/sample-data.json");
        mBackend = BackendServer.start(data, 0);
        int port = mBackend.getPort();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        Util.setLoginUserId(RuntimeEnvironment.getApplication(), 1);
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Touch.tap(home.findViewById(R.id.third_text));
        assertTrue(waitFor(() -> {
            GridView grid = (GridView) home.findViewById(R.id.gridView);
            // Waiting on laid-out children rather than the adapter count ensures the cells exist
            // on screen for a real tap.
            return grid != null && grid.getChildCount() == 2;
        }));
        GridView grid = (GridView) home.findViewById(R.id.gridView);
        View root = home.getWindow().getDecorView();
        Canvas frame = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40; i++) { // 翻页的动画走完
            // Each pass advances the main looper by one 16 ms frame and redraws the window into
            // the bitmap, so 40 passes cover 640 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(frame);
        }
        Touch.tap(grid.getChildAt(0).findViewById(R.id.cover_view_id));
        Intent category = shadowOf(home).getNextStartedActivity();

        // Stopping the server before the category screen is built makes its first load fail.
        mBackend.stop();
        final CategoryDetailActivity detail = Robolectric.buildActivity(CategoryDetailActivity.class, category).setup().get();
        // The list and the reload button sit in the first fragment of the category screen.
        final View page = detail.getSupportFragmentManager().getFragments().get(0).getView();
        assertTrue(waitFor(() -> page.findViewById(R.id.reload_btn).getVisibility() == View.VISIBLE));

        // Restarting on the saved port keeps the proxy properties valid, so the reload reaches the
        // new server.
        mBackend = BackendServer.start(data, port);
        final MainAdapter before = MainAdapter.getIntance();
        Touch.tap(page.findViewById(R.id.reload_btn));
        assertTrue(waitFor(() -> MainAdapter.getIntance() != before && MainAdapter.getIntance().getCount() > 0));
        assertEquals("海边的夏天", ((Comic) MainAdapter.getIntance().getItem(0)).title);
    }
}

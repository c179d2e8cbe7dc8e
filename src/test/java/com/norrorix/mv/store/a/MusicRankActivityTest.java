/*
 * Checks the singer ranking screen against a local BackendServer loaded from the sample data file.
 * The app's HTTP traffic is routed to that server through the JVM proxy properties, user 1 is
 * logged in, and MusicRankActivity is opened with type 0. After waiting for exactly two singer
 * rows, the test reads the first row's name and clicks the row. It then expects another
 * MusicRankActivity to be started with type 1 and that name as keyword.
 */
package com.norrorix.mv.store.a;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.norrorix.mv.store.R;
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

/** 歌手榜：按热度排在前面的先列出，点歌手进他的歌曲榜 */
@RunWith(RobolectricTestRunner.class)
public class MusicRankActivityTest {
    /**
     * Set inside the test and stopped in tearDown, so each run gets its own server.
     */
    private BackendServer mBackend;

    @After
    public void tearDown() {
        mBackend.stop();
    }

    @Test
    public void singersAreRankedByHotAndOpenTheirSongs() throws Exception {
        // Port 0 is passed here, and the real port is read back with getPort on the next lines.
        mBackend = BackendServer.start(new File("stubs/backend/sample-data.json"), 0);
        // The standard http.proxyHost and http.proxyPort properties send plain HTTP requests
        // through the local server, whatever host the app names.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(mBackend.getPort()));
        Util.setLoginUserId(RuntimeEnvironment.getApplication(), 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicRankActivity.class);
        intent.putExtra("type", 0);
        final MusicRankActivity rank = Robolectric.buildActivity(MusicRankActivity.class, intent).setup().get();
        assertTrue(waitFor(() -> {
            ListView list = (ListView) rank.findViewById(R.id.listView);
            // Footer views are subtracted so a trailing footer row is not counted; exactly two
            // singer rows must remain.
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == 2;
        }));
        ListView list = (ListView) rank.findViewById(R.id.listView);
        android.view.View first = list.getAdapter().getView(0, null, list);
        assertTrue(((TextView) first.findViewById(R.id.songnameTextView)).getText().toString().startsWith("小溪"));
        Thread.sleep(400);
        first.findViewById(R.id.item_view).performClick();
        // Returns the intent Robolectric recorded for the click and removes it from the queue.
        Intent songs = shadowOf(rank).getNextStartedActivity();
        assertEquals(MusicRankActivity.class.getName(), songs.getComponent().getClassName());
        assertEquals(1, songs.getIntExtra("type", 0));
        assertEquals("小溪", songs.getStringExtra("keyword"));
    }
}

/*
 * Drives the older search screen against the local sample-data server with user 1 logged in. A
 * keyword of only spaces must bring up the prompt asking for a keyword. A real keyword must then
 * lead to a new MainAdapter whose first work carries the matching title.
 */
package com.norrorix.mv.store.a;

import android.widget.EditText;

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

import static com.norrorix.mv.store.a.MainActivityTest.hasText;
import static com.norrorix.mv.store.a.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** 旧版搜索：空关键字不搜；按时间搜出标题含关键字的作品 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    private BackendServer mBackend;

    @After
    public void tearDown() {
        mBackend.stop();
    }

    @Test
    public void searchListsMatchingWorksAndRefusesAnEmptyKeyword() throws Exception {
        mBackend = BackendServer.start(new File("stubs/backend/sample-data.json"), 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(mBackend.getPort()));
        Util.setLoginUserId(RuntimeEnvironment.getApplication(), 1);
        final SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText keyword = (EditText) search.findViewById(R.id.search_edit);
        // Two spaces count as an empty keyword, so the search is refused before any result list is
        // built.
        keyword.setText("  ");
        Thread.sleep(400);
        search.findViewById(R.id.search_view).performClick();
        // hasText searches the whole window's view tree for the prompt text.
        assertTrue(waitFor(() -> hasText(search.getWindow().getDecorView(), "请填写搜索关键字")));

        // Spaces the second click 400 ms after the first, like the sleeps marked for repeated
        // clicks elsewhere.
        Thread.sleep(400);
        // 每个结果列表新建一个 MainAdapter，它就是 getIntance() 返回的那个
        final MainAdapter before = MainAdapter.getIntance();
        keyword.setText("海边");
        search.findViewById(R.id.search_view).performClick();
        // Both conditions are needed, because a new instance can still be empty while results
        // load.
        assertTrue(waitFor(() -> MainAdapter.getIntance() != before && MainAdapter.getIntance().getCount() > 0));
        assertEquals("海边的夏天", ((Comic) MainAdapter.getIntance().getItem(0)).title);
    }
}

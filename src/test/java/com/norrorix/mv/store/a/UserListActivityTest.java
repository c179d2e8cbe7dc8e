/*
 * Covers the older user list screen with two cases against the local sample-data server. As user
 * 1, opening type 1 for user 1 with the fans title must list exactly one user with the expected
 * name. As user 2, opening type 3 for chapter 1 with the likes title lists user 2's own row first.
 * Tapping that row's operate image must leave its mConcernStatus at 0.
 */
package com.norrorix.mv.store.a;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.TestBackend;
import com.norrorix.mv.store.Touch;
import com.norrorix.mv.store.bean.UserInfo;
import com.norrorix.mv.store.utils.Util;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import backend.BackendServer;

import static com.norrorix.mv.store.a.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** 旧版用户列表：某用户的粉丝 */
@RunWith(RobolectricTestRunner.class)
public class UserListActivityTest {
    /**
     * Started inside each test and stopped after it by tearDown.
     */
    private BackendServer mBackend;

    @After
    public void tearDown() {
        mBackend.stop();
    }

    @Test
    public void fansOfAUserAreListed() throws Exception {
        mBackend = BackendServer.start(new File("stubs/backend/sample-data.json"), 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(mBackend.getPort()));
        Util.setLoginUserId(RuntimeEnvironment.getApplication(), 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserListActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("otheruserid", 1);
        intent.putExtra("title", "粉丝");
        UserListActivity activity = Robolectric.buildActivity(UserListActivity.class, intent).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.listView);
        // Waits until there is at least one row beyond the footers, since the adapter can hold
        // only footer rows before the data arrives.
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getFooterViewsCount()));
        ListAdapter adapter = list.getAdapter();
        // Header and footer rows are removed from the count so that only user rows remain; exactly
        // one is expected.
        assertEquals(1, adapter.getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount());
        // User rows start after the header views, so the first user row is at that offset.
        TextView name = (TextView) adapter.getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.usernameTextView);
        assertEquals("小红", name.getText().toString());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void ownRowInTheLikersOffersNoFollow() throws Exception {
        mBackend = BackendServer.start(new File("stubs/backend/sample-data.json"), 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(mBackend.getPort()));
        // 小红看自己作品的点赞列表，列表里有她自己
        Util.setLoginUserId(RuntimeEnvironment.getApplication(), 2);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserListActivity.class);
        intent.putExtra("type", 3);
        intent.putExtra("chapterid", 1);
        intent.putExtra("title", "赞");
        UserListActivity activity = Robolectric.buildActivity(UserListActivity.class, intent).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.listView);
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getFooterViewsCount()));
        // The position is offset past the headers, and the row's UserInfo is kept so its status
        // can be read after the tap.
        UserInfo own = (UserInfo) list.getAdapter().getItem(list.getHeaderViewsCount());
        assertEquals(2, own.mUserId);
        // getChildAt works on laid-out child views, so this taps the row on screen rather than a
        // freshly inflated copy.
        Touch.tap(list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.operateImageView));
        // Lets any request started by the tap finish before the status is checked.
        TestBackend.settle();
        assertEquals(0, own.mConcernStatus);
    }
}

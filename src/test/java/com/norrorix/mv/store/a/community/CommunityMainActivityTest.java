/*
 * Tests the community main screen. One test feeds TestBackend twenty extra themes, checks the
 * login user's publish, join and follow counts, and scrolls to the end to load the second page.
 * The other test starts with nobody logged in. It expects a device login that yields user id 4,
 * and the same id again on a second device login.
 */
package com.norrorix.mv.store.a.community;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norrorix.mv.store.R;
import com.norrorix.mv.store.TestBackend;
import com.norrorix.mv.store.utils.Util;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CommunityMainActivityTest {

    private backend.BackendServer mServer;

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void showsMyCountsAndPagesThemesByTwenty() throws Exception {
        StringBuilder themes = new StringBuilder();
        // Ids 10 through 29 give twenty theme objects; a comma goes before every object except the
        // first, so the result is a plain comma-separated list.
        for (int i = 10; i < 30; i++) {
            themes.append(i > 10 ? "," : "").append("{\"themeid\":").append(i).append(",\"themetitle\":\"主题")
                    .append(i).append("\",\"themedescription\":\"\",\"themeregulation\":\"\",\"themecoverimg\":\"\"}");
        }
        // The joined objects are handed to the backend under the themes key.
        mServer = TestBackend.startWith("themes", themes.toString());
        Util.setLoginUserId(RuntimeEnvironment.getApplication(), 1);
        final CommunityMainActivity act = Robolectric.buildActivity(CommunityMainActivity.class).setup().get();
        final ListView list = ((PullToRefreshListView) act.findViewById(R.id.listView)).getRefreshableView();
        // Twenty-two rows are expected after the first page.
        TestBackend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 22);
        // 发表 1 篇，回复过 1 篇，没有关注的主题
        assertEquals("1", act.mPublishCount_Text.getText().toString());
        assertEquals("1", act.mJoinCount_Text.getText().toString());
        assertEquals("0", act.mConcernCount_Text.getText().toString());

        // 滑到底：取第二页（剩下的 2 个主题）
        int total = list.getAdapter().getCount();
        // Reports the whole list as visible with the last row on screen; this call must come
        // before the idle state change that triggers loading the next page.
        act.onScroll(list, 0, total, total);
        act.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The second page adds two rows, taking the count from 22 to 24.
        TestBackend.waitFor(() -> list.getAdapter().getCount() == 24);
    }

    @Test
    public void withNobodyLoggedInLogsInByDeviceAndShowsThemes() throws Exception {
        mServer = TestBackend.start();
        final CommunityMainActivity act = Robolectric.buildActivity(CommunityMainActivity.class).setup().get();
        final ListView list = ((PullToRefreshListView) act.findViewById(R.id.listView)).getRefreshableView();
        TestBackend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals(View.GONE, act.findViewById(R.id.reload_btn).getVisibility());
        // 设备的新账号：两张用户表都没用过的 id；再次按设备登录还是这个账号
        assertEquals(4, Util.getLoginUserId(act));
        // Clearing the login forces the next activity to log in by device again.
        Util.setLoginUserId(act, 0);
        // The second activity is not kept; only its effect on the stored login id is checked.
        Robolectric.buildActivity(CommunityMainActivity.class).setup();
        TestBackend.waitFor(() -> Util.getLoginUserId(act) == 4);
    }
}

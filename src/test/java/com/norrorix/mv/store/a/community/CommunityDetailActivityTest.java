/*
 * Tests the community theme page against TestBackend. Helpers shared with other community tests
 * log in a complete user 1 and open CommunityDetailActivity for a theme id. Each test gets a fresh
 * server and login from setUp. The test checks the member and article counts, waits for the first
 * fragment's list to fill, and follows the theme. A second opening then confirms that the server
 * raised the member count and that the button still offers cancel.
 */
package com.norrorix.mv.store.a.community;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.TestBackend;
import com.norrorix.mv.store.bean.UserInfo;
import com.norrorix.mv.store.db.UserDao;
import com.norrorix.mv.store.utils.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CommunityDetailActivityTest {

    private backend.BackendServer mServer;

    /** 资料完整的登录用户 1（关注主题要求资料完整） */
    static void loginUser1() {
        UserInfo user = new UserInfo();
        user.mUserId = 1;
        user.mAccount = "xiaoming";
        user.mName = "小明";
        user.mSex = "1";
        user.mAvatarImage = "http://api.example:8080/img/avatar/avatar.png";
        UserDao.getInstan(RuntimeEnvironment.getApplication()).insertUser(user);
        Util.setLoginUserId(RuntimeEnvironment.getApplication(), 1);
    }

    /**
     * Every call builds and sets up a new activity; the theme title is always the same fixed
     * string.
     */
    static CommunityDetailActivity open(int themeId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunityDetailActivity.class);
        intent.putExtra("themeid", themeId);
        intent.putExtra("themetitle", "旅行");
        return Robolectric.buildActivity(CommunityDetailActivity.class, intent).setup().get();
    }

    /**
     * Runs before each test, so the server and the login that open relies on are always in place.
     */
    @Before
    public void setUp() throws Exception {
        mServer = TestBackend.start();
        loginUser1();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void showsThemeWithArticlesAndFollowIsKeptByTheServer() throws Exception {
        final CommunityDetailActivity act = open(1);
        final TextView persons = (TextView) act.findViewById(R.id.presoncountTextView);
        // The counter labels have two spaces between the word and the number, and the string
        // comparisons must match that exactly.
        TestBackend.waitFor(() -> "成员  1".equals(persons.getText().toString()));
        assertEquals("话题  2", ((TextView) act.findViewById(R.id.publishcountTextView)).getText().toString());
        TestBackend.waitFor(() -> {
            // The first fragment's view is null until it is created, so the lookup is guarded
            // inside the wait.
            Fragment all = act.getSupportFragmentManager().getFragments().get(0);
            ListView list = all.getView() == null ? null : (ListView) all.getView().findViewById(R.id.listView);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() >= 2;
        });

        final TextView concern = (TextView) act.findViewById(R.id.concernTextView);
        act.findViewById(R.id.concernlayout).performClick();
        // Once the theme is followed, the button text switches to the cancel-follow string.
        TestBackend.waitFor(() -> act.getString(R.string.jm_cancelconcern_str).equals(concern.getText().toString()));

        // 重新打开：服务器记下了关注
        final CommunityDetailActivity again = open(1);
        final TextView persons2 = (TextView) again.findViewById(R.id.presoncountTextView);
        // On a fresh activity the member count rises from 1 to 2, showing that the follow was
        // stored by the server.
        TestBackend.waitFor(() -> "成员  2".equals(persons2.getText().toString()));
        assertEquals(act.getString(R.string.jm_cancelconcern_str),
                ((TextView) again.findViewById(R.id.concernTextView)).getText().toString());
    }
}

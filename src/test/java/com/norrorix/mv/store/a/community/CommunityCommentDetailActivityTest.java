/*
 * Opens an article's comment detail page and posts a reply to it. The static open helper is also
 * used by PostBarActivityTest; it passes a CommunityDetailInfo carrying only the article id,
 * unwraps the list inside PullToRefreshListView, and waits for more than one row. The test checks
 * the floor labels and that an empty reply is refused with a prompt. It then checks that a real
 * reply adds a row, clears the input, and is still there when the article is opened again.
 */
package com.norrorix.mv.store.a.community;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norrorix.mv.store.R;
import com.norrorix.mv.store.TestBackend;
import com.norrorix.mv.store.bean.community.CommunityDetailInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommunityCommentDetailActivityTest {

    private backend.BackendServer mServer;

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * Only articleid is set on the info object; every other field the activity reads keeps its
     * default.
     */
    static ListView open(int articleId) throws Exception {
        CommunityDetailInfo info = new CommunityDetailInfo();
        info.articleid = articleId;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunityCommentDetailActivity.class);
        intent.putExtra("detailInfo", info);
        CommunityCommentDetailActivity act = Robolectric.buildActivity(CommunityCommentDetailActivity.class, intent)
                .setup().get();
        final ListView list = ((PullToRefreshListView) act.findViewById(R.id.listView)).getRefreshableView();
        // Waits for more than one row, so callers never count or read a list that is still nearly
        // empty.
        TestBackend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        return list;
    }

    /**
     * Inflates a fresh view for the given row and reads the text of its floor label.
     */
    private static String floor(ListView list, int row) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.foolerTextView)).getText()
                .toString();
    }

    @Test
    public void showsArticleWithFloorsAndRepliesToIt() throws Exception {
        mServer = TestBackend.start();
        CommunityDetailActivityTest.loginUser1();
        ListView list = open(1);
        // 帖子本身一行、一层回复、加载更多
        assertEquals(3, list.getAdapter().getCount());
        // 帖子是楼主，第一层回复是 2 楼
        assertEquals("楼主", floor(list, 0));
        assertEquals("2楼", floor(list, 1));
        // The list's context is the activity itself, so the cast gives access to its comment_btn
        // and content_edit fields.
        final CommunityCommentDetailActivity act = (CommunityCommentDetailActivity) list.getContext();

        act.comment_btn.performClick();
        // Idling the main looper lets the empty-reply prompt be posted before appMsg reads it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(act.getString(R.string.jm_enter_comment_str), TestBackend.appMsg(act));

        Thread.sleep(400); // 防连点
        ((EditText) act.findViewById(R.id.content_edit)).setText("我也想去");
        act.comment_btn.performClick();
        TestBackend.waitFor(() -> "发表回复成功".equals(TestBackend.appMsg(act)));
        // The reply adds one row, taking the count from 3 to 4, and the input is cleared.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("", act.content_edit.getText().toString());
        // Reopening the same id shows 4 rows again, so the reply was stored by the server and not
        // only in the local adapter.
        assertEquals(4, open(1).getAdapter().getCount());
    }
}

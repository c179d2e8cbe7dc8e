package com.norrorix.mv.store.a;

import android.content.Intent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.CommentAdapter;
import com.norrorix.mv.store.bean.CommentInfo;
import com.norrorix.mv.store.bean.UserInfo;
import com.norrorix.mv.store.db.UserDao;
import com.norrorix.mv.store.utils.Util;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import backend.BackendServer;

import static com.norrorix.mv.store.a.MainActivityTest.hasText;
import static com.norrorix.mv.store.a.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** 旧版作品详情：评论列表、发表（空评论被拒）、删除自己的评论 */
@RunWith(RobolectricTestRunner.class)
public class ChapterDetailActivityTest {
    private BackendServer mBackend;

    @After
    public void tearDown() {
        mBackend.stop();
    }

    @Test
    public void commentIsAddedAndDeletedAndAnEmptyOneIsRefused() throws Exception {
        mBackend = BackendServer.start(new File("stubs/backend/sample-data.json"), 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(mBackend.getPort()));
        UserInfo me = new UserInfo();
        me.mUserId = 1;
        me.mName = "小明";
        me.mAccount = "xiaoming";
        me.mAvatarImage = "http://www.img.example/img/avatar/1/avatar.png";
        UserDao.getInstan(RuntimeEnvironment.getApplication()).insertUser(me);
        Util.setLoginUserId(RuntimeEnvironment.getApplication(), 1);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChapterDetailActivity.class);
        intent.putExtra("chapterid", 1);
        intent.putExtra("title", "海边的夏天");
        final ChapterDetailActivity detail = Robolectric.buildActivity(ChapterDetailActivity.class, intent).setup().get();
        final ListView list = (ListView) detail.findViewById(R.id.listView);
        assertTrue(waitFor(() -> list.getAdapter() != null && comments(list).getCount() == 1));

        detail.findViewById(R.id.comment_btn).performClick();
        assertTrue(waitFor(() -> hasText(detail.getWindow().getDecorView(), detail.getString(R.string.jm_enter_comment_str))));
        assertEquals(1, comments(list).getCount());

        ((EditText) detail.findViewById(R.id.content_edit)).setText("我也想去");
        detail.findViewById(R.id.comment_btn).performClick();
        assertTrue(waitFor(() -> comments(list).getCount() == 2));
        CommentInfo mine = (CommentInfo) comments(list).getItem(0);
        assertEquals("我也想去", mine.mContent);
        assertEquals(1, mine.mUserId);

        comments(list).getView(0, null, list).findViewById(R.id.itemlayout).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.okbtn).performClick();
        assertTrue(waitFor(() -> comments(list).getCount() == 1));
        assertEquals("好看的照片", ((CommentInfo) comments(list).getItem(0)).mContent);
    }

    private static CommentAdapter comments(ListView list) {
        return (CommentAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }
}

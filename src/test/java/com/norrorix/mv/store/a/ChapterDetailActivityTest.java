/*
 * Robolectric tests of the chapter detail screen against the backend stub. open() starts a fresh
 * stub, logs in user 1 locally and opens chapter 1, so every test must call it. The tests cover
 * loading, adding and deleting comments (an empty comment is refused), a reply followed by a plain
 * comment, and like and follow state as seen by different viewers. They also check that a follow
 * made on the author's page shows on the detail and in the my-page count, that reporting needs a
 * reason, and that playing downloads newer display templates before opening the display. Expected
 * counts come from the sample data: chapter 1 starts with one comment and one like.
 */
package com.norrorix.mv.store.a;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.Touch;
import com.norrorix.mv.store.a.user.ExportActivity;
import com.norrorix.mv.store.a.user.MyActivity;
import com.norrorix.mv.store.a.user.OtherUserChapterIdActivity;
import com.norrorix.mv.store.adapter.MainAdapter;
import com.norrorix.mv.store.adapter.CommentAdapter;
import com.norrorix.mv.store.bean.CommentInfo;
import com.norrorix.mv.store.bean.UserInfo;
import com.norrorix.mv.store.db.UserDao;
import com.norrorix.mv.store.display.DisplayActivity;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import backend.BackendServer;

import static com.norrorix.mv.store.a.MainActivityTest.hasText;
import static com.norrorix.mv.store.a.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 旧版作品详情：评论列表、发表（空评论被拒）、删除自己的评论 */
@RunWith(RobolectricTestRunner.class)
public class ChapterDetailActivityTest {
    private BackendServer mBackend;

    /**
     * Stops the server that open() started.
     */
    @After
    public void tearDown() {
        mBackend.stop();
    }

    /** 以小明登录，打开小红的作品 */
    private ChapterDetailActivity open() throws Exception {
        // A fresh stub per test, so comments, likes and follows from one test do not leak into the
        // next.
        mBackend = BackendServer.start(new File("stubs/backend/sample-data.json"), 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(mBackend.getPort()));
        UserInfo me = new UserInfo();
        me.mUserId = 1;
        me.mName = "小明";
        me.mAccount = "xiaoming";
        me.mAvatarImage = "http://www.img.example/img/avatar/1/avatar.png";
        // A local user row plus the login id is what the app treats as logged in.
        UserDao.getInstan(RuntimeEnvironment.getApplication()).insertUser(me);
        Util.setLoginUserId(RuntimeEnvironment.getApplication(), 1);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChapterDetailActivity.class);
        intent.putExtra("chapterid", 1);
        intent.putExtra("title", "海边的夏天");
        // setup() runs create, start and resume; the comment and like requests then complete
        // asynchronously.
        ChapterDetailActivity detail = Robolectric.buildActivity(ChapterDetailActivity.class, intent).setup().get();
        // 防连点按上一次点击计时，先等过这段时间
        Thread.sleep(400);
        return detail;
    }

    @Test
    public void commentIsAddedAndDeletedAndAnEmptyOneIsRefused() throws Exception {
        final ChapterDetailActivity detail = open();
        final ListView list = (ListView) detail.findViewById(R.id.listView);
        // The adapter appears only after the response arrives, so it is checked before comments()
        // unwraps it.
        assertTrue(waitFor(() -> list.getAdapter() != null && comments(list).getCount() == 1));

        // The content field is empty here, so pressing send shows the prompt and adds nothing.
        detail.findViewById(R.id.comment_btn).performClick();
        assertTrue(waitFor(() -> hasText(detail.getWindow().getDecorView(), detail.getString(R.string.jm_enter_comment_str))));
        assertEquals(1, comments(list).getCount());

        ((EditText) detail.findViewById(R.id.content_edit)).setText("我也想去");
        detail.findViewById(R.id.comment_btn).performClick();
        assertTrue(waitFor(() -> comments(list).getCount() == 2));
        // The new comment appears at position 0, ahead of the existing one.
        CommentInfo mine = (CommentInfo) comments(list).getItem(0);
        assertEquals("我也想去", mine.mContent);
        assertEquals(1, mine.mUserId);

        // The long press on the row's item layout opens the delete confirmation, and okbtn
        // confirms it.
        comments(list).getView(0, null, list).findViewById(R.id.itemlayout).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.okbtn).performClick();
        assertTrue(waitFor(() -> comments(list).getCount() == 1));
        assertEquals("好看的照片", ((CommentInfo) comments(list).getItem(0)).mContent);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void aCommentAfterAReplyIsAPlainComment() throws Exception {
        final ChapterDetailActivity detail = open();
        final ListView list = (ListView) detail.findViewById(R.id.listView);
        assertTrue(waitFor(() -> list.getAdapter() != null && comments(list).getCount() == 1));
        // 点小红的评论回复她，回复发出后再发一条普通评论
        list.setSelection(list.getHeaderViewsCount());
        // Tapping a comment makes its author the reply target for the next send.
        Touch.tap(list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition()).findViewById(R.id.itemlayout));
        ((EditText) detail.findViewById(R.id.content_edit)).setText("谢谢");
        Touch.tap(detail.findViewById(R.id.comment_btn));
        assertTrue(waitFor(() -> comments(list).getCount() == 2));
        // The reply carries the target user's id, 2.
        assertEquals(2, ((CommentInfo) comments(list).getItem(0)).mToUserId);
        ((EditText) detail.findViewById(R.id.content_edit)).setText("我也想去");
        Touch.tap(detail.findViewById(R.id.comment_btn));
        assertTrue(waitFor(() -> comments(list).getCount() == 3));
        // After a reply is sent, the next comment has mToUserId 0, so the reply target does not
        // carry over.
        assertEquals(0, ((CommentInfo) comments(list).getItem(0)).mToUserId);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void likingAndFollowingTheAuthor() throws Exception {
        final ChapterDetailActivity detail = open();
        final TextView likes = (TextView) detail.findViewById(R.id.pracount_text);
        assertTrue(waitFor(() -> "1".equals(likes.getText().toString())));
        Touch.tap(detail.findViewById(R.id.pra_view));
        // A like raises the count from the sample's 1 to 2.
        assertTrue(waitFor(() -> "2".equals(likes.getText().toString())));
        Touch.tap(detail.findViewById(R.id.concern_view));
        // After following, the concern label switches to the jm_import_str text.
        assertTrue(waitFor(() -> detail.getString(R.string.jm_import_str).equals(
                ((TextView) detail.findViewById(R.id.concern_text)).getText().toString())));

        // 赞与关注按看的人算（本机的作品取自旧版首页的列表）：小明看是已赞、已关注，点赞取消了赞，点已关注打开导出
        final ChapterDetailActivity again = viewAs(1, detail.getIntent(), "2", true, R.string.jm_import_str);
        Touch.tap(again.findViewById(R.id.pra_view));
        assertTrue(waitFor(() -> "1".equals(((TextView) again.findViewById(R.id.pracount_text)).getText().toString())));
        Touch.tap(again.findViewById(R.id.concern_view));
        // When the viewer already follows the author, tapping concern opens ExportActivity instead
        // of toggling the follow.
        assertEquals(ExportActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        // 老王看是 1 个赞（替身已删掉小明的赞）、未赞、关注，点关注就关注了
        final ChapterDetailActivity other = viewAs(3, detail.getIntent(), "1", false, R.string.jm_concerns_str);
        Touch.tap(other.findViewById(R.id.concern_view));
        assertTrue(waitFor(() -> other.getString(R.string.jm_import_str).equals(
                ((TextView) other.findViewById(R.id.concern_text)).getText().toString())));
    }

    /** 以 uid 登录，打开旧版首页（它的列表把作品记到本机），再打开这个作品：有 likes 个赞，看赞与关注的样子 */
    private static ChapterDetailActivity viewAs(int uid, Intent intent, final String likes, boolean liked, int concern)
            throws Exception {
        // Switches only the login id; the user row is not inserted here.
        Util.setLoginUserId(RuntimeEnvironment.getApplication(), uid);
        // The current singleton is captured, so the wait below can tell when HomeActivity has
        // replaced it.
        final MainAdapter before = MainAdapter.getIntance();
        Robolectric.buildActivity(HomeActivity.class).setup();
        // A new adapter instance with items means the home list has loaded for this user.
        assertTrue(waitFor(() -> MainAdapter.getIntance() != before && MainAdapter.getIntance().getCount() > 0));
        final ChapterDetailActivity detail = Robolectric.buildActivity(ChapterDetailActivity.class, intent).setup().get();
        assertTrue(waitFor(() -> likes.equals(((TextView) detail.findViewById(R.id.pracount_text)).getText().toString())));
        // Checks the like icon by the resource id its drawable was created from.
        assertEquals(liked ? R.drawable.tabhome_pra_selected : R.drawable.tabhome_pra_normal,
                shadowOf(((ImageView) detail.findViewById(R.id.pra_image)).getDrawable()).getCreatedFromResId());
        assertEquals(detail.getString(concern), ((TextView) detail.findViewById(R.id.concern_text)).getText().toString());
        return detail;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void aFollowFromTheAuthorsPageShowsOnTheDetailAndCountsOnceOnMine() throws Exception {
        final ChapterDetailActivity detail = open();
        // 小明没关注谁：“我的”从服务器取来关注数 0
        final ActivityController<MyActivity> mine = Robolectric.buildActivity(MyActivity.class).setup();
        final TextView concerns = (TextView) mine.get().findViewById(R.id.concern_btn);
        // load_view hidden means the counts have arrived from the server.
        assertTrue(waitFor(() -> mine.get().findViewById(R.id.load_view).getVisibility() == View.GONE));
        assertEquals("0", concerns.getText().toString());
        final TextView name = (TextView) detail.findViewById(R.id.username_text);
        assertTrue(waitFor(() -> "小红".equals(name.getText().toString())));
        Touch.tap(name);
        // Robolectric records the start but does not launch it, so the author page is built by
        // hand from the recorded intent.
        Intent page = shadowOf(detail).getNextStartedActivity();
        assertEquals(OtherUserChapterIdActivity.class.getName(), page.getComponent().getClassName());
        final OtherUserChapterIdActivity author = Robolectric.buildActivity(OtherUserChapterIdActivity.class, page).setup().get();
        final TextView fans = (TextView) author.findViewById(R.id.fan_btn);
        // The follow button becomes visible only once the author page has loaded.
        assertTrue(waitFor(() -> author.findViewById(R.id.addconcern_view).isShown()));
        Touch.tap(author.findViewById(R.id.addconcern_view));
        assertTrue(waitFor(() -> "1".equals(fans.getText().toString())));
        Touch.tap(author.findViewById(R.id.back_view));
        assertTrue(author.isFinishing());
        // Read without waiting, so the detail's label must already have changed when the author
        // page closes.
        assertEquals(detail.getString(R.string.jm_import_str), ((TextView) detail.findViewById(R.id.concern_text)).getText().toString());
        // 回到“我的”：本机存的关注数多一个，和服务器重新数出来的一样
        mine.pause().stop().restart().start().resume();
        assertEquals("1", concerns.getText().toString());
        // A new instance fetches the count from the server, which must agree with the local value.
        final MyActivity fresh = Robolectric.buildActivity(MyActivity.class).setup().get();
        assertTrue(waitFor(() -> fresh.findViewById(R.id.load_view).getVisibility() == View.GONE));
        assertEquals("1", ((TextView) fresh.findViewById(R.id.concern_btn)).getText().toString());
    }

    @Test
    public void reportFromTheMenuNeedsAReason() throws Exception {
        final ChapterDetailActivity detail = open();
        assertTrue(waitFor(() -> detail.findViewById(R.id.more_view).isShown()));
        detail.findViewById(R.id.more_view).performClick();
        // The popup is found through the shadow application, since it is not a Dialog.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Waits past the double-click guard, counted from the more_view click.
        Thread.sleep(400);
        menu.getContentView().findViewById(R.id.report_text).performClick();
        final Dialog report = ShadowDialog.getLatestDialog();
        // Confirming with no reason selected only shows the prompt.
        report.findViewById(R.id.okbtn).performClick();
        assertTrue(waitFor(() -> hasText(detail.getWindow().getDecorView(), "请选择举报内容")));
        // Selects the first reason, after which confirming succeeds.
        report.findViewById(R.id.layout1).performClick();
        report.findViewById(R.id.okbtn).performClick();
        assertTrue(waitFor(() -> hasText(detail.getWindow().getDecorView(), "举报成功")));
    }

    @Test
    public void playingTheWorkFetchesTheDisplayTemplatesAndOpensTheDisplay() throws Exception {
        final ChapterDetailActivity detail = open();
        final ListView list = (ListView) detail.findViewById(R.id.listView);
        assertTrue(waitFor(() -> list.getAdapter() != null));
        // 显示模板版本 2 不同于本机的 1：先取更新包解到 mcomics，再关等待框、开播放界面
        new File("/mnt/sdcard/9man/mcomics/9man.o").delete();
        detail.findViewById(R.id.display_view).performClick();
        // peek leaves the intent in place, so the later get still returns it.
        assertTrue(waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null));
        // The waiting dialog must already be closed by the time the display starts.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(DisplayActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // The stored template version is updated to the server's 2.
        assertEquals("2", DiyData.getIntance().getStringData(detail, "versionso", ""));
        assertTrue(new File("/mnt/sdcard/9man/mcomics/9man.o").length() > 0);
    }

    private static CommentAdapter comments(ListView list) {
        // With header views present, ListView wraps its adapter in a HeaderViewListAdapter; this
        // unwraps it to reach the comment data.
        return (CommentAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }
}

/*
 * Tests the lyric screens, AddLrcActivity and LrcResultActivity, and the PortraitActivity display
 * they open, against a TestBackend that is started before each test and stopped after it.
 * open(chapterId, song) logs in as user 1 and inserts a Comic row linking the chapter to its song
 * file. open(chapterId) alone starts the editor and waits for bottom_view to show, and reopening
 * it this way reads the lyric back from the server. Chapter 1 with spring.mp3 starts with a lyric
 * on the server; chapter 2 with sea.mp3 has none.
 */
package com.norrorix.mv.store.a.lrc;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.TestBackend;
import com.norrorix.mv.store.Touch;
import com.norrorix.mv.store.bean.Comic;
import com.norrorix.mv.store.db.HomeComicDao;
import com.norrorix.mv.store.display.PortraitActivity;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddLrcActivityTest {

    private backend.BackendServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = TestBackend.start();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** 本机作品表里有这首歌的作品，登录后打开它的歌词 */
    private static AddLrcActivity open(int chapterId, String song) throws Exception {
        Util.setLoginUserId(RuntimeEnvironment.getApplication(), 1);
        Comic comic = new Comic();
        comic.chapterid = chapterId;
        comic.songfilename = song;
        // The local comic row links chapterid to songfilename before the editor opens.
        HomeComicDao.getInstan(RuntimeEnvironment.getApplication()).insertComicInfo(comic);
        return open(chapterId);
    }

    private static AddLrcActivity open(int chapterId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddLrcActivity.class);
        intent.putExtra("chapterid", chapterId);
        final AddLrcActivity act = Robolectric.buildActivity(AddLrcActivity.class, intent).setup().get();
        // The editor shows bottom_view only after loading, so waiting on it keeps tests from
        // reading an empty field.
        TestBackend.waitFor(() -> act.findViewById(R.id.bottom_view).getVisibility() == android.view.View.VISIBLE);
        return act;
    }

    @Test
    public void refusesLyricWithoutTimeTagAndSubmitsATimedOne() throws Exception {
        final AddLrcActivity act = open(1, "spring.mp3");
        EditText edit = (EditText) act.findViewById(R.id.lrc_edit);
        // The lyric that the server holds for chapter 1 is loaded into the editor.
        assertEquals("[00:01.00]春天在哪里\n[00:05.00]春天在那青翠的山林里", edit.getText().toString());

        Thread.sleep(340); // 防连点
        edit.setText("春天在哪里");
        act.findViewById(R.id.bottom_view).performClick();
        // The rejection is read right after draining the main looper, without waiting on the
        // server.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("歌词格式有误,请参考'帮助'", TestBackend.appMsg(act));

        Thread.sleep(400);
        edit.setText("[00:02.00]春天在小朋友眼睛里");
        act.findViewById(R.id.bottom_view).performClick();

        // "修改成功" is the reply for changing an existing lyric, unlike "添加成功" for a song that had
        // none.
        TestBackend.waitFor(() -> "修改成功".equals(TestBackend.appMsg(act)));
        // 服务器写出了新的歌词文件
        assertEquals("[00:02.00]春天在小朋友眼睛里",
                ((EditText) open(1).findViewById(R.id.lrc_edit)).getText().toString());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void songWithoutLyricGetsAPastedOneAndItsAdjustingOpensTheDisplay() throws Exception {
        final AddLrcActivity act = open(2, "sea.mp3");
        // 还没有歌词：空的编辑框和“粘贴”提示
        assertEquals(android.view.View.VISIBLE, act.findViewById(R.id.hint_text).getVisibility());

        ((ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE)).setText("[offset:500]\n[00:01.00]大海啊");
        Touch.tap(act.findViewById(R.id.hint_text));
        Thread.sleep(340);
        act.findViewById(R.id.bottom_view).performClick();
        TestBackend.waitFor(() -> "添加成功".equals(TestBackend.appMsg(act)));

        Thread.sleep(340);
        act.findViewById(R.id.adjust_view).performClick();
        // The pasted [offset:500] shows up as adjustNum "0.5", that is, 500 read in thousandths as
        // 0.5.
        TestBackend.waitFor(() -> "0.5".equals(DiyData.getIntance().getStringData(act, "adjustNum", "")));
        // 取显示模板的版本和更新包后打开试听调整的播放界面
        TestBackend.waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
        Intent display = shadowOf(act).getNextStartedActivity();
        assertEquals(PortraitActivity.class.getName(), display.getComponent().getClassName());
        PortraitActivity portrait = Robolectric.buildActivity(PortraitActivity.class, display).setup().get();
        assertEquals(act.getString(R.string.jm_listenadjust_str),
                ((TextView) portrait.findViewById(R.id.title_text)).getText().toString());
    }

    @Test
    public void displayStepsTheOffsetAndStoresIt() throws Exception {
        final AddLrcActivity act = open(1, "spring.mp3");
        Thread.sleep(340); // 防连点
        act.findViewById(R.id.adjust_view).performClick();
        TestBackend.waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
        final PortraitActivity display = Robolectric.buildActivity(PortraitActivity.class,
                shadowOf(act).getNextStartedActivity()).setup().get();
        // A nonzero height shows the display has laid out its controls before any clicks are made.
        assertTrue(display.findViewById(R.id.back_view).getHeight() > 0);
        // 引擎下好的歌词文件；+0.5 两次、-0.5 一次，再确定
        File lrc = new File("/mnt/sdcard/9man/mcomics/musicfiles/spring.lrc");
        lrc.getParentFile().mkdirs();
        Files.write(lrc.toPath(), "[00:01.00]春天在哪里".getBytes("UTF-8"));
        // Two +0.5 steps and one -0.5 step give 0.5 + 0.5 - 0.5 = 0.5, which is stored as
        // [offset:500]. The loop also checks that each control has been laid out before clicking
        // it.
        for (int id : new int[] {R.id.add_view, R.id.add_view, R.id.decrement_view, R.id.bottom_view}) {
            assertTrue(display.findViewById(id).getHeight() > 0);
            Thread.sleep(340);
            display.findViewById(id).performClick();
        }
        // A non-empty adjustLrc in DiyData is the sign that the confirm click stored the adjusted
        // lyric.
        TestBackend.waitFor(() -> DiyData.getIntance().getStringData(display, "adjustLrc", "").length() > 0);
        lrc.delete();
        // The server copy now begins with the offset tag, followed by the original lines.
        assertEquals("[offset:500]\n[00:01.00]春天在哪里",
                ((EditText) open(1).findViewById(R.id.lrc_edit)).getText().toString());
    }

    @Test
    public void foundLyricGoesIntoTheEditor() throws Exception {
        AddLrcActivity editor = open(2, "sea.mp3");
        ((EditText) editor.findViewById(R.id.searchcontent_edit)).setText("春天");
        Thread.sleep(340); // 防连点
        editor.findViewById(R.id.native_btn).performClick();
        // native_btn starts LrcResultActivity with the search word from searchcontent_edit.
        Intent intent = shadowOf(editor).getNextStartedActivity();
        final LrcResultActivity act = Robolectric.buildActivity(LrcResultActivity.class, intent).setup().get();
        final ViewPager pager = (ViewPager) act.findViewById(R.id.viewPager);
        // Exactly one page means the search for "春天" matched one lyric.
        TestBackend.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 1);

        Thread.sleep(340);
        // The editor activity is still alive, so its field shows the chosen lyric as soon as
        // next_buttonF is pressed.
        act.findViewById(R.id.next_buttonF).performClick();
        assertEquals("[00:01.00]春天在哪里\n[00:05.00]春天在那青翠的山林里",
                ((EditText) editor.findViewById(R.id.lrc_edit)).getText().toString());
        assertTrue(act.isFinishing());
    }

    @Test
    public void secondSearchFromTheKeyboardShowsOnlyItsOwnLyric() throws Exception {
        mServer.stop();
        // The default server is replaced by one that also has an lrcs record for chapter 3,
        // moon.mp3, so a second search has a different lyric to find.
        mServer = TestBackend.startWith("lrcs", "{\"chapterid\": 3, \"songfilename\": \"moon.mp3\", \"songname\": \"月亮\","
                + " \"userid\": 1, \"lrccontent\": \"[00:01.00]月亮代表我的心\"}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LrcResultActivity.class);
        intent.putExtra("searchword", "春天");
        final LrcResultActivity act = Robolectric.buildActivity(LrcResultActivity.class, intent).setup().get();
        final TextView size = (TextView) act.findViewById(R.id.size_text);
        TestBackend.waitFor(() -> "共1条".equals(size.getText().toString()));

        // 改搜“月亮”，按键盘的搜索键：只有月亮的歌词
        EditText edit = (EditText) act.findViewById(R.id.search_edit);
        edit.setText("月亮");
        // Sending IME_ACTION_SEARCH triggers the search the way the keyboard's search key would.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestBackend.waitFor(() -> act.findViewById(R.id.next_buttonF).getVisibility() == View.VISIBLE);
        // The count stays at 1, so the results hold only the moon lyric and nothing carries over
        // from the first search.
        assertEquals("共1条", size.getText().toString());
        assertEquals("[00:01.00]月亮代表我的心",
                ((TextView) act.findViewById(R.id.viewPager).findViewById(R.id.textView)).getText().toString());
    }
}

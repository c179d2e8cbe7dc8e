/*
 * Robolectric tests of the advanced MV editor and the screens it opens: page functions, text and
 * sticker panels, actions, the background chooser, music choice and the upload step. Before each
 * test, oneTemplatePage writes a one-page template and page 1's style file under the hard-coded
 * root, and stores the current page and template names in the DiyMV preferences. removeTemplate
 * deletes those files afterwards. Tests drive screens with tap, which clicks and then drains the
 * main looper, and poll with waitFor for work that finishes later. Results are read back from
 * views, local files, Cocos local storage and the backend, which is reached over HTTP through the
 * inherited mBackend.
 */
package com.norrorix.mv.store.a.diy;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.TestBackend;
import com.norrorix.mv.store.Touch;
import com.norrorix.mv.store.a.ChapterDetailActivity;
import com.norrorix.mv.store.a.OtherUserChapterIdActivity;
import com.norrorix.mv.store.adapter.MainAdapter;
import com.norrorix.mv.store.bean.Comic;
import com.norrorix.mv.store.a.diy.media.DiyHighUploadActivity;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.a.diy.diyhigh.DiyHighBGChooseOneActivity;
import com.norrorix.mv.store.adapter.viewpager.FragmentAdapter;
import com.norrorix.mv.store.utils.PathControlUtil;
import com.norrorix.mv.store.utils.diy.CocosAddWidget;
import com.norrorix.mv.store.utils.fileutil.FileStorageXML;
import com.norrorix.mv.store.bean.UserInfo;
import com.norrorix.mv.store.bean.diy.MusicInfo;
import com.norrorix.mv.store.db.UserDao;
import com.norrorix.mv.store.fragment.diy.LocalMusicFragment;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.bean.diy.PhotoInfo;
import com.norrorix.mv.store.db.diy.MusicDao;
import com.norrorix.mv.store.db.diy.PhotoDao;
import com.norrorix.mv.store.db.diy.SavelabelDao;
import com.norrorix.mv.store.utils.fileutil.FileHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.cocos2dx.lib.Cocos2dxLocalStorage;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DiyHighActivityTest extends DiyTestBase {
    /** 高级编辑的模板和编辑中的页写在代码写死的 /mnt/sdcard/9man/mcomics/ 下 */
    private static final String ROOT = "/mnt/sdcard/9man/mcomics/";

    /**
     * Runs before every test, so each one starts from the same one-page template whatever earlier
     * tests rewrote.
     */
    @Before
    public void oneTemplatePage() throws Exception {
        // 每个测试像新起的进程：面板助手是单例，记着第一个编辑界面
        CocosAddWidget.intance = null;
        // 选模板（DiyHighSpectacleActivity）和下载之后留下的：第 1 页，模板 t1.so 只有一页
        FileStorageXML.saveXmlFile(mContext, "DiyMV", "nowscenename", "1");
        // Together with nowscenename 1, this points the editor at page 1 of t1.so, the template
        // written just below.
        FileStorageXML.saveXmlFile(mContext, "DiyMV", "diy_indexsofile", "t1.so");
        // The template index has a single datas entry, so page 1 is also the last page.
        // nextOnLastPageOffersNewPage depends on that count of one.
        write("model/t1.so", "{\"name\":\"t1\",\"file\":\"p.so\",\"hvflag\":\"0\",\"datas\":[{\"bg\":\"bg/1/\",\"style\":\"style/1/\"}]}");
        write("model/bg/1/p.so", "{\"datas\":[]}");
        write("model/style/1/p.so", "{\"datas\":[]}");
        // Page 1's working style has two entries, one carrying text and one marked iscanreplace.
        // editorShowsPageFunctionsAndTextPanel expects exactly two rows in the sprite list because
        // of these two entries.
        write("recorder/temp/style/s1.so", "{\"datas\":[{\"imagetext\":\"1\",\"text\":\"你好\",\"index\":0,\"mypath\":\"\"},"
                + "{\"imagetext\":\"0\",\"iscanreplace\":\"1\",\"index\":1,\"mypath\":\"\",\"imagepath\":\"0\"}]}");
    }

    @After
    public void removeTemplate() {
        // Also covers recorder/temp/t1.so, which only the page-deletion test writes. File.delete
        // just returns false for a missing file, so paths a test never created cause no error.
        // Parent directories are left in place.
        for (String f : new String[]{"model/t1.so", "model/bg/1/p.so", "model/style/1/p.so", "recorder/temp/style/s1.so",
                "recorder/temp/t1.so"}) {
            new File(ROOT + f).delete();
        }
    }

    /**
     * Writes text as UTF-8 under ROOT, creating missing parent directories first. Files.write
     * replaces any earlier content of the file.
     */
    private static void write(String path, String text) throws Exception {
        File file = new File(ROOT + path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void editorShowsPageFunctionsAndTextPanel() throws Exception {
        DiyHighActivity activity = Robolectric.buildActivity(DiyHighActivity.class).setup().get();
        RecyclerView sprites = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // Two sprite rows, one per entry in s1.so's datas array.
        assertEquals(2, sprites.getAdapter().getItemCount());
        ViewPager functions = (ViewPager) activity.findViewById(R.id.all_function);
        assertEquals(View.VISIBLE, functions.getVisibility());
        assertEquals(1, functions.getAdapter().getCount());

        // 文字：颜色板和输入框；返回后再打开，颜色板重新排一遍而不是叠加
        shadowOf(Looper.getMainLooper()).idle();
        tap(activity.findViewById(R.id.btn_text));
        LinearLayout palette = (LinearLayout) activity.findViewById(R.id.color_palette_layout);
        int colors = mContext.getResources().getStringArray(R.array.color_table).length;
        assertEquals(colors, palette.getChildCount());
        // Going back and reopening the text panel must rebuild the palette. The child count
        // therefore stays equal to the number of entries in R.array.color_table instead of
        // doubling.
        tap(activity.findViewById(R.id.back_rel));
        tap(activity.findViewById(R.id.btn_text));
        assertEquals(colors, palette.getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.edittext).getVisibility());
    }

    @Test
    public void nextOnLastPageOffersNewPage() throws Exception {
        DiyHighActivity activity = Robolectric.buildActivity(DiyHighActivity.class).setup().get();
        // Tapping next does not switch pages itself. It leaves the command tonextscene under key
        // what in Cocos local storage for the engine to act on.
        tap(activity.findViewById(R.id.next));
        assertEquals("tonextscene", Cocos2dxLocalStorage.getItem("what"));
        // 引擎收到后回报本页的样式（types 1007）；模板只有一页，于是问要不要加一页
        String style = "{\"datas\":[]}";
        // Plays the engine's reply: types 1007 with the page style as message. GetCocosMessages is
        // then called directly to process the two keys.
        Cocos2dxLocalStorage.setItem("types", "1007");
        Cocos2dxLocalStorage.setItem("message", style);
        DiyHighActivity.GetCocosMessages();
        // Idling the main looper lets the work posted by the message handler run and show the
        // add-page dialog.
        shadowOf(Looper.getMainLooper()).idle();
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.okbtn));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(DiyHighBGChooseOneActivity.class.getName(), chooser.getComponent().getClassName());
        assertEquals(1102, chooser.getIntExtra("type", 0));
        // Confirming moves the current page to 2 in the preferences. It also saves the reported
        // style into page 1's s1.so, replacing the two-entry content written in setup.
        assertEquals("2", FileStorageXML.readXmlFile(mContext, "DiyMV", "nowscenename", ""));
        assertEquals(style, new String(Files.readAllBytes(new File(ROOT + "recorder/temp/style/s1.so").toPath()),
                StandardCharsets.UTF_8).trim());
    }

    @Test
    public void deletingTheFirstPageDropsItsEntryFromTheMainSo() throws Exception {
        // 两页：编辑中的主 so 依次记着第 1、2 页；在第 1 页删掉当前页，只剩第 2 页那项
        write("recorder/temp/t1.so", "{\"name\":\"t1\",\"file\":\"p.so\",\"hvflag\":\"0\",\"datas\":"
                + "[{\"bg\":\"bg/1/\",\"style\":\"style/1/\"},{\"bg\":\"bg/2/\",\"style\":\"style/2/\"}]}");
        write("recorder/temp/style/s2.so", "{\"datas\":[]}");
        DiyHighActivity activity = Robolectric.buildActivity(DiyHighActivity.class).setup().get();
        // The page is rewritten after the dialog is confirmed, not necessarily before the tap
        // returns, so the file is polled with waitFor.
        Touch.tap(activity.findViewById(R.id.del_btn));
        Touch.tap(ShadowDialog.getLatestDialog().findViewById(R.id.okbtn));
        final File main = new File(ROOT + "recorder/temp/t1.so");
        waitFor(() -> new JSONObject(new String(Files.readAllBytes(main.toPath()), StandardCharsets.UTF_8))
                .getJSONArray("datas").length() == 1);
        // The one entry left must be the former second page (bg/2/). This shows the entry at the
        // current position was removed, not simply the last one.
        assertEquals("bg/2/", new JSONObject(new String(Files.readAllBytes(main.toPath()), StandardCharsets.UTF_8))
                .getJSONArray("datas").getJSONObject(0).getString("bg"));
    }

    @Test
    public void stickerPanelListsStandInStickers() throws Exception {
        ActivityController<DiyHighActivity> editor = Robolectric.buildActivity(DiyHighActivity.class).setup();
        DiyHighActivity activity = editor.get();
        shadowOf(Looper.getMainLooper()).idle();
        // btn_sub opens the sticker panel emoiconLayout. At this point its only child is the more
        // button, which starts WidgetClassifyActivity.
        tap(activity.findViewById(R.id.btn_sub));
        LinearLayout panel = (LinearLayout) activity.findViewById(R.id.emoiconLayout);
        assertEquals(View.VISIBLE, panel.getVisibility());
        tap(activity.findViewById(R.id.emotion_more_button));
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(WidgetClassifyActivity.class.getName(), more.getComponent().getClassName());
        // Pausing and stopping the editor puts it in the background while the sticker screen is in
        // front, so the later restart goes through restart, start and resume.
        editor.pause().stop();

        // 贴图页：已下载 + 后台的两个贴图分类；第一个分类列出后台的两张贴图，下载新的一张
        final WidgetClassifyActivity stickers = Robolectric.buildActivity(WidgetClassifyActivity.class, more).setup().get();
        final ViewPager pages = (ViewPager) stickers.findViewById(R.id.view_pager);
        // Three pages: the downloaded tab plus the two categories the backend returns.
        waitFor(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 3);
        // Selecting page 1 makes the pager create that fragment, so getItem(1).getView() below has
        // a view to search.
        pages.setCurrentItem(1);
        final RecyclerView list = (RecyclerView) ((FragmentAdapter) pages.getAdapter()).getItem(1).getView()
                .findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2);
        // The list has no real window here, so it is measured and laid out at 1080×1920 by hand.
        // Without this, getChildAt(0) would have no row to tap.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        tap(list.getChildAt(0).findViewById(R.id.action_text));
        final File star = new File(PathControlUtil.getmPackage_Dir(mContext) + "unit/label/star.png");
        // The download counts as done once star.png has bytes and the sticker label so file from
        // PathControlUtil exists.
        waitFor(() -> star.length() > 0 && new File(PathControlUtil.getmTieZhiLableSo(mContext)).exists());

        // 回到编辑：面板还开着（此前只有更多按钮），下载的贴图排在更多按钮后面
        stickers.finish();
        // restart().start().resume() brings the editor back to the front. The panel must now hold
        // the more button plus the new sticker.
        editor.restart().start().resume();
        assertEquals(2, panel.getChildCount());
        // Compared by identity, so the first child is the very more button view found by its id.
        assertTrue(panel.getChildAt(0) == activity.findViewById(R.id.emotion_more_button));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void stickerCategoryWithoutStickersShowsEmptyPage() throws Exception {
        Intent more = new Intent(mContext, WidgetClassifyActivity.class).putExtra("from", 1);
        WidgetClassifyActivity stickers = Robolectric.buildActivity(WidgetClassifyActivity.class, more).setup().get();
        final ViewPager pages = (ViewPager) stickers.findViewById(R.id.view_pager);
        final ArrayList<View> tab = new ArrayList<View>();
        // findViewsWithText appends to tab on every poll, so duplicates may gather. Only
        // tab.get(0) is used, so they do no harm. The loop ends once the three pages exist and the
        // category tab has been drawn.
        waitFor(() -> {
            stickers.getWindow().getDecorView().findViewsWithText(tab, "爱情", View.FIND_VIEWS_WITH_TEXT);
            return pages.getAdapter() != null && pages.getAdapter().getCount() == 3 && tab.size() > 0;
        });
        // 第二个分类（爱情）在后台没有贴图：点它的页签
        Touch.tap(tab.get(0));
        // The second category's tab selects pager page 2, because page 0 is the downloaded tab.
        assertEquals(2, pages.getCurrentItem());
        final View list = ((FragmentAdapter) pages.getAdapter()).getItem(2).getView().findViewById(R.id.recycler_view);
        // A category with no stickers hides its list (GONE) instead of closing the screen, which
        // isFinishing staying false confirms.
        waitFor(() -> list.getVisibility() == View.GONE);
        assertFalse(stickers.isFinishing());
    }

    @Test
    public void aClosedStickerPageIsNotKept() throws Exception {
        Intent more = new Intent(mContext, WidgetClassifyActivity.class).putExtra("from", 1);
        ActivityController<WidgetClassifyActivity> page = Robolectric.buildActivity(WidgetClassifyActivity.class, more).setup();
        final ViewPager pages = (ViewPager) page.get().findViewById(R.id.view_pager);
        waitFor(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 3);
        // 点返回关掉贴图页：关掉的界面不再留在静态字段里
        Touch.tap(page.get().findViewById(R.id.back_view));
        // The back tap only finishes the screen. The full pause, stop and destroy sequence is run
        // before the static instance is checked for null.
        assertTrue(page.get().isFinishing());
        page.pause().stop().destroy();
        assertNull(WidgetClassifyActivity.getIntance());
    }

    @Test
    public void actionButtonListsTheServersActions() throws Exception {
        DiyHighActivity activity = Robolectric.buildActivity(DiyHighActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        tap(activity.findViewById(R.id.btn_action));
        final RecyclerView actions = (RecyclerView) activity.findViewById(R.id.action_choose_recyclerView);
        // Two items, the number of actions the backend lists.
        waitFor(() -> actions.getAdapter() != null && actions.getAdapter().getItemCount() == 2);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void uploadStepListsTheServersTagsAndNumbersTheWorkAfterTheUsersLast() throws Exception {
        // 用户 1 用高级模板 13 上传过第 4 个作品；资料齐全，选好了封面
        mBackend.stop();
        // Restarts the backend with one chapter record: user 1, template 13, indexno 4. The new
        // work should therefore be numbered 5.
        mBackend = TestBackend.startWith("chapters", "{\"chapterid\": 9, \"uid\": 1, \"templateid\": 13, \"indexno\": 4}");
        DiyData.getIntance().insertStringData(mContext, "diy_covername", "/cover.png");
        DiyHighUploadActivity upload = uploadScreen();
        // 打包前清空作品目录 recorder/用户/模板/序号/：序号接着服务器上的第 4 个
        File fifth = new File(ROOT + "recorder/1/13/5/old"), first = new File(ROOT + "recorder/1/13/1/old");
        // Marker files go into work folders 5 and 1. Upload must empty recorder/1/13/5/ before
        // packing and leave folder 1 alone. This proves the number is the server's 4 plus 1,
        // rather than a count starting from 1.
        for (File f : new File[]{fifth, first}) {
            f.getParentFile().mkdirs();
            f.createNewFile();
        }
        try {
            Touch.tap(upload.findViewById(R.id.bottom_view));
            waitFor(() -> !fifth.exists());
            assertTrue(first.exists());
        } finally {
            // Deletes the file first, then directories innermost first, because File.delete
            // removes only empty directories. Folder 5 was already emptied by the upload. The
            // order is 13/1/old, 13/1, 13/5, then 13.
            for (File f : new File[]{first, first.getParentFile(), fifth.getParentFile(), fifth.getParentFile().getParentFile()}) {
                f.delete();
            }
        }
    }

    /** 登录小明，打开上传界面（编辑器传 videotype 2），选一个标签，填好标题和简介 */
    private DiyHighUploadActivity uploadScreen() throws Exception {
        loginXiaoming();
        // 数据库在各测试间共用：先清掉别的测试选过的标签
        SavelabelDao.getInstan(mContext).deleteSaveLabel();
        // Each call builds a fresh upload activity and returns it with a tag chosen and the title
        // and introduction filled in.
        DiyHighUploadActivity upload = Robolectric.buildActivity(DiyHighUploadActivity.class,
                new Intent().putExtra("videotype", 2)).setup().get();
        final GridView tags = (GridView) ((LinearLayout) upload.findViewById(R.id.tag_view)).getChildAt(0);
        // Waits for the three tags loaded from the backend. The tag at position 1 is clicked
        // through a view built by the adapter, since the grid has no laid-out children here.
        waitFor(() -> tags.getAdapter() != null && tags.getAdapter().getCount() == 3);
        tap(tags.getAdapter().getView(1, null, tags).findViewById(R.id.tagbtn));
        ((EditText) upload.findViewById(R.id.title_edit)).setText("毕业照");
        ((EditText) upload.findViewById(R.id.sharecontent_edit)).setText("十年");
        return upload;
    }

    /** 编辑器留下的第 1 页的一张照片，也作封面 */
    private void onePhotoAsCover() throws Exception {
        String photo = mTemp.newFile("p1.jpg").getPath();
        Files.write(new File(photo).toPath(), new byte[]{1, 2, 3});
        PhotoInfo info = new PhotoInfo();
        info.mPhotoPath = photo;
        info.mSceneName = "1";
        // The photo is inserted for scene 1, then updated with the file name p1.jpg for scene 1.
        // Its path is also stored as diy_covername.
        PhotoDao.getInstan(mContext).insertPhoto(info);
        PhotoDao.getInstan(mContext).updatePhoto(photo, "", "p1.jpg", 0, photo, "1");
        DiyData.getIntance().insertStringData(mContext, "diy_covername", photo);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void uploadedWorkHoldsEachPageAndTheMusic() throws Exception {
        // 编辑器留下的：第 1 页 s1.so（见上），第 1 页的一张照片（也作封面），在线音乐 sea.mp3
        onePhotoAsCover();
        // An online track (islocaloronline 1) stored under ROOT/musicfiles. The package must
        // record it relative to ROOT, as musicfiles/sea.mp3.
        MusicInfo music = new MusicInfo();
        music.ishasmusic = 1;
        music.islocaloronline = 1;
        music.secondpath = ROOT + "musicfiles/sea.mp3";
        MusicDao.getInstan(mContext).insertMusic(music);
        try {
            // 还没选封面：点封面处去选封面界面，在那里选了这张照片
            String cover = DiyData.getIntance().getStringData(mContext, "diy_covername", "");
            DiyData.getIntance().insertStringData(mContext, "diy_covername", "");
            DiyHighUploadActivity upload = uploadScreen();
            Touch.tap(upload.findViewById(R.id.cover_image));
            assertEquals(CoverPhotoChooseActivity.class.getName(),
                    shadowOf(upload).getNextStartedActivity().getComponent().getClassName());
            DiyData.getIntance().insertStringData(mContext, "diy_covername", cover);
            Touch.tap(upload.findViewById(R.id.bottom_view));
            // 上传的作品包（后台替身上该用户用模板 13 的作品）里有每一页和音乐
            final JSONObject[] works = new JSONObject[1];
            // Polls the backend's work list for user 1 and template 13 until the uploaded chapter
            // appears. The one-element array holds the last response because a lambda can capture
            // only effectively final locals.
            waitFor(() -> (works[0] = get("server/api/TemplateAction_getTemplateIndexno?loginuid=1&templateid=13"))
                    .getJSONArray("data").length() > 0);
            // Downloads that chapter's diy0.zip from the backend and reads it entry by entry.
            ZipInputStream in = new ZipInputStream(new URL("http://api.example:8080/chapter/"
                    + works[0].getJSONArray("data").getJSONObject(0).getInt("chapterid") + "/diy0.zip").openStream());
            Map<String, String> zip = new HashMap<String, String>();
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                // Only .so entries are read. A Scanner with delimiter \A returns the rest of the
                // current entry as one token, because ZipInputStream reports end of stream at each
                // entry's end. Other entries are stored with empty text, so only their names
                // count.
                zip.put(e.getName(), e.getName().endsWith(".so") ? new Scanner(in, "UTF-8").useDelimiter("\\A").next() : "");
            }
            assertTrue(zip.containsKey("s1.so"));
            assertEquals("musicfiles/sea.mp3", new JSONObject(zip.get("modifysoundarray.so")).getJSONArray("datas")
                    .getJSONObject(0).getString("musicpath"));
        } finally {
            // Removes the packed work folders and clears the shared photo and music tables, so
            // later tests see none of this test's data.
            FileHelper.getIntance().deleteTemp(ROOT + "recorder/1/");
            PhotoDao.getInstan(mContext).deletePhotos();
            MusicDao.getInstan(mContext).deleteMusic();
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void localSongChosenForTheEditorIsUploadedWithTheWork() throws Exception {
        onePhotoAsCover();
        // 手机里的一首歌；选本地歌曲要有剩余时长且未到期
        File song = mTemp.newFile("song.mp3");
        Files.write(song.toPath(), "同桌的你".getBytes(StandardCharsets.UTF_8));
        // SONGS is cleared first so rows from an earlier test do not appear. The provider
        // registered under authority media then returns only the row for song.mp3.
        TestMediaProvider.SONGS.clear();
        TestMediaProvider.SONGS.add(new String[]{song.getAbsolutePath(), "老狼", "同桌的你"});
        Robolectric.setupContentProvider(TestMediaProvider.class, "media");
        UserInfo vip = new UserInfo();
        vip.mUserId = 1;
        vip.mTotalTime = 30;
        vip.mDeadLine = "2099-01-01";
        // User 1 is stored with 30 units of remaining time and a deadline far ahead, then made the
        // logged-in user. Without both, choosing a local song is refused.
        UserDao.getInstan(mContext).insertUser(vip);
        Util.setLoginUserId(mContext, 1);
        String name = "";
        try {
            // 高级编辑的音乐：本地歌曲 → 确定 → 下一步，确认歌名后处理音乐，回到编辑
            MagicMusicActivity music = Robolectric.buildActivity(MagicMusicActivity.class,
                    new Intent().putExtra("from", 10000)).setup().get();
            // second_text switches the music screen to its local songs tab.
            tap(music.findViewById(R.id.second_text));
            final RecyclerView[] list = new RecyclerView[1];
            // The fragments are searched again on every poll, because the local music fragment and
            // its list appear only after the tab tap.
            waitFor(() -> {
                for (Fragment f : music.getSupportFragmentManager().getFragments()) {
                    if (f instanceof LocalMusicFragment) {
                        list[0] = (RecyclerView) f.getView().findViewById(R.id.recycler_view);
                    }
                }
                return list[0] != null && list[0].getAdapter() != null;
            });
            // Row 0 is created and bound straight from the adapter with a throwaway FrameLayout
            // parent, since the list is not laid out.
            RecyclerView.ViewHolder row = list[0].getAdapter().createViewHolder(new FrameLayout(music), 0);
            list[0].getAdapter().bindViewHolder(row, 0);
            tap(row.itemView.findViewById(R.id.chooseitem_view));
            tap(ShadowDialog.getLatestDialog().findViewById(R.id.sure_text));
            Touch.tap(music.findViewById(R.id.bottom_view));
            tap(ShadowDialog.getLatestDialog().findViewById(R.id.okbtn));
            // Waiting for the music screen to finish confirms the chosen song was handled before
            // the upload starts.
            waitFor(music::isFinishing);

            // 上传成功，作品记着这首歌，歌传到了后台（第 1 首）
            Touch.tap(uploadScreen().findViewById(R.id.bottom_view));
            // DiyData's isuploadsuccess flag turns true when the upload has completed.
            waitFor(() -> DiyData.getIntance().getBoolean(mContext, "isuploadsuccess", false));
            // name is declared outside the try so the finally block can delete the uploaded copy
            // under musicfiles.
            name = get("server/api/TemplateAction_getTemplateIndexno?loginuid=1&templateid=13").getJSONArray("data")
                    .getJSONObject(0).getString("songfilename");
            // The server keeps the song under music/1/. Its content must equal the text written
            // into song.mp3.
            assertEquals("同桌的你", new Scanner(new URL("http://api.example:8080/music/1/" + name).openStream(), "UTF-8")
                    .useDelimiter("\\A").next());

            // 作品公开：小明的旧版主页数着它，网格里列着它；点封面打开详情，标题在，0 赞、暂无评论
            final MainAdapter before = MainAdapter.getIntance();
            OtherUserChapterIdActivity page = Robolectric.buildActivity(OtherUserChapterIdActivity.class,
                    new Intent().putExtra("otheruserid", 1)).setup().get();
            waitFor(() -> MainAdapter.getIntance() != before && MainAdapter.getIntance().getCount() > 0);
            // mv_btn shows the user's work count, 1 after this single upload.
            assertEquals("1", ((TextView) page.findViewById(R.id.mv_btn)).getText().toString());
            Comic work = (Comic) MainAdapter.getIntance().getItem(0);
            assertEquals("毕业照", work.title);
            assertEquals("同桌的你", work.songname);
            Touch.tap(page.findViewById(R.id.listView).findViewById(R.id.coverImageView));
            // The cover tap starts the detail screen, which is built here from the intent the page
            // started.
            final ChapterDetailActivity detail = Robolectric.buildActivity(ChapterDetailActivity.class,
                    shadowOf(page).getNextStartedActivity()).setup().get();
            waitFor(() -> "毕业照".equals(((TextView) detail.findViewById(R.id.title_text)).getText().toString()));
            assertEquals("0", ((TextView) detail.findViewById(R.id.pracount_text)).getText().toString());
            // With no likes and no comments the detail screen shows 0 and the text 暂无评论.
            assertEquals("暂无评论", ((TextView) detail.findViewById(R.id.commentcount_text)).getText().toString());
        } finally {
            FileHelper.getIntance().deleteTemp(ROOT + "recorder/1/");
            new File(ROOT + "recorder/temp/musics1/0.mp3").delete();
            new File(ROOT + "musicfiles/" + name).delete();
            PhotoDao.getInstan(mContext).deletePhotos();
            MusicDao.getInstan(mContext).deleteMusic();
        }
    }

    @Test
    public void theBackgroundChooserLoadsAgainWhenReloadIsTapped() throws Exception {
        // With the backend stopped, the first load fails and only the reload button shows.
        mBackend.stop();
        DiyHighBGChooseOneActivity chooser = Robolectric.buildActivity(DiyHighBGChooseOneActivity.class,
                new Intent().putExtra("type", 1102)).setup().get();
        final View reload = chooser.findViewById(R.id.reload_btn);
        waitFor(reload::isShown);

        // A new backend is started before the tap, so the retried load succeeds and the grid
        // appears.
        mBackend = TestBackend.start();
        Touch.tap(reload);
        final View grid = chooser.findViewById(R.id.gridView);
        waitFor(grid::isShown);
    }

    @Test
    public void aBackgroundMissingOnTheServerEndsTheWaitWithAFailure() throws Exception {
        // 后台列着的一个背景，它的场景文件在服务器上已经没有了（404）
        mBackend.stop();
        // One free template whose scene file gone.so the server does not have, so downloading it
        // returns 404.
        mBackend = TestBackend.startWith("paidtemplates", "{\"templateid\": 17, \"kind\": \"high\", \"addtime\": "
                + "\"2016-05-07 10:00:00\", \"title\": \"星河\", \"price\": 0, \"hvflag\": 0, \"fullcoverimg\": \"\", "
                + "\"downloadurl\": \"{base}/jmcomicv2/moban/model/\", \"indexsofile\": \"gone.so\", \"sofile\": \"gone.so\"}");
        DiyHighBGChooseOneActivity chooser = Robolectric.buildActivity(DiyHighBGChooseOneActivity.class,
                new Intent().putExtra("type", 1102)).setup().get();
        final GridView grid = (GridView) chooser.findViewById(R.id.gridView);
        waitFor(() -> grid.getChildCount() > 0);
        Touch.tap(grid.getChildAt(0).findViewById(R.id.layout));
        // The chooser ends the wait with the toast 文件下载失败 rather than staying busy.
        waitFor(() -> "文件下载失败".equals(ShadowToast.getTextOfLatestToast()));
        // Removes any file the failed download left in download/temp.
        new File(ROOT + "download/temp/gone.so").delete();
    }

    /**
     * Pauses 340 ms before each click and asserts that performClick returned true, which happens
     * only when a click listener ran. It then idles the main looper so the work the click posted
     * has run before the next assertion.
     */
    private static void tap(View view) throws InterruptedException {
        Thread.sleep(340);
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }
}

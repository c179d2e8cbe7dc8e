/*
 * Robolectric tests that drive the old album-making screens against the test backend. Each test
 * builds an activity, polls with waitFor until its asynchronous load has finished, taps views, and
 * follows each screen change through next, which takes the Intent the activity fired and builds
 * the target activity from it. The helpers tap, next, titles and chooseFirstTemplate are shared by
 * the tests. The tests also depend on state kept in DiyData, FileStorageXML and files under the
 * external-storage recorder folders, so they delete what they wrote, either after reading it or in
 * finally blocks.
 */
package com.norrorix.mv.store.a.diy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.TestBackend;
import com.norrorix.mv.store.Touch;
import com.norrorix.mv.store.a.diy.bgphoto.BgIntnetActivity;
import com.norrorix.mv.store.a.diy.bgphoto.BgIntnetSActivity;
import com.norrorix.mv.store.a.diy.bgphoto.BgPhotoMainActivity;
import com.norrorix.mv.store.a.diy.media.MediaUploadActivity;
import com.norrorix.mv.store.a.video.show.VideoPhotoMainActivity;
import com.norrorix.mv.store.bean.Comic;
import com.norrorix.mv.store.bean.diy.FatherSoInfo;
import com.norrorix.mv.store.bean.diy.BgInfo;
import com.norrorix.mv.store.bean.diy.PhotoInfo;
import com.norrorix.mv.store.db.diy.PhotoDao;
import com.norrorix.mv.store.db.diy.SavelabelDao;
import com.norrorix.mv.store.fragment.diy.OnlineMusicFragment;
import com.norrorix.mv.store.fragment.media.PhotoMainFragment;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.customfilter.TextEditCustomFilter;
import com.norrorix.mv.store.utils.diy.textedit.GetChildThread;
import com.norrorix.mv.store.utils.fileutil.FileHelper;
import com.norrorix.mv.store.utils.fileutil.FileStorageXML;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 旧的相册制作：入口、选照片到上传、选音乐、模板列表、在线背景图 */
@RunWith(RobolectricTestRunner.class)
public class DiyMainActivityTest extends DiyTestBase {

    /** 点一下；先等过 Util.isFastDoubleClick 的 330 毫秒 */
    private static void tap(View view) throws Exception {
        // Thread.sleep waits in real time, not looper time, and 340 ms leaves a 10 ms margin over
        // the guard.
        Thread.sleep(340);
        view.performClick();
    }

    /** 等 activity 启动下一个界面，按它的 Intent 把界面开起来 */
    private <T extends Activity> T next(Activity activity, Class<T> type) throws Exception {
        // The array has one slot because a lambda can only capture effectively final locals, so it
        // cannot assign to a plain local Intent.
        final Intent[] next = new Intent[1];
        // peekNextStartedActivity leaves the Intent queued, so polling it repeatedly does not lose
        // the Intent while waiting.
        waitFor(() -> (next[0] = shadowOf(activity).peekNextStartedActivity()) != null);
        // This dequeues the Intent that was just peeked, so a later next on the same activity
        // waits for a new launch instead of returning this one again.
        shadowOf(activity).getNextStartedActivity();
        // The component class name is compared so the test fails here if the tap opened some other
        // screen.
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        // The target is built from the captured Intent so its extras reach it, and setup takes it
        // through create, start and resume.
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    /** 模板表格（root 下的 gridView）加载完后各项的名称 */
    private List<String> titles(View root) throws Exception {
        final GridView grid = (GridView) root.findViewById(R.id.gridView);
        // The adapter is only set once the template list has loaded, so reading it earlier would
        // throw.
        waitFor(() -> grid.getAdapter() != null);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // getView with a null convertView inflates a fresh row for every position, so items
            // scrolled out of sight are read too, not just laid-out children.
            TextView name = (TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.scene_name_textView);
            // Rows without a scene_name_textView are skipped, so only named template items appear
            // in the list.
            if (name != null) {
                titles.add(name.getText().toString());
            }
        }
        return titles;
    }

    @Test
    public void albumMakerOpensWithItsFonts() throws Exception {
        // The main entry screen's ordinary_view leads to the album screen, whose own ordinary_view
        // leads on to photo picking.
        DiyMainActivity main = Robolectric.buildActivity(DiyMainActivity.class).setup().get();
        tap(main.findViewById(R.id.ordinary_view));
        AlbumMainActivity album = next(main, AlbumMainActivity.class);
        // The only check on the album screen itself is the title text it shows.
        assertEquals("相册", ((TextView) album.findViewById(R.id.title_text)).getText().toString());
        tap(album.findViewById(R.id.ordinary_view));
        next(album, PhotoMainActivity.class);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void eightPhotosFromAnAlbumAreMadeIntoAWorkAndUploaded() throws Exception {
        // The upload at the end needs a logged-in user, because the server query checks loginuid
        // 1.
        loginXiaoming();
        // Saved labels are cleared first so that none from an earlier run carry into the upload
        // screen's tags.
        SavelabelDao.getInstan(mContext).deleteSaveLabel();
        // The folder name 春游 is what the album list shows as its second row.
        File dir = mTemp.newFolder("DCIM", "春游");
        // IMAGES is a static list shared across tests, so it is emptied before eight new files are
        // added.
        TestMediaProvider.IMAGES.clear();
        // Eight 40x30 green PNGs are exactly the minimum; choosing six first and then the last two
        // exercises both sides of the limit.
        for (int i = 0; i < 8; i++) {
            File photo = new File(dir, "p" + i + ".png");
            Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.GREEN);
            FileOutputStream out = new FileOutputStream(photo);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            TestMediaProvider.IMAGES.add(photo);
        }
        // The provider is registered under the authority media so the activity's media queries
        // return these eight files.
        Robolectric.setupContentProvider(TestMediaProvider.class, "media");
        PhotoMainActivity activity = Robolectric.buildActivity(PhotoMainActivity.class).setup().get();
        // 相册列表第 0 行是相机，第 1 行是“春游”
        final ListView albums = (ListView) activity.findViewById(R.id.listView);
        // More than one child means the camera row and the album row have both been laid out.
        waitFor(() -> albums.getChildCount() > 1);
        Touch.tap(albums.getChildAt(1).findViewById(R.id.item_view));
        // 照片表格（含日期分节头），各张照片的选择区
        final List<View> photos = new ArrayList<View>();
        // The list is rebuilt on each poll because the fragment and its adapter may still be
        // changing; date section headers lack choose_view, so exactly eight photo cells mean every
        // photo is ready.
        waitFor(() -> {
            photos.clear();
            // The photo grid lives in the child fragment tagged SECOND of the PhotoMainFragment
            // singleton, which is null until the album tap has shown it.
            Fragment show = PhotoMainFragment.getIntance().getChildFragmentManager().findFragmentByTag("SECOND");
            GridView grid = show == null ? null : (GridView) show.getView().findViewById(R.id.gridView);
            for (int i = 0; grid != null && grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
                View choose = grid.getAdapter().getView(i, null, grid).findViewById(R.id.choose_view);
                if (choose != null) {
                    photos.add(choose);
                }
            }
            return photos.size() == 8;
        });
        // Six is below the minimum of eight, so the next step must refuse and show a message.
        for (int i = 0; i < 6; i++) {
            photos.get(i).performClick();
        }
        Touch.tap(activity.findViewById(R.id.next_image));
        // appMsg reads the message that the activity showed through the test backend.
        assertEquals("请至少选择8张照片", TestBackend.appMsg(activity));

        // The eighth selection is what brings up the drag-to-sort hint dialog fetched just below.
        photos.get(6).performClick();
        photos.get(7).performClick();
        // 第 8 张时提示可拖动排序，点提示图关掉
        Dialog hint = ShadowDialog.getLatestDialog();
        Touch.tap(hint.findViewById(R.id.drag_image));
        assertFalse(hint.isShowing());
        // 箭头把已选照片的抽屉展开到整个内容区，再点收起
        View mask = activity.findViewById(R.id.mask_view);
        // The collapsed height is recorded first so the expansion can be measured against it and
        // its exact restoration checked later.
        int collapsed = mask.getHeight();
        Touch.tap(activity.findViewById(R.id.arraw_image));
        // Advancing the main looper 400 ms lets the expand animation finish before the height is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(mask.getHeight() > collapsed);
        // 展开的抽屉连同它的下一步都在窗口里
        int[] at = new int[2];
        View next = activity.findViewById(R.id.next_image);
        next.getLocationInWindow(at);
        // The bottom edge of next_image, window y plus height, must not pass the root view's
        // height, so the expanded drawer does not push the button off screen.
        assertTrue(at[1] + next.getHeight() <= next.getRootView().getHeight());
        Touch.tap(activity.findViewById(R.id.arraw_image));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(collapsed, mask.getHeight());
        Touch.tap(activity.findViewById(R.id.next_image));
        CoverPhotoChooseActivity cover = next(activity, CoverPhotoChooseActivity.class);
        // 选封面：点一下第一张，下一步去选音乐
        final GridView covers = (GridView) cover.findViewById(R.id.gridView);
        waitFor(() -> covers.getChildCount() > 0);
        // Tapping the first cover stores that photo's mSecondPath under diy_covername in DiyData.
        Touch.tap(covers.getChildAt(0).findViewById(R.id.item_view));
        assertEquals(((PhotoInfo) covers.getAdapter().getItem(0)).mSecondPath,
                DiyData.getIntance().getStringData(mContext, "diy_covername", ""));
        Touch.tap(cover.findViewById(R.id.bottom_view));
        // 不选音乐，下一步选模板：点“儿童”页签里免费的“童年”，下一步去上传
        MagicMusicActivity music = next(cover, MagicMusicActivity.class);
        // Tapping the bottom bar without choosing a song goes straight on to templates.
        Touch.tap(music.findViewById(R.id.bottom_view));
        TemplateActivity templates = next(music, TemplateActivity.class);
        final LinearLayout tabs = (LinearLayout) templates.findViewById(R.id.tab_view);
        waitFor(() -> tabs.getChildCount() == 2);
        Touch.tap(tabs.getChildAt(1).findViewById(R.id.tv));
        // 翻页是平滑滚动：时间走过后画两帧，ViewPager 才停在这一页（Robolectric 自己不画）
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // 1080x1920 is the pixel size of the w360dp-h640dp xxhdpi configuration (360×3, 640×3), so
        // the whole decor view fits on the canvas.
        Canvas frame = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        templates.getWindow().getDecorView().draw(frame);
        templates.getWindow().getDecorView().draw(frame);
        // Page 1 is the second tab's fragment, the one selected above.
        MediaUploadActivity upload = next(chooseFirstTemplate(templates, 1), MediaUploadActivity.class);
        // 填标题、简介，选一个标签，上传
        final GridView tags = (GridView) ((LinearLayout) upload.findViewById(R.id.tag_view)).getChildAt(0);
        waitFor(() -> tags.getChildCount() > 0);
        ((EditText) upload.findViewById(R.id.title_edit)).setText("春游记");
        ((EditText) upload.findViewById(R.id.sharecontent_edit)).setText("八张照片");
        Touch.tap(tags.getChildAt(0).findViewById(R.id.tagbtn));
        // The finally block removes user 1's recorder folder and the photo rows even when the
        // upload or the server check fails.
        try {
            Touch.tap(upload.findViewById(R.id.bottom_view));
            // Success shows up only as the text of the latest dialog, so the test polls it until
            // the upload has finished.
            waitFor(() -> "上传成功".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.msg_text))
                    .getText().toString()));
            // The server is queried directly to confirm that the typed title reached it as the
            // first entry for this template.
            assertEquals("春游记", get("server/api/TemplateAction_getTemplateIndexno?loginuid=1&templateid=12")
                    .getJSONArray("data").getJSONObject(0).getString("title"));
        } finally {
            FileHelper.getIntance().deleteTemp("/mnt/sdcard/9man/mcomics/recorder/1/");
            PhotoDao.getInstan(mContext).deletePhotos();
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void chosenSongIsWhatTheNextStepWrites() throws Exception {
        // Only a user id is set here; no full login is done.
        Util.setLoginUserId(mContext, 1);
        MagicMusicActivity activity = Robolectric.buildActivity(MagicMusicActivity.class).setup().get();
        // The slot is filled from inside the lambda, once the music fragment's list exists.
        final RecyclerView[] list = new RecyclerView[1];
        waitFor(() -> {
            // The fragments are scanned each poll because the OnlineMusicFragment and its adapter
            // appear asynchronously.
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof OnlineMusicFragment) {
                    list[0] = (RecyclerView) f.getView().findViewById(R.id.recycler_view);
                }
            }
            return list[0] != null && list[0].getAdapter() != null;
        });
        RecyclerView.Adapter adapter = list[0].getAdapter();
        // The row for position 0 is created and bound by hand, with a throwaway FrameLayout as
        // parent, so it exists whether or not the list has laid it out.
        RecyclerView.ViewHolder row = adapter.createViewHolder(new FrameLayout(activity), adapter.getItemViewType(0));
        adapter.bindViewHolder(row, 0);
        tap(row.itemView.findViewById(R.id.chooseitem_view));
        // Choosing a song opens a confirm dialog, and sure_text accepts it.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.sure_text));

        Touch.tap(activity.findViewById(R.id.bottom_view));
        TemplateActivity templates = next(activity, TemplateActivity.class);
        // By the time TemplateActivity has started, the chosen song has been written into this
        // file.
        File so = new File("/mnt/sdcard/9man/mcomics/recorder/temp/modifysoundarray.so");
        String written = new String(Files.readAllBytes(so.toPath()), "UTF-8");
        // The file is deleted after reading so it does not leak into other tests.
        so.delete();
        // musicfiles/sea.mp3 is the first online song, the one bound and chosen above.
        assertEquals("musicfiles/sea.mp3",
                new JSONObject(written).getJSONArray("datas").getJSONObject(0).getString("musicpath"));
        // 下一步是普通模板：分类“热门”下的模板
        waitFor(() -> templates.getSupportFragmentManager().getFragments() != null
                && templates.getSupportFragmentManager().getFragments().size() > 0);
        // The first fragment is the 热门 category of ordinary templates.
        assertEquals("[星空相册]", titles(templates.getSupportFragmentManager().getFragments().get(0).getView()).toString());
    }

    @Test
    public void templateListsShowTheServersTemplates() throws Exception {
        Util.setLoginUserId(mContext, 1);
        // 制作秀：视频模板
        DiyMainActivity main = Robolectric.buildActivity(DiyMainActivity.class).setup().get();
        // show_view opens the same TemplateActivity, but listing video templates.
        tap(main.findViewById(R.id.show_view));
        FragmentActivity show = next(main, TemplateActivity.class);
        waitFor(() -> show.getSupportFragmentManager().getFragments() != null
                && show.getSupportFragmentManager().getFragments().size() > 0);
        assertEquals("[动感相册]", titles(show.getSupportFragmentManager().getFragments().get(0).getView()).toString());

        // 高级编辑：全部高级模板，新的在前；换背景：同横竖屏的
        Activity high = Robolectric.buildActivity(com.norrorix.mv.store.a.diy.diyhigh.DiyHighSpectacleActivity.class)
                .setup().get();
        // Order matters here: the newer template must come first.
        assertEquals("[横屏派对, 竖屏风景]", titles(high.getWindow().getDecorView()).toString());
        // 没选模板就点下一步：提示先选模板
        Touch.tap(high.findViewById(R.id.bottom_view));
        assertEquals("请先选择模版（*^o^*）!",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
        // The extra type 1100 selects the background chooser, which lists only 竖屏风景.
        Activity bg = Robolectric.buildActivity(com.norrorix.mv.store.a.diy.diyhigh.DiyHighBGChooseOneActivity.class,
                new Intent().putExtra("type", 1100)).setup().get();
        assertEquals("[竖屏风景]", titles(bg.getWindow().getDecorView()).toString());

        // 素材编辑：场景页是多媒体模板，各页签有字
        Activity media = Robolectric.buildActivity(com.norrorix.mv.store.a.diy.media.MediaMainActivity.class).setup().get();
        assertEquals("[旅行日记]", titles(media.getWindow().getDecorView()).toString());
        assertEquals("场景", ((TextView) media.findViewById(R.id.scene_text)).getText().toString());
        assertEquals("音乐", ((TextView) media.findViewById(R.id.music_text)).getText().toString());
    }

    @Test
    public void templateWithNoReplaceableImageLoadsOnce() throws Exception {
        // 选了照片，模板唯一的场景（已取到本地）却没有可换的图：走完这个场景就算取好
        String dir = mTemp.newFolder("tpl").getAbsolutePath() + "/";
        // The scene has one item with iscanreplace 0, so there is nothing for the chosen photo to
        // replace.
        Files.write(new File(dir + "s1.so").toPath(),
                "{\"datas\":[{\"imagetext\":0,\"iscanreplace\":0,\"imagepath\":\"a.jpg\"}]}".getBytes("UTF-8"));
        // One recorded image path, ending in a comma, stands for the photo that was selected.
        DiyData.getIntance().insertStringData(mContext, "recorderImages", "recorder/temp/images1/p.jpg,");
        Comic comic = new Comic();
        comic.templateid = 7;
        comic.soCount = 1;
        comic.templateTimes = 5000;
        comic.templateTimesArrs = "5000,";
        // One default FatherSoInfo goes with the soCount of 1.
        comic.fatherList.add(new FatherSoInfo());
        final Comic[] done = new Comic[1];
        new GetChildThread(mContext, new TextEditCustomFilter() {
            public void getTextEditSuccess(Comic c) {
                done[0] = c;
            }

            public void getTextEditFail() {
            }
        }, comic, dir, 7, 0, 0, 0, null).start();
        // The success callback must have delivered the comic, with soCount still 1 for the single
        // scene.
        assertEquals(1, done[0].soCount);
    }

    /** 在模板界面第 page 个页签里点第一个模板，再点界面底部的下一步/确定（页签里的模板页也有个同 id 的 bottom_view，藏着） */
    private TemplateActivity chooseFirstTemplate(TemplateActivity templates, int page) throws Exception {
        // The slot is reassigned on each poll because the page's view may not exist yet.
        final GridView[] grid = new GridView[1];
        // getFragments().get(page) is the tab page, and the wait lasts until its grid has laid out
        // at least one cell.
        waitFor(() -> (grid[0] = (GridView) templates.getSupportFragmentManager().getFragments().get(page).getView()
                .findViewById(R.id.gridView)).getChildCount() > 0);
        Touch.tap(grid[0].getChildAt(0).findViewById(R.id.layout));
        // The first child of the content frame is the activity's own layout root.
        ViewGroup root = (ViewGroup) ((ViewGroup) templates.findViewById(android.R.id.content)).getChildAt(0);
        // The last child of that root is the visible bottom bar; picking it by position avoids an
        // id search, which could return the hidden bottom_view inside the tab page.
        Touch.tap(root.getChildAt(root.getChildCount() - 1));
        return templates;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void aChosenTemplateGoesOn() throws Exception {
        // 音乐之后的普通模板：“热门”下的星空相册要 200 魔币，要求购买
        loginXiaoming();
        // Page 0 is 热门, where the first template costs 200, so a purchase dialog appears instead
        // of moving on.
        chooseFirstTemplate(Robolectric.buildActivity(TemplateActivity.class).setup().get(), 0);
        TextView price = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message);
        assertTrue(price.getText().toString().endsWith("200"));
        // 制作秀的视频模板：取来模板的场景后去选照片，不到 8 张时下一步不往下走
        VideoPhotoMainActivity photos = next(chooseFirstTemplate(Robolectric.buildActivity(TemplateActivity.class,
                new Intent().putExtra("type", 1)).setup().get(), 0), VideoPhotoMainActivity.class);
        // No photos have been chosen, so the next step must refuse.
        Touch.tap(photos.findViewById(R.id.bottom_view));
        assertEquals("请至少选择8张照片", TestBackend.appMsg(photos));
    }

    @Test
    public void onlineBackgroundsListTheServersCategoriesAndImages() throws Exception {
        BgIntnetSActivity bg = Robolectric.buildActivity(BgIntnetSActivity.class).setup().get();
        final LinearLayout tabs = (LinearLayout) bg.findViewById(R.id.tab_view);
        // The two tabs are the server's two background categories.
        waitFor(() -> tabs.getChildCount() == 2);
        assertEquals("纯色", ((TextView) tabs.getChildAt(1).findViewById(R.id.tv)).getText().toString());
        // 第一类“风景”里竖屏（hvflag 0）的两张，新的在前；点一张记下它的相对路径，这个文件在服务器上
        final GridView grid = (GridView) bg.getSupportFragmentManager().getFragments().get(0).getView()
                .findViewById(R.id.gridView);
        // Waiting until item 1 is non-null means both portrait images have loaded.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItem(1) != null);
        // The adapter returns null past its data, so a null item 2 shows there are exactly two.
        assertTrue(grid.getAdapter().getItem(2) == null);
        assertEquals("远山", ((BgInfo) grid.getAdapter().getItem(0)).imgname);
        // Tapping a freshly inflated row stores its image name in the BGPHOTO XML.
        tap(grid.getAdapter().getView(0, null, grid));
        String picked = FileStorageXML.readXmlFile(mContext, "BGPHOTO", "bgphoto_url", "");
        assertEquals("hill.png", picked);
        // A 200 from the server for bgimg plus the stored name shows the path is a real server
        // file.
        assertEquals(200, status("jmcomicv2/moban/bgimg/" + picked));
    }

    @Test
    public void landscapeWorkListsAndPicksBackgrounds() throws Exception {
        // 横屏作品（hvflag 1）的一个场景
        File so = new File(Environment.getExternalStorageDirectory(), "9man/mcomics/recorder/temp/s0.so");
        so.getParentFile().mkdirs();
        Files.write(so.toPath(), "{\"hvflag\":1,\"datas\":[{\"bgface\":\"bg1.png\"}]}".getBytes("UTF-8"));
        ActivityController<BgPhotoMainActivity> main = Robolectric.buildActivity(BgPhotoMainActivity.class).setup();
        final GridView scenes = (GridView) main.get().findViewById(R.id.bg_photo_gv);
        // One child means the single scene in s0.so has been laid out.
        waitFor(() -> scenes.getChildCount() == 1);
        // An item click on scene 0 brings up the source dialog.
        scenes.performItemClick(scenes.getChildAt(0), 0, 0);
        // 选“网络图片”：在线背景里只有横屏的“晚霞”，点它
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.cancelbtn));
        BgIntnetSActivity online = next(main.get(), BgIntnetSActivity.class);
        final GridView grid = (GridView) online.getSupportFragmentManager().getFragments().get(0).getView()
                .findViewById(R.id.gridView);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItem(0) != null);
        assertEquals("晚霞", ((BgInfo) grid.getAdapter().getItem(0)).imgname);
        tap(grid.getAdapter().getView(0, null, grid));
        // Only after the main screen is stopped and restarted, as when returning from the online
        // screen, does s0.so contain the picked bgimg.
        main.stop().restart();
        assertTrue(new String(Files.readAllBytes(so.toPath()), "UTF-8").contains("\"bgimg\":\"sunset.png\""));

        // 旧的在线背景页同样列出并选中它
        FileStorageXML.saveXmlFile(mContext, "BGPHOTO", "bgphoto_url", "");
        BgIntnetActivity old = Robolectric.buildActivity(BgIntnetActivity.class).setup().get();
        final GridView oldGrid = (GridView) old.findViewById(R.id.bg_intnet_gv);
        // Two cells are laid out, and position 0 is the one picked.
        waitFor(() -> oldGrid.getChildCount() == 2);
        oldGrid.performItemClick(oldGrid.getChildAt(0), 0, 0);
        assertEquals("sunset.png", FileStorageXML.readXmlFile(mContext, "BGPHOTO", "bgphoto_url", ""));
    }
}

/*
 * Tests for the quick-template screen. It loads template categories from the test backend held in
 * mBackend and fills a chosen template with the photos passed in the intent under "mImageInfos".
 * The first test restarts the backend on a copy of the sample data whose template list is empty.
 * The second prepares a login, a chapter source and a chapter directory, then picks the first
 * template of the visible SceneFragment. It follows the operate button to DiyUploadFastActivity
 * and checks the chapter JSON in memory and the s0.so file on disk.
 */
package com.norrorix.mv.store.a.diy;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.DiyInfo;
import com.norrorix.mv.store.bean.ImageInfo;
import com.norrorix.mv.store.fragment.diy.SceneFragment;
import com.norrorix.mv.store.utils.Util;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DiyFastTemplateActivityTest extends DiyTestBase {

    @Test
    public void anEmptyTemplateListLeavesTheScreenOpen() throws Exception {
        // 服务器上还没有模板分类
        JSONObject data = new JSONObject(new String(Files.readAllBytes(new File("stubs/backend/sample-data.json").toPath()),
                "UTF-8"));
        // Only the normaltemplatedicts array is emptied; the rest of the sample data stays as it
        // is.
        data.put("normaltemplatedicts", new JSONArray());
        File empty = mTemp.newFile("no-templates.json");
        Files.write(empty.toPath(), data.toString().getBytes("UTF-8"));
        // The old server is stopped before a new one is started on the edited file. Port 0 is
        // passed and the real port is read back with getPort. http.proxyPort is updated so the
        // app's requests reach the new server.
        mBackend.stop();
        mBackend = BackendServer.start(empty, 0);
        System.setProperty("http.proxyPort", String.valueOf(mBackend.getPort()));

        final DiyFastTemplateActivity activity = Robolectric.buildActivity(DiyFastTemplateActivity.class,
                new Intent().putExtra("mFromType", 1).putExtra("mImageInfos", new ArrayList<ImageInfo>())).setup().get();
        // The load view going GONE marks the end of the fetch. With no categories, no tab is added
        // and the screen must stay open.
        waitFor(() -> activity.findViewById(R.id.load_view).getVisibility() == View.GONE);
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.tab_view)).getChildCount());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void chosenTemplateIsFilledWithThePhotosInTurn() throws Exception {
        Util.setLoginUserId(mContext, 1);
        // Login, chapter source, chapter number and then its directory are all set before the
        // activity starts, because the chosen template is written into this chapter.
        DiyInfo.setmChapterFrom(mContext, 0);
        DiyInfo.setmChapter(mContext, Util.getDraftNum(mContext));
        DiyInfo.setmAllPath_DirCreate(mContext, 3, 0, DiyInfo.getmChapter(mContext));
        ArrayList<ImageInfo> photos = new ArrayList<ImageInfo>();
        // Each photo carries its own text, "文字" plus its file name, so a text found in the output
        // shows which slot the photo landed in.
        for (String name : new String[]{"a1.jpg", "a2.jpg", "a3.jpg"}) {
            ImageInfo photo = new ImageInfo();
            photo.mFileName = name;
            photo.mContent = "文字" + name;
            photos.add(photo);
        }
        Intent intent = new Intent().putExtra("mFromType", 1).putExtra("mImageInfos", photos);
        final DiyFastTemplateActivity activity = Robolectric.buildActivity(DiyFastTemplateActivity.class, intent)
                .setup().get();
        final GridView[] grid = new GridView[1];
        waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                // Only the fragment that is user-visible and already has a view is taken, since
                // the pager can hold more than one SceneFragment.
                if (f instanceof SceneFragment && f.getUserVisibleHint() && f.getView() != null) {
                    grid[0] = (GridView) f.getView().findViewById(R.id.gridView);
                }
            }
            return grid[0] != null && grid[0].getAdapter() != null && grid[0].getAdapter().getCount() > 0;
        });
        Thread.sleep(400);
        // The first cell is built from the adapter and its layout is clicked, which selects the
        // first template. The later assertions show it is the "seaside" one.
        grid[0].getAdapter().getView(0, null, grid[0]).findViewById(R.id.layout).performClick();
        Thread.sleep(400);
        activity.findViewById(R.id.operate_view).performClick();
        // The next screen starts asynchronously, so the test waits until a started intent is
        // recorded.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(DiyUploadFastActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("seaside", DiyInfo.getmChapterJson().getString("templateindex"));
        // 模板有 2 个场景，每个 2 个可替换位：3 张照片依次填入，第 4 位从头再用
        JSONArray scenes = DiyInfo.getmChapterJson().getJSONArray("datas").getJSONObject(0).getJSONArray("udatas");
        assertEquals(2, scenes.length());
        // Trace: 3 photos fill 4 slots in turn. Scene 1 gets a1, a2 and scene 2 gets a3, then a1
        // again. So scene 2's imgdatas are a3 then a1.
        assertEquals("a3.jpg", scenes.getJSONObject(1).getJSONArray("imgdatas").getJSONObject(0).getString("img"));
        assertEquals("a1.jpg", scenes.getJSONObject(1).getJSONArray("imgdatas").getJSONObject(1).getString("img"));
        assertEquals("bg2.jpg", scenes.getJSONObject(1).getString("bg"));
        // 每张照片的文字随照片写进作品文件 s0.so
        assertEquals("文字a3.jpg", new JSONObject(new String(Files.readAllBytes(new File(DiyInfo.getSoPath(mContext))
                .toPath()), "UTF-8")).getJSONArray("datas").getJSONObject(0).getJSONArray("udatas").getJSONObject(1)
                .getJSONArray("imgdatas").getJSONObject(0).getString("content"));
    }
}

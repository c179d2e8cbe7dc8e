/*
 * Robolectric tests of the cloud albums: personal and group album lists, an album's photos,
 * creating an album, deleting a photo, changing a group photo's caption, and picking cloud photos
 * into a draft. names binds every adapter row to read album names. photos and cell read laid-out
 * grid cells by the file name at the end of each cover image tag. open clicks an album row and
 * builds the next activity from the intent it started. Results are checked on screen and against
 * the backend's json routes, read through post.
 */
package com.norrorix.mv.store.a.diy;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.Touch;
import com.norrorix.mv.store.bean.DiyInfo;
import com.norrorix.mv.store.bean.GroupPhotoInfo;
import com.norrorix.mv.store.bean.TemplateInfo;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.json.JsonDataUtil;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 云相册：个人和社团的相册分类，相册里的照片，新建相册，删照片，社团照片只有上传者能改描述 */
@RunWith(RobolectricTestRunner.class)
public class DiyMyPhotoActivityTest extends DiyTestBase {

    /** 相册分类列表加载完后各行的名称 */
    private List<String> names(Activity activity) throws Exception {
        // Binds every adapter position into a fresh holder instead of reading laid-out children,
        // so rows not on screen are counted too. Rows without name_text are skipped.
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter() != null);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            TextView name = (TextView) row.itemView.findViewById(R.id.name_text);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    @Test
    public void cloudAlbumsListTheServersAlbumTypes() throws Exception {
        Util.setLoginUserId(mContext, 1);
        // The two personal album types the backend returns for user 1, in its order.
        assertEquals("[家人, 旅行]", names(Robolectric.buildActivity(DiyMyPhotoActivity.class).setup().get()).toString());
        Intent group = new Intent().putExtra("mGroupId", 1);
        assertEquals("[毕业照]", names(Robolectric.buildActivity(DiyGroupPhotoActivity.class, group).setup().get())
                .toString());

        // 社团作品选图：本地、空间、群相册三组
        DiyInfo.setmChapterFrom(mContext, 1);
        DiyImageCategoryActivity category = Robolectric.buildActivity(DiyImageCategoryActivity.class, group).setup().get();
        final ExpandableListView groups = (ExpandableListView) category.findViewById(R.id.exlist_view);
        waitFor(() -> groups.getExpandableListAdapter() != null);
        ExpandableListAdapter adapter = groups.getExpandableListAdapter();
        // getChild(group, child): group 1 holds the two personal albums and group 2 the group's
        // album.
        assertEquals("家人", ((GroupPhotoInfo) adapter.getChild(1, 0)).mName);
        assertEquals("旅行", ((GroupPhotoInfo) adapter.getChild(1, 1)).mName);
        assertEquals("毕业照", ((GroupPhotoInfo) adapter.getChild(2, 0)).mName);

        // 选图时打开空间的相册“旅行”，列出其中的照片
        travelPhotos(category);
    }

    /** 在选图分类里点空间的相册“旅行”（第 1 组第 2 项），等它的两张照片列出来 */
    private DiyImageShowActivity travelPhotos(DiyImageCategoryActivity category) throws Exception {
        final ExpandableListView groups = (ExpandableListView) category.findViewById(R.id.exlist_view);
        waitFor(() -> groups.getExpandableListAdapter() != null);
        // getChildView builds the row for group 1, child 1 (旅行) without adding it to the list.
        // Clicking its item_view starts DiyImageShowActivity, which is built from the next started
        // intent.
        groups.getExpandableListAdapter().getChildView(1, 1, false, null, groups).findViewById(R.id.item_view).performClick();
        DiyImageShowActivity show = Robolectric.buildActivity(DiyImageShowActivity.class,
                shadowOf(category).getNextStartedActivity()).setup().get();
        final RecyclerView grid = (RecyclerView) show.findViewById(R.id.recycler_view);
        // photos reads only laid-out cells, so this waits until both cells are drawn in server
        // order.
        waitFor(() -> photos(grid).equals(Arrays.asList("cover1.png", "cover3.png")));
        return show;
    }

    /** 从选图分类打开“旅行”，两张都选上，点确定 */
    private DiyImageShowActivity pickTravelPhotos() throws Exception {
        // clearImageList empties the shared selection first, so photos picked in an earlier call
        // or test do not add to the two chosen here.
        DiyInfo.clearImageList();
        DiyImageShowActivity show = travelPhotos(Robolectric.buildActivity(DiyImageCategoryActivity.class).setup().get());
        RecyclerView grid = (RecyclerView) show.findViewById(R.id.recycler_view);
        cell(grid, "cover1.png").findViewById(R.id.item_view).performClick();
        cell(grid, "cover3.png").findViewById(R.id.item_view).performClick();
        Thread.sleep(340);
        show.findViewById(R.id.operate_view).performClick();
        return show;
    }

    @Test
    public void chosenCloudPhotosReachTheUploadScreenAndTheChapterEditor() throws Exception {
        newDraft();
        // 快速制作：选好的两张到排列界面（加上表尾的“+”）
        DiyInfo.setmSwitchType(mContext, 9);
        DiyImageShowActivity show = pickTravelPhotos();
        waitFor(() -> shadowOf(show).peekNextStartedActivity() != null);
        DiyUploadImageActivity arrange = Robolectric.buildActivity(DiyUploadImageActivity.class,
                parcelled(shadowOf(show).getNextStartedActivity())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Three cells: the two picked photos plus the trailing + cell.
        assertEquals(3, ((RecyclerView) arrange.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        arrange.finish();

        // 新章节（已有标题那一组）：选好的两张放进该组新加的场景
        DiyInfo.setmSwitchType(mContext, 6);
        DiyInfo.setmIsFirstCreate(mContext, false);
        // A chapter json with one group titled 毕业. The loop below sums imgdatas over all udatas
        // scenes of that group, which must total 2.
        DiyInfo.setmChapterJson(JsonDataUtil.getIntance().jsonCreateGroupObject(1, new ArrayList<TemplateInfo>(), null,
                JsonDataUtil.getIntance().jsonCreateSoObject(0, "毕业", 3, 0, 0, "", "")));
        // pickTravelPhotos() runs once, when the method reference is created. Only isFinishing on
        // the screen it returns is polled.
        waitFor(pickTravelPhotos()::isFinishing);
        JSONArray scenes = DiyInfo.getmChapterJson().getJSONArray("datas").getJSONObject(0).getJSONArray("udatas");
        int images = 0;
        for (int i = 0; i < scenes.length(); i++) {
            images += scenes.getJSONObject(i).getJSONArray("imgdatas").length();
        }
        assertEquals(2, images);
    }

    @Test
    public void aCloudPhotoPickedAsTheNewBackgroundIsTaken() throws Exception {
        newDraft();
        // 编辑界面“更换背景”：在空间的相册“旅行”里点一张，再点确定
        DiyInfo.setmSwitchType(mContext, 91);
        DiyInfo.setmIsFirstCreate(mContext, false);
        DiyInfo.clearImageList();
        DiyImageShowActivity show = travelPhotos(Robolectric.buildActivity(DiyImageCategoryActivity.class).setup().get());
        RecyclerView grid = (RecyclerView) show.findViewById(R.id.recycler_view);
        Touch.tap(cell(grid, "cover1.png").findViewById(R.id.item_view));
        Touch.tap(show.findViewById(R.id.operate_view));
        // 选的那张存进作品的图片目录，界面关上
        waitFor(show::isFinishing);
        // The picked photo gets a non-empty file name, and the file of that name in the draft's
        // image folder from DiyInfo.getmImgPath has content.
        assertFalse(DiyInfo.getmImageList().get(0).mFileName.isEmpty());
        assertTrue(new File(DiyInfo.getmImgPath(mContext) + DiyInfo.getmImageList().get(0).mFileName).length() > 0);
    }

    /** 照片格里各张照片的文件名（照片格的 tag 是照片地址），按显示的次序 */
    private static List<String> photos(RecyclerView grid) {
        // Keeps the text after the last slash of each tag. Cells without a tagged cover_img are
        // skipped. The list is empty until the grid has laid out children.
        List<String> files = new ArrayList<String>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cover = grid.getChildAt(i).findViewById(R.id.cover_img);
            if (cover != null && cover.getTag() != null) {
                String path = cover.getTag().toString();
                files.add(path.substring(path.lastIndexOf('/') + 1));
            }
        }
        return files;
    }

    /** 照片格里文件名为 file 的那一格 */
    private static View cell(RecyclerView grid, String file) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cover = grid.getChildAt(i).findViewById(R.id.cover_img);
            // Matching on "/" + file stops a longer name that merely ends with file from matching.
            // Returns null when no laid-out cell matches.
            if (cover != null && cover.getTag() != null && cover.getTag().toString().endsWith("/" + file)) {
                return grid.getChildAt(i);
            }
        }
        return null;
    }

    /** 在相册分类列表里点名为 name 的一行，打开它的照片列表 */
    private DiyMyPhotoListActivity open(Activity albums, String name) throws Exception {
        // names is called first to wait for the adapter. Every laid-out row whose text equals name
        // is clicked.
        names(albums);
        RecyclerView list = (RecyclerView) albums.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.name_text);
            if (text != null && name.equals(text.getText().toString())) {
                Thread.sleep(340);
                list.getChildAt(i).findViewById(R.id.item_view).performClick();
            }
        }
        return Robolectric.buildActivity(DiyMyPhotoListActivity.class, shadowOf(albums).getNextStartedActivity()).setup().get();
    }

    private static JSONArray post(String route, String query) throws Exception {
        // Sends a GET to the jmtravel/json route with the given query. It reads the whole response
        // body with \A and returns its data array.
        return new org.json.JSONObject(new Scanner(new URL("http://api.example:8080/jmtravel/json/" + route + "?" + query)
                .openStream(), "UTF-8").useDelimiter("\\A").next()).getJSONArray("data");
    }

    @Test
    public void aCloudAlbumListsItsPhotosAndDeletingOneRemovesIt() throws Exception {
        Util.setLoginUserId(mContext, 1);
        DiyInfo.clearImageList();
        final DiyMyPhotoListActivity album = open(Robolectric.buildActivity(DiyMyPhotoActivity.class).setup().get(), "旅行");
        final RecyclerView grid = (RecyclerView) album.findViewById(R.id.recycler_view);
        waitFor(() -> photos(grid).equals(Arrays.asList("cover1.png", "cover3.png")));

        // 管理：选中第一张，删除
        Thread.sleep(340);
        // operate_view opens the photo edit screen, which is built from the intent the album
        // started.
        album.findViewById(R.id.operate_view).performClick();
        DiyPhotoEditActivity edit = Robolectric.buildActivity(DiyPhotoEditActivity.class,
                shadowOf(album).getNextStartedActivity()).setup().get();
        final RecyclerView choose = (RecyclerView) edit.findViewById(R.id.recycler_view);
        waitFor(() -> photos(choose).size() == 2);
        cell(choose, "cover1.png").findViewById(R.id.item_view).performClick();
        Thread.sleep(340);
        edit.findViewById(R.id.second_btn).performClick();
        // The deletion must reach both the album grid, which drops cover1.png, and the server,
        // whose type 1 list for user 1 then holds one image.
        waitFor(() -> edit.isFinishing() && photos(grid).equals(Arrays.asList("cover3.png")));
        assertEquals(1, post("queryuserimgsbytype", "loginuserid=1&type=1").length());
    }

    @Test
    public void anAlbumWhoseFirstPageFailedLoadsOnATapOfReload() throws Exception {
        Util.setLoginUserId(mContext, 1);
        GroupPhotoInfo travel = new GroupPhotoInfo();
        travel.mName = "旅行";
        travel.mGroupTypeId = 1;
        // 没有网：第一页取不到，只显示“重新加载”
        mBackend.stop();
        DiyMyPhotoListActivity album = Robolectric.buildActivity(DiyMyPhotoListActivity.class,
                new Intent().putExtra("groupPhotoInfo", travel)).setup().get();
        final View reload = album.findViewById(R.id.reload_img);
        waitFor(reload::isShown);
        // 网又通了，点“重新加载”
        mBackend = BackendServer.start(new File("stubs/backend/sample-data.json"), 0);
        // The new server's port comes from getPort, so http.proxyPort is updated to send the
        // retried request to it.
        System.setProperty("http.proxyPort", String.valueOf(mBackend.getPort()));
        Touch.tap(reload);
        final RecyclerView grid = (RecyclerView) album.findViewById(R.id.recycler_view);
        waitFor(() -> photos(grid).equals(Arrays.asList("cover1.png", "cover3.png")));
    }

    @Test
    public void creatingAnAlbumAddsIt() throws Exception {
        Util.setLoginUserId(mContext, 1);
        DiyMyPhotoActivity albums = Robolectric.buildActivity(DiyMyPhotoActivity.class).setup().get();
        names(albums);
        Thread.sleep(340);
        albums.findViewById(R.id.operate_view).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.message_edit)).setText("宠物");
        ShadowDialog.getLatestDialog().findViewById(R.id.create_text).performClick();
        // names rebinds all rows on each poll, so the new album is seen as soon as the list is
        // refreshed.
        waitFor(() -> names(albums).contains("宠物"));
        // The created album is first in the server's list of album types for user 1.
        assertEquals("宠物", post("queryuserimgtypes", "loginuserid=1").getJSONObject(0).getString("fd_name"));
    }

    @Test
    public void aGroupAlbumListsItsPhotosAndOnlyTheUploaderChangesACaption() throws Exception {
        Util.setLoginUserId(mContext, 1);
        Activity albums = Robolectric.buildActivity(DiyGroupPhotoActivity.class, new Intent().putExtra("mGroupId", 1)).setup().get();
        final DiyMyPhotoListActivity album = open(albums, "毕业照");
        final RecyclerView grid = (RecyclerView) album.findViewById(R.id.recycler_view);
        waitFor(() -> photos(grid).equals(Arrays.asList("class1.png", "class2.png")));

        cell(grid, "class1.png").findViewById(R.id.cover_img).performClick();
        ImageListDetailActivity detail = Robolectric.buildActivity(ImageListDetailActivity.class,
                shadowOf(album).getNextStartedActivity()).setup().get();
        // picture_iv_index shows the caption stored for class1.png.
        assertEquals("毕业典礼", ((TextView) detail.findViewById(R.id.picture_iv_index)).getText().toString());
        Thread.sleep(340);
        detail.findViewById(R.id.show_view).performClick();
        final EditText edit = (EditText) detail.findViewById(R.id.comment_edit);
        // Waits until the edit box is visible and show_view has a height, which shows the layout
        // has run.
        waitFor(() -> edit.isShown() && detail.findViewById(R.id.show_view).getHeight() > 0);
        edit.setText("毕业那天");
        // Enter submits the caption. The first group photo's fd_content on the server is polled
        // until it holds the new text.
        detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> "毕业那天".equals(post("querygroupuserimgsbytype", "groupid=1&type=1").getJSONObject(0)
                .getString("fd_content")));
        // 小红传的那张：点了也没有改描述的框
        ((android.support.v4.view.ViewPager) detail.findViewById(R.id.photo_vp)).setCurrentItem(1);
        Thread.sleep(340);
        detail.findViewById(R.id.show_view).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(edit.isShown());
    }
}

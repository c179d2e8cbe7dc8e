/*
 * Exercises ImageShowActivity, the album screen, from picking a photo to starting the next screen.
 * album() writes one green PNG into a temporary DCIM folder and registers it with
 * TestMediaProvider under the "media" authority. pickFirstPhoto() then opens that folder, taps the
 * first photo cell and presses the confirm view. Each test first sets the DiyInfo switch type and
 * image limits, which decide where the copy is written and which mFromType the upload screen
 * receives. The last test recreates the activity to check that the grid is not added twice.
 */
package com.norrorix.mv.store.a.diy;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.DiyInfo;
import com.norrorix.mv.store.utils.PathControlUtil;
import com.norrorix.mv.store.utils.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageShowActivityTest extends DiyTestBase {

    /** 相册文件夹里放一张照片，登记到媒体库 */
    private File album() throws Exception {
        // The folder name becomes the bucket name that the provider reports for the photo.
        File dir = mTemp.newFolder("DCIM", "春游");
        File photo = new File(dir, "p1.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        FileOutputStream out = new FileOutputStream(photo);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // IMAGES is static and shared across tests, so it is cleared first to keep photos from
        // earlier tests out of the query.
        TestMediaProvider.IMAGES.clear();
        TestMediaProvider.IMAGES.add(photo);
        Robolectric.setupContentProvider(TestMediaProvider.class, "media");
        return dir;
    }

    /** 打开相册，点第一张照片，再点“确定” */
    private ImageShowActivity pickFirstPhoto(File dir) throws Exception {
        Intent intent = new Intent().putExtra("dirPath", dir.getAbsolutePath());
        ImageShowActivity activity = Robolectric.buildActivity(ImageShowActivity.class, intent).setup().get();
        final GridView grid = (GridView) activity.findViewById(R.id.grid_view);
        // The grid adapter is set only after the media query completes, so the test polls for it.
        waitFor(() -> grid.getAdapter() != null);
        ListAdapter cells = grid.getAdapter();
        View photo = null;
        // The loop scans cells until one has an item_view and stops at the first match.
        for (int i = 0; photo == null && i < cells.getCount(); i++) {
            photo = cells.getView(i, null, grid).findViewById(R.id.item_view);
        }
        Thread.sleep(400);
        photo.performClick();
        // Picking adds the photo to the shared DiyInfo list immediately, so a size of 1 confirms
        // the tap registered before the confirm click.
        assertEquals(1, DiyInfo.getmImageList().size());
        Thread.sleep(400);
        activity.findViewById(R.id.operate_view).performClick();
        return activity;
    }

    @Test
    public void quickMvCopiesPickedPhotosIntoTheDraftAndArrangesThem() throws Exception {
        // 与“我的制作 - 快速制作”相同的准备
        DiyInfo.setmSwitchType(mContext, 9);
        // The chapter comes from Util.getDraftNum and is passed to setmAllPath_DirCreate, so
        // getmImgPath at the end refers to this chapter's folder.
        DiyInfo.setmChapter(mContext, Util.getDraftNum(mContext));
        DiyInfo.setmAllPath_DirCreate(mContext, 3, 0, DiyInfo.getmChapter(mContext));
        DiyInfo.setmImgCanAddNum(100);
        DiyInfo.setmImgMaxNum(100);
        DiyInfo.setmAllImageCount(3, 0);
        DiyInfo.clearImageList();

        final ImageShowActivity activity = pickFirstPhoto(album());
        // The activity finishes after starting the next screen; waiting on isFinishing makes sure
        // the copy and the start intent both exist before they are checked.
        waitFor(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DiyUploadImageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("mFromType", -1));
        // Exactly one file in the image folder shows the photo was copied. The next check compares
        // mMd5Path with the folder path joined directly to the file name, so getmImgPath must
        // already end with a separator.
        File[] copies = new File(DiyInfo.getmImgPath(mContext)).listFiles();
        assertEquals(1, copies.length);
        assertEquals(DiyInfo.getmImgPath(mContext) + copies[0].getName(), DiyInfo.getmImageList().get(0).mMd5Path);

        ActivityController<DiyUploadImageActivity> arrange = Robolectric.buildActivity(DiyUploadImageActivity.class,
                parcelled(next)).setup();
        // Draining the main looper lets posted adapter updates run before the rows are counted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // 一张照片加上表尾的“+”
        assertEquals(2, ((RecyclerView) arrange.get().findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        arrange.get().finish();
    }

    @Test
    public void groupPhotosPickedForAnotherPartGoToTheDynamicFolderAndUploadScreen() throws Exception {
        // 群相册“继续添加”：switchType 13
        DiyInfo.setmSwitchType(mContext, 13);
        DiyInfo.setmImgCanAddNum(9);
        DiyInfo.setmImgMaxNum(9);
        DiyInfo.setmAllImageCount(3, 0);
        DiyInfo.clearImageList();

        final ImageShowActivity activity = pickFirstPhoto(album());
        waitFor(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DiyUploadImageActivity.class.getName(), next.getComponent().getClassName());
        // mFromType is 0 here but 1 in the quick-MV flow, which tells DiyUploadImageActivity which
        // entry it came from.
        assertEquals(0, next.getIntExtra("mFromType", -1));
        // In this flow the copy goes into PathControlUtil's dynamic folder instead of getmImgPath;
        // the expected path is that folder followed by the only file name it lists.
        assertEquals(PathControlUtil.getmDynamicPath(mContext) + new File(PathControlUtil.getmDynamicPath(mContext))
                .list()[0], DiyInfo.getmImageList().get(0).mMd5Path);
    }

    @Test
    public void turningThePhoneKeepsOneAlbumGrid() throws Exception {
        DiyInfo.setmSwitchType(mContext, 9);
        Intent intent = new Intent().putExtra("dirPath", album().getAbsolutePath());
        ActivityController<ImageShowActivity> album = Robolectric.buildActivity(ImageShowActivity.class, intent).setup();
        Thread.sleep(5); // 转屏不在同一毫秒内
        album.recreate();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // One child in content_view after recreate shows the grid view was not added a second
        // time.
        assertEquals(1, ((ViewGroup) album.get().findViewById(R.id.content_view)).getChildCount());
    }
}

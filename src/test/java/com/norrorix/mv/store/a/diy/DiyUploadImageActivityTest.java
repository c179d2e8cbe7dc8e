/*
 * Checks that captions typed per photo on the local photo detail screen reach the intent that
 * DiyUploadImageActivity sends on. The arrange screen starts with two photos and opens
 * ImageListDetailLocalActivity from a photo cell's dialog. The detail screen is built from a
 * parcelled copy of that intent, so it holds its own list and cannot change the arrange screen's
 * photo objects directly. After the detail screen closes, the arrange screen's next intent must
 * still carry both captions in order.
 */
package com.norrorix.mv.store.a.diy;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.ImageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DiyUploadImageActivityTest extends DiyTestBase {

    @Test
    public void textsTypedForEachPhotoGoOnToTheTemplateScreen() throws Exception {
        ArrayList<ImageInfo> photos = new ArrayList<ImageInfo>();
        for (String name : new String[]{"a1.jpg", "a2.jpg"}) {
            ImageInfo photo = new ImageInfo();
            photo.mFileName = name;
            // The paths point into the temporary folder, but no file is written there.
            photo.mMd5Path = mTemp.getRoot() + "/" + name;
            photos.add(photo);
        }
        DiyUploadImageActivity arrange = Robolectric.buildActivity(DiyUploadImageActivity.class,
                new Intent().putExtra("mFromType", 1).putExtra("mImageList", photos)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // 点第一张照片，在弹出的选项里选“文字”
        RecyclerView.Adapter cells = ((RecyclerView) arrange.findViewById(R.id.recycler_view)).getAdapter();
        // A holder for position 0 is created and bound through the adapter by hand, so the tapped
        // cell is bound the way the adapter itself binds it.
        RecyclerView.ViewHolder cell = cells.createViewHolder((RecyclerView) arrange.findViewById(R.id.recycler_view),
                cells.getItemViewType(0));
        cells.bindViewHolder(cell, 0);
        Thread.sleep(340);
        cell.itemView.findViewById(R.id.photo_img).performClick();
        Thread.sleep(340);
        ShadowDialog.getLatestDialog().findViewById(R.id.content_btn).performClick();

        ImageListDetailLocalActivity detail = Robolectric.buildActivity(ImageListDetailLocalActivity.class,
                parcelled(shadowOf(arrange).getNextStartedActivity())).setup().get();
        EditText text = (EditText) detail.findViewById(R.id.context_edit);
        // One EditText serves every page: the first caption is typed on page 0, and the second
        // after switching to page 1.
        text.setText("日出");
        ((ViewPager) detail.findViewById(R.id.photo_vp)).setCurrentItem(1);
        text.setText("日落");
        // The detail screen is closed before the arrange screen goes on.
        detail.finish();

        Thread.sleep(340);
        arrange.findViewById(R.id.operate_view).performClick();
        @SuppressWarnings("unchecked")
        ArrayList<ImageInfo> sent = (ArrayList<ImageInfo>) shadowOf(arrange).getNextStartedActivity()
                .getSerializableExtra("mImageInfos");
        assertEquals("日出", sent.get(0).mContent);
        assertEquals("日落", sent.get(1).mContent);
        // 关掉它，别的测试里选照片时不会把照片加给这个界面
        arrange.finish();
    }
}

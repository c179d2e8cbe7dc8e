/*
 * Writes a one-scene draft to local storage, then opens ChooseImageToEditActivity with mFromType 1
 * and checks the crop markers on the listed photos. The chapter JSON is a group object that holds
 * the scene's TemplateInfo. Util.writeSoToLocal must run before the activity is built, as the
 * screen is only opened once the draft has been written.
 */
package com.norrorix.mv.store.a.diy;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.DiyInfo;
import com.norrorix.mv.store.bean.TemplateInfo;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.json.JsonDataUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** 单张编辑（照片编辑页进入）：本机没有场景的模板时先下载，列出模板里可换的照片，要裁剪的带标记 */
@RunWith(RobolectricTestRunner.class)
public class ChooseImageToEditActivityTest extends DiyTestBase {

    @Test
    public void theScenesPhotosAreListedFromItsDownloadedTemplate() throws Exception {
        newDraft();
        TemplateInfo scene = new TemplateInfo();
        // The category and file name tie the scene to template seaside_1.so. The two names in
        // mImageInfos decide how many rows appear; which rows need cropping comes from that
        // template.
        scene.mCategoryType = 1;
        scene.mFilename = "seaside_1.so";
        scene.mImageInfos = new ArrayList<String>(Arrays.asList("a.jpg", "b.jpg"));
        DiyInfo.setmChapterJson(JsonDataUtil.getIntance().jsonCreateGroupObject(1, new ArrayList<TemplateInfo>(
                Arrays.asList(scene)), null, JsonDataUtil.getIntance().jsonCreateSoObject(0, "旅行", 1, 0, 0, "", "")));
        // 照片编辑页打开它之前把草稿写到本地
        Util.writeSoToLocal(mContext);
        ChooseImageToEditActivity choose = Robolectric.buildActivity(ChooseImageToEditActivity.class,
                new Intent(mContext, ChooseImageToEditActivity.class).putExtra("mFromType", 1)).setup().get();

        final RecyclerView photos = (RecyclerView) choose.findViewById(R.id.recycler_view);
        // Waiting for exactly two child rows (a.jpg, b.jpg) also waits out the template being
        // fetched.
        waitFor(() -> photos.getChildCount() == 2);
        // seaside_1.so 的第一张可换照片要裁剪，第二张不要
        assertEquals(View.VISIBLE, photos.getChildAt(0).findViewById(R.id.crop_img).getVisibility());
        assertEquals(View.GONE, photos.getChildAt(1).findViewById(R.id.crop_img).getVisibility());
    }
}

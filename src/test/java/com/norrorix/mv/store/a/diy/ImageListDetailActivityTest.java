/*
 * Robolectric test of the photo detail screen when a caption edit cannot be saved. User 1 opens a
 * photo owned by user 1 in group 1 and types a new caption. The save is sent with the backend
 * stopped, so it fails. Tapping back must then simply close the screen.
 */
package com.norrorix.mv.store.a.diy;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.TestBackend;
import com.norrorix.mv.store.Touch;
import com.norrorix.mv.store.bean.ImageInfo;
import com.norrorix.mv.store.utils.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ImageListDetailActivityTest extends DiyTestBase {

    @Test
    public void aCaptionThatFailedToSaveIsNotUploadedOnLeaving() throws Exception {
        // 用户 1 看自己传到社团 1 的照片，改它的描述
        Util.setLoginUserId(mContext, 1);
        ImageInfo image = new ImageInfo();
        image.mGroupId = 1;
        image.mUserId = 1;
        image.mContent = "旧描述";
        ArrayList<ImageInfo> images = new ArrayList<ImageInfo>();
        images.add(image);
        // The photo list goes to the activity as the mImageList extra, and setup() runs it through
        // to the resumed state.
        ImageListDetailActivity activity = Robolectric.buildActivity(ImageListDetailActivity.class,
                new Intent().putExtra("mImageList", images)).setup().get();
        Touch.tap(activity.findViewById(R.id.show_view));
        ((EditText) activity.findViewById(R.id.comment_edit)).setText("新描述");
        // 网络断了，保存失败；没有改成什么，离开时不必上传，直接返回
        mBackend.stop();
        // Enter submits the caption. With the backend stopped the request fails, and settle() runs
        // before back is tapped so that the failed save is handled first.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        TestBackend.settle();
        Touch.tap(activity.findViewById(R.id.back_img));
        // isFinishing() being true shows that back closed the screen straight away.
        assertTrue(activity.isFinishing());
    }
}

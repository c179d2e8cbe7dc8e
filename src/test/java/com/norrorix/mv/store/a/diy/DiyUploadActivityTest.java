/*
 * Drives the regular upload screen for a chapter whose only group names a recorded voice file.
 * Upload is refused until a cover is picked through DiyChooseCoverActivity. Once the picked cover
 * comes back as an activity result, the upload runs until the draft directory is deleted. The stub
 * must then hold both the voice file under user 1's file folder and the new work package.
 */
package com.norrorix.mv.store.a.diy;

import android.app.Activity;
import android.content.Intent;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.TestBackend;
import com.norrorix.mv.store.Touch;
import com.norrorix.mv.store.bean.DiyInfo;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.json.JsonDataUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DiyUploadActivityTest extends DiyTestBase {

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void chapterWithARecordedVoiceUploadsTheVoice() throws Exception {
        newDraft();
        // 录音存在草稿的 voices 目录，组的 record 记着它的名字
        new File(DiyInfo.getmVoicePath(mContext)).mkdirs();
        Files.write(new File(DiyInfo.getmVoicePath(mContext), "c4ca4238.amr").toPath(), new byte[]{7, 8, 9});
        JSONObject chapter = JsonDataUtil.getIntance().jsonCreateSoObject(0, "毕业", 0, 0, 0, "", "");
        chapter.put("info", "十年").put("datas", new JSONArray("[{gtype:1,record:'c4ca4238.amr',udatas:[]}]"));
        DiyInfo.setmChapterJson(chapter);
        final DiyUploadActivity activity = Robolectric.buildActivity(DiyUploadActivity.class).setup().get();
        // 还没有封面：不上传；点封面处去选封面，选回 a1.jpg
        Touch.tap(activity.findViewById(R.id.upload_btn));
        // The first tap is refused because the chapter has no cover yet.
        assertEquals("请选择封面", TestBackend.appMsg(activity));
        Touch.tap(activity.findViewById(R.id.choosecover_img));
        Intent choose = shadowOf(activity).getNextStartedActivity();
        assertEquals(DiyChooseCoverActivity.class.getName(), choose.getComponent().getClassName());
        // Hands the result straight back to the upload screen in place of a real pick, naming
        // a1.jpg under the MD5 extra.
        shadowOf(activity).receiveResult(choose, Activity.RESULT_OK, new Intent().putExtra("MD5", "a1.jpg"));
        Touch.tap(activity.findViewById(R.id.upload_btn));
        // Removal of the draft directory marks the end of the upload; the stub's files are checked
        // only after it.
        waitFor(() -> !new File(DiyInfo.getmAllPath_Dir(mContext)).exists());

        assertEquals(200, status("file/1/c4ca4238.amr"));
        // The sample data already holds four works, so this work gets id 5 and its package lands
        // in so/5.
        assertEquals(200, status("so/5/diy0.zip"));
    }
}

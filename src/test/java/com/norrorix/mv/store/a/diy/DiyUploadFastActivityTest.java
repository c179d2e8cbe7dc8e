package com.norrorix.mv.store.a.diy;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.DiyInfo;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.json.JsonDataUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DiyUploadFastActivityTest extends DiyTestBase {

    @Test
    public void uploadWithoutTitleIsRefused() throws Exception {
        Util.setLoginUserId(mContext, 1);
        DiyInfo.setmChapter(mContext, Util.getDraftNum(mContext));
        DiyInfo.setmAllPath_DirCreate(mContext, 3, 0, DiyInfo.getmChapter(mContext));
        JSONObject chapter = JsonDataUtil.getIntance().jsonCreateSoObject(0, "", 0, 0, 0, "", "");
        chapter.put("songname", "大海").put("music", "sea.mp3").put("coverimg", "c1.jpg");
        DiyInfo.setmChapterJson(chapter);
        DiyUploadFastActivity activity = Robolectric.buildActivity(DiyUploadFastActivity.class).setup().get();
        Thread.sleep(400);
        activity.findViewById(R.id.upload_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // 提示条加在内容区的最后
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        assertEquals(activity.getString(R.string.jm_please_complete_title_str),
                ((TextView) content.getChildAt(content.getChildCount() - 1)).getText().toString());
        // 没有发出上传：等待框都没有打开
        assertNull(org.robolectric.shadows.ShadowDialog.getLatestDialog());
    }
}

package com.norrorix.mv.store.a.diy;

import android.widget.EditText;
import android.widget.LinearLayout;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.DiyInfo;
import com.norrorix.mv.store.bean.TemplateInfo;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.json.JsonDataUtil;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupMainActivityTest extends DiyTestBase {

    @Test
    public void textSceneShowsTheTemplateTextsAndKeepsTypedWords() throws Exception {
        newDraft();
        DiyInfo.setmChapterJson(JsonDataUtil.getIntance().jsonCreateGroupObject(1, new ArrayList<TemplateInfo>(),
                null, JsonDataUtil.getIntance().jsonCreateSoObject(0, "生日", 0, 0, 0, "", "")));
        final GroupMainActivity editor = Robolectric.buildActivity(GroupMainActivity.class).setup().get();
        Thread.sleep(340);
        editor.findViewById(R.id.add_sence_view).performClick();
        Thread.sleep(340);
        ShadowDialog.getLatestDialog().findViewById(R.id.add_text_btn).performClick();
        waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);

        // 文字模板 text1.so 有两行字
        final TextEditOneActivity text = Robolectric.buildActivity(TextEditOneActivity.class,
                shadowOf(editor).getNextStartedActivity()).setup().get();
        final LinearLayout rows = (LinearLayout) text.findViewById(R.id.texts_view);
        waitFor(() -> rows.getChildCount() == 2);
        assertEquals("生日快乐", ((EditText) rows.getChildAt(0).findViewById(R.id.message_dt)).getText().toString());
        ((EditText) rows.getChildAt(1).findViewById(R.id.message_dt)).setText("岁岁平安");
        Thread.sleep(340);
        text.findViewById(R.id.operate_view).performClick();
        waitFor(text::isFinishing);

        JSONArray words = DiyInfo.getmChapterJson().getJSONArray("datas").getJSONObject(DiyInfo.getmGroupIndex(mContext))
                .getJSONArray("udatas").getJSONObject(DiyInfo.getmSceneIndex(mContext)).getJSONArray("textdatas");
        assertEquals("生日快乐", words.getJSONObject(0).getString("word"));
        assertEquals("岁岁平安", words.getJSONObject(1).getString("word"));
    }
}

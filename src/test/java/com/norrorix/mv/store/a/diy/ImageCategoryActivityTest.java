/*
 * Drives the chapter-title dialog of ImageCategoryActivity through Robolectric and checks what a
 * save leaves in DiyInfo. Both tests set the same DiyInfo switch type, chapter origin and
 * first-create flag before setup, because the activity reads them when it starts. The first test
 * saves against the running backend and inspects the stored chapter JSON. The second stops
 * mBackend before saving and checks that the chapter is still marked as not yet created.
 */
package com.norrorix.mv.store.a.diy;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.Touch;
import com.norrorix.mv.store.bean.DiyInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageCategoryActivityTest extends DiyTestBase {

    @Test
    public void newTravelChapterGetsItsTitleTemplate() throws Exception {
        DiyInfo.setmSwitchType(mContext, 3);
        DiyInfo.setmChapterFrom(mContext, 0);
        DiyInfo.setmIsFirstCreate(mContext, true);
        Robolectric.buildActivity(ImageCategoryActivity.class).setup();
        // The dialog appears asynchronously, so the test polls for it instead of reading it right
        // after setup.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);

        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.title_edit)).setText("毕业十年");
        // The pause spaces the click from earlier actions, like the other paced clicks in these
        // tests, so it is not treated as a rapid repeat.
        Thread.sleep(400);
        // 默认选中第一个类型“旅行”，横屏：它的标题模板 title1.so
        dialog.findViewById(R.id.save_btn).performClick();
        // The test treats switch type 6 as the sign that the save finished; polling on it keeps
        // the chapter JSON from being read before the template request returns.
        waitFor(() -> DiyInfo.getmSwitchType(mContext) == 6);

        assertEquals("毕业十年", DiyInfo.getmChapterJson().getString("name"));
        assertEquals(1, DiyInfo.getmChapterJson().getJSONArray("datas").length());
        JSONObject scene = DiyInfo.getmChapterJson().getJSONArray("datas").getJSONObject(0)
                .getJSONArray("udatas").getJSONObject(0);
        // The first scene of the only data entry carries the template file name under "ac".
        assertEquals("title1.so", scene.getString("ac"));
        // 输入的标题换下模板的标题文字，模板的其余文字留下
        assertEquals("[{\"word\":\"毕业十年\"},{\"word\":\"在路上\"}]", scene.getJSONArray("textdatas").toString());
    }

    @Test
    public void aNewChapterIsNotBuiltWhenItsTitleTemplateCannotBeFetched() throws Exception {
        DiyInfo.setmSwitchType(mContext, 3);
        DiyInfo.setmChapterFrom(mContext, 0);
        DiyInfo.setmIsFirstCreate(mContext, true);
        Robolectric.buildActivity(ImageCategoryActivity.class).setup();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);

        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.title_edit)).setText("毕业十年");
        // With the backend stopped, the template request cannot connect, which is the failure path
        // under test.
        mBackend.stop();
        Touch.tap(dialog.findViewById(R.id.save_btn));
        // 请求失败（连不上），等它的回调跑完
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The first-create flag is still true, which shows the failed fetch left no chapter built.
        assertTrue(DiyInfo.getmIsFirstCreate(mContext));
    }
}

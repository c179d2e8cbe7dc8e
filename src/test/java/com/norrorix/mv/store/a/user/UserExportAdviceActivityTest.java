/*
 * Robolectric test of the export advice screen when the server refuses the advice. It applies for
 * export through the backend, then uses reflection on BackendServer's private mRoutes map to
 * replace the insertexportadvice route with one that answers code 0 and a message. After a reason
 * is chosen and the advice submitted, the screen must show that message and stay open.
 */
package com.norrorix.mv.store.a.user;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.Touch;
import com.norrorix.mv.store.UserJobEnv;
import com.norrorix.mv.store.bean.ChapterInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

import backend.BackendServer;
import backend.Route;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** 再次申请导出：服务器拒收意见时显示它的说明、留在本页，不报“已重新导出” */
@RunWith(RobolectricTestRunner.class)
public class UserExportAdviceActivityTest extends UserJobEnv {

    @Test
    @SuppressWarnings("unchecked")
    public void refusedAdviceShowsTheServerMessageAndStays() throws Exception {
        login(1, "小明");
        // Posts an export application for work 1 by user 1 before the advice screen is used.
        post("applyexport", "loginuserid=1&workid=1");
        // 服务器拒收这条意见
        final Map<String, Object> refused = new LinkedHashMap<String, Object>();
        refused.put("code", 0);
        refused.put("msg", "意见提交失败");
        Field routes = BackendServer.class.getDeclaredField("mRoutes");
        routes.setAccessible(true);
        ((Map<String, Route>) routes.get(mBackend)).put("insertexportadvice", Route.custom("insertexportadvice", (p, f) -> refused));

        Robolectric.buildActivity(UserDownloadActivity.class).setup();
        ChapterInfo chapter = new ChapterInfo();
        chapter.mChapterId = 1;
        chapter.mUserId = 1;
        chapter.mTitle = "春天的公园";
        Intent intent = new Intent(mContext, UserExportAdviceActivity.class).putExtra("chapterInfo", chapter).putExtra("mPosition", 0);
        final UserExportAdviceActivity activity = Robolectric.buildActivity(UserExportAdviceActivity.class, intent).setup().get();
        final RecyclerView reasons = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // Waits for the reasons to load before the first one is chosen.
        assertTrue(waitFor(() -> reasons.getChildCount() > 0));
        ((EditText) activity.findViewById(R.id.content_edit)).setText("画面有点糊");
        Touch.tap(reasons.getChildAt(0).findViewById(R.id.item_view));
        Touch.tap(activity.findViewById(R.id.sure_btn));
        // Polls until the server's msg is the text shown to the user.
        assertTrue(waitFor(() -> "意见提交失败".equals(appMsgText(activity))));
        // Still not finishing, so the screen stayed open after the refusal.
        assertFalse(activity.isFinishing());
    }
}

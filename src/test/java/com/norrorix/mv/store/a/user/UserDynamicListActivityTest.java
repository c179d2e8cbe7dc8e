/*
 * Robolectric tests of the group dynamics list. Each logs in as user 1 with group 1 set through
 * DiyInfo. They check the first row's name and text, recovery through the reload image after a
 * first load with the backend stopped, and that dragging past the end of a full page does not
 * append the first page again. The item counts include one extra load-more row at the bottom.
 */
package com.norrorix.mv.store.a.user;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.TestBackend;
import com.norrorix.mv.store.Touch;
import com.norrorix.mv.store.UserJobEnv;
import com.norrorix.mv.store.bean.DiyInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** 社团最新动态：列出本社团的动态，新的在前，带上相关作品 */
@RunWith(RobolectricTestRunner.class)
public class UserDynamicListActivityTest extends UserJobEnv {

    @Test
    public void listsTheGroupsDynamicsNewestFirst() throws Exception {
        login(1, "小明");
        DiyInfo.setmGroupId(mContext, 1);
        UserDynamicListActivity activity = Robolectric.buildActivity(UserDynamicListActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // 社团 1 的两条动态，加上底部的加载更多
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3));
        // Measuring and laying out at 1080 by 1920 gives the RecyclerView a size, so a view holder
        // for position 0 exists.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("小红", ((TextView) first.findViewById(R.id.name_text)).getText().toString());
        assertEquals("我在《毕业十年》中添加了新的照片。", ((TextView) first.findViewById(R.id.type_text)).getText().toString());
    }

    /** 第一次加载时连不上服务器，出现重新加载的图；服务器好了，点它就列出动态 */
    @Test
    public void reloadAfterAFailedFirstLoadListsTheDynamics() throws Exception {
        login(1, "小明");
        DiyInfo.setmGroupId(mContext, 1);
        mBackend.stop();
        // With the backend stopped, the first load fails and the reload image is expected to
        // appear.
        UserDynamicListActivity activity = Robolectric.buildActivity(UserDynamicListActivity.class).setup().get();
        final View reload = activity.findViewById(R.id.reload_img);
        assertTrue(waitFor(() -> reload.getVisibility() == View.VISIBLE));
        // A new backend starts on its own port, so http.proxyPort is pointed at it before the tap.
        mBackend = BackendServer.start(new File("stubs/backend/sample-data.json"), 0);
        System.setProperty("http.proxyPort", String.valueOf(mBackend.getPort()));
        Touch.tap(reload);
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3));
    }

    /** 满一页（20 条）时拉到底再取下一页：不会把第一页再添一遍 */
    @Test
    public void loadMoreDoesNotRepeatTheFirstPage() throws Exception {
        StringBuilder records = new StringBuilder();
        // i from 10 to 27 builds 18 group 1 records. Commas go before all but the first, forming
        // the backend's dynamics body.
        for (int i = 10; i < 28; i++) {
            records.append(i > 10 ? "," : "").append("{\"fd_dynamicid\": ").append(i)
                    .append(", \"fd_groupid\": 1, \"fd_type\": 0, \"fd_userid\": 2, \"fd_workid\": 3, \"fd_addtime\": \"2017-04-")
                    .append(i).append(" 10:00:00\"}");
        }
        mBackend.stop();
        mBackend = TestBackend.startWith("dynamics", records.toString());
        login(1, "小明");
        DiyInfo.setmGroupId(mContext, 1);
        UserDynamicListActivity activity = Robolectric.buildActivity(UserDynamicListActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // 社团 1 的 20 条动态，加上底部的加载更多
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 21));
        // Position 20 is the load-more row. Dragging up 200 pixels from there asks for the next
        // page.
        list.scrollToPosition(20);
        Touch.drag(list, list.getWidth() / 2f, 0, -200);
        TestBackend.settle();
        // The count stays at 21, so no first-page items were appended again.
        assertEquals(21, list.getAdapter().getItemCount());
    }
}

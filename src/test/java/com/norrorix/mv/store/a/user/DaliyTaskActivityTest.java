/*
 * Robolectric test of the daily task screen. After logging in as user 1, it waits for
 * DaliyTaskActivity's list to fill and reads the share task. It checks the task's text, its
 * maximum count of 30 and a current count of zero, because the sample share record falls outside
 * today's cycle.
 */
package com.norrorix.mv.store.a.user;

import android.widget.ListView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.UserJobEnv;
import com.norrorix.mv.store.bean.DaliyTaskInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** 每日任务：列出任务与今天的进度（次数上限乘每次的魔币） */
@RunWith(RobolectricTestRunner.class)
public class DaliyTaskActivityTest extends UserJobEnv {

    @Test
    public void listsTasksWithTodaysProgress() throws Exception {
        login(1, "小明");
        DaliyTaskActivity activity = Robolectric.buildActivity(DaliyTaskActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.listView);
        // waitFor polls until the condition holds. The expected count of 3 includes the header row
        // at position 0, so the share task sits at position 2.
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3));
        // 第 0 项是列表头
        DaliyTaskInfo share = (DaliyTaskInfo) list.getAdapter().getItem(2);
        assertEquals("分享作品", share.mintro);
        assertEquals(30, share.maxcount);
        // 样例里的分享记录不是今天的，本周期从 0 算
        assertEquals(0, share.currentcount);
    }
}

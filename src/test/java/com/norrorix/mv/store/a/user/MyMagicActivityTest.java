/*
 * Tests the album screen, MyMagicActivity, whose ViewPager holds two fragments: index 0 lists the
 * user's own works and index 1 lists works of followed users. ownFirstRow waits for the first
 * fragment's adapter and builds its first row directly. The other tests click that row's tag, edit
 * and export controls, then build the activities those clicks started from the recorded intents.
 * Results are checked on screen and also by querying the backend through post.
 */
package com.norrorix.mv.store.a.user;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.TestBackend;
import com.norrorix.mv.store.Touch;
import com.norrorix.mv.store.UserJobEnv;
import com.norrorix.mv.store.a.CategoryDetailActivity;
import com.norrorix.mv.store.adapter.MainAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 我的相册：第二页列出我关注的人的作品；自己的作品按标签找同类、改资料、申请导出 */
@RunWith(RobolectricTestRunner.class)
public class MyMagicActivityTest extends UserJobEnv {

    @Test
    public void secondTabListsWorksOfFollowedUsers() throws Exception {
        login(1, "小明");
        // User 1 follows user 2 first, so the second page has works to list.
        assertEquals("关注成功", post("UserConcernAction_addConcern", "loginuid=1&touid=2").getString("msg"));
        final MyMagicActivity activity = Robolectric.buildActivity(MyMagicActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        // getFragments().get(1) is taken as the second page's fragment.
        final ListView list = (ListView) activity.getSupportFragmentManager().getFragments().get(1).getView()
                .findViewById(R.id.listView);
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
        assertEquals("海边的夏天", ((com.norrorix.mv.store.bean.Comic) list.getAdapter().getItem(0)).title);
    }

    /** 第一页（自己的作品）第一行 */
    private static View ownFirstRow(MyMagicActivity activity) throws Exception {
        final ListView list = (ListView) activity.getSupportFragmentManager().getFragments().get(0).getView()
                .findViewById(R.id.listView);
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
        // getView with a null convertView builds a fresh row bound to position 0, outside the
        // list. Clicks on it run the adapter's listeners.
        return list.getAdapter().getView(0, null, list);
    }

    @Test
    public void ownWorkTagListsWorksOfTheTagAndItsInfoIsUpdated() throws Exception {
        login(2, "小红");
        final MyMagicActivity activity = Robolectric.buildActivity(MyMagicActivity.class).setup().get();
        View row = ownFirstRow(activity);
        Thread.sleep(340);
        row.findViewById(R.id.tagbtn).performClick();
        Intent tag = shadowOf(activity).getNextStartedActivity();
        assertEquals("旅行", tag.getStringExtra("keyword"));
        // MainAdapter.getIntance() is shared. Keeping the old instance lets the wait detect that
        // CategoryDetailActivity installed a new one with items.
        final MainAdapter before = MainAdapter.getIntance();
        Robolectric.buildActivity(CategoryDetailActivity.class, tag).setup();
        assertTrue(waitFor(() -> MainAdapter.getIntance() != before && MainAdapter.getIntance().getCount() > 0));
        assertEquals("海边的夏天", ((com.norrorix.mv.store.bean.Comic) MainAdapter.getIntance().getItem(0)).title);

        Thread.sleep(340);
        row.findViewById(R.id.updatelayout).performClick();
        android.view.Window dialog = ShadowDialog.getLatestDialog().getWindow();
        ((EditText) dialog.findViewById(R.id.diytitle)).setText("夏天的海");
        Thread.sleep(340);
        dialog.findViewById(R.id.okbtn).performClick();
        assertTrue(waitFor(() -> "资料修改成功".equals(appMsgText(activity))));
        // Checks through the backend that chapter 1's title was saved, not only shown.
        assertEquals("夏天的海", post("ChapterQueryAction_getChapter", "chapterid=1").getJSONArray("data").getJSONObject(0)
                .getString("title"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void ownWorkExportShowsItsStatusAndSpendsTheCoins() throws Exception {
        // Restarts the backend with exportrules set so that one export costs 10 coins.
        mBackend.stop();
        mBackend = TestBackend.startWith("exportrules", "{\"exportcoin\": 10}");
        login(2, "小红");
        MyMagicActivity magic = Robolectric.buildActivity(MyMagicActivity.class).setup().get();
        View row = ownFirstRow(magic);
        Thread.sleep(340);
        row.findViewById(R.id.exportlayout).performClick();
        Intent intent = shadowOf(magic).getNextStartedActivity();
        final ExportActivity export = Robolectric.buildActivity(ExportActivity.class, intent).setup().get();
        final TextView button = (TextView) export.findViewById(R.id.next_buttonF);
        assertTrue(waitFor(() -> "导出MP4文件".equals(button.getText().toString())));
        assertEquals("我拥有20魔币", ((TextView) export.findViewById(R.id.wealthTextView)).getText().toString());

        Touch.tap(export.findViewById(R.id.bottom_view));
        assertTrue(waitFor(() -> "官方正在处理中".equals(button.getText().toString())));
        assertEquals(10, post("querywealth", "userid=2").getJSONArray("data").getJSONObject(0).getInt("wealth"));
        // A second ExportActivity built from the same intent must also show the pending status, so
        // that status comes from stored state rather than the first instance.
        final TextView again = (TextView) Robolectric.buildActivity(ExportActivity.class, intent).setup().get()
                .findViewById(R.id.next_buttonF);
        assertTrue(waitFor(() -> "官方正在处理中".equals(again.getText().toString())));
    }
}

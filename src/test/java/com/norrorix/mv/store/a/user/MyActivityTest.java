/*
 * Drives the older profile screen, MyActivity, against the test backend. One long test checks the
 * follow, fan and album counts, renames the user in UserInfoDetailActivity, and unfollows from
 * UserListActivity. After each of the last two steps, it cycles the controller from pause to
 * resume to model coming back. pick opens a chooser dialog and taps one row. bottom measures a
 * view's lower edge in window coordinates. dragUp sends a slow swipe so the scroll view moves
 * without a fling.
 */
package com.norrorix.mv.store.a.user;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.Touch;
import com.norrorix.mv.store.UserJobEnv;
import com.norrorix.mv.store.a.JMSettingActivity;
import com.norrorix.mv.store.a.UserListActivity;
import com.norrorix.mv.store.a.vip.VipRechargeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 旧版“我的”：关注数、粉丝数和相册数按服务器上的关注和作品记录数出来，资料里改名保存后回来还在，在关注列表取消关注后回来跟着变；点关注、粉丝、财富打开各自的页，往上滑到底点设置 */
@RunWith(RobolectricTestRunner.class)
public class MyActivityTest extends UserJobEnv {

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void countsComeFromConcernsAndChapters() throws Exception {
        login(2, "小红");
        ActivityController<MyActivity> controller = Robolectric.buildActivity(MyActivity.class).setup();
        MyActivity my = controller.get();
        TextView works = (TextView) my.findViewById(R.id.mvcount_text);
        // The counts come from the server, so the test waits. User 2 has one chapter, which gives
        // the text with (1).
        assertTrue(waitFor(() -> works.getText().toString().equals("我的相册(1)")));
        assertEquals("1", ((TextView) my.findViewById(R.id.concern_btn)).getText().toString());
        assertEquals("0", ((TextView) my.findViewById(R.id.fan_btn)).getText().toString());

        // 点头像进资料改名保存，回来是新名字，关注数和相册数还在
        Touch.tap(my.findViewById(R.id.user_image));
        UserInfoDetailActivity detail = Robolectric.buildActivity(UserInfoDetailActivity.class,
                shadowOf(my).getNextStartedActivity()).setup().get();
        ((EditText) detail.findViewById(R.id.username_edit)).setText("红红");
        ((EditText) detail.findViewById(R.id.mobile_edit)).setText("hong@mail.example");
        detail.setAddress("北京市"); // 城市选择页选好后
        pick(detail.findViewById(R.id.emotion_view), 0); // 单身
        pick(detail.findViewById(R.id.male_view), 1); // 女
        Touch.tap(detail.findViewById(R.id.operate_view));
        // appMsgText reads the message the page shows; this one confirms the backend accepted the
        // edit.
        assertTrue(waitFor(() -> "资料修改成功".equals(appMsgText(detail))));
        Touch.tap(detail.findViewById(R.id.back_view));
        // Cycling the controller reuses the same MyActivity instance, so works and the other
        // lookups still point at the live views.
        controller.pause().stop().restart().start().resume();
        assertEquals("红红", ((TextView) my.findViewById(R.id.username_text)).getText().toString());
        assertEquals("我的相册(1)", works.getText().toString());
        assertEquals("1", ((TextView) my.findViewById(R.id.concern_btn)).getText().toString());

        Touch.tap(my.findViewById(R.id.fan_view));
        // The fan list opens with type 1, and the follow list below opens with type 2.
        assertEquals(1, shadowOf(my).getNextStartedActivity().getIntExtra("type", 0));
        Touch.tap(my.findViewById(R.id.wealth_view));
        assertEquals(VipRechargeActivity.class.getName(), shadowOf(my).getNextStartedActivity().getComponent().getClassName());

        // 关注列表里点人名，打开他的主页
        Touch.tap(my.findViewById(R.id.concern_view));
        Intent concerns = shadowOf(my).getNextStartedActivity();
        assertEquals(2, concerns.getIntExtra("type", 0));
        UserListActivity list = Robolectric.buildActivity(UserListActivity.class, concerns).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.listView);
        // Waits until the list has at least one child beyond the footer views, so a data row
        // exists.
        assertTrue(waitFor(() -> rows.getChildCount() > rows.getFooterViewsCount()));
        // The first data row comes right after the header views.
        Touch.tap(rows.getChildAt(rows.getHeaderViewsCount()).findViewById(R.id.usernameTextView));
        assertEquals(1, shadowOf(list).getNextStartedActivity().getIntExtra("otheruserid", 0));
        // 取消关注小明（列表按服务器算出已关注），回来关注数跟着变，相册数还在
        Touch.tap(rows.getChildAt(rows.getHeaderViewsCount()).findViewById(R.id.operateImageView));
        Touch.tap(ShadowDialog.getLatestDialog().findViewById(R.id.okbtn));
        // Once the adapter count equals headers plus footers, no followed user is left in the
        // list.
        assertTrue(waitFor(() -> rows.getAdapter().getCount() == rows.getFooterViewsCount() + rows.getHeaderViewsCount()));
        controller.pause().stop().restart().start().resume();
        assertEquals("我的相册(1)", works.getText().toString());
        assertEquals("0", ((TextView) my.findViewById(R.id.concern_btn)).getText().toString());

        // 设置在窗口下面，往上滑才点得到
        View setting = my.findViewById(R.id.setting_view);
        // Drags at most five times and stops once the bottom edge is inside the root view. With
        // 640dp at xxhdpi (3x), the root is 1920 px high, so a bottom edge at 2100 needs a drag.
        for (int i = 0; i < 5 && bottom(setting) > setting.getRootView().getHeight(); i++) {
            dragUp(my.findViewById(R.id.pullscrollview));
        }
        assertTrue(bottom(setting) <= setting.getRootView().getHeight());
        Touch.tap(setting);
        assertEquals(JMSettingActivity.class.getName(), shadowOf(my).getNextStartedActivity().getComponent().getClassName());
    }

    /** 点开资料页的选择框，点第 row 项 */
    private static void pick(View view, int row) throws InterruptedException {
        Touch.tap(view);
        ListView list = (ListView) ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.listView);
        Touch.tap(list.getChildAt(row).findViewById(R.id.itemlayout));
    }

    /**
     * Returns the window y of the view's bottom edge. For example, a top at 1800 px and a height
     * of 150 give 1950, which is below a 1920 px root.
     */
    private static int bottom(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[1] + view.getHeight();
    }

    /** 手指从下往上慢慢滑过半屏（停一下再抬起，不甩动） */
    private static void dragUp(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The swipe starts at the view's horizontal centre, 80% of the way down its height.
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() * 0.8f;
        long start = SystemClock.uptimeMillis();
        View root = view.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves, 20 ms apart, each 5% of the height further up. For a 1000 px view, y goes
            // 800, 750, … 300.
            root.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 20, MotionEvent.ACTION_MOVE, x, y - i * view.getHeight() * 0.05f, 0));
        }
        float end = y - view.getHeight() * 0.5f;
        // The final move and the up event come at 500 ms, long after the last step at the same
        // point, so the release velocity stays low and no fling starts.
        root.dispatchTouchEvent(MotionEvent.obtain(start, start + 500, MotionEvent.ACTION_MOVE, x, end, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(start, start + 500, MotionEvent.ACTION_UP, x, end, 0));
        // Runs the scroll work that was posted to the main looper so that positions are updated
        // before bottom is measured again.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

/*
 * Tests finding groups. SearchGroupActivity searches by id and leads to
 * UserjoinGroupInfoMationActivity, where the test asks to join. UserSearchGroupActivity searches
 * by number, or by type and region, and hands off to UserGroupListActivity. Each step builds the
 * next activity from the intent its predecessor recorded and waits on the server-backed list or
 * loading view. pickTianjin is static and not private, so code outside this class can call it.
 */
package com.norrorix.mv.store.a.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.Touch;
import com.norrorix.mv.store.UserJobEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import static com.norrorix.mv.store.a.MainActivityTest.hasText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 按群号查找社团，打开它的资料页并申请加入；第二次申请被服务器拒绝 */
@RunWith(RobolectricTestRunner.class)
public class SearchGroupActivityTest extends UserJobEnv {

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void searchByIdAndAskToJoin() throws Exception {
        login(3, "老王");
        SearchGroupActivity search = Robolectric.buildActivity(SearchGroupActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.search_edit)).setText("1");
        // The Enter key-up event sent to the activity starts the search for the typed id.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        final RecyclerView list = (RecyclerView) search.findViewById(R.id.recycler_view);
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0));
        // Measuring and laying out at 1080×1920 creates view holders. Without it,
        // findViewHolderForAdapterPosition returns null.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        Thread.sleep(340);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_view).performClick();
        Intent next = shadowOf(search).getNextStartedActivity();

        final UserjoinGroupInfoMationActivity info = Robolectric.buildActivity(UserjoinGroupInfoMationActivity.class, next).setup().get();
        // load_view turns GONE once the group info has loaded.
        assertTrue(waitFor(() -> info.findViewById(R.id.load_view).getVisibility() == View.GONE));
        // The same request is sent twice: the first is accepted and the second is refused with a
        // different message.
        for (int i = 0; i < 2; i++) {
            Touch.tap(info.findViewById(R.id.bottom_view));
            Dialog dialog = ShadowDialog.getLatestDialog();
            Touch.tap(dialog.getWindow().findViewById(R.id.send_text));
            final String expected = i == 0 ? "申请已发送" : "已申请，请等待管理员处理";
            assertTrue(waitFor(() -> expected.equals(appMsgText(info))));
        }
        // No membership row exists for user 3 in group 1, so asking to join does not add a member.
        assertEquals(0, post("querygroupmemberbyuserid", "groupid=1&userid=3").getJSONArray("data").length());
    }

    /** 查找群页按群号搜索列出该群 */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void searchByNumberOpensTheGroupList() throws Exception {
        login(3, "老王");
        UserSearchGroupActivity search = Robolectric.buildActivity(UserSearchGroupActivity.class).setup().get();
        List<Fragment> pages = search.getSupportFragmentManager().getFragments();
        ((EditText) pages.get(0).getView().findViewById(R.id.numbers_edit)).setText("1");
        Touch.tap(pages.get(0).getView().findViewById(R.id.search_btn));
        UserGroupListActivity groups = Robolectric.buildActivity(UserGroupListActivity.class,
                shadowOf(search).getNextStartedActivity()).setup().get();
        final RecyclerView list = (RecyclerView) groups.findViewById(R.id.recycler_view);
        // More than one item is expected for the number search.
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1));
    }

    /** 按条件找群：页上先有学校班级群、地区、请选择、请选择；点选类型、拖到第二个地区后搜索，只列出相符的群；再选入学日期，不符的群不再列出 */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void searchByTypeAndZone() throws Exception {
        login(3, "老王");
        UserSearchGroupActivity search = Robolectric.buildActivity(UserSearchGroupActivity.class).setup().get();
        Touch.tap(search.findViewById(R.id.second_view));
        // 翻页是平滑滚动：时间走过后画两帧，ViewPager 才停在这一页（Robolectric 自己不画）
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Canvas frame = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        search.getWindow().getDecorView().draw(frame);
        search.getWindow().getDecorView().draw(frame);
        View page = search.getSupportFragmentManager().getFragments().get(1).getView();
        // Parallel arrays: each view id is paired with the text it should show before any choice
        // is made.
        int[] ids = {R.id.schooltp_text, R.id.schooldt_text, R.id.start_text, R.id.end_text};
        String[] shown = {"学校班级群", "地区", "请选择", "请选择"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(shown[i], ((TextView) page.findViewById(ids[i])).getText().toString());
        }
        Touch.tap(page.findViewById(R.id.schooltp_view));
        View popup = shadowOf(search.getApplication()).getLatestPopupWindow().getContentView();
        View picker = popup.findViewById(R.id.picker);
        Touch.drag(picker, picker.getWidth() / 2f, 0, -150); // 上拖一行：普通群 -> 学校班级群
        Touch.tap(popup.findViewById(R.id.sure_btn));
        Touch.tap(page.findViewById(R.id.schooldt_view));
        pickTianjin(search);
        assertEquals("天津市 天津市", ((TextView) page.findViewById(R.id.schooldt_text)).getText().toString());
        Touch.tap(page.findViewById(R.id.search_btn));
        UserGroupListActivity groups = Robolectric.buildActivity(UserGroupListActivity.class,
                shadowOf(search).getNextStartedActivity()).setup().get();
        final View list = groups.findViewById(R.id.recycler_view);
        // hasText searches the view tree under list for the given text.
        assertTrue(waitFor(() -> hasText(list, "高三五班") && hasText(list, "初二一班")));
        assertFalse(hasText(list, "三年二班") || hasText(list, "周末旅行团"));
        Touch.tap(page.findViewById(R.id.start_view)); // 入学日期确定为今天：没有这天入学的群
        Touch.tap(shadowOf(search.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.sure_btn));
        Touch.tap(page.findViewById(R.id.search_btn));
        final UserGroupListActivity dated = Robolectric.buildActivity(UserGroupListActivity.class,
                shadowOf(search).getNextStartedActivity()).setup().get();
        // Waiting for loading to finish keeps the absence check below from passing on a list that
        // is merely still empty.
        assertTrue(waitFor(() -> dated.findViewById(R.id.load_view).getVisibility() == View.GONE));
        assertFalse(hasText(dated.findViewById(R.id.recycler_view), "高三五班"));
    }

    /** 在刚打开的地区弹窗里把省轮上拖半行（滑过一行：北京市 -> 天津市，市轮随之为天津市），点确定 */
    static void pickTianjin(Activity activity) throws InterruptedException {
        ViewGroup district = (ViewGroup) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        // Child 1 of the popup content holds the wheels, and its first child is the province
        // wheel. Child 0 is tapped as the confirm control.
        View province = ((ViewGroup) district.getChildAt(1)).getChildAt(0);
        // Drags upward from the top centre of the wheel by one tenth of its height.
        Touch.drag(province, province.getWidth() / 2f, 0, -province.getHeight() / 10f);
        Touch.tap(district.getChildAt(0));
    }
}

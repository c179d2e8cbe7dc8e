/*
 * Walks the old social circle screens against the backend records prepared by UserJobEnv, on a
 * fixed w360dp-h640dp xxhdpi screen. open() taps a view, takes the intent that tap started and
 * builds that activity, so chains of screens are opened one click at a time. rows() waits for a
 * ListView's adapter and joins the names of its data rows. The nearby tests set location system
 * properties through locate(), and clearLocation removes them after each test so later tests see
 * no location.
 */
package com.norrorix.mv.store.a.group;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.Touch;
import com.norrorix.mv.store.UserJobEnv;
import com.norrorix.mv.store.bean.FriendInfo;
import com.norrorix.mv.store.bean.UserInfo;
import com.norrorix.mv.store.bean.group.GroupMainInfo;
import com.norrorix.mv.store.db.UserDao;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 旧社交圈：找人、附近的人、单身交友等列表和群都按后台替身的记录列出，关注后下一次列表显示已关注 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SocialCircleActivityTest extends UserJobEnv {

    @After
    public void clearLocation() {
        System.clearProperty("baidu.location.city");
        System.clearProperty("baidu.location.latitude");
        System.clearProperty("baidu.location.longitude");
    }

    @Test
    public void peopleListsComeFromTheRecords() throws Exception {
        login(1, "小明");
        UserInfo me = UserDao.getInstan(mContext).getUserByUserId(1);
        me.mAccount = "xiaoming"; // 同城要求资料完善
        me.mAvatarImage = "http://api.example:8080/img/avatar/1/avatar.png";
        // The completed profile is written back through insertUser before the activity starts, so
        // the screen reads the updated account and avatar.
        UserDao.getInstan(mContext).insertUser(me);
        SocialCircleActivity circle = Robolectric.buildActivity(SocialCircleActivity.class).setup().get();
        // Each open() starts from the same circle activity, so every list is reached directly from
        // the main screen.
        assertEquals("小红", rows(open(circle, R.id.singlefriendslayout).findViewById(R.id.listView)));
        assertEquals("老王", rows(open(circle, R.id.singlelayout).findViewById(R.id.listView)));
        assertEquals("小红", rows(open(circle, R.id.citywidelayout).findViewById(R.id.listView)));
        assertEquals("小红", rows(open(circle, R.id.fishionmanlayout).findViewById(R.id.listView)));
    }

    @Test
    public void searchFiltersBySexStatusAndName() throws Exception {
        login(3, "老王");
        // Tapping search_view on the circle opens the search screen. Later, the same id on that
        // screen starts the result list.
        Activity search = open(Robolectric.buildActivity(SocialCircleActivity.class).setup().get(), R.id.search_view);
        Touch.tap(search.findViewById(R.id.female_view));
        Touch.tap(search.findViewById(R.id.singlefriend_view));
        ((EditText) search.findViewById(R.id.search_edit)).setText("小");
        assertEquals("小红", rows(open(search, R.id.search_view).findViewById(R.id.listView)));
    }

    @Test
    public void nearbyPeopleByDistanceAndFollowShowsInTheNextList() throws Exception {
        login(3, "老王");
        locate("39.97", "116.33");
        SocialCircleActivity circle = Robolectric.buildActivity(SocialCircleActivity.class).setup().get();
        ListView list = (ListView) open(circle, R.id.nearpersonlayout).findViewById(R.id.listView);
        // The expected order follows distance from the coordinates set by locate().
        assertEquals("小红 小明", rows(list));
        Thread.sleep(340);
        // Clicking operateImageView on the first row sends the follow request.
        list.getAdapter().getView(0, null, list).findViewById(R.id.operateImageView).performClick();
        // fansstatus leaves 0 once the follow reply has updated the row's FriendInfo.
        assertTrue(waitFor(() -> ((FriendInfo) list.getAdapter().getItem(0)).fansstatus != 0));
        // A second open from the circle fetches the list again. A first-row fansstatus of 2 then
        // shows the follow was kept by the backend.
        ListView next = (ListView) open(circle, R.id.nearpersonlayout).findViewById(R.id.listView);
        assertEquals("小红 小明", rows(next));
        assertEquals(2, ((FriendInfo) next.getAdapter().getItem(0)).fansstatus);
    }

    @Test
    public void myGroupsAndNearbyGroups() throws Exception {
        login(3, "老王");
        locate("39.93", "116.40");
        GroupMainActivity groups = (GroupMainActivity) open(Robolectric.buildActivity(SocialCircleActivity.class)
                .setup().get(), R.id.grouplayout);
        // The test treats the fragment list order as tab order: index 0 before the tab switch,
        // index 1 after tapping second_text.
        List<Fragment> tabs = groups.getSupportFragmentManager().getFragments();
        assertEquals("周末旅行团", rows(tabs.get(0).getView().findViewById(R.id.listView)));
        Touch.tap(groups.findViewById(R.id.second_text));
        assertEquals("三年二班", rows(tabs.get(1).getView().findViewById(R.id.listView)));
    }

    private static void locate(String latitude, String longitude) {
        System.setProperty("baidu.location.city", "北京市");
        System.setProperty("baidu.location.latitude", latitude);
        System.setProperty("baidu.location.longitude", longitude);
    }

    /** 点一下，打开它启动的界面 */
    @SuppressWarnings("unchecked")
    private static Activity open(Activity from, int id) throws Exception {
        // getNextStartedActivity removes the intent it returns, so each tap is matched to exactly
        // the activity it started.
        Touch.tap(from.findViewById(id));
        Intent next = shadowOf(from).getNextStartedActivity();
        // The target class is loaded from the intent's component name, and the intent itself is
        // passed on so the new activity receives its extras.
        return Robolectric.buildActivity((Class<Activity>) Class.forName(next.getComponent().getClassName()), next)
                .setup().get();
    }

    /** 等列表出来，按顺序取各行的人名或群名 */
    private static String rows(View view) throws Exception {
        ListView list = (ListView) view;
        assertTrue(waitFor(() -> list.getAdapter() != null));
        ListAdapter adapter = list.getAdapter();
        StringBuilder names = new StringBuilder();
        // Footer views are subtracted from the count so they are not read as data. Rows that are
        // not FriendInfo are cast to GroupMainInfo.
        for (int i = 0; i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            Object row = adapter.getItem(i);
            names.append(' ').append(row instanceof FriendInfo ? ((FriendInfo) row).username : ((GroupMainInfo) row).name);
        }
        // Names are appended with a leading space and then trimmed. Two rows give "a b", and an
        // empty list gives "".
        return names.toString().trim();
    }
}

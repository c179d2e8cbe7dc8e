package com.norrorix.mv.store.a.user;

import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.UserJobEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** 我的相册：第二页列出我关注的人的作品 */
@RunWith(RobolectricTestRunner.class)
public class MyMagicActivityTest extends UserJobEnv {

    @Test
    public void secondTabListsWorksOfFollowedUsers() throws Exception {
        login(1, "小明");
        assertEquals("关注成功", post("UserConcernAction_addConcern", "loginuid=1&touid=2").getString("msg"));
        final MyMagicActivity activity = Robolectric.buildActivity(MyMagicActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        final ListView list = (ListView) activity.getSupportFragmentManager().getFragments().get(1).getView()
                .findViewById(R.id.listView);
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
        assertEquals("海边的夏天", ((com.norrorix.mv.store.bean.Comic) list.getAdapter().getItem(0)).title);
    }
}

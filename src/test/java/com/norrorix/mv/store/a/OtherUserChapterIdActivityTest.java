/*
 * Opens another user's home page twice against the local sample-data server. First, user 1 views
 * user 2: the test checks the name, a count of 1 on mv_btn, and a newly created MainAdapter
 * holding exactly one work. Then the login switches to user 2 viewing user 1, who is already
 * followed. The follow button shows the followed drawable, and tapping it and confirming the
 * dialog drops the fan count from 1 to 0 and brings back the add drawable.
 */
package com.norrorix.mv.store.a;

import android.content.Intent;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.Touch;
import com.norrorix.mv.store.adapter.MainAdapter;
import com.norrorix.mv.store.bean.Comic;
import com.norrorix.mv.store.utils.Util;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import backend.BackendServer;

import static com.norrorix.mv.store.a.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 另一用户的主页：他的资料和他的作品；看的人关注了他时显示已关注，点一下可取消 */
@RunWith(RobolectricTestRunner.class)
public class OtherUserChapterIdActivityTest {
    private BackendServer mBackend;

    @After
    public void tearDown() {
        mBackend.stop();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void anotherUsersNameAndWorksAreShown() throws Exception {
        mBackend = BackendServer.start(new File("stubs/backend/sample-data.json"), 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(mBackend.getPort()));
        Util.setLoginUserId(RuntimeEnvironment.getApplication(), 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherUserChapterIdActivity.class);
        intent.putExtra("otheruserid", 2);
        // The adapter that exists before the activity is built is kept, so the wait below can tell
        // a newly created adapter from the stale one by identity.
        final MainAdapter before = MainAdapter.getIntance();
        final OtherUserChapterIdActivity other = Robolectric.buildActivity(OtherUserChapterIdActivity.class, intent).setup().get();
        assertTrue(waitFor(() -> "小红".equals(((TextView) other.findViewById(R.id.username_text)).getText().toString())));
        assertEquals("1", ((TextView) other.findViewById(R.id.mv_btn)).getText().toString());
        assertTrue(waitFor(() -> MainAdapter.getIntance() != before && MainAdapter.getIntance().getCount() > 0));
        assertEquals(1, MainAdapter.getIntance().getCount());
        assertEquals("海边的夏天", ((Comic) MainAdapter.getIntance().getItem(0)).title);

        // 小红关注了小明：她看小明的主页是已关注，点一下、确定，就取消了（粉丝 1 变 0）
        Util.setLoginUserId(RuntimeEnvironment.getApplication(), 2);
        // The same intent is reused: putExtra replaces the earlier otheruserid value, and the
        // login change just above makes user 2 the viewer.
        intent.putExtra("otheruserid", 1);
        final OtherUserChapterIdActivity followed = Robolectric.buildActivity(OtherUserChapterIdActivity.class, intent).setup().get();
        final TextView fans = (TextView) followed.findViewById(R.id.fan_btn);
        assertTrue(waitFor(() -> "小明".equals(((TextView) followed.findViewById(R.id.username_text)).getText().toString())));
        // getCreatedFromResId reports which drawable resource the background came from, which is
        // how the followed and not-followed states are told apart.
        assertEquals(R.drawable.newhasconcern, shadowOf(followed.findViewById(R.id.addconcern_btn).getBackground()).getCreatedFromResId());
        assertEquals("1", fans.getText().toString());
        Touch.tap(followed.findViewById(R.id.addconcern_view));
        // The unfollow needs confirmation; okbtn is looked up in the window of the latest dialog.
        Touch.tap(ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.okbtn));
        // The count changes only after the server answers, so it is awaited instead of asserted at
        // once.
        assertTrue(waitFor(() -> "0".equals(fans.getText().toString())));
        assertEquals(R.drawable.newaddconcern, shadowOf(followed.findViewById(R.id.addconcern_btn).getBackground()).getCreatedFromResId());
    }
}

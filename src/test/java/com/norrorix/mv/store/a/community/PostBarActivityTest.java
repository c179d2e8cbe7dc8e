package com.norrorix.mv.store.a.community;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.TestBackend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PostBarActivityTest {

    private backend.BackendServer mServer;

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void refusesEmptyTitleThenPostsIntoTheTheme() throws Exception {
        mServer = TestBackend.start();
        CommunityDetailActivityTest.loginUser1();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostBarActivity.class);
        intent.putExtra("themeid", 1);
        intent.putExtra("themetitle", "旅行");
        final PostBarActivity act = Robolectric.buildActivity(PostBarActivity.class, intent).setup().get();
        ((EditText) act.findViewById(R.id.content_edit)).setText("去了青岛");
        Thread.sleep(340); // 防连点
        act.findViewById(R.id.operate_view).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("请填写标题", TestBackend.appMsg(act));

        Thread.sleep(1100); // 防连点
        ((EditText) act.findViewById(R.id.title_edit)).setText("青岛游记");
        act.findViewById(R.id.operate_view).performClick();
        TestBackend.waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
        assertEquals(CommunityDetailActivity.class.getName(),
                shadowOf(act).getNextStartedActivity().getComponent().getClassName());

        final CommunityDetailActivity detail = CommunityDetailActivityTest.open(1);
        final TextView count = (TextView) detail.findViewById(R.id.publishcountTextView);
        TestBackend.waitFor(() -> "话题  3".equals(count.getText().toString()));
    }
}

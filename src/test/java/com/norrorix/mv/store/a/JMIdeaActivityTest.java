package com.norrorix.mv.store.a;

import android.widget.EditText;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.utils.Util;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import backend.BackendServer;

import static com.norrorix.mv.store.a.MainActivityTest.hasText;
import static com.norrorix.mv.store.a.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** 意见反馈：只有空格的意见不发送，写了内容的提交后清空输入框 */
@RunWith(RobolectricTestRunner.class)
public class JMIdeaActivityTest {
    private BackendServer mBackend;

    @After
    public void tearDown() {
        mBackend.stop();
    }

    @Test
    public void feedbackIsSentAndABlankOneIsRefused() throws Exception {
        mBackend = BackendServer.start(new File("stubs/backend/sample-data.json"), 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(mBackend.getPort()));
        Util.setLoginUserId(RuntimeEnvironment.getApplication(), 1);
        final JMIdeaActivity idea = Robolectric.buildActivity(JMIdeaActivity.class).setup().get();
        final EditText text = (EditText) idea.findViewById(R.id.idea_edit);
        text.setText("   ");
        idea.findViewById(R.id.operate_view).performClick();
        assertTrue(waitFor(() -> hasText(idea.getWindow().getDecorView(), idea.getString(R.string.jm_enter_ideal_str))));
        assertEquals("   ", text.getText().toString());

        Thread.sleep(400);
        text.setText("希望能加更多模板");
        ((EditText) idea.findViewById(R.id.contact_edit)).setText("xiaoming@mail.example");
        idea.findViewById(R.id.operate_view).performClick();
        assertTrue(waitFor(() -> hasText(idea.getWindow().getDecorView(), "提交反馈成功")));
        assertEquals("", text.getText().toString());
    }
}

/*
 * Deletes the login user's own community article through MyCommunityActivity. The helper opens
 * type 1, waits until the first fragment's list has an adapter, and returns that list. The test
 * deletes the first article row and confirms the dialog. It then waits for one row fewer and
 * reopens the screen to check that the server kept the deletion.
 */
package com.norrorix.mv.store.a.community;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.TestBackend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MyCommunityActivityTest {

    private backend.BackendServer mServer;

    @After
    public void tearDown() {
        mServer.stop();
    }

    private static ListView myArticles() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyCommunityActivity.class);
        intent.putExtra("type", 1);
        final MyCommunityActivity act = Robolectric.buildActivity(MyCommunityActivity.class, intent).setup().get();
        // A one-element array carries the list out of the lambda, because locals captured by a
        // lambda must be effectively final.
        final ListView[] list = new ListView[1];
        TestBackend.waitFor(() -> {
            Fragment f = act.getSupportFragmentManager().getFragments().get(0);
            list[0] = f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.listView);
            return list[0] != null && list[0].getAdapter() != null;
        });
        return list[0];
    }

    @Test
    public void deletesMyArticleOnTheServer() throws Exception {
        mServer = TestBackend.start();
        CommunityDetailActivityTest.loginUser1();
        final ListView list = myArticles();
        final int rows = list.getAdapter().getCount();
        // 小明发过一篇（“求推荐”）
        int first = list.getHeaderViewsCount();
        list.getAdapter().getView(first, null, list).findViewById(R.id.deleteTextView).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The deletion goes ahead only after the confirmation dialog's ok button is clicked.
        dialog.findViewById(R.id.okbtn).performClick();
        TestBackend.waitFor(() -> list.getAdapter().getCount() == rows - 1);
        // A new activity shows the same reduced count, so the row was removed on the server and
        // not only locally.
        assertEquals(rows - 1, myArticles().getAdapter().getCount());
    }
}

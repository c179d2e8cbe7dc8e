/*
 * Checks that the ad entry screen ends up showing its reload button, not a blank page, when
 * loading fails. It checks this once after setup and again after the screen is recreated.
 */
package com.norrorix.mv.store.a.advert;

import android.view.View;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdEntryActivityTest {

    /** 旋转屏幕（重建）后同样开始加载：加载不到时给出重新加载按钮，不留一个空白页 */
    @Test
    public void recreatedScreenLoadsAgainAndOffersReload() throws Exception {
        ActivityController<AdEntryActivity> controller = Robolectric.buildActivity(AdEntryActivity.class).setup();
        TestBackend.waitFor(() -> controller.get().findViewById(R.id.reload_btn).getVisibility() == View.VISIBLE);
        // recreate() destroys and rebuilds the activity, so controller.get() in the next wait
        // returns the new instance, not the one checked above.
        controller.recreate();
        TestBackend.waitFor(() -> controller.get().findViewById(R.id.reload_btn).getVisibility() == View.VISIBLE);
    }
}

/*
 * Follows the launcher path from StartActivity to MainActivity. External storage is reported as
 * mounted and isFirst is stored as false before the launch intent is resolved from the package
 * manager. Clicking skip must start MainActivity, finish the start screen and place the app's
 * parent path under external storage. The started intent is then used to build MainActivity, whose
 * home tab must hold HomePagerFragment, while tapping mydynamic_view only raises a dialog.
 */
package com.norrorix.mv.store.a;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.fragment.HomePagerFragment;
import com.norrorix.mv.store.utils.PathControlUtil;
import com.norrorix.mv.store.utils.SharedPreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void launcherSkipsToMainWithHomeTabAndGatesTheOtherTabs() throws Exception {
        // The mounted state is set before any activity starts, because the path assertion below
        // expects external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SharedPreferenceUtil.getIntance().insertBooleanData(RuntimeEnvironment.getApplication(), "isFirst", false);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(StartActivity.class.getName(), launch.getComponent().getClassName());
        StartActivity start = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        Thread.sleep(340); // 防连点
        start.findViewById(R.id.skip_text).performClick();
        // Runs the main-looper tasks posted by the click, so the started intent and the finishing
        // state are in place before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());
        assertTrue(PathControlUtil.getParentPath(start).startsWith(Environment.getExternalStorageDirectory().toString()));

        // Built from the recorded intent, so MainActivity sees whatever extras StartActivity put
        // into it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("0") instanceof HomePagerFragment);
        main.findViewById(R.id.mydynamic_view).performClick();
        assertNotNull(ShadowDialog.getLatestDialog());
        // No fragment with tag 3 is added, so the tap raised only the dialog and did not switch
        // tabs.
        assertEquals(null, main.getSupportFragmentManager().findFragmentByTag("3"));
    }
}

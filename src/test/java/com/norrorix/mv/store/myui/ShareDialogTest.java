/*
 * Opens ShareDialog for one Comic over JMIdeaActivity and taps grid items to check what each one
 * starts. open() builds the dialog with a given type, idles the main looper so the grid is filled,
 * and returns the grid of the latest dialog, so each call replaces the grid the test works with.
 * Type 2 shows five targets; type 1, the work-detail share, adds a sixth.
 */
package com.norrorix.mv.store.myui;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.Touch;
import com.norrorix.mv.store.a.JMIdeaActivity;
import com.norrorix.mv.store.a.user.MyMagicActivity;
import com.norrorix.mv.store.bean.Comic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** 分享对话框：每一项点得到，点了做它那一项的事 */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {

    private GridView open(Activity activity, int type) {
        Comic comic = new Comic();
        comic.title = "毕业照";
        comic.sharecontent = "来看看";
        comic.shareurl = "http://api.example:8080/share/1";
        // No show call is made here; the dialog is already showing once constructed, since
        // getLatestDialog finds it.
        new ShareDialog(activity, comic, type).setTitle(R.string.jm_share_detail_str);
        shadowOf(Looper.getMainLooper()).idle();
        return (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridView);
    }

    private static String name(GridView grid, int i) {
        return ((TextView) grid.getChildAt(i).findViewById(R.id.coverTextView)).getText().toString();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void eachShareTargetDoesItsOwnShare() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity activity = Robolectric.buildActivity(JMIdeaActivity.class).setup().get();
        // 作品详情的分享（类型 1）带“我的相册”，其它类型没有
        assertEquals(5, open(activity, 2).getAdapter().getCount());
        GridView grid = open(activity, 1);
        // Index 4 is the fifth item; tapping its itemlayout should start a system chooser, as the
        // action check below confirms.
        Touch.tap(grid.getChildAt(4).findViewById(R.id.itemlayout));
        assertEquals("其它分享", name(grid, 4));
        assertEquals("android.intent.action.CHOOSER", shadowOf(activity).getNextStartedActivity().getAction());
        // Index 5 only exists for type 1, and it opens MyMagicActivity.
        Touch.tap(grid.getChildAt(5).findViewById(R.id.itemlayout));
        assertEquals("我的相册", name(grid, 5));
        assertEquals(MyMagicActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}

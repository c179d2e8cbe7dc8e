/*
 * Exercises DisplayPSActivity through its bar of buttons with ids 11 to 14 and the panels those
 * buttons open. It covers a 1080 px wide screen and the case where a second editor opens after the
 * first is closed. One controller field holds the open editor; open() and the @After method close
 * it with a back press and a full lifecycle teardown, so each editor starts only after the
 * previous one is gone. tap and wholeOnScreen work from real layout coordinates instead of calling
 * performClick directly.
 */
package com.norrorix.mv.store.display;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import com.norrorix.mv.store.R;
import com.norrorix.mv.store.Touch;
import com.norrorix.mv.store.a.diy.CoverPhotoChooseActivity;
import com.norrorix.mv.store.a.diy.DiyTestBase;
import com.norrorix.mv.store.a.diy.WidgetClassifyActivity;
import com.norrorix.mv.store.bean.diy.PhotoInfo;
import com.norrorix.mv.store.db.diy.PhotoDao;
import com.norrorix.mv.store.myui.diy.ControlPSActivity;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.PathControlUtil;
import java.io.File;
import java.io.FileWriter;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DisplayPSActivityTest extends DiyTestBase {
    /**
     * Controller of the editor that is currently open, or null before the first open; back() uses
     * it to tear that editor down.
     */
    private ActivityController<DisplayPSActivity> mEdit;

    /** 打开编辑界面；先像按返回键一样关掉上一个 */
    private DisplayPSActivity open(Intent intent) {
        // Closing the previous editor first leaves only one editor alive, as on a device after
        // pressing back.
        back();
        // visible() attaches the window, so views get real sizes and screen positions for the
        // layout checks.
        mEdit = Robolectric.buildActivity(DisplayPSActivity.class, intent).setup().visible();
        return mEdit.get();
    }

    @After
    public void back() {
        if (mEdit != null) {
            // Goes through onBackPressed before the lifecycle calls, so the editor runs its own
            // back handling first.
            mEdit.get().onBackPressed();
            mEdit.pause().stop().destroy();
        }
    }

    @Test
    public void animationPanelOpensAndRefillsWithItsMore() throws Exception {
        // 本地一个动画
        File dir = new File(PathControlUtil.getmCartoonWidgetFile(mContext) + "fish");
        // Writes a data.so descriptor into a fish folder under the cartoon widget path, so the
        // panel finds exactly one local animation: three png frames at 0.1 s apart.
        dir.mkdirs();
        FileWriter w = new FileWriter(new File(dir, "data.so"));
        w.write("{\"ext\":\".png\",\"interval\":\"0.1\",\"name\":\"fish\",\"totalimages\":\"3\"}");
        w.close();
        Intent intent = new Intent(mContext, DisplayPSActivity.class).putExtra("yphotopath", "/sdcard/DCIM/a.jpg")
                .putExtra("photopath", "/sdcard/DCIM/a.jpg").putExtra("filename", "a1b2.jpg").putExtra("message", "");
        DisplayPSActivity activity = open(intent);
        ViewGroup cartoon = (ViewGroup) activity.findViewById(R.id.cartoonLayout);
        // 动画：面板是“更多”加一个动画；从贴图页回来重新填一次，仍是这样
        activity.findViewById(14).performClick();
        // flishCartoon refills the panel as on returning from the widget page. The count must stay
        // at 2 (the more button at index 0 plus the one animation) and must not grow with each
        // refill.
        ControlPSActivity.intance.flishCartoon();
        assertEquals(R.id.cartoon_more_button, cartoon.getChildAt(0).getId());
        assertEquals(2, cartoon.getChildCount());
        // 贴纸、文本框面板重新填时也找得到各自的“更多”
        ControlPSActivity.intance.flishEmotion();
        ControlPSActivity.intance.flishWidget();
        activity.findViewById(R.id.cartoon_more_button).performClick();
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(WidgetClassifyActivity.class.getName(), more.getComponent().getClassName());
        // from=3 is the value the cartoon panel's more button passes.
        assertEquals(3, more.getIntExtra("from", 0));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void barAndOpenPanelFitA1080pxScreen() throws Exception {
        Intent intent = new Intent(mContext, DisplayPSActivity.class).putExtra("yphotopath", "/sdcard/DCIM/a.jpg")
                .putExtra("photopath", "/sdcard/DCIM/a.jpg").putExtra("filename", "a1b2.jpg").putExtra("message", "");
        DisplayPSActivity activity = open(intent);
        View decor = activity.getWindow().getDecorView();
        // 文字 11、文本框 12、贴纸 13、动画 14 整个在 1080 px 宽的屏内；点贴纸在它所在处打开贴纸面板
        for (int id = 11; id <= 14; id++) {
            assertTrue(wholeOnScreen(activity.findViewById(id)));
        }
        // tap goes through the decor view's touch dispatch, so it only reaches button 13 if that
        // button really sits at that spot on screen.
        tap(decor, activity.findViewById(13));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emoiconLayout).getVisibility());
        // 面板的“更多”整个看得见，点它去贴图页
        decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, decor.getWidth(), decor.getHeight());
        View more = activity.findViewById(R.id.emotion_more_button);
        assertTrue(wholeOnScreen(more));
        // Waits past the 330 ms double-click window between the two taps.
        Thread.sleep(340);
        tap(decor, more);
        assertEquals(WidgetClassifyActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void aSecondEditScreenBuildsItsOwnBar() throws Exception {
        // 封面界面两张照片：编辑第一张 → 返回 → 编辑第二张
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            PhotoInfo info = new PhotoInfo();
            // Each photo is backed by a real empty file in the temp folder, and both rows use
            // scene 1.
            info.mPhotoPath = mTemp.newFile(name).getPath();
            info.mSceneName = "1";
            PhotoDao.getInstan(mContext).insertPhoto(info);
            PhotoDao.getInstan(mContext).updatePhoto(info.mPhotoPath, "", name, 0, info.mPhotoPath, "1");
        }
        DiyData.getIntance().insertBooleanData(mContext, "covercheck", true);
        CoverPhotoChooseActivity cover = Robolectric.buildActivity(CoverPhotoChooseActivity.class).setup().visible().get();
        GridView covers = (GridView) cover.findViewById(R.id.gridView);
        DisplayPSActivity second = null;
        try {
            for (int i = 0; i < 2; i++) {
                // Taps the edit icon of cover i. The editor starts later, so waitFor only peeks at
                // the next intent without consuming it; the get call below then consumes it.
                Touch.tap(covers.getChildAt(i).findViewById(R.id.picture_edit));
                waitFor(() -> shadowOf(cover).peekNextStartedActivity() != null);
                // open() closes the first editor before building the second, which gives the edit,
                // back, edit sequence under test.
                second = open(shadowOf(cover).getNextStartedActivity());
            }
        } finally {
            // Removes the photo rows even when a tap fails, so later tests do not see them.
            PhotoDao.getInstan(mContext).deletePhotos();
        }
        // Confirms that the editor left open is the one for the second photo.
        assertEquals("b.jpg", second.getIntent().getStringExtra("filename"));
        // 文字 11、文本框 12、贴纸 13、动画 14 在第二个界面上；点贴纸打开贴纸面板
        for (int id = 11; id <= 14; id++) {
            // isShown also requires every ancestor to be visible, so it proves the bar itself is
            // showing on the second screen.
            assertTrue(second.findViewById(id).isShown());
        }
        Touch.tap(second.findViewById(13));
        assertTrue(second.findViewById(R.id.emoiconLayout).isShown());
    }

    private boolean wholeOnScreen(View v) {
        Rect seen = new Rect();
        // getGlobalVisibleRect returns false when nothing of the view is visible, and otherwise
        // fills in the unclipped part. Matching the view's own width and height means no edge is
        // cut off; for example, a 300 px wide button with 60 px past the right edge gives a 240 px
        // rect and fails.
        return v.getGlobalVisibleRect(seen) && seen.width() == v.getWidth() && seen.height() == v.getHeight();
    }

    private void tap(View decor, View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Down and up share one down time, the up coming 50 ms later, both at the view's centre in
        // window coordinates.
        long now = SystemClock.uptimeMillis();
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the click that the view posted to the main looper after the up event.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

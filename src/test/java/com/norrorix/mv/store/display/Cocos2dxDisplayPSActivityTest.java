/*
 * Opens the two photo-edit screens, Cocos2dxDisplayPSActivity and DisplayPSActivity, and checks
 * their edit bars. On the first screen, the sticker panel's more button leads to
 * WidgetClassifyActivity with from=1. On the second, the text panel's done button writes a command
 * and the typed text to Cocos2dxLocalStorage. Each test first clears the static intance fields of
 * the helper singletons, because a value left by an earlier test in the same JVM would otherwise
 * be reused.
 */
package com.norrorix.mv.store.display;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.diy.ControlPSActivity;
import com.norrorix.mv.store.a.diy.DiyTestBase;
import com.norrorix.mv.store.a.diy.WidgetClassifyActivity;
import com.norrorix.mv.store.bean.ImageInfo;
import com.norrorix.mv.store.utils.diy.CocosAddWidget;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Cocos2dxDisplayPSActivityTest extends DiyTestBase {

    @Test
    public void photoEditOpensWithItsPanel() throws Exception {
        // 新起的进程：编辑面板和素材面板的助手都是单例
        ControlPSActivity.intance = null;
        CocosAddWidget.intance = null;
        ImageInfo image = new ImageInfo();
        image.mFileName = "a1b2.jpg";
        Intent intent = new Intent(mContext, Cocos2dxDisplayPSActivity.class).putExtra("imageinfo", image)
                .putExtra("message", "");
        Cocos2dxDisplayPSActivity activity = Robolectric.buildActivity(Cocos2dxDisplayPSActivity.class, intent).setup().get();
        View gif = activity.findViewById(R.id.gif_button);
        // The gif button is a compound view, and its label sits in the child whose id is text.
        assertEquals("动画", ((TextView) gif.findViewById(R.id.text)).getText().toString());

        // 贴图：打开贴图面板，它的“更多”去贴图页
        Thread.sleep(340);
        activity.findViewById(R.id.chartlet_button).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emoiconLayout).getVisibility());
        // Waits past the click window again before the next click.
        Thread.sleep(340);
        activity.findViewById(R.id.emotion_more_button).performClick();
        // Runs the work that the click posted to the main looper before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(WidgetClassifyActivity.class.getName(), more.getComponent().getClassName());
        // The more button passes from=1; 0 is only the fallback when the extra is absent.
        assertEquals(1, more.getIntExtra("from", 0));
    }

    @Test
    public void olderPhotoEditShowsItsBarAndSendsTheText() throws Exception {
        // This screen uses the ControlPSActivity in myui.diy, not the one in a.diy cleared in the
        // first test, so the class is named in full.
        com.norrorix.mv.store.myui.diy.ControlPSActivity.intance = null;
        CocosAddWidget.intance = null;
        // DisplayThread 类型 3 带的照片参数
        Intent intent = new Intent(mContext, DisplayPSActivity.class).putExtra("yphotopath", "/sdcard/DCIM/a.jpg")
                .putExtra("photopath", "/sdcard/DCIM/a.jpg").putExtra("filename", "a1b2.jpg").putExtra("message", "");
        ActivityController<DisplayPSActivity> screen = Robolectric.buildActivity(DisplayPSActivity.class, intent).setup();
        DisplayPSActivity activity = screen.get();
        // The bar's buttons carry plain ids 11 to 14 instead of resource ids; 14 is the animation
        // button.
        assertEquals("动画", ((TextView) activity.findViewById(14)).getText().toString());
        // 文字：打开文字面板，输入后“完成”交给引擎
        activity.findViewById(11).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textsetLayout).getVisibility());
        ((EditText) activity.findViewById(R.id.edittext)).setText("春游");
        activity.findViewById(R.id.complish_button).performClick();
        // Opens the engine's key-value store so that the values written by the done button can be
        // read back: what holds the command name and text holds the typed text.
        Cocos2dxLocalStorage.init("jsb.sqlite", "data");
        assertEquals("settext", Cocos2dxLocalStorage.getItem("what"));
        assertEquals("春游", Cocos2dxLocalStorage.getItem("text"));
        // 像按返回键一样关掉界面，下一个照片编辑界面再建自己的编辑栏
        screen.pause().stop().destroy();
    }
}

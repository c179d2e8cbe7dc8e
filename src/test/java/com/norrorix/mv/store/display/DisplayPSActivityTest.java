package com.norrorix.mv.store.display;

import android.content.Intent;
import android.view.ViewGroup;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.diy.DiyTestBase;
import com.norrorix.mv.store.a.diy.WidgetClassifyActivity;
import com.norrorix.mv.store.myui.diy.ControlPSActivity;
import com.norrorix.mv.store.utils.PathControlUtil;
import com.norrorix.mv.store.utils.diy.CocosAddWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DisplayPSActivityTest extends DiyTestBase {

    @Test
    public void animationPanelOpensAndRefillsWithItsMore() throws Exception {
        ControlPSActivity.intance = null;
        CocosAddWidget.intance = null;
        // 本地一个动画
        File dir = new File(PathControlUtil.getmCartoonWidgetFile(mContext) + "fish");
        dir.mkdirs();
        FileWriter w = new FileWriter(new File(dir, "data.so"));
        w.write("{\"ext\":\".png\",\"interval\":\"0.1\",\"name\":\"fish\",\"totalimages\":\"3\"}");
        w.close();
        Intent intent = new Intent(mContext, DisplayPSActivity.class).putExtra("yphotopath", "/sdcard/DCIM/a.jpg")
                .putExtra("photopath", "/sdcard/DCIM/a.jpg").putExtra("filename", "a1b2.jpg").putExtra("message", "");
        DisplayPSActivity activity = Robolectric.buildActivity(DisplayPSActivity.class, intent).setup().get();
        ViewGroup cartoon = (ViewGroup) activity.findViewById(R.id.cartoonLayout);
        // 动画：面板是“更多”加一个动画；从贴图页回来重新填一次，仍是这样
        activity.findViewById(14).performClick();
        ControlPSActivity.intance.flishCartoon();
        assertEquals(R.id.cartoon_more_button, cartoon.getChildAt(0).getId());
        assertEquals(2, cartoon.getChildCount());
        // 贴纸、文本框面板重新填时也找得到各自的“更多”
        ControlPSActivity.intance.flishEmotion();
        ControlPSActivity.intance.flishWidget();
        activity.findViewById(R.id.cartoon_more_button).performClick();
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(WidgetClassifyActivity.class.getName(), more.getComponent().getClassName());
        assertEquals(3, more.getIntExtra("from", 0));
    }
}

/*
 * A Robolectric test used as an app launcher. It starts the backend stub on a free port from a
 * JSON data file, which the backend.data property can override, and routes the app's HTTP through
 * it as a proxy. It then launches the manifest's launcher activity and confirms the agreement
 * dialog if one shows. Next it pumps the main looper until the splash starts another activity,
 * builds that activity and lets it settle. PNG screenshots are saved at each stage.
 */
package com.norrorix.mv.store;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * 宿主: 启动后台替身 (样例数据), 在 Robolectric 中打开清单里的启动页, 让闪屏走完进入主页,
 * 把到达的每个画面存成 target/screens/*.png. 由 README 的启动命令运行.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartHost {

    @Test
    public void start() throws Exception {
        // Port 0 lets the server choose a free port; the real port is read back.
        int port = backend.BackendServer.start(new File(System.getProperty("backend.data", "stubs/backend/sample-data.json")), 0).getPort();
        // The standard Java proxy properties send the app's HTTP requests to the stub without
        // changing any URLs.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // 如手机一样挂着外部存储
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup() drives the activity through create, start and resume, so its views are laid out
        // before the first shot.
        Activity start = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        shot(start.getWindow().getDecorView(), "1-start");
        Dialog agreement = ShadowDialog.getLatestDialog();
        // Confirmed only when a dialog is actually showing; the splash flow continues past it.
        if (agreement != null && agreement.isShowing()) {
            shot(agreement.getWindow().getDecorView(), "2-agreement");
            agreement.findViewById(R.id.c_tv_confirm).performClick();
        }
        Intent next = null;
        // Up to 80 rounds of 100 ms real sleep plus a looper idle, about 8 s, ending as soon as an
        // activity start is recorded. Round 30 (about 3 s in) is captured as the countdown.
        for (int i = 0; i < 80 && next == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            if (i == 30) shot(start.getWindow().getDecorView(), "3-countdown");
            next = shadowOf(start).getNextStartedActivity();
        }
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // About 3 s for the main screen's network callbacks to land before the final shot.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shot(main.getWindow().getDecorView(), "4-" + main.getClass().getSimpleName());
    }

    private static void shot(View view, String name) throws Exception {
        // The view must already have a size, because createBitmap rejects zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Resolved against the working directory of the test run.
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

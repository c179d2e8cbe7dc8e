/*
 * Sends synthetic touch sequences through the window's root view, so the real dispatch path runs,
 * including hit-testing and parent intercepts, unlike performClick. tap uses real sleeps and one
 * down/up pair. drag interpolates moves and advances the paused looper clock 16 ms per frame,
 * drawing the window each time so scroll animations progress.
 */
package com.norrorix.mv.store;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 测试用：像手指一样点一下控件的中心（按下、抬起经窗口的根视图分发），不用 performClick */
public final class Touch {

    /** 先等过 Util.isFastDoubleClick 的 330 毫秒；控件须有大小，才点得到 */
    public static void tap(View view) throws InterruptedException {
        Thread.sleep(340);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("0 px: " + view, view.getWidth() > 0 && view.getHeight() > 0);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The centre in window coordinates; the root view sits at the window origin, so it takes
        // these coordinates directly.
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        View root = view.getRootView();
        long now = SystemClock.uptimeMillis();
        // Both events share one down time; the up comes 50 ms later, well under a long-press
        // delay.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        root.dispatchTouchEvent(down);
        root.dispatchTouchEvent(up);
        // Returned to the pool once dispatch has finished with them.
        down.recycle();
        up.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 从控件中心横向拖动 dx 像素（按下、几次移动、抬起，经窗口的根视图分发），再让松手后的动画走完 */
    public static void drag(View view, float dx) {
        drag(view, view.getWidth() / 2f, dx, 0);
    }

    /** 从控件内横坐标 fromX 处拖动：横向 dx、纵向 dy 像素；像手机一样每 16 毫秒画一帧窗口（滚动的动画在画时推进），共约 0.6 秒 */
    public static void drag(View view, float fromX, float dx, float dy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + fromX, y = at[1] + view.getHeight() / 2f;
        View root = view.getRootView();
        // An off-screen canvas of the root's size; drawing into it is what drives frame-based
        // animations.
        Canvas frame = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        long down = SystemClock.uptimeMillis();
        // 37 frames of 16 ms, about 0.6 s. Events go out only on frames 0..6: down at the start,
        // moves at each fifth of the distance, and up at the full distance. For example, dx=100
        // moves to +20, +40, +60, +80 and +100, and the remaining 30 frames let fling or settle
        // animations run.
        for (int i = 0; i <= 36; i++) {
            if (i <= 6) {
                int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x + dx * Math.min(i, 5) / 5, y + dy * Math.min(i, 5) / 5, 0);
                root.dispatchTouchEvent(e);
                e.recycle();
            }
            // Advances the looper clock by 16 ms and runs tasks that became due; later event times
            // read the advanced clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(frame);
        }
    }
}

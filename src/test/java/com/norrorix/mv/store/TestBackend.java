/*
 * Test helpers that start the backend stub in-process, either from the sample data or from a copy
 * with extra records. They point the standard proxy properties at the stub, so the app's HTTP
 * reaches it. waitFor and settle combine real sleeps with main-looper idles, so callbacks sent
 * from network threads are delivered. appMsg reads the message view added at the bottom of the
 * content area.
 */
package com.norrorix.mv.store;

import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 测试用：在进程内启动后端替身（经代理访问），并等待网络回调落到主线程 */
public final class TestBackend {

    public static backend.BackendServer start() throws Exception {
        return start(new File("stubs/backend/sample-data.json"));
    }

    /** 在样例数据的 table 表前面加上 records（JSON 记录，逗号分隔） */
    public static backend.BackendServer startWith(String table, String records) throws Exception {
        // A plain text replacement that inserts records at the head of every array keyed by table.
        // The key must appear exactly as "table": [ and its array must already hold an element.
        // Otherwise the added comma lands before ] or nothing changes.
        String json = new String(Files.readAllBytes(new File("stubs/backend/sample-data.json").toPath()),
                StandardCharsets.UTF_8).replace("\"" + table + "\": [", "\"" + table + "\": [" + records + ",");
        // One file per table name, so later calls for the same table overwrite it.
        File data = new File("target/test-data-" + table + ".json");
        Files.write(data.toPath(), json.getBytes(StandardCharsets.UTF_8));
        return start(data);
    }

    private static backend.BackendServer start(File data) throws Exception {
        backend.BackendServer server = backend.BackendServer.start(data, 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        // Always a free port, set as the proxy for every later HTTP request in the process.
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        return server;
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 100 rounds of 50 ms, about 5 s. Exceptions count as not yet true. The final check
        // calls the condition directly, so an exception there fails the test.
        for (int i = 0; i < 100 && !holds(condition); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    /** Util.toastMessage 显示在内容区底部的提示（AppMsg），没有时为 null */
    public static String appMsg(android.app.Activity activity) {
        android.view.ViewGroup content = (android.view.ViewGroup) activity.findViewById(android.R.id.content);
        android.view.View last = content.getChildAt(content.getChildCount() - 1);
        // More than one child is required because the first child is the activity's own layout,
        // which is never read as a message.
        return content.getChildCount() > 1 && last instanceof android.widget.TextView
                ? ((android.widget.TextView) last).getText().toString() : null;
    }

    /** 让已发出的请求有时间落地 */
    public static void settle() throws Exception {
        // About 0.5 s of sleeps and looper idles.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** 条件还算不出（视图、页面尚未建好而抛出）时当作未成立 */
    private static boolean holds(Callable<Boolean> condition) {
        try {
            return condition.call();
        } catch (Exception e) {
            return false;
        }
    }
}

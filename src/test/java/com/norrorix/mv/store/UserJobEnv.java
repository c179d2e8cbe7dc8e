/*
 * Base class for user-area tests. Before each test it starts a fresh backend stub on a free port
 * and points the proxy properties at it. After each test it stops the stub and waits past the
 * double-click window. Subclasses log a user in through the local database, then poll with waitFor
 * while network callbacks land on the main looper. dialogText and appMsgText read what the screen
 * shows. post talks to the stub directly so a test can check server-side records, and click waits
 * out the double-click guard before clicking.
 */
package com.norrorix.mv.store;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.norrorix.mv.store.bean.UserInfo;
import com.norrorix.mv.store.db.UserDao;
import com.norrorix.mv.store.utils.Util;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/** 用户部分各任务测试的公共环境：每个测试一个新的后台替身，登录用户，等待网络回调 */
public abstract class UserJobEnv {
    protected BackendServer mBackend;
    protected Context mContext;

    @Before
    public void startBackend() throws Exception {
        // A new server per test, so records changed by one test never reach the next.
        mBackend = BackendServer.start(new File("stubs/backend/sample-data.json"), 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        // Every later HTTP request in the process, including post below, goes to this stub.
        System.setProperty("http.proxyPort", String.valueOf(mBackend.getPort()));
        mContext = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopBackend() throws InterruptedException {
        mBackend.stop();
        // 下一个测试的第一次点击不被 Util.isFastDoubleClick 当成连点
        Thread.sleep(340);
    }

    /** 以样例数据里的用户登录（本机的用户表和 loginUid） */
    protected void login(int userId, String name) {
        UserInfo user = new UserInfo();
        user.mUserId = userId;
        user.mName = name;
        // Both a local user row and the login id are needed; only id and name are filled.
        UserDao.getInstan(mContext).insertUser(user);
        Util.setLoginUserId(mContext, userId);
    }

    /** 等网络回调落到主线程，直到条件成立（最多约 5 秒） */
    protected static boolean waitFor(Callable<Boolean> condition) throws Exception {
        // Idles before each check, so a callback already queued is seen without sleeping. Up to
        // 100 rounds of 50 ms, about 5 s. Returns false instead of asserting.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (holds(condition)) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** 最近一个提示框（ToastDialog）的文字 */
    protected static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when there is no dialog or the latest dialog has no msg_text view.
        TextView text = dialog == null ? null : (TextView) dialog.findViewById(R.id.msg_text);
        return text == null ? null : text.getText().toString();
    }

    /** 最近一条 AppMsg 提示（Util.toastMessage）的文字 */
    protected static String appMsgText(Activity activity) {
        android.view.ViewGroup content = (android.view.ViewGroup) activity.findViewById(android.R.id.content);
        View last = content.getChildAt(content.getChildCount() - 1);
        // Takes the last child without a count check, so an activity whose layout root is a
        // TextView returns its own text.
        return last instanceof TextView ? ((TextView) last).getText().toString() : null;
    }

    /** 直接向后台替身发一个表单请求（经代理），返回回复的 JSON，用来核对服务器上的记录 */
    protected static org.json.JSONObject post(String route, String form) throws Exception {
        // The host in this URL is never resolved; the explicit proxy below sends the request to
        // the stub, which answers by route.
        okhttp3.Request request = new okhttp3.Request.Builder().url("http://api.example:8080/jmtravel/json/" + route)
                .post(okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/x-www-form-urlencoded"), form)).build();
        // Reads the port set in startBackend, so this works only after that has run.
        okhttp3.OkHttpClient client = new okhttp3.OkHttpClient.Builder().proxy(new java.net.Proxy(java.net.Proxy.Type.HTTP,
                new java.net.InetSocketAddress("127.0.0.1", Integer.parseInt(System.getProperty("http.proxyPort"))))).build();
        // Runs synchronously on the test thread; a reply that is not a JSON object throws.
        return new org.json.JSONObject(client.newCall(request).execute().body().string());
    }

    /** 点一下；先等过 Util.isFastDoubleClick 的 330 毫秒 */
    protected static void click(Activity activity, int id) throws InterruptedException {
        // Waits past the 330 ms guard, counted from the previous click.
        Thread.sleep(340);
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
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

/*
 * Drives MainActivity through startup against a local stub backend and provides two helpers that
 * the other screen tests share. waitFor idles the main looper until a condition holds, and hasText
 * searches a view tree for exact text. Each test starts the backend itself through startBackend,
 * setUp stores a fresh temporary directory as the app's parent path, and tearDown stops the
 * server. Login goes through loginFromMyTab, which opens the account login screen from the my tab
 * dialog and submits the credentials without waiting for the result.
 */
package com.norrorix.mv.store.a;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.user.UserLoginByNumberActivity;
import com.norrorix.mv.store.utils.PathControlUtil;
import com.norrorix.mv.store.utils.SharedPreferenceUtil;
import com.norrorix.mv.store.utils.thread.download.ApkDownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 启动路径：首页列表、账号登录后“我的”页、密码错误、自动升级、群组页切换群 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private BackendServer mBackend;
    private final Application mApp = RuntimeEnvironment.getApplication();

    private void startBackend(File data) throws Exception {
        // The server is started with port 0 and its real port is read back for the JVM HTTP proxy
        // properties, so requests that use the default proxy settings reach the stub.
        mBackend = BackendServer.start(data, 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(mBackend.getPort()));
    }

    @Before
    public void setUp() throws Exception {
        // A new temp directory per test, stored with a trailing slash under mParentPath, means
        // each test starts from an empty directory for that key.
        SharedPreferenceUtil.getIntance().insertStringData(mApp, "mParentPath",
                Files.createTempDirectory("root").toFile().getAbsolutePath() + "/");
    }

    @After
    public void tearDown() {
        mBackend.stop();
    }

    /** 让主线程处理回调，直到条件成立（最多约 5 秒） */
    public static boolean waitFor(Callable<Boolean> done) throws Exception {
        // Each round runs every queued main-looper task and then tests the condition. The 50 ms
        // sleep gives background threads time to post results before the next round. After the
        // last round it returns false rather than throwing, so callers wrap it in assertTrue.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (holds(done)) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    public static boolean hasText(View view, String text) {
        // Only the exact full text matches, and it is checked on any TextView, which includes
        // EditText and Button.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        // ViewGroups are searched depth-first through every child and stop at the first match; any
        // other view yields false.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void homeTabListsTheRecommendedWorks() throws Exception {
        startBackend(new File("stubs/backend/sample-data.json"));
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(waitFor(() -> {
            RecyclerView list = (RecyclerView) main.findViewById(R.id.recycler_view);
            // The adapter must be bound and a created row must show the expected title, since
            // hasText only sees views that exist.
            return list != null && list.getAdapter() != null && hasText(list, "春天的公园");
        }));
    }

    /** 点“我的”，登录框里选账号登录；两次点击间隔超过防连点的时间 */
    private void loginFromMyTab(MainActivity main, String account, String password) throws Exception {
        Thread.sleep(400);
        // Clicking the my tab opens a dialog; its account option starts the login screen, and that
        // same intent builds the activity below.
        main.findViewById(R.id.mydynamic_view).performClick();
        Thread.sleep(400);
        ShadowDialog.getLatestDialog().findViewById(R.id.existloginaccount_view).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        UserLoginByNumberActivity login = Robolectric.buildActivity(UserLoginByNumberActivity.class, next).setup().get();
        ((EditText) login.findViewById(R.id.account_edit)).setText(account);
        ((EditText) login.findViewById(R.id.password_edit)).setText(password);
        ((CheckBox) login.findViewById(R.id.checkBox)).setChecked(true);
        Thread.sleep(400);
        // The helper returns right after the click, so callers wait for the login's effect
        // themselves.
        login.findViewById(R.id.login_btn).performClick();
    }

    @Test
    public void accountLoginShowsTheUsersNameOnTheMyTab() throws Exception {
        startBackend(new File("stubs/backend/sample-data.json"));
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        loginFromMyTab(main, "xiaoming", "123456");
        assertTrue(waitFor(() -> {
            // Fragment tag 3 holds the my tab, which must be visible and show the user's name.
            Fragment my = main.getSupportFragmentManager().findFragmentByTag("3");
            return my != null && my.isVisible() && "小明".equals(((TextView) my.getView().findViewById(R.id.name_text)).getText().toString());
        }));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        startBackend(new File("stubs/backend/sample-data.json"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        loginFromMyTab(main, "xiaoming", "654321");
        assertTrue(waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && hasText(dialog.getWindow().getDecorView(), "密码错误");
        }));
        // A refused login leaves the stored user id at 0.
        assertEquals(0, com.norrorix.mv.store.utils.Util.getLoginUserId(main));
    }

    @Test
    public void pickingAnotherGroupSwitchesTheGroupTab() throws Exception {
        startBackend(new File("stubs/backend/sample-data.json"));
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        loginFromMyTab(main, "xiaohong", "654321");
        assertTrue(waitFor(() -> com.norrorix.mv.store.utils.Util.getLoginUserId(main) == 2));
        Thread.sleep(400);
        main.findViewById(R.id.groupdynamic_view).performClick();
        assertTrue(waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("2") != null));
        final View group = main.getSupportFragmentManager().findFragmentByTag("2").getView();
        final TextView name = (TextView) group.findViewById(R.id.name_text);
        assertTrue(waitFor(() -> "周末旅行团".equals(name.getText().toString())));
        Thread.sleep(400);
        group.findViewById(R.id.action_view).performClick();
        RecyclerView list = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
        // This wait is not asserted; the click below fails on its own if the second row never
        // appears.
        waitFor(() -> list.getChildCount() == 2);
        Thread.sleep(400);
        list.getChildAt(1).performClick();
        assertTrue(waitFor(() -> "三年二班".equals(name.getText().toString())));
        // Picking the second row must also store group id 1 in DiyInfo.
        assertEquals(1, com.norrorix.mv.store.bean.DiyInfo.getmGroupId(main));
    }

    @Test
    public void newerVersionIsDownloadedIntoTheStorageRootAndInstalled() throws Exception {
        // 数据里放一个比已装版本 (versionCode 1) 新的版本
        File data = File.createTempFile("newer", ".json", new File("stubs/backend"));
        // The altered copy lives beside the sample data and is deleted when the JVM exits.
        data.deleteOnExit();
        String json = new String(Files.readAllBytes(new File("stubs/backend/sample-data.json").toPath()), StandardCharsets.UTF_8);
        // The plain text replace turns version_code 1 into 2 and depends on the sample file
        // spelling it exactly with that spacing and trailing comma.
        Files.write(data.toPath(), json.replace("\"version_code\": 1,", "\"version_code\": 2,").getBytes(StandardCharsets.UTF_8));
        startBackend(data);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.sure_text) != null));
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_text).performClick();
        // Robolectric only records the service start, so the test builds ApkDownloadService from
        // that intent and runs startCommand itself.
        Intent service = shadowOf(mApp).getNextStartedService();
        assertEquals(ApkDownloadService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(ApkDownloadService.class, service).create().startCommand(0, 1);
        final File apk = new File(PathControlUtil.getmApkPath(mApp));
        final byte[] served = Files.readAllBytes(new File("stubs/backend/sample/apk/9man_mv.apk").toPath());
        final Intent[] install = new Intent[1];
        // Each call dequeues one started activity and only an ACTION_VIEW intent is kept, so any
        // other activity started meanwhile is skipped.
        assertTrue(waitFor(() -> {
            Intent next = shadowOf(mApp).getNextStartedActivity();
            install[0] = next != null && Intent.ACTION_VIEW.equals(next.getAction()) ? next : install[0];
            return install[0] != null;
        }));
        // The downloaded file must match the served APK byte for byte and must be the file the
        // install intent points to.
        assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals(apk.getAbsolutePath(), install[0].getData().getPath());
    }

    /** 新版本的更新说明一行一条：说明里的字母 n 不断行、不丢 */
    @Test
    public void updateNotesShowOneLinePerNote() throws Exception {
        File data = File.createTempFile("notes", ".json", new File("stubs/backend"));
        data.deleteOnExit();
        String json = new String(Files.readAllBytes(new File("stubs/backend/sample-data.json").toPath()), StandardCharsets.UTF_8);
        // The note separator is written into the file as an escaped backslash before n, so the app
        // receives a literal backslash and n rather than a newline. The expected text shows that
        // pair turned into a line break while the n in Android stays.
        Files.write(data.toPath(), json.replace("\"version_code\": 1,", "\"version_code\": 2,")
                .replace("\"apk_msg\": \"首个版本\"", "\"apk_msg\": \"1.支持Android 15\\\\n2.修复登录问题\"").getBytes(StandardCharsets.UTF_8));
        startBackend(data);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.msg_text) != null));
        TextView notes = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.msg_text);
        // The dialog puts a version line first and then one line per note.
        assertEquals("最新版本:1.0\n1.支持Android 15\n2.修复登录问题", notes.getText().toString());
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

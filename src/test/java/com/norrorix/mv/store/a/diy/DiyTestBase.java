/*
 * Shared setup for the draft-making tests. Before each test a stub backend is started from the
 * sample data file, and all plain HTTP traffic is proxied to it, so requests to api.example:8080
 * from both the app and these helpers reach the stub. Draft storage is rooted in a fresh temporary
 * folder for each test. Tests call newDraft or loginXiaoming, drive activities, pump asynchronous
 * work with waitFor, and then inspect the stub with status, get and newestWork.
 */
package com.norrorix.mv.store.a.diy;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;

import com.norrorix.mv.store.bean.DiyInfo;
import com.norrorix.mv.store.bean.UserInfo;
import com.norrorix.mv.store.db.UserDao;
import com.norrorix.mv.store.utils.PathControlUtil;
import com.norrorix.mv.store.utils.Util;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 制作部分测试的共用准备：后台替身、草稿根目录、等待回调 */
public abstract class DiyTestBase {
    @Rule
    public TemporaryFolder mTemp = new TemporaryFolder();
    protected BackendServer mBackend;
    protected Context mContext;

    @Before
    public void startBackend() throws Exception {
        mBackend = BackendServer.start(new File("stubs/backend/sample-data.json"), 0);
        // These JVM-wide proxy properties send every HttpURLConnection to the stub on localhost,
        // whatever host its URL names.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(mBackend.getPort()));
        mContext = RuntimeEnvironment.getApplication();
        PathControlUtil.setParentPath(mContext, mTemp.getRoot().getAbsolutePath() + "/");
    }

    @After
    public void stopBackend() {
        mBackend.stop();
    }

    /** 登录用户 1，开始一个新草稿 */
    protected void newDraft() {
        Util.setLoginUserId(mContext, 1);
        DiyInfo.setmChapter(mContext, Util.getDraftNum(mContext));
        DiyInfo.setmAllPath_DirCreate(mContext, 3, 0, DiyInfo.getmChapter(mContext));
    }

    /** 登录资料齐全（名字、账号、头像）的小明 */
    protected void loginXiaoming() {
        UserInfo user = new UserInfo();
        user.mUserId = 1;
        user.mName = "小明";
        user.mAccount = "xiaoming";
        user.mAvatarImage = "http://api.example:8080/img/avatar/1/avatar.png";
        UserDao.getInstan(mContext).insertUser(user);
        Util.setLoginUserId(mContext, 1);
    }

    /** 让主线程和后台回调跑完，直到条件成立（最多约 5 秒） */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is checked before each pause, so one that already holds costs no sleep.
        // 100 rounds of 50 ms give roughly five seconds.
        for (int i = 0; i < 100 && !holds(condition); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The last check calls the condition directly, so an exception it throws fails the test
        // with that exception instead of counting as false.
        assertTrue(condition.call());
    }

    /** 后台替身对 GET path 的状态码（文件是否在） */
    protected static int status(String path) throws Exception {
        // getResponseCode returns a 404 as a number rather than throwing, so callers can ask
        // whether a file exists.
        return ((HttpURLConnection) new URL("http://api.example:8080/" + path).openConnection()).getResponseCode();
    }

    /** 后台替身对 GET path 的回复 */
    protected static JSONObject get(String path) throws Exception {
        // The \A delimiter makes Scanner return the whole body as a single token.
        return new JSONObject(new Scanner(new URL("http://api.example:8080/" + path).openStream(), "UTF-8")
                .useDelimiter("\\A").next());
    }

    /** 后台替身上该用户最新的作品 */
    protected static JSONObject newestWork(int userId) throws Exception {
        // Takes the first entry of data, so this relies on the stub listing a user's newest work
        // first.
        return get("jmtravel/json/queryworksofuser?userid=" + userId).getJSONArray("data").getJSONObject(0);
    }

    /** 系统把 Intent 打包交给下一个界面，其中的列表是一份副本 */
    protected static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinds before reading; without this, createFromParcel would start at the end of what
        // was just written.
        parcel.setDataPosition(0);
        return Intent.CREATOR.createFromParcel(parcel);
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

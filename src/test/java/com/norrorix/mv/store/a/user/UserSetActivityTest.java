/*
 * Checks the settings screen in two parts. The first writes a sized file into the app cache
 * directory and expects the screen to report its size. It then clears the file through the confirm
 * dialog and checks that the update check reports the app as current. The second collects the
 * about, terms, privacy and help addresses from wherever each screen puts them, either a started
 * activity's url extra or the WebView inside a dialog, and fetches each to check that it is served
 * as an HTML page.
 */
package com.norrorix.mv.store.a.user;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.UserJobEnv;
import com.norrorix.mv.store.utils.PathControlUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 设置：缓存大小、确认后清理、检查版本（已是最新）；关于、条款、隐私和帮助的网页 */
@RunWith(RobolectricTestRunner.class)
public class UserSetActivityTest extends UserJobEnv {

    @Test
    public void cacheSizeClearAndVersionCheck() throws Exception {
        File dir = new File(PathControlUtil.getmCache_Dir(mContext));
        dir.mkdirs();
        RandomAccessFile file = new RandomAccessFile(new File(dir, "a.tmp"), "rw");
        // 1572864 bytes is 1.5 × 1048576, so the screen must show 1.5M; setLength makes a file of
        // that size without writing data.
        file.setLength(1572864);
        file.close();
        final UserSetActivity activity = Robolectric.buildActivity(UserSetActivity.class).setup().get();
        final TextView size = (TextView) activity.findViewById(R.id.size_text);
        assertTrue(waitFor(() -> size.getText().toString().equals("1.5M")));

        click(activity, R.id.clear_view);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getWindow().findViewById(R.id.sure_text).performClick();
        // Clearing runs asynchronously; the label reaching 0M marks the end, and by then the file
        // itself must be gone.
        assertTrue(waitFor(() -> size.getText().toString().equals("0M")));
        assertTrue(!new File(dir, "a.tmp").exists());

        click(activity, R.id.version_view);
        assertTrue(waitFor(() -> "已是最新".equals(appMsgText(activity))));
    }

    /** 网页（界面里的 WebView 或打开网页界面时带的地址）在服务器上是一个网页 */
    private static String page(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Returns the status code and content type as one string, so a single assertEquals checks
        // both.
        return connection.getResponseCode() + " " + connection.getContentType();
    }

    private static String dialogPage() {
        // The terms and privacy dialogs hold their WebView as the first child of rl_web; the last
        // URL it was asked to load is returned.
        WebView web = (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.rl_web)).getChildAt(0);
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void aboutTermsPrivacyAndHelpPagesAreServed() throws Exception {
        final UserSetActivity activity = Robolectric.buildActivity(UserSetActivity.class).setup().get();
        List<String> urls = new ArrayList<String>();
        click(activity, R.id.us_view);
        // About opens a new screen and passes its address as the url extra.
        urls.add(shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
        click(activity, R.id.ll_agreement);
        urls.add(dialogPage());
        click(activity, R.id.ll_policy);
        urls.add(dialogPage());
        // The help entry is on the login screen, so that screen is built separately.
        UserLoginByNumberActivity login = Robolectric.buildActivity(UserLoginByNumberActivity.class).setup().get();
        click(login, R.id.help_view);
        urls.add(shadowOf(login).getNextStartedActivity().getStringExtra("url"));
        for (String url : urls) {
            // The URL serves as the failure message, so a failing check names the page.
            assertEquals(url, "200 text/html", page(url));
        }
    }
}

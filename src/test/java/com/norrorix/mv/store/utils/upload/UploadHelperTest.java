/*
 * Runs the legacy UploadHelper flow against a fresh BackendServer for each test, with every HTTP
 * request in the JVM routed through it as a proxy. Each test builds a bare activity and calls
 * getInterface with the same numeric arguments. It then waits until the newest dialog shows the
 * create-album string, the point at which uploading has finished. After that it either fetches
 * stored files back through the proxy to see what was uploaded, or checks that no background-image
 * upload dialog is still showing.
 */
package com.norrorix.mv.store.utils.upload;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.diy.MusicInfo;
import com.norrorix.mv.store.bean.diy.PhotoInfo;
import com.norrorix.mv.store.bean.video.VideoInfo;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.utils.fileutil.FileStorageXML;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;

import backend.BackendServer;

import static com.norrorix.mv.store.a.MainActivityTest.hasText;
import static com.norrorix.mv.store.a.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** 旧版上传：先取接口，服务器已有的视频跳过，没有的分段上传，然后进入合成作品一步 */
@RunWith(RobolectricTestRunner.class)
public class UploadHelperTest {
    private BackendServer mBackend;

    @Before
    public void setUp() throws Exception {
        // The server's tables come from sample-data.json, so what the server already holds at the
        // start of a test depends on that file.
        mBackend = BackendServer.start(new File("stubs/backend/sample-data.json"), 0);
        // These properties are JVM-wide. Every HttpURLConnection, both the app's and the one in
        // status(), goes to the local server whatever host name the URL names.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(mBackend.getPort()));
    }

    @After
    public void tearDown() {
        // Stopping after every test means the next setUp starts a new server with fresh tables and
        // an empty upload directory. Without it, uploads from one test would be visible in the
        // next.
        mBackend.stop();
    }

    /**
     * Each call writes a distinct temp .mp4 whose content includes the given name. mVideoFileName
     * is the name the server is asked about, while the file that gets uploaded carries the temp
     * file's own name.
     */
    private static VideoInfo video(String name) throws Exception {
        VideoInfo info = new VideoInfo();
        info.mVideoFileName = name;
        info.mVideoPath = File.createTempFile("video", ".mp4").getAbsolutePath();
        Files.write(new File(info.mVideoPath).toPath(), ("视频 " + name).getBytes("UTF-8"));
        return info;
    }

    /**
     * Only the status code is read. The request goes through the proxy, so an uploaded file
     * answers 200 and an unknown path answers 404.
     */
    private static int status(String url) throws Exception {
        return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
    }

    @Test
    public void videoTheServerHasIsSkippedAndTheOtherIsUploaded() throws Exception {
        final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<VideoInfo> videos = new ArrayList<VideoInfo>();
        // The test name says the server already knows the first name and not the second, so these
        // two names and the sample data must stay in step.
        videos.add(video("a1b2c3.mp4"));
        videos.add(video("d4e5f6.mp4"));
        MusicInfo music = new MusicInfo();
        music.ishasmusic = 0;
        // No photos and no background music, so the two videos are the only uploads in play.
        new UploadHelper(new ArrayList<PhotoInfo>(), videos, new Button(host), new WaitDialog(host))
                .getInterface(host, music, "", 1, 7, 1, 1);

        // 两段视频处理完后进入合成作品一步
        assertTrue(waitFor(() -> albumStep(host)));
        // 上传的文件按上传时的文件名存在 video/用户ID/ 下
        assertEquals(404, status("http://www.upload.example/video/1/" + new File(videos.get(0).mVideoPath).getName()));
        // 404 for the first video's temp file shows it was never sent. 200 for the second shows it
        // was stored under video/1/.
        assertEquals(200, status("http://www.upload.example/video/1/" + new File(videos.get(1).mVideoPath).getName()));
    }

    /** 上传到了合成作品一步 */
    private static boolean albumStep(Activity host) {
        // Only the most recently shown dialog is checked, so an album dialog that a later dialog
        // has replaced would not count.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && hasText(dialog.getWindow().getDecorView(), host.getString(R.string.jm_create_album_dialog_str));
    }

    @Test
    public void backgroundMusicTheServerLacksIsUploaded() throws Exception {
        final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A millisecond timestamp names the song, so the server cannot already hold it.
        // deleteOnExit removes the file only when the JVM exits.
        File song = new File("/mnt/sdcard/9man/mcomics/musicfiles/" + System.currentTimeMillis() + ".mp3");
        song.getParentFile().mkdirs();
        song.deleteOnExit();
        Files.write(song.toPath(), "音乐".getBytes("UTF-8"));
        MusicInfo music = new MusicInfo();
        music.ishasmusic = 1;
        music.islocaloronline = 0;
        new UploadHelper(new ArrayList<PhotoInfo>(), new ArrayList<VideoInfo>(), new Button(host), new WaitDialog(host))
                .getInterface(host, music, song.getName(), 1, 7, 1, 1);

        assertTrue(waitFor(() -> albumStep(host)));
        // 服务器上原来没有这首，查过后上传，存在 music/记录号/ 下
        assertEquals(200, status("http://www.upload.example/music/1/" + song.getName()));
    }

    @Test
    public void backgroundImagesShareOneUploadDialogThatCloses() throws Exception {
        final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // 两张背景图，上次上传时已送出（记录已清空）
        FileStorageXML.saveXmlFile(host, "BGPHOTO", "bgphoto_flag", 2);
        MusicInfo music = new MusicInfo();
        music.ishasmusic = 0;
        new UploadHelper(new ArrayList<PhotoInfo>(), new ArrayList<VideoInfo>(), new Button(host), new WaitDialog(host))
                .getInterface(host, music, "", 1, 7, 1, 1);

        assertTrue(waitFor(() -> albumStep(host)));
        // 到合成一步时，背景图的上传框都已关掉
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing() && hasText(dialog.getWindow().getDecorView(), host.getString(R.string.jm_upload_bg_image_str)));
        }
    }
}

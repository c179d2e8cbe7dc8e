/*
 * Runs the whole trim path for an imported video against real ffmpeg and ffprobe on the test
 * machine. The first test builds a real six-second portrait clip and an unreadable file, then
 * registers both with TestMediaProvider and with Robolectric's metadata retriever and media
 * player. It walks from the insert-video scene through the chooser, the folder and the grid to the
 * play screen, using next() to build each activity from the intent its predecessor started.
 * Trimming the bad file must fail and keep the screen open. Trimming the good one to the span from
 * one to four seconds must close the whole chain and save the output through VideoDao, and the
 * output file's stream data and pixel layout are then checked directly. The second test checks
 * that the widget JSON written by VideoHighHelper takes its size from the cover image.
 */
package com.norrorix.mv.store.a.video.show;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Environment;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.widget.AbsListView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.TestBackend;
import com.norrorix.mv.store.Touch;
import com.norrorix.mv.store.a.diy.TestMediaProvider;
import com.norrorix.mv.store.a.video.high.VideoChooseActivity;
import com.norrorix.mv.store.a.video.high.VideoInBfAfActivity;
import com.norrorix.mv.store.bean.video.VideoInfo;
import com.norrorix.mv.store.db.video.VideoDao;
import com.norrorix.mv.store.utils.fileutil.FileStorageXML;
import com.norrorix.mv.store.utils.video.VideoHighHelper;
import com.norrorix.mv.store.view.video.VideoSelectionView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Scanner;

import javax.imageio.ImageIO;

import static android.media.MediaMetadataRetriever.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ImportVideoPlayActivityTest {

    @Test
    public void trimCutsTheChosenThreeSecondsWithFfmpeg() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        File clip = new File(dir, "clip.mp4"), bad = new File(dir, "bad.mp4");
        // 手机竖着拍的：按 1280x720 存，红的一角在左上，tkhd 矩阵记着顺时针转 90 度（直接写矩阵：
        // ffmpeg 各版本对 rotate 标记的方向不一）
        assertEquals(0, new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "color=blue:s=1280x720:d=6,"
                + "drawbox=w=640:h=360:color=red:t=fill", "-pix_fmt", "yuv420p", clip.getPath()).start().waitFor());
        byte[] mp4 = Files.readAllBytes(clip.toPath());
        // ISO-8859-1 maps each byte to one char, so the string index is the byte offset of the box
        // type name. In a version-0 tkhd box the matrix begins 44 bytes later, past the type,
        // version and flags, times, track id, duration, layer, group and volume fields. The five
        // ints overwrite its first entries with 0, 1.0, 0, -1.0 and 0 in 16.16 fixed point, which
        // is the 90-degree rotation.
        ByteBuffer.wrap(mp4, new String(mp4, "ISO-8859-1").indexOf("tkhd") + 44, 20).putInt(0).putInt(0x10000).putInt(0)
                .putInt(-0x10000).putInt(0);
        Files.write(clip.toPath(), mp4);
        new FileOutputStream(bad).write("not a video".getBytes());
        // The bad file is dated one minute after the clip, so the two files have distinct
        // modification times.
        bad.setLastModified(clip.lastModified() + 60000);
        // 手机的媒体库、读取器和播放器认得这两个文件（1280x720，转 90 度，6 秒）
        for (File f : new File[]{clip, bad}) {
            // Each entry is a path and a duration in milliseconds, matching the 6000 given to the
            // retriever and the player.
            TestMediaProvider.VIDEOS.add(new String[]{f.getPath(), "6000"});
            ShadowMediaMetadataRetriever.addMetadata(f.getPath(), METADATA_KEY_VIDEO_WIDTH, "1280");
            ShadowMediaMetadataRetriever.addMetadata(f.getPath(), METADATA_KEY_VIDEO_HEIGHT, "720");
            ShadowMediaMetadataRetriever.addMetadata(f.getPath(), METADATA_KEY_VIDEO_ROTATION, "90");
            ShadowMediaMetadataRetriever.addMetadata(f.getPath(), METADATA_KEY_DURATION, "6000");
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(6000, 0));
        }
        // Registers TestMediaProvider under the "media" authority, the one MediaStore uses, so the
        // app's video queries reach these entries.
        Robolectric.setupContentProvider(TestMediaProvider.class, "media");

        // 插入视频：场景中 → 确定 → 导入 → 文件夹 → 视频
        VideoInBfAfActivity place = Robolectric.buildActivity(VideoInBfAfActivity.class).setup().get();
        Touch.tap(place.findViewById(R.id.in_view));
        Touch.tap(ShadowDialog.getLatestDialog().findViewById(R.id.okbtn));
        VideoChooseActivity choose = next(place);
        Touch.tap(choose.findViewById(R.id.import_image));
        final ImportVideoCategoryActivity category = next(choose);
        // The folder list fills asynchronously; its first child means the folder can be tapped.
        TestBackend.waitFor(() -> ((AbsListView) category.findViewById(R.id.listView)).getChildCount() > 0);
        Touch.tap(category.findViewById(R.id.item_view));
        final ImportVideoShowActivity show = next(category);
        TestBackend.waitFor(() -> show.findViewById(R.id.cover_image) != null);

        // 读不了的文件：剪辑失败，界面留着
        View grid = show.findViewById(R.id.gridView);
        // 返回在顶上的标题栏里，网格在它下面
        assertTrue(show.findViewById(R.id.back_view).isShown() && show.findViewById(R.id.back_view).getBottom() == grid.getTop());
        // Grid cells carry the file path as their tag, which is how each video is picked.
        Touch.tap(grid.findViewWithTag(bad.getPath()));
        final ImportVideoPlayActivity failed = next(show);
        Touch.tap(failed.findViewById(R.id.operate_view));
        // The failure must show its message while the play screen stays open.
        TestBackend.waitFor(() -> "视频剪辑失败".equals(TestBackend.appMsg(failed)) && !failed.isFinishing());
        Touch.tap(failed.findViewById(R.id.back_view));

        // 好的文件：画面就绪，拖左边到 1.0 秒、右边到 4.0 秒，完成
        Touch.tap(grid.findViewWithTag(clip.getPath()));
        final ImportVideoPlayActivity play = next(show);
        Field temp = ImportVideoPlayActivity.class.getDeclaredField("mTempPath");
        temp.setAccessible(true);
        // mTempPath is private and is read by reflection because it is the path the trim writes
        // to; the cover frame must be registered for that path before trimming starts.
        String cut = (String) temp.get(play);
        // 剪好后读取器从成片取一帧做封面
        ShadowMediaMetadataRetriever.addFrame(cut, 1, Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888));
        TextureView video = (TextureView) play.findViewById(R.id.video_view);
        // The test fires the surface callback itself with a new SurfaceTexture and the view's
        // size, then idles the main looper so that queued work runs before any dragging.
        video.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), video.getWidth(), video.getHeight());
        shadowOf(Looper.getMainLooper()).idle();
        View bar = ((VideoSelectionView) play.findViewById(R.id.selection_view)).mVideoSelection;
        // On a six-second clip, dragging the left edge by a sixth of the bar's width, starting two
        // pixels in, moves the start to 1.0 s.
        Touch.drag(bar, 2, bar.getWidth() / 6f, 0);
        // Pulling the right edge back by a third of the width ends the span at 6 − 2 = 4.0 s,
        // leaving the 3.0 s that ffprobe must report.
        Touch.drag(bar, bar.getWidth() - 2, -bar.getWidth() / 3f, 0);
        Touch.tap(play.findViewById(R.id.operate_view));
        // Polls for up to 600 × 50 ms = 30 s, idling the main looper each round so that posted
        // callbacks run.
        for (int i = 0; i < 600 && !play.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A finished trim closes every screen back to the scene, not only the play screen.
        assertTrue(play.isFinishing() && show.isFinishing() && category.isFinishing() && choose.isFinishing() && place.isFinishing());
        // The trimmed clip is stored as type 2 at the trim's output path.
        VideoInfo saved = VideoDao.getInstan(play).getViodesByType(2).get(0);
        assertEquals(cut, saved.mVideoPath);
        // 成片不带转向标记（ffprobe 读不出 rotation），播放器照存的竖画面放
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                "stream=codec_name,width,height,r_frame_rate:stream_side_data=rotation:format=duration", "-of",
                "default=nw=1", saved.mVideoPath).start();
        String out = new Scanner(probe.getInputStream()).useDelimiter("\\A").next();
        // Width and height must equal the saved values, with h264 at 15 frames per second and
        // exactly 3.0 s; the full probe output serves as the failure message.
        assertTrue(out, out.startsWith("codec_name=h264\nwidth=" + saved.mVideoWidth + "\nheight=" + saved.mVideoHeight + "\nr_frame_rate=15/1\nduration=3.0"));
        // 按存储读出的帧（-noautorotate）是竖的，红角在右上，和播放器转正后的原片一样
        Process frame = new ProcessBuilder("ffmpeg", "-v", "error", "-noautorotate", "-i", cut, "-frames:v", "1",
                "-f", "rawvideo", "-pix_fmt", "rgb24", "-").start();
        int w = saved.mVideoWidth, h = saved.mVideoHeight;
        // rgb24 takes three bytes per pixel, so one frame fills exactly w*h*3 bytes.
        byte[] rgb = new byte[w * h * 3];
        new DataInputStream(frame.getInputStream()).readFully(rgb);
        // End of stream right after one frame shows that the decoded size matches the saved width
        // and height.
        assertEquals(-1, frame.getInputStream().read());
        String corners = "";
        // Samples the centres of the four quadrants, top row first and left to right, reading the
        // red byte of each; a value above 128 counts as red.
        for (int y : new int[]{h / 4, h * 3 / 4}) {
            for (int x : new int[]{w / 4, w * 3 / 4}) {
                corners += (rgb[(y * w + x) * 3] & 0xff) > 128 ? "R" : "B";
            }
        }
        // 400x712 is portrait, and BRBB puts red only in the top-right quadrant.
        assertEquals("400x712 BRBB", w + "x" + h + " " + corners);
    }

    @Test
    public void videoWidgetKeepsTheCoverWidthAndHeight() throws Exception {
        File face = File.createTempFile("face", ".png");
        // A blank 64x36 landscape PNG serves as the cover.
        ImageIO.write(new java.awt.image.BufferedImage(64, 36, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", face);
        VideoInfo info = new VideoInfo();
        info.mVideoFileName = "/mnt/sdcard/9man/mcomics/recorder/temp/videos/v1/";
        info.mVideoFace = face.getPath();
        VideoHighHelper.getInstant().getOBJ(RuntimeEnvironment.getApplication(), info, 0, 400, 712);
        // 插到高级编辑的视频配件：原背景宽高取自封面图（横的 64x36）
        JSONObject widget = new JSONObject(FileStorageXML.readXmlFile(RuntimeEnvironment.getApplication(), "VIDEO", "newWidget", ""));
        // The widget size must come from the cover's 64x36, not from the 400 and 712 passed to
        // getOBJ.
        assertEquals("64x36", widget.getString("twidth") + "x" + widget.getString("theight"));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T next(Activity from) throws Exception {
        // Builds the activity named by the last intent started from the given one and passes that
        // intent so its extras arrive; the cast to T is unchecked and relies on the caller.
        android.content.Intent intent = shadowOf(from).getNextStartedActivity();
        return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent)
                .setup().get();
    }
}

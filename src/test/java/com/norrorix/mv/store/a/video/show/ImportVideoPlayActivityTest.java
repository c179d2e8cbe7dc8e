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
import com.norrorix.mv.store.view.video.VideoSelectionView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Scanner;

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
        assertEquals(0, new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=d=6:s=640x360",
                "-pix_fmt", "yuv420p", clip.getPath()).start().waitFor());
        new FileOutputStream(bad).write("not a video".getBytes());
        bad.setLastModified(clip.lastModified() + 60000);
        // 手机的媒体库、读取器和播放器认得这两个文件（640x360，6 秒）
        for (File f : new File[]{clip, bad}) {
            TestMediaProvider.VIDEOS.add(new String[]{f.getPath(), "6000"});
            ShadowMediaMetadataRetriever.addMetadata(f.getPath(), METADATA_KEY_VIDEO_WIDTH, "640");
            ShadowMediaMetadataRetriever.addMetadata(f.getPath(), METADATA_KEY_VIDEO_HEIGHT, "360");
            ShadowMediaMetadataRetriever.addMetadata(f.getPath(), METADATA_KEY_DURATION, "6000");
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(6000, 0));
        }
        Robolectric.setupContentProvider(TestMediaProvider.class, "media");

        // 插入视频：场景中 → 确定 → 导入 → 文件夹 → 视频
        VideoInBfAfActivity place = Robolectric.buildActivity(VideoInBfAfActivity.class).setup().get();
        Touch.tap(place.findViewById(R.id.in_view));
        Touch.tap(ShadowDialog.getLatestDialog().findViewById(R.id.okbtn));
        VideoChooseActivity choose = next(place);
        Touch.tap(choose.findViewById(R.id.import_image));
        final ImportVideoCategoryActivity category = next(choose);
        TestBackend.waitFor(() -> ((AbsListView) category.findViewById(R.id.listView)).getChildCount() > 0);
        Touch.tap(category.findViewById(R.id.item_view));
        final ImportVideoShowActivity show = next(category);
        TestBackend.waitFor(() -> show.findViewById(R.id.cover_image) != null);

        // 读不了的文件：剪辑失败，界面留着
        View grid = show.findViewById(R.id.gridView);
        Touch.tap(grid.findViewWithTag(bad.getPath()));
        final ImportVideoPlayActivity failed = next(show);
        Touch.tap(failed.findViewById(R.id.operate_view));
        TestBackend.waitFor(() -> "视频剪辑失败".equals(TestBackend.appMsg(failed)) && !failed.isFinishing());
        Touch.tap(failed.findViewById(R.id.back_view));

        // 好的文件：画面就绪，拖左边到 1.0 秒、右边到 4.0 秒，完成
        Touch.tap(grid.findViewWithTag(clip.getPath()));
        final ImportVideoPlayActivity play = next(show);
        Field temp = ImportVideoPlayActivity.class.getDeclaredField("mTempPath");
        temp.setAccessible(true);
        String cut = (String) temp.get(play);
        // 剪好后读取器从成片取一帧做封面
        ShadowMediaMetadataRetriever.addFrame(cut, 1, Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888));
        TextureView video = (TextureView) play.findViewById(R.id.video_view);
        video.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), video.getWidth(), video.getHeight());
        shadowOf(Looper.getMainLooper()).idle();
        View bar = ((VideoSelectionView) play.findViewById(R.id.selection_view)).mVideoSelection;
        Touch.drag(bar, 2, bar.getWidth() / 6f, 0);
        Touch.drag(bar, bar.getWidth() - 2, -bar.getWidth() / 3f, 0);
        Touch.tap(play.findViewById(R.id.operate_view));
        for (int i = 0; i < 600 && !play.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(play.isFinishing() && show.isFinishing() && category.isFinishing() && choose.isFinishing() && place.isFinishing());
        VideoInfo saved = VideoDao.getInstan(play).getViodesByType(2).get(0);
        assertEquals(cut, saved.mVideoPath);
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                "stream=codec_name,width,height,r_frame_rate:format=duration", "-of", "default=nw=1", saved.mVideoPath).start();
        String out = new Scanner(probe.getInputStream()).useDelimiter("\\A").next();
        assertTrue(out, out.startsWith("codec_name=h264\nwidth=" + saved.mVideoWidth + "\nheight=" + saved.mVideoHeight + "\nr_frame_rate=15/1\nduration=3.0"));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T next(Activity from) throws Exception {
        android.content.Intent intent = shadowOf(from).getNextStartedActivity();
        return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent)
                .setup().get();
    }
}

/*
 * Starts from the video source chooser; unlike the user tests, it does not extend UserJobEnv and
 * signs no one in. Tapping import must start the category screen, which is built from that intent
 * and must show its list once loading ends. Tapping record starts the high recorder. Its button
 * changes its label on the first tap. When stopping fails without a camera or encoder, the button
 * must return to its start label with no dialog showing and no player started.
 */
package com.norrorix.mv.store.a.video.high;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.TestBackend;
import com.norrorix.mv.store.Touch;
import com.norrorix.mv.store.a.video.show.ImportVideoCategoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class VideoChooseActivityTest {

    @Test
    public void importListsLocalVideosAndRecordingFailsPlainlyWithoutCamera() throws Exception {
        VideoChooseActivity choose = Robolectric.buildActivity(VideoChooseActivity.class).setup().get();
        Touch.tap(choose.findViewById(R.id.import_image));
        Intent next = shadowOf(choose).getNextStartedActivity();
        assertEquals(ImportVideoCategoryActivity.class.getName(), next.getComponent().getClassName());
        final ImportVideoCategoryActivity category = Robolectric.buildActivity(ImportVideoCategoryActivity.class, next)
                .setup().get();
        // Loading is asynchronous; the list turning visible marks its end.
        TestBackend.waitFor(() -> category.findViewById(R.id.listView).getVisibility() == View.VISIBLE);

        Touch.tap(choose.findViewById(R.id.recorder_image));
        next = shadowOf(choose).getNextStartedActivity();
        VideoRecorderHighActivity recorder = Robolectric.buildActivity(VideoRecorderHighActivity.class, next)
                .setup().get();
        Button record = (Button) recorder.findViewById(R.id.btn_record);
        Touch.tap(record);
        // The label is read without waiting, so the change must happen inside the tap.
        assertEquals("结束", record.getText().toString());
        Touch.tap(record);
        // 没有摄像头和编码器：编码失败，等待框关掉，不进入播放
        assertEquals("录制", record.getText().toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // No started activity shows that the recorder stayed put instead of moving on to playback.
        assertNull(shadowOf(recorder).getNextStartedActivity());
    }
}

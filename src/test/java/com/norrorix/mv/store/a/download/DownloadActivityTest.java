/*
 * Checks DownloadActivity against TestBackend. An export that is not finished is refused with a
 * toast, and a finished one resumes into a partial local file. The test writes the first 8000
 * bytes of the sample video to the local path, opens the activity, waits for the first tab's list,
 * then binds and clicks rows directly. tearDown stops the server and deletes the local file so the
 * next run starts clean.
 */
package com.norrorix.mv.store.a.download;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.TestBackend;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.download.DownloadManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {

    private backend.BackendServer mServer;
    private final File mLocal = new File("/mnt/sdcard/9manDownload/mv1.mp4");

    @After
    public void tearDown() {
        mServer.stop();
        mLocal.delete();
    }

    /**
     * Creating and binding a holder by hand gives a row view whose download view can be clicked
     * without depending on RecyclerView layout.
     */
    private static void clickDownload(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        holder.itemView.findViewById(R.id.mDownload_view).performClick();
    }

    @Test
    public void refusesUnfinishedExportAndResumesAFinishedOneFromWhereItStopped() throws Exception {
        mServer = TestBackend.start();
        Util.setLoginUserId(RuntimeEnvironment.getApplication(), 1);
        // 上次停在 8000 字节
        byte[] whole = Files.readAllBytes(new File("stubs/backend/sample/video/mv1.mp4").toPath());
        mLocal.getParentFile().mkdirs();
        // The local file holds only the first 8000 bytes, so the download starts from a partial
        // file.
        Files.write(mLocal.toPath(), Arrays.copyOf(whole, 8000));

        final DownloadActivity act = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        final RecyclerView[] list = new RecyclerView[1];
        // mViewList.get(0) is the first tab's fragment. Its view may not exist yet, so a null is
        // tolerated until the list shows at least two rows.
        TestBackend.waitFor(() -> {
            Fragment own = act.mViewList.get(0);
            list[0] = own.getView() == null ? null : (RecyclerView) own.getView().findViewById(R.id.recycler_view);
            return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() >= 2;
        });

        // 新的在前：导出 2 还没导出完（backstagestatus 0）
        clickDownload(list[0], 0);
        assertEquals("还没有完成导出，请导出完成后，再点击下载。", ShadowToast.getTextOfLatestToast());

        clickDownload(list[0], 1);
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
        // The download counts as done when the file reaches the full length and the manager no
        // longer holds the URL.
        TestBackend.waitFor(() -> mLocal.length() == whole.length && !DownloadManager.getInstantce().isExist(
                "http://www.appserver.example:8080/video/mv1.mp4"));
        // A byte-for-byte match with the sample shows the continued bytes landed after the
        // 8000-byte prefix in the right order.
        assertArrayEquals(whole, Files.readAllBytes(mLocal.toPath()));
    }
}

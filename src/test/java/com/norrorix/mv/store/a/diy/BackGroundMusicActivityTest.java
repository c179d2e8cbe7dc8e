/*
 * Robolectric tests for the background-music picker. Each test prepares a fresh chapter in
 * DiyInfo, opens BackGroundMusicActivity, and drives its two ViewPager pages, with the online list
 * on page 0 and the local list on page 1, by binding list rows by hand. The setup order matters
 * because the assertions read the chosen music back from DiyInfo.getmChapterJson. Local songs come
 * from TestMediaProvider registered under the "media" authority. Login state comes from UserDao
 * together with Util.setLoginUserId.
 */
package com.norrorix.mv.store.a.diy;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.DiyInfo;
import com.norrorix.mv.store.bean.UserInfo;
import com.norrorix.mv.store.db.UserDao;
import com.norrorix.mv.store.fragment.diy.LocalMusicFragment;
import com.norrorix.mv.store.fragment.diy.OnlineMusicFragment;
import com.norrorix.mv.store.utils.PathControlUtil;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.json.JsonDataUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BackGroundMusicActivityTest extends DiyTestBase {
    /**
     * Built anew by openMusicList before every test, so no test sees another test's activity.
     */
    private BackGroundMusicActivity mActivity;

    @Before
    public void openMusicList() throws Exception {
        // Chapter number first, then the directory for that number, then the chapter JSON; the
        // activity is built last so it starts on this chapter. The refusal test expects the JSON's
        // "music" to still be empty afterwards.
        DiyInfo.setmChapter(mContext, Util.getDraftNum(mContext));
        DiyInfo.setmAllPath_DirCreate(mContext, 3, 0, DiyInfo.getmChapter(mContext));
        DiyInfo.setmChapterJson(JsonDataUtil.getIntance().jsonCreateSoObject(0, "春游", 0, 0, 0, "", ""));
        mActivity = Robolectric.buildActivity(BackGroundMusicActivity.class).setup().get();
    }

    /** 列表第 position 行的“选择”区 */
    private View chooseView(int page, int position) throws Exception {
        // Switching the pager first makes the wanted page's fragment exist before the search
        // below.
        final ViewPager pager = (ViewPager) mActivity.findViewById(R.id.view_pager);
        pager.setCurrentItem(page);
        final View[] list = new View[1];
        waitFor(() -> {
            for (Fragment f : mActivity.getSupportFragmentManager().getFragments()) {
                // Two booleans are compared: page 0 picks the OnlineMusicFragment, and any other
                // page picks a fragment that is not one. For example, page 1 skips the online
                // fragment and takes the other. If several fragments match, the last one in the
                // list wins.
                if ((page == 0) == (f instanceof OnlineMusicFragment)) {
                    list[0] = f.getView().findViewById(R.id.recycler_view);
                }
            }
            // Keeps waiting until the matched list has an adapter, which means the fragment has
            // filled its data.
            return ((RecyclerView) list[0]).getAdapter() != null;
        });
        RecyclerView.Adapter adapter = ((RecyclerView) list[0]).getAdapter();
        // The row is created and bound straight on the adapter with a throwaway FrameLayout
        // parent. The clickable chooseitem_view therefore exists without any layout pass of the
        // RecyclerView.
        RecyclerView.ViewHolder row = adapter.createViewHolder(new FrameLayout(mActivity),
                adapter.getItemViewType(position));
        adapter.bindViewHolder(row, position);
        // A fixed pause before the caller clicks; these tests use short sleeps around clicks
        // rather than idling the looper.
        Thread.sleep(400);
        return row.itemView.findViewById(R.id.chooseitem_view);
    }

    @Test
    public void onlineSongBecomesTheChapterMusic() throws Exception {
        // Clicking the first online row opens a confirm dialog. Its sure_text button must both
        // write file and song name into the chapter JSON and finish the activity.
        chooseView(0, 0).performClick();
        Thread.sleep(400);
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_text).performClick();
        assertEquals("sea.mp3", DiyInfo.getmChapterJson().getString("music"));
        assertEquals("大海", DiyInfo.getmChapterJson().getString("songname"));
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void localSongIsRefusedWithoutVip() throws Exception {
        // A user with zero remaining time and a deadline already passed, made the logged-in user,
        // so choosing a local song has to be refused.
        UserInfo user = new UserInfo();
        user.mUserId = 1;
        user.mTotalTime = 0;
        user.mDeadLine = "2000-01-01";
        UserDao.getInstan(mContext).insertUser(user);
        Util.setLoginUserId(mContext, 1);
        File song = mTemp.newFile("song.mp3");
        // A three-byte file, so the provider row points at a real, non-empty file.
        Files.write(song.toPath(), new byte[]{1, 2, 3});
        // SONGS is static and outlives single tests, so it is cleared before the one row is added.
        TestMediaProvider.SONGS.clear();
        TestMediaProvider.SONGS.add(new String[]{song.getAbsolutePath(), "老狼", "同桌的你"});
        Robolectric.setupContentProvider(TestMediaProvider.class, "media");

        // No confirm step here: the latest dialog is the VIP message, and the chapter's music
        // stays empty.
        chooseView(1, 0).performClick();
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message);
        assertEquals(mActivity.getString(R.string.jm_local_music_vip_str), message.getText().toString());
        assertEquals("", DiyInfo.getmChapterJson().optString("music"));
    }

    @Test
    public void songInTheAppMusicFolderIsListedAndABrokenOneSkipped() throws Exception {
        // Two files go in the app's music folder. a.mp3 is readable, while b.mp3 is made to throw
        // IllegalArgumentException from the shadow MediaMetadataRetriever. With no provider songs,
        // only the folder scan can add rows.
        File dir = new File(PathControlUtil.getmMusic_Dir(mContext));
        dir.mkdirs();
        Files.write(new File(dir, "a.mp3").toPath(), new byte[]{1, 2, 3});
        File broken = new File(dir, "b.mp3");
        Files.write(broken.toPath(), new byte[]{0});
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(broken.getAbsolutePath()),
                new IllegalArgumentException());
        TestMediaProvider.SONGS.clear();
        Robolectric.setupContentProvider(TestMediaProvider.class, "media");

        ((ViewPager) mActivity.findViewById(R.id.view_pager)).setCurrentItem(1);
        final RecyclerView[] list = new RecyclerView[1];
        waitFor(() -> {
            for (Fragment f : mActivity.getSupportFragmentManager().getFragments()) {
                if (f instanceof LocalMusicFragment) {
                    list[0] = (RecyclerView) f.getView().findViewById(R.id.recycler_view);
                }
            }
            return list[0].getAdapter() != null;
        });
        // 1 row means a.mp3 only: the failing file is skipped instead of breaking the whole list.
        assertEquals(1, list[0].getAdapter().getItemCount());
    }
}

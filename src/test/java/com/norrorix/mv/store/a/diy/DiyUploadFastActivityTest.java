/*
 * Covers the quick upload screen. A draft with an empty title is refused with a message and no
 * dialog; complete drafts go through the shared upload helper. The three upload cases differ only
 * in where the music comes from and whether the work belongs to a group. Each then reads back from
 * the stub which files arrived and what the stored work records.
 */
package com.norrorix.mv.store.a.diy;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.DiyInfo;
import com.norrorix.mv.store.utils.PathControlUtil;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.json.JsonDataUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DiyUploadFastActivityTest extends DiyTestBase {

    @Test
    public void uploadWithoutTitleIsRefused() throws Exception {
        newDraft();
        // The second argument is left blank here, and the refusal message checked below names the
        // title.
        JSONObject chapter = JsonDataUtil.getIntance().jsonCreateSoObject(0, "", 0, 0, 0, "", "");
        chapter.put("songname", "大海").put("music", "sea.mp3").put("coverimg", "c1.jpg");
        DiyInfo.setmChapterJson(chapter);
        DiyUploadFastActivity activity = Robolectric.buildActivity(DiyUploadFastActivity.class).setup().get();
        Thread.sleep(400);
        activity.findViewById(R.id.upload_btn).performClick();
        // Idling runs whatever the click queued on the main looper before the content view is
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();
        // 提示条加在内容区的最后
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        assertEquals(activity.getString(R.string.jm_please_complete_title_str),
                ((TextView) content.getChildAt(content.getChildCount() - 1)).getText().toString());
        // 没有发出上传：等待框都没有打开
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** 草稿里有一张照片的快速作品（社团 groupId，0 为个人），配乐 music，在上传页点“上传”直到草稿删去 */
    private void upload(String music, int groupId) throws Exception {
        newDraft();
        new File(DiyInfo.getmImgPath(mContext)).mkdirs();
        // The photo goes into the draft's image folder under the name that both coverimg and the
        // scene's imgdatas use; only its presence matters, not its bytes.
        Files.write(new File(DiyInfo.getmImgPath(mContext), "a1.jpg").toPath(), new byte[]{1, 2, 3});
        JSONObject chapter = JsonDataUtil.getIntance().jsonCreateSoObject(0, "海边", 0, 0, 0, "", "");
        chapter.put("songname", "大海").put("singername", "小红").put("music", music).put("coverimg", "a1.jpg")
                .put("groupid", groupId).put("datas", new JSONArray("[{gtype:1,record:'',udatas:[{type:1,bgtype:1,"
                        + "imgdatas:[{img:'a1.jpg',content:'日落'}]}]}]"));
        DiyInfo.setmChapterJson(chapter);
        DiyUploadFastActivity activity = Robolectric.buildActivity(DiyUploadFastActivity.class).setup().get();
        Thread.sleep(400);
        activity.findViewById(R.id.upload_btn).performClick();
        // Returns only after the draft directory is gone, which is taken as the end of the upload.
        waitFor(() -> !new File(DiyInfo.getmAllPath_Dir(mContext)).exists());
        // A dialog still showing after the upload is what the callers rely on as the offer to
        // share.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void quickMvUploadsPhotosMusicAndWorkThenOffersSharing() throws Exception {
        // 本机的歌复制到草稿的音乐目录，名字是文件的 MD5
        new File(PathControlUtil.getmMusic_Dir(mContext)).mkdirs();
        Files.write(new File(PathControlUtil.getmMusic_Dir(mContext), "9e107d9d.mp3").toPath(), new byte[]{4, 5});
        // A personal work (group 0) whose song exists locally, so the music file itself is
        // expected on the stub.
        upload("9e107d9d.mp3", 0);

        // 后台收到了照片、音乐和作品包（样例数据里已有 4 个作品，新作品为 5）
        for (String path : new String[]{"img/1/a1.jpg", "music/1/9e107d9d.mp3", "so/5/diy0.zip"}) {
            assertEquals(path, 200, status(path));
        }
    }

    @Test
    public void quickMvWithAnOnlineSongUploadsWithoutTheSongFile() throws Exception {
        // 在线音乐只记下曲库里的文件名，本机没有这个文件
        upload("sea.mp3", 0);
        assertEquals(200, status("so/5/diy0.zip"));
        // The song name is still stored on the work even though no song file was sent.
        assertEquals("大海", newestWork(1).getString("songname"));
    }

    @Test
    public void groupWorkWithAnOnlineSongIsKeptWithThatSong() throws Exception {
        upload("sea.mp3", 1);
        JSONObject work = newestWork(1);
        // With group 1 the work keeps its group id and the online song name exactly as given.
        assertEquals(1, work.getInt("groupid"));
        assertEquals("sea.mp3", work.getString("music"));
        // A group work's photo is stored under img/groupuser/1 rather than img/1.
        assertEquals(200, status("img/groupuser/1/a1.jpg"));
    }
}

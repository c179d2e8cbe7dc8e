/*
 * One end-to-end test of a draft's life. A chapter is set up in DiyInfo, GroupMainActivity is
 * opened and left with the back key, and confirming the save dialog writes s0.so into the chapter
 * directory and a row into ChapterDao. DiyDraftActivity then lists that row. Swiping it left and
 * tapping delete must remove the list item, the database row and the directory together. The fixed
 * screen qualifiers give the swipe a known screen size.
 */
package com.norrorix.mv.store.a.diy;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.Touch;
import com.norrorix.mv.store.bean.DiyInfo;
import com.norrorix.mv.store.bean.TemplateInfo;
import com.norrorix.mv.store.db.ChapterDao;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.json.JsonDataUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DiyDraftActivityTest extends DiyTestBase {

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void chapterSavedOnLeavingTheEditorIsListedAndDeleted() throws Exception {
        DiyInfo.setmChapter(mContext, Util.getDraftNum(mContext));
        DiyInfo.setmAllPath_DirCreate(mContext, 3, 0, DiyInfo.getmChapter(mContext));
        DiyInfo.setmChapterJson(JsonDataUtil.getIntance().jsonCreateGroupObject(1, new ArrayList<TemplateInfo>(),
                null, JsonDataUtil.getIntance().jsonCreateSoObject(0, "春游", 0, 0, 0, "", "")));
        // The editor needs the chapter JSON set above before it starts, as a group object with no
        // scenes yet.
        final GroupMainActivity editor = Robolectric.buildActivity(GroupMainActivity.class).setup().get();
        waitFor(() -> ((RecyclerView) editor.findViewById(R.id.recycler_view)).getAdapter() != null); // 场景读完
        // The path is taken while DiyInfo still points at this chapter, so the same directory can
        // be checked after deletion.
        File chapterDir = new File(DiyInfo.getmAllPath_Dir(mContext));
        editor.onBackPressed();
        Dialog save = ShadowDialog.getLatestDialog();
        Touch.tap(save.findViewById(R.id.sure_text));
        assertTrue(new File(chapterDir, "s0.so").isFile());
        // get(0) assumes this saved chapter is the only one in the database.
        assertEquals("春游", ChapterDao.getInstan(mContext).getAllChapter().get(0).mTitle);

        DiyDraftActivity drafts = Robolectric.buildActivity(DiyDraftActivity.class).setup().get();
        RecyclerView list = (RecyclerView) drafts.findViewById(R.id.recycler_view);
        // The count is read right after setup without waiting, so this test needs the draft list
        // filled synchronously.
        assertEquals(1, list.getAdapter().getItemCount());
        // A 600 px leftward drag on a 360dp-wide xxhdpi screen, 1080 px wide, uncovers the row's
        // delete_text.
        Touch.drag(list.getChildAt(0), -600); // 左滑露出删除
        Touch.tap(list.getChildAt(0).findViewById(R.id.delete_text));
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(0, ChapterDao.getInstan(mContext).getAllChapter().size());
        // Deleting a draft removes the whole chapter directory, not just s0.so.
        assertFalse(chapterDir.exists());
    }
}

/*
 * Robolectric test that text edited on the text-editing screen survives a recreation and is saved
 * to the sight table when the user leaves. It registers one template with one page, writes that
 * page's JSON at the fixed s1.so path and seeds one ChildSoInfo row holding the same old text.
 * After editing, recreating and tapping back, it waits for the activity to finish and reads the
 * row back.
 */
package com.norrorix.mv.store.a.diy;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.Touch;
import com.norrorix.mv.store.bean.Comic;
import com.norrorix.mv.store.bean.diy.ChildSoInfo;
import com.norrorix.mv.store.db.diy.SightDao;
import com.norrorix.mv.store.db.diy.TemplateDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TextEditingActivityTest extends DiyTestBase {

    @Test
    public void textsEditedBeforeTurningThePhoneAreWrittenOnLeaving() throws Exception {
        // 模板一页（代码写死的 s1.so），页上一处文字
        Comic comic = new Comic();
        comic.templateid = 7;
        TemplateDao.getInstan(mContext).insertTemplate(mContext, comic, 0);
        // A count of 1 matches the single s1.so page file written below.
        TemplateDao.getInstan(mContext).updateSoCount(1);
        File so = new File("/mnt/sdcard/9man/mcomics/recorder/temp/s1.so");
        so.getParentFile().mkdirs();
        // One data entry with imagetext 1 and the old text, mirroring the ChildSoInfo row inserted
        // below.
        Files.write(so.toPath(), "{\"datas\":[{\"imagetext\":1,\"text\":\"旧字\"}]}".getBytes(StandardCharsets.UTF_8));
        ChildSoInfo child = new ChildSoInfo();
        child.childname = "1";
        child.childtext = "旧字";
        // Clearing the table first leaves the inserted row at index 0, which is the row the final
        // assertion reads.
        SightDao.getInstan(mContext).deleteSinghtInfos();
        SightDao.getInstan(mContext).insertSightInfo(child);
        try {
            ActivityController<TextEditingActivity> texts = Robolectric.buildActivity(TextEditingActivity.class).setup();
            // Child 0 of the RecyclerView is the row for the page's single text entry.
            EditText edit = (EditText) ((RecyclerView) texts.get().findViewById(R.id.recycler_view)).getChildAt(0)
                    .findViewById(R.id.editText);
            Touch.tap(edit);
            edit.setText("新字");
            // 转屏，再返回
            texts.recreate();
            Touch.tap(texts.get().findViewById(R.id.back_view));
            // waitFor polls until the recreated activity reports finishing, and only then is the
            // table read.
            waitFor(texts.get()::isFinishing);
            assertEquals("新字", SightDao.getInstan(mContext).getChildLists().get(0).childtext);
        } finally {
            // Deleted in finally so that a failed assertion does not leave the page file behind
            // for other tests.
            so.delete();
        }
    }
}

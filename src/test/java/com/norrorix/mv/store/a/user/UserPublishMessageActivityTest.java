/*
 * Drives the group notice composer as group 1's admin. Publishing is refused while the title is
 * empty; once a title is set, the notice must reach the backend's notice list. Attachments are
 * added by feeding picker results back into the activity. They are then viewed and deleted on the
 * attachment screen, which is launched from the intent the composer started. The tests check that
 * the composer's attachment count and visibility follow those deletions and survive recreation.
 * The last test registers a local provider so that a content Uri resolves to a known name and
 * size.
 */
package com.norrorix.mv.store.a.user;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.Touch;
import com.norrorix.mv.store.UserJobEnv;
import com.norrorix.mv.store.a.diy.TestMediaProvider;
import com.norrorix.mv.store.bean.DiyInfo;
import com.norrorix.mv.store.utils.PathControlUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 社团通知：标题为空被拒；管理员发出的通知出现在社团的通知列表里；附件左滑删除 */
@RunWith(RobolectricTestRunner.class)
public class UserPublishMessageActivityTest extends UserJobEnv {

    @Test
    public void emptyTitleIsRefusedThenTheNoticeIsPublished() throws Exception {
        login(1, "小明");
        DiyInfo.setmGroupId(mContext, 1);
        // Only the content field is filled here, so the first publish attempt has a body but an
        // empty title.
        final UserPublishMessageActivity activity = Robolectric.buildActivity(UserPublishMessageActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.content_edit)).setText("周六聚会");
        click(activity, R.id.operate_view);
        // The refusal is read synchronously right after the click, so the empty-title check
        // happens before any request is sent.
        assertEquals("标题不能为空", appMsgText(activity));

        ((EditText) activity.findViewById(R.id.title_edit)).setText("通知");
        click(activity, R.id.operate_view);
        // Finishing the activity is the signal that publishing went through, and only after that
        // is the backend queried.
        assertTrue(waitFor(activity::isFinishing));
        // Element 0 of the returned data array must carry the content just posted, so the query
        // result is expected to put the new notice first.
        assertEquals("周六聚会", post("querygroupmessages", "groupid=1").getJSONArray("data").getJSONObject(0).getString("fd_content"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void attachmentSlidAsideIsDeleted() throws Exception {
        login(1, "小明");
        DiyInfo.setmGroupId(mContext, 1);
        // Attachments are copied under this parent path, so pointing it at the cache dir keeps the
        // copies beside the source files.
        PathControlUtil.setParentPath(mContext, mContext.getCacheDir() + "/"); // 附件复制到这里
        final UserPublishMessageActivity activity = Robolectric.buildActivity(UserPublishMessageActivity.class).setup().get();
        // Each pass writes a small file, taps the attach button and returns RESULT_OK with that
        // file's Uri, so two attachments are added in this order.
        for (String name : new String[] {"课表.txt", "名单.txt"}) {
            File file = new File(mContext.getCacheDir(), name);
            try (FileWriter out = new FileWriter(file)) {
                out.write(name);
            }
            Touch.tap(activity.findViewById(R.id.second_btn));
            // receiveResult delivers the result for the exact intent the button started, which
            // matches the request code the activity used.
            shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(file)));
        }
        final TextView count = (TextView) activity.findViewById(R.id.attach_text);
        // Two passes give the count text for 2 attachments; waitFor allows the copying to finish
        // off the calling thread.
        assertTrue(waitFor(() -> count.getText().toString().equals("已添加2个附件")));

        Touch.tap(activity.findViewById(R.id.attach_view));
        // Writing the started intent into a Parcel and reading it back from position 0 sends the
        // attachment list through the same marshalling a real launch uses, so the receiving screen
        // works on an unmarshalled copy.
        Parcel parcel = Parcel.obtain(); // 系统把附件列表打包交给下一个界面
        shadowOf(activity).getNextStartedActivity().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        UserAttachActivity attachs = Robolectric.buildActivity(UserAttachActivity.class, Intent.CREATOR.createFromParcel(parcel)).setup().get();
        RecyclerView list = (RecyclerView) attachs.findViewById(R.id.recycler_view);
        // Dragging the first row 600 px to the left reveals its delete button.
        Touch.drag(list.getChildAt(0), -600); // 左滑露出删除
        Touch.tap(list.getChildAt(0).findViewById(R.id.delete_text));
        // After the first row is deleted, the remaining row is the second file added, now at
        // position 0.
        assertEquals("名单.txt", ((TextView) list.getChildAt(0).findViewById(R.id.name_text)).getText().toString());
        // Checks that the row view left at position 0, which may be the reused swiped view, has
        // its scroll reset to 0 instead of staying open.
        assertEquals(0, list.getChildAt(0).getScrollX()); // 留下的一条不停在展开的位置
        Touch.tap(attachs.findViewById(R.id.back_view));
        // The count is read right after back_view with no waiting, so the composer must update as
        // soon as the attachment screen returns.
        assertEquals("已添加1个附件", count.getText().toString());
    }

    /** 在附件界面删去附件后按手机的返回键：发通知的界面也不再有这个附件 */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void attachmentDeletedThenBackKeyIsGoneFromTheNotice() throws Exception {
        login(1, "小明");
        DiyInfo.setmGroupId(mContext, 1);
        PathControlUtil.setParentPath(mContext, mContext.getCacheDir() + "/");
        final UserPublishMessageActivity activity = Robolectric.buildActivity(UserPublishMessageActivity.class).setup().get();
        File file = new File(mContext.getCacheDir(), "课表.txt");
        try (FileWriter out = new FileWriter(file)) {
            out.write("课表");
        }
        Touch.tap(activity.findViewById(R.id.second_btn));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
        assertTrue(waitFor(() -> activity.findViewById(R.id.attach_view).isShown()));
        Touch.tap(activity.findViewById(R.id.attach_view));
        Parcel parcel = Parcel.obtain();
        shadowOf(activity).getNextStartedActivity().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        UserAttachActivity attachs = Robolectric.buildActivity(UserAttachActivity.class, Intent.CREATOR.createFromParcel(parcel)).setup().get();
        RecyclerView list = (RecyclerView) attachs.findViewById(R.id.recycler_view);
        Touch.drag(list.getChildAt(0), -600);
        Touch.tap(list.getChildAt(0).findViewById(R.id.delete_text));
        // A full back press needs both a DOWN and an UP event; the deletion must still reach the
        // composer on this path, not only through back_view.
        attachs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        attachs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(attachs.isFinishing());
        // With its single attachment deleted, the composer hides the attachment row entirely.
        assertEquals(View.GONE, activity.findViewById(R.id.attach_view).getVisibility());
    }

    /** 加了附件后屏幕旋转（页面重建）：附件还在 */
    @Test
    public void attachmentIsKeptWhenTheScreenIsRecreated() throws Exception {
        login(1, "小明");
        DiyInfo.setmGroupId(mContext, 1);
        PathControlUtil.setParentPath(mContext, mContext.getCacheDir() + "/");
        org.robolectric.android.controller.ActivityController<UserPublishMessageActivity> controller =
                Robolectric.buildActivity(UserPublishMessageActivity.class).setup();
        final UserPublishMessageActivity activity = controller.get();
        File file = new File(mContext.getCacheDir(), "课表.txt");
        try (FileWriter out = new FileWriter(file)) {
            out.write("课表");
        }
        Touch.tap(activity.findViewById(R.id.second_btn));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
        assertTrue(waitFor(() -> ((TextView) activity.findViewById(R.id.attach_text)).getText().toString().equals("已添加1个附件")));
        // The controller rebuilds the activity, and controller.get() now returns the new instance,
        // which must restore the attachment count.
        controller.recreate();
        assertEquals("已添加1个附件", ((TextView) controller.get().findViewById(R.id.attach_text)).getText().toString());
    }

    /** 系统文件选择器给回content://地址：附件带着原名和大小 */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void attachmentPickedAsContentUriKeepsNameAndSize() throws Exception {
        // Registers Documents under the downloads documents authority, so the content Uri below is
        // answered by this test's provider.
        Robolectric.setupContentProvider(Documents.class, "com.android.providers.downloads.documents");
        login(1, "小明");
        DiyInfo.setmGroupId(mContext, 1);
        PathControlUtil.setParentPath(mContext, mContext.getCacheDir() + "/");
        final UserPublishMessageActivity activity = Robolectric.buildActivity(UserPublishMessageActivity.class).setup().get();
        Touch.tap(activity.findViewById(R.id.second_btn));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.providers.downloads.documents/document/42")));
        assertTrue(waitFor(() -> activity.findViewById(R.id.attach_view).isShown()));
        Touch.tap(activity.findViewById(R.id.attach_view));
        UserAttachActivity attachs = Robolectric.buildActivity(UserAttachActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        View row = ((RecyclerView) attachs.findViewById(R.id.recycler_view)).getChildAt(0);
        assertEquals("课表.txt", ((TextView) row.findViewById(R.id.name_text)).getText().toString());
        // The provider reports a size of 1024 * 1024 bytes, which the size column shows as 1M.
        assertEquals("1M", ((TextView) row.findViewById(R.id.size_text)).getText().toString());
    }

    /** 下载目录的文档：一个 1M 的“课表.txt” */
    public static class Documents extends TestMediaProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[] {"课表.txt", 1024 * 1024});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Each open writes 1024 * 1024 zero bytes to a file named "42" in the files dir and
            // returns it read-only, so the bytes read match the reported size.
            File file = new File(getContext().getFilesDir(), "42");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[1024 * 1024]);
            } catch (IOException e) {
                // openFile may only throw FileNotFoundException, so a write failure is wrapped in
                // one with the original message.
                throw new FileNotFoundException(e.toString());
            }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }
}

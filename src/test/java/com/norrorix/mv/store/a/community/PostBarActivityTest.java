/*
 * Tests posting in a community theme through PostBarActivity. pickTwoPhotos writes two small PNGs
 * into a temporary folder, publishes them through TestMediaProvider, and walks the album activity
 * to select both. One test checks that a post without a title is refused, then posts with a title
 * and both photos. It verifies on the theme page and on the new article that the images were
 * uploaded and can be loaded. The other test checks that the at-friend picker lists the users the
 * login user follows and writes the chosen name into the content.
 */
package com.norrorix.mv.store.a.community;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.TestBackend;
import com.norrorix.mv.store.Touch;
import com.norrorix.mv.store.a.diy.PhotoMainActivity;
import com.norrorix.mv.store.a.diy.TestMediaProvider;
import com.norrorix.mv.store.adapter.diy.media.MediaPhotoShowAdapter;
import com.norrorix.mv.store.bean.FriendInfo;
import com.norrorix.mv.store.bean.community.CommunityCommentDetailInfo;
import com.norrorix.mv.store.utils.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PostBarActivityTest {

    @Rule
    public TemporaryFolder mTemp = new TemporaryFolder();
    private backend.BackendServer mServer;

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** 手机相册里两张自己的照片，从发帖界面的照片格进相册（type 2），进文件夹选两张，点“完成” */
    private void pickTwoPhotos(PostBarActivity act) throws Exception {
        // newFolder with two names creates DCIM and a nested folder inside it, which is where the
        // photos are written.
        File dir = mTemp.newFolder("DCIM", "青岛");
        // The provider's static list is cleared first so that photos from an earlier test are not
        // listed.
        TestMediaProvider.IMAGES.clear();
        for (int i = 0; i < 2; i++) {
            // Each photo is a 40 by 30 bitmap filled with a single color, blue for the first and
            // yellow for the second, saved losslessly as PNG.
            Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(i == 0 ? Color.BLUE : Color.YELLOW);
            File photo = new File(dir, "p" + i + ".png");
            FileOutputStream out = new FileOutputStream(photo);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            TestMediaProvider.IMAGES.add(photo);
        }
        // Registers TestMediaProvider under the media authority used by MediaStore queries, so the
        // album reads these files.
        Robolectric.setupContentProvider(TestMediaProvider.class, "media");
        // Reset so the wait below succeeds only once the album has created a new adapter.
        MediaPhotoShowAdapter.mIntance = null;

        act.findViewById(R.id.addphoto_image).performClick();
        GridView cells = (GridView) act.findViewById(R.id.gridView);
        Thread.sleep(340);
        // Clicking the first photo cell starts the album activity, whose intent is then taken from
        // the started-activity queue.
        cells.getAdapter().getView(0, null, cells).findViewById(R.id.photoImageView).performClick();
        final PhotoMainActivity album = Robolectric.buildActivity(PhotoMainActivity.class,
                shadowOf(act).getNextStartedActivity()).setup().get();
        final ListView folders = (ListView) album.findViewById(R.id.listView);
        TestBackend.waitFor(() -> folders.getChildCount() > 1);
        // The folder row at index 1 is the one tapped to reach the two photos.
        Touch.tap(folders.getChildAt(1).findViewById(R.id.item_view));
        // Two photos in the new adapter mean the folder's contents have loaded.
        TestBackend.waitFor(() -> MediaPhotoShowAdapter.mIntance != null
                && MediaPhotoShowAdapter.mIntance.getCount() == 2);
        for (int i = 0; i < 2; i++) {
            Thread.sleep(340);
            // Inflates a fresh view for each photo and clicks its choose control, with 340 ms
            // between clicks.
            MediaPhotoShowAdapter.mIntance.getView(i, null, folders).findViewById(R.id.choose_view).performClick();
        }
        Thread.sleep(340);
        album.findViewById(R.id.operate_view).performClick();
        // The album must finish after operate_view is clicked, before the post screen is used
        // again.
        TestBackend.waitFor(album::isFinishing);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void refusesEmptyTitleThenPostsWithTwoPhotosIntoTheTheme() throws Exception {
        mServer = TestBackend.start();
        CommunityDetailActivityTest.loginUser1();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostBarActivity.class);
        intent.putExtra("themeid", 1);
        intent.putExtra("themetitle", "旅行");
        final PostBarActivity act = Robolectric.buildActivity(PostBarActivity.class, intent).setup().get();
        ((EditText) act.findViewById(R.id.content_edit)).setText("去了青岛");
        Thread.sleep(340); // 防连点
        // Only the content is filled at this point, so posting must stop at the missing-title
        // prompt.
        act.findViewById(R.id.operate_view).performClick();
        // Idling the main looper lets the prompt be posted before appMsg reads it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("请填写标题", TestBackend.appMsg(act));

        pickTwoPhotos(act);
        Thread.sleep(340); // 防连点
        ((EditText) act.findViewById(R.id.title_edit)).setText("青岛游记");
        act.findViewById(R.id.operate_view).performClick();
        // peek leaves the intent in the queue for the get on the next lines.
        TestBackend.waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
        assertEquals(CommunityDetailActivity.class.getName(),
                shadowOf(act).getNextStartedActivity().getComponent().getClassName());

        final CommunityDetailActivity detail = CommunityDetailActivityTest.open(1);
        final TextView count = (TextView) detail.findViewById(R.id.publishcountTextView);
        // The publish count goes from 2, as seen in CommunityDetailActivityTest, to 3 after the
        // new post.
        TestBackend.waitFor(() -> "话题  3".equals(count.getText().toString()));

        // 新帖带着两张照片，照片在服务器上
        ListView article = CommunityCommentDetailActivityTest.open(3);
        View row = article.getAdapter().getView(0, null, article);
        // The article row shows one child view per image, so two are expected here.
        assertEquals(2, ((LinearLayout) row.findViewById(R.id.imagelayout)).getChildCount());
        CommunityCommentDetailInfo info = (CommunityCommentDetailInfo) article.getAdapter().getItem(0);
        // replyimages holds comma-separated file names; each is loaded synchronously under
        // imagesroot, and a non-null bitmap means the server serves that image.
        for (String name : info.replyimages.split(",")) {
            assertNotNull(ImageLoader.getInstance().loadImageSync(info.imagesroot + name));
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void atFriendsListTheUsersTheLoginUserFollowsAndTheChosenOneIsMentioned() throws Exception {
        mServer = TestBackend.start();
        // User 2 is logged in, so the friend list shows the users that user 2 follows.
        Util.setLoginUserId(RuntimeEnvironment.getApplication(), 2);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostBarActivity.class).putExtra("themeid", 1)
                .putExtra("themetitle", "旅行");
        PostBarActivity act = Robolectric.buildActivity(PostBarActivity.class, intent).setup().get();
        Thread.sleep(340); // 防连点
        act.findViewById(R.id.addat_image).performClick();
        final CommunityChooseFriendActivity choose = Robolectric.buildActivity(CommunityChooseFriendActivity.class,
                shadowOf(act).getNextStartedActivity()).setup().get();
        final ListView friends = (ListView) choose.findViewById(R.id.listView);
        // Waits until the first item is a FriendInfo, since before the load the adapter may hold
        // nothing or other items.
        TestBackend.waitFor(() -> friends.getAdapter() != null && friends.getAdapter().getItem(0) instanceof FriendInfo);
        assertEquals("小明", ((FriendInfo) friends.getAdapter().getItem(0)).fusername);

        Touch.tap(friends.getChildAt(0).findViewById(R.id.itemlayout));
        Touch.tap(choose.findViewById(R.id.operate_view)); // 完成
        // The chosen name is inserted as an at-sign mention with one space on each side.
        assertEquals(" @小明 ", ((EditText) act.findViewById(R.id.content_edit)).getText().toString());
        // The picker finishes after the completion tap.
        assertTrue(choose.isFinishing());
    }
}

/*
 * Exercises the work detail screen: commenting with the Enter key, liking, opening the photo grid,
 * and the list of likers with their follow state. Each test waits for the work's data to arrive
 * before acting, because the views it touches are filled or added only after the fetch. Results
 * are checked both on screen and through backend queries. Screens launched by a tap are rebuilt
 * from the intent Robolectric recorded.
 */
package com.norrorix.mv.store.a.user;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.Touch;
import com.norrorix.mv.store.UserJobEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 作品详情：空评论不会留下；评论后列表里有它；点赞；看作品的图片 */
@RunWith(RobolectricTestRunner.class)
public class UserChapterDetailActivityTest extends UserJobEnv {

    /**
     * Submitting goes through an Enter key-down sent to the activity, which is how the screen
     * sends a comment; the edit text is set first so the key press picks it up.
     */
    private static void send(UserChapterDetailActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.comment_edit)).setText(text);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void commentAndSupportAWork() throws Exception {
        login(1, "小明");
        Intent intent = new Intent(mContext, UserChapterDetailActivity.class).putExtra("chapterId", 4);
        final UserChapterDetailActivity activity = Robolectric.buildActivity(UserChapterDetailActivity.class, intent).setup().get();
        final TextView title = (TextView) activity.findViewById(R.id.title_text);
        // Waiting for the title proves work 4 is loaded, so the sends below act on a populated
        // screen.
        assertTrue(waitFor(() -> "我的小猫".equals(title.getText().toString())));

        send(activity, "");
        // The result is ignored: this only spends the whole wait period, so a request the empty
        // send might have started has time to land before comments are counted.
        waitFor(() -> false);
        // Zero assumes work 4 starts with no comments in the sample data.
        assertEquals(0, post("queryworkcomments", "workid=4").getJSONArray("data").length());

        send(activity, "真可爱");
        assertTrue(waitFor(() -> post("queryworkcomments", "workid=4").getJSONArray("data").length() == 1));

        final TextView support = (TextView) activity.findViewById(R.id.support_text);
        click(activity, R.id.support_view);
        assertTrue(waitFor(() -> activity.getString(R.string.jm_supported_str).equals(support.getText().toString())));
        // `supportstatus` is read with loginuserid=1 so it reflects this user's like, confirming
        // the tap reached the backend and not only the label.
        assertEquals(1, post("querywork", "workid=4&loginuserid=1").getJSONArray("data").getJSONObject(0).getInt("supportstatus"));
    }

    @Test
    public void photosOfAWorkShow() throws Exception {
        login(1, "小明");
        Intent intent = new Intent(mContext, UserChapterDetailActivity.class).putExtra("chapterId", 3);
        final UserChapterDetailActivity activity = Robolectric.buildActivity(UserChapterDetailActivity.class, intent).setup().get();
        final TextView title = (TextView) activity.findViewById(R.id.title_text);
        // `photos_view` is also waited for because the title can arrive before that view exists.
        assertTrue(waitFor(() -> "毕业十年".equals(title.getText().toString()) && activity.findViewById(R.id.photos_view) != null));
        click(activity, R.id.photos_view);
        ChapterImageDetailsActivity photos = Robolectric.buildActivity(ChapterImageDetailsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        final RecyclerView grid = (RecyclerView) photos.findViewById(R.id.recycler_view);
        // Two children, with the second one's image having a non-zero width, means the grid has
        // both photos laid out, not just bound.
        assertTrue(waitFor(() -> grid.getChildCount() == 2 && grid.getChildAt(1).findViewById(R.id.photo_img).getWidth() > 0));
    }

    /**
     * The fixed screen qualifiers give the views real sizes, which `Touch.tap` needs to land
     * inside `support_num_text`.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void aFollowedLikerShowsFollowedNotMutual() throws Exception {
        // 老王赞了作品 4；小明关注了老王，老王没关注小明
        post("reversesupport", "loginuserid=3&workid=4");
        // Both backend changes are made before login and before the screen opens, so the first
        // fetch already sees the like and the one-way follow.
        post("reverseconcern", "loginuserid=1&concernuserid=3");
        login(1, "小明");
        Intent intent = new Intent(mContext, UserChapterDetailActivity.class).putExtra("chapterId", 4);
        final UserChapterDetailActivity activity = Robolectric.buildActivity(UserChapterDetailActivity.class, intent).setup().get();
        // 作品取到后表头才进列表
        assertTrue(waitFor(() -> activity.findViewById(R.id.support_num_text).isShown()));
        Touch.tap(activity.findViewById(R.id.support_num_text));
        UserListActivity list = Robolectric.buildActivity(UserListActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        final RecyclerView rows = (RecyclerView) list.findViewById(R.id.recycler_view);
        assertTrue(waitFor(() -> rows.getChildCount() > 0
                && "老王".equals(((TextView) rows.getChildAt(0).findViewById(R.id.name_text)).getText().toString())));
        // The row must show the plain followed label and the `ic_attention_yes` icon, because user
        // 3 does not follow user 1 back.
        assertEquals(list.getString(R.string.jm_already_concern_str),
                ((TextView) rows.getChildAt(0).findViewById(R.id.operate_text)).getText().toString());
        assertEquals(R.mipmap.ic_attention_yes,
                shadowOf(((ImageView) rows.getChildAt(0).findViewById(R.id.operate_img)).getDrawable()).getCreatedFromResId());
    }
}

/*
 * Covers the message board as screens that share server data: UserMsgBoardActivity lists the
 * messages on a user's board and UserMsgBoardEditActivity writes a new one. Tests seed data
 * directly through post() calls to the backend and open the board. They then follow the started
 * intent into UserMsgBoardDetailActivity and check both the visible list and the server's query
 * results. Deleting a reply must also bring the message's reply count back down, and deleting the
 * message must empty the board. A reply typed in the detail screen and sent with the enter key is
 * addressed to the message's author, not to the board owner.
 */
package com.norrorix.mv.store.a.user;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.Touch;
import com.norrorix.mv.store.UserJobEnv;
import com.norrorix.mv.store.view.popup.SelectMenuBottomPopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 留言板：空留言被拒；留言后出现在对方的留言板上；删掉回复（回复数随之减少）和留言 */
@RunWith(RobolectricTestRunner.class)
public class UserMsgBoardEditActivityTest extends UserJobEnv {

    @Test
    public void emptyMessageIsRefusedThenTheMessageIsPosted() throws Exception {
        login(1, "小明");
        Intent intent = new Intent(mContext, UserMsgBoardActivity.class).putExtra("mUserId", 2);
        UserMsgBoardActivity board = Robolectric.buildActivity(UserMsgBoardActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) board.findViewById(R.id.recycler_view);
        // The condition never holds, so this returns only once waitFor gives up, giving the board
        // time to finish its first load before the items are counted.
        waitFor(() -> false);
        // A board that has loaded nothing may still have no adapter, which counts as zero items.
        final int before = list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();

        intent = new Intent(mContext, UserMsgBoardEditActivity.class).putExtra("mUserId", 2);
        final UserMsgBoardEditActivity edit = Robolectric.buildActivity(UserMsgBoardEditActivity.class, intent).setup().get();
        click(edit, R.id.operate_view);
        // The blank message is refused synchronously inside the click, so the app message is read
        // without waiting.
        assertEquals("请输入留言内容！", appMsgText(edit));

        ((EditText) edit.findViewById(R.id.content_edit)).setText("你好");
        click(edit, R.id.operate_view);
        assertTrue(waitFor(edit::isFinishing));
        // The board built earlier is still alive and must show the new message after the edit
        // screen finishes, one item more than before.
        assertEquals(before + 1, list.getAdapter().getItemCount());
        // The first entry of user 2's board on the server must carry the posted text.
        assertEquals("你好", post("querymessages", "userid=2").getJSONArray("data").getJSONObject(0).getString("fd_content"));
    }

    @Test
    public void aReplyThenTheMessageAreDeleted() throws Exception {
        login(1, "小明");
        // User 2 writes on user 1's board; the returned fd_messageid ties the reply and every
        // later query to this message.
        final int id = post("insertmessage", "loginuserid=2&userid=1&content=hi").getJSONArray("data").getJSONObject(0).getInt("fd_messageid");
        // Seeds the single reply that the detail screen will show and that this test deletes.
        post("insertmessagecomment", "loginuserid=1&messageid=" + id + "&touserid=2&parentcommentid=0&content=thanks");
        Intent intent = new Intent(mContext, UserMsgBoardActivity.class).putExtra("mUserId", 1);
        UserMsgBoardActivity board = Robolectric.buildActivity(UserMsgBoardActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) board.findViewById(R.id.recycler_view);
        assertTrue(waitFor(() -> list.findViewById(R.id.item_view) != null));
        Thread.sleep(340);
        list.findViewById(R.id.item_view).performClick();
        // Tapping the item only records an intent; the detail activity is built here from that
        // intent.
        final UserMsgBoardDetailActivity detail = Robolectric.buildActivity(UserMsgBoardDetailActivity.class,
                shadowOf(board).getNextStartedActivity()).setup().get();
        final RecyclerView replies = (RecyclerView) detail.findViewById(R.id.recycler_view);
        assertTrue(waitFor(() -> replies.findViewById(R.id.replay_view) != null));

        Thread.sleep(340);
        // Tapping the reply opens a bottom menu dialog whose delete entry removes it.
        replies.findViewById(R.id.replay_view).performClick();
        Thread.sleep(340);
        ((SelectMenuBottomPopupWindow) ShadowDialog.getLatestDialog()).findViewById(R.id.menu_delete_btn).performClick();
        assertTrue(waitFor(() -> replies.findViewById(R.id.replay_view) == null));
        // Both the comment itself and the message's fd_replynum must drop back to 0.
        assertEquals(0, post("querymessagecomments", "messageid=" + id).getJSONArray("data").length());
        assertEquals(0, post("querymessages", "userid=1").getJSONArray("data").getJSONObject(0).getInt("fd_replynum"));

        click(detail, R.id.operate_view);
        // Deleting the message needs the confirm dialog; afterwards the detail screen finishes and
        // the still-open board must drop the item.
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.sure_text).performClick();
        assertTrue(waitFor(detail::isFinishing));
        assertTrue(waitFor(() -> list.findViewById(R.id.item_view) == null));
        assertEquals(0, post("querymessages", "userid=1").getJSONArray("data").length());
    }

    /** 在留言详情里直接写回复、按一下回车：发出一条回复，回给留言的人 */
    @Test
    public void aReplyTypedOnTheDetailGoesToTheMessagesAuthor() throws Exception {
        login(1, "小明");
        // The author is user 2 while the board belongs to user 1, who is signed in, so author and
        // board owner differ.
        final int id = post("insertmessage", "loginuserid=2&userid=1&content=hi").getJSONArray("data").getJSONObject(0).getInt("fd_messageid");
        Intent intent = new Intent(mContext, UserMsgBoardActivity.class).putExtra("mUserId", 1);
        UserMsgBoardActivity board = Robolectric.buildActivity(UserMsgBoardActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) board.findViewById(R.id.recycler_view);
        // Waits until the item is also laid out with a positive width before it is tapped.
        assertTrue(waitFor(() -> list.findViewById(R.id.item_view) != null && list.findViewById(R.id.item_view).getWidth() > 0));
        Touch.tap(list.findViewById(R.id.item_view));
        final UserMsgBoardDetailActivity detail = Robolectric.buildActivity(UserMsgBoardDetailActivity.class,
                shadowOf(board).getNextStartedActivity()).setup().get();
        // The hidden load view marks the end of the detail screen's loading.
        assertTrue(waitFor(() -> detail.findViewById(R.id.load_view).getVisibility() == View.GONE));

        ((EditText) detail.findViewById(R.id.comment_edit)).setText("谢谢");
        // A full key press, down then up, goes to the activity; the reply is expected to be sent
        // without tapping any button.
        detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertTrue(waitFor(() -> post("querymessagecomments", "messageid=" + id).getJSONArray("data").length() > 0));
        // Exactly one reply must exist, so the key press sends it once, not once for the down
        // event and once for the up event.
        assertEquals(1, post("querymessagecomments", "messageid=" + id).getJSONArray("data").length());
        // fd_touserid 2 is the message's author, not user 1, who owns the board and writes the
        // reply.
        assertEquals(2, post("querymessagecomments", "messageid=" + id).getJSONArray("data").getJSONObject(0).getInt("fd_touserid"));
    }
}

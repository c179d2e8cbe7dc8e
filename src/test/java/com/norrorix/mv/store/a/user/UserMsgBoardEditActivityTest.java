package com.norrorix.mv.store.a.user;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.UserJobEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** 留言板：空留言被拒；留言后出现在对方的留言板上 */
@RunWith(RobolectricTestRunner.class)
public class UserMsgBoardEditActivityTest extends UserJobEnv {

    @Test
    public void emptyMessageIsRefusedThenTheMessageIsPosted() throws Exception {
        login(1, "小明");
        Intent intent = new Intent(mContext, UserMsgBoardActivity.class).putExtra("mUserId", 2);
        UserMsgBoardActivity board = Robolectric.buildActivity(UserMsgBoardActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) board.findViewById(R.id.recycler_view);
        waitFor(() -> false);
        final int before = list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();

        intent = new Intent(mContext, UserMsgBoardEditActivity.class).putExtra("mUserId", 2);
        final UserMsgBoardEditActivity edit = Robolectric.buildActivity(UserMsgBoardEditActivity.class, intent).setup().get();
        click(edit, R.id.operate_view);
        assertEquals("请输入留言内容！", appMsgText(edit));

        ((EditText) edit.findViewById(R.id.content_edit)).setText("你好");
        click(edit, R.id.operate_view);
        assertTrue(waitFor(edit::isFinishing));
        assertEquals(before + 1, list.getAdapter().getItemCount());
        assertEquals("你好", post("querymessages", "userid=2").getJSONArray("data").getJSONObject(0).getString("fd_content"));
    }
}

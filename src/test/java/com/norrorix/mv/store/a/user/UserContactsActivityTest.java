/*
 * Robolectric tests of the group contacts screen. The first points http.proxyPort at a throwaway
 * local socket, drops the connection that arrives, restores the backend port, and expects the
 * member list to load anyway. The second restarts the backend with 21 generated members, searches
 * one in the quick-pick drawer, and checks that the main list then shows that member.
 */
package com.norrorix.mv.store.a.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.TestBackend;
import com.norrorix.mv.store.Touch;
import com.norrorix.mv.store.UserJobEnv;
import com.norrorix.mv.store.bean.GroupInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.time.Duration;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 社团通讯录 */
@RunWith(RobolectricTestRunner.class)
public class UserContactsActivityTest extends UserJobEnv {

    /** 查自己身份的请求半路断了（网络出错）：成员名单照样载入 */
    @Test
    public void membersLoadAfterTheRoleRequestFails() throws Exception {
        login(1, "小明");
        GroupInfo group = new GroupInfo();
        group.mGroupId = 1;
        UserContactsActivity activity;
        // Port 0 picks a free port. try-with-resources closes the listener when the block ends.
        try (ServerSocket cut = new ServerSocket(0)) {
            // HTTP requests go through the proxy at http.proxyPort, so the next request lands on
            // this socket instead of the backend.
            System.setProperty("http.proxyPort", String.valueOf(cut.getLocalPort()));
            activity = Robolectric.buildActivity(UserContactsActivity.class,
                    new Intent(mContext, UserContactsActivity.class).putExtra("mGroupInfo", group)).setup().get();
            cut.setSoTimeout(5000);
            // Accepting and closing at once drops the connection. accept() throws after 5000 ms if
            // nothing connects.
            cut.accept().close(); // 查身份的请求到了就断开
            // Restored before the socket closes so that later requests reach the backend again.
            System.setProperty("http.proxyPort", String.valueOf(mBackend.getPort()));
        }
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // waitFor polls until the list holds two items even though one request failed.
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 2));
    }

    /** 快速选人里搜出一人点一下：通讯录滚到这个人，不是滚到搜索结果里的同一行号 */
    @Test
    public void aSearchedContactIsTheOneScrolledTo() throws Exception {
        StringBuilder members = new StringBuilder();
        // Members 10 to 30 give 21 records named a10 to a29 plus zz. Commas go before all but the
        // first, forming the backend's members body.
        for (int i = 10; i <= 30; i++) {
            members.append(i == 10 ? "" : ",").append("{\"fd_groupmemberid\": ").append(100 + i)
                    .append(", \"fd_groupid\": 1, \"fd_userid\": ").append(100 + i)
                    .append(", \"fd_identity\": 1, \"fd_isactive\": 1, \"fd_name\": \"").append(i == 30 ? "zz" : "a" + i).append("\"}");
        }
        mBackend.stop();
        // The stopped backend is replaced by one serving these records for members.
        mBackend = TestBackend.startWith("members", members.toString());
        login(1, "小明");
        GroupInfo group = new GroupInfo();
        group.mGroupId = 1;
        UserContactsActivity activity = Robolectric.buildActivity(UserContactsActivity.class,
                new Intent(mContext, UserContactsActivity.class).putExtra("mGroupInfo", group)).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 23));
        Touch.tap(activity.findViewById(R.id.quickly_view));
        // 抽屉滑出的动画在画窗口时推进：像手机一样每 16 毫秒画一帧
        View root = list.getRootView();
        // One window-sized bitmap is reused as the drawing target for every frame.
        Canvas frame = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // 40 frames of 16 ms each advance the drawer animation by 640 ms.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(frame);
        }
        ((EditText) activity.findViewById(R.id.search_edit)).setText("zz");
        // recycler_view2 is the list that shows search results.
        RecyclerView found = (RecyclerView) activity.findViewById(R.id.recycler_view2);
        TestBackend.settle();
        // settle() and the sleep give the search result time to arrive and lay out before row 0 is
        // tapped.
        Thread.sleep(340);
        // zz is row 0 of the results but sits far down the main list, so scrolling the main list
        // to row 0 would not show it.
        Touch.tap(found.getChildAt(0).findViewById(R.id.item_view));
        // Passes once any visible row of the main list shows zz.
        assertTrue(waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView name = (TextView) list.getChildAt(i).findViewById(R.id.name_text);
                if (name != null && "zz".contentEquals(name.getText())) {
                    return true;
                }
            }
            return false;
        }));
    }
}

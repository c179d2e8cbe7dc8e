package com.norrorix.mv.store.a.user;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.UserJobEnv;
import com.norrorix.mv.store.bean.GroupInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

import static org.junit.Assert.assertTrue;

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
        try (ServerSocket cut = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(cut.getLocalPort()));
            activity = Robolectric.buildActivity(UserContactsActivity.class,
                    new Intent(mContext, UserContactsActivity.class).putExtra("mGroupInfo", group)).setup().get();
            cut.setSoTimeout(5000);
            cut.accept().close(); // 查身份的请求到了就断开
            System.setProperty("http.proxyPort", String.valueOf(mBackend.getPort()));
        }
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 2));
    }
}

package com.norrorix.mv.store.a.user;

import android.widget.EditText;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.UserJobEnv;
import com.norrorix.mv.store.bean.DiyInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** 社团通知：标题为空被拒；管理员发出的通知出现在社团的通知列表里 */
@RunWith(RobolectricTestRunner.class)
public class UserPublishMessageActivityTest extends UserJobEnv {

    @Test
    public void emptyTitleIsRefusedThenTheNoticeIsPublished() throws Exception {
        login(1, "小明");
        DiyInfo.setmGroupId(mContext, 1);
        final UserPublishMessageActivity activity = Robolectric.buildActivity(UserPublishMessageActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.content_edit)).setText("周六聚会");
        click(activity, R.id.operate_view);
        assertEquals("标题不能为空", appMsgText(activity));

        ((EditText) activity.findViewById(R.id.title_edit)).setText("通知");
        click(activity, R.id.operate_view);
        assertTrue(waitFor(activity::isFinishing));
        assertEquals("周六聚会", post("querygroupmessages", "groupid=1").getJSONArray("data").getJSONObject(0).getString("fd_content"));
    }
}

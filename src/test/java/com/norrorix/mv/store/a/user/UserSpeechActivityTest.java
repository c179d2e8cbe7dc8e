/*
 * Signs in as user 2 with group 1 current, fills in the title and content on the talk screen and
 * submits. Once the screen finishes, the group's talk list is queried on the server. Its first
 * entry must carry the title and the poster's name; the name is not entered in the form, so it has
 * to come from the signed-in user.
 */
package com.norrorix.mv.store.a.user;

import android.widget.EditText;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.UserJobEnv;
import com.norrorix.mv.store.bean.DiyInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** 社团话题：成员发一个话题，社团的话题列表里有它和发布者的名字 */
@RunWith(RobolectricTestRunner.class)
public class UserSpeechActivityTest extends UserJobEnv {

    @Test
    public void aMemberPostsATalk() throws Exception {
        login(2, "小红");
        DiyInfo.setmGroupId(mContext, 1);
        final UserSpeechActivity activity = Robolectric.buildActivity(UserSpeechActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.title_edit)).setText("去哪玩");
        ((EditText) activity.findViewById(R.id.content_edit)).setText("大家说说");
        click(activity, R.id.operate_view);
        assertTrue(waitFor(activity::isFinishing));
        // The first talk of group 1 is taken to be the one just posted.
        JSONObject talk = post("querygrouptalks", "groupid=1").getJSONArray("data").getJSONObject(0);
        assertEquals("去哪玩", talk.getString("fd_title"));
        assertEquals("小红", talk.getString("fd_name"));
    }
}

/*
 * Opens another user's homepage (userId 3) while signed in as user 1 and walks a full
 * follow-then-unfollow cycle. Each state change is observed twice. On screen, the concern button's
 * text is compared against the two string resources. On the server, a queryuser call reads the
 * target's fanscount. Following is a single tap, while unfollowing needs a second tap plus the
 * confirm dialog's sure button.
 */
package com.norrorix.mv.store.a.user;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.UserJobEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** 别人的主页：显示对方资料，关注后粉丝数加一，确认后取消关注 */
@RunWith(RobolectricTestRunner.class)
public class UserMineHomepagerActivityTest extends UserJobEnv {

    @Test
    public void followAndUnfollowAnotherUser() throws Exception {
        login(1, "小明");
        Intent intent = new Intent(mContext, UserMineHomepagerActivity.class).putExtra("userId", 3);
        final UserMineHomepagerActivity activity = Robolectric.buildActivity(UserMineHomepagerActivity.class, intent).setup().get();
        final TextView concern = (TextView) activity.findViewById(R.id.concern_view);
        final String follow = activity.getString(R.string.jm_add_concern_str);
        final String followed = activity.getString(R.string.jm_already_concern_str);
        // The profile loads asynchronously; waiting for the name first means the button text read
        // next belongs to the loaded profile.
        assertTrue(waitFor(() -> "老王".equals(((TextView) activity.findViewById(R.id.name_text)).getText().toString())));
        assertTrue(waitFor(() -> follow.equals(concern.getText().toString())));

        click(activity, R.id.concern_view);
        assertTrue(waitFor(() -> followed.equals(concern.getText().toString())));
        // The server count goes from 0 to 1, so the target starts this test with no fans.
        assertEquals(1, post("queryuser", "userid=3").getJSONArray("data").getJSONObject(0).getInt("fanscount"));

        click(activity, R.id.concern_view);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getWindow().findViewById(R.id.sure_text).performClick();
        assertTrue(waitFor(() -> follow.equals(concern.getText().toString())));
        assertEquals(0, post("queryuser", "userid=3").getJSONArray("data").getJSONObject(0).getInt("fanscount"));
    }
}

/*
 * Creates a group through the create screen: a cover image is handed in first, a region is picked
 * by touch, a submit with an empty name is refused, and a second submit with a name goes through.
 * The new group is then found with a backend search and checked for its cover name, its region and
 * creator membership for user 1. The fixed screen qualifiers give the region picker real sizes for
 * its touch drags.
 */
package com.norrorix.mv.store.a.user;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.Touch;
import com.norrorix.mv.store.UserJobEnv;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** 创建社团：地区拖选天津市；名称为空被拒；创建后自己是创建者，封面已上传，地区已存 */
@RunWith(RobolectricTestRunner.class)
public class UserCreateGroupActivityTest extends UserJobEnv {

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void emptyNameIsRefusedThenTheGroupIsCreated() throws Exception {
        login(1, "小明");
        final UserCreateGroupActivity activity = Robolectric.buildActivity(UserCreateGroupActivity.class).setup().get();
        // An 8×8 PNG written to the cache dir serves as the cover; `checkThread` receives it
        // before any name is typed.
        File cover = new File(mContext.getCacheDir(), "cover.png");
        FileOutputStream out = new FileOutputStream(cover);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        activity.checkThread(cover);
        Touch.tap(activity.findViewById(R.id.schooldt_view));
        SearchGroupActivityTest.pickTianjin(activity);
        // `school_btn` is clicked only when `school_view` is showing, so the test passes whether
        // or not the picker leaves it up.
        if (activity.findViewById(R.id.school_view).getVisibility() == View.VISIBLE) {
            click(activity, R.id.school_btn);
        }
        click(activity, R.id.create_text);
        assertEquals(activity.getString(R.string.jm_set_group_name_str), appMsgText(activity));

        ((EditText) activity.findViewById(R.id.groupname_edit)).setText("摄影社");
        click(activity, R.id.create_text);
        // The screen finishing is the sign that the create request succeeded.
        assertTrue(waitFor(activity::isFinishing));
        JSONArray found = post("searchgroups", "keyword=摄影社").getJSONArray("data");
        // Exactly one hit assumes no other group in the sample data matches the keyword.
        assertEquals(1, found.length());
        assertEquals("cover.png", found.getJSONObject(0).getString("fd_avatarimgname"));
        // The zone is stored as the picked province and city joined by a space; picking this city
        // yields the same name twice.
        assertEquals("天津市 天津市", found.getJSONObject(0).getString("fd_zone"));
        int id = found.getJSONObject(0).getInt("fd_groupid");
        assertEquals(1, post("querygroupmemberbyuserid", "groupid=" + id + "&userid=1")
                .getJSONArray("data").getJSONObject(0).getInt("fd_iscreate"));
    }
}

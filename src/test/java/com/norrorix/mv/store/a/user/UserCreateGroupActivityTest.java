package com.norrorix.mv.store.a.user;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.UserJobEnv;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** 创建社团：名称为空被拒；创建后自己是创建者，封面已上传 */
@RunWith(RobolectricTestRunner.class)
public class UserCreateGroupActivityTest extends UserJobEnv {

    @Test
    public void emptyNameIsRefusedThenTheGroupIsCreated() throws Exception {
        login(1, "小明");
        final UserCreateGroupActivity activity = Robolectric.buildActivity(UserCreateGroupActivity.class).setup().get();
        File cover = new File(mContext.getCacheDir(), "cover.png");
        FileOutputStream out = new FileOutputStream(cover);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        activity.checkThread(cover);
        activity.oneStringFilter("北京市");
        if (activity.findViewById(R.id.school_view).getVisibility() == View.VISIBLE) {
            click(activity, R.id.school_btn);
        }
        click(activity, R.id.create_text);
        assertEquals(activity.getString(R.string.jm_set_group_name_str), appMsgText(activity));

        ((EditText) activity.findViewById(R.id.groupname_edit)).setText("摄影社");
        click(activity, R.id.create_text);
        assertTrue(waitFor(activity::isFinishing));
        JSONArray found = post("searchgroups", "keyword=摄影社").getJSONArray("data");
        assertEquals(1, found.length());
        assertEquals("cover.png", found.getJSONObject(0).getString("fd_avatarimgname"));
        int id = found.getJSONObject(0).getInt("fd_groupid");
        assertEquals(1, post("querygroupmemberbyuserid", "groupid=" + id + "&userid=1")
                .getJSONArray("data").getJSONObject(0).getInt("fd_iscreate"));
    }
}

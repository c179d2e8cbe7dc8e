package com.norrorix.mv.store.a.user;

import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.UserJobEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** 旧版“我的”：关注数、粉丝数和相册数按服务器上的关注和作品记录数出来 */
@RunWith(RobolectricTestRunner.class)
public class MyActivityTest extends UserJobEnv {

    @Test
    public void countsComeFromConcernsAndChapters() throws Exception {
        login(2, "小红");
        MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
        TextView works = (TextView) my.findViewById(R.id.mvcount_text);
        assertTrue(waitFor(() -> works.getText().toString().equals("我的相册(1)")));
        assertEquals("1", ((TextView) my.findViewById(R.id.concern_btn)).getText().toString());
        assertEquals("0", ((TextView) my.findViewById(R.id.fan_btn)).getText().toString());
    }
}

package com.norrorix.mv.store.a.user;

import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.UserJobEnv;
import com.norrorix.mv.store.utils.PathControlUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.RandomAccessFile;

import static org.junit.Assert.assertTrue;

/** 设置：缓存大小、确认后清理、检查版本（已是最新） */
@RunWith(RobolectricTestRunner.class)
public class UserSetActivityTest extends UserJobEnv {

    @Test
    public void cacheSizeClearAndVersionCheck() throws Exception {
        File dir = new File(PathControlUtil.getmCache_Dir(mContext));
        dir.mkdirs();
        RandomAccessFile file = new RandomAccessFile(new File(dir, "a.tmp"), "rw");
        file.setLength(1572864);
        file.close();
        final UserSetActivity activity = Robolectric.buildActivity(UserSetActivity.class).setup().get();
        final TextView size = (TextView) activity.findViewById(R.id.size_text);
        assertTrue(waitFor(() -> size.getText().toString().equals("1.5M")));

        click(activity, R.id.clear_view);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getWindow().findViewById(R.id.sure_text).performClick();
        assertTrue(waitFor(() -> size.getText().toString().equals("0M")));
        assertTrue(!new File(dir, "a.tmp").exists());

        click(activity, R.id.version_view);
        assertTrue(waitFor(() -> "已是最新".equals(appMsgText(activity))));
    }
}

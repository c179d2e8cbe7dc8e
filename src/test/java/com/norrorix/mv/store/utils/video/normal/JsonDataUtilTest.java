/*
 * Writes a scene file s1.so holding three video entries to the mounted external storage. It then
 * calls JsonDataUtil.addJson twice with the same third argument and different fourth arguments,
 * and rereads the file. Tracing the expected result: a.mp4 (type 0) becomes c.mp4, b.mp4 (type 2)
 * becomes d.mp4, and bg.mp4 (type 1) stays. Each call must rename exactly one entry and leave the
 * order and count alone.
 */
package com.norrorix.mv.store.utils.video.normal;

import android.os.Environment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;

/** 普通视频：场景文件 s1.so 的 videodatas 里按模板换视频 */
@RunWith(RobolectricTestRunner.class)
public class JsonDataUtilTest {

    @Test
    public void eachTemplateRenamesOnlyItsOwnVideo() throws Exception {
        // Marks the emulated external storage as mounted before the path under
        // getExternalStorageDirectory is created and written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File so = new File(Environment.getExternalStorageDirectory(), "9man/mcomics/recorder/temp/s1.so");
        so.getParentFile().mkdirs();
        // Unquoted keys and single-quoted strings are accepted by org.json's lenient parser, which
        // reads the file back below.
        Files.write(so.toPath(), ("{videodatas:[{videotype:1,filename:'bg.mp4'},{videotype:0,filename:'a.mp4'},"
                + "{videotype:2,filename:'b.mp4'}]}").getBytes("UTF-8"));

        JsonDataUtil.addJson(RuntimeEnvironment.getApplication(), "c.mp4", 2, 0);
        JsonDataUtil.addJson(RuntimeEnvironment.getApplication(), "d.mp4", 2, 1);

        JSONArray videos = new JSONObject(new String(Files.readAllBytes(so.toPath()), "UTF-8")).getJSONArray("videodatas");
        // All three entries are joined into one string so that a wrong rename, type or order shows
        // up in a single message.
        assertEquals("[bg.mp4, 0 c.mp4, 2 d.mp4]", "[" + videos.getJSONObject(0).getString("filename") + ", "
                + videos.getJSONObject(1).getInt("videotype") + " " + videos.getJSONObject(1).getString("filename") + ", "
                + videos.getJSONObject(2).getInt("videotype") + " " + videos.getJSONObject(2).getString("filename") + "]");
        // Still 3 entries, so neither call appended a new entry in place of replacing one.
        assertEquals(3, videos.length());
    }
}

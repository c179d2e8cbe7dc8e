/*
 * Drives the older profile screen (type extra 1) and the photo crop screen. The first test saves
 * edited profile fields and a cropped avatar, reopens the screen to check them, and then checks
 * both the new `queryuser` record and the old `UserQueryAction_getUserInfo` record. The other two
 * tests build a gradient photo whose red channel encodes the row and whose blue channel encodes
 * the column. They store the background orientation flags, drag the photo inside the crop window,
 * cut it, and sample the saved image to see which rows and columns of the photo were kept.
 */
package com.norrorix.mv.store.a.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.Touch;
import com.norrorix.mv.store.UserJobEnv;
import com.norrorix.mv.store.cache.FileCache;
import com.norrorix.mv.store.db.UserDao;
import com.norrorix.mv.store.utils.fileutil.FileStorageXML;
import com.norrorix.mv.store.utils.user.UserInfoJson;
import com.norrorix.mv.store.view.Clip2View;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.IntUnaryOperator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 旧版个人信息（从“我的”头像进入）：改的资料和裁剪的新头像存到服务器的新旧两种用户记录，再打开时显示 */
@RunWith(RobolectricTestRunner.class)
public class UserInfoDetailActivityTest extends UserJobEnv {

    /**
     * Every open builds a fresh activity, so the second open reads the saved values again instead
     * of reusing fields.
     */
    private UserInfoDetailActivity open() {
        return Robolectric.buildActivity(UserInfoDetailActivity.class,
                new Intent(mContext, UserInfoDetailActivity.class).putExtra("type", 1)).setup().get();
    }

    /** 点开选择框，选 label 这一项 */
    private static void pick(Activity activity, int id, String label) throws Exception {
        // `populateItems` must run before the loop, or the dialog's ListView has no child rows to
        // search. Every row whose text matches is tapped, and with no match nothing is tapped and
        // no error is raised.
        click(activity, id);
        ListView list = (ListView) ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.listView);
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.tv)).getText().toString().equals(label)) {
                Touch.tap(list.getChildAt(i).findViewById(R.id.itemlayout));
            }
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void savedProfileAndNewAvatarShowOnTheNextOpen() throws Exception {
        // “我的”页用 GetUserInfoThread 取来旧接口的用户信息存到本机
        UserInfoJson.getIntance().showJSON(mContext, post("UserQueryAction_getUserInfo", "uid=1"), 0);

        // The old-interface user info loaded above must be in local storage before this open,
        // since the screen edits that account.
        final UserInfoDetailActivity detail = open();
        ((EditText) detail.findViewById(R.id.username_edit)).setText("明明");
        ((EditText) detail.findViewById(R.id.usay_edit)).setText("爱旅行");
        ((EditText) detail.findViewById(R.id.mobile_edit)).setText("ming@mail.example");
        detail.setAddress("上海市"); // 城市选择页选好后
        pick(detail, R.id.emotion_view, "单身");
        pick(detail, R.id.male_view, "男");
        click(detail, R.id.operate_view);
        // Only after the save message appears is the avatar flow started, so the two uploads do
        // not overlap.
        assertTrue(waitFor(() -> "资料修改成功".equals(appMsgText(detail))));

        // 选好照片后在裁剪页裁出头像，裁剪页把它交给个人信息页上传
        File photo = new File(mContext.getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(photo);
        // A 300×300 PNG is enough for the crop page to show its confirm button.
        Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        final UserPhotoScaleActivity scale = Robolectric.buildActivity(UserPhotoScaleActivity.class,
                new Intent(mContext, UserPhotoScaleActivity.class).putExtra("imgpath", photo.getAbsolutePath())).setup().get();
        assertTrue(waitFor(() -> scale.findViewById(R.id.operate_view).getVisibility() == View.VISIBLE));
        Touch.tap(scale.findViewById(R.id.operate_view));
        // The upload message is read from the profile screen, not the crop screen, so `detail`
        // must still be alive when the crop is handed over.
        assertTrue(waitFor(() -> "头像上传成功".equals(appMsgText(detail))));

        UserInfoDetailActivity again = open();
        assertEquals("明明", ((EditText) again.findViewById(R.id.username_edit)).getText().toString());
        assertEquals("爱旅行", ((EditText) again.findViewById(R.id.usay_edit)).getText().toString());
        assertEquals("ming@mail.example", ((EditText) again.findViewById(R.id.mobile_edit)).getText().toString());
        String avatar = UserDao.getInstan(mContext).getUserByUserId(1).mAvatarImage;
        // A 200 reply shows that the backend serves the uploaded file at the URL kept locally.
        assertEquals(200, ((HttpURLConnection) new URL(avatar).openConnection()).getResponseCode());
        // 新接口的同一账号也改了
        JSONObject user = post("queryuser", "userid=1&loginuserid=1").getJSONArray("data").getJSONObject(0);
        assertEquals("明明", user.getString("name"));
        assertEquals("爱旅行", user.getString("sign"));
        assertEquals("上海市", user.getString("address"));
        // The local URL ends with the new record's image name, so both records point at the same
        // upload.
        assertTrue(avatar.endsWith("/" + user.getString("avatarimgname")));
        assertEquals("男", user.getString("sex"));
        // 旧记录存下所选的性别和情感
        JSONObject old = post("UserQueryAction_getUserInfo", "uid=1").getJSONArray("data").getJSONObject(0);
        // The old record keeps the choices as codes, not as the picked labels.
        assertEquals(1, old.getInt("male"));
        assertEquals("2", old.getString("emstatus"));
    }

    /** 照片 300×250（第 y 行的红色为 y，第 x 列的蓝色为 x，到 255 为止）：作品的场景选本地照片时 BgPhotoMainActivity 写下横竖屏，再从相册打开裁剪页 */
    private UserPhotoScaleActivity openBackgroundScale(boolean portrait) throws Exception {
        Bitmap photo = Bitmap.createBitmap(300, 250, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 250; y++) {
            for (int x = 0; x < 300; x++) {
                // Green is always 255, which lets `assertPhotoCut` tell photo pixels from anything
                // drawn around them; red is the row (0–249) and blue is the column capped at 255.
                photo.setPixel(x, y, Color.rgb(y, 255, Math.min(x, 255)));
            }
        }
        File file = new File(mContext.getCacheDir(), "bg.png");
        FileOutputStream out = new FileOutputStream(file);
        photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The two flags are written opposite to each other, so exactly one orientation is set; the
        // crop page reads them to shape its window.
        FileStorageXML.saveXmlFile(mContext, "BGPHOTO", "bgphotoflag", !portrait);
        FileStorageXML.saveXmlFile(mContext, "BGPHOTO", "bgphoto_v", portrait);
        final UserPhotoScaleActivity scale = Robolectric.buildActivity(UserPhotoScaleActivity.class,
                new Intent(mContext, UserPhotoScaleActivity.class).putExtra("imgpath", file.getAbsolutePath())).setup().get();
        assertTrue(waitFor(() -> scale.findViewById(R.id.operate_view).getVisibility() == View.VISIBLE));
        return scale;
    }

    /** 点确定，等裁剪页存好背景并关闭，读出存下的图 */
    private Bitmap cut(final UserPhotoScaleActivity scale) throws Exception {
        Touch.tap(scale.findViewById(R.id.operate_view));
        // The file name comes from `bgphoto_time`, read right after the tap, so the tap must
        // already have recorded it; the wait then covers the write and the page closing.
        final File cut = new File(FileCache.getIntance().getfilepath(mContext) + "bgphoto/",
                FileStorageXML.readXmlFile(mContext, "BGPHOTO", "bgphoto_time", ""));
        assertTrue(waitFor(() -> cut.length() > 0 && scale.isFinishing()));
        Bitmap saved = BitmapFactory.decodeFile(cut.getAbsolutePath());
        assertNotNull(saved);
        return saved;
    }

    /** 存下的图为 width×height，4×4 个点上都是照片（绿色），红色为照片的行 row(y)；col 不为 null 时蓝色为照片的列 col(x) */
    private static void assertPhotoCut(Bitmap saved, int width, int height, IntUnaryOperator row, IntUnaryOperator col) {
        // Only the pixel count is compared, so a cut with width and height swapped would still
        // pass this line.
        assertEquals(width * height, saved.getWidth() * saved.getHeight());
        // With (n−1)/3 as the step, the samples fall on the first and last pixel: height 682 gives
        // y = 0, 227, 454, 681 and width 1024 gives x = 0, 341, 682, 1023.
        for (int y = 0; y < height; y += (height - 1) / 3) {
            for (int x = 0; x < width; x += (width - 1) / 3) {
                int pixel = saved.getPixel(x, y);
                // A tolerance of 6 absorbs PNG and scaling rounding; the message gives the failing
                // point and its pixel in hex.
                assertTrue(y + "," + x + ": " + Integer.toHexString(pixel), Color.green(pixel) > 240 && Math.abs(Color.red(pixel) - row.applyAsInt(y)) <= 6
                        && (col == null || Math.abs(Color.blue(pixel) - col.applyAsInt(x)) <= 6));
            }
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void landscapeBackgroundCutIsTheWindowsPartOfThePhoto() throws Exception {
        UserPhotoScaleActivity scale = openBackgroundScale(false);
        // 框在照片区内；把照片往下拖到头，框里是照片的第 0 到 200 行（宽 1080 放大 3.6 倍，框高 720）
        View window = scale.findViewById(R.id.clip2view);
        // This checks that the view is tall enough for the frame before the drag relies on it.
        assertTrue(1080 - 5 * ((Clip2View) window).textPadding + 720 <= window.getHeight());
        Touch.drag(scale.findViewById(R.id.src_pic), 540, 0, 400);
        // With 682 saved rows mapped onto photo rows 0–200, the last sample y = 681 expects red
        // 681×200/682 = 199; the blue channel is not checked here.
        assertPhotoCut(cut(scale), 1024, 682, y -> y * 200 / 682, null);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void portraitBackgroundCutIsTheWindowsPartOfThePhoto() throws Exception {
        UserPhotoScaleActivity scale = openBackgroundScale(true);
        // Clip2vView 的框是 (180,180)-(900,1260)：照片放大 4.32 倍（1080/250），高正好盖满框；往右拖到头，框里是照片的第 0 到 250 行、第 0 到 167 列。
        // 720×1080 缩到 682×1024 的比例在 0.9 到 1 之间，extractThumbnail 不缩放，取中间的一块：存下的 (x, y) 是框里的 (x + 19, y + 28)
        Touch.drag(scale.findViewById(R.id.src_pic), 540, 400, 0);
        // For example, saved (0, 0) is window (19, 28) and expects red 28×250/1080 = 6 and blue
        // 19×250/1080 = 4; the last samples, y = 1023 and x = 681, expect red 243 and blue 162.
        assertPhotoCut(cut(scale), 682, 1024, y -> (y + 28) * 250 / 1080, x -> (x + 19) * 250 / 1080);
    }
}

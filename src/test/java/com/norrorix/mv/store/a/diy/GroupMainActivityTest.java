/*
 * Exercises the group editor and the screens it opens. Each test builds the chapter JSON directly
 * with JsonDataUtil, opens GroupMainActivity or DiyGroupEditActivity, and steps through taps with
 * short pauses and waitFor. It then checks either the texts on screen or what the chapter JSON
 * holds at DiyInfo's current group and scene indices. Private helpers build two-photo scene
 * templates, collect the visible category_tv cells of a view tree, and walk from a scene's edit
 * button to a category's template list.
 */
package com.norrorix.mv.store.a.diy;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.Touch;
import com.norrorix.mv.store.bean.DiyInfo;
import com.norrorix.mv.store.bean.TemplateInfo;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.json.JsonDataUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupMainActivityTest extends DiyTestBase {

    @Test
    public void textSceneShowsTheTemplateTextsAndKeepsTypedWords() throws Exception {
        newDraft();
        // One group with an empty template list, wrapped around a new chapter object whose second
        // argument is 生日.
        DiyInfo.setmChapterJson(JsonDataUtil.getIntance().jsonCreateGroupObject(1, new ArrayList<TemplateInfo>(),
                null, JsonDataUtil.getIntance().jsonCreateSoObject(0, "生日", 0, 0, 0, "", "")));
        final GroupMainActivity editor = Robolectric.buildActivity(GroupMainActivity.class).setup().get();
        Thread.sleep(340);
        // Opens the add-scene dialog, whose add-text button starts the text editor.
        editor.findViewById(R.id.add_sence_view).performClick();
        Thread.sleep(340);
        ShadowDialog.getLatestDialog().findViewById(R.id.add_text_btn).performClick();
        // Polls until the editor has started its next activity; peek leaves the intent queued for
        // getNextStartedActivity below.
        waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);

        // 文字模板 text1.so 有两行字
        final TextEditOneActivity text = Robolectric.buildActivity(TextEditOneActivity.class,
                shadowOf(editor).getNextStartedActivity()).setup().get();
        final LinearLayout rows = (LinearLayout) text.findViewById(R.id.texts_view);
        // Polls until both template rows are present before any of them is read.
        waitFor(() -> rows.getChildCount() == 2);
        assertEquals("生日快乐", ((EditText) rows.getChildAt(0).findViewById(R.id.message_dt)).getText().toString());
        ((EditText) rows.getChildAt(1).findViewById(R.id.message_dt)).setText("岁岁平安");
        Thread.sleep(340);
        text.findViewById(R.id.operate_view).performClick();
        // The confirm counts as done once the text screen is finishing.
        waitFor(text::isFinishing);

        // The words are read back from the chapter at DiyInfo's current group and scene indices,
        // not from the text screen.
        JSONArray words = DiyInfo.getmChapterJson().getJSONArray("datas").getJSONObject(DiyInfo.getmGroupIndex(mContext))
                .getJSONArray("udatas").getJSONObject(DiyInfo.getmSceneIndex(mContext)).getJSONArray("textdatas");
        assertEquals("生日快乐", words.getJSONObject(0).getString("word"));
        assertEquals("岁岁平安", words.getJSONObject(1).getString("word"));
    }

    @Test
    public void groupsStayWhenTheSortScreenIsTurnedBeforeItsConfirm() throws Exception {
        newDraft();
        // Nesting one group object inside another gives a chapter with two groups, as the next
        // assertion checks.
        DiyInfo.setmChapterJson(JsonDataUtil.getIntance().jsonCreateGroupObject(1, new ArrayList<TemplateInfo>(), null,
                JsonDataUtil.getIntance().jsonCreateGroupObject(1, new ArrayList<TemplateInfo>(), null,
                        JsonDataUtil.getIntance().jsonCreateSoObject(0, "旅行", 1, 0, 0, "", ""))));
        assertEquals(2, DiyInfo.getmChapterJson().getJSONArray("datas").length());
        ActivityController<DiyGroupEditActivity> screen = Robolectric.buildActivity(DiyGroupEditActivity.class).setup();
        // 转屏：界面按保存的状态重建，再点“确定”
        screen.recreate();
        final RecyclerView groups = (RecyclerView) screen.get().findViewById(R.id.recycler_view);
        // Waits until the rebuilt screen has an adapter before confirming.
        waitFor(() -> groups.getAdapter() != null);
        Touch.tap(screen.get().findViewById(R.id.operate_view));
        // Confirming on the rebuilt screen must still leave both groups in the chapter.
        assertEquals(2, DiyInfo.getmChapterJson().getJSONArray("datas").length());
    }

    /** 两张照片的场景（type 1 照片，2 图文） */
    private static TemplateInfo scene(int type, String file) {
        TemplateInfo scene = new TemplateInfo();
        scene.mCategoryType = type;
        scene.mFilename = file;
        // Every scene gets two images, because the popups only match templates with the same image
        // count.
        scene.mImageInfos = new ArrayList<String>(Arrays.asList("a.jpg", "b.jpg"));
        return scene;
    }

    /** view 之下显示着的分类格、模板格（category_tv） */
    private static List<TextView> cells(View view, List<TextView> found) {
        // isShown is true only when the view and all its ancestors are visible, so cells in hidden
        // layers are skipped.
        if (view.getId() == R.id.category_tv && view.isShown()) {
            found.add((TextView) view);
        }
        // The walk is depth-first with the parent before its children, so it keeps layout order
        // and two walks over an unchanged tree line up entry for entry.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            cells(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        for (TextView cell : cells(view, new ArrayList<TextView>())) {
            texts.add(cell.getText().toString());
        }
        return texts;
    }

    /** 在编辑器 kind 里编辑第 position 个场景：点“换模板”，再点分类 category，返回弹出的模板格 */
    private List<String> templates(GroupMainActivity editor, int position, Class<? extends Activity> kind,
                                   String category) throws Exception {
        final RecyclerView scenes = (RecyclerView) editor.findViewById(R.id.recycler_view);
        // The row at position must be laid out before its buttons can be found.
        waitFor(() -> scenes.getChildCount() > position);
        Thread.sleep(340);
        // Tapping show_view reveals the row's editing bar, which holds edit_tv.
        scenes.getChildAt(position).findViewById(R.id.show_view).performClick();
        waitFor(() -> scenes.getChildAt(position).findViewById(R.id.exitor_view).isShown());
        Thread.sleep(340);
        scenes.getChildAt(position).findViewById(R.id.edit_tv).performClick();
        // The edit screen of the requested kind is built from the intent the editor just started
        // for this scene.
        Activity edit = Robolectric.buildActivity(kind, shadowOf(editor).getNextStartedActivity()).setup().get();
        final View popup = edit.findViewById(R.id.category_layout);
        waitFor(() -> edit.findViewById(R.id.change_tv).isShown());
        Thread.sleep(340);
        edit.findViewById(R.id.change_tv).performClick();
        // Polls until the popup shows the category's cell.
        waitFor(() -> texts(popup).contains(category));
        // The cell is picked by the category's index in texts, which walks the same tree in the
        // same order as cells.
        Touch.tap(cells(popup, new ArrayList<TextView>()).get(texts(popup).indexOf(category)));
        // Once the category cell is gone, the popup shows that category's templates, and their
        // texts are returned.
        waitFor(() -> !texts(popup).contains(category));
        return texts(popup);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void theEditorsTemplatePopupsListTheTemplatesOfACategory() throws Exception {
        newDraft();
        DiyInfo.setmChapterJson(JsonDataUtil.getIntance().jsonCreateGroupObject(1, new ArrayList<TemplateInfo>(
                Arrays.asList(scene(1, "photo1.so"), scene(2, "photo1.so"))), null,
                JsonDataUtil.getIntance().jsonCreateSoObject(0, "旅行", 1, 0, 0, "", "")));
        GroupMainActivity editor = Robolectric.buildActivity(GroupMainActivity.class).setup().get();
        // 照片模板按 templatedicts 分类，图文模板按 texttemplatedicts 分类，都只列横竖屏与图片数相同的
        assertEquals("[返回-旅行, 海边]", templates(editor, 0, ImageEditActivity.class, "旅行").toString());
        assertEquals("[返回-祝福, 海边]", templates(editor, 1, TextEditTwoActivity.class, "祝福").toString());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void defaultBackgroundGetsBackTheTemplatesAddress() throws Exception {
        newDraft();
        TemplateInfo photo = scene(1, "photo1.so");
        photo.mBgimgprefix = "http://img.example/bgimg/";
        photo.mBgimgname = "bg1.jpg";
        DiyInfo.setmChapterJson(JsonDataUtil.getIntance().jsonCreateGroupObject(1, new ArrayList<TemplateInfo>(
                Arrays.asList(photo)), null, JsonDataUtil.getIntance().jsonCreateSoObject(0, "旅行", 1, 0, 0, "", "")));
        // 场景的背景已换成自己的照片
        DiyInfo.getmChapterJson().getJSONArray("datas").getJSONObject(0).getJSONArray("udatas").getJSONObject(0)
                .put("bgtype", 2).put("bgprefix", "http://img.example/user/").put("bg", "c4ca4238.jpg");
        GroupMainActivity editor = Robolectric.buildActivity(GroupMainActivity.class).setup().get();
        final RecyclerView scenes = (RecyclerView) editor.findViewById(R.id.recycler_view);
        waitFor(() -> scenes.getChildCount() > 0);
        Thread.sleep(350);
        // Same path as the templates helper: reveal the row's bar, then tap edit to open the photo
        // editor.
        Touch.tap(scenes.getChildAt(0).findViewById(R.id.show_view));
        waitFor(() -> scenes.getChildAt(0).findViewById(R.id.exitor_view).isShown());
        Thread.sleep(350);
        Touch.tap(scenes.getChildAt(0).findViewById(R.id.edit_tv));
        ImageEditActivity edit = Robolectric.buildActivity(ImageEditActivity.class, shadowOf(editor).getNextStartedActivity())
                .setup().get();
        Thread.sleep(350);
        Touch.tap(edit.findViewById(R.id.normalbg_view));

        // 点“默认背景”：回到模板自己的背景地址
        JSONObject back = DiyInfo.getmChapterJson().getJSONArray("datas").getJSONObject(DiyInfo.getmGroupIndex(mContext))
                .getJSONArray("udatas").getJSONObject(DiyInfo.getmSceneIndex(mContext));
        // bgprefix and bg joined must equal the template's mBgimgprefix plus mBgimgname, replacing
        // the user photo set earlier.
        assertEquals("http://img.example/bgimg/bg1.jpg", back.getString("bgprefix") + back.getString("bg"));
    }
}

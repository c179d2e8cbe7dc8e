/*
 * Lets the user attach extra videos to a scene-based project: an optional picture-in-picture clip
 * first, then an intro clip and clips placed after each background scene. Each choice saves its
 * context (position, the before/inside/after value BF_IN_AF, and markers such as kongzhi or qhbs)
 * in the "VIDEO" preference file and starts VideoChooseActivity with an onBtn extra. The result is
 * picked up in onRestart through setBtn when the user comes back. A picture-in-picture result
 * stretches or trims the scene list against the clip's length through pipViewNotEnough or
 * pipViewEnough, then builds the scene rows with addScene. Row checkboxes live in btnMap, and
 * leaving the screen drops the JSON entries of unticked rows through chuliSo.
 */
package com.norrorix.mv.store.a.video.normal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.video.high.VideoChooseActivity;
import com.norrorix.mv.store.bean.video.VideoInfo;
import com.norrorix.mv.store.db.diy.TemplateDao;
import com.norrorix.mv.store.db.video.VideoDao;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.fileutil.FileStorageXML;
import com.norrorix.mv.store.utils.video.normal.FileDataUtil;
import com.norrorix.mv.store.utils.video.normal.GetMediaPath;
import com.norrorix.mv.store.utils.video.normal.JsonDataUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class VideoAddActivity extends Activity implements View.OnClickListener {
    /**
     * Adding the load time in milliseconds makes the tag differ from one process start to the
     * next.
     */
    public static final String TAG = VideoAddActivity.class.getSimpleName()
            + System.currentTimeMillis();
    /**
     * Static handle to the live activity: set in onCreate and initUI, cleared in onDestroy, and
     * used as the Context for chooser Intents, so getIntance returns null once the activity is
     * destroyed.
     */
    public static VideoAddActivity intance;

    private TextView title_text;
    private Button media_draw_btn;
    private RelativeLayout media_rela;
    private RelativeLayout back_rela;
    private Button no_picinpic_btn;
    private Button next_buttonF;
    private LinearLayout media_scene_line;
    private TextView media_rela_scene_str;
    private TextView media_rela_scene_tips_str;

    /**
     * Keys are "Box0" for the intro row and "Box1" onward for scene rows, matching the view ids of
     * each row's checkbox and button; the loops below look up "Box"+i for i from 0 to size-1.
     */
    private HashMap<String, CheckBox> btnMap = new HashMap<String, CheckBox>();// 定义box的map集合
    /**
     * Id of the row last sent to the chooser; -1 means nothing has been chosen yet, so onRestart
     * skips result handling.
     */
    private int resultID = -1;
    private String path;
    /**
     * Result of JsonDataUtil.selectPIPWhere; nonzero shows the picture-in-picture panel and also
     * changes the first row's label in addScene and the addJson position used in setBtn.
     */
    private int pipCount = 0;
    /**
     * Running count of scene slots that pass JsonDataUtil.selectPIPSize; addScene and setBtn add
     * to it, and it is zeroed before each chooser launch and after picture-in-picture handling, so
     * a stale value would move the cut-off in setBtn's timing loop.
     */
    private int vc = 0;
    /**
     * Cleared only while setBtn ticks a checkbox in code, so the checkbox listeners do not open
     * the chooser again.
     */
    private boolean flag = true;
    /**
     * Filled from JsonDataUtil.getBGtime in setBtn before pipViewNotEnough reads it; entries are
     * summed and compared with piptime after it is converted from milliseconds to seconds.
     */
    private double[] times;// 背景时间总时长
    // 修改数据
    private int jishu;
    /**
     * Mirrors the BF_IN_AF value saved with each launch: 0 for the intro row, 1 for
     * picture-in-picture, 2 for a row after a scene; setBtn passes it to VideoDao with the
     * position.
     */
    private int seattype;
    private int sceIndex = 0;// 插画最小位置，而不是插画的个数，注意区别
    /**
     * Number of scene rows addScene hides from the top; addScene counts it down to zero as it
     * builds rows.
     */
    private int pipflag;

    public static VideoAddActivity getIntance() {

        return intance;
    }

    /**
     * Saves FROM_TYPE 2 under VIDEO and finds the views, then either shows the picture-in-picture
     * panel or goes straight to the scene rows.
     */
    @SuppressWarnings("static-access")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_add);
        this.intance = this;
        FileStorageXML.saveXmlFile(this, "VIDEO", "FROM_TYPE", 2);
        initUI();
        isOld();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The chooser is started with startActivity, not for a result, so returning to this screen
        // through onRestart is what triggers reading the chosen video; the -1 check keeps a return
        // before any choice from doing so.
        if (resultID != -1) {
            setBtn();
        }
    }

    // 友盟
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        intance = null;
    }

    // 判断是否有画中画
    void isOld() {
        // selectPIPWhere is given the background scene count; with no picture-in-picture slot the
        // panel is hidden and the rows are built at once.
        pipCount = JsonDataUtil.selectPIPWhere(JsonDataUtil.getBGSize());
        if (pipCount != 0) {
            media_rela.setVisibility(View.VISIBLE);
        } else if (pipCount == 0) {
            media_rela.setVisibility(View.GONE);
            addScene();
        }

    }

    // 画中画处理不够
    private void pipViewNotEnough(int count) {
        // Used when the clip outlasts the scenes: it repeats scenes until their summed lengths
        // reach piptime. k counts qualifying slots over 0..getBGSize inclusive and fg cycles
        // through 0..k-1; once jishu reaches k, each further step copies JSON entry fg to position
        // jishu and moves the .so files up one place to make room. Example: times {2,3}, k 2,
        // piptime 8 gives sums 2, 5, 7, 10, copies entries 0 and 1 into positions 2 and 3, and
        // leaves jishu at 4 for setBtn.
        int videoCount = 0;
        double time = 0;
        double piptime = FileStorageXML.readXmlFile(this, "VIDEO", "piptime",
                0) / 1000.0;

        for (int s = 0; s <= JsonDataUtil.getBGSize(); s++) {

            if (JsonDataUtil.selectPIPSize(this, JsonDataUtil.getBGSize(), s)) {
                videoCount++;
            }
        }
        jishu = 0;
        int fg = 0;
        int copySo = 1;
        int k = videoCount;

        while (true) {

            if (fg == k) {
                fg = 0;
            }
            if (jishu >= k) {
                // 重命名

                // 开始< 结束
                int d = JsonDataUtil.getBGSize();
                JsonDataUtil.copyJson(jishu, fg);
                // Walking from the highest index down moves each .so file up before the one below
                // it is copied onto its old name; slot jishu+1 is filled from copySo.so, which
                // advances by one per repeat.
                for (int i = d; i >= jishu; i--) {
                    if (i == jishu) {
                        FileDataUtil.copyFile(copySo + ".so", (i + 1) + ".so");
                        copySo += 1;
                    } else {
                        FileDataUtil.copyFile(i + ".so", (i + 1) + ".so");
                    }

                }
            }
            time += times[fg];
            fg++;
            jishu += 1;
            // Stops as soon as the summed time reaches piptime; equality also ends the loop.
            if (!(piptime - time > 0)) {
                break;
            }

        }

    }

    // 画中画处理多余
    private void pipViewEnough(int count) {
        // Used when the clip ends inside scene count (k from setBtn): it removes the scene files
        // and JSON entries beyond it and closes the gap. Files videoCount.so down to (count+2).so
        // and JSON entries videoCount-1 down to count+1 are deleted. Example: c 6, videoCount 4,
        // count 1 deletes 4.so and 3.so with JSON 3 and 2, then pairs 5.so with 3.so and 6.so with
        // 4.so through renameFile and stops when videoCount reaches c.
        int videoCount = 0;
        int c = JsonDataUtil.getBGSize();
        for (int k = 0; k <= c; k++) {

            if (JsonDataUtil.selectPIPSize(this, c, k)) {
                videoCount++;
            }

        }

        if (count < videoCount) {
            for (int i = videoCount; i > count + 1; i--) {
                FileDataUtil.deleteFile(i + ".so");
                JsonDataUtil.deleteJson(i - 1);
            }

            // When videoCount equals c, nothing after the removed range is renumbered.
            if (videoCount == c)
                return;

            int coun = count + 2;
            for (int l = coun; l < c; l++) {
                videoCount++;
                FileDataUtil.renameFile(videoCount + ".so", l + ".so");
                if (videoCount == c) {
                    break;
                }
            }

        }
    }

    // 接口转换
    public void relEdit() {
        // 获取图片个数
        String mPath = "/mnt/sdcard/9man/mcomics/recorder/temp/";
        // Loads the stored scene image data and lets JsonDataUtil.reEdit rework it for the current
        // background count; the returned value becomes sceIndex for setBtn's index and so-count
        // updates. The path literal contains itself, so the key read is always "tempImages".
        String jsonname;
        if (mPath.contains("/mnt/sdcard/9man/mcomics/recorder/temp/")) {
            jsonname = "tempImages";
        } else {
            jsonname = "recorderImages";
        }
        String imageString = DiyData.getIntance().getStringData(this, jsonname,
                "");// 获取场景信息
        int recorderImagesSize = JsonDataUtil.reEdit(imageString,
                JsonDataUtil.getBGSize());
        sceIndex = recorderImagesSize;
    }

    // 处理选择视频后返回的结果
    @SuppressWarnings("static-access")
    private void setBtn() {
        // Reads back the video chosen for the row in resultID (row 0, the intro, is stored at
        // position 1) together with seattype. An empty path unticks that row's box. Otherwise the
        // qhbs marker set by the picture-in-picture button resizes the scene list and builds the
        // rows, while the kongzhi marker set by a scene row ticks that row and records the path
        // with addJson.
        VideoInfo mVideoInfo = VideoDao.getInstan(intance).getVideoByScenePosition(resultID == 0 ? 1 : resultID,
                seattype);
        path = mVideoInfo.mVideoPath;
        if (path == null || "".equals(path)) {
            // 判断背景位置以及要替换的位置
            if (!(seattype == 1 && resultID == 1)) {
                btnMap.get("Box" + resultID).setChecked(false);
            }

        } else {
            // This count runs from getBGSize down to 1, without slot 0 that addScene and the pip
            // helpers include, and adds onto whatever vc already holds.
            for (int k = JsonDataUtil.getBGSize(); k > 0; k--) {

                if (JsonDataUtil.selectPIPSize(this, JsonDataUtil.getBGSize(),
                        k)) {
                    vc++;
                }

            }

            StringBuffer paths = GetMediaPath.getMediaPath(path);

            // 主要是为了处理画中画
            if (resultID == 1
                    && FileStorageXML.readXmlFile(this, "VIDEO", "qhbs",
                            Boolean.valueOf(false))) {
                // With more than one picture-in-picture slot, the .so files and JSON entries are
                // both copied for the current background count before the timings are read.
                if (!(pipCount == 1)) {
                    FileDataUtil.copyPip(pipCount, JsonDataUtil.getBGSize());
                    JsonDataUtil.copyPip(pipCount, JsonDataUtil.getBGSize());
                }
                times = JsonDataUtil.getBGtime();
                FileStorageXML.saveXmlFile(this, "VIDEO", "qhbs", false);
                media_rela.setVisibility(View.GONE);
                double time = 0;
                // Stored in milliseconds; dividing by 1000 puts it on the same scale as the summed
                // scene times.
                double piptime = FileStorageXML.readXmlFile(this, "VIDEO",
                        "piptime", 0) / 1000.0;
                // Adds scene lengths until the clip fits. Example: times {3,4,5}, vc 3, piptime
                // 6.5: after k 0 the sum is 3, after k 1 it is 7, so pipViewEnough(1) trims what
                // follows; with piptime 20 the sum never reaches it, and the last pass calls
                // pipViewNotEnough to repeat scenes instead.
                for (int k = 0; k < vc; k++) {
                    time += times[k];
                    if (piptime < time || piptime == time) {

                        // 处理画中画多余情况
                        pipViewEnough(k);

                        relEdit();

                        /***************************************************** <br>
                         * 清空记录剩余量 <br>
                         *****************************************************/
                        vc = 0;
                        JsonDataUtil.updateSceneIndex(k + 1, sceIndex);
                        // The so count is sceIndex when that exceeds k+1; otherwise it is k+2 for
                        // k 0 or 1, and k+1 from k 2 on.
                        if (sceIndex <= k + 1) {
                            if (k >= 2) {
                                TemplateDao.getInstan(this).updateSoCount(k + 1);
                            } else if (k == 1) {
                                TemplateDao.getInstan(this).updateSoCount(k + 2);
                            } else if (k == 0) {
                                TemplateDao.getInstan(this).updateSoCount(k + 2);
                            }
                        } else {
                            TemplateDao.getInstan(this).updateSoCount(sceIndex);
                        }

                        JsonDataUtil
                                .addJson(this, paths.toString(), pipCount);
                        // addScene hides the first k scene rows.
                        pipflag = k;
                        addScene();

                        break;
                    } else if (piptime > time && k == vc - 1) {
                        pipViewNotEnough(k);

                        relEdit();

                        /***************************************************** <br>
                         * 清空记录剩余量 <br>
                         *****************************************************/
                        vc = 0;
                        JsonDataUtil.updateSceneIndex(jishu, sceIndex);
                        // Same rule using jishu, the slot count pipViewNotEnough reached: the
                        // larger of jishu and sceIndex.
                        if (sceIndex <= jishu) {
                            TemplateDao.getInstan(this).updateSoCount(jishu);
                        } else {
                            TemplateDao.getInstan(this).updateSoCount(sceIndex);
                        }

                        // addScene hides jishu-1 rows here, and in this branch the rows are built
                        // before addJson runs.
                        pipflag = jishu - 1;
                        addScene();
                        JsonDataUtil
                                .addJson(this, paths.toString(), pipCount);

                        break;
                    }
                }
                // The picture-in-picture result never falls through to the per-row handling below.
                return;
            }

            // kongzhi is set by every scene-row launch and cleared here, so each return is handled
            // once.
            if (FileStorageXML.readXmlFile(this, "VIDEO", "kongzhi",
                    Boolean.valueOf(false))) {

                FileStorageXML.saveXmlFile(this, "VIDEO", "kongzhi", false);

                for (int i = 0; i < btnMap.size(); i++) {
                    if (resultID == i) {
                        // Clearing flag around setChecked stops the row listener from opening the
                        // chooser again for a box ticked in code.
                        flag = false;
                        btnMap.get("Box" + i).setChecked(true);
                        flag = true;

                        // addJson gets the last row index as its count; its position is the row
                        // number minus pipflag when there is no picture-in-picture, or for rows
                        // past 1 when the pipflag preference records that picture-in-picture was
                        // skipped, and the plain row number otherwise.
                        if (pipCount != 0) {
                            if (i != 1 && i != 0) {

                                if (FileStorageXML.readXmlFile(this, "VIDEO",
                                        "pipflag", Boolean.valueOf(false))) {
                                    JsonDataUtil.addJson(this, paths.toString(),
                                            btnMap.size() - 1, i - pipflag);
                                } else {
                                    JsonDataUtil.addJson(this, paths.toString(),
                                            btnMap.size() - 1, i);
                                }

                            } else {
                                JsonDataUtil.addJson(this, paths.toString(),
                                        btnMap.size() - 1, i);
                            }

                        } else {
                            JsonDataUtil.addJson(this, paths.toString(),
                                    btnMap.size() - 1, i - pipflag);
                        }
                    }
                }
            }
        }
    }

    // 取得UI对象
    void initUI() {
        // Only the fixed views are wired here; the scene rows are added later in addScene, and
        // every button shares onClick.
        intance = this;
        title_text = (TextView) findViewById(R.id.title_text);
        title_text.setText(R.string.select_picinpic_video);
        media_rela_scene_str = (TextView) findViewById(R.id.media_rela_scene_str);
        media_rela_scene_tips_str = (TextView) findViewById(R.id.media_rela_scene_tips_str);
        media_draw_btn = (Button) findViewById(R.id.media_draw_btn);
        next_buttonF = (Button) findViewById(R.id.next_buttonF);
        no_picinpic_btn = (Button) findViewById(R.id.no_picinpic_btn);
        media_rela = (RelativeLayout) findViewById(R.id.media_rela);
        back_rela = (RelativeLayout) findViewById(R.id.back_view);
        media_scene_line = (LinearLayout) findViewById(R.id.media_scene_line);
        media_draw_btn.setOnClickListener(this);
        next_buttonF.setOnClickListener(this);
        no_picinpic_btn.setOnClickListener(this);
        back_rela.setOnClickListener(this);
    }

    /**
     * Shows the scene hint texts, then appends an intro row (id 0) and one row per background
     * scene (ids from 1) to media_scene_line, each a checkbox kept in btnMap plus a button with
     * the same id handled by onClick. Ticking a box opens the chooser after saving kongzhi,
     * scenepostion and BF_IN_AF. The rows stop after the one labelled as the outro, placed by
     * JsonDataUtil.selectIndex, and the first pipflag rows are hidden.
     */
    @SuppressWarnings("static-access")
    @SuppressLint("ResourceAsColor")
    void addScene() {
        media_rela_scene_str.setVisibility(View.VISIBLE);
        media_rela_scene_tips_str.setVisibility(View.VISIBLE);

        // Counts slots 0..getBGSize inclusive into vc, on top of any earlier count.
        for (int k = 0; k <= JsonDataUtil.getBGSize(); k++) {

            if (JsonDataUtil.selectPIPSize(this, JsonDataUtil.getBGSize(), k)) {
                vc++;
            }

        }

        {

            LinearLayout layout = new LinearLayout(this);
            layout.setId(0);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            CheckBox cBox = new CheckBox(this);
            cBox.setId(0);
            cBox.setPadding(20, 0, 0, 0);
            cBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                        boolean isChecked) {
                    if (isChecked) {
                        if (buttonView.getId() == 0) {
                            // scenepostion 1 with BF_IN_AF 0 puts the intro before the first
                            // scene, matching setBtn's mapping of row 0 to position 1.
                            if (flag) {
                                flag = true;
                                resultID = 0;

                                Intent in = new Intent(intance,
                                        VideoChooseActivity.class);
                                FileStorageXML.saveXmlFile(
                                        VideoAddActivity.this, "VIDEO",
                                        "kongzhi", true);
                                FileStorageXML.saveXmlFile(
                                        VideoAddActivity.this, "VIDEO",
                                        "scenepostion", 1);
                                FileStorageXML.saveXmlFile(
                                        VideoAddActivity.this, "VIDEO",
                                        "BF_IN_AF", 0);// 0场景id前
                                seattype = 0;
                                in.putExtra("onBtn", 0);// 0为片头

                                vc = 0;
                                intance.startActivity(in);
                            }
                        }
                    }
                }
            });
            btnMap.put("Box" + 0, cBox);
            layout.addView(cBox);

            Button bt = new Button(this);
            bt.setText("片头视频");
            bt.setTextColor(R.color.media_add_color);
            bt.setTextSize(18);
            bt.setId(0);
            bt.setOnClickListener(this);
            bt.setBackgroundResource(R.drawable.media_add_bar);
            layout.addView(bt);
            media_scene_line.addView(layout);
        }

        for (int i = 0; i < JsonDataUtil.getBGSize(); i++) {
            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setId(i + 1);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            CheckBox Box = new CheckBox(this);
            Box.setId(i + 1);
            Box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                        boolean isChecked) {
                    if (isChecked) {
                        // Searches row ids 1..size-1 for the ticked box; btnMap.size() is read at
                        // tick time, after all rows exist, and the intro box has its own listener.
                        for (int i = 1; i < btnMap.size(); i++) {
                            if (buttonView.getId() == i) {
                                if (flag) {
                                    resultID = i;
                                    flag = true;
                                    vc = 0;
                                    Intent in = new Intent(intance,
                                            VideoChooseActivity.class);
                                    FileStorageXML.saveXmlFile(
                                            VideoAddActivity.this, "VIDEO",
                                            "kongzhi", true);
                                    FileStorageXML.saveXmlFile(
                                            VideoAddActivity.this, "VIDEO",
                                            "scenepostion", i == 0 ? 1 : i);
                                    FileStorageXML.saveXmlFile(
                                            VideoAddActivity.this, "VIDEO",
                                            "BF_IN_AF", 2);// 2场景id后
                                    seattype = 2;
                                    in.putExtra("onBtn", i);
                                    intance.startActivity(in);
                                }
                            }
                        }
                    }
                }
            });
            btnMap.put("Box" + (i + 1), Box);
            linearLayout.addView(Box);
            Button btn = new Button(this);
            btn.setText("添加第" + (i + 1) + "个场景后的视频");

            // The first scene row reads "add video after picture-in-picture" when a
            // picture-in-picture slot exists and was not skipped; otherwise it names scene i+1.
            if (i == 0) {

                if (pipCount != 0) {

                    if (FileStorageXML.readXmlFile(this, "VIDEO", "pipflag",
                            Boolean.valueOf(false))) {
                        btn.setText("添加第" + (i + 1) + "个场景后的视频");
                    } else {
                        btn.setText("添加画中画后的视频");
                    }
                } else {
                    btn.setText("添加第" + (i + 1) + "个场景后的视频");
                }
            } else if (i >= vc) {
                btn.setText("添加第" + (i + 1) + "个场景后的视频");
            }

            btn.setTextColor(R.color.media_add_color);
            btn.setTextSize(18);
            btn.setId(i + 1);
            // A row is relabelled as the outro when i equals selectIndex and is at least 1, when i
            // is 2 and selectIndex is 3, or when i is 4 or more and equals selectIndex-1; the
            // break checks below use the same tests, so the outro row is the last one added.
            if (i == JsonDataUtil.selectIndex()) {
                if (i == 1 || i == 2) {
                    btn.setText("片尾视频");
                }
            }

            if (i == JsonDataUtil.selectIndex()) {
                if (i > 2) {
                    btn.setText("片尾视频");
                }
            }

            if (i == 2) {
                if (JsonDataUtil.selectIndex() == 3) {
                    btn.setText("片尾视频");
                }
            }

            if (i >= 4) {
                if (i == JsonDataUtil.selectIndex() - 1) {
                    btn.setText("片尾视频");
                }
            }

            btn.setOnClickListener(this);
            btn.setBackgroundResource(R.drawable.media_add_bar);

            // Hidden rows are still added and kept in btnMap, so chuliSo still visits their boxes.
            if (pipflag > 0) {
                linearLayout.setVisibility(View.GONE);
                pipflag--;
            }

            linearLayout.addView(btn);
            media_scene_line.addView(linearLayout);
            if (i == JsonDataUtil.selectIndex()) {
                if (i == 1 || i == 2) {
                    break;
                }
            }

            if (i == JsonDataUtil.selectIndex()) {
                if (i > 2) {
                    break;
                }
            }

            if (i == 2) {
                if (JsonDataUtil.selectIndex() == 3) {
                    break;
                }
            }

            if (i >= 4) {
                if (i == JsonDataUtil.selectIndex() - 1) {
                    break;
                }
            }

        }

    }

    // so处理
    public void chuliSo() {
        // Deletes the JSON entry of every row whose box is unticked, by row id; before addScene
        // has run, btnMap is empty and nothing is removed.
        for (int i = 0; i < btnMap.size(); i++) {
            if (!btnMap.get("Box" + i).isChecked()) {
                JsonDataUtil.delJson(i);
            }
        }
    }

    /**
     * The fixed buttons are matched first; any other id is a row button from addScene, matched
     * against 0..btnMap.size().
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.media_draw_btn:
                // Picture-in-picture pick: qhbs routes the return into setBtn's resizing branch,
                // BF_IN_AF 1 with seattype 1 marks it as inside the scene, and pipflag false later
                // chooses the picture-in-picture label in addScene and the addJson position in
                // setBtn.
                Intent intent = new Intent(intance, VideoChooseActivity.class);
                intent.putExtra("onBtn", 1);
                resultID = 1;// 默认开始

                FileStorageXML.saveXmlFile(this, "VIDEO", "pipflag", false);
                // 用于判断画中画放的是场景前还是后
                // 区别于片头片尾

                FileStorageXML.saveXmlFile(this, "VIDEO", "BF_IN_AF", 1);// 1场景id中
                FileStorageXML.saveXmlFile(this, "VIDEO", "scenepostion", 1);
                FileStorageXML.saveXmlFile(this, "VIDEO", "qhbs", true);
                seattype = 1;
                intance.startActivity(intent);
                break;
            case R.id.no_picinpic_btn:
                media_rela.setVisibility(View.GONE);
                // pipflag true records that picture-in-picture was skipped, which changes the
                // first row's label and setBtn's addJson position.
                FileStorageXML.saveXmlFile(this, "VIDEO", "pipflag", true);
                addScene();
                break;
            case R.id.next_buttonF:
                // Unticked rows are dropped before leaving, from both the next button and the back
                // bar.
                chuliSo();
                onBackPressed();
                break;
            case R.id.back_view:
                chuliSo();
                onBackPressed();
                break;

            default:
                // A row button opens the chooser without ticking its box; setBtn ticks it when a
                // non-empty path comes back.
                for (int i = 0; i <= btnMap.size(); i++) {
                    if (view.getId() == i) {

                        resultID = i;
                        vc = 0;
                        Intent in = new Intent(intance, VideoChooseActivity.class);

                        FileStorageXML.saveXmlFile(this, "VIDEO", "kongzhi", true);

                        FileStorageXML.saveXmlFile(this, "VIDEO", "scenepostion",
                                i == 0 ? 1 : i);
                        // Row 0 is the intro and is saved as before scene 1; every other row is
                        // saved as after scene i.
                        if (i == 0) {
                            FileStorageXML.saveXmlFile(this, "VIDEO", "BF_IN_AF",
                                    0);// 0场景id前
                            seattype = 0;
                        } else {
                            FileStorageXML.saveXmlFile(this, "VIDEO", "BF_IN_AF",
                                    2);// 2场景id后
                            seattype = 2;
                        }

                        in.putExtra("onBtn", i);

                        intance.startActivity(in);
                    }
                }
                break;
        }
    }

    /**
     * Both exit buttons and the system back key end here, closing the screen with the slide-right
     * transition.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}

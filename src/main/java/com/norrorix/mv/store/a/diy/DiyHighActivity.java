/*
 * Runs a multi-page Cocos2d-x scene editor. The Java side builds the bottom function pager and the
 * item lists, and it drives the engine by writing keys (chiefly "what") into Cocos2dxLocalStorage
 * and then calling Cocos2dxHelper.callCocos or a related helper. The engine answers through the
 * static GetCocosMessages, whose "types" and "message" items become handler2 messages, while
 * download, upload and playback workers report to the second handler. The current page number
 * lives in the "nowscenename" preference, and each page's edited style lives in
 * recorder/temp/style/s<page>.so, which several engine replies overwrite before acting. styleList
 * holds the current page's items and is shared by the horizontal and action adapters, and the
 * "whichActivity" preference tells onWindowFocusChanged what to redo after a picker screen
 * returns.
 */
package com.norrorix.mv.store.a.diy;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.diy.diyhigh.DiyHighBGChooseOneActivity;
import com.norrorix.mv.store.a.diy.diyhigh.DiyHighPhotoCategoryActivity;
import com.norrorix.mv.store.a.diy.media.DiyHighUploadActivity;
import com.norrorix.mv.store.a.video.high.VideoInBfAfActivity;
import com.norrorix.mv.store.adapter.diy.ViewPagerAdapter;
import com.norrorix.mv.store.adapter.diy.diyhigh.ActionRecycleViewAdapter;
import com.norrorix.mv.store.adapter.diy.diyhigh.GridRecycleViewAdapter;
import com.norrorix.mv.store.adapter.diy.diyhigh.HorizonAdapter;
import com.norrorix.mv.store.bean.diyhigh.ActionInfo;
import com.norrorix.mv.store.bean.diyhigh.DiyHighSpectacleSoInfo;
import com.norrorix.mv.store.bean.diyhigh.DiyHighStyleInfo;
import com.norrorix.mv.store.myui.NormalDialog;
import com.norrorix.mv.store.myui.NormalDialogTo;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.myui.diy.UpLoadSureDialog;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.diy.CocosAddWidget;
import com.norrorix.mv.store.utils.diy.DiyHelper;
import com.norrorix.mv.store.utils.diy.diyhigh.DelSceneUtil;
import com.norrorix.mv.store.utils.diy.diyhigh.DownloadBGandStyle;
import com.norrorix.mv.store.utils.diy.diyhigh.DownloadMainSo;
import com.norrorix.mv.store.utils.diy.diyhigh.GetActionMessage;
import com.norrorix.mv.store.utils.diy.diyhigh.InterfaceActionChoose;
import com.norrorix.mv.store.utils.diy.diyhigh.LookAllTempFile;
import com.norrorix.mv.store.utils.diy.diyhigh.StartDiyHighActivityUtils;
import com.norrorix.mv.store.utils.diy.diyhigh.ViewChangeListener;
import com.norrorix.mv.store.utils.fileutil.FileHelper;
import com.norrorix.mv.store.utils.fileutil.FileStorageSD;
import com.norrorix.mv.store.utils.SharedPreferenceUtil;
import com.norrorix.mv.store.utils.fileutil.FileStorageXML;
import com.norrorix.mv.store.utils.http.RemoteManager;
import com.norrorix.mv.store.view.animation.HeightResizeAnimation;
import com.norrorix.mv.store.view.animation.WidthResizeAnimation;

import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements InterfaceActionChoose so the action adapters can call ActionShow, ActionDismess and
 * ActionMid back, and ViewChangeListener so Viewchange can switch between the text panel and the
 * function pager.
 */
public class DiyHighActivity extends Cocos2dxActivity implements InterfaceActionChoose,
        ViewChangeListener {
    private TextView title_text;
    private int isFirst = 1;
    private LinearLayout cartoonLayout;// 表情
    private LinearLayout widgetLayout;// 贴图
    private LinearLayout emoiconLayout;// 字幕
    private LinearLayout actionLayout;// 动作
    private LinearLayout textsetLayout;
    private LinearLayout textcolorsetLayout;// 文字的颜色
    private LinearLayout settextLayout;// 有字幕的时候显示这个布局
    private LinearLayout rangeLayout;// 音效与配音布局范围
    private RecyclerView mRecyclerView;
    private RecyclerView action_recycleview;
    private HorizonAdapter mHorizonAdapter;
    /**
     * Items of the current page, one DiyHighStyleInfo per widget. Both list adapters are built on
     * this same list object, so whenever the field is given a new list, the adapters are rebuilt
     * too, as initializeSceneData and SET_FLUSHLIST do.
     */
    private ArrayList<DiyHighStyleInfo> styleList = new ArrayList<DiyHighStyleInfo>();
    private ActionRecycleViewAdapter mActionAdapter;
    private LinearLayout action;
    WaitDialog waitDialog;
    /**
     * List position (not widget index) of the entry to highlight; showwhatsprite sets it, and
     * onWindowFocusChanged uses it once and puts it back to -1.
     */
    private int position = -1;// 这是为了selected状态而设置的变量
    /**
     * Set true by SET_NEXTSCENE when the next page has no saved style yet; initializeSceneData or
     * the 10006 download callback then seeds that page from the model files and shows the photo
     * hint instead of loading the item list.
     */
    private boolean isnext = false;
    private LinearLayout action_layout;
    private LinearLayout action_choose_layout;
    private ImageView arrawImageView;
    private RecyclerView action_choose_recyclesview;
    /**
     * Action catalog filled by GetActionTask; ActionDismess reads the tapped entry from it by grid
     * position.
     */
    private ArrayList<ActionInfo> actionlist = new ArrayList<ActionInfo>();
    /**
     * lowSlop, midSlop and highSlop are the pixel heights action_layout is animated between:
     * collapsed, middle and full. Only midSlop and highSlop are set, in init3.
     */
    private int lowSlop;
    private int midSlop;
    private int highSlop;
    private DisplayMetrics dm;
    private GridRecycleViewAdapter mGridAdapter;
    private ImageView closeImageView;

    private LinearLayout all_butoms;
    private ViewPager all_functions;
    /**
     * Screen width in pixels, used as the start width when the action chooser is closed.
     */
    private int widthSlop = 0;
    private ImageView closeImageView1;
    private Button next_btn;
    private Button del_btn;
    private Button prev_btn;
    /**
     * File name of the project's page index, read from "diy_indexsofile"; the same name is used
     * under model/ for the downloaded copy and under recorder/temp/ for the working copy.
     */
    private String indexsofile;
    private Button play_btn;
    private Button stop_btn;
    private ImageView lookall;
    private ImageView stopall;
    /**
     * These two flags record which playback is running, so SET_STOPLOOKALL restores the matching
     * button pair; handler's 30001 case sets them.
     */
    private boolean IS_PLAY_ALL_SCENE = false;// 记录是否在播放全部
    private boolean IS_PLAY_SINGLE_SCENE = false;// 记录是否在播放单页
    /**
     * Which styleList entry the open action chooser edits; ActionShow sets it, and ActionDismess
     * and the width-closing ViewCloseListener reset it to 0.
     */
    private int stylelistPosition;// 被点击的StyleInfo在styleList中的位置
    /**
     * Launch extras copied from the intent in startMV and kept static.
     */
    public static String title, indexno, chapterid, chapterimage;
    public static int userid;

    String localrecorderpath;
    /**
     * Message type codes the engine writes as decimal strings into the "types" item;
     * GetCocosMessage matches them with code + "", e.g. "1007" becomes SET_NEXTSCENE.
     */
    private static final int SET_ISRUNING = -1000;// 判断是否在播放
    private static final int SET_UPLOAD = 1012;// 上传并去设置
    private static final int SET_ADDWIDGET = 1005;// 添加控件
    private static final int SET_SHOWWIDGET = 1004;// 移除控件
    private static final int SET_SHOWWHAT = 1006;// 展示当前选中贴图的界面
    private static final int SET_NEXTSCENE = 1007;// 下一页预览编辑
    private static final int SET_PREVSCENE = 1008;// 上一页预览编辑
    private static final int SET_FLUSHLIST = 1009;// 刷新页面
    private static final int SET_RUNACTION1 = 1010;// 重新播放动画并且保存so
    private static final int SET_STOP_PLAY = 1011;// 是否显示停止播放按钮
    private static final int SET_LOOKALL = 1013;// 查看全集
    private static final int SET_STOPLOOKALL = 1014;// 停止查看全集
    private static final int SET_VIDEO = 1015;// 视频

    /**
     * Static handle set in setAllButoms; GetCocosMessages forwards through it, so it must be set
     * before the engine sends anything.
     */
    public static DiyHighActivity instant;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Screen setup is not done here but in setAllButoms, which overrides a supertype hook that
        // receives the root view.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setAllButoms(View view) {
        // Keeps the screen awake, stores the static handle, and wires the three RecyclerViews
        // before any page data is loaded.
        setKeepScreenOn(true);
        this.instant = this;
        // Clears the remembered highlighted widget index so that onWindowFocusChanged does not try
        // to un-highlight an item from an earlier session.
        FileStorageXML.saveXmlFile(this, "DiyHigh", "ishighline", -1);
        all_butoms = (LinearLayout) view.findViewById(R.id.all_butom);
        all_functions = (ViewPager) view.findViewById(R.id.all_function);
        title_text = (TextView) view.findViewById(R.id.title_text);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        LinearLayoutManager actionManager = new LinearLayoutManager(this);
        actionManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Action choices are shown three per row in action_choose_recyclesview.
        GridLayoutManager mGridLayoutManager = new GridLayoutManager(instant, 3);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(layoutManager);
        action_recycleview = (RecyclerView) findViewById(R.id.action_recyclerView);
        action_recycleview.setLayoutManager(actionManager);
        action_choose_recyclesview = (RecyclerView) findViewById(R.id.action_choose_recyclerView);
        action_choose_recyclesview.setLayoutManager(mGridLayoutManager);
        // Makes sure the model directory and the download temp directory exist before any copy or
        // download touches them.
        StartDiyHighActivityUtils.getInstant().createDes("/mnt/sdcard/9man/mcomics/model/");
        StartDiyHighActivityUtils.getInstant().createDes("/mnt/sdcard/9man/mcomics/download/temp/");
        // The page number is stored as text; "allscene" skips page loading, and any other value
        // must parse as an int for initializeSceneData.
        String scenename = FileStorageXML.readXmlFile(instant, "DiyMV", "nowscenename", "");
        if (!scenename.equals("allscene")) {
            initializeSceneData(Integer.parseInt(scenename));
        }
        init3(view);
    }

    // 点击 全部功能 第三步 把所有功能按钮添加到页面上
    private void init3(View view) {
        // Derives the action panel heights from the display. For example, with density 2.0, a
        // height of 1280 px and a 50 px status bar, highSlop = 1280 - 50 - 100 = 1130 and midSlop
        // = 190 × 2 = 380.
        dm = getResources().getDisplayMetrics();
        // 屏幕高度减去状态栏高度与50dp
        highSlop = (int) (dm.heightPixels - Util.getStatusHeight(instant)
                - 50 * dm.density);
        // 190dp的高度
        midSlop = (int) (190 * dm.density);
        widthSlop = dm.widthPixels;

        // Starts with the function pager visible; tapping a function hides it and shows all_butoms
        // with one panel inside.
        all_functions.setVisibility(View.VISIBLE);
        // The panel layout is inflated without a parent and then added to all_butoms, so hiding
        // all_butoms hides every panel at once.
        @SuppressLint("InflateParams")
        View allbutton_view = LayoutInflater.from(this).inflate(
                R.layout.layout_diy_high_butom, null);
        RelativeLayout back_rel = (RelativeLayout) allbutton_view.findViewById(R.id.back_rel);
        textcolorsetLayout = (LinearLayout) allbutton_view.findViewById(R.id.textcolorsetLayout);
        settextLayout = (LinearLayout) allbutton_view.findViewById(R.id.settextLayout);
        widgetLayout = (LinearLayout) allbutton_view.findViewById(R.id.widgetLayout);
        emoiconLayout = (LinearLayout) allbutton_view.findViewById(R.id.emoiconLayout);
        textsetLayout = (LinearLayout) allbutton_view.findViewById(R.id.textsetLayout);
        cartoonLayout = (LinearLayout) allbutton_view.findViewById(R.id.cartoonLayout);
        actionLayout = (LinearLayout) allbutton_view.findViewById(R.id.actionLayout);
        action = (LinearLayout) allbutton_view.findViewById(R.id.actionlist);
        rangeLayout = (LinearLayout) allbutton_view.findViewById(R.id.rangebarLayout);
        all_butoms.addView(allbutton_view);
        // The play, page and close controls are looked up in the root view, not in the inflated
        // panel layout.
        next_btn = (Button) view.findViewById(R.id.next);
        prev_btn = (Button) view.findViewById(R.id.prev);
        del_btn = (Button) view.findViewById(R.id.del_btn);
        play_btn = (Button) view.findViewById(R.id.start);
        stop_btn = (Button) view.findViewById(R.id.stop);
        lookall = (ImageView) view.findViewById(R.id.img_lookall);
        stopall = (ImageView) view.findViewById(R.id.img_stop);
        action_layout = (LinearLayout) view.findViewById(R.id.action_layout);
        action_choose_layout = (LinearLayout) view.findViewById(R.id.action_choose_layout);
        arrawImageView = (ImageView) view.findViewById(R.id.arrawImageView);
        closeImageView = (ImageView) view.findViewById(R.id.close_image);
        closeImageView1 = (ImageView) view.findViewById(R.id.close_image1);

        // Wiring order does not matter here. stop_btn and stopall share StopLookallListener, and
        // the two close icons differ by type: 0 collapses action_layout's height, 1 collapses
        // action_choose_layout's width.
        back_rel.setOnClickListener(new BackOnclickListener(back_rel));
        next_btn.setOnClickListener(new NextSceneListener());
        prev_btn.setOnClickListener(new PrevSceneListener());
        del_btn.setOnClickListener(new DelScene());
        play_btn.setOnClickListener(new DisplayListener());
        stop_btn.setOnClickListener(new StopLookallListener());
        arrawImageView.setOnClickListener(new ViewMoveListener());
        closeImageView.setOnClickListener(new ViewCloseListener(0, action_layout));
        closeImageView1.setOnClickListener(new ViewCloseListener(1, action_choose_layout));
        lookall.setOnClickListener(new LookallListener());
        stopall.setOnClickListener(new StopLookallListener());

        ArrayList<View> listView = new ArrayList<View>();
        // The pager gets the single page built by getViews.
        listView = getViews(allbutton_view);
        ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(listView);
        all_functions.setAdapter(pagerAdapter);
        all_functions.setCurrentItem(0);

    }

    /**
     * Builds a one-page list holding the function button sheet. The scene and background buttons
     * share BGListener and differ by code: 1101 replaces the whole page style, 1100 only the
     * background.
     */
    private ArrayList<View> getViews(View view) {
        ArrayList<View> listView = new ArrayList<View>();
        View view1 = LayoutInflater.from(instant).inflate(R.layout.layout_diy_high_function_btn,
                null);
        RelativeLayout btn_text = (RelativeLayout) view1.findViewById(R.id.btn_text);
        RelativeLayout btn_sub = (RelativeLayout) view1.findViewById(R.id.btn_sub);
        RelativeLayout btn_bg = (RelativeLayout) view1.findViewById(R.id.btn_bg);
        RelativeLayout btn_music = (RelativeLayout) view1.findViewById(R.id.btn_music);
        RelativeLayout btn_scene = (RelativeLayout) view1.findViewById(R.id.btn_scene);
        RelativeLayout btn_action = (RelativeLayout) view1.findViewById(R.id.btn_action);
        RelativeLayout btn_cartoon = (RelativeLayout) view1.findViewById(R.id.btn_cartoon);
        RelativeLayout btn_picture = (RelativeLayout) view1.findViewById(R.id.btn_picture);
        RelativeLayout btn_plist = (RelativeLayout) view1.findViewById(R.id.btn_plist);
        RelativeLayout btn_video = (RelativeLayout) view1.findViewById(R.id.btn_video);
        btn_text.setOnClickListener(new TextListener());
        btn_sub.setOnClickListener(new SubListener());
        btn_cartoon.setOnClickListener(new CartoonListener());
        btn_picture.setOnClickListener(new PictureListener());
        btn_action.setOnClickListener(new ActionListener());
        btn_scene.setOnClickListener(new BGListener(1101));
        btn_bg.setOnClickListener(new BGListener(1100));
        btn_music.setOnClickListener(new MusicListener());
        btn_plist.setOnClickListener(new PlistListener());
        btn_video.setOnClickListener(new VideoListener());
        listView.add(view1);
        return listView;

    }

    /**
     * Rebuilds the panel that a picker returned from, using the flag under DiyBackFrom: 1
     * emoticon, 2 widget, 3 cartoon, 4 plist. A panel is rebuilt only while it is open (shown in the
     * button bar), even with no items yet besides its fixed more button. The flag is not cleared here.
     */
    public void flishCartoon() {
        // 从表情返回时重新添加表情
        int flag = SharedPreferenceUtil.getIntance().getIntegerData(instant, "DiyBackFrom", 0); // 贴图页（WidgetClassifyActivity）记下的种类
        // Flags 3 and 4 both rebuild cartoonLayout, with addCartoon or addPlist, because
        // PlistListener fills the same panel as CartoonListener.
        if (flag == 3) {
            if (cartoonLayout != null && all_butoms.getVisibility() == View.VISIBLE && cartoonLayout.getVisibility() == View.VISIBLE) {
                // removeViews(1, n - 1) keeps child 0, the fixed more button, and drops every
                // added item before the panel is filled again.
                cartoonLayout.removeViews(1, cartoonLayout.getChildCount() - 1);
                isFirst++;
                CocosAddWidget.getIntance(instant).addCartoon(cartoonLayout);
            }
        } else if (flag == 2) {
            if (widgetLayout != null && all_butoms.getVisibility() == View.VISIBLE && widgetLayout.getVisibility() == View.VISIBLE) {
                widgetLayout.removeViews(1, widgetLayout.getChildCount() - 1);
                CocosAddWidget.getIntance(instant).addWidget(widgetLayout);
            }

        } else if (flag == 1) {
            if (emoiconLayout != null && all_butoms.getVisibility() == View.VISIBLE && emoiconLayout.getVisibility() == View.VISIBLE) {
                emoiconLayout.removeViews(1, emoiconLayout.getChildCount() - 1);
                CocosAddWidget.getIntance(instant).addEmoticon(emoiconLayout);
            }
        } else if (flag == 4) {
            if (cartoonLayout != null && all_butoms.getVisibility() == View.VISIBLE && cartoonLayout.getVisibility() == View.VISIBLE) {
                cartoonLayout.removeViews(1, cartoonLayout.getChildCount() - 1);
                isFirst++;
                CocosAddWidget.getIntance(instant).addPlist(cartoonLayout);
            }
        }
    }

    /**
     * Rebuilds the panel the user left for a picker before the base restart runs.
     */
    @Override
    protected void onRestart() {
        // 从表情返回时重新添加表情
        flishCartoon();
        super.onRestart();
    }

    // 开始动画并且各种判断
    private void startMV(DiyHighSpectacleSoInfo spectacleSoInfo) {
        System.out.println("start!!!!!!!!!!!!!!!!!!!");
        // Hands the launch settings to the engine store; it is only reached for page 1. Intent
        // extras are read here, and the four nullable ones are turned into "" before being stored.
        String path = "/mnt/sdcard/9man/mcomics/";
        String scenename = FileStorageXML.readXmlFile(instant, "DiyMV", "nowscenename", "0");
        // Each engine handoff opens the store with init; this one also closes it with destory at
        // the end.
        Cocos2dxLocalStorage.init("jsb.sqlite", "data");// 缓存的时候
        title = getIntent().getStringExtra("title");
        indexno = getIntent().getStringExtra("indexno");
        chapterid = getIntent().getStringExtra("chapterid");
        chapterimage = getIntent().getStringExtra("chapterimage");

        String onlinerecorderpath = getIntent().getStringExtra("onlinerecorderpath");
        String localpreview = getIntent().getStringExtra("localpreview");
        String currecordid = getIntent().getStringExtra("currecordid");
        String replaceimagespath = getIntent().getStringExtra("replaceimagespath");
        String islocalplay = getIntent().getStringExtra("islocalplay");
        String curtimepoint = getIntent().getStringExtra("curtimepoint");
        // userid falls back to 0 when the extra is missing.
        userid = getIntent().getIntExtra("userid", 0);
        // 防止空指针
        if (replaceimagespath == null) {
            replaceimagespath = "";
        }
        if (localpreview == null) {
            localpreview = "";
        }
        if (currecordid == null) {
            currecordid = "";
        }
        if (curtimepoint == null) {
            curtimepoint = "";
        }

        // islocalplay and onlinerecorderpath are stored as received, without the null-to-"" step
        // applied to the extras above.
        Cocos2dxLocalStorage.setItem("islocalplay", islocalplay);
        Cocos2dxLocalStorage.setItem("replaceimagespath", replaceimagespath);
        Cocos2dxLocalStorage.setItem("currecordid", currecordid);
        Cocos2dxLocalStorage.setItem("localpreview", localpreview);
        Cocos2dxLocalStorage.setItem("onlinerecorderpath", onlinerecorderpath);
        Cocos2dxLocalStorage.setItem("sourcepath", "");
        Cocos2dxLocalStorage.setItem("downloadurl", "");
        Cocos2dxLocalStorage.setItem("chapterid", chapterid);
        Cocos2dxLocalStorage.setItem("curtimepoint", curtimepoint);
        // 把场景的地址放到外面
        Cocos2dxLocalStorage.setItem("scenepath", path);
        Cocos2dxLocalStorage.setItem("BGPath", "model/" + spectacleSoInfo.bg);
        Cocos2dxLocalStorage.setItem("StylePath", "recorder/temp/style/s");
        Cocos2dxLocalStorage.setItem("scenename", scenename);
        // Slash-separated class name of this activity, the form JNI class lookups use.
        Cocos2dxLocalStorage.setItem("androidMethodPath", "com/norrorix/mv/store/a/diy/DiyHighActivity");
        Cocos2dxLocalStorage.setItem("what", "");
        // isRun starts as "false"; PictureListener sets it to "true" before asking for widget
        // data.
        Cocos2dxLocalStorage.setItem("isRun", "false");
        Cocos2dxLocalStorage.setItem("spriteObj3", "");
        Cocos2dxLocalStorage.setItem("configfile", "9manmedit.o");
        Cocos2dxLocalStorage.setItem("isscenediy", "1");
        Cocos2dxLocalStorage.destory();
    }

    // ////////////////////// cocos消息处理
    public static void GetCocosMessages() {
        // Static entry point for the engine; it needs instant to be set by setAllButoms first.
        instant.GetCocosMessage();
    }

    @Override
    public void GetCocosMessage() {
        // Reads "types" and "message" from the engine store and posts them to handler2 with what
        // set to the numeric code and obj set to the message text. The handler was created with
        // the activity, so the work runs on the UI thread. A null type returns early, and an
        // unknown type is dropped.
        Message msg = new Message();
        Cocos2dxLocalStorage.init("jsb.sqlite", "data");// 缓存的时候

        String message = Cocos2dxLocalStorage.getItem("message");
        String types = Cocos2dxLocalStorage.getItem("types");
        System.out.println("; types = " + types + "message = " + message);
        if (types == null) {
            return;
        }
        if (types.equals(SET_SHOWWIDGET + "")) {
            msg.what = SET_SHOWWIDGET;
            msg.obj = message;
            handler2.sendMessage(msg);
        } else if (types.equals("1000")) {
            msg.what = 1000;
            msg.obj = message;
            handler2.sendMessage(msg);
        } else if (types.equals(SET_ADDWIDGET + "")) {
            msg.what = SET_ADDWIDGET;
            msg.obj = message;
            handler2.sendMessage(msg);
        } else if (types.equals(SET_SHOWWHAT + "")) {
            msg.what = SET_SHOWWHAT;
            msg.obj = message;
            handler2.sendMessage(msg);
        } else if (types.equals(SET_NEXTSCENE + "")) {
            msg.what = SET_NEXTSCENE;
            msg.obj = message;
            handler2.sendMessage(msg);
        } else if (types.equals(SET_PREVSCENE + "")) {
            msg.what = SET_PREVSCENE;
            msg.obj = message;
            handler2.sendMessage(msg);
        } else if (types.equals(SET_FLUSHLIST + "")) {
            msg.what = SET_FLUSHLIST;
            msg.obj = message;
            handler2.sendMessage(msg);
        } else if (types.equals(SET_RUNACTION1 + "")) {
            msg.what = SET_RUNACTION1;
            msg.obj = message;
            handler2.sendMessage(msg);
        } else if (types.equals(SET_STOP_PLAY + "")) {
            msg.what = SET_STOP_PLAY;
            msg.obj = message;
            handler2.sendMessage(msg);
        } else if (types.equals(SET_UPLOAD + "")) {
            msg.what = SET_UPLOAD;
            msg.obj = message;
            handler2.sendMessage(msg);
        } else if (types.equals(SET_LOOKALL + "")) {
            msg.what = SET_LOOKALL;
            msg.obj = message;
            handler2.sendMessage(msg);
        } else if (types.equals(SET_STOPLOOKALL + "")) {
            msg.what = SET_STOPLOOKALL;
            msg.obj = message;
            handler2.sendMessage(msg);
        } else if (types.equals(SET_ISRUNING + "")) {
            msg.what = SET_ISRUNING;
            msg.obj = message;
            handler2.sendMessage(msg);
        } else if (types.equals(SET_VIDEO + "")) {
            msg.what = SET_VIDEO;
            msg.obj = message;
            handler2.sendMessage(msg);
        }
    }

    /**
     * Turns the engine's JSON for a newly added widget into a list entry. Each missing key falls
     * back to "" or, for index, to -1. If the whole string is not JSON, the entry keeps its
     * default field values and is still appended. Both adapters must already exist, because they
     * are notified at the end.
     */
    private void sddsprite(String sprite) {
        DiyHighStyleInfo styleInfo = new DiyHighStyleInfo();
        try {
            JSONObject object = new JSONObject(sprite);
            try {
                styleInfo.mypath = object.getString("mypath");
            } catch (Exception e) {
                styleInfo.mypath = "";
            }

            try {
                styleInfo.imagetext = object.getString("imagetext");
            } catch (Exception e) {
                styleInfo.imagetext = "";
            }
            try {
                styleInfo.text = object.getString("text");
            } catch (Exception e) {
                styleInfo.text = "";
            }
            try {
                styleInfo.imagepath = object.getString("imagepath");
            } catch (Exception e) {
                styleInfo.imagepath = "";
            }
            try {
                styleInfo.visible = object.getString("visible");
            } catch (Exception e) {
                styleInfo.visible = "";
            }
            try {
                styleInfo.index = object.getInt("index");
            } catch (Exception e) {
                styleInfo.index = -1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        styleList.add(styleInfo);
        mHorizonAdapter.notifyDataSetChanged();
        mActionAdapter.notifyDataSetChanged();
    }

    // 展开选择框
    private void showwhatsprite(String sprite) {
        // Updates the list entry whose index field matches the JSON index, refreshing its index,
        // text and imagetext, and sets position so the entry gets highlighted. With no index in
        // the JSON, it works on a new object that is not in the list.
        DiyHighStyleInfo styleInfo = new DiyHighStyleInfo();
        try {
            JSONObject object = new JSONObject(sprite);
            int index = -1;
            try {
                index = object.getInt("index");
            } catch (Exception e) {
            }
            // The JSON index must match an entry, because getlistindex returns a list position for
            // styleList.get.
            if (!(index == -1)) {
                position = getlistindex(index);
                styleInfo = styleList.get(position);
            }
            try {
                styleInfo.index = object.getInt("index");
            } catch (Exception e) {
                styleInfo.index = -1;
            }
            // 保存当前显示的字幕框对应与styinfoshownum，之后对字幕框对其操作特效实际上对应的是styinfo数组中index项为shownum的元素
            FileStorageXML.saveXmlFile(instant, "DiyMV", "touchswidget", styleInfo.shownum);
            Log.e("System.out", "touchswidget = " + styleInfo.shownum);
            try {
                styleInfo.text = object.getString("text");
            } catch (Exception e) {
                styleInfo.text = "";
            }
            try {
                styleInfo.imagetext = object.getString("imagetext");
            } catch (Exception e) {
                styleInfo.imagetext = "";
            }
            if (!(index == -1)) {
                position = getlistindex(index);
                styleList.set(position, styleInfo);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // imagetext "1" marks a subtitle: the text colour panel is built for its text and opened
        // in place of the function pager.
        if (styleInfo.imagetext.equals("1")) {// 是否是字幕 显示颜色选择框
            CocosAddWidget.getIntance(instant).addTextColor(textcolorsetLayout, settextLayout,
                    styleInfo.text, null);
            cartoonLayout.setVisibility(View.GONE);
            all_functions.setVisibility(View.GONE);
            emoiconLayout.setVisibility(View.GONE);
            textsetLayout.setVisibility(View.VISIBLE);
            widgetLayout.setVisibility(View.VISIBLE);
            all_butoms.setVisibility(View.VISIBLE);

        }
        // Calls the focus handler directly so the highlight for position is applied now, not at
        // the next focus change.
        if (!(styleInfo.index == -1)) {// 高亮选中项
            onWindowFocusChanged(true);
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onWindowFocusChanged(boolean hasFocus) {
        // Does two independent jobs when focus is gained: it applies a pending highlight in the
        // horizontal list, then redoes engine work according to the "whichActivity" code left by a
        // returning screen.
        super.onWindowFocusChanged(hasFocus);
        System.out.println("onWindowFocusChanged");
        String scenename = FileStorageXML.readXmlFile(instant, "DiyMV", "nowscenename", "0");

        if (hasFocus) {
            Log.e("system.out", "setposition = " + position);
            if (!(styleList == null) && styleList.size() != 0 && !(position == -1)) {
                // Views in the list are found by tag: the image by list position and the text by
                // position + 1000. For example, entry 2 uses tags 2 and 1002.
                ImageView imageView = (ImageView) mRecyclerView.findViewWithTag(position);
                // The previous highlight is stored as a widget index, so it goes through
                // getlistindex before its image filter is cleared.
                int preindex = FileStorageXML.readXmlFile(instant, "DiyHigh", "ishighline", -1);
                if (preindex != -1) {
                    int index = getlistindex(preindex);
                    ImageView imageView1 = (ImageView) mRecyclerView.findViewWithTag(index);
                    if (!(imageView1 == null)) {
                        imageView1.setColorFilter(null);
                    }
                }
                if (!(imageView == null)) {
                    // Tints the selected image with a semi-transparent red.
                    imageView.setColorFilter(Color.parseColor("#77CD0000"));
                }

                int textposition = position + 1000;
                TextView mtext = (TextView) mRecyclerView.findViewWithTag(textposition);
                if (!(styleList.get(position).text == null)&&(!styleList.get(position).text.equals(""))&&(!(mtext==null))) {
                    mtext.setText(styleList.get(position).text);
                }
                // Remembers the widget index of the new highlight, then resets position to -1 so a
                // later focus change does not apply it again.
                FileStorageXML.saveXmlFile(instant, "DiyHigh", "ishighline", styleList
                        .get(position).index);
                position = -1;
                // 记住当前选中的数据index
            }

            // Each branch writes whichActivity back to 0 first, so a return from another screen is
            // handled only once.
            int whichactivity = FileStorageXML.readXmlFile(instant, "DiyMV", "whichActivity", 0);
            // 是从相片选择过来的
            if (whichactivity == 10020 || whichactivity == 10021) {

                if (whichactivity == 10021) {// 是点击加功效过来的
                    title_text.setText("预览编辑第" + scenename + "页");
                }

                FileStorageXML.saveXmlFile(instant, "DiyMV", "whichActivity", 0);
                Cocos2dxLocalStorage.init("jsb.sqlite", "data");// 缓存的时候
                Cocos2dxLocalStorage.setItem("what", "restart");// 传递消息执行cocos时
                                                                // 的方法
                Cocos2dxLocalStorage.setItem("BGPath", "model/"
                        + getspectacleSoInfo(Integer.parseInt(scenename)).bg);
                Cocos2dxLocalStorage.setItem("StylePath", "recorder/temp/style/s");
                Cocos2dxLocalStorage.setItem("scenename", scenename);
                play_btn.setBackgroundResource(R.drawable.diyhigh_play);
                Cocos2dxHelper.callCocos();
            } else if (whichactivity == 10022) {
                FileStorageXML.saveXmlFile(instant, "DiyMV", "whichActivity", 0);
                Cocos2dxLocalStorage.init("jsb.sqlite", "data");// 缓存的时候
                Cocos2dxLocalStorage.setItem("what", "restart");// 传递消息执行cocos时
                                                                // 的方法
                Cocos2dxLocalStorage.setItem("StylePath", "recorder/temp/style/s");
                Cocos2dxLocalStorage.setItem("scenename", scenename);
                // 判断图片是否完善
                isprefectPic();
                play_btn.setBackgroundResource(R.drawable.diyhigh_play);
                Cocos2dxHelper.callCocos();

            } else if (whichactivity == 10021) {
                FileStorageXML.saveXmlFile(instant, "DiyMV", "whichActivity", 0);
                Cocos2dxLocalStorage.init("jsb.sqlite", "data");// 缓存的时候
                Cocos2dxLocalStorage.setItem("what", "changeBG");// 传递消息执行cocos时
                Cocos2dxHelper.callCocos();
            }else if (whichactivity == 10023) {
                // Code 10023 moves the pending video description from the VIDEO preference into
                // the engine's "video" item and empties the preference, so it is added only once.
                System.out.println("video back to diyhigh");
                FileStorageXML.saveXmlFile(instant, "DiyMV", "whichActivity", 0);
                String videoMessage=FileStorageXML.readXmlFile(instant, "VIDEO", "newWidget", "");
                FileStorageXML.saveXmlFile(instant, "VIDEO", "newWidget", "");
                Cocos2dxLocalStorage.init("jsb.sqlite", "data");// 缓存的时候
                Cocos2dxLocalStorage.setItem("what", "addvideo");// 传递消息执行cocos时
                Cocos2dxLocalStorage.setItem("video", videoMessage);
                Cocos2dxHelper.callCocos();

            }
        }
    }

    // 正式初始化数据
    private void initializeSceneData(int scenename) {
        // 出现正在加载，如果网络异常，就去删除xml数据，并且清除temp文件夹
        waitDialog = new WaitDialog(instant);
        // Loads page scenename. It reads the page's model entry, checks that every file it needs
        // is local, and then either seeds the page (after a next-page move) or loads its item
        // list. If a file is missing, it starts a download whose callbacks finish the job.
        waitDialog.setMessage(R.string.jm_loading_data_dailog_str);
        int scenenum = scenename;
        indexsofile = FileStorageXML.readXmlFile(instant, "DiyMV", "diy_indexsofile", "");
        // 初始化data
        DiyHighSpectacleSoInfo spectacleSoInfo = getspectacleSoInfo(scenename);
        // The last segment of the style path must be an integer naming the page to check or
        // download, e.g. "a/b/5" gives 5. With fewer than two segments, nothing is loaded.
        String[] array = spectacleSoInfo.style.split("\\/");
        if (array.length >= 2) {
            Log.e("System.out", "原字符船 = " + spectacleSoInfo.style + "最后一项 = "
                    + array[array.length - 1] + "倒数第二项 = " + array[array.length - 2]);

            String truenumstring = array[array.length - 1];
            int truenum = Integer.parseInt(truenumstring);
            // allfileislocial returns a map, and only its "islocial" boolean is used here.
            boolean islocial = (Boolean) StartDiyHighActivityUtils.getInstant()
                    .allfileislocial(instant, handler, indexsofile, truenum).get("islocial");
            if (islocial) {
                if (waitDialog != null) {
                    waitDialog.dismiss();
                }

                // First visit after a next-page move: the model style and background are copied
                // into temp as s<N>.so and bg/<N>.so, the style is processed, and a hint shows how
                // many photos suit the page. For example, page 3 with perfectPic 4 shows a "page
                // 3, 4 photos" message.
                if (isnext) {// 如果是点击了下一页
                    isnext = false;
                    // 初始化第一个style，给进temp
                    FileHelper.getIntance().copyFile(
                            "/mnt/sdcard/9man/mcomics/model/" + spectacleSoInfo.style
                                    + spectacleSoInfo.file,
                            "/mnt/sdcard/9man/mcomics/recorder/temp/style/s" + scenename + ".so");
                    // 处理so
                    StartDiyHighActivityUtils.getInstant().chuliso(scenename + "", instant);
                    // 初始化第一个bg
                    FileHelper.getIntance().copyFile(
                            "/mnt/sdcard/9man/mcomics/model/" + spectacleSoInfo.bg
                                    + spectacleSoInfo.file,
                            "/mnt/sdcard/9man/mcomics/recorder/temp/bg/" + scenename + ".so");
                    final int perfectPic = StartDiyHighActivityUtils.getInstant().prefectPicNum(
                            scenename + "");
                    String s = perfectPic == 0 ? "当前页不可添加照片，请到下一页再添加照片。"
                            : "高级DIY可以添加多个页，当前第" + scenename + "页" + perfectPic + "张照片效果最佳。";
                    final NormalDialogTo normalDialogTo = new NormalDialogTo(instant);
                    normalDialogTo.setMessage(s);
                    normalDialogTo.setTitle("温馨提示");
                    normalDialogTo.setNegativeButton("知道了", new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            // The OK button commits the page number. A page that takes no photos
                            // is marked 10021 and restarted through onWindowFocusChanged;
                            // otherwise the photo category screen opens with from 10012.
                            FileStorageXML.saveXmlFile(instant, "DiyMV", "nowscenename", scenename
                                    + "");
                            if (perfectPic == 0) {
                                FileStorageXML.saveXmlFile(instant, "DiyMV", "whichActivity",
                                        10021);
                                normalDialogTo.dismiss();
                                onWindowFocusChanged(true);

                            } else {
                                Intent intent = new Intent(instant,
                                        DiyHighPhotoCategoryActivity.class);
                                intent.putExtra("from", 10012);
                                normalDialogTo.dismiss();
                                startActivity(intent);
                            }

                        }
                    });

                } else {
                    // Reads the page's saved style with mode 3. The list object changes, so both
                    // adapters are built again on it.
                    styleList = StartDiyHighActivityUtils
                            .getInstant()
                            .getStyleSo("/mnt/sdcard/9man/mcomics/recorder/temp/style/s" + scenename
                                    + ".so", 3);
                    if (!(styleList == null)) {
                        mHorizonAdapter = new HorizonAdapter(instant, styleList, scenename + "",
                                handler, mRecyclerView, DiyHighActivity.this);
                        mRecyclerView.setAdapter(mHorizonAdapter);

                        mActionAdapter = new ActionRecycleViewAdapter(instant, styleList, scenename
                                + "", DiyHighActivity.this);
                        action_recycleview.setAdapter(mActionAdapter);
                    }

                    // Only page 1 hands the launch settings to the engine through startMV.
                    if (scenename == 1) {
                        startMV(spectacleSoInfo);
                    }

                }
                System.out.println("styleList333.size = " + (styleList == null ? 0 : styleList.size()));

                if (scenenum == 1) {
                    startMV(spectacleSoInfo);
                }

            } else {
                // 保存需要下载的页和当前页
                FileStorageXML.saveXmlFile(instant, "DiyMV", "downloadscenename", truenum);
                FileStorageXML.saveXmlFile(instant, "DiyMV", "nowscenename", scenename + "");
                // 文件不完整时先去下载主so
                DownloadMainSo mDownloadMainSo = new DownloadMainSo(instant, handler);
                mDownloadMainSo.start(indexsofile, 10001);

            }

        }
    }

    @Override
    protected void onResume() {
        System.out.println("onresume();");
        super.onResume();
    }

    private DiyHighSpectacleSoInfo getspectacleSoInfo(int scenename) {
        // Works on a temp copy of the page index, which is copied from model/ only when absent, so
        // edits in temp are kept. Pages are 1-based: page 1 returns entry 0, and a page beyond the
        // list throws IndexOutOfBoundsException.
        ArrayList<DiyHighSpectacleSoInfo> fatherList = new ArrayList<DiyHighSpectacleSoInfo>();
        DiyHighSpectacleSoInfo spectacleSoInfo = new DiyHighSpectacleSoInfo();
        // 复制父so
        if (!StartDiyHighActivityUtils.getInstant().isLocial(
                "/mnt/sdcard/9man/mcomics/recorder/temp/" + indexsofile)) {

            FileHelper.getIntance().copyFile(
                    "/mnt/sdcard/9man/mcomics/model/" + indexsofile,
                    "/mnt/sdcard/9man/mcomics/recorder/temp/" + indexsofile);
        }
        fatherList = StartDiyHighActivityUtils.getInstant().getSpectacleSo(
                "/mnt/sdcard/9man/mcomics/recorder/temp/" + indexsofile);

        spectacleSoInfo = fatherList.get(scenename - 1);
        return spectacleSoInfo;
    }

    // 这是判断图片是否完善的方法如果图片不够将复制
    private void isprefectPic() {
        // Compares the photos chosen for the current page with the number the page wants. If there
        // are enough, they are registered in the style. Otherwise, when minusSoPicItem returns
        // false, the existing files are copied up to the wanted count.
        String scenename = FileStorageXML.readXmlFile(instant, "DiyMV", "nowscenename", "0");
        ArrayList<String> choosepiclist = new ArrayList<String>();
        choosepiclist = DiyHelper.getIntance().getlocialFile(
                "/mnt/sdcard/9man/mcomics/recorder/temp/images1/" + scenename);
        int choosePicNum = choosepiclist.size();
        int prefectPicNum = StartDiyHighActivityUtils.getInstant().replacePic(scenename,
                choosePicNum);

        if (choosePicNum >= prefectPicNum) {
            StartDiyHighActivityUtils.getInstant().addSoPicItem(choosepiclist, scenename);
        } else {
            if (!StartDiyHighActivityUtils.getInstant().minusSoPicItem(instant, scenename)) {
                // 复制相片
                for (int i = 0; i < prefectPicNum - choosePicNum; i++) {
                    int newname = i + choosePicNum;
                    FileHelper.getIntance().copyFile(
                            "/mnt/sdcard/9man/mcomics/recorder/temp/images1/" + scenename + "/"
                                    + i,
                            "/mnt/sdcard/9man/mcomics/recorder/temp/images1/" + scenename + "/"
                                    + newname);
                }
            }
        }
    }

    /**
     * Linear search for the first entry whose index field equals showindex; it returns that list
     * position, or -1 when there is none. For example, with entry indexes [7, 3, 9], showindex 3
     * gives 1.
     */
    private int getlistindex(int showindex) {
        int i;
        int index = -1;
        for (i = 0; i < styleList.size(); i++) {
            if (styleList.get(i).index == showindex) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Confirms adding a new page. OK bumps "nowscenename" before opening the background chooser
     * with type 1102, so the chooser sees the new page number; Cancel leaves the page unchanged.
     */
    private void nextDialog() {
        final NormalDialog mDialog = new NormalDialog(instant);
        mDialog.setMessage(R.string.jm_jm_message_str);
        mDialog.setTitle(R.string.jm_prompt_tips_str);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setPositiveButton(R.string.jm_sure_str, new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                String scenename = FileStorageXML.readXmlFile(instant, "DiyMV", "nowscenename",
                        "0");
                int newscenename = Integer.parseInt(scenename) + 1;
                // 去选取背景的activity
                Intent intent = new Intent(instant, DiyHighBGChooseOneActivity.class);
                FileStorageXML.saveXmlFile(instant, "DiyMV", "nowscenename", newscenename + "");
                intent.putExtra("type", 1102);
                mDialog.dismiss();
                startActivity(intent);
            }
        });
        mDialog.setNegativeButton(R.string.jm_cancel_str, new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mDialog.dismiss();
            }
        });
    }

    // 主要处理cocos传递回来的消息
    @SuppressLint("HandlerLeak")
    private Handler handler2 = new Handler() {
        // Handles the engine's replies on the UI thread; the current page is read once per
        // message.
        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {
            String scenename = FileStorageXML.readXmlFile(instant, "DiyMV", "nowscenename", "0");
            switch (msg.what) {

                // Shown when the engine reports it is still playing: asks the user to stop
                // playback first.
                case SET_ISRUNING:
                    final NormalDialogTo  mDialogTo=new NormalDialogTo(DiyHighActivity.this);
                    mDialogTo.setMessage("请停止播放在进行其他操作！");
                    mDialogTo.setTitle("温馨提示");
                    mDialogTo.setNegativeButton("确定", new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mDialogTo.dismiss();
                        }
                    });

                    break;
                case 1000:// 保存so后去选择照片
                {
                    // The engine's style JSON for this page is saved only when the page accepts
                    // photos, and the photo category screen then opens with from 10011 on that
                    // saved state.
                    String message = (String) msg.obj;
                    int perfectPic = StartDiyHighActivityUtils.getInstant().prefectPicNum(
                            scenename + "");
                    if (perfectPic == 0) {
                        Util.toastMessage(DiyHighActivity.this, "当前页不可添加照片，请到下一页再添加照片。");
                    } else {
                        FileStorageSD.saveFileString(
                                "/mnt/sdcard/9man/mcomics/recorder/temp/style/s" + scenename + ".so",
                                message);
                        Intent intent = new Intent(instant, DiyHighPhotoCategoryActivity.class);
                        intent.putExtra("from", 10011);
                        startActivity(intent);
                    }
                    break;
                }
                case SET_SHOWWIDGET:// 移除控件并刷新列表
                    // The message is a widget index. It is mapped to a list position, the
                    // remembered highlight is cleared, and the entry is removed, with both
                    // adapters refreshed.
                    String highline = (String) msg.obj;
                    int index = Integer.parseInt(highline);
                    int num = getlistindex(index);
                    FileStorageXML.saveXmlFile(instant, "DiyHigh", "ishighline", -1);
                    styleList.remove(num);
                    mHorizonAdapter.notifyDataSetChanged();
                    mActionAdapter.notifyDataSetChanged();
                    break;

                case SET_ADDWIDGET:// 这里是当添加完贴图、文字、表情后添加到列表
                    String sprite = (String) msg.obj;
                    sddsprite(sprite);
                    break;
                case SET_SHOWWHAT:// 展开选择框
                    String showsprite = (String) msg.obj;
                    showwhatsprite(showsprite);
                    break;
                case SET_NEXTSCENE:// 点击下一页的回调
                    // Saves the current page's style, then limits a project to 8 pages: from page
                    // 8, the next page would be 9 and is refused with a toast.
                    String nextmessage = (String) msg.obj;
                    FileStorageSD.saveFileString(
                            "/mnt/sdcard/9man/mcomics/recorder/temp/style/s" + scenename + ".so",
                            nextmessage);
                    ArrayList<DiyHighSpectacleSoInfo> fatherList = new ArrayList<DiyHighSpectacleSoInfo>();
                    fatherList = StartDiyHighActivityUtils.getInstant().getSpectacleSo(
                            "/mnt/sdcard/9man/mcomics/recorder/temp/" + indexsofile);
                    int nextscenenum = Integer.parseInt(scenename) + 1;

                    if (nextscenenum >= 9) {
                        Util.toastMessage(DiyHighActivity.this, "当前模版最多支持8个页！！！");
                    } else {
                        // If the index has fewer pages than the next number, offers to create one.
                        // For example, on page 3 of a 3-page index, page 4 goes to nextDialog.
                        if (fatherList.size() < (nextscenenum)) {// 如果没有下一页且小于8
                            nextDialog();
                        } else {// 如果有下一页
                            // isnext stays true only if the next page has no saved style. With a
                            // saved style, the engine restarts on it directly; without one,
                            // initializeSceneData seeds it from the model.
                            isnext = true;
                            if (StartDiyHighActivityUtils.getInstant().isLocial(
                                    "/mnt/sdcard/9man/mcomics/recorder/temp/style/s"
                                            + nextscenenum + ".so")) {// 检查是否有这个客户自定义的style
                                isnext = false;
                                FileStorageXML.saveXmlFile(instant, "DiyMV", "nowscenename",
                                        nextscenenum + "");
                                DiyHighSpectacleSoInfo spectacleSoInfo = fatherList.get(nextscenenum
                                        - 1);
                                System.out.println("nextscene 进入到第 " + nextscenenum + " 场景");
                                title_text.setText("预览编辑第" + nextscenenum + "页");
                                Cocos2dxLocalStorage.init("jsb.sqlite", "data");// 缓存的时候
                                Cocos2dxLocalStorage.setItem("what", "restart");// 传递消息执行cocos时
                                                                                // 的方法
                                Cocos2dxLocalStorage.setItem("BGPath",
                                        "model/" + spectacleSoInfo.bg);
                                Cocos2dxLocalStorage.setItem("StylePath",
                                        "recorder/temp/style/s");
                                Cocos2dxLocalStorage.setItem("scenename", nextscenenum + "");
                                play_btn.setBackgroundResource(R.drawable.diyhigh_play);
                                Cocos2dxHelper.callCocos();

                            } else {
                                // 初始化第num场景
                                initializeSceneData(nextscenenum);
                            }
                        }

                    }

                    break;
                case SET_PREVSCENE:// 点击上一页的回调
                    // Saves the current page's style and steps back one page. Unlike the next-page
                    // case, the new number is written to preferences before deciding how to load
                    // it, and page 1 only shows a toast.
                    String nextmessage1 = (String) msg.obj;
                    FileStorageSD.saveFileString(
                            "/mnt/sdcard/9man/mcomics/recorder/temp/style/s" + scenename + ".so",
                            nextmessage1);

                    int nextscenenum1 = Integer.parseInt(scenename) - 1;

                    if (nextscenenum1 <= 0) {// 已经是第一页
                        Toast.makeText(instant, "这是第一页！！！", Toast.LENGTH_LONG).show();
                    } else {// 如果有上一页

                        FileStorageXML.saveXmlFile(instant, "DiyMV", "nowscenename", nextscenenum1
                                + "");
                        if (StartDiyHighActivityUtils.getInstant().isLocial(
                                "/mnt/sdcard/9man/mcomics/recorder/temp/style/s" + nextscenenum1
                                        + ".so")) {// 检查是否有这个客户自定义的style
                            System.out.println("prevscene 进入到第 " + nextscenenum1 + " 场景");
                            title_text.setText("预览编辑第" + nextscenenum1 + "页");
                            Cocos2dxLocalStorage.init("jsb.sqlite", "data");// 缓存的时候
                            Cocos2dxLocalStorage.setItem("what", "restart");// 传递消息执行cocos时
                                                                            // 的方法
                            Cocos2dxLocalStorage.setItem("BGPath",
                                    "model/" + getspectacleSoInfo(nextscenenum1).bg);
                            Cocos2dxLocalStorage.setItem("StylePath", "recorder/temp/style/s");
                            Cocos2dxLocalStorage.setItem("scenename", nextscenenum1 + "");
                            play_btn.setBackgroundResource(R.drawable.diyhigh_play);
                            Cocos2dxHelper.callCocos();

                        } else {
                            // 初始化第num场景
                            initializeSceneData(nextscenenum1);
                        }

                    }

                    break;
                case SET_FLUSHLIST:// 回调的时候，改变他的动作
                    // Reloads the item list of the current page from its saved style file and
                    // rebuilds both adapters on the new list.
                    final String scenename1 = FileStorageXML.readXmlFile(instant, "DiyMV",
                            "nowscenename", "");
                    instant.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            styleList.clear();
                            System.out
                                    .println("the new path = /mnt/sdcard/9man/mcomics/recorder/temp/style/s"
                                            + scenename1 + ".so");
                            styleList = StartDiyHighActivityUtils
                                    .getInstant()
                                    .getStyleSo(
                                            "/mnt/sdcard/9man/mcomics/recorder/temp/style/s"
                                                    + scenename1 + ".so", 3);
                            if (!(styleList == null)) {
                                mHorizonAdapter = new HorizonAdapter(instant, styleList, scenename
                                        + "", handler, mRecyclerView, DiyHighActivity.this);
                                mRecyclerView.setAdapter(mHorizonAdapter);

                                mActionAdapter = new ActionRecycleViewAdapter(instant, styleList,
                                        scenename + "", DiyHighActivity.this);
                                action_recycleview.setAdapter(mActionAdapter);
                            }
                        }
                    });

                    break;
                case SET_RUNACTION1:// 这是回调的时候
                    // Saves the style, then runs LookAllTempFile for this page only; SET_LOOKALL
                    // passes "" instead.
                    String nextmessage2 = (String) msg.obj;
                    FileStorageSD.saveFileString(
                            "/mnt/sdcard/9man/mcomics/recorder/temp/style/s" + scenename + ".so",
                            nextmessage2);
                    new LookAllTempFile(handler, DiyHighActivity.this, scenename).start();
                    break;
                case SET_UPLOAD:// 这是回调的时候
                    // Saves the style before the upload confirmation dialog, which gets handler
                    // for its result.
                    String nextmessage3 = (String) msg.obj;
                    FileStorageSD.saveFileString(
                            "/mnt/sdcard/9man/mcomics/recorder/temp/style/s" + scenename + ".so",
                            nextmessage3);
                    UpLoadSureDialog mDialog = new UpLoadSureDialog(handler, DiyHighActivity.this,
                            "");
                    mDialog.dialogShow();
                    break;
                case SET_STOP_PLAY:// 这是播放还是停止
                    // Clears the remembered highlight; message "0" shows the play icon, and any
                    // other value shows the stop icon.
                    FileStorageXML.saveXmlFile(DiyHighActivity.this, "DiyHigh", "ishighline", -1);
                    if (((String) msg.obj).equals("0")) {
                        play_btn.setBackgroundResource(R.drawable.diyhigh_play);
                    } else {
                        play_btn.setBackgroundResource(R.drawable.diyhigh_stop);
                    }

                    break;
                case SET_LOOKALL:// 是动画的回调
                    String nextmessage4 = (String) msg.obj;
                    FileStorageSD.saveFileString(
                            "/mnt/sdcard/9man/mcomics/recorder/temp/style/s" + scenename + ".so",
                            nextmessage4);
                    new LookAllTempFile(handler, DiyHighActivity.this, "").start();
                    break;
                case SET_STOPLOOKALL:// 是动画的回调
                    // Restores whichever button pair playback replaced, then deletes
                    // recorder/temp/temp/, the folder handler's 30001 case gives the engine as
                    // replaceimagespath.
                    if (IS_PLAY_ALL_SCENE) {
                        lookall.setVisibility(View.VISIBLE);
                        stopall.setVisibility(View.GONE);
                        IS_PLAY_ALL_SCENE = false;
                    } else if (IS_PLAY_SINGLE_SCENE) {
                        play_btn.setVisibility(View.VISIBLE);
                        stop_btn.setVisibility(View.GONE);
                        IS_PLAY_SINGLE_SCENE = false;
                    }
                    FileHelper.getIntance().deleteTemp("/mnt/sdcard/9man/mcomics/recorder/temp/temp/");

                    break;
                case SET_VIDEO:// video的回调
                    // Saves the style before switching to the video screen.
                    String nextmessage5 = (String) msg.obj;
                    FileStorageSD.saveFileString(
                            "/mnt/sdcard/9man/mcomics/recorder/temp/style/s" + scenename + ".so",
                            nextmessage5);
                    Intent intent=new Intent(instant,VideoInBfAfActivity.class);

                    startActivity(intent);

                    break;
                default:
                    break;
            }

        }
    };

    // 处理下载、上传与预览的回调
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Callbacks from download, upload and playback workers. -30000 reports a playback
                // error.
                case -30000:
                    Util.toastMessage(DiyHighActivity.this, "播放出现错误");
                    break;
                // Network failure: dismisses the loading dialog and deletes the partial download
                // folder.
                case -10000:
                    if (waitDialog != null) {
                        waitDialog.dismiss();
                    }
                    FileHelper.getIntance().deleteTemp("/mnt/sdcard/9man/mcomics/download/temp/");
                    Toast.makeText(instant, "网络链接失败，请检查您的网络", Toast.LENGTH_LONG).show();
                    break;
                // obj is a Boolean; true opens the upload screen with videotype 2.
                case 1001:// 生成so文件后的回调
                    if ((Boolean) msg.obj) {
                        Intent intent = new Intent(DiyHighActivity.this, DiyHighUploadActivity.class);
                        intent.putExtra("videotype", 2);
                        startActivity(intent);
                    } else {
                        Util.toastMessage(DiyHighActivity.this, "create sofile error");
                    }
                    break;
                case 10001:// 下载并初始化
                {
                    // Runs after the page index download and reads the file name fresh from
                    // preferences. If the index now exists, the recorded page's background and
                    // style are downloaded; a page of -1 only gets a failure toast; a
                    // still-missing index starts another DownloadMainSo with the same 10001
                    // callback.
                    String indexsofile = FileStorageXML.readXmlFile(instant, "DiyMV",
                            "diy_indexsofile", "");
                    String path = "/mnt/sdcard/9man/mcomics/model/" + indexsofile;
                    boolean islocial = StartDiyHighActivityUtils.getInstant().isLocial(path);
                    int scenenum = FileStorageXML.readXmlFile(instant, "DiyMV",
                            "downloadscenename", -1);
                    if (islocial) {
                        if (!(scenenum == -1)) {
                            DownloadBGandStyle mDownloadBGandStyle = new DownloadBGandStyle(instant,
                                    handler, scenenum, indexsofile);
                            mDownloadBGandStyle.start();
                        } else {
                            if (waitDialog != null) {
                                waitDialog.dismiss();
                            }
                            Util.toastMessage(DiyHighActivity.this, "当前" + scenenum + "页下载失败！！！");
                        }
                    } else {
                        DownloadMainSo mDownloadMainSo = new DownloadMainSo(instant, handler);
                        mDownloadMainSo.start(indexsofile, 10001);
                    }
                    break;
                }
                case 10006:// 下载bgstyleso后的回调状态
                {
                    // Runs after a page's background and style are downloaded. It clears the
                    // download folder and finishes what initializeSceneData started, using the
                    // page number saved in preferences.
                    if (waitDialog != null) {
                        waitDialog.dismiss();
                    }
                    FileHelper.getIntance().deleteTemp("/mnt/sdcard/9man/mcomics/download/temp/");
                    // 最后来初始化场景 而且要确定上一页还是下一页
                    final String scenename = FileStorageXML.readXmlFile(instant, "DiyMV", "nowscenename",
                            "0");
                    DiyHighSpectacleSoInfo spectacleSoInfo = getspectacleSoInfo(Integer
                            .parseInt(scenename));
                    if (isnext) {// 如果是点击了下一页
                        isnext = false;
                        // After a next-page move, "nowscenename" is stepped back one until the
                        // hint's OK button writes the page again. For example, page 4 is stored as
                        // 3 until OK stores 4.
                        FileStorageXML.saveXmlFile(instant, "DiyMV", "nowscenename",
                                (Integer.parseInt(scenename) - 1) + "");
                        // 初始化第一个style，给进temp
                        FileHelper.getIntance().copyFile(
                                "/mnt/sdcard/9man/mcomics/model/" + spectacleSoInfo.style
                                        + spectacleSoInfo.file,
                                "/mnt/sdcard/9man/mcomics/recorder/temp/style/s" + scenename
                                        + ".so");
                        // 处理so
                        StartDiyHighActivityUtils.getInstant().chuliso(scenename, instant);
                        // 初始化第一个bg
                        FileHelper.getIntance().copyFile(
                                "/mnt/sdcard/9man/mcomics/model/" + spectacleSoInfo.bg
                                        + spectacleSoInfo.file,
                                "/mnt/sdcard/9man/mcomics/recorder/temp/bg/" + scenename + ".so");
                        final int perfectPic = StartDiyHighActivityUtils.getInstant().prefectPicNum(
                                scenename);
                        String s = perfectPic == 0 ? "当前页不可添加照片，请到下一页再添加照片。"
                                : "高级DIY可以添加多个页，当前第" + scenename + "页" + perfectPic + "张照片效果最佳。";
                        final NormalDialogTo normalDialogTo = new NormalDialogTo(instant);
                        normalDialogTo.setMessage(s);
                        normalDialogTo.setTitle("温馨提示");
                        normalDialogTo.setNegativeButton("知道了", new OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                FileStorageXML.saveXmlFile(instant, "DiyMV", "nowscenename",
                                        scenename);
                                if (perfectPic == 0) {
                                    FileStorageXML.saveXmlFile(instant, "DiyMV", "whichActivity",
                                            10021);
                                    normalDialogTo.dismiss();
                                    onWindowFocusChanged(true);
                                } else {
                                    Intent intent = new Intent(instant,
                                            DiyHighPhotoCategoryActivity.class);
                                    intent.putExtra("from", 10012);
                                    normalDialogTo.dismiss();
                                    startActivity(intent);
                                }
                            }
                        });
                    } else {

                        // Without a next-page move, this loads the list and rebuilds the adapters
                        // as initializeSceneData does; page 1 also hands the launch settings to
                        // the engine.
                        styleList = StartDiyHighActivityUtils
                                .getInstant()
                                .getStyleSo("/mnt/sdcard/9man/mcomics/recorder/temp/style/s"
                                        + scenename + ".so", 3);
                        if (!(styleList == null)) {
                            System.out.println("styleList444.size = " + styleList.size());
                            mHorizonAdapter = new HorizonAdapter(instant, styleList, scenename,
                                    handler, mRecyclerView, DiyHighActivity.this);
                            mRecyclerView.setAdapter(mHorizonAdapter);

                            mActionAdapter = new ActionRecycleViewAdapter(instant, styleList,
                                    scenename, DiyHighActivity.this);
                            action_recycleview.setAdapter(mActionAdapter);
                        }

                        if (Integer.parseInt(scenename) == 1) {
                            startMV(spectacleSoInfo);
                        }
                    }

                    break;
                }
                case 20001:
                    // Takes a list built by a worker as the current page's items.
                    styleList = (ArrayList<DiyHighStyleInfo>) msg.obj;
                    break;
                case 30001:// 开始播放
                {
                    // An empty message means whole-project playback and swaps the play-all icons;
                    // any other message swaps the single-page play buttons. Playback then reads
                    // replacement images from recorder/temp/temp/ in local preview mode.
                    String message = (String) msg.obj;
                    // 空消息表示播放全部
                    if (message == "") {
                        lookall.setVisibility(View.GONE);
                        stopall.setVisibility(View.VISIBLE);
                        IS_PLAY_ALL_SCENE = true;
                    } else {
                        play_btn.setVisibility(View.GONE);
                        stop_btn.setVisibility(View.VISIBLE);
                        IS_PLAY_SINGLE_SCENE = true;
                    }
                    Cocos2dxLocalStorage.init("jsb.sqlite", "data");
                    Cocos2dxLocalStorage.setItem("replaceimagespath", "recorder/temp/temp/");
                    Cocos2dxLocalStorage.setItem("localpreview", "1");
                    Cocos2dxLocalStorage.setItem("imagesroot", "http://img.app.example/jmcomicv2/");
                    Cocos2dxHelper.lookall();
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * 点击添加Action按钮时候的处理动作，首先去服务器请求数据 得到actionlist
     */
    class ActionListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Fetches the action catalog in the background; the tapped view is passed along so the
            // panel animation can start on it when data arrives.
            GetActionTask mTask = new GetActionTask(v);
            waitDialog = new WaitDialog(instant);
            waitDialog.setMessage(R.string.jm_loading_action_dialog_str);
            mTask.execute("http://www.app.example:8080/jmcomicv2/v2/appclient/data_infos.json?aid=200902");
        }

    }

    /**
     * 点击动作选择框回调方法
     */
    @Override
    public void ActionShow(int position, View v) {
        // Remembers which entry the chooser will edit and widens action_choose_layout from 0 to
        // the screen width over 320 ms.
        this.stylelistPosition = position;
        WidthResizeAnimation animation = new WidthResizeAnimation(action_choose_layout);
        animation.setParams(0, dm.widthPixels);
        animation.setDuration(320);
        v.startAnimation(animation);
    }

    /**
     * 点击选择框中的条目之后的回调方法
     */
    @Override
    public void ActionDismess(int position, View v) {
        // Closes the chooser, copies the chosen action's ac and name into the edited entry, and
        // asks the engine to run it on that widget.
        WidthResizeAnimation animation = new WidthResizeAnimation(action_choose_layout);
        animation.setParams(dm.widthPixels, 0);
        animation.setDuration(320);
        v.startAnimation(animation);
        DiyHighStyleInfo mInfo = new DiyHighStyleInfo();
        ActionInfo mActionInfo = new ActionInfo();
        mActionInfo = actionlist.get(position);
        mInfo = styleList.get(stylelistPosition);
        mInfo.ac = mActionInfo.ac;
        mInfo.acname = mActionInfo.name;

        styleList.set(stylelistPosition, mInfo);
        String progresstimer = StartDiyHighActivityUtils.getInstant().getprogresstimer(mInfo.ac);
        // 直接runaction
        Cocos2dxLocalStorage.init("jsb.sqlite", "data");// 缓存的时候
        Cocos2dxLocalStorage.setItem("what", "runaction");// 传递消息执行cocos时
                                                          // 的方法
        Cocos2dxLocalStorage.setItem("ac", mInfo.ac);
        Cocos2dxLocalStorage.setItem("actime", "");
        Cocos2dxLocalStorage.setItem("dytime", "");
        Cocos2dxLocalStorage.setItem("progresstimer", progresstimer);
        Cocos2dxLocalStorage.setItem("runaction", "flase");
        Cocos2dxLocalStorage.setItem("index", mInfo.index + "");
        Cocos2dxLocalStorage.setItem("acname", mInfo.acname);
        // The progress-timer parameters are sent only when getprogresstimer returns "1" for the
        // action.
        if (progresstimer.equals("1")) {
            Cocos2dxLocalStorage.setItem("progresstimerType", mActionInfo.progresstimerType + "");
            Cocos2dxLocalStorage
                    .setItem("reverseDirection", mActionInfo.reverseDirection + "");
            Cocos2dxLocalStorage.setItem("direction", mActionInfo.direction + "");
            Cocos2dxLocalStorage.setItem("movedirection", mActionInfo.movedirection + "");
            Cocos2dxLocalStorage.setItem("midpointx", mActionInfo.midpointx + "");
            Cocos2dxLocalStorage.setItem("midpointy", mActionInfo.midpointy + "");
        }
        Cocos2dxHelper.callCocos();
        mActionAdapter.notifyDataSetChanged();
        // Resets the edited entry to 0 after the engine call and the list refresh.
        this.stylelistPosition = 0;

    }

    /**
     * 把动作列表收到中间高度的回调方法
     */
    @Override
    public void ActionMid(int position, View v) {
        // Moves action_layout to the middle height. Any height other than highSlop is treated as
        // starting from midSlop, so a full panel at 1130 px animates to 380 px.
        LayoutParams params = (LayoutParams) action_layout.getLayoutParams();
        int startHeight = params.height == highSlop ? highSlop : midSlop;
        HeightResizeAnimation animation = new HeightResizeAnimation(action_layout);
        animation.setParams(startHeight, midSlop);
        animation.setDuration(320);
        v.startAnimation(animation);
        arrawImageView.setImageDrawable(getResources().getDrawable(R.drawable.arraw_top));
    }

    @Override
    public void Viewchange(String text, int type) {
        // Type 1 reopens the text panel for the given text. If the panel is already open, its
        // palette swatches are cleared first so they are not added twice. Any other type returns
        // to the function pager unless it is already shown.
        if (type == 1) {
            if (all_butoms.getVisibility() == View.VISIBLE) {
                ((LinearLayout) textcolorsetLayout.findViewById(R.id.color_palette_layout)).removeAllViews();
            }
            CocosAddWidget.getIntance(instant).addTextColor(textcolorsetLayout, settextLayout, text,
                    null);
            cartoonLayout.setVisibility(View.GONE);
            all_functions.setVisibility(View.GONE);
            emoiconLayout.setVisibility(View.GONE);
            textsetLayout.setVisibility(View.VISIBLE);
            widgetLayout.setVisibility(View.VISIBLE);
            all_butoms.setVisibility(View.VISIBLE);
        } else {
            if (all_functions.getVisibility() != View.VISIBLE) {
                clearPanels();
                all_butoms.setVisibility(View.GONE);
                all_functions.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * 清掉各面板里加上的素材和色块；布局里固定的子视图（面板的第一个子视图即更多按钮、输入框）留着，下次打开面板还要用
     */
    private void clearPanels() {
        // action and rangeLayout are emptied completely; each of the other panels must still hold
        // its first child, because removeViews starts at 1.
        action.removeAllViews();
        rangeLayout.removeAllViews();
        widgetLayout.removeViews(1, widgetLayout.getChildCount() - 1);
        emoiconLayout.removeViews(1, emoiconLayout.getChildCount() - 1);
        ((LinearLayout) textcolorsetLayout.findViewById(R.id.color_palette_layout)).removeAllViews();
        cartoonLayout.removeViews(1, cartoonLayout.getChildCount() - 1);
    }

    public class BackOnclickListener implements View.OnClickListener {
        View view;

        public BackOnclickListener(View view) {
            this.view = view;
        }

        @Override
        public void onClick(View arg0) {
            // Returns from an open panel to the function pager, clearing the added items first.
            if (view.getId() != R.id.actionLayout) {
                clearPanels();
                all_butoms.setVisibility(View.GONE);
                all_functions.setVisibility(View.VISIBLE);
            }

        }

    }

    class LookallListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Only signals the engine; the play-all icons are swapped later, in handler's 30001
            // case.
            Cocos2dxLocalStorage.init("jsb.sqlite", "data");// 缓存的时候
            Cocos2dxLocalStorage.setItem("what", "lookall");// 传递消息执行cocos时
                                                            // 的方法
            Cocos2dxHelper.callCocos();
        }

    }

    class NextSceneListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Only signals the engine. Saving the style and changing the page happen in handler2's
            // SET_NEXTSCENE case when the engine reports type 1007.
            Cocos2dxLocalStorage.init("jsb.sqlite", "data");// 缓存的时候
            Cocos2dxLocalStorage.setItem("what", "tonextscene");// 传递消息执行cocos时
                                                                // 的方法
            Cocos2dxHelper.callCocos();
        }

    }

    class PrevSceneListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // As with the next button, the page change happens in handler2's SET_PREVSCENE case.
            Cocos2dxLocalStorage.init("jsb.sqlite", "data");// 缓存的时候
            Cocos2dxLocalStorage.setItem("what", "toprevscene");// 传递消息执行cocos时
                                                                // 的方法
            Cocos2dxHelper.callCocos();
        }

    }

    class DelScene implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Counts the saved page styles: with exactly one left, deletion is refused; otherwise,
            // after confirmation, DelSceneUtil removes the current page and receives the title
            // view.
            ArrayList<String> sofilelist = new ArrayList<String>();
            sofilelist = DiyHelper.getIntance().getlocialFile(
                    "/mnt/sdcard/9man/mcomics/recorder/temp/style/");
            // 如果so的文件数目 为1的时候
            if (sofilelist.size() == 1) {
                final NormalDialogTo mNormalDialogTo = new NormalDialogTo(instant);
                mNormalDialogTo.setMessage("当前页就剩一个无法删除！");
                mNormalDialogTo.setTitle("警告");
                mNormalDialogTo.setNegativeButton("确定", new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mNormalDialogTo.dismiss();
                    }
                });
            } else {
                final NormalDialog mDialog = new NormalDialog(instant);
                mDialog.setMessage("是否确定删除当前场景？");
                mDialog.setTitle(R.string.jm_prompt_tips_str);
                mDialog.setCanceledOnTouchOutside(false);
                mDialog.setNegativeButton(R.string.jm_cancel_str, new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        mDialog.dismiss();
                    }
                });
                mDialog.setPositiveButton(R.string.jm_sure_str, new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // 删除场景
                        String scenename = FileStorageXML.readXmlFile(instant, "DiyMV",
                                "nowscenename", "0");
                        DelSceneUtil mDelSceneUtil = new DelSceneUtil(scenename, instant,
                                title_text);
                        mDelSceneUtil.start();
                        mDialog.dismiss();
                    }

                });
            }

        }

    }

    class DisplayListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Asks the engine to run all actions of the page and save the style.
            Cocos2dxLocalStorage.init("jsb.sqlite", "data");// 缓存的时候
            Cocos2dxLocalStorage.setItem("what", "runallactionsaveso");// 传递消息执行cocos时
                                                                       // 的方法
            Cocos2dxHelper.callCocos();

        }

    }

    // 停止查看全部并且恢复
    class StopLookallListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Sets "stoplookall" and uses the dedicated stoplookall helper instead of callCocos.
            Cocos2dxLocalStorage.init("jsb.sqlite", "data");// 缓存的时候
            Cocos2dxLocalStorage.setItem("what", "stoplookall");// 传递消息执行cocos时
                                                                // 的方法
            Cocos2dxHelper.stoplookall();
        }

    }

    class TextListener implements OnClickListener {

        @Override
        public void onClick(View arg0) {
            // Opens the text panel: builds the colour palette with empty text and fills the widget
            // panel, then shows both in place of the function pager.
            CocosAddWidget.getIntance(instant).addTextColor(textcolorsetLayout, settextLayout, "",
                    null);
            CocosAddWidget.getIntance(instant).addWidget(widgetLayout);
            cartoonLayout.setVisibility(View.GONE);
            all_functions.setVisibility(View.GONE);
            emoiconLayout.setVisibility(View.GONE);
            actionLayout.setVisibility(View.GONE);
            textsetLayout.setVisibility(View.VISIBLE);
            widgetLayout.setVisibility(View.VISIBLE);
            all_butoms.setVisibility(View.VISIBLE);
        }

    }

    class SubListener implements OnClickListener {

        @Override
        public void onClick(View arg0) {
            // Fills and shows only the emoticon panel.
            CocosAddWidget.getIntance(instant).addEmoticon(emoiconLayout);
            cartoonLayout.setVisibility(View.GONE);
            all_functions.setVisibility(View.GONE);
            textsetLayout.setVisibility(View.GONE);
            widgetLayout.setVisibility(View.GONE);
            actionLayout.setVisibility(View.GONE);
            emoiconLayout.setVisibility(View.VISIBLE);
            all_butoms.setVisibility(View.VISIBLE);
        }

    }

    class CartoonListener implements OnClickListener {

        @Override
        public void onClick(View arg0) {
            // Cartoons and plist items share cartoonLayout; only the fill call differs.
            CocosAddWidget.getIntance(instant).addCartoon(cartoonLayout);
            all_functions.setVisibility(View.GONE);
            textsetLayout.setVisibility(View.GONE);
            widgetLayout.setVisibility(View.GONE);
            emoiconLayout.setVisibility(View.GONE);
            actionLayout.setVisibility(View.GONE);
            cartoonLayout.setVisibility(View.VISIBLE);
            all_butoms.setVisibility(View.VISIBLE);
        }
    }

    class PlistListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            CocosAddWidget.getIntance(instant).addPlist(cartoonLayout);
            all_functions.setVisibility(View.GONE);
            textsetLayout.setVisibility(View.GONE);
            widgetLayout.setVisibility(View.GONE);
            emoiconLayout.setVisibility(View.GONE);
            actionLayout.setVisibility(View.GONE);
            cartoonLayout.setVisibility(View.VISIBLE);
            all_butoms.setVisibility(View.VISIBLE);
        }
    }

    class PictureListener implements OnClickListener {

        @Override
        public void onClick(View arg0) {
            // Marks the engine as busy and closes the store with destory before the call, unlike
            // most other buttons.
            Cocos2dxLocalStorage.init("jsb.sqlite", "data");// 缓存的时候
            // 这个是正在播放的表示，点击以后cocos线程被动画阻塞
            Cocos2dxLocalStorage.setItem("isRun", "true");
            Cocos2dxLocalStorage.setItem("what", "getwidgetmessage");// 传递消息执行cocos时
                                                                     // 的方法
            Cocos2dxLocalStorage.destory();
            Cocos2dxHelper.callCocos();
        }
    }

    class VideoListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Asks the engine for the video description.
            Cocos2dxLocalStorage.init("jsb.sqlite", "data");// 缓存的时候
            Cocos2dxLocalStorage.setItem("what", "showvideomessage");// 传递消息执行cocos时
                                                                     // 的方法
            Cocos2dxHelper.callCocos();
        }
    }

    class MusicListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Warns that the chosen music applies to all later pages and replaces any earlier
            // choice; the dialog's button opens the music picker with from 10000.
            final NormalDialogTo mNormalDialogTo = new NormalDialogTo(instant);
            mNormalDialogTo.setMessage("您所选择的音乐将会应用与之后所有的页，再次选择将会替换掉当前选择音乐！");
            mNormalDialogTo.setTitle("注意");
            mNormalDialogTo.setNegativeButton("知道了", new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mNormalDialogTo.dismiss();
                    Intent intent = new Intent(instant, MagicMusicActivity.class);
                    intent.putExtra("from", 10000);
                    startActivity(intent);
                }
            });

        }
    }

    /**
     * 跳转修改，包括全图和单独背景
     */
    class BGListener implements OnClickListener {
        /**
         * 1101 replaces the page's whole style and keeps its background; 1100 changes the
         * background only.
         */
        private int types;

        public BGListener(int types) {
            this.types = types;
        }

        @SuppressLint("InlinedApi")
        @Override
        public void onClick(View v) {
            // Whole-style replacement needs confirmation: the negative button opens the chooser
            // with type 1101, and the positive button cancels.
            if (types == 1101) {// 全图修改
                final NormalDialog normalDialogTo = new NormalDialog(instant);
                normalDialogTo.setTitle(R.string.jm_prompt_tips_str);
                normalDialogTo.setMessage("使用此功能后，本页的原有样式将会替换为新的样式，但背景会保留，是否确定替换？");
                normalDialogTo.setNegativeButton("我坚决要换", new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(instant, DiyHighBGChooseOneActivity.class);
                        intent.putExtra("type", 1101);
                        normalDialogTo.dismiss();
                        startActivity(intent);
                    }
                });
                normalDialogTo.setPositiveButton("我还是不换了", new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        normalDialogTo.dismiss();
                    }
                });

            } else if (types == 1100) {// 单独背景修改
                Intent intent = new Intent(instant, DiyHighBGChooseOneActivity.class);
                intent.putExtra("type", 1100);
                startActivity(intent);
            }

        }
    }

    // 在中间高度与最大高度之间切换动作列表
    class ViewMoveListener implements OnClickListener {
        @Override
        public void onClick(View arg0) {
            System.out.println("ViewMoveListener");
            // Toggles action_layout: from full height it goes to the middle height, and from any
            // other height to full. The arrow points up after shrinking and down after growing.
            LayoutParams params = (LayoutParams) action_layout.getLayoutParams();

            int start = params.height == highSlop ? highSlop : midSlop;
            int end = params.height == highSlop ? midSlop : highSlop;
            HeightResizeAnimation animation = new HeightResizeAnimation(action_layout);
            animation.setDuration(320);
            animation.setParams(start, end);
            arg0.startAnimation(animation);
            if (start > end) {
                arrawImageView.setImageDrawable(getResources().getDrawable(R.drawable.arraw_top));
            } else {
                arrawImageView
                        .setImageDrawable(getResources().getDrawable(R.drawable.arraw_bottom));
            }

        }
    }

    /**
     * type 0 collapses action_layout's height to lowSlop; type 1 collapses action_choose_layout's
     * width from the screen width to lowSlop.
     */
    class ViewCloseListener implements OnClickListener {
        private LinearLayout mLayout;
        int type;

        public ViewCloseListener(int type, LinearLayout mLayout) {
            this.type = type;
            this.mLayout = mLayout;
        }

        @Override
        public void onClick(View arg0) {
            System.out.println("ViewCloseListener");
            if (type == 0) {
                LayoutParams params = (LayoutParams) mLayout.getLayoutParams();
                int start = params.height == highSlop ? highSlop : midSlop;
                int end = lowSlop;
                HeightResizeAnimation animation = new HeightResizeAnimation(mLayout);
                animation.setDuration(320);
                animation.setParams(start, end);
                arg0.startAnimation(animation);
                // action_layout stops taking clicks while collapsed; GetActionTask makes it
                // clickable again when it reopens the panel.
                mLayout.setClickable(false);
                arrawImageView.setImageDrawable(getResources().getDrawable(R.drawable.arraw_top));
            } else {
                int start = widthSlop;
                int end = lowSlop;
                WidthResizeAnimation animation = new WidthResizeAnimation(mLayout);
                animation.setDuration(320);
                animation.setParams(start, end);
                arg0.startAnimation(animation);
                // Resets the chooser's edited entry, as ActionDismess does.
                stylelistPosition = 0;
            }
        }

    }

    class GetActionTask extends AsyncTask<String, Integer, String> {
        private View v;

        public GetActionTask(View v) {
            this.v = v;
        }

        @Override
        protected String doInBackground(String... params) {
            // Downloads the catalog off the UI thread; onPostExecute then runs on the UI thread.
            String data = new RemoteManager().getRemoteData(5, params);
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // null means the request failed: the dialog is dismissed and a network toast is shown.
            if (result == null) {
                if (waitDialog != null) {
                    waitDialog.dismiss();
                }
                Toast.makeText(instant, "网络链接失败，请检查网络！！！", Toast.LENGTH_LONG).show();
            } else {
                try {
                    JSONObject object = new JSONObject(result);
                    // A code of 0 reports a server-side failure and stops. A reply that is not
                    // JSON is still passed on to the action parser.
                    int code = object.getInt("code");
                    if (code == 0) {
                        if (waitDialog != null) {
                            waitDialog.dismiss();
                        }
                        Toast.makeText(instant, "服务器数据加载失败！！！", Toast.LENGTH_LONG).show();
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                actionlist = GetActionMessage.getInstant().getActionMessage(result);
                // With at least one action, the grid adapter is built, and action_layout grows
                // from lowSlop to full height and takes clicks again.
                if (!(actionlist.size() == 0)) {
                    if (waitDialog != null) {
                        waitDialog.dismiss();
                    }
                    mActionAdapter.notifyDataSetChanged();
                    mGridAdapter = new GridRecycleViewAdapter(actionlist, instant,
                            DiyHighActivity.this);
                    action_choose_recyclesview.setAdapter(mGridAdapter);
                    int start = lowSlop;
                    int end = highSlop;
                    HeightResizeAnimation animation = new HeightResizeAnimation(action_layout);
                    animation.setDuration(320);
                    animation.setParams(start, end);
                    v.startAnimation(animation);
                    action_layout.setClickable(true);
                    arrawImageView
                            .setImageDrawable(getResources().getDrawable(R.drawable.arraw_bottom));
                }

            }
        }

    }

}

/*
 * Shows one uploaded work with a header (author or group, cover, time, like state and up to ten
 * liker avatars) above a paged comment list, and lets the viewer comment, like, share, export,
 * edit or delete it. Loading is a chain that getDatas drives through mThreadType: stage 1 fetches
 * the work, stage 3 fetches the viewer's group membership (group works only), and stage 2 fetches
 * comments 20 at a time and builds or refreshes the adapter. The comment box is tied to the soft
 * keyboard: layout changes of the input view call openWriteComment or cleanAllMessage, and unsent
 * text is kept per comment id in mComments. Editing runs through a handler message, a result from
 * EditChapterUploadDialog and a background file read before the chosen editor opens.
 */
package com.norrorix.mv.store.a.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.diy.DiyUploadImageActivity;
import com.norrorix.mv.store.a.diy.GroupMainActivity;
import com.norrorix.mv.store.adapter.user.UserCommentAdapter;
import com.norrorix.mv.store.bean.ChapterInfo;
import com.norrorix.mv.store.bean.DiyInfo;
import com.norrorix.mv.store.bean.UserInfo;
import com.norrorix.mv.store.db.UserDao;
import com.norrorix.mv.store.dialog.NormalDialog;
import com.norrorix.mv.store.dialog.user.EditChapterUploadDialog;
import com.norrorix.mv.store.dialog.user.LoginDialog;
import com.norrorix.mv.store.dialog.user.ShareDialog;
import com.norrorix.mv.store.utils.PathControlUtil;
import com.norrorix.mv.store.utils.SharedPreferenceUtil;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.cache.ImageLoadUtil;
import com.norrorix.mv.store.utils.date.DateUtil;
import com.norrorix.mv.store.utils.file.FileUtil;
import com.norrorix.mv.store.utils.filter.OneIntFilter;
import com.norrorix.mv.store.utils.json.JsonDataUtil;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;
import com.norrorix.mv.store.utils.recyclerview.RecyclerScrollListener;
import com.norrorix.mv.store.utils.recyclerview.RecyclerViewAdapter;
import com.norrorix.mv.store.utils.recyclerview.RecyclerViewUtils;
import com.norrorix.mv.store.utils.thread.display.CheckVersionThread;
import com.norrorix.mv.store.utils.thread.user.ApplySupportThread;
import com.norrorix.mv.store.utils.thread.user.DeleteChapterThread;
import com.norrorix.mv.store.view.imageview.CircleImageView;
import com.norrorix.mv.store.view.popup.SelectContinueEditPopupWindow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作品详情
 */
@SuppressLint("NewApi")
public class UserChapterDetailActivity extends Activity implements android.view.View.OnClickListener,
        RecyclerScrollListener.ScrollCustomFilter,
        UserCommentAdapter.OpenWriteCommentFilter,
        ApplySupportThread.SupportCustomFilter,
        View.OnLayoutChangeListener,
        OneIntFilter {
    /**
     * The current time makes the tag differ per instance, and every request this screen sends
     * carries it.
     */
    private final String mTAG = UserChapterDetailActivity.class.getSimpleName() + System.currentTimeMillis();

    /**
     * Set in initUI to the most recently created instance and returned by getInstance; nothing
     * here ever clears it.
     */
    private static UserChapterDetailActivity mInstance;
    private RecyclerView mRecycler_View;
    private View mFooter_View;
    private View mHeader_View;
    private RelativeLayout mBack_View;
    private RelativeLayout mMain_View;
    private RelativeLayout mOperate_View;
    private TextView mOperate_Text;
    private TextView mTitle_Text;
    private CircleImageView mUser_Img;
    private TextView mName_Text;
    private TextView mTime_Text;
    private TextView mLight_View;
    private RelativeLayout mDisplay_View;
    private ImageView mCover_Img;
    private ImageView mChapter_Type;
    private ImageView mSupport_Img;
    private TextView mSupport_Text;
    private LinearLayout mSupport_List_View;
    private TextView mSupport_Num_Text;
    private LinearLayout mOpenshare_View;
    private RelativeLayout mPhotos_View;
    private LinearLayout mExport_View;
    private LinearLayout mEdit_View;
    private LinearLayout mOpencomment_View;
    private LinearLayout mSupport_View;
    private RelativeLayout mLoad_View;
    private AnimationDrawable mAnimationDrawable;
    private RelativeLayout mLoading_View;
    private AnimationDrawable mFooterAnimationDrawable;
    private ImageView mReload_Img;
    private TextView mLoadMore_Text;

    private RecyclerViewAdapter mAdapter;
    private LinearLayoutManager mManager;

    /**
     * Filled by the stage 1 parser; only its first entry is used, and it becomes mChapterInfo.
     */
    private ArrayList<ChapterInfo> mChapterList = new ArrayList<>();
    private DisplayImageOptions mUserOptions, mCoverOptions;

    /**
     * Unsent comment text keyed by the comment id being answered; lookups pass mNoValueFound as
     * the default so a missing key can be told apart from stored text.
     */
    private SparseArray<String> mComments = new SparseArray<>();
    private LayoutInflater mInflater;
    /**
     * Keyboard threshold, one third of the screen height; for example, a 1920 px screen gives 640,
     * so the input view's bottom must rise by more than 640 px to count as the keyboard opening.
     */
    private int mKeyHeight;
    private View mComment_View;
    private EditText mComment_Edit;
    /**
     * Starts empty and is replaced by the parsed work in stage 1; comment pages are appended into
     * its mCommentList.
     */
    private ChapterInfo mChapterInfo = new ChapterInfo();
    /**
     * Holds the viewer's membership flags mIsCreate and mIsManager for group works; it stays empty
     * for personal works.
     */
    private UserInfo mUserInfo = new UserInfo();

    private String mCommentHint = "";

    /**
     * Sentinel default for SparseArray.get, so an absent draft is detected with equals instead of
     * null.
     */
    private final String mNoValueFound = "mNoValueFound";
    /**
     * Becomes true after the first comment page parses. It selects the full-screen loader or the
     * footer spinner and decides whether the comment request starts at row 0.
     */
    private boolean mIsLoaded = false;
    /**
     * Also checked by sendCommentContent, so a comment cannot be posted while any request of this
     * screen is running.
     */
    private boolean mIsLoadFlags = false; //true表示正在加载, false没有加载
    /**
     * Result of the comment parser; Util.isShowFooterView uses it to decide whether the load-more
     * footer is shown.
     */
    private int mFooterLen;
    /**
     * 60 dp in pixels, rounded; at density 3.0 this is (int)(180 + 0.5) = 180 px.
     */
    private int mFooterHeight;
    private int mChapterId;
    /**
     * Request stage: 1 work details, 2 comments, anything else (set to 3) group membership of the
     * logged-in user.
     */
    private int mThreadType;
    /**
     * Screen width in pixels, used as both width and height of the square display area.
     */
    private int mMaxImageWidth;
    /**
     * List position of this work on the calling screen; it is written back under "isDeleteChapter"
     * when the work is deleted or missing.
     */
    private int mPosition;
    private boolean mIsWriteComment = false;
    /**
     * Comment id being replied to; cleanAllMessage resets it to -1.
     */
    private int mCommentId;
    /**
     * Reply target user; 0 means a comment on the work itself, and that choice decides the hint
     * text.
     */
    private int mToUserId;
    private int mParentCommentId;
    private int mOffset;

    /**
     * 编辑方式选择弹框
     */
    private SelectContinueEditPopupWindow mPopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The workaround runs only on API 26 and only for translucent or floating themes. It comes
        // before super.onCreate, so the orientation in the activity info is already unspecified
        // when the superclass sets the activity up.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentOrFloating()) {
            fixOrientation();
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chapter_detail);
        getIntentData();
        initUI();
        addEventListener();
        // Only a fresh start counts a view and begins loading; after recreation
        // onRestoreInstanceState decides whether to reload.
        if (savedInstanceState == null) {
            updateWorkViewCount();
            mThreadType = 1;
            getDatas(0);
        }
    }


    /**
     * 判断当前 Activity 是不是透明主题，或者是不是 Dialog 主题
     */
    private boolean isTranslucentOrFloating() {
        boolean isTranslucentOrFloating = false;
        try {
            // Reads the internal Window styleable array by reflection; any failure is caught and
            // the method returns false, so the orientation workaround is skipped.
            int[] styleableRes = (int[]) Class.forName("com.android.internal.R$styleable").getField("Window").get(null);
            final TypedArray ta = obtainStyledAttributes(styleableRes);
            Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            m.setAccessible(true);
            // The hidden method is static, so it is invoked with a null receiver.
            isTranslucentOrFloating = (boolean) m.invoke(null, ta);
            m.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isTranslucentOrFloating;
    }

    /**
     * 在 Android 8.0 系统修复该 Bug
     */
    private boolean fixOrientation() {
        boolean success = true;
        try {
            // Changes the activity's own ActivityInfo object in place through the private field;
            // onCreate ignores the returned success flag.
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo activityInfo = (ActivityInfo) field.get(this);
            activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            field.setAccessible(false);
        } catch (Exception e) {
            success = false;
            e.printStackTrace();
        }
        return success;
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }


    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves both objects and the load flag; on restore the objects are read back only when
        // mIsLoaded was true.
        outState.putSerializable("chapterInfo", mChapterInfo);
        outState.putSerializable("mUserInfo", mUserInfo);
        outState.putBoolean("isLoaded", mIsLoaded);
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mIsLoaded = savedInstanceState.getBoolean("isLoaded");
        // When already loaded, the views are rebuilt from the saved objects without network calls;
        // otherwise loading restarts at stage 1.
        if (mIsLoaded) {
            mChapterInfo = (ChapterInfo) savedInstanceState.getSerializable("chapterInfo");
            mUserInfo = (UserInfo) savedInstanceState.getSerializable("mUserInfo");
            showTopUI();
            showDeleteBottom();
            // mAdapter is null in a recreated activity, so this builds a new adapter and attaches
            // the header and footer.
            showUI(0);
            mMain_View.setBackgroundColor(ContextCompat.getColor(UserChapterDetailActivity.this,
                    R.color.color_tab_item_under_bg));
            mHeader_View.setVisibility(View.VISIBLE);
        } else {
            mThreadType = 1;
            getDatas(0);
        }
    }


    /**
     * 获取Intent数据
     */
    private void getIntentData() {
        Intent intent = getIntent();
        DisplayMetrics display = getResources().getDisplayMetrics();
        // Both extras default to 0 when absent.
        mChapterId = intent.getIntExtra("chapterId", 0);
        mPosition = intent.getIntExtra("mPosition", 0);
        mFooterHeight = (int) ((display.density * 60) + 0.5f);
        // 5 dp in pixels, used as the recycler's bottom margin.
        mOffset = (int) ((display.density * 5) + 0.5f);
        mMaxImageWidth = display.widthPixels;
        mUserOptions = ImageLoadUtil.getIntance().initImgOptinos(R.mipmap.ic_user_before_loading, true, true,
                false, ImageScaleType.IN_SAMPLE_INT, 0);
        mCoverOptions = ImageLoadUtil.getIntance().initImgOptinos(true, true, false, ImageScaleType.IN_SAMPLE_INT, 0);

        mInflater = LayoutInflater.from(this);

        // Util.getScreenHeight is used here rather than DisplayMetrics; the result feeds the
        // keyboard test in onLayoutChange.
        mKeyHeight = Util.getScreenHeight(this) / 3;
    }


    /**
     * 获取当前实例
     */
    public static UserChapterDetailActivity getInstance() {
        return mInstance;
    }

    /**
     * 初始化ui
     */
    private void initUI() {
        // getInstance returns this value from here on.
        mInstance = this;

        mMain_View = (RelativeLayout) findViewById(R.id.main_view);
        mBack_View = (RelativeLayout) findViewById(R.id.back_view);
        mOperate_View = (RelativeLayout) findViewById(R.id.operate_view);
        mOperate_Text = (TextView) findViewById(R.id.operate_text);
        mTitle_Text = (TextView) findViewById(R.id.title_text);
        mOperate_Text.setText(R.string.jm_delete_str);

        mRecycler_View = (RecyclerView) findViewById(R.id.recycler_view);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mRecycler_View.getLayoutParams();
        params.setMargins(0, 0, 0, mOffset);
        // Inflated with no parent and kept hidden; showUI attaches it as the recycler header after
        // the first comment page arrives.
        mHeader_View = mInflater.inflate(R.layout.layout_user_chapter_detail_header, null);
        mUser_Img = (CircleImageView) mHeader_View.findViewById(R.id.user_img);
        mName_Text = (TextView) mHeader_View.findViewById(R.id.name_text);

        mTime_Text = (TextView) mHeader_View.findViewById(R.id.time_text);
        mLight_View = (TextView) mHeader_View.findViewById(R.id.light_view);

        mDisplay_View = (RelativeLayout) mHeader_View.findViewById(R.id.display_view);
        // Makes the display area a square the width of the screen.
        mDisplay_View.getLayoutParams().width = mMaxImageWidth;
        mDisplay_View.getLayoutParams().height = mMaxImageWidth;
        mCover_Img = (ImageView) mHeader_View.findViewById(R.id.cover_img);

        mChapter_Type = (ImageView) mHeader_View.findViewById(R.id.chapter_type);
        mSupport_Img = (ImageView) mHeader_View.findViewById(R.id.support_img);
        mSupport_Text = (TextView) mHeader_View.findViewById(R.id.support_text);
        mSupport_List_View = (LinearLayout) mHeader_View.findViewById(R.id.support_list_view);
        mSupport_Num_Text = (TextView) mHeader_View.findViewById(R.id.support_num_text);
        mOpenshare_View = (LinearLayout) mHeader_View.findViewById(R.id.openshare_view);
        mPhotos_View = (RelativeLayout) mHeader_View.findViewById(R.id.photos_view);
        mExport_View = (LinearLayout) mHeader_View.findViewById(R.id.export_view);
        mEdit_View = (LinearLayout) mHeader_View.findViewById(R.id.edit_view);
        mOpencomment_View = (LinearLayout) mHeader_View.findViewById(R.id.opencomment_view);
        mSupport_View = (LinearLayout) mHeader_View.findViewById(R.id.support_view);

        // The load-more footer; it is attached in showUI and its visibility gates
        // onScrolledToBottom.
        mFooter_View = mInflater.inflate(R.layout.layout_load_more, null);


        mLoadMore_Text = (TextView) mFooter_View.findViewById(R.id.loadmore_text);
        mLoading_View = (RelativeLayout) mFooter_View.findViewById(R.id.loading_view);

        ImageView load_img = (ImageView) mFooter_View.findViewById(R.id.load_img);
        // The footer's load_img drawable must be an AnimationDrawable; it spins while later
        // comment pages load.
        mFooterAnimationDrawable = (AnimationDrawable) load_img.getDrawable();

        mComment_View = (View) findViewById(R.id.input_view);
        mComment_Edit = (EditText) findViewById(R.id.comment_edit);

        mLoad_View = (RelativeLayout) findViewById(R.id.load_view);
        mReload_Img = (ImageView) findViewById(R.id.reload_img);

        // The footer is not attached to the window yet, so this lookup finds the full-screen
        // loader's load_img in the activity layout, not the footer's.
        load_img = (ImageView) findViewById(R.id.load_img);
        mAnimationDrawable = (AnimationDrawable) load_img.getDrawable();
    }

    /**
     * 添加事件监听器
     */
    private void addEventListener() {
        mBack_View.setOnClickListener(this);
        mDisplay_View.setOnClickListener(this);
        mUser_Img.setOnClickListener(this);
        mDisplay_View.setOnClickListener(this);
        mOpenshare_View.setOnClickListener(this);
        mExport_View.setOnClickListener(this);
        mOperate_View.setOnClickListener(this);
        mEdit_View.setOnClickListener(this);
        mOpencomment_View.setOnClickListener(this);
        mSupport_View.setOnClickListener(this);
        mPhotos_View.setOnClickListener(this);
        mSupport_Num_Text.setOnClickListener(this);
        mReload_Img.setOnClickListener(this);
        // Keyboard open and close are detected from this view's height changes in onLayoutChange.
        mComment_View.addOnLayoutChangeListener(this);
        // The listener calls back onScrolledToBottom for paging and onScrollStateChanged to hide
        // the keyboard.
        mRecycler_View.addOnScrollListener(new RecyclerScrollListener(this));

        mComment_Edit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch released with y below the edit's top offset saves the draft and resets
                // the reply target; returning false leaves normal text editing working.
                int height = mComment_Edit.getTop();
                int y = (int) event.getY();
                //表示点击了控件上方
                if (event.getAction() == MotionEvent.ACTION_UP
                        && y < height) {
                    cleanAllMessage();

                }
                return false;
            }
        });
    }

    /**
     * 更新作品浏览数
     */
    private void updateWorkViewCount() {
        // Sent once per fresh start; errors and the response are ignored, but mIsLoadFlags stays
        // set while it runs.
        HashMap<String, String> map = Util.getMap(this);
        String url = "http://api.example:8080/jmtravel/json/updateworkviewcount";
        map.put("workid", String.valueOf(mChapterId));

        OkHttpUtils
                .post()
                .url(url)
                .params(map)
                .tag(mTAG)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request) {
                        mIsLoadFlags = true;
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                    }

                    @Override
                    public void onResponse(String response) {

                    }

                    @Override
                    public void onAfter() {
                        mIsLoadFlags = false;
                    }
                });
    }


    /**
     * 获取数据
     */
    private void getDatas(final int type) {
        // type is passed unchanged through every stage of the chain and only matters in showUI,
        // where 1 scrolls back to the first comment.
        HashMap<String, String> map = Util.getMap(this);
        String url;
        if (mThreadType == 1) {
            url = "http://api.example:8080/jmtravel/json/querywork";
            map.put("workid", String.valueOf(mChapterId));
        } else if (mThreadType == 2) {
            url = "http://api.example:8080/jmtravel/json/queryworkcomments";
            // Paging: before the first page the start row is 0; after that the chapter's
            // mCommentsCount is used as the offset, for example 20 loaded gives startrow 20 with
            // querynum 20.
            map.put("startrow", mIsLoaded ? String.valueOf(mChapterInfo.mCommentsCount) : String.valueOf(0));
            map.put("querynum", String.valueOf(20));
            map.put("workid", String.valueOf(mChapterId));
        } else {
            url = "http://api.example:8080/jmtravel/json/querygroupmemberbyuserid";
            map.put("userid", String.valueOf(Util.getLoginUserId(this)));
            map.put("groupid", String.valueOf(mChapterInfo.mGroupId));
        }

        OkHttpUtils
                .post()
                .url(url)
                .params(map)
                .tag(mTAG)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request) {
                        // The first load shows the full-screen loader with the reload button
                        // hidden; later loads swap the footer text for its spinner.
                        mIsLoadFlags = true;
                        if (!mIsLoaded) {
                            mLoad_View.setVisibility(View.VISIBLE);
                            mReload_Img.setVisibility(View.GONE);

                            if (!mAnimationDrawable.isRunning()) {
                                mAnimationDrawable.start();
                            }

                        } else {
                            mLoadMore_Text.setVisibility(View.GONE);
                            mLoading_View.setVisibility(View.VISIBLE);

                            if (!mFooterAnimationDrawable.isRunning()) {
                                mFooterAnimationDrawable.start();
                            }
                        }

                    }

                    @Override
                    public void onAfter() {
                        // Loaders are reset and the busy flag is cleared only when the current
                        // stage is comments; stages 1 and 3 go straight into another request.
                        if (mThreadType == 2) {
                            mIsLoadFlags = false;
                            mLoad_View.setVisibility(View.GONE);
                            mLoadMore_Text.setVisibility(View.VISIBLE);
                            mLoading_View.setVisibility(View.GONE);

                            if (mAnimationDrawable.isRunning()) {
                                mAnimationDrawable.stop();
                            }
                            if (mFooterAnimationDrawable.isRunning()) {
                                mFooterAnimationDrawable.stop();
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        if (UserChapterDetailActivity.this == null || UserChapterDetailActivity.this.isFinishing()) {
                            return;
                        }

                        // A failed membership lookup counts as neither creator nor manager;
                        // loading then moves on to comments and the delete button is re-evaluated.
                        if (mThreadType == 3) {
                            mUserInfo.mIsCreate = 0;
                            mUserInfo.mIsManager = 0;
                            mThreadType = 2;
                            getDatas(type);
                            showDeleteBottom();
                            return;
                        }

                        // The error view and reload button appear only before the first successful
                        // load; later failures only show a toast.
                        if (!mIsLoaded) {
                            showErrorUI();
                            mReload_Img.setVisibility(View.VISIBLE);
                        }
                        Util.toastMessage(UserChapterDetailActivity.this, e.toString());
                    }

                    @Override
                    public void onResponse(String result) {
                        if (UserChapterDetailActivity.this == null || UserChapterDetailActivity.this.isFinishing()) {
                            return;
                        }

                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // A code of 0 means the server refused. It is reported except during
                            // stage 3, and the method still goes on to read "data".
                            if (jsonObject.getInt("code") == 0 && mThreadType != 3) {
                                if (!mIsLoaded) {
                                    showErrorUI();
                                    mReload_Img.setVisibility(View.VISIBLE);
                                }

                                Util.toastMessage(UserChapterDetailActivity.this, jsonObject.getString("msg"));
                            }

                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            if (mThreadType == 1) {
                                // The parser returns a negative value on failure, 0 when the work
                                // no longer exists (the position is recorded and the screen
                                // closes), or a count of works.
                                int len = JsonDataUtil.getIntance().jsonChapterDatas(
                                        UserChapterDetailActivity.this, jsonArray, mChapterList);

                                if (len < 0) {
                                    showErrorUI();
                                    mReload_Img.setVisibility(View.VISIBLE);
                                } else if (len == 0) {
                                    Util.toastMessage(UserChapterDetailActivity.this,
                                            R.string.jm_chapter_delete_or_not_exist_str);
                                    oneIntFilter(mPosition);
                                    finish();
                                } else {
                                    mChapterInfo = mChapterList.get(0);
                                    // Group works need the membership stage before comments to
                                    // decide delete rights; for personal works ownership alone
                                    // decides, so the button is set now.
                                    if (mChapterInfo.mGroupId != 0) {
                                        mThreadType = 3;
                                    } else {
                                        showDeleteBottom();
                                        mThreadType = 2;
                                    }
                                    getDatas(type);
                                    showTopUI();
                                }
                            } else if (mThreadType == 2) {
                                mFooterLen = JsonDataUtil.getIntance().jsonChapterCommentDatas(
                                        UserChapterDetailActivity.this, jsonArray, mChapterInfo);

                                // On the first page a negative parse result leaves the loader
                                // showing; otherwise the header is revealed and the background
                                // changes.
                                if (!mIsLoaded) {
                                    if (mFooterLen < 0) {
                                        return;
                                    }
                                    mIsLoaded = true;
                                    mMain_View.setBackgroundColor(ContextCompat.getColor(
                                            UserChapterDetailActivity.this, R.color.color_tab_item_under_bg));
                                    mHeader_View.setVisibility(View.VISIBLE);
                                }

                                showUI(type);

                            } else {
                                ArrayList<UserInfo> userInfos = new ArrayList<>();
                                // A non-positive result resets the flags; otherwise the first
                                // member record replaces mUserInfo with its flags.
                                int len = JsonDataUtil.getIntance().jsonQueryMembers(
                                        UserChapterDetailActivity.this, jsonArray, userInfos);
                                if (len <= 0) {
                                    mUserInfo.mIsCreate = 0;
                                    mUserInfo.mIsManager = 0;
                                } else {
                                    mUserInfo = userInfos.get(0);
                                }

                                mThreadType = 2;
                                getDatas(type);
                                showDeleteBottom();
                            }

                        } catch (JSONException e) {
                            // A parse failure in stage 3 is handled like a membership error; in
                            // other stages it shows the error view (before the first load) and a
                            // toast.
                            if (mThreadType == 3) {
                                mUserInfo.mIsCreate = 0;
                                mUserInfo.mIsManager = 0;
                                getDatas(type);
                                showDeleteBottom();
                            } else {
                                if (!mIsLoaded) {
                                    showErrorUI();
                                    mReload_Img.setVisibility(View.VISIBLE);
                                }
                                Util.toastMessage(UserChapterDetailActivity.this, e.toString());
                            }
                        }
                    }
                });
    }

    /**
     * 显示错误界面
     */
    private void showErrorUI() {
        // Hides the full-screen loader only in stage 1; callers show the reload button themselves.
        if (mThreadType == 1) {
            mLoad_View.setVisibility(View.GONE);

            if (mAnimationDrawable.isRunning()) {
                mAnimationDrawable.stop();
            }
        }
    }

    /**
     * 显示评论信息界面
     */
    private void showUI(int type) {
        // Footer visibility is set from the last page's count before the list refreshes.
        Util.isShowFooterView(mFooter_View, mFooterLen, mFooterHeight);

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            // Position 1 is the first comment, since position 0 is the header; this is used after
            // posting a comment.
            if (type == 1 && mManager != null) {
                mManager.scrollToPosition(1);
            }
        } else {
            // The wrapped UserCommentAdapter holds the live mCommentList, so pages appended to
            // that list later show up with just notifyDataSetChanged.
            mAdapter = new RecyclerViewAdapter(new UserCommentAdapter(
                    this, this, mChapterInfo.mCommentList,
                    mChapterInfo.mUserId));

            mRecycler_View.setAdapter(mAdapter);

            mManager = new LinearLayoutManager(this);
            mRecycler_View.setLayoutManager(mManager);

            RecyclerViewUtils.addHeaderView(mRecycler_View, mHeader_View);
            RecyclerViewUtils.addFooterView(mRecycler_View, mFooter_View);
        }
    }

    /**
     * 显示删除按钮
     */
    private void showDeleteBottom() {
        // Group works show delete to managers or creators; personal works show it only to the
        // owner. This method only ever makes the button visible and never hides it.
        if (mChapterInfo.mGroupId != 0) {
            if (mUserInfo.mIsManager == 1 || mUserInfo.mIsCreate == 1) {
                mOperate_View.setVisibility(View.VISIBLE);
            }
        } else {
            if (mChapterInfo.mUserId == Util.getLoginUserId(this)) {
                mOperate_View.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 显示头部信息
     */
    private void showTopUI() {
        // Personal works show the author's avatar and name; group works show the group cover and
        // the uploader's name followed by a suffix.
        if (mChapterInfo.mGroupId == 0) {
            mLight_View.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(mChapterInfo.mUserInfo.mAvatarImage, mUser_Img, mUserOptions);
            // end is the full name length, so the whole name is colored; in the group branch only
            // the first mUpdateName.length() characters are, leaving the suffix plain.
            mName_Text.setText(getClickableSpan(mChapterInfo.mUserInfo.mName.length(), mChapterInfo.mUserInfo.mName));
        } else {
            mLight_View.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(mChapterInfo.mGroupInfo.mCoverImgPath, mUser_Img, mUserOptions);
            mName_Text.setText(getClickableSpan(mChapterInfo.mUpdateName.length(), mChapterInfo.mUpdateName + " " + "上传更新"));
        }
        mName_Text.setMovementMethod(LinkMovementMethod.getInstance());

        // Sizes the cover's layout params from the chapter's data within a square of screen width.
        Util.calculateImageSize(mCover_Img.getLayoutParams(), mChapterInfo, mMaxImageWidth, mMaxImageWidth);
        ImageLoader.getInstance().displayImage(mChapterInfo.mCoverImage, mCover_Img, mCoverOptions);

        mTime_Text.setText(DateUtil.chuliTime2(mChapterInfo.mUploadTime));
        mTitle_Text.setText(mChapterInfo.mTitle);

        if (mChapterInfo.mSupportstatus == 1) {
            mSupport_Img.setBackground(ContextCompat.getDrawable(UserChapterDetailActivity.this, R.mipmap.ic_praise_yes));
            mSupport_Text.setText(R.string.jm_supported_str);
        } else {
            mSupport_Img.setBackground(ContextCompat.getDrawable(UserChapterDetailActivity.this, R.mipmap.ic_praise_no));
            mSupport_Text.setText(R.string.jm_support_str);
        }

        // Type 0 gets the high-quality badge; every other value gets the quick badge.
        mChapter_Type.setBackgroundResource(mChapterInfo.mChapterType == 0 ?
                R.mipmap.ic_chapter_high : R.mipmap.ic_chapter_quickly);

        // Editing is offered only for personal works owned by the logged-in user.
        if (mChapterInfo.mGroupId == 0
                && mChapterInfo.mUserId == Util.getLoginUserId(this)) {
            mEdit_View.setVisibility(View.VISIBLE);
        } else {
            mEdit_View.setVisibility(View.GONE);
        }

        // Count display: 0 or less hides it, 1 to 99 shows the number, and 100 or more shows the
        // ellipsis string.
        if (mChapterInfo.mSupportsCount <= 0) {
            mSupport_Num_Text.setVisibility(View.GONE);
        } else {
            if (mChapterInfo.mSupportsCount < 100) {
                mSupport_Num_Text.setVisibility(View.VISIBLE);
                mSupport_Num_Text.setText(String.valueOf(mChapterInfo.mSupportsCount));
            } else {
                mSupport_Num_Text.setVisibility(View.VISIBLE);
                mSupport_Num_Text.setText(getResources().getString(R.string.jm_ellipsis_str));
            }
        }
        setSupportView();
    }

    /**
     * 获取前段着色的文字
     */
    private SpannableString getClickableSpan(int end, String str) {
        // Only a color span is applied to characters [0, end); no click handler is attached.
        SpannableString spanableInfo = new SpannableString(str);
        spanableInfo.setSpan(new ForegroundColorSpan(ContextCompat.getColor(UserChapterDetailActivity.this,
                R.color.color_tv_blue2)), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanableInfo;
    }

    /**
     * 设置点赞用户
     */
    private void setSupportView() {
        // Rebuilds the avatar row from scratch, showing at most the first ten likers.
        mSupport_List_View.removeAllViews();
        for (int i = 0; i < mChapterInfo.mSupportList.size() && i < 10; i++) {
            addSupportView(mChapterInfo.mSupportList.get(i));
        }
    }

    /**
     * 添加点赞用户
     */
    private void addSupportView(final UserInfo userInfo) {
        View supportView = mInflater.inflate(
                R.layout.item_user_chapter_detail_header_support_user_image, null);
        CircleImageView user_Img = (CircleImageView) supportView.findViewById(R.id.user_img);
        mSupport_List_View.addView(supportView);
        // Avatars with an invalid URL keep the layout's default image.
        if (Util.isAvailableImgUrl(userInfo.mAvatarImage)) {
            ImageLoader.getInstance().displayImage(userInfo.mAvatarImage, user_Img, mUserOptions);
        }

        user_Img.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("userId", userInfo.mUserId);
                intent.setClass(UserChapterDetailActivity.this, UserChapterActivity.class);
                startActivity(intent);
                Util.openActivity(UserChapterDetailActivity.this);

            }
        });
    }

    /**
     * 打开输入用户输入信息输入框
     */
    private void openWriteComment() {
        // Restores any unsent text kept for this comment id, or clears the box when there is none.
        if (mComments.get(mCommentId, mNoValueFound).equals(mNoValueFound)) {
            mComment_Edit.setText("");
        } else {
            mComment_Edit.setText(mComments.get(mCommentId, mNoValueFound));
        }
        // A zero target means a comment on the work; otherwise the hint names the person being
        // answered.
        if (mToUserId == 0) {
            mComment_Edit.setHint(R.string.jm_comment_str);
        } else {
            mComment_Edit.setHint("回复 " + mCommentHint + ":");
        }
        mComment_Edit.requestFocus();
        // While this is true, Back and list scrolling only hide the keyboard.
        mIsWriteComment = true;
    }

    /**
     * 隐藏评论并清除评论信息
     */
    private void cleanAllMessage() {
        // Non-empty text is kept under the current id before the reset, so reopening the same
        // reply brings it back.
        String content = mComment_Edit.getText().toString();
        if (!Util.isEmptyString(content)) {
            mComments.put(mCommentId, content);
        }
        mComment_Edit.setText("");
        mComment_Edit.setHint(R.string.jm_comment_str);
        // -1 marks that no reply target is active.
        mCommentId = -1;
        mToUserId = 0;
        mParentCommentId = 0;
        mIsWriteComment = false;
    }


    /**
     * 打开键盘
     */
    public static void openSoftInput(final Activity activity) {

        // Waits 300 ms before toggling the input method; the toggle runs on the Timer thread, and
        // this call only toggles, it does not force the keyboard to show.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) activity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);

                imm.toggleSoftInput(0,
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 300);
    }


    /**
     * 发送评论内容
     */
    private void sendCommentContent() {
        // Requires login and an idle screen; sends the current text with the stored reply target
        // and parent comment id.
        if (!Util.isAlreadyLogin(this)) {
            new LoginDialog(this);
            return;
        }
        if (mIsLoadFlags) { //表示正在请求中
            return;
        }

        HashMap<String, String> map = Util.getMap(this);
        String url = "http://api.example:8080/jmtravel/json/insertcomment";
        map.put("workid", String.valueOf(mChapterId));
        map.put("touserid", String.valueOf(mToUserId));
        map.put("parentcommentid", String.valueOf(mParentCommentId));
        map.put("content", mComment_Edit.getText().toString());

        OkHttpUtils
                .post()
                .url(url)
                .params(map)
                .tag(mTAG)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request) {
                        mIsLoadFlags = true;
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        Util.toastMessage(UserChapterDetailActivity.this, e.toString());
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Code 0 is a failure and shows the server message; any other code
                            // counts as success and drops the kept text for this id.
                            if (jsonObject.getInt("code") == 0) {
                                Util.toastMessage(UserChapterDetailActivity.this, jsonObject.getString("msg"));
                            } else {
                                mComments.delete(mCommentId);
                                mComment_Edit.setText("");
                            }
                        } catch (JSONException e) {
                            Util.toastMessage(UserChapterDetailActivity.this, e.toString());
                        }
                    }

                    @Override
                    public void onAfter() {
                        // Runs after success or failure: hides the keyboard, clears the loaded
                        // comments and resets mIsLoaded so the reload starts from row 0 with the
                        // full-screen loader, then passes type 1 to scroll to the first comment.
                        Util.hideSoftInputView2(UserChapterDetailActivity.this);
                        mIsLoadFlags = false;
                        mIsLoaded = false;
                        mChapterInfo.mCommentList.clear();
                        mChapterInfo.mCommentsCount = 0;
                        mThreadType = 2;
                        getDatas(1);
                    }
                });


    }

    @Override
    public void onScrolledToBottom() {
        // The footer is visible only when more comments may exist, so reaching the bottom without
        // it does nothing.
        if (mFooter_View.getVisibility() == View.VISIBLE) {
            mThreadType = 2;
            getDatas(0);
        }
    }


    @Override
    public void onClick(View view) {
        // Rapid repeated taps are dropped.
        if (Util.isFastDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.back_view:
                onBackPressed();
                break;
            case R.id.reload_img:
                // Reuses the current mThreadType, so the reload retries whichever stage failed.
                getDatas(0);
                break;
            case R.id.display_view:
                // Marks the chapter for in-app preview playback before the version check thread
                // runs.
                DiyInfo.setmIslocalPreview(0);
                mChapterInfo.mPlayFlag = 0;
                mChapterInfo.mDisplayType = 1; //表示浏览内容显示
                new CheckVersionThread(this, mChapterInfo, 2).start();
                break;
            case R.id.openshare_view:
                new ShareDialog(this, mChapterInfo, 1).setTitle(R.string.jm_share_detail_str);

                break;
            case R.id.photos_view:
                ChapterImageDetailsActivity.startActivity(this, mChapterInfo,
                        mOperate_View.getVisibility() == View.VISIBLE && mChapterInfo.mGroupId > 0);

                break;
            case R.id.support_view:
                if (!Util.isAlreadyLogin(this)) {
                    new LoginDialog(this);
                    return;
                }
                // The thread reports back through applySupportSuccess.
                new ApplySupportThread(this, this, mChapterInfo.mChapterId).start();
                break;
            case R.id.user_img:
                Intent intent;
                if (mChapterInfo.mGroupId == 0) {
                    intent = new Intent(this, UserMineHomepagerActivity.class);
                    intent.putExtra("userId", mChapterInfo.mUserId);
                } else {
                    intent = new Intent(this, UserjoinGroupInfoMationActivity.class);
                    intent.putExtra("mGroupInfo", mChapterInfo.mGroupInfo);
                }
                startActivity(intent);
                Util.openActivity(this);
                break;
            case R.id.export_view:
                if (!Util.isAlreadyLogin(this)) {
                    new LoginDialog(this);
                } else {
                    intent = new Intent(this, UserExportActivity.class);
                    intent.putExtra("chapterId", mChapterInfo.mChapterId);
                    startActivity(intent);
                    Util.openActivity(this);
                }
                break;
            case R.id.edit_view:
                startEdit();
                break;
            case R.id.support_num_text:
                Intent intent_support = new Intent(this, UserListActivity.class);
                intent_support.putExtra("fromType", 3);
                intent_support.putExtra("chapterId", mChapterId);
                intent_support.putExtra("mCurActivityName", "有" + Util.editCount(mChapterInfo.mSupportsCount) + "人点赞");
                startActivity(intent_support);
                break;
            case R.id.operate_view:
                showDeleteDialog();
                break;
            // The popup was created with this activity as its listener, so its two buttons arrive
            // here.
            case R.id.quickly_btn:
                mPopupWindow.dismiss();
                goEdit(1);
                break;

            case R.id.high_btn:
                mPopupWindow.dismiss();
                goEdit(0);
                break;

            default:
                break;
        }
    }

    /**
     * 开始编辑
     */
    private void startEdit() {
        // Type 0 works go straight to the high-quality editor; others let the user pick a mode in
        // the popup.
        if (mChapterInfo.mChapterType == 0) {  //0是高清编辑，1是快速编辑
            goEdit(0);
        } else {
            mPopupWindow = new SelectContinueEditPopupWindow(this, this);
            mPopupWindow.show();
        }
    }


    private void goEdit(int type) {
        // The chosen mode is stored and read back later in continueMake. Message 2 hits the
        // handler's last branch, which opens EditChapterUploadDialog with request code 1.
        SharedPreferenceUtil.getIntance().insertIntegerData(this, "SelectContinueEditPopupWindow", type);
        mHandler.sendEmptyMessage(2);


    }

    /**
     * 显示删除弹出框
     */
    private void showDeleteDialog() {
        final NormalDialog dialog = new NormalDialog(this);
        dialog.setMessage(R.string.jm_is_delete_video_str);
        dialog.setNegativeButton(R.string.jm_wrong_str, new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                dialog.closeDialog();
            }
        });
        dialog.setPositiveButton(R.string.jm_sure_str, new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                // This activity is passed as the callback, so the thread can report the deleted
                // position through oneIntFilter.
                dialog.closeDialog();
                //开始删除
                new DeleteChapterThread(UserChapterDetailActivity.this, UserChapterDetailActivity.this,
                        mChapterInfo.mChapterId, mPosition).start();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("988882222", requestCode + "/");
        // Request 1 comes from the edit dialog; only result code 0, the value of RESULT_CANCELED,
        // is handled, and editing continues only when the "ActivityResult" preference is 0.
        if (requestCode == 1) {
            Log.e("9888811", resultCode + "/");
            switch (resultCode) {
                case 0:
                    int activityResult = SharedPreferenceUtil.getIntance().getIntegerData(this, "ActivityResult", 1);
                    if (activityResult == 0) {
                        continueMake(mChapterInfo);  //编辑开始
                    }
                    break;
            }
        } else if (requestCode == 32973) { //微博回调
            if (resultCode == Activity.RESULT_OK) {
                // Forwards the result with its original data to local broadcast receivers
                // registered for this action.
                Intent mIntent = new Intent("action.weiboCallback");
                mIntent.putExtra("requestCode", requestCode);
                mIntent.putExtra("resultCode", resultCode);
                mIntent.putExtra("data", data);
                LocalBroadcastManager.getInstance(this).sendBroadcast(mIntent);
            }
        }
    }


    private void continueMake(final ChapterInfo chapterInfo) {
        Log.e("98888", "/1111");
        // The work's saved data is expected at the recorder directory, then userId, then
        // chapterId, then s0.so; a missing file only shows a toast.
        chapterInfo.mMd5Path = PathControlUtil.getmRecorder_Dir(this) + chapterInfo.mUserId
                + File.separator + chapterInfo.mChapterId + File.separator + "s0.so";
        File file = new File(chapterInfo.mMd5Path);
        if (!file.exists()) {
            Util.toastMessage(this, "该作品不存在！");
        } else {
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected void onPreExecute() {
                }

                @Override
                protected Void doInBackground(Void... params) {
                    Log.e("96666", "/1111");
                    // The file is read and parsed into DiyInfo off the main thread; a parse error
                    // is only logged, and the editor still opens.
                    String so = FileUtil.getIntance().readFile(chapterInfo.mMd5Path);
                    try {
                        JSONObject jsonObject = new JSONObject(so);
                        DiyInfo.createAllMessage(UserChapterDetailActivity.this, jsonObject,
                                2, chapterInfo.mUserId, chapterInfo.mChapterId);
                    } catch (JSONException e) {
                        Log.i("ZYK", e.toString());
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    // Reads the mode saved by goEdit (default 0) and uses it as the handler
                    // message, so 0 opens GroupMainActivity and 1 opens DiyUploadImageActivity.
                    int makeType = SharedPreferenceUtil.getIntance().getIntegerData(UserChapterDetailActivity.this,
                            "SelectContinueEditPopupWindow", 0);
                    mHandler.sendEmptyMessage(makeType);
                }
            }.execute();
        }
    }


    /**
     * Created as a field of the activity, so it runs on the main thread. what 0 and 1 open the two
     * editors, and any other value opens the edit dialog for a result.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.e("90909", msg.what + "/");
            if (msg.what == 0) {
                startActivity(new Intent(UserChapterDetailActivity.this, GroupMainActivity.class));
            } else if (msg.what == 1) {
                // Image infos are loaded into DiyInfo's list before it is passed to the upload
                // screen, with from-type 2.
                JsonDataUtil.getIntance().jsonGetAllImageInfos(UserChapterDetailActivity.this, DiyInfo.getmImageList());
                Intent intent = new Intent(UserChapterDetailActivity.this, DiyUploadImageActivity.class);
                intent.putExtra("mImageList", DiyInfo.getmImageList());
                intent.putExtra("mFromType", 2);
                startActivity(intent);
            } else {
                Intent intent = new Intent(UserChapterDetailActivity.this, EditChapterUploadDialog.class);
                intent.putExtra("chapterInfo", mChapterInfo);
                startActivityForResult(intent, 1);

            }
        }
    };

    @Override
    public void onBackPressed() {
        Util.hideSoftInputView2(this);
        Util.closeActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:  //表示按返回键
                // While a comment is being written, Back only hides the keyboard; the resulting
                // layout change then clears the comment state.
                if (mIsWriteComment) {
                    Util.hideSoftInputView2(this);
                } else {
                    onBackPressed();
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void openWriteComment(int commentId, int toUserId, int parentCommentId,
                                 String commentHint) {
        // Only stores the reply target and asks for the keyboard; the box is filled when
        // onLayoutChange sees the keyboard open.
        mCommentId = commentId;
        mToUserId = toUserId;
        mParentCommentId = parentCommentId;
        mCommentHint = commentHint;
        UserChapterDetailActivity.openSoftInput(UserChapterDetailActivity.this);

    }

    @Override
    public void closeComment() {
        Util.hideSoftInputView2(this);
    }


    @Override
    public void applySupportSuccess(int supportstatus) {
        // This local mUserInfo is the logged-in user from the database, and it is the entry added
        // to or removed from the liker list.
        UserInfo mUserInfo = UserDao.getInstan(this).getUserByUserId(Util.getLoginUserId(this));
        // Status 1 increments the count and appends the user; status 0 decrements it and removes
        // the first entry with the same user id; any other status changes nothing.
        if (supportstatus == 1) {
            mSupport_Img.setBackground(ContextCompat.getDrawable(UserChapterDetailActivity.this, R.mipmap.ic_praise_yes));
            mSupport_Text.setText(R.string.jm_supported_str);
            mChapterInfo.mSupportsCount++;
            if (mChapterInfo.mSupportsCount <= 0) {
                mSupport_Num_Text.setVisibility(View.GONE);
            } else {
                if (mChapterInfo.mSupportsCount < 100) {
                    mSupport_Num_Text.setVisibility(View.VISIBLE);
                    mSupport_Num_Text.setText(String.valueOf(mChapterInfo.mSupportsCount));
                } else {
                    mSupport_Num_Text.setVisibility(View.VISIBLE);
                    mSupport_Num_Text.setText(getResources().getString(R.string.jm_ellipsis_str));
                }
            }

            mChapterInfo.mSupportList.add(mUserInfo);
            setSupportView();

        } else if (supportstatus == 0) {
            mSupport_Img.setBackground(ContextCompat.getDrawable(UserChapterDetailActivity.this, R.mipmap.ic_praise_no));
            mSupport_Text.setText(R.string.jm_support_str);
            mChapterInfo.mSupportsCount--;
            if (mChapterInfo.mSupportsCount <= 0) {
                mSupport_Num_Text.setVisibility(View.GONE);
            } else {
                if (mChapterInfo.mSupportsCount < 100) {
                    mSupport_Num_Text.setVisibility(View.VISIBLE);
                    mSupport_Num_Text.setText(String.valueOf(mChapterInfo.mSupportsCount));
                } else {
                    mSupport_Num_Text.setVisibility(View.VISIBLE);
                    mSupport_Num_Text.setText(getResources().getString(R.string.jm_ellipsis_str));
                }
            }
            List<UserInfo> supportList = mChapterInfo.mSupportList;
            if (supportList != null) {
                for (int i = 0; i < supportList.size(); i++) {
                    if (supportList.get(i).mUserId == mUserInfo.mUserId) {
                        supportList.remove(i);
                        break;
                    }
                }
                setSupportView();
            }
        }

    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Scrolling the list while writing hides the keyboard.
        if (mIsWriteComment) {
            Util.hideSoftInputView2(this);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled;
        // Every ENTER key event is handled here before any view sees it, so the edit box never
        // gets a newline and ENTER always tries to send.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {  //表示按点击了Enter按钮
            sendCommentContent();
            handled = true;
        } else {
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }


    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Zero bottoms occur before the first layout and are ignored. For example, on a 1920 px
        // screen (threshold 640), a bottom dropping from 1800 to 1000 is 800 > 640 and opens the
        // comment; any smaller change, including the keyboard closing, clears it.
        if (oldBottom > 0 && bottom > 0) {
            if (oldBottom - bottom > mKeyHeight) {   //表示键盘弹出
                openWriteComment();
            } else {
                cleanAllMessage();
            }
        }
    }


    @Override
    public void oneIntFilter(int position) {
        // Stores the list position under "isDeleteChapter" so the previous screen can find it,
        // then closes this screen.
        SharedPreferenceUtil.getIntance().insertIntegerData(this, "isDeleteChapter", position);
        onBackPressed();
    }

}

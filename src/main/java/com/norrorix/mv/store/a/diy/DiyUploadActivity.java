/*
 * Screen for editing a DIY work's cover, title, introduction and visibility, and for uploading the
 * work as a chain of callbacks. getIntentData takes the first values from the chapter JSON held by
 * DiyInfo. When the upload button is pressed, saveDatas checks the input, writes the JSON to the
 * so path on a background task and collects the images. uploadChapter then queries the dynamic
 * APIs. After that, each worker-thread callback starts the next step: images one at a time (check,
 * then upload if missing), then voices, then music, then the zip. The indices, flags and progress
 * counter are fields shared across these callbacks and are reset before each attempt.
 */
package com.norrorix.mv.store.a.diy;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.AttachInfo;
import com.norrorix.mv.store.bean.ChapterInfo;
import com.norrorix.mv.store.bean.DiyInfo;
import com.norrorix.mv.store.bean.DynamicInterInfo;
import com.norrorix.mv.store.bean.ImageInfo;
import com.norrorix.mv.store.bean.MusicInfo;
import com.norrorix.mv.store.bean.VideoInfo;
import com.norrorix.mv.store.bean.VoiceInfo;
import com.norrorix.mv.store.db.ChapterDao;
import com.norrorix.mv.store.dialog.WaitDialog;
import com.norrorix.mv.store.dialog.diy.UploadDialog;
import com.norrorix.mv.store.dialog.user.LoginDialog;
import com.norrorix.mv.store.dialog.user.ShareDialog;
import com.norrorix.mv.store.utils.PathControlUtil;
import com.norrorix.mv.store.utils.SharedPreferenceUtil;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.cache.ImageLoadUtil;
import com.norrorix.mv.store.utils.cache.NativeImageLoader;
import com.norrorix.mv.store.utils.customfilter.DiyCustomFilter;
import com.norrorix.mv.store.utils.display.ZipUtil;
import com.norrorix.mv.store.utils.file.FileUtil;
import com.norrorix.mv.store.utils.json.JsonDataUtil;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.thread.QueryDynamicApisThread;
import com.norrorix.mv.store.utils.thread.diy.CheckImageThread;
import com.norrorix.mv.store.utils.thread.diy.CheckMusicThread;
import com.norrorix.mv.store.utils.thread.diy.CheckVoiceThread;
import com.norrorix.mv.store.utils.thread.diy.UploadImageThread;
import com.norrorix.mv.store.utils.thread.diy.UploadMusicThread;
import com.norrorix.mv.store.utils.thread.diy.UploadVoiceThread;
import com.norrorix.mv.store.utils.thread.diy.UploadZipThread;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传DIY作品
 */
public class DiyUploadActivity extends Activity implements View.OnClickListener,
        QueryDynamicApisThread.DynamicApisCustomFilter,
        DiyCustomFilter, DialogInterface.OnCancelListener {
    /**
     * The creation time is added to the class name so that onDestroy cancels only the OkHttp
     * requests tagged by this instance.
     */
    private final String mTAG = DiyUploadActivity.class.getSimpleName() + System.currentTimeMillis();// 请求标识

    private RelativeLayout mBack_View; // 返回键父布局
    private TextView mTitle_Text; // 标题
    private EditText mTitle_Edit; // 标题
    private ImageView mChooseCover_Img; // 封面

    private TextView mHint_Text;
    private EditText mContent_Edit; // Diy作品介绍
    private TextView mContentCount_Text; // Diy介绍总字数
    private Button mUpload_Btn; // 上传按钮

    /**
     * Set in getIntentData to the most recently created instance.
     */
    public static DiyUploadActivity mIntance; // Activity实例

    /**
     * Set to a 90dp square in getIntentData and passed to NativeImageLoader as the target size of
     * the cover.
     */
    private Point mPoint = new Point(0, 0); // Image边长
    /**
     * Replaced by the background task's result before each upload, and indexed by mImageNum during
     * the image stage.
     */
    private ArrayList<ImageInfo> mImageList = new ArrayList<>(); // 图片数据集合
    private ArrayList<VoiceInfo> mVoiceList = new ArrayList<>(); // 用户录音集合

    /**
     * File name appended to DiyInfo's image directory in loadImage; while it is empty, saveDatas
     * refuses to upload.
     */
    private String mCoverImg = ""; // 封面图片MD5
    private String mName = ""; // 作品标题
    private String mInfo = ""; // 作品介绍
    private String mSoPath = ""; // DIY作品JSON路径
    private String mMusicPath = ""; // 本地音乐目录
    private String mLocal = "";

    private WaitDialog mWaitDialog; // 等待Dialog
    private UploadDialog mUploadDialog;// 上传Dialog

    private ChapterInfo mChapterInfo; // 作品信息
    private DynamicInterInfo mDynamicInfo; // 服务器传过来的数据

    /**
     * Holds the inverse of the JSON "public" value, so the first chooseIsShow call in initUI flips
     * it back; for example, public 1 gives false here, and chooseIsShow then sets mIsPublic to 1.
     */
    private boolean mIsShow = true;

    /**
     * Read from the "whichinto" preference with a default of 3; the value 2 labels the button as
     * an update instead of an upload.
     */
    private int mWhichInto = 3; // 页面标识
    private DisplayImageOptions mOptions; // UIL

    /**
     * Set when the voice stage starts, so the last-image branch cannot start it a second time;
     * after that the index only moves past the end and the bounds check ends the chain.
     */
    private boolean mIsUploadVoice = false; // 本地声音是否上传完毕
    /**
     * Set when the music stage starts, and guards the last-voice branch in the same way as
     * mIsUploadVoice does.
     */
    private boolean mIsUploadMusic = false; // 音乐是否上传完毕

    private MusicInfo mMusicInfo; // 音乐信息

    private int mLoginUid; // 登录用户ID
    private int mImageNum = 0; // 上传图片张数
    /**
     * Equals mImageList.size() once the background task finishes; index mImageMax - 1 marks the
     * last image.
     */
    private int mImageMax; // 需要上传图片张数

    private int mAllNum = 0; // 上传总张数
    /**
     * The image count, plus one for the zip, plus the count returned by jsonIsHadVoiceAndMusic;
     * the progress percentage is mAllNum * 100 / mAllMax.
     */
    private int mAllMax; // 总共需要上传张数

    private int mVoiceNum = 0; // 上传声音张数
    private int mVoiceMax; // 需要上传声音张数

    private TextView mWho_Text;

    private ImageView mWho_Img;

    private RelativeLayout mWho_View;

    /**
     * 1 for public and 0 for private; passed to jsonSetChapterNameAndInfo in setDatas.
     */
    private int mIsPublic = 1;
    private int mWidth;

    private final int REQUEST_CODE = 1; // 选择封面请求码


    public DiyUploadActivity getIntance() {
        return mIntance;
    }

    /**
     * getIntentData must run first, because initUI reads mCoverImg, mName, mInfo and mIsShow;
     * listeners are added only after initUI has found the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diy_upload);
        getIntentData();
        initUI();
        addEventListener();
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
    protected void onDestroy() {
        super.onDestroy();
        // 取消标签
        OkHttpUtils.getInstance().cancelTag(mTAG);
    }

    /**
     * 初始化数据
     */
    private void getIntentData() {
        // Assigned first because the following lines use the instance as their Context.
        mIntance = this;
        DiyInfo.addmActivity(mIntance); // 把当前页面加入页面集合
        mWidth = Util.dip2px(mIntance,90.0f);
        mPoint.set(mWidth, mWidth); // 封面是正方形
        mMusicPath = PathControlUtil.getmMusic_Dir(this); // MUSIC路径
        mWhichInto = SharedPreferenceUtil.getIntance().getIntegerData(this, "whichinto", 3); // 从哪个页面进入该页面
        mOptions = ImageLoadUtil.getIntance().initImgOptinos(false, false, true, ImageScaleType.IN_SAMPLE_INT, 0); // UIL初始化配置
        JSONObject jsonObject = DiyInfo.getmChapterJson();
        // getString throws when a key is missing, and that skips every later read; for example,
        // without "address", mName and mInfo stay empty and mIsShow stays true.
        try {
            if (jsonObject.getString("coverimg") != null && jsonObject.getString("coverimg").trim().length() > 0) {
                mCoverImg = jsonObject.getString("coverimg"); // 封面地址
            }
            mLocal = jsonObject.getString("address").trim();
            mName = jsonObject.getString("name").trim();
            mInfo = jsonObject.getString("info").trim();
            // Stored inverted; see mIsShow.
            mIsShow = jsonObject.getInt("public") == 1 ? false : true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化界面
     */
    private void initUI() {
        mBack_View = (RelativeLayout) findViewById(R.id.back_view);
        mTitle_Text = (TextView) findViewById(R.id.title_text);
        mTitle_Text.setText(R.string.jm_album_describe_str);
        mTitle_Edit = (EditText) findViewById(R.id.title_edit);
        mHint_Text = (TextView) findViewById(R.id.hint_text);
        mChooseCover_Img = (ImageView) findViewById(R.id.choosecover_img);
        mContent_Edit = (EditText) findViewById(R.id.content_edit);
        mContentCount_Text = (TextView) findViewById(R.id.contentcount_text);
        mUpload_Btn = (Button) findViewById(R.id.upload_btn);//上传数据
        mWho_View = (RelativeLayout) findViewById(R.id.who_view);
        mWho_Img =(ImageView) findViewById(R.id.who_img);
        mWho_Text =(TextView) findViewById(R.id.who_text);

        // The cover is loaded only when a file name exists; otherwise the ImageView keeps its
        // layout default.
        if (mCoverImg != null && mCoverImg.trim().length() > 0) { // 封面显示
            loadImage(mCoverImg);
        }
        mTitle_Edit.setText(mName);
        mContent_Edit.setText(mInfo);
        // Set explicitly because mWatcher is registered only in addEventListener, so the setText
        // above does not trigger it.
        if (mInfo!=null && mInfo.trim().length()>0) {
            mHint_Text.setVisibility(View.GONE);
        } else {
            mHint_Text.setVisibility(View.VISIBLE);
        }
        // Converts the inverted mIsShow into mIsPublic and draws the visibility row to match the
        // stored value.
        chooseIsShow();
        mUpload_Btn.setText((mWhichInto == 2) ? R.string.jm_update_album_str : R.string.jm_upload_album_str); // 更新或上传DIY作品
    }

    /**
     * 添加事件监听
     */
    private void addEventListener() {
        mBack_View.setOnClickListener(this);
        mUpload_Btn.setOnClickListener(this);
        mChooseCover_Img.setOnClickListener(this);
        mWho_View.setOnClickListener(this);
        mContent_Edit.addTextChangedListener(mWatcher);
    }

    /**
     * 设置JSON数据
     */
    private void setDatas() {
        // Runs on the AsyncTask's background thread. It passes the current fields (with type 3) to
        // jsonSetChapterNameAndInfo, then fills mChapterInfo from the JSON that
        // DiyInfo.getmChapterJson returns. A JSONException leaves mChapterInfo partly filled, and
        // startUploadZip later sends that object.
        mChapterInfo = new ChapterInfo();
        try {
            JsonDataUtil.getIntance().jsonSetChapterNameAndInfo(this, mCoverImg, mName, mInfo, mLocal, 3, mIsPublic, "");
            JSONObject jsonObject = DiyInfo.getmChapterJson();
            mChapterInfo.mChapterId = DiyInfo.getmChapter(this);
            mChapterInfo.mChapterType = 0;
            mChapterInfo.mTitle = jsonObject.getString("name");
            mChapterInfo.mContent = jsonObject.getString("info");
            mChapterInfo.mMusicInfo.mSongName = jsonObject.getString("songname");
            mChapterInfo.mMusicInfo.mSingerName = jsonObject.getString("singername");
            mChapterInfo.mMusicInfo.mFileName = jsonObject.getString("music");
            mChapterInfo.mHvFlag = DiyInfo.getmChapterType(this); // 标识
            mChapterInfo.mCoverFileName = jsonObject.getString("coverimg"); // 封面名称
            mChapterInfo.mAddress = mLocal;
            mChapterInfo.mIsPublic = jsonObject.getInt("public");
            mChapterInfo.mType = 3;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 上传数据（或更新）
     */
    private void saveDatas() {
        // The title and intro are read from the edit fields at click time. The cover, title and
        // intro are then checked in that order; only the first failure is toasted, and nothing is
        // uploaded.
        mLoginUid = Util.getLoginUserId(this);
        mSoPath = DiyInfo.getSoPath(this);
        mName = mTitle_Edit.getText().toString();
        mInfo = mContent_Edit.getText().toString();
        if (Util.stringIsNull(mCoverImg)) {
            Util.toastMessage(DiyUploadActivity.this, R.string.jm_please_choose_cover_str);
        } else if (Util.stringIsNull(mName)) {
            Util.toastMessage(DiyUploadActivity.this, R.string.jm_please_complete_title_str);
        } else if (Util.stringIsNull(mInfo)) {
            Util.toastMessage(DiyUploadActivity.this, R.string.jm_please_complete_content_str);
        } else {
            // The background step writes the JSON and builds the image list. The UI step resets
            // the counters and starts the upload chain, so a repeated attempt starts from zero.
            new AsyncTask<Void, Void, ArrayList<ImageInfo>>() {
                @Override
                protected void onPreExecute() {
                    // The wait dialog is created on the first attempt only and reused after that.
                    if (mWaitDialog == null) {
                        mWaitDialog = new WaitDialog(DiyUploadActivity.this);
                        mWaitDialog.setCancelable(true);
                        mWaitDialog.setMessage("正在准备");
                    }
                }

                @Override
                protected ArrayList<ImageInfo> doInBackground(Void... params) {
                    setDatas();
                    File file = new File(mSoPath);
                    // The JSON is written to mSoPath so that the zip later built from that path by
                    // startUploadZip holds the fields just set.
                    FileUtil.getIntance().writeFile(file, DiyInfo.getmChapterJson().toString());
                    ArrayList<ImageInfo> imArrayList = new ArrayList<>();
                    JsonDataUtil.getIntance().jsonGetImageInfos(DiyUploadActivity.this, imArrayList, null, 1);
                    return imArrayList;
                }

                @Override
                protected void onPostExecute(ArrayList<ImageInfo> result) {
                    Util.closeDialog(mWaitDialog);
                    mImageList.clear();
                    mImageList = result;
                    int other = JsonDataUtil.getIntance().jsonIsHadVoiceAndMusic(DiyUploadActivity.this);
                    mImageMax = mImageList.size();
                    // For example, 3 images with other = 2 gives mAllMax = 3 + 1 + 2 = 6.
                    mAllMax = mImageMax + 1 + other; // 图片 + 压缩包 + 声音和音乐
                    // mVoiceNum is not reset here; startUploadVoice resets it when voices exist.
                    mAllNum = 0;
                    mImageNum = 0;
                    mIsUploadVoice = false;
                    mIsUploadMusic = false;
                    uploadChapter(); // 开始上传DIY作品
                }
            }.execute();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks that Util.isFastDoubleClick reports as too quick are ignored.
        if (!Util.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.back_view:
                    onBackPressed();
                    break;
                case R.id.choosecover_img: // 选择封面图
                    // The chosen cover comes back in onActivityResult with REQUEST_CODE.
                    startActivityForResult(new Intent(this, DiyChooseCoverActivity.class), REQUEST_CODE);
                    Util.openActivity(mIntance);
                    break;
                case R.id.who_view:
                    chooseIsShow();
                    break;
                case R.id.upload_btn:
                    // Upload starts only when the user is logged in; otherwise a login dialog
                    // opens and the button must be pressed again.
                    if (Util.isAlreadyLogin(DiyUploadActivity.this)) {
                        saveDatas(); // 修改或上传更新
                    } else {
                        new LoginDialog(DiyUploadActivity.this); // 登录对话框
                    }
                    break;
            }
        }
    }

    /**
     * 开始上传作品
     */
    private void uploadChapter() {
        // A new dialog is created for each attempt; its cancel listener is this activity, whose
        // onCancel does nothing.
        mUploadDialog = new UploadDialog(DiyUploadActivity.this);
        mUploadDialog.setOnCancelListener(this);
        mUploadDialog.setMessage(R.string.jm_upload_album_str);
        // The thread answers through queryDynamicApis, which begins the image stage.
        new QueryDynamicApisThread(this, DiyUploadActivity.this, mUploadDialog).start();
    }

    /**
     * Each call flips between private (mIsPublic 0, green check) and public (mIsPublic 1,
     * unchecked); mIsShow records which of the two the next call will choose.
     */
    private void chooseIsShow() {
        if (mIsShow) {
            mWho_Text.setText(R.string.jm_can_myself_see_str);
            mWho_Img.setBackgroundResource(R.mipmap.ic_true_green);
            mIsPublic = 0;
            mIsShow = false;
        } else {
            mWho_Text.setText(R.string.jm_can_all_person_see_str);
            mWho_Img.setBackgroundResource(R.mipmap.ic_check_no);
            mIsPublic = 1;
            mIsShow = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; cancelled picks leave the cover unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE) {
                String md5 = data.getStringExtra("MD5");
                // The cover is reloaded only when the returned MD5 differs from the current one.
                if (mCoverImg == null || !mCoverImg.equals(md5)) { // 图片路径不相等的情况下，重新设置图片路径
                    mCoverImg = md5;
                    loadImage(md5);
                }
            } else if (requestCode == 32973) { // 微博授权回调
                // The result is forwarded unchanged as a local broadcast for any receiver
                // registered for this action.
                Intent mIntent = new Intent("action.weiboCallback");
                mIntent.putExtra("requestCode", requestCode);
                mIntent.putExtra("resultCode", resultCode);
                mIntent.putExtra("data", data);
                LocalBroadcastManager.getInstance(this).sendBroadcast(mIntent);
            }
        }
    }

    /**
     * 加载图片
     *
     * @param fileName 封面图片文件名
     */
    private void loadImage(final String fileName) {
        // When the loader returns a bitmap, it is shown at once. When it returns null, a
        // placeholder is shown, and the callback sets the bitmap if one arrives later.
        Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(DiyInfo.getmImgPath(this) + fileName, mPoint, mOptions,
                new NativeImageLoader.NativeImageCallBack() {
                    @Override
                    public void onImageLoader(Bitmap bitmap, String path) {
                        final ImageView imageView = mChooseCover_Img;
                        if (bitmap != null && imageView != null) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
        if (bitmap != null) {
            mChooseCover_Img.setImageBitmap(bitmap);
        } else {
            mChooseCover_Img.setImageResource(R.mipmap.ic_image_before_loading);
        }
    }

    /**
     * 输入框监听
     */
    TextWatcher mWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { // EditText输入框中文字改变
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { // EditText输入框之前监听
        }

        @Override
        public void afterTextChanged(Editable s) { // EditText输入框之后监听
            // Keeps the hint visible exactly while the introduction is empty.
            if (mContent_Edit.getText().length() == 0) {
                mHint_Text.setVisibility(View.VISIBLE);
            } else {
                mHint_Text.setVisibility(View.GONE);
            }
            // File.separator serves as the slash here; for example, 12 characters shows "12/100".
            // No limit is enforced in this method.
            mContentCount_Text.setText(mContent_Edit.getText().length() + File.separator + "100");
        }
    };

    @Override
    public void onBackPressed() {
        // The soft keyboard is hidden before the activity closes.
        Util.hideSoftInputView2(DiyUploadActivity.this);
        Util.closeActivity(DiyUploadActivity.this);
    }

    @Override
    public void queryDynamicApis(DynamicInterInfo dynamicInfo) {
        if (mWaitDialog != null) {
            Util.closeDialog(mWaitDialog);
        }
        this.mDynamicInfo = dynamicInfo;
        // A null result ends the chain here, and the upload dialog is left as it is.
        if (dynamicInfo == null) {// 接口获取失败，线程已提示
            return;
        }
        if (mImageList != null && mImageList.size() > 0) {
            // The image stage starts at index mImageNum, which onPostExecute reset to 0.
            new CheckImageThread(this, this, mUploadDialog, mDynamicInfo, mImageList.get(mImageNum), mLoginUid).start();
        } else { // 没有图片就上传声音
            startUploadVoice();
        }
    }

    /**
     * 检测音乐是否存在
     *
     * @param exist     音乐是否存在
     * @param musicInfo 音乐信息
     */
    @Override
    public void checkMusicExist(int exist, MusicInfo musicInfo) {
        // An existing track counts as one progress step and goes straight to the zip; a missing
        // one is uploaded first, and musicUploadSuccess counts the step.
        if (exist == 1) { // 已经存在
            setUploadDialog();
            startUploadZip(); // 上传压缩包
        } else { // 不存在就上传音乐
            // The path comes from mMusicInfo, set in startUploadMusic, and not from the parameter.
            musicInfo.mMd5Path = mMusicPath + mMusicInfo.mFileName;
            try {
                musicInfo.mSongName = DiyInfo.getmChapterJson().getString("songname");
                musicInfo.mSingerName = DiyInfo.getmChapterJson().getString("singername");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            new UploadMusicThread(this, this, mUploadDialog, mDynamicInfo, musicInfo, mLoginUid).start();
        }
    }

    /**
     * 音乐上传完毕
     */
    @Override
    public void musicUploadSuccess() {
        setUploadDialog();
        startUploadZip(); // 上传压缩包
    }

    @Override
    public void checkVideoExist(int exist, VideoInfo videoInfo) {

    }

    @Override
    public void videoUploadSuccess() {

    }

    /**
     * 检测图片
     *
     * @param exist     图片是否存在
     * @param imageInfo 图片信息
     */
    @Override
    public void checkImageExist(int exist, ImageInfo imageInfo) {
        // An existing image counts as a step without uploading. For example, with 2 images, index
        // 0 leads to a check of index 1, and index 1, the last, leads to the voice stage. A
        // missing image is uploaded, and imageUploadSuccess then advances the chain in the same
        // way, so each image is counted once.
        if (exist == 1) { // 图片已经存在就上传下一张
            setUploadDialog();
            imageInfo.mIsExist = true;
            if (mImageNum == (mImageMax - 1) && !mIsUploadVoice) { // 当前是最后一张图片
                startUploadVoice(); // 上传声音
            } else {
                mImageNum = mImageNum + 1;
                if (mImageNum < mImageList.size()) { // 避免越界
                    new CheckImageThread(DiyUploadActivity.this, DiyUploadActivity.this, mUploadDialog, mDynamicInfo, mImageList.get(mImageNum), mLoginUid).start();
                }
            }
        } else { // (图片不存在)
            imageInfo.mIsExist = false;
            new UploadImageThread(this, this, mUploadDialog, mDynamicInfo, imageInfo).start();
        }
    }

    /**
     * 上传当前图片成功
     */
    @Override
    public void imageUploadSuccess() {
        setUploadDialog();
        // Same advance rule as the existing-image branch of checkImageExist.
        if (mImageNum == (mImageMax - 1) && !mIsUploadVoice) { // 当前是最后一张图片
            startUploadVoice(); // 上传声音
        } else {
            mImageNum = mImageNum + 1;
            if (mImageNum < mImageList.size()) { // 避免越界
                new CheckImageThread(DiyUploadActivity.this, DiyUploadActivity.this, mUploadDialog, mDynamicInfo, mImageList.get(mImageNum), mLoginUid).start();
            }
        }
    }

    /**
     * 上传文件成功
     *
     * @param chapterInfo 上传后的作品信息
     */
    @Override
    public void zipUploadSuccess(ChapterInfo chapterInfo) {
        // 设置对话框当前进度
        setUploadDialog();
        // 删除该路径下的所有文件夹
        FileUtil.getIntance().deleteFile(DiyInfo.getmAllPath_Dir(this));

        // 删除数据
        ChapterDao.getInstan(this).deleteChapterByChapterId(DiyInfo.getmChapter(this));

        // 关闭对话框
        Util.closeDialog(mUploadDialog);

        // 分享作品给好友
        new ShareDialog(DiyUploadActivity.this, chapterInfo, 2).setTitle(R.string.jm_share_detail_str);
    }

    @Override
    public void checkAttachExist(int exist, AttachInfo attachInfo) {

    }

    @Override
    public void attachUploadSuccess() {

    }

    /**
     * 检测音频是否存在
     *
     * @param exist     音频是否存在
     * @param voiceInfo 音频信息
     */
    @Override
    public void checkVoiceExist(int exist, VoiceInfo voiceInfo) {
        // Same pattern as the images. An existing voice is counted here; a missing voice is
        // uploaded and counted in voiceUploadSuccess.
        if (exist == 1) {
            setUploadDialog();
            if (mVoiceNum == (mVoiceMax - 1) && !mIsUploadMusic) { // 当前是最后一段音频
                startUploadMusic(); // 上传音乐
            } else {
                mVoiceNum = mVoiceNum + 1;
                if (mVoiceNum < mVoiceList.size()) { // 避免越界
                    new CheckVoiceThread(DiyUploadActivity.this, DiyUploadActivity.this, mUploadDialog, mDynamicInfo, mVoiceList.get(mVoiceNum), mLoginUid).start();
                }
            }
        } else {
            new UploadVoiceThread(this, this, mUploadDialog, mDynamicInfo, voiceInfo, mLoginUid).start();
        }
    }

    /**
     * 上传当前音频成功
     */
    @Override
    public void voiceUploadSuccess() {
        setUploadDialog();
        if (mVoiceNum == (mVoiceMax - 1) && !mIsUploadMusic) { // 当前是最后一段音频
            startUploadMusic(); // 上传音乐
        } else {
            mVoiceNum = mVoiceNum + 1;
            if (mVoiceNum < mVoiceList.size()) { // 避免越界
                new CheckVoiceThread(DiyUploadActivity.this, DiyUploadActivity.this, mUploadDialog, mDynamicInfo, mVoiceList.get(mVoiceNum), mLoginUid).start();
            }
        }
    }

    /**
     * 开始上传声音
     */
    private void startUploadVoice() {
        // The flag is set before anything else so the last-image branch cannot re-enter this
        // stage. jsonGetAllVoices fills mVoiceList and returns the count. With zero voices, the
        // chain moves straight to music.
        mIsUploadVoice = true;
        mVoiceList.clear();
        mVoiceMax = JsonDataUtil.getIntance().jsonGetAllVoices(DiyUploadActivity.this, mVoiceList);
        if (mVoiceMax > 0) {
            mVoiceNum = 0;
            new CheckVoiceThread(DiyUploadActivity.this, DiyUploadActivity.this, mUploadDialog, mDynamicInfo, mVoiceList.get(mVoiceNum), mLoginUid).start();
        } else {
            // 上传音乐
            startUploadMusic();
        }
    }

    /**
     * 开始上传音乐
     */
    private void startUploadMusic() {
        // An empty music name goes straight to the zip without a progress step. A missing "music"
        // key throws, and the chain stops without uploading the zip.
        mIsUploadMusic = true;
        try {
            String musicInfo = DiyInfo.getmChapterJson().getString("music"); // 音乐名称
            mMusicInfo = new MusicInfo();
            mMusicInfo.mFileName = musicInfo;
            if (mMusicInfo.mFileName == null || mMusicInfo.mFileName.trim().equals("")) {
                // 上传压缩包
                startUploadZip();
            } else {
                new CheckMusicThread(this, this, mUploadDialog, mDynamicInfo, mMusicInfo, mLoginUid).start();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始上传压缩包
     */
    private void startUploadZip() {
        // Zips the JSON file at mSoPath into diy0.zip in DiyInfo's work directory and records that
        // path in mChapterInfo before the upload; an IOException ends the chain.
        File file = new File(mSoPath);
        String md5path = DiyInfo.getmAllPath_Dir(this) + "diy0.zip";
        try {
            ZipUtil.getIntance();
            ZipUtil.zipFiles(file, new File(md5path));
            mChapterInfo.mMd5Path = md5path;
            new UploadZipThread(this, this, mUploadDialog, mDynamicInfo, mChapterInfo, mLoginUid).start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传对话框设置进度
     */
    private synchronized void setUploadDialog() {
        // Synchronized because callbacks may come from worker threads. Integer division truncates;
        // for example, mAllNum 1 of mAllMax 6 shows 16.
        mAllNum++;
        mUploadDialog.setProgress((mAllNum * 100) / mAllMax);
    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }
}

/*
 * Lets the user finish a DIY album whose data lives in DiyInfo's shared chapter JSON. The user can
 * set its cover, music, title, description and public flag, preview it, save it as a draft, or
 * upload it. setDatas writes the form values back into that JSON and rebuilds mChapterInfo, and
 * the JSON text is then written to the file at mS0. Upload is a chain of worker threads that are
 * given this activity and report back through its callback methods: first the API lookup, then the
 * images from the last index down, then music, then a zip of the chapter file or a group work
 * submit. Each finished step bumps a shared counter that drives the upload dialog's percentage,
 * and mType, set from whether groupid is zero, picks the group or the single branch.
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
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.user.UserMsgEditActivity;
import com.norrorix.mv.store.bean.AttachInfo;
import com.norrorix.mv.store.bean.ChapterInfo;
import com.norrorix.mv.store.bean.DiyInfo;
import com.norrorix.mv.store.bean.DynamicInterInfo;
import com.norrorix.mv.store.bean.ImageInfo;
import com.norrorix.mv.store.bean.MusicInfo;
import com.norrorix.mv.store.bean.VideoInfo;
import com.norrorix.mv.store.bean.VoiceInfo;
import com.norrorix.mv.store.db.ChapterDao;
import com.norrorix.mv.store.dialog.NormalDialog;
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
import com.norrorix.mv.store.utils.filter.NoValueFilter;
import com.norrorix.mv.store.utils.filter.OneIntFilter;
import com.norrorix.mv.store.utils.json.JsonDataUtil;
import com.norrorix.mv.store.utils.thread.QueryDynamicApisThread;
import com.norrorix.mv.store.utils.thread.display.CheckVersionThread;
import com.norrorix.mv.store.utils.thread.diy.CheckImageThread;
import com.norrorix.mv.store.utils.thread.diy.CheckMusicThread;
import com.norrorix.mv.store.utils.thread.diy.UploadGroupFastWorkThread;
import com.norrorix.mv.store.utils.thread.diy.UploadGroupUserImgThread;
import com.norrorix.mv.store.utils.thread.diy.UploadGroupWorkThread;
import com.norrorix.mv.store.utils.thread.diy.UploadImageThread;
import com.norrorix.mv.store.utils.thread.diy.UploadMusicThread;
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
 * Implements the listener interfaces so the upload threads can call back into this same instance,
 * which keeps all upload progress in its fields.
 */
public class DiyUploadFastActivity extends Activity implements View.OnClickListener,
        DialogInterface.OnCancelListener, QueryDynamicApisThread.DynamicApisCustomFilter, DiyCustomFilter,
        OneIntFilter, NoValueFilter {

    /**
     * Copy of the chapter JSON that is handed to ChapterDao when a draft is saved.
     */
    private JSONObject mJsonSo = null;

    private LinearLayout mCover_View, mMusic_View, mName_View, mContent_View,
            mOpen_View, mDisOpen_View;
    private TextView mTitle_Text, mOperate_Text, mMusic_Text, mName_Text,
            mContent_Text;
    private Button mUpload_Btn, previewBtn;
    private ImageView mCover_Img, mOpen_Img, mDisOpen_Img;
    private RelativeLayout mBack_View, mOperate_View;

    private ChapterInfo mChapterInfo;
    /**
     * Set to the current instance in getIntentData; being static, it points at the last created
     * instance until another one replaces it.
     */
    public static DiyUploadFastActivity mIntance;
    /**
     * Images to upload, filled from the chapter JSON in saveDatas and walked from the last index
     * down to zero.
     */
    private ArrayList<ImageInfo> mImageList = new ArrayList<ImageInfo>();
    private DynamicInterInfo mDynamicInfo;
    private MusicInfo mMusicInfo = new MusicInfo();
    private int mLoginUid, mType;
    /**
     * Target size for the cover thumbnail, set to 50 dp by 50 dp in getIntentData.
     */
    private Point mPoint = new Point(0, 0);
    private DisplayImageOptions mOptions;
    /**
     * mS0 is the chapter file written before preview, draft and upload; mS1 is a second file
     * deleted when a draft is saved; mMusicPath is the local music folder that is put in front of
     * a music file name before uploading it.
     */
    private String mCoverImg = "", mName = "", mContent = "", mS0 = "",
            mS1 = "", mMusicPath = "";
    /**
     * Set once music handling starts, so image callbacks that reach index zero don't start it a
     * second time.
     */
    private boolean mIsUploadMusic = false;
    private String mComicInfo;

    /**
     * Request codes for startActivityForResult; Label_CODE is only used as the default work type.
     */
    private final int Title_CODE = 0, Content_CODE = 1, CoverImg_CODE = 2,
            Label_CODE = 3;

    /**
     * mIsPublic is 1 for public and 0 for private. mImageNum is the index of the image being
     * handled. mAllNum counts finished upload steps and mAllMax is their total, and together they
     * give the progress percentage.
     */
    private int mSelectedId = Label_CODE, mIsPublic = 1, mImageNum = 0,
            mAllNum = 0, mImageMax, mAllMax;

    /**
     * Group id from the chapter JSON; zero selects the single upload branch.
     */
    private int mGroupId;
    /**
     * Work id received in oneIntFilter and passed on to the group image and group work uploads.
     */
    private int mWorkId;
    /**
     * Read from shared preferences with a default of 3; the value 2 switches the button label to
     * update and turns local preview off.
     */
    private int mWhichInto;
    /**
     * Progress dialog shared by every upload thread of one run; it is rebuilt in uploadChapter.
     */
    private UploadDialog mUploadDialog;
    private WaitDialog mWaitDialog;

    public static DiyUploadFastActivity getIntance() {
        return mIntance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_diy_upload_fast);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Order matters: the data must be read before showUI uses it, the listeners need the views
        // from initUI, and showUI needs both the data and the views.
        getIntentData();
        initUI();
        addEventListener();
        showUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the page start to the analytics SDK; the matching onPause call reports its end.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onBackPressed() {
        Util.closeActivity(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the form and the chapter state so the screen can be rebuilt if the activity is
        // recreated.
        outState.putSerializable("chapterInfo", mChapterInfo);
        outState.putSerializable("musicInfo", mMusicInfo);
        outState.putString("coverImg", mCoverImg);
        outState.putString("mTitle", mName);
        outState.putString("content", mContent);
        // The key "type" holds the public flag, while "mtype" below holds the group mode.
        outState.putInt("type", mIsPublic);
        outState.putInt("groupid", mGroupId);
        outState.putInt("worktype", mSelectedId);
        outState.putInt("whichinto", mWhichInto);
        outState.putInt("loginuid", mLoginUid);
        outState.putString("comicinfo", mComicInfo);
        outState.putInt("mtype", mType);
        // The shared chapter JSON is stored as text so it can be put back into DiyInfo on restore.
        outState.putString("chapter", DiyInfo.getmChapterJson().toString());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mChapterInfo = (ChapterInfo) savedInstanceState
                .getSerializable("chapterInfo");
        mMusicInfo = (MusicInfo) savedInstanceState
                .getSerializable("musicInfo");
        mCoverImg = savedInstanceState.getString("coverImg");
        mName = savedInstanceState.getString("mTitle");
        mContent = savedInstanceState.getString("content");
        mIsPublic = savedInstanceState.getInt("type");
        mGroupId = savedInstanceState.getInt("groupid");
        mSelectedId = savedInstanceState.getInt("worktype");
        mWhichInto = savedInstanceState.getInt("whichinto");
        mLoginUid = savedInstanceState.getInt("loginuid");
        mComicInfo = savedInstanceState.getString("comicinfo");
        mType = savedInstanceState.getInt("mtype");
        String json = savedInstanceState.getString("chapter");
        // A null or empty string leaves DiyInfo's JSON as it is; JSON that fails to parse is
        // printed and also ignored.
        if (json != null && json.length() > 0) {
            try {
                JSONObject jsonb = new JSONObject(json);
                DiyInfo.setmChapterJson(jsonb);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Redraws the form with the restored values.
        showUI();
    }

    private void getIntentData() {
        // Despite its name, this method reads nothing from the Intent; the form is filled from
        // DiyInfo's chapter JSON and from shared preferences.
        mIntance = this;
        mLoginUid = Util.getLoginUserId(this);
        mWhichInto = SharedPreferenceUtil.getIntance().getIntegerData(
                this, "whichinto", 3);
        mPoint.set(Util.dip2px(mIntance, 50), Util.dip2px(mIntance, 50));
        mOptions = ImageLoadUtil.getIntance().initImgOptinos(false, false,
                true, ImageScaleType.IN_SAMPLE_INT, 0);
        JSONObject jsonObject = DiyInfo.getmChapterJson();
        mMusicPath = PathControlUtil.getmMusic_Dir(this);
        // All the fields share one try block, so a missing key stops every assignment after it and
        // leaves those fields at their defaults. For example, a missing songname also skips
        // templateindex and groupid, so mType stays 0.
        try {
            mCoverImg = jsonObject.getString("coverimg");
            mSelectedId = jsonObject.getInt("worktype");
            mName = jsonObject.getString("name").trim();
            mContent = jsonObject.getString("info").trim();
            mIsPublic = jsonObject.getInt("public");
            mMusicInfo.mSongName = jsonObject.getString("songname");
            mComicInfo = jsonObject.getString("templateindex");
            mGroupId = jsonObject.getInt("groupid");
            // A groupid of 0 gives mType 0, the single upload; any other value gives mType 1, the
            // group branch.
            mType = mGroupId == 0 ? 0 : 1;
        } catch (JSONException e) {
            Log.e("eeeee", e.toString());
        }
    }

    private void initUI() {
        mBack_View = (RelativeLayout) findViewById(R.id.back_view);
        mOperate_View = (RelativeLayout) findViewById(R.id.operate_view);
        mOperate_View.setVisibility(View.VISIBLE);
        mCover_View = (LinearLayout) findViewById(R.id.cover_view);
        mMusic_View = (LinearLayout) findViewById(R.id.music_view);
        mName_View = (LinearLayout) findViewById(R.id.name_view);
        mContent_View = (LinearLayout) findViewById(R.id.content_view);
        mOpen_View = (LinearLayout) findViewById(R.id.open_view);
        mDisOpen_View = (LinearLayout) findViewById(R.id.disopen_view);
        mTitle_Text = (TextView) findViewById(R.id.title_text);
        mOperate_Text = (TextView) findViewById(R.id.operate_text);
        mMusic_Text = (TextView) findViewById(R.id.music_text);
        mName_Text = (TextView) findViewById(R.id.name_text);
        mContent_Text = (TextView) findViewById(R.id.content_text);
        mTitle_Text.setText(R.string.jm_upload_album_str);
        mOperate_Text.setText(R.string.jm_save_str);
        mCover_Img = (ImageView) findViewById(R.id.cover_img);
        mOpen_Img = (ImageView) findViewById(R.id.open_img);
        mDisOpen_Img = (ImageView) findViewById(R.id.disopen_img);
        mUpload_Btn = (Button) findViewById(R.id.upload_btn);
        previewBtn = (Button) findViewById(R.id.previewbtn);
    }

    private void addEventListener() {
        mBack_View.setOnClickListener(this);
        mOperate_View.setOnClickListener(this);
        mMusic_View.setOnClickListener(this);
        mCover_View.setOnClickListener(this);
        mName_View.setOnClickListener(this);
        mContent_View.setOnClickListener(this);
        mOpen_View.setOnClickListener(this);
        mDisOpen_View.setOnClickListener(this);
        mUpload_Btn.setOnClickListener(this);
        previewBtn.setOnClickListener(this);
    }

    private void showUI() {
        // Each field is drawn only when it has a value, so empty fields keep the layout's own
        // text.
        if ((mCoverImg != null) && (mCoverImg.trim().length() > 0)) {
            loadImage(mCoverImg);
        }
        if (!Util.isEmptyString(mContent)) {
            mContent_Text.setText(mContent);
        }
        if (!Util.isEmptyString(mName)) {
            mName_Text.setText(mName);
        }
        if (!Util.isEmptyString(mMusicInfo.mSongName)) {
            mMusic_Text.setText(mMusicInfo.mSongName);
        }
        // Besides updating the check marks, this also stores the flag in mIsPublic.
        selectOpens(mIsPublic);
        mUpload_Btn.setText(mWhichInto == 2 ? R.string.jm_update_album_str
                : R.string.jm_upload_album_str);
    }

    @Override
    public void onClick(View v) {
        // A click that comes too soon after the previous one is dropped.
        if (Util.isFastDoubleClick()) {

        } else {
            switch (v.getId()) {
                case R.id.music_view: // 跳转至选择音乐界面
                    startActivity(new Intent(mIntance,
                            BackGroundMusicActivity.class));
                    Util.openActivity(mIntance);
                    break;
                case R.id.back_view:
                    onBackPressed();
                    break;
                case R.id.cover_view:
                    Intent intent = new Intent(this, DiyChooseCoverActivity.class);
                    startActivityForResult(intent, CoverImg_CODE);
                    Util.openActivity(mIntance);
                    break;
                case R.id.name_view:
                    Intent intent2 = new Intent(mIntance, UserMsgEditActivity.class);
                    intent2.putExtra("mFromType", 0);
                    intent2.putExtra("Msg", mName);
                    startActivityForResult(intent2, Title_CODE);
                    Util.openActivity(mIntance);
                    break;
                case R.id.content_view:
                    Intent intent1 = new Intent(mIntance, UserMsgEditActivity.class);
                    intent1.putExtra("mFromType", 1);
                    intent1.putExtra("Msg", mContent);
                    startActivityForResult(intent1, Content_CODE);
                    Util.openActivity(mIntance);
                    break;
                case R.id.open_view: // 点击公开
                    selectOpens(1);
                    break;
                case R.id.disopen_view: // 点击不公开
                    selectOpens(0);
                    break;
                case R.id.upload_btn: // 点击上传
                    if (!Util.isAlreadyLogin(DiyUploadFastActivity.this)) {
                        new LoginDialog(DiyUploadFastActivity.this);
                    } else {
                        saveDatas();
                    }
                    break;
                case R.id.operate_view:
                    showDraftsDialog();
                    break;
                case R.id.previewbtn:// 视频预览
                    // Preview writes the current form to the chapter file, then hands a
                    // ChapterInfo carrying preview flags to CheckVersionThread in mode 2.
                    mS0 = DiyInfo.getSoPath(this);
                    setDatas();
                    // setDatas has already copied the name and song from the JSON. These lines
                    // overwrite the title with the form value only when it is non-empty, and
                    // replace the music info with the whole mMusicInfo only when it has a song
                    // name.
                    if (mName != null && !mName.equals("")) {
                        mChapterInfo.mTitle = mName;
                    }
                    if (mMusicInfo != null && mMusicInfo.mSongName != null && !mMusicInfo.mSongName.equals("")) {
                        mChapterInfo.mMusicInfo = mMusicInfo;
                    }
                    mChapterInfo.mDisplayType = 1;
                    mChapterInfo.mUserId = Util.getLoginUserId(this);
                    mChapterInfo.mPlayFlag = 1;

                    // In update mode (whichinto 2) local preview is set to 0; any other value,
                    // such as the default 3, sets it to 1.
                    DiyInfo.setmIslocalPreview(SharedPreferenceUtil
                            .getIntance().getIntegerData(this,
                                    "whichinto", 3) == 2 ? 0
                            : 1);
                    File file = new File(mS0);
                    FileUtil.getIntance().writeFile(file,
                            DiyInfo.getmChapterJson().toString());
                    // This must follow the write above, because checkForPreview reads the file
                    // back and rewrites it with groupid set to 0.
                    if (DiyInfo.getmChapterFrom(this) == 1) {
                        checkForPreview(file);
                    }
                    new CheckVersionThread(this, mChapterInfo,
                            2).start();
                    break;
            }
        }
    }

    /**
     * 预览前将文件中的groupid置为0
     *
     * @param file
     */
    private void checkForPreview(File file) {
        // If the file doesn't hold valid JSON, the exception is printed and the file is left as it
        // was written.
        String str = FileUtil.getIntance().readFile(file);
        try {
            JSONObject jsonb = new JSONObject(str);
            jsonb.put("groupid", 0);
            FileUtil.getIntance().writeFile(file, jsonb.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showDraftsDialog() {
        // Confirming closes the dialog and saves the draft, which also finishes the activity;
        // cancelling only closes the dialog.
        final NormalDialog dialog = new NormalDialog(this);
        dialog.setMessage("是否保存至草稿箱并退出？");
        dialog.setNegativeButton(R.string.jm_cancel_str, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.closeDialog();
            }
        });
        dialog.setPositiveButton(R.string.jm_sure_str, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.closeDialog();
                saveToDrafts();
            }
        });
    }

    private void selectOpens(int which) {
        // 1 marks the public option; any other value marks the private option, and the value is
        // stored exactly as given.
        if (which == 1) {
            mOpen_Img.setBackgroundResource(R.mipmap.ic_true_green);
            mDisOpen_Img.setBackgroundResource(R.mipmap.ic_check_no);
        } else {
            mOpen_Img.setBackgroundResource(R.mipmap.ic_check_no);
            mDisOpen_Img.setBackgroundResource(R.mipmap.ic_true_green);
        }
        mIsPublic = which;
    }

    /**
     * 保存至草稿箱
     */
    private void saveToDrafts() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                // Both paths are read on the main thread before the background work starts.
                mS0 = DiyInfo.getSoPath(mIntance);
                mS1 = DiyInfo.getS1Path(mIntance);
            }

            @Override
            protected Void doInBackground(Void... v) {
                try {
                    // setDatas pushes the form into the chapter JSON, so the file and the database
                    // row below get the current values.
                    setDatas();
                    File file = new File(mS0);
                    File fs1 = new File(mS1);
                    if (fs1.exists()) {
                        fs1.delete();
                    }
                    FileUtil.getIntance().writeFile(file,
                            DiyInfo.getmChapterJson().toString());
                    // ChapterDao is given a new JSONObject parsed from the shared JSON's text.
                    mJsonSo = new JSONObject(DiyInfo.getmChapterJson()
                            .toString());
                    ChapterDao.getInstan(mIntance).insertChapter(mJsonSo,
                            1);
                } catch (JSONException e) {
                    Util.toastMessage(mIntance, e.toString());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void v) {
                Util.toastMessage(mIntance, "保存成功");
                // This also runs when a JSON error was caught in the background, so the activity
                // closes after the toast in both cases.
                DiyInfo.clearmActivityList();
                DiyInfo.clearImageList();
                finish();
            }

        }.execute();
    }

    /**
     * Replaces the chosen music and shows its song name; because it touches a view, it has to run
     * on the main thread.
     */
    public void setMusicMsg(MusicInfo musicInfo) {
        this.mMusicInfo = musicInfo;
        mMusic_Text.setText(mMusicInfo.mSongName);
    }

    private void loadImage(String Path) {
        // Path is a file name under DiyInfo's image folder. A bitmap returned at once is shown
        // directly; otherwise a placeholder is shown, and the callback sets the bitmap when it
        // arrives.
        Bitmap b = NativeImageLoader.getInstance().loadNativeImage(
                DiyInfo.getmImgPath(this) + Path, mPoint, mOptions,
                new NativeImageLoader.NativeImageCallBack() {
                    @Override
                    public void onImageLoader(Bitmap bitmap, String path) {
                        ImageView imageByPath = mCover_Img;
                        if (bitmap != null && imageByPath != null) {
                            imageByPath.setImageBitmap(bitmap);
                        }
                    }
                });
        if (b != null) {
            mCover_Img.setImageBitmap(b);
        } else {
            mCover_Img.setImageResource(R.mipmap.ic_image_before_loading);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, so the fields keep their old values.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Title_CODE:
                    mName = data.getStringExtra("Msg");
                    mName_Text.setText(mName);
                    break;
                case Content_CODE:
                    mContent = data.getStringExtra("Msg");
                    mContent_Text.setText(mContent);
                    break;
                case CoverImg_CODE:
                    // The chosen cover comes back under the MD5 key, and it is reloaded only when
                    // it differs from the current cover.
                    String path = data.getStringExtra("MD5");
                    if (mCoverImg == null || !mCoverImg.equals(path)) {
                        mCoverImg = path;
                        loadImage(path);
                    }
                    break;
                case 32973:
                    // This request code is not handled here; the result is passed on unchanged as
                    // a local broadcast with the action action.weiboCallback.
                    Intent mIntent = new Intent("action.weiboCallback");
                    mIntent.putExtra("requestCode", requestCode);
                    mIntent.putExtra("resultCode", resultCode);
                    mIntent.putExtra("data", data);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(
                            mIntent);
                    break;
            }
        }
    }

    private void saveDatas() {
        mS0 = DiyInfo.getSoPath(this);
        // Checks run in the order music, cover, title, and only the first missing one is reported;
        // the upload starts only when all three are set.
        if (Util.stringIsNull(mMusicInfo.mSongName)) {
            Util.toastMessage(this, R.string.jm_choose_music_str);
        } else if (Util.stringIsNull(mCoverImg)) {
            Util.toastMessage(this, R.string.jm_please_choose_cover_str);
        } else if (Util.stringIsNull(mName)) {
            Util.toastMessage(this, R.string.jm_please_complete_title_str);
        } else {
            new AsyncTask<Void, Void, ArrayList<ImageInfo>>() {
                @Override
                protected void onPreExecute() {
                    // The wait dialog is built once and reused on later uploads.
                    if (mWaitDialog == null) {
                        mWaitDialog = new WaitDialog(DiyUploadFastActivity.this);
                        mWaitDialog.setCancelable(true);
                        mWaitDialog.setMessage("正在准备");
                    }
                }

                @Override
                protected ArrayList<ImageInfo> doInBackground(Void... v) {
                    // Writes the current form into the chapter file, then collects the images
                    // listed in the chapter JSON.
                    setDatas();
                    File file = new File(mS0);
                    FileUtil.getIntance().writeFile(file,
                            DiyInfo.getmChapterJson().toString());
                    ArrayList<ImageInfo> imArrayList = new ArrayList<ImageInfo>();
                    JsonDataUtil.getIntance().jsonGetImageInfos(
                            DiyUploadFastActivity.this, imArrayList, null,
                            1);
                    return imArrayList;
                }

                @Override
                protected void onPostExecute(ArrayList<ImageInfo> mIListList) {
                    Util.closeDialog(mWaitDialog);
                    // Empties the previous list before the new one replaces it.
                    mImageList.clear();
                    mImageList = mIListList;
                    mAllNum = 0;
                    // Sets the counters for the upload chain, with images taken from the last
                    // index down. The total is the image count plus one plus the value from
                    // jsonIsHadVoiceAndMusic. For example, 3 images and a value of 1 give mAllMax
                    // 5, so after two steps the dialog shows 2*100/5 = 40. With no images,
                    // mImageNum is -1.
                    mImageNum = mImageList.size() - 1;
                    mIsUploadMusic = false;
                    int mTime = JsonDataUtil.getIntance().jsonIsHadVoiceAndMusic(DiyUploadFastActivity.this);
                    mImageMax = mImageList.size();
                    mAllMax = mImageMax + 1 + mTime;
                    uploadChapter();
                }
            }.execute();
        }
    }

    private void setDatas() {
        // A new ChapterInfo is made on every call, so anything set on the old one, such as the
        // preview flags, is gone.
        mChapterInfo = new ChapterInfo();
        try {
            // The form values go to JsonDataUtil first, and the ChapterInfo is then filled by
            // reading fields back from DiyInfo's chapter JSON.
            JsonDataUtil.getIntance().jsonSetChapterNameAndInfo(this, mCoverImg, mName, mContent, "", mSelectedId, mIsPublic, "");
            JSONObject jsonObject = DiyInfo.getmChapterJson();
            mChapterInfo.mChapterType = 1;
            mChapterInfo.mChapterId = DiyInfo.getmChapter(this);
            mChapterInfo.mTitle = jsonObject.getString("name");
            mChapterInfo.mContent = jsonObject.getString("info");
            mChapterInfo.mMusicInfo.mFileName = jsonObject.getString("music");
            mChapterInfo.mMusicInfo.mSongName = jsonObject.getString("songname");
            mChapterInfo.mMusicInfo.mSingerName = jsonObject.getString("singername");
            mChapterInfo.mHvFlag = jsonObject.getInt("hvflag");
            mChapterInfo.mCoverFileName = jsonObject.getString("coverimg");
            mChapterInfo.mAddress = "";
            mChapterInfo.mIsPublic = mIsPublic;
            mChapterInfo.mType = mSelectedId;
            mChapterInfo.mGroupName = jsonObject.getString("groupname");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void uploadChapter() {
        // A new upload dialog is made for each upload, and the lookup thread reports the API info
        // to queryDynamicApis.
        mUploadDialog = new UploadDialog(this);
        mUploadDialog.setOnCancelListener(this);
        mUploadDialog.setMessage(R.string.jm_upload_album_str);
        new QueryDynamicApisThread(this, this, mUploadDialog).start();
    }

    /**
     * Cancelling the upload dialog runs nothing here, so the threads already started are not
     * stopped by it.
     */
    @Override
    public void onCancel(DialogInterface arg0) {

    }

    @Override
    public void queryDynamicApis(DynamicInterInfo dynamicInfo) {
        // Entry to the upload chain once the API info is known; it is stored for every later
        // thread.
        this.mDynamicInfo = dynamicInfo;
        if (mWaitDialog != null) {
            Util.closeDialog(mWaitDialog);
        }
        if (dynamicInfo == null) {// 接口获取失败，线程已提示
            return;
        }
        // Group mode hands the form fields to UploadGroupFastWorkThread; group images are uploaded
        // from oneIntFilter once a work id is given.
        if (mType == 1) {
            new UploadGroupFastWorkThread(mIntance, this, mUploadDialog, mName,
                    mContent, mChapterInfo.mMusicInfo.mSongName,
                    mChapterInfo.mMusicInfo.mSingerName,
                    mChapterInfo.mMusicInfo.mFileName, mGroupId,
                    mChapterInfo.mHvFlag, mChapterInfo.mIsPublic, mSelectedId,
                    mComicInfo).start();
        } else {
            // Single mode checks the images starting from the last one; with no images it goes
            // straight to music.
            if (mImageList != null && mImageList.size() > 0) {
                new CheckImageThread(this, this, mUploadDialog,
                        this.mDynamicInfo, mImageList.get(mImageNum), mLoginUid)
                        .start();
            } else {
                startUploadMusic();
            }
        }
    }

    private void startUploadMusic() {
        // Set first, so that image callbacks can't start music again.
        mIsUploadMusic = true;
        try {
            String mFileName = DiyInfo.getmChapterJson().getString("music");
            // mMusicInfo is replaced by one that holds only the file name from the JSON's music
            // key; checkMusicExist builds the local path from it.
            mMusicInfo = new MusicInfo();
            mMusicInfo.mFileName = mFileName;
            if ((mMusicInfo.mFileName != null)
                    && (!mMusicInfo.mFileName.trim().equals(""))) {
                new CheckMusicThread(this, this, mUploadDialog, mDynamicInfo,
                        mMusicInfo, mLoginUid).start();
            } else {
                // With no music file the chain skips to the zip step, and no progress step is
                // counted for music.
                startUploadZip();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void startUploadZip() {
        // Single mode zips the chapter file into diy0.zip in DiyInfo's working folder and uploads
        // it; group mode submits the work with the cover and mWorkId instead.
        if (mType == 0) {
            File file = new File(mS0);
            String md5path = DiyInfo.getmAllPath_Dir(this) + "diy0.zip";
            try {
                ZipUtil.getIntance();
                ZipUtil.zipFiles(file, new File(md5path));
                mChapterInfo.mMd5Path = md5path;
                new UploadZipThread(this, this, mUploadDialog, mDynamicInfo,
                        mChapterInfo, mLoginUid).start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            new UploadGroupWorkThread(mIntance, mUploadDialog, this, mCoverImg,
                    mWorkId, 0).start();
        }
    }

    private synchronized void setUploadDialog() {
        // Counts one finished step and shows the integer percent, so step 4 of 5 shows 80. The
        // method is synchronized so that two callbacks can't lose an increment.
        mAllNum++;
        mUploadDialog.setProgress(mAllNum * 100 / mAllMax);
    }

    public void checkMusicExist(int type, MusicInfo musicInfo) {
        // type 1 counts the music step and goes straight to the zip; any other value uploads the
        // music from the local music folder.
        if (type == 1) {
            setUploadDialog();
            startUploadZip();
        } else {
            // The path is built from mMusicInfo's file name, which startUploadMusic set, and the
            // song and singer names are copied from the chapter JSON.
            musicInfo.mMd5Path = mMusicPath + mMusicInfo.mFileName;
            try {
                musicInfo.mSongName = DiyInfo.getmChapterJson().getString("songname");
                musicInfo.mSingerName = DiyInfo.getmChapterJson().getString("singername");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            new UploadMusicThread(this, this, mUploadDialog, mDynamicInfo,
                    musicInfo, mLoginUid).start();
        }
    }

    public void musicUploadSuccess() {
        // Counts the music step and moves on to the zip.
        setUploadDialog();
        startUploadZip();
    }

    /**
     * The video, voice and attachment callbacks do nothing in this activity.
     */
    public void checkVideoExist(int type, VideoInfo videoInfo) {
    }

    public void videoUploadSuccess() {
    }

    public void checkImageExist(int type, ImageInfo imageInfo) {
        // type 1 counts the image as done and marks it as existing; any other value marks it as
        // missing and starts its upload.
        if (type == 1) {
            setUploadDialog();
            imageInfo.mIsExist = true;
            // At index 0 the last image is done, so music starts; otherwise the index drops by one
            // and the next image is checked. With 3 images the order is 2, 1, 0, then music. Once
            // music has started, index 0 drops to -1 and nothing more is started here.
            if (mImageNum == 0 && !mIsUploadMusic) {
                startUploadMusic();
            } else {
                mImageNum--;
                if (mImageNum >= 0) {
                    new CheckImageThread(this, this, mUploadDialog,
                            mDynamicInfo, mImageList.get(mImageNum), mLoginUid)
                            .start();
                }
            }
        } else {
            imageInfo.mIsExist = false;
            new UploadImageThread(this, this, mUploadDialog, mDynamicInfo,
                    imageInfo).start();
        }
    }

    public void imageUploadSuccess() {
        // Same step as the type 1 branch of checkImageExist: count the image, then go to the next
        // image or to music.
        setUploadDialog();
        if (mImageNum == 0 && !mIsUploadMusic) {
            startUploadMusic();
        } else {
            mImageNum--;
            if (mImageNum >= 0) {
                new CheckImageThread(this, this, mUploadDialog, mDynamicInfo,
                        mImageList.get(mImageNum), mLoginUid).start();
            }
        }
    }

    public void checkVoiceExist(int type, VoiceInfo viceInfo) {
    }

    public void voiceUploadSuccess() {
    }

    public void zipUploadSuccess(ChapterInfo chapterInfo) {
        // Final step: counts it, deletes the local working folder and this chapter's draft row,
        // closes the progress dialog, then offers to share the uploaded chapter.
        setUploadDialog();
        FileUtil.getIntance().deleteFile(DiyInfo.getmAllPath_Dir(this));
        ChapterDao.getInstan(this).deleteChapterByChapterId(DiyInfo.getmChapter(this));
        Util.closeDialog(mUploadDialog);
        DiyInfo.clearImageList();
        ShareDialog dialog = new ShareDialog(this, chapterInfo,
                2);
        dialog.setTitle(R.string.jm_share_detail_str);
    }

    public void oneIntFilter(int id) {
        // Stores the work id and starts the group image uploads from the last image; with an empty
        // list, nothing is started here.
        mWorkId = id;
        mImageNum = mImageList.size() - 1;
        if (mImageNum >= 0) {
            new UploadGroupUserImgThread(mIntance, this, mUploadDialog,
                    mImageList.get(mImageNum), mGroupId, mWorkId).start();
        }
    }

    public void noValueFilter() {
        // Counts one group image, then uploads the next one down, or starts music once index 0 is
        // done; unlike the single-mode loop, it does not check mIsUploadMusic.
        setUploadDialog();
        if (mImageNum == 0) {
            startUploadMusic();
        } else {
            mImageNum--;
            if (mImageNum >= 0) {
                new UploadGroupUserImgThread(mIntance, this, mUploadDialog,
                        mImageList.get(mImageNum), mGroupId, mWorkId).start();
            }
        }
    }

    /**
     * Attachment callbacks are left empty as well.
     */
    public void checkAttachExist(int type, AttachInfo attachInfo) {
    }

    public void attachUploadSuccess() {
    }

}

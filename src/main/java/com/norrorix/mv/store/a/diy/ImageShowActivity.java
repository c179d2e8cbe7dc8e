/*
 * Lets the user pick photos through an embedded ImageShowFragment, crops them on a background
 * thread, and hands the results to the screen chosen by the switch type stored in DiyInfo.
 * onCreate reads the switch type, the browse directory and the output directory, builds the
 * header, and adds the fragment. The confirm button reads either the shared DiyInfo image list
 * (types below 90) or the fragment's single selected image (90 and above). After cropping, most
 * types call methods on other live activities through their static getIntance accessors. Types 1,
 * 2, 3, 6 and 14 first request a template list and build chapter JSON in DiyInfo.
 */
package com.norrorix.mv.store.a.diy;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.user.UserPublishMessageActivity;
import com.norrorix.mv.store.a.user.UserSpeechActivity;
import com.norrorix.mv.store.bean.DiyInfo;
import com.norrorix.mv.store.bean.ImageInfo;
import com.norrorix.mv.store.bean.TemplateInfo;
import com.norrorix.mv.store.dialog.WaitDialog;
import com.norrorix.mv.store.fragment.diy.ImageShowFragment;
import com.norrorix.mv.store.utils.PathControlUtil;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.cache.NativeImageLoader;
import com.norrorix.mv.store.utils.diy.ImageUtil;
import com.norrorix.mv.store.utils.file.FileUtil;
import com.norrorix.mv.store.utils.filter.TwoIntFilter;
import com.norrorix.mv.store.utils.json.JsonDataUtil;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements TwoIntFilter so it can be notified through twoIntFilter, which only redraws the
 * counter title.
 */
public class ImageShowActivity extends FragmentActivity implements
        View.OnClickListener, TwoIntFilter {
    /**
     * Created in clipImages.onPreExecute and closed by onPostExecute, repetitionAction or the
     * template callback's onAfter; on some paths Util.closeDialog is called on it more than once.
     */
    private WaitDialog mWaitDialog;
    /** 模板接口使用 **/
    private String mTAG = ImageShowActivity.class.getSimpleName()
            + System.currentTimeMillis();
    /** 界面标题 **/
    private TextView mTitle_Text;
    /** 完成按钮 **/
    private TextView mOperate_Text;
    /** 返回键 **/
    private RelativeLayout mBack_View, mOperate_View;
    /** 选择的图片集合 **/
    private ArrayList<ImageInfo> mImageList = new ArrayList<ImageInfo>();
    /** 所有模板的信息 **/
    private ArrayList<TemplateInfo> mCategoryInfos = new ArrayList<TemplateInfo>();
    /** 单张图片 **/
    private ImageInfo mImageInfo;
    /**
     * Set either by setTabSelection when it creates the fragment or by onRestoreInstanceState;
     * onClick reads its mImageInfo for switch types 90 and above.
     */
    public ImageShowFragment mFragment;
    /**
     * Assigned only through setHandler; onRestart sends message 1 to it.
     */
    private Handler mHandler;
    /**
     * Always ends with a separator after getIntentData, and is passed to the fragment as its
     * "dirPath" argument.
     */
    private String mDirPath = "";
    /**
     * Read once from DiyInfo in getIntentData and never changed here. It chooses the title, the
     * confirm branch (below 90 or not), the output directory and the routing after cropping.
     */
    private int mSwitchType;
    /**
     * Set in getIntentData and cleared in onDestroy. It is also passed as the Context to the
     * DiyInfo lookups inside callbacks.
     */
    public static ImageShowActivity mIntance;

    public static ImageShowActivity getIntance() {
        return mIntance;
    }

    /**
     * Directory the cropped bitmaps are written to; switch types 10, 11 and 13 use
     * PathControlUtil's dynamic path instead of DiyInfo's image path.
     */
    private String mGroupImagePath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_fragment_with_header);
        // Must run before initUI and setTabSelection, because the title reads mSwitchType and the
        // fragment's argument is mDirPath.
        getIntentData();
        initUI();
        addEventListener();

        // The fragment is added only on a fresh start. After recreation, onRestoreInstanceState
        // looks it up by its container id and calls setTabSelection itself.
        if (savedInstanceState == null) {
            setTabSelection();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session tracking, paired with the onPause call below.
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
        // Trims the shared image loader's memory cache once this picker is gone.
        NativeImageLoader.getInstance().trimMemCache();
        // From here on, other screens calling getIntance get null.
        mIntance = null;
        // Cancels any template request still in flight under this instance's tag, so
        // getTemplateList's callbacks are not delivered to a destroyed activity.
        OkHttpUtils.getInstance().cancelTag(mTAG);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Notifies the handler registered through setHandler each time the activity returns from
        // the stopped state; setHandler must have been called before the first restart.
        mHandler.sendEmptyMessage(1);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A recreated activity starts with mFragment null; without this lookup setTabSelection
        // would add a second fragment instead of showing the restored one.
        mFragment = (ImageShowFragment) getSupportFragmentManager()
                .findFragmentById(R.id.content_view);
        setTabSelection();
    }

    /**
     * 获取intent传过来的值
     */
    private void getIntentData() {
        // Published before anything else so other activities and the later DiyInfo calls can reach
        // this instance.
        mIntance = this;
        mSwitchType = DiyInfo.getmSwitchType(this);
        mDirPath = getIntent().getStringExtra("dirPath");
        // Example: "/sdcard/pics" becomes "/sdcard/pics/", while "/sdcard/pics/" is left
        // unchanged.
        mDirPath = mDirPath.endsWith("/") ? mDirPath : mDirPath + File.separator;
        mGroupImagePath = DiyInfo.getmImgPath(this);
        // Only these three types save into the dynamic path; every other type keeps DiyInfo's
        // image path.
        if (mSwitchType == 10 || mSwitchType == 11 || mSwitchType == 13) {
            mGroupImagePath = PathControlUtil.getmDynamicPath(this);
        }
    }

    /**
     * 初始化UI控件
     */
    private void initUI() {
        mBack_View = (RelativeLayout) findViewById(R.id.back_view);
        mTitle_Text = (TextView) findViewById(R.id.title_text);
        mOperate_View = (RelativeLayout) findViewById(R.id.operate_view);
        mOperate_View.setVisibility(View.VISIBLE);
        mOperate_Text = (TextView) findViewById(R.id.operate_text);
        mOperate_Text.setText(R.string.jm_sure_str);
        // The title is set through the handler, so it is drawn after onCreate returns, on the main
        // thread's message loop.
        mTitleHandler.sendEmptyMessage(1);
    }

    /**
     * Created while the activity is constructed on the main thread, so it handles messages there;
     * any message, whatever its what value, just redraws the title.
     */
    private Handler mTitleHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            shwoTitle();
        }
    };

    /**
     * 为titile赋值
     */
    private void shwoTitle() {
        // The cases form a selected/maximum counter, a plain caption, or a fixed background or
        // replace caption; unlisted types fall to the plain caption.
        switch (mSwitchType) {
            case 4:
            case 5:
                // Shows images already placed plus those chosen now. Example: list size 2, maximum
                // 9, can-add 5 gives 2 + 9 - 5 = 6, so the text reads "… 6/9".
                mTitle_Text.setText(getResources().getString(
                        R.string.jm_choose_photo_str)
                        + " "
                        + (DiyInfo.getmImageList().size()
                                + DiyInfo.getmImgMaxNum() - DiyInfo
                                    .getmImgCanAddNum())
                        + File.separator + DiyInfo.getmImgMaxNum());
                break;
            case 7:
            case 10:
            case 11:
                // Counts only the current list. Example: 3 chosen with maximum 9 reads "… 3/9";
                // the separator serves as the slash.
                mTitle_Text.setText(getResources().getString(
                        R.string.jm_choose_photo_str)
                        + " "
                        + (DiyInfo.getmImageList().size()
                                + File.separator + DiyInfo.getmImgMaxNum()));
                break;
            case 9:
            case 15:
                mTitle_Text.setText(getResources().getString(
                        R.string.jm_choose_photo_str)
                        + " "
                        + (DiyInfo.getmImageList().size()
                                + DiyInfo.getmImgMaxNum() - DiyInfo
                                    .getmImgCanAddNum())
                        + File.separator + DiyInfo.getmImgMaxNum());
                break;
            case 12:
                mTitle_Text.setText(getResources().getString(
                        R.string.jm_choose_photo_str));
                break;
            case 91:
            case 92:
            case 93:
                // Types 91 to 93 pick a single background image, so no counter is shown.
                mTitle_Text.setText(R.string.jm_change_background_str);
                break;
            case 98:
            case 99:
                mTitle_Text.setText(R.string.jm_replace_image_str);
                break;

            default:
                mTitle_Text.setText(getResources().getString(
                        R.string.jm_choose_photo_str));
                break;
        }
    }

    /**
     * 监听点击事件
     */
    private void addEventListener() {
        mBack_View.setOnClickListener(this);
        mOperate_View.setOnClickListener(this);
    }

    /**
     * 添加fragment
     */
    private void setTabSelection() {
        // Adds the fragment on first use or shows the existing one; the same path serves both
        // onCreate and onRestoreInstanceState.
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        if (mFragment == null) {
            mFragment = new ImageShowFragment();
            Bundle bundle = new Bundle();
            bundle.putString("dirPath", mDirPath);
            mFragment.setArguments(bundle);
            // Added to content_view so onRestoreInstanceState can find it again with findFragmentById.
            transaction.add(R.id.content_view, mFragment, mTAG);
        } else {
            transaction.show(mFragment);
        }
        // Allows committing even after state has been saved, at the cost that such a transaction
        // may not be kept across recreation.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        // Taps that Util.isFastDoubleClick treats as a fast repeat are ignored, so the crop task
        // is not started twice.
        if (!Util.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.back_view:// 返回键
                    onBackPressed();
                    break;
                case R.id.operate_view:// 完成
                    // Below 90, the multi-image selection lives in DiyInfo's list; from 90 up, it
                    // is the one image held by the fragment.
                    if (mSwitchType < 90) {// 相册图片添加
                        mImageList = DiyInfo.getmImageList();
                        // An empty selection only shows a toast and keeps the screen open.
                        if (mImageList.size() == 0) {
                            Util.toastMessage(this,
                                    R.string.jm_please_choose_photo_str);
                            return;
                        }
                        clipImages();
                    } else {
                        mImageInfo = mFragment.mImageInfo;
                        if (mImageInfo == null) {
                            Util.toastMessage(this,
                                    R.string.jm_please_choose_photo_str);
                            return;
                        }
                        clipImages();
                    }
                    break;
            }
        }
    }

    /** 裁剪图片 **/
    private void clipImages() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                // The dialog is built here and cannot be cancelled; every completion path closes
                // it through Util.closeDialog.
                mWaitDialog = new WaitDialog(ImageShowActivity.this);// 显示加载框
                mWaitDialog
                        .setMessage(R.string.jm_clip_image_loading_dialog_str);
                mWaitDialog.setCancelable(false);
            };

            protected Void doInBackground(Void... params) {
                // Runs off the UI thread and fills in fields of the same ImageInfo objects that
                // onPostExecute and the other screens read afterwards.
                if (mSwitchType < 90) {
                    for (int i = 0; i < mImageList.size(); i++) {
                        ImageInfo imageInfo = mImageList.get(i);
                        clipSimpleImage(imageInfo);
                    }
                } else {
                    clipSimpleImage(mImageInfo);
                }
                return null;
            };

            protected void onPostExecute(Void result) {
                // Runs on the UI thread once every image is cropped; each case either builds a
                // template request or notifies another screen and then finishes through
                // repetitionAction.
                Util.closeDialog(mWaitDialog);
                switch (mSwitchType) {
                    // These template-based types defer closing this screen to getTemplateList's
                    // onAfter instead of calling repetitionAction.
                    case 1:
                    case 3:// 新建章节：章节名对话框完成前选的图片
                        getTemplateList();
                        break;
                    case 2:
                        getTemplateList();
                        break;
                    case 4:// 为图文编辑添加图片
                        Intent intent = new Intent(ImageShowActivity.this,
                                DiyTextImageEditActivity.class);
                        // fromType 3 is read by DiyTextImageEditActivity.
                        intent.putExtra("fromType", 3);
                        startActivity(intent);
                        repetitionAction();
                        break;
                    case 5:// 为图文编辑添加图片
                        // If the editor is no longer alive, the cropped images are simply not
                        // delivered, and this screen still closes.
                        if (ImageEditActivity.getIntance() != null) {
                            ImageEditActivity.getIntance().addImages();
                        }
                        repetitionAction();
                        break;
                    case 6:
                        getTemplateList();
                        break;
                    case 7:
                        startActivity(new Intent(ImageShowActivity.this,
                                DiyTextImageEditActivity.class));
                        Util.openActivity(ImageShowActivity.this);
                        repetitionAction();
                        break;
                    case 9:
                        // Adds to a live upload screen if there is one; otherwise starts a new one
                        // with mFromType 1. Case 13 differs only by passing mFromType 0.
                        if (DiyUploadImageActivity.getIntance() != null) {
                            DiyUploadImageActivity.getIntance().addPictures(
                                    DiyInfo.getmImageList());
                        } else {
                            Intent intent2 = new Intent(ImageShowActivity.this,
                                    DiyUploadImageActivity.class);
                            intent2.putExtra("mFromType", 1);
                            intent2.putExtra("mImageList",
                                    DiyInfo.getmImageList());
                            startActivity(intent2);
                            Util.openActivity(ImageShowActivity.this);
                        }
                        repetitionAction();
                        break;
                    case 10:
                        if (UserPublishMessageActivity.getmIntance() != null) {
                            UserPublishMessageActivity.getmIntance()
                                    .getImageInfo();
                        }
                        repetitionAction();
                        break;
                    case 11:
                        if (UserSpeechActivity.getIntance() != null) {
                            UserSpeechActivity.getIntance().getImageInfo();
                        }
                        repetitionAction();
                        break;
                    case 13:
                        if (DiyUploadImageActivity.getIntance() != null) {
                            DiyUploadImageActivity.getIntance().addPictures(
                                    DiyInfo.getmImageList());
                        } else {
                            Intent intent2 = new Intent(ImageShowActivity.this,DiyUploadImageActivity.class);
                            intent2.putExtra("mImageList",DiyInfo.getmImageList());
                            intent2.putExtra("mFromType", 0);
                            startActivity(intent2);
                            Util.openActivity(ImageShowActivity.this);
                        }
                        repetitionAction();
                        break;
                    case 14:
                        getTemplateList();
                        break;
                    // Unlike 9 and 13, no upload screen is started when none is alive.
                    case 15:
                        if (DiyUploadImageActivity.getIntance() != null) {
                            DiyUploadImageActivity.getIntance().addPictures(
                                    DiyInfo.getmImageList());
                        }
                        repetitionAction();
                        break;
                    case 91:
                        if (ImageEditActivity.getIntance() != null) {
                            // Passes 2, a single space and the cropped file name to the background
                            // editor; mImageInfo is non-null here because onClick rejected a null
                            // selection.
                            ImageEditActivity.getIntance().changeBgImage(2, " ", mImageInfo.mFileName);
                        }
                        if (BackGroundImageActivity.getIntance() != null) {
                            // Also closes the background picker, so both screens leave together.
                            BackGroundImageActivity.getIntance().finish();
                        }
                        repetitionAction();
                        break;
                    case 92:
                        if (TextEditOneActivity.getIntance() != null) {
                            TextEditOneActivity.getIntance().changeBgImage(2," ", mImageInfo.mFileName);
                        }
                        if (BackGroundImageActivity.getIntance() != null) {
                            BackGroundImageActivity.getIntance().finish();
                        }
                        repetitionAction();
                        break;
                    case 93:
                        if (TextEditTwoActivity.getIntance() != null) {
                            TextEditTwoActivity.getIntance().changeBgImage(2," ", mImageInfo.mFileName);
                        }
                        if (BackGroundImageActivity.getIntance() != null) {
                            BackGroundImageActivity.getIntance().finish();
                        }
                        repetitionAction();
                        break;
                    case 98:// 替换图片
                        if (DiyTextImageEditActivity.getIntance() != null) {
                            // Replaces the image at the index stored in DiyInfo with the newly
                            // saved file.
                            DiyTextImageEditActivity.getIntance().replaceImage(DiyInfo.getmImageIndex(mIntance), mImageInfo.mFileName);
                        }
                        repetitionAction();
                        break;
                    case 99:// 替换图片
                        if (ImageEditActivity.getIntance() != null) {
                            ImageEditActivity.getIntance().replaceImage(DiyInfo.getmImageIndex(mIntance),mImageInfo.mFileName);
                        }
                        repetitionAction();
                        break;
                }
            };
        }.execute();
    }

    /** 获取模板列表 **/
    public void getTemplateList() {
        HashMap<String, String> map = Util.getMap(this);
        // Sends the chapter type and the image count so the server can return templates for that
        // many images.
        map.put("hvflag", String.valueOf(DiyInfo.getmChapterType(mIntance)));//模板类型
        map.put("imgscount", String.valueOf(DiyInfo.getmImageList().size()));// 图片数量
        // Tagged with mTAG so onDestroy can cancel the request.
        OkHttpUtils.post().url("http://templates.example:8080/app/json/queryrandtemplatealloc1").params(map).tag(mTAG)
                .build().execute(new StringCallback() {
                    // Set by onError or a JSON failure in onResponse; onAfter then only closes the
                    // dialog and leaves the screen open.
                    private boolean mFailed = false;

                    @Override
                    public void onBefore(Request request) {

                    }

                    @Override
                    public void onAfter() {
                        Util.closeDialog(mWaitDialog);
                        if (mFailed) {
                            return;
                        }
                        // The first-create flag decides between starting a new chapter and
                        // extending the one already held in DiyInfo.
                        final boolean mIsFirstCreate = DiyInfo.getmIsFirstCreate(ImageShowActivity.this);
                        Intent intent = new Intent();
                        if (mIsFirstCreate) {//开始创建
                            JSONObject jsonSo = JsonDataUtil.getIntance().jsonCreateSoObject(
                                            DiyInfo.getmChapterType(ImageShowActivity.this),"", 3, 0, 0, "","");
                            // Builds a chapter with a single group from the parsed templates,
                            // selects group 0, and clears the flag so the next pass extends this
                            // chapter.
                            DiyInfo.setmChapterJson(JsonDataUtil.getIntance().jsonCreateGroupObject(1,
                                            mCategoryInfos, null, jsonSo));
                            DiyInfo.setmGroupIndex(ImageShowActivity.this, 0);
                            DiyInfo.setmIsFirstCreate(ImageShowActivity.this,false);
                            //清除上次创建数据
                            mCategoryInfos.clear();
                            DiyInfo.getmImageList().clear();
                            intent.setClass(ImageShowActivity.this,
                                    GroupMainActivity.class);
                        } else {//非首次创建
                            switch (mSwitchType) {
                                case 2:
                                    DiyInfo.setmChapterJson(JsonDataUtil.getIntance().jsonCreateGroupObject(1,mCategoryInfos, null, DiyInfo.getmChapterJson()));
                                    // Selects the group just appended. Example: three groups after
                                    // the append gives index 2.
                                    DiyInfo.setmGroupIndex(ImageShowActivity.this,JsonDataUtil.getIntance().jsonGetGroupNum(DiyInfo.getmChapterJson()) - 1);
                                    mCategoryInfos.clear();
                                    DiyInfo.getmImageList().clear();
                                    intent.setClass(ImageShowActivity.this,GroupMainActivity.class);
                                    DiyInfo.setmSceneIndex(ImageShowActivity.this,0);
                                    // Type 2 refreshes the existing GroupMainActivity and, by the
                                    // check below, starts no new one.
                                    GroupMainActivity.getIntance().refreshRecyclerView();
                                    break;
                                case 6:
                                    // 为scene添加数据
                                    JSONArray jsonArrays = JsonDataUtil.getIntance().jsonCreateSenceArrayObject(mCategoryInfos);
                                    JsonDataUtil.getIntance()
                                            .jsonAddSenceArray(ImageShowActivity.this, jsonArrays);
                                    mCategoryInfos.clear();
                                    DiyInfo.getmImageList().clear();
                                    DiyInfo.setmSceneIndex(ImageShowActivity.this,0);
                                    intent.setClass(ImageShowActivity.this,GroupMainActivity.class);
                                    break;
                                case 14:
                                    // 为scene添加数据
                                    JSONArray jsonArray = JsonDataUtil.getIntance().jsonCreateSenceArrayObject(mCategoryInfos);
                                    JsonDataUtil.getIntance()
                                            .jsonAddSenceArray(ImageShowActivity.this, jsonArray);
                                    mCategoryInfos.clear();
                                    DiyInfo.getmImageList().clear();
                                    // Type 14 also appends scenes but only refreshes the existing
                                    // list and starts nothing.
                                    GroupMainActivity.getIntance().refreshRecyclerView();
                                    break;
                                default:
                                    break;
                            }
                        }
                        // Closes the category and chapter-creation screens, if they are alive,
                        // before this one finishes.
                        if (ImageCategoryActivity.getIntance() != null) {
                            ImageCategoryActivity.getIntance().finish();
                        }
                        if (DiyChapterCreateActivity.getIntance() != null) {
                            DiyChapterCreateActivity.getIntance().finish();
                        }
                        // Starts GroupMainActivity only on a first create or for type 6, never for
                        // 2 or 14. Example: type 3 on a later pass reaches the default case, so no
                        // activity is started and the screen just finishes.
                        if (mSwitchType != 14
                                && mSwitchType != 2
                                && (mIsFirstCreate || mSwitchType == 6)) {
                            startActivity(intent);
                            Util.openActivity(ImageShowActivity.this);
                        }
                        Util.closeDialog(mWaitDialog);
                        finish();
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // Marks the failure and shows the exception text as a toast while the
                        // activity is still running.
                        mFailed = true;
                        if (ImageShowActivity.this != null && !ImageShowActivity.this.isFinishing()){
                            Util.toastMessage(ImageShowActivity.this, e.toString());
                        }
                    }

                    @Override
                    public void onResponse(String result) {
                        try {
                            // Expects a top-level object with a "data" array; anything else takes
                            // the catch path below.
                            JSONArray jsonData = new JSONObject(result).getJSONArray("data");
                            // The returned list replaces mCategoryInfos, and onAfter builds the
                            // chapter from it.
                            mCategoryInfos = JsonDataUtil.getIntance().jsonCategoryData(ImageShowActivity.this, jsonData,
                                    mCategoryInfos, DiyInfo.getmImageList());
                        } catch (JSONException e) {
                            // A parse failure is printed and reported, and onAfter then builds
                            // nothing.
                            System.out.println("ImageShowActivity  onResponse"+ e.toString());
                            mFailed = true;
                            if (!ImageShowActivity.this.isFinishing()) {
                                Util.toastMessage(ImageShowActivity.this, e.toString());
                            }
                        }
                    }
                });
    }

    public void getCategoryList() {

    }

    /** 裁剪一张图片 **/
    private void clipSimpleImage(ImageInfo imageInfo) {
        // If clipping returns null, the ImageInfo is left unchanged and the loop moves on to the
        // next image.
        Bitmap bitmap = ImageUtil.getIntance().clipPhoto(imageInfo.mFilePath);
        if (bitmap != null) {
            imageInfo.mFileName = FileUtil.getIntance().saveBitmapToLocal(
                    bitmap, mGroupImagePath, "", 1);
            // Plain concatenation, so mGroupImagePath must end with a separator to form a valid
            // path.
            imageInfo.mMd5Path = mGroupImagePath + imageInfo.mFileName;
            imageInfo.mScreenHigh = bitmap.getHeight();
            imageInfo.mScreenWidth = bitmap.getWidth();
            // Frees the pixel memory only after the file has been written and the size copied into
            // the ImageInfo.
            bitmap.recycle();
        }
    }

    /**
     * 重复操作
     */
    public void repetitionAction() {
        // Shared exit for the non-template cases: closes the dialog, the category screen if alive,
        // and this activity.
        Util.closeDialog(mWaitDialog);
        if (ImageCategoryActivity.getIntance() != null) {
            ImageCategoryActivity.getIntance().finish();
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back goes through Util.closeActivity instead of the default handling.
        Util.closeActivity(this);
    }

    public void setHandler(Handler handler) {
        // Stores the handler that onRestart notifies; it must be set before the activity first
        // restarts.
        mHandler = handler;
    }

    @Override
    public void twoIntFilter(int type, int imageSize) {
        // Type 1 leaves the title as it is; imageSize is not used here.
        if (type != 1) {
            shwoTitle();
        }
    }
}

package com.norrorix.mv.store.a.diy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.user.ChapterImageDetailsActivity;
import com.norrorix.mv.store.adapter.diy.UploadImageAdapter;
import com.norrorix.mv.store.bean.AttachInfo;
import com.norrorix.mv.store.bean.ChapterInfo;
import com.norrorix.mv.store.bean.DiyInfo;
import com.norrorix.mv.store.bean.ImageInfo;
import com.norrorix.mv.store.bean.MusicInfo;
import com.norrorix.mv.store.bean.VideoInfo;
import com.norrorix.mv.store.bean.VoiceInfo;
import com.norrorix.mv.store.dialog.NormalDialog;
import com.norrorix.mv.store.dialog.diy.UploadDialog;
import com.norrorix.mv.store.dialog.user.AddImagesDialog;
import com.norrorix.mv.store.utils.SharedPreferenceUtil;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.customfilter.DiyCustomFilter;
import com.norrorix.mv.store.utils.file.FileUtil;
import com.norrorix.mv.store.utils.filter.NoValueFilter;
import com.norrorix.mv.store.utils.filter.OneIntFilter;
import com.norrorix.mv.store.utils.filter.OneIntOneStringFilter;
import com.norrorix.mv.store.utils.recyclerview.RecyclerScrollListener;
import com.norrorix.mv.store.utils.recyclerview.RecyclerViewAdapter;
import com.norrorix.mv.store.utils.recyclerview.RecyclerViewUtils;
import com.norrorix.mv.store.utils.thread.diy.CheckGroupImgThread;
import com.norrorix.mv.store.utils.thread.diy.UploadGroupUserImgThread;
import com.norrorix.mv.store.utils.thread.diy.UploadGroupWorkThread;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

/**
 * 描述：制作进入上传图片列表
 */
public class DiyUploadImageActivity extends Activity implements View.OnClickListener,
        RecyclerScrollListener.ScrollCustomFilter, NoValueFilter, OneIntFilter, DiyCustomFilter, OneIntOneStringFilter {

    private LayoutInflater mInflater;
    private ChapterInfo mChapterInfo = new ChapterInfo();// 作品对象
    private RecyclerViewAdapter mAdapter;// 列表适配器
    private GridLayoutManager mManager;// 列表管理

    private ImageView mAdd_Img;// 加号按钮
    public RelativeLayout.LayoutParams mParams;
    private int mScreenWidth;// 屏幕宽度的三分之一

    private TextView mTitle_Text;// 标题
    private TextView mOperate_Text;// 进一步操作
    private RelativeLayout mOperate_View;// 进一步操作布局

    private RecyclerView mRecycler_View;// 列表
    private View mFooter_View;// 列表的表尾

    private RelativeLayout mBack_View;// 返回布局

    private int mFromType;// 来源类型，0：继续制作
    private ArrayList<String> mImageStr = new ArrayList<String>();
    private ArrayList<ImageInfo> mImageList = new ArrayList<ImageInfo>();
    private UploadDialog mUploadDialog;
    private int mWorkId;// 作品id
    private int mGroupId;// 组id
    public static DiyUploadImageActivity mIntance;
    private int mCurrentIndex = 0;
    private int mMaxCount;
    private int mExistNum = 0;
    private boolean mIsOk = false;

    public static DiyUploadImageActivity getIntance() {
        return mIntance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_normal_recyclerview_with_header);
        getIntentData();// 获取传入数据
        initUI();// 初始化界面
        addEventListener();// 各种点击事件监听
        showUI();// 显示界面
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

    /**
     * 获取传入数据
     */
    @SuppressWarnings("unchecked")
    private void getIntentData() {
        // The static instance is set first so that later steps and other screens reach this
        // activity through getIntance.
        mIntance = this;
        DiyInfo.addmActivity(this);
        mInflater = LayoutInflater.from(this);
        mImageList = (ArrayList<ImageInfo>)getIntent().getSerializableExtra("mImageList");
        mHandlerI.sendEmptyMessage(1);
        // Holds one third of the screen width, so cells fill the 3-column grid as squares.
        // Example: 1080 px gives 360 x 360.
        mScreenWidth = Util.getScreenWidth(this) / 3;// 屏幕宽度的三分之一
        mParams = new RelativeLayout.LayoutParams(
                mScreenWidth, mScreenWidth);// 控件显示的布局参数，宽高相同
        mFromType = getIntent().getIntExtra("mFromType", 0);// 来源类型，默认0
        DiyInfo.setmIsFirstCreate(mIntance, false);
        // Work and group ids stay 0 unless the chapter details screen is still alive.
        if (ChapterImageDetailsActivity.getIntance() != null) {
            mChapterInfo = ChapterImageDetailsActivity.getIntance().getChapterInfo();// 获取作品对象
            mWorkId = mChapterInfo.mChapterId;
            mGroupId = mChapterInfo.mGroupId;
        }
        if (mFromType != 0) {
            DiyInfo.addmActivity(this);
        }
    }

    /**
     * 初始化界面
     */
    private void initUI() {
        mBack_View = (RelativeLayout)findViewById(R.id.back_view);// 返回布局
        mTitle_Text = (TextView)findViewById(R.id.title_text);// 标题
        mOperate_View = (RelativeLayout)findViewById(R.id.operate_view);// 进一步操作布局
        mOperate_Text = (TextView)findViewById(R.id.operate_text);// 进一步操作
        mOperate_View.setVisibility(View.VISIBLE);
        if (mFromType == 0) {
            mTitle_Text.setText(R.string.jm_group_continue_made_str);
            mOperate_Text.setText(R.string.jm_upload_str);
        } else {
            mTitle_Text.setText(R.string.jm_edit_content2_str);
            mOperate_Text.setText(R.string.jm_next_str);
        }
        mRecycler_View = (RecyclerView)findViewById(R.id.recycler_view);
        mFooter_View = mInflater.inflate(R.layout.layout_chapter_create_add, null);// 表尾
        mAdd_Img = (ImageView)mFooter_View.findViewById(R.id.addgroup_img);// 加号按钮
        mFooter_View.setLayoutParams(mParams);
    }

    /**
     * 各种点击事件监听
     */
    private void addEventListener() {
        mBack_View.setOnClickListener(this);// 返回
        mOperate_View.setOnClickListener(this);// 进一步操作
        mAdd_Img.setOnClickListener(this);// 加号
        mRecycler_View.addOnScrollListener(new RecyclerScrollListener(this));
    }

    /**
     * 显示界面
     */
    private void showUI() {
        // The shared DiyInfo image list is cleared on every refresh. The adapter holds mImageList
        // itself, so later additions only need notifyDataSetChanged, and the footer is added once.
        DiyInfo.clearImageList();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter = new RecyclerViewAdapter(new UploadImageAdapter(this, mParams, this, mRecycler_View, mImageList));
            mManager = new GridLayoutManager(this, 3);
            mRecycler_View.setLayoutManager(mManager);
            mRecycler_View.setAdapter(mAdapter);
            RecyclerViewUtils.addFooterView(mRecycler_View, mFooter_View);
        }
    }

    // 按钮点击监听
    public void onClick(View v) {
        // Clicks are ignored while mIsOk is false, that is, while mImageStr is being rebuilt.
        // Because mHandlerI is only posted from onCreate, clicks stay ignored until that message
        // has run.
        if (Util.isFastDoubleClick()||!mIsOk) {
            return;
        }
        switch (v.getId()) {
            case R.id.back_view:// 返回
                showCancleDialog();
                break;
            case R.id.operate_view:// 进一步操作
                // Mode 0 uploads directly; other modes pass the list on to the template screen.
                if (mFromType == 0) {
                    uploadPhoto();
                } else {
                    Intent intent = new Intent(this, DiyFastTemplateActivity.class);
                    intent.putExtra("mFromType", mFromType);
                    intent.putExtra("mImageInfos", mImageList);
                    startActivity(intent);
                }
                break;
            case R.id.addgroup_img:
                mHandlerP.sendEmptyMessage(1);
                break;
            case R.id.sure_text:// 完成刷新
                goBackAfterUpload();
                break;
            default:
                break;
        }
    }

    /**
     * 上传照片
     */
    private void uploadPhoto() {
        if (mImageList.isEmpty()) {
            return;
        }
        mUploadDialog = new UploadDialog(this);
        mUploadDialog.setMessage(R.string.jm_upload_photo_str);
        mUploadDialog.setProgress(0);
        mMaxCount = mImageList.size();
        // The upload chain walks the list backwards, from the last index down to 0, one check
        // thread at a time. Each check result arrives in oneIntOneString.
        mCurrentIndex = mImageList.size() - 1;
        mExistNum = 0;
        new CheckGroupImgThread(mIntance, mUploadDialog, this, mImageList.get(mCurrentIndex),
                mGroupId, mWorkId).start();

    }

    private void showCancleDialog() {
        final NormalDialog normalDialog = new NormalDialog(this);
        normalDialog.setMessage(R.string.jm_is_cancel_continue_str);
        // The negative button carries the "yes" label and runs the discard through mHandler; the
        // positive "no" button only closes the dialog.
        normalDialog.setNegativeButton(R.string.jm_yes_str, new View.OnClickListener() {
            public void onClick(View v) {
                normalDialog.closeDialog();
                mHandler.sendEmptyMessage(1);
            }
        });
        normalDialog.setPositiveButton(R.string.jm_no_str, new View.OnClickListener() {
            public void onClick(View v) {
                normalDialog.closeDialog();
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        // Clears the static instance and the shared image list and restores the first-create flag
        // before closing.
        mIntance = null;
        DiyInfo.setmIsFirstCreate(this, true);
        DiyInfo.clearImageList();
        Util.closeActivity(this);
    }


    @Override
    public void finish() {
        super.finish();
        // Clearing the static instance makes getIntance return null to other screens once this one
        // is finished.
        if (mIntance != null) {
            mIntance = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Util.hideSoftInputView2(this);
    }


    /**
     * 描述 上传完毕后，刷新数据
     */
    private void goBackAfterUpload() {
        // Closes the picker screens and refreshes the list screens that are still open, so they
        // show the uploaded images.
        Util.closeDialog(mUploadDialog);
        DiyInfo.clearImageList();
        if (ImageCategoryActivity.getIntance() != null) {
            ImageCategoryActivity.getIntance().finish();
        }
        if (ImageShowActivity.getIntance() != null) {
            ImageShowActivity.getIntance().finish();
        }
        if (DiyMyPhotoListActivity.getIntance() != null) {
            DiyMyPhotoListActivity.getIntance().refreshList();
        }
        if (ChapterImageDetailsActivity.getIntance() != null) {
            ChapterImageDetailsActivity.getIntance().reFresh();
        }
        finish();
    }

    @Override
    public void oneIntFilter(int index) {

        Intent intent = new Intent(this, ImageListDetailLocalActivity.class);
        intent.putExtra("mImageList", mImageList);
        intent.putExtra("mCurrentIndex", index);
        startActivity(intent);
        Util.openActivity(this);
    }

    @Override
    public void onScrolledToBottom() {
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView,
                                     int newState) {
    }

    @Override
    public void checkMusicExist(int result, MusicInfo musicInfo) {
    }

    @Override
    public void musicUploadSuccess() {
    }

    @Override
    public void checkVideoExist(int result, VideoInfo videoInfo) {
    }

    @Override
    public void videoUploadSuccess() {
    }

    @Override
    public void checkImageExist(int result, ImageInfo imageInfo) {
    }

    @Override
    public void imageUploadSuccess() {
    }

    @Override
    public void checkAttachExist(int result, AttachInfo attachInfo) {
    }

    @Override
    public void attachUploadSuccess() {
    }

    @Override
    public void checkVoiceExist(int result, VoiceInfo voiceInfo) {
    }

    @Override
    public void voiceUploadSuccess() {
    }

    @Override
    public void zipUploadSuccess(ChapterInfo chapterInfo) {
        showResultDialog();
    }


    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            File file1 = new File(DiyInfo.getS1Path(mIntance));

            // An S1 file means earlier cached work exists. Its content replaces the So file and S1
            // is removed. Without it, the whole working directory is deleted before the screen
            // closes.
            if (file1.exists()) {// 说明原来有缓存制作内容
                String fileJson=FileUtil.getIntance().readFile
                        (DiyInfo.getS1Path(mIntance));
                File file0 = new File(DiyInfo.getSoPath(mIntance));
                if (file0.exists()) {
                    file0.delete();
                }
                FileUtil.getIntance().writeFile(DiyInfo.getSoPath(mIntance),fileJson);
                file1.delete();
            } else {
                FileUtil.getIntance().deleteFile(DiyInfo.getmAllPath_Dir(mIntance));
            }
            onBackPressed();
        }
    };

    private Handler mHandlerI = new Handler() {
        public void handleMessage(Message msg) {
            mIsOk = false;
            for (int i = 0; i < mImageList.size(); i++) {
                // mImageStr keeps one md5 path per image and is the set that addPictures checks
                // against. mImageList itself is not deduplicated here.
                if (!mImageStr.contains(mImageList.get(i).mMd5Path)) {
                    mImageStr.add(mImageList.get(i).mMd5Path);
                }
            }
            mIsOk = true;
        }
    };

    private Handler mHandlerP = new Handler() {
        public void handleMessage(Message msg) {
            Intent intent = new Intent(mIntance, ImageCategoryActivity.class);
            DiyInfo.setmSwitchType(mIntance, 15);
            SharedPreferenceUtil.getIntance().insertIntegerData(mIntance, "MAKEFASTCONTINUE_TYPE", mFromType);
            int count = 0;
            if (mFromType == 0) {
                // In mode 0 the stored group count (default 1) is added to the images on this
                // screen; otherwise only this screen counts. Example: a stored 20 plus 5 here
                // gives 25, so 75 more may be added under the limit of 100.
                count = SharedPreferenceUtil.getIntance().
                        getIntegerData(mIntance, "GroupChapterImgCount", 1) + mImageList.size();
            } else {
                count = mImageList.size();
            }
            DiyInfo.setmImgCanAddNum(100 - count);
            DiyInfo.setmImgMaxNum(100);
            DiyInfo.setmAllImageCount(3, count);
            startActivity(intent);
            Util.openActivity(mIntance);
        }
    };


    public void addPictures(ArrayList<ImageInfo> imageInfos) {
        mIsOk = false;
        boolean mIsNew = false;
        if (imageInfos != null) {
            for (int i = 0; i < imageInfos.size(); i++) {
                // An image whose md5 path is already in mImageStr is not added again. mIsNew is
                // set when at least one such image was seen, and only then is the toast shown.
                if (!mImageStr.contains(imageInfos.get(i).mMd5Path)) {
                    mImageStr.add(imageInfos.get(i).mMd5Path);
                    mImageList.add(imageInfos.get(i));
                } else {
                    mIsNew = true;
                }
                // The list is refreshed once, after the last incoming image. An empty list skips
                // the refresh but still sets mIsOk.
                if (i == imageInfos.size() - 1) {
                    if (mIsNew) {
                        Util.toastMessage(this, R.string.jm_add_photo_success_str);
                    }
                    showUI();
                }
            }
            mIsOk = true;
        }
    }

    public void setImageContent(int index, String str) {
        // The index must be a valid position in mImageList.
        mImageList.get(index).mContent = str;
    }


    @Override
    public void oneIntOneString(int result, String mImageID) {
        // A result of 1 means the image is already present. It is counted in mExistNum and
        // skipped; any other result uploads the image at mCurrentIndex.
        if (result == 1) {
            mExistNum++;
            startNextImg();
        } else {
            new UploadGroupUserImgThread(mIntance, this, mUploadDialog, mImageList.get(mCurrentIndex),
                    mGroupId, mWorkId).start();
        }
    }

    private void startNextImg() {
        // Progress counts images finished from the end of the list, with integer division: with 4
        // images, leaving index 3 gives (4 - 3) * 100 / 4 = 25, and reaching index 0 gives 100.
        mUploadDialog.setProgress((mMaxCount - mCurrentIndex) * 100 / mMaxCount);
        // At index 0 every image has been checked. If all already existed, the result dialog is
        // shown without uploading the work; otherwise the work upload runs, and zipUploadSuccess
        // shows the result.
        if (mCurrentIndex == 0) {
            if (mExistNum == mMaxCount) {// 全部存在在册
                showResultDialog();
            } else {
                new UploadGroupWorkThread(mIntance, mUploadDialog, this, "",
                        mWorkId, 1).start();
            }
        } else {
            mCurrentIndex--;
            new CheckGroupImgThread(mIntance, mUploadDialog, this, mImageList.get(mCurrentIndex),
                    mGroupId, mWorkId).start();
        }
    }

    @Override
    public void noValueFilter() {
        // Advances the upload chain to the next lower index through the same path as an
        // already-present image.
        startNextImg();
    }

    private void showResultDialog() {
        String mResult = "";
        // Three outcomes: nothing already present, everything already present, or a mix. Example:
        // 5 images with 2 present reports 3 added.
        if (mExistNum == 0) {
            mResult = "恭喜您已成功添加" + mImageList.size() + "张照片！";
        } else if (mExistNum == mImageList.size()) {
            mResult = "抱歉！当前所选照片经检测已存在在纪念册中，本次添加无效，请重新添加！";
        } else {
            mResult = "恭喜您已成功添加" + (mImageList.size() - mExistNum) + "张照片！剩余照片经检测已存在在纪念册中，无需再次添加。";
        }
        new AddImagesDialog(this, mResult, this);
    }

}

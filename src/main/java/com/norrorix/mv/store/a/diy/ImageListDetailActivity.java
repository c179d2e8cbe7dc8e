/*
 * Shows a swipeable, zoomable pager of images passed in through the intent, with a position
 * counter, a caption and, for group images, the uploader's name. For a group image uploaded by the
 * logged-in user, tapping the caption bar posts START_COMENT to mHandler. That opens the keyboard
 * and an edit box prefilled with the caption. Enter posts the text to the server; on success
 * COMENT_OK writes it into mImageList and into ChapterImageDetailsActivity if an instance exists.
 * mCurrentIndex, kept current by the page listener, is the index every handler reads. Closing
 * after a saved change starts UploadGroupWorkThread and waits for zipUploadSuccess before leaving.
 */
package com.norrorix.mv.store.a.diy;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.user.ChapterImageDetailsActivity;
import com.norrorix.mv.store.bean.AttachInfo;
import com.norrorix.mv.store.bean.ChapterInfo;
import com.norrorix.mv.store.bean.ImageInfo;
import com.norrorix.mv.store.bean.MusicInfo;
import com.norrorix.mv.store.bean.VideoInfo;
import com.norrorix.mv.store.bean.VoiceInfo;
import com.norrorix.mv.store.dialog.WaitDialog;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.cache.ImageLoadUtil;
import com.norrorix.mv.store.utils.customfilter.DiyCustomFilter;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;
import com.norrorix.mv.store.utils.thread.diy.UploadGroupWorkThread;
import com.norrorix.mv.store.view.imageview.ZoomImageView;
import com.norrorix.mv.store.view.viewpager.HackyViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Request;

/**
 * @description 图片详情列表
 */
public class ImageListDetailActivity extends Activity implements View.OnClickListener, View.OnLayoutChangeListener, DiyCustomFilter {

    /** 唯一标识 */
    private final String mTAG = ImageListDetailActivity.class.getSimpleName() + System.currentTimeMillis();
    /** 图片放大缩小控件 */
    private HackyViewPager mViewPager;
    /** 返回按钮 */
    private ImageView mBack_View;
    /** 图片集合 */
    private ArrayList<ImageInfo> mImageList = new ArrayList<ImageInfo>();
    /** 当前图片的索引 */
    private int mCurrentIndex;
    /** 图片的数量 */
    private int mMaxCount;
    /** 显示图片的索引 */
    private TextView mIndex_Text;
    /**
     * Shows the 1-based position as "current/total"; for example, index 2 of 5 images gives "3/5".
     */
    private TextView mTitle_Text;
    /** 显示当前图片的上传者 */
    private TextView mFrom_Text;
    /** 整个输入界面的View */
    private View mInput_View;
    /** 评论文本 */
    private EditText mComment_Edit;
    /** 开始进行评论 **/
    private final int START_COMENT = 1;
    /** 评论已经完成 **/
    private final int COMENT_OK = 2;
    /** 是否开始发表评论 **/
    private boolean mIsOk = false;
    /** 查看图片的类型 **/
    private int mFrom_Type;
    /**
     * Caption bar holding the caption and the uploader label. Tapping it can start editing, and it
     * is hidden when the images are not group images.
     */
    private LinearLayout mShow_View;
    /** 存放用户的id **/
    private int mUserId;

    /** 是否正在提交评论 **/
    private boolean mIsLoadFlags;
    /**
     * Display options built once in getIntentData and reused for every page the adapter loads.
     */
    private DisplayImageOptions mOptions;
    /** 等待消息 */
    private WaitDialog mWaitDialog;

    /** 是否已修改 **/
    private boolean mHasChange = false;

    /**
     * Order matters: getIntentData fills mImageList and mCurrentIndex before initView finds the
     * views, and initParams needs both the views and the list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imagelist_detail);
        getIntentData();
        initView();
        addEventListener();
        initParams();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Util.hideSoftInputView2(this);
        MobclickAgent.onPause(this);
    }

    /**
     * @description 获取Intent传递的数据
     */
    private void getIntentData() {
        mUserId = Util.getLoginUserId(this);
        // Precondition: the intent carries a non-empty list under "mImageList". size() and get(0)
        // below read it with no null or empty check.
        mImageList = (ArrayList<ImageInfo>) getIntent().getSerializableExtra("mImageList");
        // Defaults to the first image when the extra is absent.
        mCurrentIndex = getIntent().getIntExtra("mCurrentIndex", 0);
        mMaxCount = mImageList.size();
        mOptions = ImageLoadUtil.getIntance().initImgOptinos(true, true, false, ImageScaleType.IN_SAMPLE_INT, 0);
        // The whole list is classed by its first image only. A non-zero mGroupId gives type 1
        // (group images, editable, uploader shown); zero gives type 0.
        mFrom_Type = (mImageList.get(0).mGroupId != 0) ? 1 : 0;
    }

    /**
     * @description 初始化View对象
     */
    private void initView() {
        mViewPager = (HackyViewPager) findViewById(R.id.photo_vp);
        mBack_View = (ImageView) findViewById(R.id.back_img);
        mIndex_Text = (TextView) findViewById(R.id.picture_iv_index);
        mTitle_Text = (TextView) findViewById(R.id.title_text);
        mFrom_Text = (TextView) findViewById(R.id.from_text);
        mInput_View = findViewById(R.id.input_view);
        mComment_Edit = (EditText) findViewById(R.id.comment_edit);
        mShow_View = (LinearLayout) findViewById(R.id.show_view);
    }

    /**
     * @description 添加事件监听
     */
    private void addEventListener() {
        mBack_View.setOnClickListener(this);
        mShow_View.setOnClickListener(this);
        mInput_View.addOnLayoutChangeListener(this);
    }

    /**
     * @description 初始化要使用的数据
     */
    private void initParams() {
        // The adapter is set before setCurrentItem, so the pager can jump straight to
        // mCurrentIndex.
        mViewPager.setAdapter(new ViewPagerAdapter());
        mViewPager.addOnPageChangeListener(new ViewPagerChangeListener());
        mViewPager.setCurrentItem(mCurrentIndex);
        // The counter and caption for the starting page are set here directly, mirroring what
        // onPageSelected does on later swipes.
        mTitle_Text.setText(((mCurrentIndex + 1)+"/"+mMaxCount));
        mIndex_Text.setText(mImageList.get(mCurrentIndex).mContent);
        if (mFrom_Type == 1) {
            mFrom_Text.setText("from:" + mImageList.get(mCurrentIndex).mUserName);
        } else {
            // For type 0 the caption bar is hidden, so it cannot be tapped into editing.
            mShow_View.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks that come too close together, as judged by Util.isFastDoubleClick, are dropped.
        if (Util.isFastDoubleClick()) {
            return;
        }
        switch (view.getId()) {
        //返回按钮
            case R.id.back_img:
                closeActivity();
                break;
            case R.id.show_view:
                // Editing is offered only for group images whose mUserId matches the logged-in
                // user; any other tap on the bar does nothing.
                if (mFrom_Type != 0 && mImageList.get(mCurrentIndex).mUserId == mUserId) {
                    // Goes through mHandler so that the START_COMENT case sets mIsOk before the
                    // keyboard opens and the layout changes.
                    mHandler.sendEmptyMessage(START_COMENT);
                }
                break;
            default:
                break;
        }
    }

    /**
     * @description 设置界面显示和隐藏
     * @param mShow_View2
     *            显示的索引界面
     * @param mInput_View2
     *            显示的输入界面
     */
    private void InVisible(int mShow_View2, int mInput_View2) {
        mShow_View.setVisibility(mShow_View2);
        mInput_View.setVisibility(mInput_View2);
    }

    /**
     * Toggles the keyboard from a Timer thread after 300 ms, after openWriteComment has had time
     * to make the edit box visible. Each call creates a new Timer.
     */
    public static void openSoftInput(final Activity acitivity) {
        Timer mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager imm = (InputMethodManager) acitivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 300);
    }

    /**
     * Every path out of closeActivity ends here: directly, or from zipUploadSuccess after the
     * upload.
     */
    @Override
    public void onBackPressed() {
        Util.closeActivity(this);
    }

    /**
     * @description 开始打开发表评论
     */
    private void openWriteComment() {
        InVisible(View.INVISIBLE, View.VISIBLE);
        mComment_Edit.setText(mImageList.get(mCurrentIndex).mContent);
        // Puts the cursor after the current caption; a caption of length 5 gets selection 5.
        mComment_Edit.setSelection(mImageList.get(mCurrentIndex).mContent.length());
    }

    /**
     * @description 关闭发表评论
     */
    private void cleanAllMessage() {
        InVisible(View.VISIBLE, View.INVISIBLE);
        // The caption is taken from the edit box as it stands, not read back from mImageList.
        mIndex_Text.setText(mComment_Edit.getText().toString());
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The key is consumed, so the edit box never gets a newline. Each Enter event, down and up
        // alike, calls sendCommentContent, which returns early while mIsLoadFlags is set.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            sendCommentContent();
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Created during field initialisation on the main thread, so handleMessage runs there. Both
     * onClick and the network callback reach the UI through it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START_COMENT:
                    // Set before the keyboard opens, so the layout change that opening causes is
                    // not taken as a close. onLayoutChange clears the flag on that change.
                    mIsOk = true;
                    openSoftInput(ImageListDetailActivity.this);
                    openWriteComment();
                    break;
                case COMENT_OK:
                    Util.hideSoftInputView2(ImageListDetailActivity.this);
                    // Stores the saved text in the list entry, so swiping back to this page shows
                    // the new caption.
                    mImageList.get(mCurrentIndex).mContent = mComment_Edit.getText().toString();
                    // The other screen is updated only if its instance accessor returns one, and
                    // the same index is used there.
                    if (ChapterImageDetailsActivity.getIntance() != null) {
                        ChapterImageDetailsActivity.getIntance().changeImageInfo(mCurrentIndex, mComment_Edit.getText().toString());
                    }
                    break;
            }

        }
    };

    /**
     * @description 发表用户评论
     */
    private void sendCommentContent() {
        // 这里显示等待的状态（要加上判断只有不在加载的时候才可以开始执行）
        if (mIsLoadFlags) {
            // Drops the request while an earlier one is still running.
            return;
        }

        // The request describes the image at mCurrentIndex with the edit box text as its new
        // content. Numeric ids are sent as decimal strings.
        ImageInfo mImageInfo = mImageList.get(mCurrentIndex);
        HashMap<String, String> mParams = Util.getMap(this);
        mParams.put("groupuserimgid", String.valueOf(mImageInfo.mImageId));
        mParams.put("groupid", String.valueOf(mImageInfo.mGroupId));
        mParams.put("workid", String.valueOf(mImageInfo.mWorkId));
        mParams.put("imgname", String.valueOf(mImageInfo.mFileName));
        mParams.put("content", mComment_Edit.getText().toString());
        mParams.put("phototime", mImageInfo.mPhotoTime);
        mParams.put("type", String.valueOf(mImageInfo.mTypeId));
        // Tagged with mTAG, which differs per activity instance because it includes the creation
        // time.
        OkHttpUtils.post().url("http://api.example:8080/app/json/updategroupuserimg").params(mParams).tag(mTAG).build().execute(new StringCallback() {

            @Override
            public void onBefore(Request mRequest) {
                // onBefore and onAfter bracket the request: the busy flag and wait dialog are set
                // here and cleared in onAfter.
                mIsLoadFlags = true;
                mWaitDialog = new WaitDialog(ImageListDetailActivity.this);
                mWaitDialog.setMessage(R.string.jm_please_wait_str);
            }

            @Override
            public void onAfter() {
                Util.closeDialog(mWaitDialog);
                mIsLoadFlags = false;
            }

            @Override
            public void onResponse(String mResponse) {
                // Only a saved comment counts: mHasChange makes closeActivity upload the work
                // before leaving. The list update is posted to mHandler instead of being done here.
                mHasChange = true;
                mHandler.sendEmptyMessage(COMENT_OK);
            }

            @Override
            public void onError(Call mCall, Exception mError) {
                // Only the dialog is closed here. mHasChange keeps its value, so a failed save
                // alone does not cause an upload on exit.
                Util.closeDialog(mWaitDialog);
            }

        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // While the input view is shown, Back only hides the keyboard and the activity
                // stays open.
                if (mInput_View.getVisibility() == View.VISIBLE) {
                    Util.hideSoftInputView2(this);
                    break;
                }
                closeActivity();
                break;
        }
        return false;
    }

    /**
     * @description 关闭画面
     */
    private void closeActivity() {
        // Only a type 1 list with a successful save uploads before closing. A type 1 list with
        // mHasChange false, or any type 0 list, closes at once.
        if (mFrom_Type != 0) {
            if (mHasChange) {
                mWaitDialog = new WaitDialog(this);
                mWaitDialog.setMessage(R.string.jm_please_wait_update_str);
                // This activity is passed as the DiyCustomFilter, and zipUploadSuccess closes the
                // dialog and the screen. The work id comes from the first image.
                new UploadGroupWorkThread(this, null, this, "", mImageList.get(0).mWorkId, 1).start();
            } else {
                onBackPressed();
            }
        } else {
            onBackPressed();
        }
    }

    /**
     * @description 层改变监听器
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Changes where either bottom is zero, such as a first layout with old values of zero, are
        // ignored.
        if (oldBottom > 0 && bottom > 0) {
            // While editing, a layout change not caused by opening the editor (for example, the
            // keyboard closing) ends editing and copies the edit text into the caption. The change
            // caused by opening clears mIsOk instead.
            if (mInput_View.getVisibility() == View.VISIBLE && !mIsOk) {
                cleanAllMessage();
            } else {
                mIsOk = false;
            }
        }
    }

    /**
     * @description 滑动图片切换的监听器
     */
    private class ViewPagerChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            // Swiping closes any open editor. The caption bar comes back for type 1 and stays
            // hidden for type 0.
            if (mFrom_Type == 1) {
                InVisible(View.VISIBLE, View.INVISIBLE);
            } else {
                InVisible(View.INVISIBLE, View.INVISIBLE);
            }
            Util.hideSoftInputView2(ImageListDetailActivity.this);
            // mCurrentIndex moves before the texts are refreshed; every later edit and save reads
            // this index.
            mCurrentIndex = arg0;
            mTitle_Text.setText(((arg0 + 1)+"/"+mMaxCount));
            mIndex_Text.setText(mImageList.get(arg0).mContent);
            // The uploader label is set even for type 0, where its bar is hidden.
            mFrom_Text.setText("from:" + mImageList.get(arg0).mUserName);
        }

    }

    /**
     * @description 图片切换的适配器
     */
    private class ViewPagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page inflates a fresh view with no recycling; destroyItem removes it when the
            // pager drops the page.
            View mView = getLayoutInflater().inflate(R.layout.activity_image_scale, null);
            final ZoomImageView mZoom_Img = (ZoomImageView) mView.findViewById(R.id.zoom_img);
            mZoom_Img.setTypes(1);
            ImageInfo mImageInfo = mImageList.get(position);
            // Loads the remote path with mOptions; if loading fails, the placeholder drawable is
            // shown instead.
            ImageLoader.getInstance().displayImage(mImageInfo.mImagePath, mZoom_Img, mOptions, new SimpleImageLoadingListener() {

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    mZoom_Img.setImageDrawable(ContextCompat.getDrawable(ImageListDetailActivity.this, R.mipmap.ic_image_before_loading));
                }

            });
            container.addView(mView);
            return mView;
        }

        @Override
        public int getCount() {
            return mImageList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // Pages are keyed by their root view, the same object instantiateItem returns.
            return view == obj;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object obj) {
            View mView = (View) obj;
            container.removeView(mView);
        }
    }

    /**
     * Of the DiyCustomFilter callbacks, only zipUploadSuccess does anything here; the others are
     * empty.
     */
    @Override
    public void checkMusicExist(int approve, MusicInfo mMusicInfo) {

    }

    @Override
    public void musicUploadSuccess() {

    }

    @Override
    public void checkVideoExist(int approve, VideoInfo mVideoInfo) {

    }

    @Override
    public void videoUploadSuccess() {

    }

    @Override
    public void checkImageExist(int approve, ImageInfo mImageInfo) {

    }

    @Override
    public void imageUploadSuccess() {

    }

    @Override
    public void checkAttachExist(int approve, AttachInfo mAttachInfo) {

    }

    @Override
    public void attachUploadSuccess() {

    }

    @Override
    public void zipUploadSuccess(ChapterInfo mChapterInfo) {
        // Closes the wait dialog opened in closeActivity, then the screen.
        Util.closeDialog(mWaitDialog);
        onBackPressed();
    }

    @Override
    public void checkVoiceExist(int approve, VoiceInfo mVoiceInfo) {

    }

    @Override
    public void voiceUploadSuccess() {

    }
    
}

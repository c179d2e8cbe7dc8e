/*
 * Provides the screen where the user fills in the text lines of a template scene and previews the
 * result in a Cocos2dx view. onCreate reads the template and scene indices, builds the header and
 * background controls, sizes the preview, then copies the template's texts into mTextList_Later in
 * the background. When that copy finishes, setPramas and showUI add one edit row per text. Each
 * row writes its text back into mTextList_Later by position, and setPramas pushes the list into
 * the template, the JSON scene data and the player. The static instance lets other screens call
 * changeBgImage and refreshCoC.
 */
package com.norrorix.mv.store.a.diy;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.ChapterInfo;
import com.norrorix.mv.store.bean.DiyInfo;
import com.norrorix.mv.store.bean.TemplateInfo;
import com.norrorix.mv.store.dialog.NormalDialog;
import com.norrorix.mv.store.dialog.WaitDialog;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.display.Cocos2dxDisplayUtil;
import com.norrorix.mv.store.utils.json.JsonDataUtil;
import com.norrorix.mv.store.utils.thread.display.CheckVersionThread;
import com.norrorix.mv.store.utils.thread.diy.RandomGetTemplateThread;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxRenderer;
import org.cocos2dx.lib.Cocos2dxVideoHelper;
import org.cocos2dx.lib.ResizeLayout;

/**
 * function_describe:为模板填词的界面
 */

public class TextEditOneActivity extends Cocos2dxActivity implements View.OnClickListener, View.OnLayoutChangeListener, RandomGetTemplateThread.RandomGetTemplateFilter {
    private LayoutInflater mInflater;

    /**
     * Set in getIntentData and cleared in onDestroy, so getIntance returns null once this screen
     * is gone.
     */
    private static TextEditOneActivity mIntance = null;

    private RelativeLayout mBack_View;
    private RelativeLayout mOperate_View;
    private TextView mTitle_Text, mOperate_Text;
    private ResizeLayout mDisPlay_View;
    private RelativeLayout mChangeBg_View, mNormalBg_View;
    private TextView mCategoryName_Text, mChange_Tv, mRandom_Tv;
    private ImageView mPlay_Img, mNormalBg_Img, mChangeBg_Img;
    private View mNormalBg_Light, mChangeBg_Light;
    private TextView mChangeBg_Text, mNormalBg_Text;
    private LinearLayout mTextedit_View, mTexts_View;
    /**
     * Working copy of the edited lines; index i matches edit row i and mCategoryInfo.mTextList
     * entry i after setPramas.
     */
    private ArrayList<String> mTextList_Later = new ArrayList<>();
    /**
     * 1 means no background change is waiting; changeBgImage and refreshCoC set 2 so the next
     * setBgImagess call applies it once.
     */
    private int mIsChangeBg = 1;
    public static TextEditOneActivity getIntance() {
        return mIntance;
    }

    private WaitDialog mWaitDialog;

    private Cocos2dxVideoHelper mVideoHelper;

    /**
     * Preview size in pixels, first taken from the screen and then shrunk in createDisplayEvent to
     * fit the template's aspect ratio.
     */
    private int mWidth, mHight;

    /**
     * Chapter orientation from DiyInfo; createDisplayEvent treats 0 as landscape and any other
     * value as portrait.
     */
    private long mHvflag;

    /**
     * 10dp converted to pixels, used as the side padding of the change and random buttons.
     */
    private int mPadding;

    private int mGroupIndex;

    private int mSenceIndex;

    private int mFromType;//来自哪个页面 1,新增内容 其他,编辑内容

    private ChapterInfo mChapterInfo;//播放内容实体类

    private TemplateInfo mCategoryInfo;

    private ScrollView mScroll_View;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_text_edit);


        getIntentData();//获取传递过来的数据

        initUI();

        addEventListener();

        if (this != null) {
            createDisplayEvent();//屏幕的宽高设置
            getdates();
        }
    }

    private void getIntentData() {
        // Set before anything else so other screens can reach this instance as soon as creation
        // starts.
        mIntance = this;

        mGroupIndex = DiyInfo.getmGroupIndex(this);//获取场景所属章节的index
        mSenceIndex = DiyInfo.getmSceneIndex(this);//获取当前场景index
        mInflater = LayoutInflater.from(this);

        // Defaults to 1 when the extra is missing, so a plain launch is handled as adding new
        // content.
        mFromType = getIntent().getIntExtra("fromtype", 1);

        mCategoryInfo = (TemplateInfo) getIntent().getSerializableExtra("template");
        mHvflag = DiyInfo.getmChapterType(this);
        mWidth = Util.getScreenWidth(this);
        mHight = Util.getScreenWidth(this);

        mPadding = Util.dip2px(this, 10.0F);
    }

    /**
     * Must run after initUI and before the scene plays, because it attaches mGLSurfaceView to the
     * display layout.
     */
    private void createDisplayEvent() {

        new CheckVersionThread(this, mChapterInfo, 1).start();//检查版本

        // Picks the smaller of the two scale factors so the 1152:768 box fits both dimensions. For
        // example, 1080 and 900 give scales 0.9375 and 1.171875, so the preview becomes 1080 by
        // 720.
        if (mHvflag == 0) { //横屏
            float widthscale = mWidth / 1152.0F;
            float highscale = mHight / 768.0F;
            if (widthscale < highscale) {
                mWidth = (int) (widthscale * 1152.0F);
                mHight = (int) (widthscale * 768.0F);
            } else {
                mWidth = (int) (highscale * 1152.0F);
                mHight = (int) (highscale * 768.0F);
            }
        } else {
            float widthscale = mWidth / 768.0F;
            float highscale = mHight / 922.0F;
            if (widthscale < highscale) {
                mWidth = (int) (widthscale * 768.0F);
                mHight = (int) (widthscale * 922.0F);
            } else {
                mWidth = (int) (highscale * 768.0F);
                mHight = (int) (highscale * 922.0F);
            }
        }
        RelativeLayout.LayoutParams paramsDisPlay = new RelativeLayout.LayoutParams(mWidth, mHight);
        paramsDisPlay.addRule(RelativeLayout.CENTER_IN_PARENT);

        LinearLayout.LayoutParams paramsSurface = new LinearLayout.LayoutParams(mWidth, mHight);
        mGLSurfaceView.setLayoutParams(paramsSurface);

        mDisPlay_View = (ResizeLayout) findViewById(R.id.display_view);
        mDisPlay_View.setLayoutParams(paramsDisPlay);
        mDisPlay_View.addView(mGLSurfaceView);
        // Created only once, so repeated calls do not add a second video helper to the same
        // layout.
        if (mVideoHelper == null) {
            mVideoHelper = new Cocos2dxVideoHelper(this, mDisPlay_View);
        }
        mGLSurfaceView.setCocos2dxRenderer(new Cocos2dxRenderer());
        mGLSurfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Asks the grandparent not to intercept touches, so dragging on the preview is not
                // taken over by the enclosing scroll view; returning false still lets the event
                // reach the view.
                view.getParent().getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
    }

    /**
     * Needs mTextList_Later to be filled first. Entries that are null or only whitespace are
     * stored as empty strings, so "  " is saved as "". The order is: rebuild the template's list,
     * write it to JSON, rebuild the chapter info from that JSON, then start the scene.
     */
    private void setPramas() {


        Util.clearArrayList(mCategoryInfo.mTextList);
        for (int i = 0; i < mTextList_Later.size(); i++) {
            if (mTextList_Later.get(i) == null || mTextList_Later.get(i).trim().equals("")) {
                mCategoryInfo.mTextList.add("");
            } else {
                mCategoryInfo.mTextList.add(mTextList_Later.get(i));
            }
        }

        JsonDataUtil.getIntance().jsonUpdateText(this, mCategoryInfo.mTextList);

        mChapterInfo = Util.prepareChapterInfo(this, 2, 3);

        Cocos2dxDisplayUtil.getIntance().setWrapDisplayParams(this, mChapterInfo);

        Cocos2dxHelper.startPlayScene(mGroupIndex, mSenceIndex, 3);
    }

    /**
     * 获取数据
     */
    private void getdates() {
        // The copy runs off the main thread, and onPostExecute adds the views on the main thread,
        // so the rows exist only after the list is filled.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {

            }

            @Override
            protected Void doInBackground(Void... voids) {
                // Appends to the edit list without clearing it. This runs only from onCreate, on
                // this instance's new list.
                if (mCategoryInfo.mTextList != null && mCategoryInfo.mTextList.size() > 0) {
                    for (int i = 0; i < mCategoryInfo.mTextList.size(); i++) {

                        mTextList_Later.add(mCategoryInfo.mTextList.get(i));
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                setPramas();
                showUI();
            }
        }.execute();

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void setBgImagess() {
        super.setBgImagess();
        if (mIsChangeBg != 1) {
            setBgImage(mCategoryInfo.mBgType);
            mIsChangeBg = 1;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Util.hideSoftInputView2(this);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    @Override
    protected void onDestroy() {
        // Clears the static reference and resets DiyInfo's image selection values to -1 so the
        // next editor starts from an unset state.
        super.onDestroy();

        mIntance = null;

        DiyInfo.setmImageIndex(this, -1);

        DiyInfo.setmImgCanAddNum(-1);

        DiyInfo.setmImgMaxNum(-1);
    }

    /**
     * 初始化UI
     */
    private void initUI() {
        mScroll_View = (ScrollView) findViewById(R.id.scroll_view);

        mTitle_Text = (TextView) findViewById(R.id.title_text);
        mOperate_Text = (TextView) findViewById(R.id.operate_text);
        mOperate_View = (RelativeLayout) findViewById(R.id.operate_view);
        mOperate_View.setVisibility(View.VISIBLE);
        mTitle_Text.setText(R.string.jm_user_textedit_str);
        mOperate_Text.setText(R.string.jm_complish_str);
        mBack_View = (RelativeLayout) findViewById(R.id.back_view);
        mNormalBg_View = (RelativeLayout) findViewById(R.id.normalbg_view);
        mChangeBg_View = (RelativeLayout) findViewById(R.id.changebg_view);
        mPlay_Img = (ImageView) findViewById(R.id.play_img);
        mChangeBg_Img = (ImageView) findViewById(R.id.changebg_img);
        mNormalBg_Img = (ImageView) findViewById(R.id.normalbg_img);
        mChangeBg_Light = findViewById(R.id.changebg_light);
        mNormalBg_Light = findViewById(R.id.normalbg_light);
        mChangeBg_Text = (TextView) findViewById(R.id.changebg_text);
        mNormalBg_Text = (TextView) findViewById(R.id.normalbg_text);
        mChange_Tv = (TextView) findViewById(R.id.change_text);
        mRandom_Tv = (TextView) findViewById(R.id.random_tv);
        mTexts_View = (LinearLayout) findViewById(R.id.texts_view);
        mTextedit_View = (LinearLayout) findViewById(R.id.textedit_view);
        mCategoryName_Text = (TextView) findViewById(R.id.categoryname_text);
        // Assumes the template extra was passed; a missing template would fail here.
        mCategoryName_Text.setText(mCategoryInfo.mTitle);
        // The default background gets option 1 styling and any other background gets option 2,
        // matching the choice state the user sees.
        if (mCategoryInfo.mBgimgname.equals(mCategoryInfo.mBgNameDefault)) {
            changeBgChooseLinearBackGround(1);
        } else {
            changeBgChooseLinearBackGround(2);
        }
    }

    /**
     * 添加监听
     */
    private void addEventListener() {

        mOperate_View.setOnClickListener(this);
        mBack_View.setOnClickListener(this);
        mChangeBg_View.setOnClickListener(this);
        mNormalBg_View.setOnClickListener(this);
        mPlay_Img.setOnClickListener(this);
        mRandom_Tv.setOnClickListener(this);
        mChange_Tv.setOnClickListener(this);
        // Watching the scroll view's layout lets onLayoutChange notice when the visible area grows
        // back after the keyboard closes.
        mScroll_View.addOnLayoutChangeListener(this);
    }

    /**
     * Adds rows in list order so row i edits entry i. Callers that rebuild the rows must remove
     * the old ones first, as refreshCoC does.
     */
    private void showUI() {

        for (int i = 0; i < mTextList_Later.size(); i++) {
            addSupportView(i);
        }

        mTextedit_View.setVisibility(View.VISIBLE);
    }

    /**
     * position is captured by the listeners, so the row stays bound to that index and
     * mTextList_Later must keep at least position + 1 entries while the row exists.
     */
    private void addSupportView(final int position) {

        View supportView = mInflater.inflate(R.layout.item_textedit, null);
        View whiteline_View = supportView.findViewById(R.id.whiteline_view);
        TextView position_Text = (TextView) supportView.findViewById(R.id.position_text);
        final EditText editText = (EditText) supportView.findViewById(R.id.message_dt);
        if (position == 0) {
            // The divider is hidden on the first row only, so dividers appear between rows.
            whiteline_View.setVisibility(View.GONE);
        } else {
            whiteline_View.setVisibility(View.VISIBLE);
        }

        final ImageView cleartext_Img = (ImageView) supportView.findViewById(R.id.cleartext_img);
        cleartext_Img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editText.setText("");
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    cleartext_Img.setVisibility(View.VISIBLE);
                } else {
                    cleartext_Img.setVisibility(View.GONE);
                }
                // The list is updated on every change, so edits need no save step before setPramas
                // reads them.
                mTextList_Later.set(position, editable.toString());
            }
        });

        String strHint;
        strHint = mTextList_Later.get(position);

        // Only the last row gets the Done action on the keyboard.
        if (position == mTextList_Later.size() - 1) {
            editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }
        position_Text.setText(String.valueOf(position + 1));
        // This setText runs after the watcher is attached, so it also sets the clear icon's
        // visibility and writes the same text back into the list.
        editText.setText(strHint);
        mTexts_View.addView(supportView);
    }

    @Override
    public void onClick(View view) {
        // Clicks that come too quickly after the previous one are ignored.
        if (Util.isFastDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.back_view:
                // Back
                onBackPressed();
                break;

            case R.id.operate_view:
                saveText();
                break;
            case R.id.play_img:
                // setPramas starts the scene with mode 3, and the next line starts it again with
                // mode 2, which is the call left in effect for playback.
                Util.hideSoftInputView(this);
                setPramas();
                Cocos2dxHelper.startPlayScene(mGroupIndex, mSenceIndex, 2);
                mPlay_Img.setVisibility(View.GONE);
                break;
            case R.id.changebg_view:
                // Records the switch type before opening the picker. The picker's choice returns
                // through changeBgImage and is applied in setBgImagess.
                DiyInfo.setmSwitchType(this, 92);
                Intent intent = new Intent(this, BackGroundImageActivity.class);
                startActivity(intent);
                break;
            case R.id.normalbg_view:
                // Restores the template's default background fields and type 0, updates the choice
                // styling and the scene JSON, then refreshes the preview through setBgImage.
                mCategoryInfo.mBgimgname = mCategoryInfo.mBgNameDefault;
                mCategoryInfo.mBgimgprefix = mCategoryInfo.mBgPreFixDefault;
                mCategoryInfo.mBgType = 0;
                changeBgChooseLinearBackGround(1);
                JsonDataUtil.getIntance().jsonChangesSenceBG(this, 0, mCategoryInfo.mBgimgprefix, mCategoryInfo.mBgimgname);
                setBgImage(0);
                break;
            case R.id.change_text:
                Intent templateintent1 = new Intent(TextEditOneActivity.this, DiyTemplateActivity.class);
                templateintent1.putExtra("template", mCategoryInfo);
                startActivity(templateintent1);
                Util.openActivity(TextEditOneActivity.this);
                break;
            case R.id.random_tv:
                // This instance is passed as the filter, so the result arrives in afterGetTemplate
                // and then refreshCoC with type 2.
                new RandomGetTemplateThread(this, this, null, null, 3, 0, 0).start();
                break;
        }
    }

    /**
     * Index 1 gives the normal option the solid style and the change option the outlined style
     * with the check icon; any other index swaps the two.
     */
    private void changeBgChooseLinearBackGround(int index) {

        if (index == 1) {
            mNormalBg_View.setBackgroundResource(R.drawable.bg_corners_10px_solid_32c27c_d9e8e4);
            mNormalBg_Img.setBackgroundResource(R.mipmap.ic_true_transparent);
            mNormalBg_Text.setTextColor(Color.WHITE);
            mNormalBg_Light.setBackgroundColor(Color.WHITE);

            mChangeBg_View.setBackgroundResource(R.drawable.bg_corners_10px_solid_ffffffff_stoke_2px_3ec784);
            mChangeBg_Img.setBackgroundResource(R.mipmap.ic_check_yes);
            mChangeBg_Text.setTextColor(ContextCompat.getColor(this, R.color.color_check_on));
            mChangeBg_Light.setBackgroundColor(ContextCompat.getColor(this, R.color.color_check_on));
        } else {
            mChangeBg_View.setBackgroundResource(R.drawable.bg_corners_10px_solid_32c27c_d9e8e4);
            mChangeBg_Img.setBackgroundResource(R.mipmap.ic_true_transparent);
            mChangeBg_Text.setTextColor(Color.WHITE);
            mChangeBg_Light.setBackgroundColor(Color.WHITE);

            mNormalBg_View.setBackgroundResource(R.drawable.bg_corners_10px_solid_ffffffff_stoke_2px_3ec784);
            mNormalBg_Img.setBackgroundResource(R.mipmap.ic_check_yes);
            mNormalBg_Text.setTextColor(ContextCompat.getColor(this, R.color.color_check_on));
            mNormalBg_Light.setBackgroundColor(ContextCompat.getColor(this, R.color.color_check_on));
        }
    }

    /**
     * Index 1 gives the change button the solid style and the random button the outlined style;
     * any other index swaps them. Padding is set again after each background change.
     */
    private void changeActionChooseTextBackGround(int index) {

        if (index == 1) {
            mChange_Tv.setBackgroundResource(R.drawable.bg_corners_10px_solid_32c27c_d9e8e4);
            mRandom_Tv.setBackgroundResource(R.drawable.bg_corners_10px_solid_ffffffff_stoke_2px_3ec784);
            mRandom_Tv.setTextColor(ContextCompat.getColor(this, R.color.color_check_on));
            mChange_Tv.setTextColor(Color.WHITE);
            mRandom_Tv.setPadding(mPadding, 0, mPadding, 0);
            mChange_Tv.setPadding(mPadding, 0, mPadding, 0);
        } else {
            mRandom_Tv.setBackgroundResource(R.drawable.bg_corners_10px_solid_32c27c_d9e8e4);
            mChange_Tv.setBackgroundResource(R.drawable.bg_corners_10px_solid_ffffffff_stoke_2px_3ec784);
            mChange_Tv.setTextColor(ContextCompat.getColor(this, R.color.color_check_on));
            mRandom_Tv.setTextColor(Color.WHITE);
            mRandom_Tv.setPadding(mPadding, 0, mPadding, 0);
            mChange_Tv.setPadding(mPadding, 0, mPadding, 0);
        }
    }

    /**
     * Only stores the new background and marks it pending; the scene JSON is not touched until
     * setBgImagess calls setBgImage.
     */
    public void changeBgImage(int bgtype, String bgPrefix, String bgName) {
        mCategoryInfo.mBgType = bgtype;
        mCategoryInfo.mBgimgprefix = bgPrefix;
        mCategoryInfo.mBgimgname = bgName;
        changeBgChooseLinearBackGround(2);
        mIsChangeBg = 2;
    }

    public void setBgImage(int bgType) {//bgType 0默认
        // Writes the background into the scene JSON before setPramas rebuilds the chapter info
        // from it, then shows the play button for a fresh preview.
        JsonDataUtil.getIntance().jsonChangesSenceBG(this, bgType, mCategoryInfo.mBgimgprefix, mCategoryInfo.mBgimgname);
        setPramas();
        mPlay_Img.setVisibility(View.VISIBLE);
    }

    public void refreshCoC(TemplateInfo categoryInfo, int type) {

        // Button styling changes even when the template is the same, and then the method returns
        // early.
        changeActionChooseTextBackGround(type);//1 换, 2随机

        if (mCategoryInfo.mFilename.equals(categoryInfo.mFilename)) {
            return;
        }
        mCategoryInfo.mBgimgprefix = categoryInfo.mBgimgprefix;
        mCategoryInfo.mBgimgname = categoryInfo.mBgimgname;
        mCategoryInfo.mFilename = categoryInfo.mFilename;
        mCategoryInfo.mBgType = 0;
        mCategoryInfo.mTitle = categoryInfo.mTitle;
        mCategoryName_Text.setText(mCategoryInfo.mTitle);
        Util.clearArrayList(mCategoryInfo.mTextList);
        JsonDataUtil.getIntance().jsonGetTextTemaplateTextList(TextEditOneActivity.this, mTextList_Later);

        int newCount = categoryInfo.mTextList.size();
        int nowCount = mTextList_Later.size();
        // Keeps the user's existing lines and resizes the list to the new template's count. With 3
        // current lines and 5 new ones, entries 3 and 4 are appended from the new template. With 5
        // current and 3 new, index 3 is removed twice.
        if (newCount >= nowCount) {
            for (int i = 0; i < newCount; ++i) {
                if (i >= nowCount || nowCount <= 0) {
                    mTextList_Later.add(categoryInfo.mTextList.get(i));
                }
            }
        } else {
            int count = nowCount - newCount;
            for (int i = 0; i < count; ++i) {
                mTextList_Later.remove(newCount);
            }
        }

        // Copies exactly newCount entries, so the template list matches the new template's length.
        for (int i = 0; i < newCount; ++i) {
            mCategoryInfo.mTextList.add(mTextList_Later.get(i));
        }


        JsonDataUtil.getIntance().jsonReplaceTextTemplate(this, mCategoryInfo);
        mPlay_Img.setVisibility(View.VISIBLE);
        // Old rows are removed before showUI, because each row is bound to an index that may no
        // longer exist.
        mTexts_View.removeAllViews();
        showUI();

        mIsChangeBg = 2;
        changeBgChooseLinearBackGround(1);
    }

    /**
     * Saving ends the screen, also closes DiyTemplateActivity if it is open, and clears the shared
     * image list.
     */
    private void saveText() {

        new AsyncTask<Void, Void, ArrayList<String>>() {
            @Override
            protected void onPreExecute() {

                mWaitDialog = new WaitDialog(TextEditOneActivity.this);
                mWaitDialog.setMessage(R.string.jm_save_date_str);
                mWaitDialog.setCancelable(false);
            }

            @Override
            protected ArrayList<String> doInBackground(Void... voids) {

                // Runs the JSON title check on a worker thread; setPramas and finish run
                // afterwards on the main thread.
                JsonDataUtil.getIntance().jsonIsTitleTemplate(TextEditOneActivity.this);


                return null;
            }

            @Override
            protected void onPostExecute(ArrayList<String> fontListPaths) {
                setPramas();

                if (DiyTemplateActivity.getIntance() != null) {
                    DiyTemplateActivity.getIntance().finish();
                }

                DiyInfo.getmImageList().clear();

                Util.closeDialog(mWaitDialog);
                finish();
            }
        }.execute();
    }

    @Override
    public void onBackPressed() {
        final NormalDialog dialog = new NormalDialog(mContext);
        // New content (fromtype 1) is discarded by deleting the scene from the chapter JSON;
        // edited content is restored from the saved scene JSON. Both paths write to local storage
        // before finishing.
        if (mFromType == 1) {
            dialog.setMessage(R.string.jm_is_cancel_add_template_str);
        } else {
            dialog.setMessage(R.string.jm_is_cancel_edit_str);
        }
        dialog.setPositiveButton(R.string.jm_yes_str, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.closeDialog();
                if (mFromType == 1) {
                    JsonDataUtil.getIntance().jsonDeleteScene(TextEditOneActivity.this, DiyInfo.getmSceneIndex(TextEditOneActivity.this), DiyInfo.getmChapterJson());
                } else {
                    JsonDataUtil.getIntance().jsonUpdateSence(TextEditOneActivity.this, DiyInfo.getmSenceJson());
                }

                Util.writeSoToLocal(TextEditOneActivity.this);

                finish();
            }
        });
        dialog.setNegativeButton(R.string.jm_no_str, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.closeDialog();
            }
        });

    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

        // The condition holds only when the old bottom was non-zero and the new bottom is larger,
        // such as 900 becoming 1500 when the keyboard closes. The preview is then refreshed with
        // the current text.
        if (oldBottom - bottom <= 0 && oldBottom != 0 && bottom - oldBottom > 0) {      //收起
            setPramas();
            mPlay_Img.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void afterGetTemplate(TemplateInfo categoryInfo) {
        refreshCoC(categoryInfo, 2);
    }
}

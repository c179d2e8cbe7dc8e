/*
 * Hosts a Cocos2d-x rendering surface for one scene and lets the user edit that scene's photos and
 * text template. onCreate reads intent extras and stored DiyInfo values, builds the views and
 * click handlers, sizes and attaches the GL surface, then loads the photo list on a background
 * task. The photos are shown in one of two horizontal RecyclerViews: a plain list, or a
 * drag-to-reorder list that the sort button toggles. Template and background changes come in
 * through chooseActionFilter, afterGetTemplate, refreshCoC and changeBgImage; these rewrite the
 * shared mCategoryInfo, persist it through JsonDataUtil, then replay the scene via setPramas and
 * Cocos2dxHelper.startPlayScene. A static mIntance exposes the live instance and is cleared in
 * onDestroy.
 */
package com.norrorix.mv.store.a.diy;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.diy.ImageNomalEditAdapter;
import com.norrorix.mv.store.adapter.diy.ImageTouchEditAdapter;
import com.norrorix.mv.store.adapter.helper.ItemDragHelperCallback;
import com.norrorix.mv.store.bean.DiyInfo;
import com.norrorix.mv.store.bean.TemplateInfo;
import com.norrorix.mv.store.dialog.NormalDialog;
import com.norrorix.mv.store.dialog.WaitDialog;
import com.norrorix.mv.store.utils.SharedPreferenceUtil;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.display.Cocos2dxDisplayUtil;
import com.norrorix.mv.store.utils.json.JsonDataUtil;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;
import com.norrorix.mv.store.utils.recyclerview.RecyclerViewAdapter;
import com.norrorix.mv.store.utils.recyclerview.RecyclerViewUtils;
import com.norrorix.mv.store.utils.thread.display.CheckVersionThread;
import com.norrorix.mv.store.utils.thread.diy.RandomGetTemplateThread;
import com.norrorix.mv.store.view.imageview.MyImageView;
import com.norrorix.mv.store.view.popup.ImageCategoryPopupView;
import com.norrorix.mv.store.view.popup.ImageTemplateCategoryPopupView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxRenderer;
import org.cocos2dx.lib.Cocos2dxVideoHelper;
import org.cocos2dx.lib.ResizeLayout;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 多文本、照片编辑(2)
 */
public class TextEditTwoActivity extends Cocos2dxActivity implements View.OnClickListener,ImageCategoryPopupView.ChooseActionFilter, RandomGetTemplateThread.RandomGetTemplateFilter {
	/**
	 * Tag attached to this activity's network requests; the timestamp suffix gives each instance
	 * its own tag, so cancelTag in onDestroy targets only this instance's calls.
	 */
	private final String mTAG = TextEditTwoActivity.class.getSimpleName() + System.currentTimeMillis();
	/**
	 * Set at the start of getIntentData and nulled in onDestroy, so getIntance returns null before
	 * creation and after destruction.
	 */
	public static TextEditTwoActivity mIntance;
	private int mLoginUid;
	/**
	 * Chooses the back-confirmation message and what confirming does: 1 deletes the scene, any
	 * other value restores the saved scene JSON. It is stored in preferences before the photo
	 * editor opens and read back as the default when the intent carries no "fromType".
	 */
	private int mFromType;
	private TextView                        mEdit_Text;					//编辑
	private ImageView						mPlay_Img;					//播放动画
	private TextView 						mRandom_Tv;					//随机
	private TextView 						mSort_Text; 				//操作
	private TextView						mCategoryName_Text;         //分类名称
	private TextView 						mImgCount_Text;				//图片数
	/**
	 * Group and scene indexes passed to every startPlayScene call.
	 */
	private int mGroupIndex;
	private int mSenceIndex;
	private MyImageView mAddMore_Img;
	private LinearLayoutManager mManager;
	private int mFooterHeight;
	private View mFooter_View;
	private LayoutInflater mInflater;
	private ArrayList<String> mImageList=new ArrayList<String>();
	private RecyclerView mNomal_Recycler_View;
	private RecyclerView mTouch_Recycler_View;
	private ScrollView mScrollView;
	private RecyclerViewAdapter mNomalEditAdapter;
	private ImageTouchEditAdapter mTouchEditAdapter;
	/**
	 * Selects the visible list: true shows the drag list, false shows the plain list.
	 */
	private boolean isTouchEdit=false;
	private View mChangeBg_Light;
	private ImageView mChangeBg_Img;
	private TextView mChangeBg_Text;
	private View mNormalBg_Light;
	private ImageView mNormalBg_Img;
	private TextView mNormalBg_Text;
	/**
	 * Chapter type; 0 fits the display to a 1152:768 frame, any other value to 768:922.
	 */
	private long mHvflag;
	/**
	 * Photo count at the last sync. In plain mode, showRecyclerView compares it with the current
	 * list size and starts a random template change when they differ.
	 */
	private int mImgCount;
	private RelativeLayout mBack_View;
	private TextView mTitle_Text;
	private TextView mOperate_Text;
	private RelativeLayout mOperate_View;
	private TextView mChange_Tv;
	private RelativeLayout mChangeBg_View;
	private RelativeLayout mNormalBg_View;
	private ResizeLayout mDisPlay_View;
	private RelativeLayout mLoad_View;
	private AnimationDrawable mAnimationDrawable;
	private LinearLayout mCategory_layout;
	/**
	 * Template categories parsed from the server; reused as-is once mIsLoad is true.
	 */
	private ArrayList<HashMap<String, String>> mTemplates=new ArrayList<HashMap<String,String>>();
	private WaitDialog mWaitDialog;
	private int mPadding;
	/**
	 * Becomes true only after a response yields at least one category; later popups then skip the
	 * request.
	 */
	private boolean mIsLoad = false; 
	/**
	 * Set true by mHandler once the category popup is added; cleared wherever mCategory_layout is
	 * emptied.
	 */
	private boolean mIsShowWindow=false;//是否已经显示弹窗
	/**
	 * 1 means no background is pending; 2, set by changeBgImage or refreshCoC, makes the next
	 * setBgImagess call apply mCategoryInfo's background and reset this to 1.
	 */
	private int mIsChangeBg = 1;
	private int mWidth;
	private int mHight;
	/**
	 * Template passed in the "template" extra; the intent must carry it because getIntentData
	 * dereferences it. Later changes mutate this object in place.
	 */
	private TemplateInfo mCategoryInfo;
	private ImageTemplateCategoryPopupView mPopupWindow;
	private TextView mCombination_Text;
	/**
	 * 1 shows the combination text; other values hide it.
	 */
	private int mCombinationType;
	private Cocos2dxVideoHelper mVideoHelper; 
	public static TextEditTwoActivity getIntance() {
		return mIntance;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_edit);
		setKeepScreenOn(true);
		// getIntentData must run first: initUI reads mCategoryInfo, mInflater and
		// mCombinationType, and addEventListener needs the views found by initUI.
		getIntentData();
		initUI();
		addEventListener();
		// The display and photo data are created on every creation, including when the activity is
		// recreated from saved state.
		if (this!=null) {
			createDisplayEvent();
			getDatas(1);
		}
	}

	/**
	 * mIntance is assigned first because the preference read just below uses it as its context.
	 */
	private void getIntentData() {
		mIntance=this;
		// A stored value of 2 is assumed when none exists; it only matters when the intent has no
		// "fromType" extra.
		int fromType = SharedPreferenceUtil.getIntance().getIntegerData(mIntance, "TextEditTwoActivity", 2);
		mFromType=getIntent().getIntExtra("fromType",fromType);
		mLoginUid=Util.getLoginUserId(this);
		mFooterHeight=Util.dip2px(this, 90);
		mPadding=Util.dip2px(this, 10);
		mInflater=LayoutInflater.from(this);
		mCategoryInfo = (TemplateInfo) getIntent().getSerializableExtra("template");
		mHvflag = DiyInfo.getmChapterType(this);
		mWidth=Util.getScreenWidth(this);
		mHight=Util.getScreenWidth(this);
		mGroupIndex=DiyInfo.getmGroupIndex(this);
		mSenceIndex=DiyInfo.getmSceneIndex(this);
		mCombinationType=mCategoryInfo.mCombinationType;
	}
	
	/**
	 * Shrinks the screen-based size to the largest box with the chapter's fixed aspect ratio,
	 * attaches the GL surface inside the display container, and installs a renderer and touch
	 * handling.
	 */
	private void createDisplayEvent(){
		Util.writeSoToLocal(this);
		new CheckVersionThread(this, mChapterInfo, 1).start();
		if (mHvflag==0) {
			// Scales by whichever ratio is smaller so both sides fit. Example with 1080 for both:
			// hd=1080/1152=0.9375 and vd=1080/768=1.40625, so hd wins, giving 1080 by 720.
			float hd = (float)mWidth/1152.0f;
			float vd = (float)mHight/768.0f;
			if (hd<vd) {
				mWidth=(int) (hd*1152);
				mHight=(int) (hd*768);
			}else {
				mWidth=(int) (vd*1152);
				mHight=(int) (vd*768);
			}
		}else {
			// Portrait frame. With 1080 for both, hd=1.40625 and vd≈1.1714, so vd wins, giving
			// about 899 wide by about 1080 high after truncation.
			float hd = (float)mWidth/768.0f;
			float vd = (float)mHight/922.0f;
			if (hd<vd) {
				mWidth=(int) (hd*768);
				mHight=(int) (hd*922);
			}else {
				mWidth=(int) (vd*768);
				mHight=(int) (vd*922);
			}
		}
		// The container and the surface get the same fitted size, and the container is centered in
		// its parent.
		RelativeLayout.LayoutParams paramsDisPlay = new RelativeLayout.LayoutParams(mWidth, mHight);
		paramsDisPlay.addRule(RelativeLayout.CENTER_IN_PARENT);
		android.widget.LinearLayout.LayoutParams paramsSurface = new android.widget.LinearLayout.LayoutParams(mWidth, mHight);
		mGLSurfaceView.setLayoutParams(paramsSurface);
        mDisPlay_View=(ResizeLayout) findViewById(R.id.display_view);
        mDisPlay_View.setLayoutParams(paramsDisPlay);
        mDisPlay_View.addView(mGLSurfaceView);
        // The video helper is created once and reused if this runs again.
        if (mVideoHelper== null) {
            mVideoHelper = new Cocos2dxVideoHelper(this, mDisPlay_View);
        }
		mGLSurfaceView.setCocos2dxRenderer(new Cocos2dxRenderer());
		mGLSurfaceView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent arg1) {
				// Asks the surface's grandparent not to intercept this gesture, so drags on the
				// surface are not taken as scrolling by an enclosing view. Returning false leaves
				// the event to the surface itself.
				v.getParent().getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
        setPramas();
	}


	/**
	 * Rebuilds the inherited mChapterInfo and pushes it to the display util. Callers run this
	 * before each scene play or close, so the renderer sees current data.
	 */
	private void setPramas() {
		mChapterInfo=Util.prepareChapterInfo(this, 2, 3);
        Cocos2dxDisplayUtil.getIntance().setWrapDisplayParams(this,mChapterInfo);
	}
	
	/**
	 * 获取数据
	 */
	public void getDatas(final int type) {
		new AsyncTask<Void, Void, ArrayList<String>>() {
			@Override
			protected void onPreExecute() {
				// While loading, the loading view is shown, both lists are hidden and the spinner
				// animation is started.
				mLoad_View.setVisibility(View.VISIBLE);
				mTouch_Recycler_View.setVisibility(View.GONE);
				mNomal_Recycler_View.setVisibility(View.GONE);
				if(!mAnimationDrawable.isRunning()) {
					mAnimationDrawable.start();
		         }
			}

			@Override
			protected ArrayList<String> doInBackground(Void... params) {
				// Photos are read into a fresh list off the main thread; the list bound to the
				// adapters is replaced only in onPostExecute.
				ArrayList<String> imageList=new ArrayList<String>();
				JsonDataUtil.getIntance().jsonGetAllPhoto(TextEditTwoActivity.this, imageList);
				return imageList;
			}

			@Override
			protected void onPostExecute(ArrayList<String> imageList) {
				// When the old list has entries, it is emptied and both adapters are dropped, so
				// showRecyclerView builds new adapters around the new list object.
				if (mImageList!=null&&mImageList.size()>0) {
					mImageList.clear();
					mTouchEditAdapter = null;
					mNomalEditAdapter = null;
				}
				mImageList=imageList;
				// Syncing the count here keeps showRecyclerView from treating a reload as an add
				// or remove and starting a random template change.
				mImgCount=mImageList.size();
				mLoad_View.setVisibility(View.GONE);
				if(mAnimationDrawable.isRunning()) {
					mAnimationDrawable.stop();
		         }
				// The change and random buttons are revealed only when at least one photo exists.
				if (mImageList!=null&&mImageList.size()>0) {
					mChange_Tv.setVisibility(View.VISIBLE);
					mRandom_Tv.setVisibility(View.VISIBLE);
				}
				if (type==2) {
					mTouchEditAdapter = null;
					mNomalEditAdapter = null;
					showRecyclerView();
					mPlay_Img.setVisibility(View.VISIBLE);
					isShowifCombinationText();
				}else {
					showRecyclerView();
				}
			}
		}.execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void setBgImagess(){
		super.setBgImagess();
		if(mIsChangeBg!=1){
			setBgImage();
			mIsChangeBg=1;
		}
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		// The inline category popup is removed when the activity pauses.
		if(mIsShowWindow){
			mCategory_layout.removeAllViews();
			mIsShowWindow=false;
		}
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mIntance=null;
		//重置编辑的图片位置
		DiyInfo.setmImageIndex(this, -1);
		DiyInfo.setmImgCanAddNum(-1);
		DiyInfo.setmImgMaxNum(-1);
//		释放全部commands
		OkHttpUtils.getInstance().cancelTag(mTAG);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	/**
	 * Besides finding views, this sets the combination text, grabs the loading animation and marks
	 * which background tile is selected.
	 */
	private void initUI() {
		mScrollView = (ScrollView) findViewById(R.id.scroll_view);
		mBack_View=(RelativeLayout) findViewById(R.id.back_view);
		mTitle_Text=(TextView) findViewById(R.id.title_text);
		mOperate_Text=(TextView) findViewById(R.id.operate_text);
		mOperate_View=(RelativeLayout) findViewById(R.id.operate_view);
		mChange_Tv = (TextView) findViewById(R.id.change_tv);
		mRandom_Tv = (TextView) findViewById(R.id.random_tv);
		mSort_Text = (TextView) findViewById(R.id.sort_text);
		mEdit_Text = (TextView) findViewById(R.id.edit_text);
		mOperate_View.setVisibility(View.VISIBLE);
		mNormalBg_View = (RelativeLayout) findViewById(R.id.normalbg_view);
		mChangeBg_View = (RelativeLayout) findViewById(R.id.changebg_view);
		mTitle_Text.setText(R.string.jm_image_text_edit_str);
		mOperate_Text.setText(R.string.jm_complish_str);
		mCategoryName_Text = (TextView) findViewById(R.id.categoryname_text);
		mCategoryName_Text.setText(mCategoryInfo.mTitle);
		mImgCount_Text=(TextView) findViewById(R.id.imgcount_text);
		mChangeBg_Img = (ImageView) findViewById(R.id.changebg_img);
		mNormalBg_Img = (ImageView) findViewById(R.id.normalbg_img);
		mChangeBg_Light = findViewById(R.id.changebg_light);
		mNormalBg_Light = findViewById(R.id.normalbg_light);
		mChangeBg_Text = (TextView) findViewById(R.id.changebg_text);
		mNormalBg_Text = (TextView) findViewById(R.id.normalbg_text);
		mPlay_Img = (ImageView) findViewById(R.id.play_img);
		mCombination_Text=(TextView) findViewById(R.id.combination_text);
		isShowifCombinationText();
		mTouch_Recycler_View = (RecyclerView) findViewById(R.id.touch_recycler_view);
		mNomal_Recycler_View=(RecyclerView) findViewById(R.id.nomal_recycler_view);
		// The footer is inflated without a parent; showNomalRecyclerView later attaches it to the
		// plain list as a header.
		mFooter_View=mInflater.inflate(R.layout.layout_imgedit_footer_view,null);
		mAddMore_Img=(MyImageView) mFooter_View.findViewById(R.id.addmore_img);
		mCategory_layout=(LinearLayout) findViewById(R.id.category_layout);
		mLoad_View=(RelativeLayout) findViewById(R.id.load_view);
		ImageView iv_load=(ImageView) findViewById(R.id.load_img);
		// The load image's drawable must be an AnimationDrawable, or this cast throws.
		mAnimationDrawable = (AnimationDrawable) iv_load.getDrawable();
		// The default-background tile is highlighted when the template's background name equals
		// its default name.
		if (mCategoryInfo.mBgimgname.equals(mCategoryInfo.mBgNameDefault)) {
			changeBgChooseLinearBackGround(1);
		}else {
			changeBgChooseLinearBackGround(2);
		}
	}
	
	 /**
	  * Every button routes to onClick, which dispatches on view id.
	  */
	 private void addEventListener() {
		 mBack_View.setOnClickListener(this);
		 mChange_Tv.setOnClickListener(this);
		 mSort_Text.setOnClickListener(this);
		 mAddMore_Img.setOnClickListener(this);
		 mOperate_View.setOnClickListener(this);
		 mRandom_Tv.setOnClickListener(this);
		 mChangeBg_View.setOnClickListener(this);
		 mNormalBg_View.setOnClickListener(this);
		 mPlay_Img.setOnClickListener(this);
		 mEdit_Text.setOnClickListener(this);
	}
	
	private void showRecyclerView(){
		// The count is shown in full-width parentheses; for example, 3 photos shows "（3）".
		mImgCount_Text.setText("（"+String.valueOf(mImageList.size())+"）");
		if(isTouchEdit){
			mImgCount=mImageList.size();
			mSort_Text.setText(R.string.jm_complish_str);
			showTouchRecyclerView();
		}else{
			// A mismatch happens after refreshCoC refills the list without updating mImgCount. For
			// example, going from 2 to 3 photos picks a random template matching 3.
			if (mImgCount!=mImageList.size()){
				changeTemplate();
			}
			mSort_Text.setText(R.string.jm_sort_str);
			showNomalRecyclerView();
		}
	}
	
	private void showNomalRecyclerView() {
		if (mTouch_Recycler_View!=null) {
			mTouch_Recycler_View.setVisibility(View.GONE);
		}
		mNomal_Recycler_View.setVisibility(View.VISIBLE);
		// An existing adapter just refreshes. The footer's text visibility depends on the photo
		// count and footer height.
		if (mNomalEditAdapter!=null) {
			mNomalEditAdapter.notifyDataSetChanged();
			Util.isShowFooterViewText(mFooter_View, mImageList.size(), mFooterHeight);
		}else {
			mManager=new LinearLayoutManager(this);
			mManager.setOrientation(LinearLayoutManager.HORIZONTAL);
			mNomal_Recycler_View.setLayoutManager(mManager);
			mNomalEditAdapter = new RecyclerViewAdapter
					(new ImageNomalEditAdapter(this, 2, mCombinationType,mImageList,mNomal_Recycler_View));
			mNomal_Recycler_View.setAdapter(mNomalEditAdapter);
			// The footer is added as a header, so it sits at the start of the horizontal list.
			RecyclerViewUtils.addHeaderView(mNomal_Recycler_View, mFooter_View);
			Util.isShowFooterViewText(mFooter_View, mImageList.size(), mFooterHeight);
		}
	}

	private void showTouchRecyclerView() {
		if (mNomal_Recycler_View!=null) {
			mNomal_Recycler_View.setVisibility(View.GONE);
		}
		mTouch_Recycler_View.setVisibility(View.VISIBLE);
		if (mTouchEditAdapter!=null) {
			mTouchEditAdapter.notifyDataSetChanged();
		}else {
			mManager=new LinearLayoutManager(this);
			mManager.setOrientation(LinearLayoutManager.HORIZONTAL);
			// The drag helper is attached to the list and also handed to the adapter, which can
			// then start drags on its items.
			ItemDragHelperCallback callback = new ItemDragHelperCallback();
			ItemTouchHelper helper = new ItemTouchHelper(callback);
			helper.attachToRecyclerView(mTouch_Recycler_View);
			mTouch_Recycler_View.setLayoutManager(mManager);
			 mTouchEditAdapter=new ImageTouchEditAdapter(this, helper, 2,mImageList,mTouch_Recycler_View);
			mTouch_Recycler_View.setAdapter(mTouchEditAdapter);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Rapid repeat clicks are ignored.
		if (!Util.isFastDoubleClick()) {
			Intent intent = null;
			switch (v.getId()) {
			case R.id.back_view:
				onBackPressed();
				break;
			case R.id.operate_view:
				saveDates();
				break;
			case R.id.random_tv:
				// The random button closes the popup, selects the default background tile,
				// highlights itself and starts the random template thread.
				if(mIsShowWindow){
					mCategory_layout.removeAllViews();
					mIsShowWindow=false;
				}
				changeBgChooseLinearBackGround(1);
				changeActionChooseTextBackGround(2);
				changeTemplate();
				break;
			case R.id.edit_text:
				// The edit button works through mHandlers, which stores mFromType and then opens
				// the photo editor.
				mHandlers.sendEmptyMessage(1);
				break;
			case R.id.change_tv:
				// The change button toggles the category popup: it closes an open one, otherwise
				// it highlights itself and loads the categories.
				if(mIsShowWindow){
					mCategory_layout.removeAllViews();
					mIsShowWindow=false;
				}else {
					changeActionChooseTextBackGround(1);
					getTemplateCategorys();
				}
				break;
			case R.id.sort_text:
			    isTouchEdit=isTouchEdit?false:true;
			    showRecyclerView();
				break;
			case R.id.addmore_img:
				// The cap is 5 photos, and the remaining room is 5 minus the current count; for
				// example, 3 photos leaves 2.
				DiyInfo.setmImgMaxNum(5);
				DiyInfo.setmImgCanAddNum(5-mImageList.size());
				DiyInfo.setmSwitchType(this, 4);
				intent=new Intent(this, ImageCategoryActivity.class);
				startActivity(intent);
				Util.openActivity(this);
				break;
			case R.id.play_img:
				// Parameters are rebuilt before playing, and the play button stays hidden while
				// the scene runs.
				setPramas();
				Cocos2dxHelper.startPlayScene(mGroupIndex, mSenceIndex, 2);
				mPlay_Img.setVisibility(View.GONE);
				break;
			case R.id.changebg_view:
				DiyInfo.setmSwitchType(this, 93);
				intent=new Intent(this, BackGroundImageActivity.class);
				startActivity(intent);
				break;
			case R.id.normalbg_view:
				// Restores the template's default background with type 0, writes it into the scene
				// JSON, then replays the scene through setBgImage.
				mCategoryInfo.mBgimgname=mCategoryInfo.mBgNameDefault;
				mCategoryInfo.mBgimgprefix=mCategoryInfo.mBgPreFixDefault;
				mCategoryInfo.mBgType=0;
				changeBgChooseLinearBackGround(1);
				JsonDataUtil.getIntance().jsonChangesSenceBG(this, 0,mCategoryInfo.mBgimgprefix, mCategoryInfo.mBgimgname);
				setBgImage();
				break;	
			default:
				break;
			}
		}
	}

	/**
	 * which 1 gives the change button the filled style and the random button the outlined style;
	 * any other value swaps them. Padding is set again after each background change because
	 * setting a background resource can replace a view's padding.
	 */
	private void changeActionChooseTextBackGround(int which) {
	if(which==1){
		mChange_Tv.setBackgroundResource(R.drawable.bg_corners_10px_solid_32c27c_d9e8e4);
		mRandom_Tv.setBackgroundResource(R.drawable.bg_corners_10px_solid_ffffffff_stoke_2px_3ec784);
		mRandom_Tv.setTextColor(ContextCompat.getColor(this,R.color.color_check_on));
		mChange_Tv.setTextColor(0xffffffff);
		mRandom_Tv.setPadding(mPadding, 0, mPadding, 0);
		mChange_Tv.setPadding(mPadding, 0, mPadding, 0);
	}else{
		mRandom_Tv.setBackgroundResource(R.drawable.bg_corners_10px_solid_32c27c_d9e8e4);
		mChange_Tv.setBackgroundResource(R.drawable.bg_corners_10px_solid_ffffffff_stoke_2px_3ec784);
		mChange_Tv.setTextColor(ContextCompat.getColor(this,R.color.color_check_on));
		mRandom_Tv.setTextColor(0xffffffff);
		mRandom_Tv.setPadding(mPadding, 0, mPadding, 0);
		mChange_Tv.setPadding(mPadding, 0, mPadding, 0);
		}
	}

	/**
	 * num 1 gives the default-background tile the filled style and the change-background tile the
	 * outlined style with the check icon; any other value swaps the styles.
	 */
	private void changeBgChooseLinearBackGround(int num) {
		if(num==1){
			mNormalBg_View.setBackgroundResource(R.drawable.bg_corners_10px_solid_32c27c_d9e8e4);
			mNormalBg_Img.setBackgroundResource(R.mipmap.ic_true_transparent);
			mNormalBg_Text.setTextColor(0xffffffff);
			mNormalBg_Light.setBackgroundColor(0xffffffff);
			mChangeBg_View.setBackgroundResource(R.drawable.bg_corners_10px_solid_ffffffff_stoke_2px_3ec784);
			mChangeBg_Img.setBackgroundResource(R.mipmap.ic_check_yes);
			mChangeBg_Text.setTextColor(ContextCompat.getColor(this,R.color.color_check_on));
			mChangeBg_Light.setBackgroundColor(ContextCompat.getColor(this,R.color.color_check_on));
		}else{
			mChangeBg_View.setBackgroundResource(R.drawable.bg_corners_10px_solid_32c27c_d9e8e4);
			mChangeBg_Img.setBackgroundResource(R.mipmap.ic_true_transparent);
			mChangeBg_Text.setTextColor(0xffffffff);
			mChangeBg_Light.setBackgroundColor(0xffffffff);
			mNormalBg_View.setBackgroundResource(R.drawable.bg_corners_10px_solid_ffffffff_stoke_2px_3ec784);
			mNormalBg_Img.setBackgroundResource(R.mipmap.ic_check_yes);
			mNormalBg_Text.setTextColor(ContextCompat.getColor(this,R.color.color_check_on));
			mNormalBg_Light.setBackgroundColor(ContextCompat.getColor(this,R.color.color_check_on));
		}
	}
	
	/**
	 * Handed to the category popup and used after the popup is added. Handling the message later
	 * on the main thread lets the scroll to the bottom run after the new view is in place; it also
	 * marks the popup as shown.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mScrollView.fullScroll(ScrollView.FOCUS_DOWN);  //将ScrollView滚到底部
			mIsShowWindow=true;
		}
	};
	
	/**
	 * Once categories are cached, the popup is built from mTemplates directly. Otherwise the list
	 * is requested first, and onAfter adds the popup whether the request succeeded or failed,
	 * using whatever mTemplates holds.
	 */
	public void getTemplateCategorys() {
		if (mIsLoad) {
			mPopupWindow = new ImageTemplateCategoryPopupView(this,
					this, mHandler,1, mCombinationType,mImageList.size(), mTemplates, mCategory_layout);
			mCategory_layout.addView(mPopupWindow);
			mHandler.sendEmptyMessage(1);
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		String url="http://api.example:8080/jmtravel/json/querytexttemplatedicts";
		map.put("loginuserid", String.valueOf(mLoginUid));
		map.put("platform", "Android_MV - 1.0");
		map.put("version", "1");
		OkHttpUtils.post().url(url).params(map).tag(mTAG).build().execute(new StringCallback() {
			@Override
			public void onBefore(Request request) {}
			@Override
			public void onAfter() {
				mPopupWindow = new ImageTemplateCategoryPopupView(TextEditTwoActivity.this,
						TextEditTwoActivity.this, mHandler,1, mCombinationType,mImageList.size(), mTemplates, mCategory_layout);
				mCategory_layout.addView(mPopupWindow);
				mHandler.sendEmptyMessage(1);
			}

			@Override
			public void onError(Call call, Exception e) {
//				网络异常
			}

			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					int isOK=JsonDataUtil.getIntance().jsonTemplateCategory(TextEditTwoActivity.this, jsonArray, mTemplates);
					// mIsLoad is set only when the parser reports a positive result, so a failed
					// or empty parse is retried on the next open.
					if (isOK>0) {
						mIsLoad = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Only records the chosen background and marks it pending; the scene is redrawn later by
	 * setBgImagess.
	 */
	public void changeBgImage(int type,String bgPrefix,String bgName){
		mCategoryInfo.mBgType = type; 
		mCategoryInfo.mBgimgprefix = bgPrefix;
		mCategoryInfo.mBgimgname = bgName;
		 changeBgChooseLinearBackGround(2);
		 mIsChangeBg=2;
	}
	
	/**
	 * Writes the background into the scene JSON, rebuilds the parameters and restarts the scene
	 * with mode 3. The play button is shown so the user can replay it.
	 */
	public void setBgImage(){
		 JsonDataUtil.getIntance().jsonChangesSenceBG(this,mCategoryInfo.mBgType,mCategoryInfo.mBgimgprefix,mCategoryInfo.mBgimgname);
		 setPramas();
		 Cocos2dxHelper.startPlayScene(mGroupIndex, mSenceIndex, 3);
		 mPlay_Img.setVisibility(View.VISIBLE);
	}
	
	/**
	 * type 2 reloads photos into the existing list on the calling thread, and mImgCount is left
	 * stale so that a changed count can start a random template in plain mode. Any other type
	 * switches template only when the filename differs, marks the background pending and reloads
	 * through getDatas(2).
	 */
	public void refreshCoC(int type,TemplateInfo templateInfo){
		if (type==2) {
			JsonDataUtil.getIntance().jsonGetAllPhoto(this,mImageList);
			showRecyclerView();
			mCategoryInfo.mCombinationType=templateInfo.mCombinationType;
			mCategoryInfo.mCombinationText=templateInfo.mCombinationText;
			mCombinationType = templateInfo.mCombinationType;
			isShowifCombinationText();
		}else {
			if (!mCategoryInfo.mFilename.equals(templateInfo.mFilename)) {
				mCategoryInfo.mBgimgprefix = templateInfo.mBgimgprefix;
				mCategoryInfo.mBgimgname = templateInfo.mBgimgname;
				mCategoryInfo.mFilename = templateInfo.mFilename;
				mCategoryInfo.mCombinationType = templateInfo.mCombinationType;
				mCombinationType = templateInfo.mCombinationType;
				mCategoryInfo.mBgType = 0;
				mIsChangeBg=2;
				getDatas(2);
			}
		}
	}
	
	@Override
	public void chooseActionFilter(final TemplateInfo categoryInfo) {
		// Picks from the category popup take the same path as random picks.
		afterGetTemplate(categoryInfo);
	}

	@Override
	public void afterGetTemplate(TemplateInfo categoryInfo) {
		if (categoryInfo!=null) {
			if (!mCategoryInfo.mFilename.equals(categoryInfo.mFilename)) {
				mCategoryInfo.mTitle=categoryInfo.mTitle;
				mCategoryInfo.mBgimgprefix=categoryInfo.mBgimgprefix;
				mCategoryInfo.mBgimgname=categoryInfo.mBgimgname;
				mCategoryInfo.mFilename=categoryInfo.mFilename;
				mCategoryInfo.mBgType=0;
				JsonDataUtil.getIntance().jsonReplaceTextTemplate(this, categoryInfo);
				mCategoryName_Text.setText(mCategoryInfo.mTitle);
				setBgImage();
				changeBgChooseLinearBackGround(1);
			}
		}
	}

	/**
	 * 随机换模板
	 */
	private void changeTemplate() {
		// Passes this activity as the result filter, so the chosen template arrives in
		// afterGetTemplate; the photo count and combination type narrow the choice.
		new RandomGetTemplateThread(this, this, null, null, 2,mImageList.size(),mCombinationType).start();
	}
	
	/**
	 * Shows the wait dialog text, rebuilds the parameters on a background thread, then closes the
	 * dialog and the display.
	 */
	private void saveDates() {
		new AsyncTask<Void, Void, ArrayList<String>>() {
			@Override
			protected void onPreExecute() {
				mWaitDialog=new WaitDialog(TextEditTwoActivity.this);
				mWaitDialog.setMessage(R.string.jm_save_date_str);
				mWaitDialog.setCancelable(false);
			}

			@Override
			protected ArrayList<String> doInBackground(Void... params) {
				setPramas();
				return null;
			}
			@Override
			protected void onPostExecute(ArrayList<String> result) {
				Util.closeDialog(mWaitDialog);
				Cocos2dxActivity.closeDisplay();
			}
		}.execute();
	}
	
	@Override
	public void onBackPressed() {
		// With the popup open, back goes to the popup first; if the popup does not consume it, the
		// popup is closed.
		if(mIsShowWindow){
			if (!mPopupWindow.backPressed()) {
				mCategory_layout.removeAllViews();
				mIsShowWindow = false;
			}
		}else {
			// fromType 1 confirms discarding a newly added template, and yes deletes that scene
			// from the chapter JSON. Other values confirm discarding edits, and yes writes the
			// saved scene JSON back. Either way the display is then closed.
			final NormalDialog dialog=new NormalDialog(mContext);
			if (mFromType==1) {
				dialog.setMessage(R.string.jm_is_cancel_add_template_str);
			}else{
				dialog.setMessage(R.string.jm_is_cancel_edit_str);
			}
			dialog.setPositiveButton(R.string.jm_yes_str,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.closeDialog();
							if (mFromType==1) {
								JsonDataUtil.getIntance().jsonDeleteScene(TextEditTwoActivity.this,
										DiyInfo.getmSceneIndex(TextEditTwoActivity.this), DiyInfo.getmChapterJson());
							}else{
								JsonDataUtil.getIntance().jsonUpdateSence(TextEditTwoActivity.this, DiyInfo.getmSenceJson());
							}	
							setPramas();
							Cocos2dxActivity.closeDisplay();
						}
					});
			dialog.setNegativeButton(R.string.jm_no_str,new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.closeDialog();
				}
			});
		}
	}
	
	private Handler mHandlers = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// mFromType is stored so that, if this activity is created again without the
				// extra, getIntentData restores it.
				SharedPreferenceUtil.getIntance().insertIntegerData(mIntance, "TextEditTwoActivity",mFromType);
				Util.writeSoToLocal(mIntance);
				Intent intentEdit=new Intent(mIntance, ChooseImageToEditActivity.class);
				intentEdit.putExtra("mFromType", 0);
				startActivity(intentEdit);	
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * The combination text shows mCategoryInfo's text only when mCombinationType is 1.
	 */
	private void isShowifCombinationText(){
		if (mCombinationType == 1) {
		   mCombination_Text.setVisibility(View.VISIBLE);
		   mCombination_Text.setText(mCategoryInfo.mCombinationText);
	   }else {
		   mCombination_Text.setVisibility(View.GONE);
	   }
	}

}

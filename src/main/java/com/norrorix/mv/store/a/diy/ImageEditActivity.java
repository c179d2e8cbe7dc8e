/*
 * Runs an editing screen for a photo slideshow scene: it loads the saved photo list in the
 * background, shows it in either a plain or a drag-to-reorder horizontal list, and renders a
 * preview in a Cocos2d-x surface sized to the template's frame. Template, background and photo
 * changes are written to the scene data through JsonDataUtil, after which setPramas rebuilds the
 * chapter parameters and setBgImage restarts the preview. Template lists and random templates come
 * from HTTP posts tagged with mTAG, so onDestroy can cancel them. mImageList, mCategoryInfo and
 * the flags mIsShowWindow, mIsChangeBg and isTouchEdit are shared by the click handlers, network
 * callbacks and handlers.
 */
package com.norrorix.mv.store.a.diy;

import android.content.Intent;
import android.graphics.Color;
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
import com.norrorix.mv.store.bean.ImageInfo;
import com.norrorix.mv.store.bean.TemplateInfo;
import com.norrorix.mv.store.dialog.NormalDialog;
import com.norrorix.mv.store.dialog.WaitDialog;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.display.Cocos2dxDisplayUtil;
import com.norrorix.mv.store.utils.json.JsonDataUtil;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;
import com.norrorix.mv.store.utils.recyclerview.RecyclerViewAdapter;
import com.norrorix.mv.store.utils.recyclerview.RecyclerViewUtils;
import com.norrorix.mv.store.utils.thread.display.CheckVersionThread;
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

public class ImageEditActivity extends Cocos2dxActivity implements View.OnClickListener,
		ImageCategoryPopupView.ChooseActionFilter {
	/**
	 * Set to this instance in getIntentData and cleared in onDestroy; mHandlers also uses it as
	 * the context for starting the card editor.
	 */
	public static ImageEditActivity mIntance;
	/**
	 * Used as the tag on every request this screen posts, so the cancelTag call in onDestroy only
	 * drops this instance's requests.
	 */
	private final String mTAG = ImageEditActivity.class.getSimpleName() + System.currentTimeMillis();// 此Activity的唯一标识

	private ScrollView mScrollView;
	private RelativeLayout mBack_View;
	private ResizeLayout mDisPlay_View;
	private TextView mTitle_Text, mOperate_Text;
	private TextView mChange_Tv, mRandom_Tv, mEdit_Text;
	private TextView mSort_Text, mImgCount_Text, mChangeBg_Text, mNormalBg_Text;
	private ImageView mChangeBg_Img, mNormalBg_Img, mPlay_Img;
	private View mChangeBg_Light, mNormalBg_Light;
	private TextView mCategoryName_Text;

	private RelativeLayout mOperate_View;
	private RelativeLayout mNormalBg_View, mChangeBg_View;
	private RecyclerView mTouch_Recycler_View, mNomal_Recycler_View;
	private LinearLayoutManager mManager;

	private LayoutInflater mInflater;
	private View mFooter_View;
	private MyImageView mAddMore_Img;

	private RelativeLayout mLoad_View;
	private AnimationDrawable mAnimationDrawable;
	private RecyclerViewAdapter mNomalEditAdapter;
	private ImageTouchEditAdapter mTouchEditAdapter;

	private TemplateInfo mCategoryInfo;
	private ArrayList<String> mImageList = new ArrayList<>();
	private Cocos2dxVideoHelper mVideoHelper;
	private WaitDialog mWaitDialog;

	/**
	 * mImgCount is the photo count last synced with the template; showRecyclerView compares it
	 * with the list size to decide whether a new random template is needed. mFooterHeight is 90dp
	 * and mPadding is 10dp, both converted to pixels in getIntentData.
	 */
	private int mImgCount, mFooterHeight, mPadding, mWidth, mHight;
	/**
	 * Chapter type read from DiyInfo; 0 selects the 1152×768 frame in createDisplayEvent, any
	 * other value the 768×922 frame.
	 */
	private long mHvflag;
	private boolean isTouchEdit = false;
	/**
	 * mIsLoad becomes true once the template categories have been parsed into mTemplates, after
	 * which the popup is built from that cache without a request. mIsShowWindow is true while the
	 * category popup sits in mCategory_layout.
	 */
	private boolean mIsLoad = false, mIsShowWindow = false;
	private LinearLayout mCategory_layout;
	private ArrayList<HashMap<String, String>> mTemplates = new ArrayList<>();
	private ImageTemplateCategoryPopupView mPopupWindow;

	/**
	 * 1 means the preview matches the stored background; changeBgImage and replaceImage set it to
	 * 2 so that setBgImagess re-applies the background once.
	 */
	private int mIsChangeBg = 1, mLoginUid;

	public static ImageEditActivity getIntance() {
		return mIntance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// getIntentData must run before initUI, because initUI reads mCategoryInfo and inflates
		// with mInflater, both of which getIntentData sets.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_edit);
		setKeepScreenOn(true);
		getIntentData();
		initUI();
		addEventListener();
		// Display setup and the photo load run on every creation, including when the activity is
		// recreated with a saved state.
		if (ImageEditActivity.this != null) {
			createDisplayEvent();
			getDatas();
		}
	}

	/**
	 * 获取intent里面带过来的数据
	 */
	private void getIntentData() {
		mIntance = this;
		mLoginUid = Util.getLoginUserId(ImageEditActivity.this);
		mFooterHeight = Util.dip2px(this, 90);
		mPadding = Util.dip2px(this, 10);
		mInflater = LayoutInflater.from(this);
		// initUI dereferences this template at once, so the starting intent must carry a
		// TemplateInfo under "template".
		mCategoryInfo = (TemplateInfo) getIntent().getSerializableExtra("template");
		mHvflag = DiyInfo.getmChapterType(this);
		mWidth = Util.getScreenWidth(this);
		mHight = Util.getScreenWidth(this);
	}

	/**
	 * 显示游戏界面
	 */
	private void createDisplayEvent() {
		// mChapterInfo is the inherited field; at this point it has not yet been rebuilt by
		// setPramas, which runs only after the photo load finishes.
		new CheckVersionThread(ImageEditActivity.this, mChapterInfo, 1).start();
		/**
		 * 按模板比例缩放显示区域
		 */
		if (mHvflag == 0) {
			float mW = mWidth / 1152.0f;
			float mH = mHight / 768.0f;
			if (mW < mH) {
				mWidth = (int) (mW * 1152);
				mHight = (int) (mW * 768);
			} else {
				mWidth = (int) (mH * 1152);
				mHight = (int) (mH * 768);
			}
		} else {
			float mW = mWidth / 768.0f;
			float mH = mHight / 922.0f;
			if (mW < mH) {
				mWidth = (int) (mW * 768);
				mHight = (int) (mW * 922);
			} else {
				mWidth = (int) (mH * 768);
				mHight = (int) (mH * 922);
			}
		}
		RelativeLayout.LayoutParams paramsDisPlay = new RelativeLayout.LayoutParams(mWidth, mHight);
		paramsDisPlay.addRule(RelativeLayout.CENTER_IN_PARENT);
		LinearLayout.LayoutParams paramsSurface = new LinearLayout.LayoutParams(mWidth, mHight);
		mGLSurfaceView.setLayoutParams(paramsSurface);
		mDisPlay_View = (ResizeLayout) findViewById(R.id.display_view);
		mDisPlay_View.setLayoutParams(paramsDisPlay);
		mDisPlay_View.addView(mGLSurfaceView);
		// Created once and kept, so a repeated display setup does not attach a second video helper
		// to the same layout.
		if (mVideoHelper == null) {
			mVideoHelper = new Cocos2dxVideoHelper(this, mDisPlay_View);
		}
		mGLSurfaceView.setCocos2dxRenderer(new Cocos2dxRenderer());
		mGLSurfaceView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 通知父ViewGroup不要拦截触摸事件
				v.getParent().getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
	}

	/**
	 * 数据全部添加完成--开始初始化数据--配置播放所需数据
	 */
	private void setPramas() {
		// Rebuilds the inherited chapter info from the scene data on disk, so it must run after
		// any JsonDataUtil write that the preview should show.
		mChapterInfo = Util.prepareChapterInfo(this, 2, 3);
		Cocos2dxDisplayUtil.getIntance().setWrapDisplayParams(this, mChapterInfo);
	}

	/**
	 * 显示资源图片
	 */
	public void getDatas() {
		// The photo list is read off the main thread; the loading animation covers both lists
		// until onPostExecute swaps the result in.
		new AsyncTask<Void, Void, ArrayList<String>>() {
			@Override
			protected void onPreExecute() {
				mLoad_View.setVisibility(View.VISIBLE);
				mTouch_Recycler_View.setVisibility(View.GONE);
				mNomal_Recycler_View.setVisibility(View.GONE);
				if (!mAnimationDrawable.isRunning()) {
					mAnimationDrawable.start();
				}
			}

			@Override
			protected ArrayList<String> doInBackground(Void... params) {
				/**
				 * 获取所有图片
				 */
				ArrayList<String> imageList = new ArrayList<String>();
				JsonDataUtil.getIntance().jsonGetAllPhoto(ImageEditActivity.this, imageList);
				return imageList;
			}

			@Override
			protected void onPostExecute(ArrayList<String> result) {
				// The adapters were built around the old list object; dropping them makes
				// showRecyclerView build new ones bound to the result list. When the old list was
				// empty the adapters are kept.
				if (mImageList != null && mImageList.size() > 0) {
					mImageList.clear();
					mTouchEditAdapter = null;
					mNomalEditAdapter = null;
				}
				mImageList = result;
				mImgCount = mImageList.size();
				mLoad_View.setVisibility(View.GONE);
				if (mAnimationDrawable.isRunning()) {
					mAnimationDrawable.stop();
				}
				// With no photos, both lists stay hidden and the change and random buttons are not
				// shown, but the chapter parameters are still rebuilt below.
				if (mImageList != null && mImageList.size() > 0) {
					mChange_Tv.setVisibility(View.VISIBLE);
					mRandom_Tv.setVisibility(View.VISIBLE);
					showRecyclerView();
				}
				setPramas();
			}
		}.execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		/** umeng统计 */
		MobclickAgent.onResume(this);
	}

	@Override
	public void setBgImagess() {
		// Only acts when a background or photo change has set mIsChangeBg to 2; resetting it to 1
		// means later calls do not restart the scene again for the same change.
		super.setBgImagess();
		if (mIsChangeBg != 1) {
			setBgImage();
			mIsChangeBg = 1;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Drops the category popup on pause, so the screen never returns with the popup still open
		// and the flag out of step.
		if (mIsShowWindow) {
			mCategory_layout.removeAllViews();
			mIsShowWindow = false;
		}
		/** umeng统计 */
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mIntance = null;
		// Resets the shared DiyInfo image index and add limits to -1 so the next editing session
		// does not inherit this screen's values.
		DiyInfo.setmImageIndex(this, -1);
		DiyInfo.setmImgCanAddNum(-1);
		DiyInfo.setmImgMaxNum(-1);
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
	 * 初始化数据
	 */
	private void initUI() {
		mScrollView = (ScrollView) findViewById(R.id.scroll_view);
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		mTitle_Text = (TextView) findViewById(R.id.title_text);
		mOperate_Text = (TextView) findViewById(R.id.operate_text);
		mOperate_View = (RelativeLayout) findViewById(R.id.operate_view);
		mChange_Tv = (TextView) findViewById(R.id.change_tv);
		mRandom_Tv = (TextView) findViewById(R.id.random_tv);
		mSort_Text = (TextView) findViewById(R.id.sort_text);
		mEdit_Text = (TextView) findViewById(R.id.edit_text);

		mOperate_View.setVisibility(View.VISIBLE);
		mNormalBg_View = (RelativeLayout) findViewById(R.id.normalbg_view);
		mChangeBg_View = (RelativeLayout) findViewById(R.id.changebg_view);
		mTitle_Text.setText(R.string.jm_image_edit_str);
		mOperate_Text.setText(R.string.jm_complish_str);
		mImgCount_Text = (TextView) findViewById(R.id.imgcount_text);
		mChangeBg_Img = (ImageView) findViewById(R.id.changebg_img);
		mNormalBg_Img = (ImageView) findViewById(R.id.normalbg_img);
		mChangeBg_Light = findViewById(R.id.changebg_light);
		mNormalBg_Light = findViewById(R.id.normalbg_light);
		mChangeBg_Text = (TextView) findViewById(R.id.changebg_text);
		mNormalBg_Text = (TextView) findViewById(R.id.normalbg_text);
		mPlay_Img = (ImageView) findViewById(R.id.play_img);
		mCategoryName_Text = (TextView) findViewById(R.id.categoryname_text);
		mCategoryName_Text.setText(mCategoryInfo.mTitle);

		mTouch_Recycler_View = (RecyclerView) findViewById(R.id.touch_recycler_view);
		mNomal_Recycler_View = (RecyclerView) findViewById(R.id.nomal_recycler_view);
		mFooter_View = mInflater.inflate(R.layout.layout_imgedit_footer_view, null);
		mAddMore_Img = (MyImageView) mFooter_View.findViewById(R.id.addmore_img);
		mCategory_layout = (LinearLayout) findViewById(R.id.category_layout);

		mLoad_View = (RelativeLayout) findViewById(R.id.load_view);
		ImageView load_Img = (ImageView) findViewById(R.id.load_img);
		// The loading image's drawable must be an AnimationDrawable; getDatas starts and stops it
		// around the photo load.
		mAnimationDrawable = (AnimationDrawable) load_Img.getDrawable();

		// The default-background button starts selected only when the template's background name
		// equals its default name; any other name selects the custom-background button.
		if (mCategoryInfo.mBgimgname.equals(mCategoryInfo.mBgNameDefault)) {
			changeBgChooseLinearBackGround(1);
		} else {
			changeBgChooseLinearBackGround(2);
		}
	}

	/**
	 * 添加监听事件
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

	/**
	 * 展示Recycler
	 */
	private void showRecyclerView() {
		// In touch mode the count is recorded, so that switching back to normal mode requests a
		// new template only if the photo count has changed since.
		mImgCount_Text.setText("（" + String.valueOf(mImageList.size()) + "）");
		if (isTouchEdit) {
			/**
			 * 触摸排序图片
			 */
			mImgCount = mImageList.size();
			mSort_Text.setText(R.string.jm_complish_str);
			showTouchRecyclerView();
		} else {
			/**
			 * 正常显示
			 */
			if (mImgCount != mImageList.size()) {
				changeTemplate();
			}
			mSort_Text.setText(R.string.jm_sort_str);
			showNomalRecyclerView();
		}
	}

	/**
	 * 正常模式
	 */
	private void showNomalRecyclerView() {
		if (mTouch_Recycler_View != null) {
			mTouch_Recycler_View.setVisibility(View.GONE);
		}
		mNomal_Recycler_View.setVisibility(View.VISIBLE);
		if (mNomalEditAdapter != null) {
			mNomalEditAdapter.notifyDataSetChanged();
			// Shows or hides the footer image, the add-more button, based on the photo count and
			// the 90dp height.
			Util.isShowFooterViewImg(mFooter_View, mImageList.size(), mFooterHeight);
		} else {
			mManager = new LinearLayoutManager(this);
			mManager.setOrientation(LinearLayoutManager.HORIZONTAL);
			mNomal_Recycler_View.setLayoutManager(mManager);
			mNomalEditAdapter = new RecyclerViewAdapter(
					new ImageNomalEditAdapter(ImageEditActivity.this, 1, 0, mImageList, mNomal_Recycler_View));
			mNomal_Recycler_View.setAdapter(mNomalEditAdapter);
			// The add-more footer view is registered through addHeaderView, so it sits at the
			// start of the horizontal list.
			RecyclerViewUtils.addHeaderView(mNomal_Recycler_View, mFooter_View);
			Util.isShowFooterViewImg(mFooter_View, mImageList.size(), mFooterHeight);
		}
	}

	private void showTouchRecyclerView() {
		if (mNomal_Recycler_View != null) {
			mNomal_Recycler_View.setVisibility(View.GONE);
		}
		mTouch_Recycler_View.setVisibility(View.VISIBLE);
		if (mTouchEditAdapter != null) {
			// An existing adapter still points at mImageList, so a refresh is enough; the drag
			// helper is attached only when the adapter is first built.
			mTouchEditAdapter.notifyDataSetChanged();
		} else {
			mManager = new LinearLayoutManager(this);
			mManager.setOrientation(LinearLayoutManager.HORIZONTAL);
			ItemDragHelperCallback callback = new ItemDragHelperCallback();
			ItemTouchHelper helper = new ItemTouchHelper(callback);
			helper.attachToRecyclerView(mTouch_Recycler_View);
			mTouch_Recycler_View.setLayoutManager(mManager);
			mTouchEditAdapter = new ImageTouchEditAdapter(ImageEditActivity.this, helper, 1, mImageList,
					mTouch_Recycler_View);
			mTouch_Recycler_View.setAdapter(mTouchEditAdapter);
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks arriving too soon after the previous one are dropped, so a double tap does not
		// open two screens or send two requests.
		if (!Util.isFastDoubleClick()) {
			switch (v.getId()) {
			/** 返回键 */
			case R.id.back_view:
				onBackPressed();
				break;
			/** 添加图片 */
			case R.id.addmore_img:
				DiyInfo.setmImgMaxNum(10);
				// Caps the selection at 10 photos in total; with 7 photos already in the list, the
				// picker may add 3 more.
				DiyInfo.setmImgCanAddNum(10 - mImageList.size());
				DiyInfo.setmSwitchType(ImageEditActivity.this, 5);
				startActivity(new Intent(this, ImageCategoryActivity.class));
				break;
			/** 切换模板 */
			case R.id.change_tv:
				// The change button toggles the popup: a second press removes it without a new
				// request.
				if (mIsShowWindow) {
					mCategory_layout.removeAllViews();
					mIsShowWindow = false;
				} else {
					changeActionChooseTextBackGround(1);
					getTemplateCategorys();
				}
				break;
			/** 随机模板 */
			case R.id.random_tv:
				if (mIsShowWindow) {
					mCategory_layout.removeAllViews();
					mIsShowWindow = false;
				}
				// A random template resets the background to its default look, so the default
				// button is selected before the request.
				changeBgChooseLinearBackGround(1);
				changeActionChooseTextBackGround(2);
				changeTemplate();
				break;
			/** 替换背景 */
			case R.id.changebg_view:
				DiyInfo.setmSwitchType(ImageEditActivity.this, 91);
				Intent intent = new Intent(this, BackGroundImageActivity.class);
				startActivity(intent);
				break;
			/** 默认背景 */
			case R.id.normalbg_view:
				/**
				 * 背景图片设置默认样式
				 */
				mCategoryInfo.mBgimgname = mCategoryInfo.mBgNameDefault;
				mCategoryInfo.mBgimgprefix = mCategoryInfo.mBgPreFixDefault;
				mCategoryInfo.mBgType = 0;
				changeBgChooseLinearBackGround(1);
				/**
				 * 修改场景的背景图片
				 */
				JsonDataUtil.getIntance().jsonChangesSenceBG(ImageEditActivity.this, 0, mCategoryInfo.mBgimgprefix,
						mCategoryInfo.mBgimgname);
				setBgImage();
				break;
			/** 排序 */
			case R.id.sort_text:
				// Flips between normal and drag-to-sort mode; showRecyclerView hides one list,
				// shows the other and relabels this button.
				isTouchEdit = isTouchEdit ? false : true;
				showRecyclerView();
				break;
			/** 编辑 */
			case R.id.edit_text:
				mHandlers.sendEmptyMessage(1);
				break;
			/** 完成 */
			case R.id.operate_view:
				saveDates();
				break;
			/** 播放图片 */
			case R.id.play_img:
				// Chapter info is rebuilt first so the play starts from the latest scene data; the
				// play button hides until setBgImage shows it again.
				setPramas();
				Cocos2dxHelper.startPlayScene(DiyInfo.getmGroupIndex(ImageEditActivity.this),
						DiyInfo.getmSceneIndex(ImageEditActivity.this), 2);
				mPlay_Img.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 切换模板按钮的选中状态
	 * 
	 * @param which
	 */
	private void changeActionChooseTextBackGround(int which) {
		// 1 highlights the change-template button and styles random as outlined; any other value
		// does the opposite. Padding is set again after each background change because setting a
		// background drawable can replace the view's padding.
		if (which == 1) {
			mChange_Tv.setBackgroundResource(R.drawable.bg_corners_10px_solid_32c27c_d9e8e4);
			mRandom_Tv.setBackgroundResource(R.drawable.bg_corners_10px_solid_ffffffff_stoke_2px_3ec784);
			mRandom_Tv.setTextColor(ContextCompat.getColor(ImageEditActivity.this, R.color.color_check_on));
			mChange_Tv.setTextColor(Color.WHITE);
			mRandom_Tv.setPadding(mPadding, 0, mPadding, 0);
			mChange_Tv.setPadding(mPadding, 0, mPadding, 0);
		} else {
			mRandom_Tv.setBackgroundResource(R.drawable.bg_corners_10px_solid_32c27c_d9e8e4);
			mChange_Tv.setBackgroundResource(R.drawable.bg_corners_10px_solid_ffffffff_stoke_2px_3ec784);
			mChange_Tv.setTextColor(ContextCompat.getColor(ImageEditActivity.this, R.color.color_check_on));
			mRandom_Tv.setTextColor(Color.WHITE);
			mRandom_Tv.setPadding(mPadding, 0, mPadding, 0);
			mChange_Tv.setPadding(mPadding, 0, mPadding, 0);
		}
	}

	/**
	 * 背景编辑改变选中状态
	 */
	private void changeBgChooseLinearBackGround(int which) {
		// 1 marks the default background as chosen; any other value marks the custom background.
		if (which == 1) {
			mNormalBg_View.setBackgroundResource(R.drawable.bg_corners_10px_solid_32c27c_d9e8e4);
			mNormalBg_Img.setBackgroundResource(R.mipmap.ic_true_transparent);
			mNormalBg_Text.setTextColor(Color.WHITE);
			mNormalBg_Light.setBackgroundColor(Color.WHITE);

			mChangeBg_View.setBackgroundResource(R.drawable.bg_corners_10px_solid_ffffffff_stoke_2px_3ec784);
			mChangeBg_Img.setBackgroundResource(R.mipmap.ic_check_yes);
			mChangeBg_Text.setTextColor(ContextCompat.getColor(ImageEditActivity.this, R.color.color_check_on));
			mChangeBg_Light.setBackgroundColor(ContextCompat.getColor(ImageEditActivity.this, R.color.color_check_on));
		} else {
			mChangeBg_View.setBackgroundResource(R.drawable.bg_corners_10px_solid_32c27c_d9e8e4);
			mChangeBg_Img.setBackgroundResource(R.mipmap.ic_true_transparent);
			mChangeBg_Text.setTextColor(Color.WHITE);
			mChangeBg_Light.setBackgroundColor(Color.WHITE);

			mNormalBg_View.setBackgroundResource(R.drawable.bg_corners_10px_solid_ffffffff_stoke_2px_3ec784);
			mNormalBg_Img.setBackgroundResource(R.mipmap.ic_check_yes);
			mNormalBg_Text.setTextColor(ContextCompat.getColor(ImageEditActivity.this, R.color.color_check_on));
			mNormalBg_Light.setBackgroundColor(ContextCompat.getColor(ImageEditActivity.this, R.color.color_check_on));
		}
	}

	/**
	 * 请求模版分类数据,请求完成后显示popupWindow
	 */
	public void getTemplateCategorys() {
		// Once categories are cached, the popup is built straight from mTemplates; the handler
		// message then scrolls to the bottom and sets mIsShowWindow.
		if (mIsLoad) {
			mPopupWindow = new ImageTemplateCategoryPopupView(this, ImageEditActivity.this, mHandler, 0, 0,
					mImageList.size(), mTemplates, mCategory_layout);
			mCategory_layout.addView(mPopupWindow);
			mHandler.sendEmptyMessage(1);
		} else {
			String url = "http://api.example:8080/app/json/querytemplatedicts";
			Map<String, String> map = new HashMap<String, String>();
			map.put("loginuserid", String.valueOf(mLoginUid));
			map.put("platform", "Android_MV - 1.0");
			map.put("version", "1");

			OkHttpUtils.post().url(url).params(map).tag(mTAG).build().execute(new StringCallback() {
				@Override
				public void onBefore(Request request) {
				}

				@Override
				public void onError(Call call, Exception e) {
				}

				@Override
				public void onResponse(String response) {
					try {
						JSONObject json = new JSONObject(response);
						JSONArray jsonArray = json.getJSONArray("data");
						int isOK = JsonDataUtil.getIntance().jsonTemplateCategory(ImageEditActivity.this, jsonArray,
								mTemplates);
						// mIsLoad is set only when at least one category was parsed, so a failed
						// or empty reply leaves the next press to request again.
						if (isOK > 0) {
							mIsLoad = true;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onAfter() {
					// The popup is added here whatever the parse result, with whatever mTemplates
					// holds at this point.
					mPopupWindow = new ImageTemplateCategoryPopupView(ImageEditActivity.this, ImageEditActivity.this,
							mHandler, 0, 0, mImageList.size(), mTemplates, mCategory_layout);
					mCategory_layout.addView(mPopupWindow);
					mHandler.sendEmptyMessage(1);
				}
			});
		}
	}

	/**
	 * 改变背景
	 */
	public void changeBgImage(int type, String bgPreFix, String bgName) {
		// Only records the chosen background and marks it changed; the scene is not rewritten here
		// but later, in setBgImagess, when mIsChangeBg is 2.
		mCategoryInfo.mBgType = type;
		mCategoryInfo.mBgimgprefix = bgPreFix;
		mCategoryInfo.mBgimgname = bgName;
		changeBgChooseLinearBackGround(2);
		mIsChangeBg = 2;
	}

	public void setBgImage() {
		// Writes the current background into the scene, rebuilds the chapter info from it, then
		// restarts the preview in mode 3 and shows the play button.
		JsonDataUtil.getIntance().jsonChangesSenceBG(ImageEditActivity.this, mCategoryInfo.mBgType,
				mCategoryInfo.mBgimgprefix, mCategoryInfo.mBgimgname);
		setPramas();
		Cocos2dxHelper.startPlayScene(DiyInfo.getmGroupIndex(ImageEditActivity.this),
				DiyInfo.getmSceneIndex(ImageEditActivity.this), 3);
		mPlay_Img.setVisibility(View.VISIBLE);
	}

	/**
	 * 替换图片
	 * 
	 * @param position
	 * @param mFileName
	 */
	public void replaceImage(int position, String mFileName) {
		// Stores the new file at the given position, reads all photos back into mImageList, and
		// refreshes the normal list, so its adapter must already exist.
		JsonDataUtil.getIntance().jsonUpDatePhoto(ImageEditActivity.this, position, mFileName);
		JsonDataUtil.getIntance().jsonGetAllPhoto(ImageEditActivity.this, mImageList);
		mNomalEditAdapter.notifyDataSetChanged();
		mIsChangeBg = 2;
	}

	/**
	 * 添加图片
	 */
	public void addImages() {
		// Adds each picked photo whose file name is not already listed; j counts the ones skipped
		// as duplicates.
		if (DiyInfo.getmImageList() != null && DiyInfo.getmImageList().size() >= 1) {
			boolean mHasSame = false;
			int j = 0;
			for (int i = 0; i < DiyInfo.getmImageList().size(); i++) {
				if (!mImageList.contains(((ImageInfo) DiyInfo.getmImageList().get(i)).mFileName)) {
					JsonDataUtil.getIntance().jsonAddPhoto(ImageEditActivity.this,
							((ImageInfo) DiyInfo.getmImageList().get(i)).mFileName);
				} else {
					j++;
					mHasSame = true;
				}
			}
			if (mHasSame) {
				Util.toastMessage(ImageEditActivity.this, R.string.jm_add_photo_success_str);
			}
			// Refreshes only if at least one photo was new. Example: 3 picked, 1 already present,
			// j is 1, so the list is reloaded, a template for the new count requested, the pick
			// list cleared and the lists redrawn; if all 3 were present, nothing changes and the
			// pick list is kept.
			if (j != DiyInfo.getmImageList().size()) {
				JsonDataUtil.getIntance().jsonGetAllPhoto(ImageEditActivity.this, mImageList);
				changeTemplate();
				DiyInfo.getmImageList().clear();
				showRecyclerView();
			}
		}
	}

	private void changeTemplate() {
		String url = "http://api.example:8080/app/json/queryrandtemplate";
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("loginuserid", String.valueOf(mLoginUid));
		map.put("platform", "Android_MV - 1.0");
		map.put("version", "1");
		// The request carries the chapter type and current photo count, so the returned template
		// fits both.
		map.put("hvflag", String.valueOf(DiyInfo.getmChapterType(ImageEditActivity.this)));
		map.put("imgscount", String.valueOf(mImageList.size()));
		OkHttpUtils.post().url(url).params(map).tag(mTAG).build().execute(new StringCallback() {
			@Override
			public void onBefore(Request request) {
			}

			@Override
			public void onError(Call call, Exception e) {
			}

			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					JSONArray data = json.getJSONArray("data");
					// On success the parsed template is written into mCategoryInfo in place, then
					// the title is updated and the preview restarted with its background.
					boolean isOK = JsonDataUtil.getIntance().jsonImageEditRandomTemplate(ImageEditActivity.this, data,
							mCategoryInfo);
					if (isOK) {
						mCategoryName_Text.setText(mCategoryInfo.mTitle);
						setBgImage();
						mPlay_Img.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onAfter() {
				// Resets the background buttons to default after the request, whether or not a
				// template was applied.
				changeBgChooseLinearBackGround(1);
			}
		});
	}

	/**
	 * 保存数据
	 */
	private void saveDates() {
		new AsyncTask<Void, Void, ArrayList<String>>() {
			@Override
			protected void onPreExecute() {
				// The dialog cannot be cancelled, so the user cannot leave while the chapter info
				// is rebuilt.
				mWaitDialog = new WaitDialog(ImageEditActivity.this);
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
				// After the rebuild the dialog is closed and the display shut through the base
				// activity.
				Util.closeDialog(mWaitDialog);
				Cocos2dxActivity.closeDisplay();
			}
		}.execute();
	}

	@Override
	public void onBackPressed() {
		if (mIsShowWindow) {
			// The open popup gets the back press first; it is removed only when its own
			// backPressed returns false.
			if (!mPopupWindow.backPressed()) {
				mCategory_layout.removeAllViews();
				mIsShowWindow = false;
			}
		} else {
			final NormalDialog dialog = new NormalDialog(mContext);
			dialog.setMessage(R.string.jm_is_cancel_edit_str);
			dialog.setPositiveButton(R.string.jm_yes_str, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.closeDialog();
					// Confirming exit writes the scene JSON held in DiyInfo back through
					// JsonDataUtil, saves locally, then closes the display.
					JsonDataUtil.getIntance().jsonUpdateSence(ImageEditActivity.this, DiyInfo.getmSenceJson());
					Util.writeSoToLocal(ImageEditActivity.this);
					Cocos2dxActivity.closeDisplay();
				}
			});
			dialog.setNegativeButton(R.string.jm_no_str, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.closeDialog();
				}
			});
		}
	}

	/**
	 * Sent by the category popup path after the popup is added: scrolls to the bottom so it is in
	 * view and marks it as shown.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
			mIsShowWindow = true;
		}
	};

	/**
	 * 选择模板
	 */
	@Override
	public void chooseActionFilter(TemplateInfo categoryInfo) {
		// A null choice or one with the same file name as the current template is ignored. Fields
		// are copied into mCategoryInfo rather than replacing it, so other code holding that
		// object sees the new template.
		if (categoryInfo != null && !mCategoryInfo.mFilename.equals(categoryInfo.mFilename)) {
			mCategoryInfo.mBgimgprefix = categoryInfo.mBgimgprefix;
			mCategoryInfo.mBgimgname = categoryInfo.mBgimgname;
			mCategoryInfo.mFilename = categoryInfo.mFilename;
			mCategoryInfo.mTitle = categoryInfo.mTitle;
			mCategoryInfo.mBgType = categoryInfo.mBgType;
			JsonDataUtil.getIntance().jsonReplaceTextTemplate(this, categoryInfo);
			mCategoryName_Text.setText(mCategoryInfo.mTitle);
			setBgImage();
			changeBgChooseLinearBackGround(1);
		}
	}

	/**
	 * 切换编辑卡片跳转Handler
	 */
	private Handler mHandlers = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 1 saves locally first, then opens the card editor with mFromType 1.
			switch (msg.what) {
			case 1:
				Util.writeSoToLocal(mIntance);
				Intent intentEdit = new Intent(mIntance, ChooseImageToEditActivity.class);
				intentEdit.putExtra("mFromType", 1);
				startActivity(intentEdit);
				break;
			}
		}
	};
}

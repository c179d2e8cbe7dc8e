/*
 * Shows a tabbed template picker. It fetches template categories from a server, builds one tab
 * label and one SceneFragment per category, and pages through them in a ViewPager whose underline
 * follows the drag. The type extra picks the pair of endpoints and the bottom button's label.
 * Tapping the bottom bar reads the selected template id from DiyData and loads the template from
 * TemplateDao. Depending on the type, it then opens the upload screen, offers a purchase through
 * BuySceneThread, or fetches template detail through GetParentThread. The category array and
 * current tab index survive recreation through the saved instance state.
 */
package com.norrorix.mv.store.a.diy;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.diy.media.MediaUploadActivity;
import com.norrorix.mv.store.a.user.DaliyTaskActivity;
import com.norrorix.mv.store.a.video.show.VideoPhotoMainActivity;
import com.norrorix.mv.store.alipay.AlipyActivity;
import com.norrorix.mv.store.bean.Comic;
import com.norrorix.mv.store.db.diy.PhotoDao;
import com.norrorix.mv.store.db.diy.TemplateDao;
import com.norrorix.mv.store.fragment.media.SceneFragment;
import com.norrorix.mv.store.myui.NormalDialog;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.commom.BuySceneThread;
import com.norrorix.mv.store.utils.customfilter.SceneCustomFilter;
import com.norrorix.mv.store.utils.customfilter.TextEditCustomFilter;
import com.norrorix.mv.store.utils.display.CheckLocalVersionThread;
import com.norrorix.mv.store.utils.diy.textedit.GetParentThread;
import com.umeng.analytics.MobclickAgent;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateActivity extends FragmentActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener, TextEditCustomFilter,
		SceneCustomFilter {
	/**
	 * The current time is appended so each instance gets its own tag, and onDestroy cancels only
	 * this instance's requests.
	 */
	private final String TAG = TemplateActivity.class.getSimpleName()+ System.currentTimeMillis(); 
	private RelativeLayout mBack_View;
	private HorizontalScrollView mHorizontalScrollView;
	private LinearLayout mTab_View;
	private ViewPager mViewPager;
	private View mUnderline_View, mPx_View;

	private LinearLayout mBottom_View;
	private Button mNext_ButtonF;

	private RelativeLayout mLoad_View;
	private ImageView mReload_Btn;

	/**
	 * mType 0 selects normal templates and any other value selects video templates. mScreenWidth
	 * is in pixels and sets the tab width.
	 */
	private int mType, mScreenWidth;// 控件大小相关属性
	private String mDictURL, mTypeURL;
	private JSONArray mJsonArray;
	private AnimationDrawable mAnimationDrawable;

	/**
	 * mViewList, mTextViewList and mWidthList are parallel: index i in each refers to the same
	 * category. initViewPager appends to them and nothing here clears them.
	 */
	private ArrayList<SceneFragment> mViewList = new ArrayList<SceneFragment>();
	private SceneFragment mSceneFragment;
	private ArrayList<TextView> mTextViewList = new ArrayList<TextView>();
	private ArrayList<Integer> mWidthList = new ArrayList<Integer>();

	/**
	 * This is how many tabs share the screen width, capped at 4 in initViewPager.
	 */
	private int mNormalCount = 4;// 能显示最大个数
	/**
	 * Set in initUI and cleared in onDestroy, so it is null whenever no instance is alive.
	 */
	public static TemplateActivity mIntance;

	public static TemplateActivity getIntance() {
		return mIntance;
	}

	private WaitDialog mWaitDialog;

	// 下划线动画相关属性
	private TranslateAnimation mAnimation;
	/**
	 * Becomes true once the pager starts settling, which stops onPageScrolled from moving the
	 * underline until the next drag.
	 */
	private boolean mIsEnd;
	/**
	 * mBeginPosition and mEndPosition are underline x offsets in pixels, fed to the translate
	 * animations. mCurrentIndex is the selected tab and is saved with the instance state.
	 */
	private int mBeginPosition, mEndPosition, mCurrentIndex;
	/**
	 * mTemplateId of -1 means no template has been chosen yet.
	 */
	private int mItemWidth, mTemplateId = -1;

	private Comic mComic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_videotemplate);
		// initUI must run before getIntentData, because getIntentData sets the text of
		// mNext_ButtonF.
		initUI();
		getIntentData();
		addEventListener();
		// Only a fresh start fetches here. After recreation, onRestoreInstanceState either
		// rebuilds from the saved JSON or fetches again.
		if (savedInstanceState == null) {
			getData();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The analytics session is opened here and closed in onPause, so the two calls must stay
		// paired.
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
		// Cancels requests still pending under this instance's tag and drops the static reference.
		OkHttpUtils.getInstance().cancelTag(TAG);
		mIntance = null;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// An empty or missing array is not saved, so on restore the missing string leads to a new
		// fetch.
		if (mJsonArray != null && mJsonArray.length() > 0) {
			outState.putString("jsonString", mJsonArray.toString());
		}
		outState.putInt("mCurrentIndex", mCurrentIndex);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		try {
			String jsonString = savedInstanceState.getString("jsonString");
			if (jsonString != null && jsonString.length() > 0) {
				// The index is restored before initViewPager so the underline and the pager both
				// start on the saved tab.
				mCurrentIndex = savedInstanceState.getInt("mCurrentIndex");
				mJsonArray = new JSONArray(jsonString);
				initViewPager();
			} else {
				getData();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void getIntentData() {
		mType = getIntent().getIntExtra("type", 0);
		// A value of 0 uses the normal endpoints and the next label; any other value uses the
		// video endpoints and the sure label. The dict URL returns the categories, and the type
		// URL is handed to every fragment.
		if (mType == 0) {
			mDictURL = "http://api.example:8080"
					+ "/app_Server/JMApi/TemplateAction_getNormalTemplateDicts";
			mTypeURL = "http://api.example:8080"
					+ "/app_Server/JMApi/TemplateAction_getNormalTemplatesByType";
			mNext_ButtonF.setText(R.string.jm_next_str);
		} else {
			mDictURL = "http://api.example:8080"
					+ "/app_Server/JMApi/TemplateAction_getVideoTemplateDicts";
			mTypeURL = "http://api.example:8080"
					+ "/app_Server/JMApi/TemplateAction_getVideoTemplatesByType";
			mNext_ButtonF.setText(R.string.jm_sure_str);
		}
	}

	private void initUI() {
		mIntance = TemplateActivity.this;
		mScreenWidth = getResources().getDisplayMetrics().widthPixels;
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		TextView titleString = (TextView) findViewById(R.id.title_text);
		titleString.setText(R.string.jm_template_choose_str);
		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.scrollView);
		mTab_View = (LinearLayout) findViewById(R.id.tab_view);
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mUnderline_View = findViewById(R.id.underline_view);
		mPx_View = findViewById(R.id.px_view);
		
		mBottom_View = (LinearLayout) findViewById(R.id.bottom_view);
		mNext_ButtonF = (Button) findViewById(R.id.next_buttonF);

		mLoad_View = (RelativeLayout) findViewById(R.id.load_view);
		mAnimationDrawable = (AnimationDrawable) ((ImageView) findViewById(R.id.loadImage))
				.getDrawable();
		mReload_Btn = (ImageView) findViewById(R.id.reload_btn);
	}

	private void addEventListener() {
		mBack_View.setOnClickListener(this);
		mReload_Btn.setOnClickListener(this);
		// Routes pager events to onPageScrolled, onPageSelected and onPageScrollStateChanged
		// below.
		mViewPager.setOnPageChangeListener(this);

		mBottom_View.setOnClickListener(this);
	}

	private void getData() {
		OkHttpUtils.get().url(mDictURL).tag(TAG).build()
				.execute(new StringCallback() {
					// Shows the loading animation and hides all content until the request ends.
					public void onBefore(Request request) {
						mLoad_View.setVisibility(View.VISIBLE);
						mReload_Btn.setVisibility(View.GONE);
						if (!mAnimationDrawable.isRunning()) {
							mAnimationDrawable.start();
						}
						mHorizontalScrollView.setVisibility(View.GONE);
						mPx_View.setVisibility(View.GONE);
						mViewPager.setVisibility(View.GONE);
						mBottom_View.setVisibility(View.GONE);
					}

					// Runs after either outcome, so the loading view is hidden on success and on
					// failure alike.
					public void onAfter() {
						mLoad_View.setVisibility(View.GONE);
						if (mAnimationDrawable.isRunning()) {
							mAnimationDrawable.stop();
						}
					};

					@Override
					public void onError(Call call, Exception e) {
						if (TemplateActivity.this != null
								&& !TemplateActivity.this.isFinishing()) {
							mReload_Btn.setVisibility(View.VISIBLE);
							Util.toastMessage(TemplateActivity.this,
									R.string.jm_net_is_not_connect_str);
						}
					}

					@Override
					public void onResponse(String response) {
						try {
							if (TemplateActivity.this != null
									&& !TemplateActivity.this.isFinishing()) {
								JSONObject dictObject = new JSONObject(response);
								// A code of 0 is treated as failure and shows the reload button.
								// Any other code counts as success and builds pages from "data".
								if (dictObject.getInt("code") == 0) {
									mReload_Btn.setVisibility(View.VISIBLE);
									Util.toastMessage(TemplateActivity.this,
											R.string.jm_server_busy_str);
								} else {
									mHorizontalScrollView
											.setVisibility(View.VISIBLE);
									mViewPager.setVisibility(View.VISIBLE);
									mBottom_View.setVisibility(View.VISIBLE);
									mPx_View.setVisibility(View.VISIBLE);
									mJsonArray = dictObject
											.getJSONArray("data");
									initViewPager();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// A malformed response also shows the reload button, so the user can
							// retry.
							mReload_Btn.setVisibility(View.VISIBLE);
						}

					}
				});
	}

	private void initViewPager() {
		// An empty array builds no tabs. This return also prevents a division by zero, since
		// mNormalCount would be 0.
		if (mJsonArray.length() == 0) {
			return;
		}
		// For example, 6 categories on a 1080 px screen give mNormalCount 4 and mItemWidth 270, so
		// four tabs fit and the rest scroll. With 3 categories each tab is 360.
		mNormalCount = mJsonArray.length() <= 4 ? mJsonArray.length() : 4;
		mItemWidth = (int) (mScreenWidth / mNormalCount + 0.5f);
		for (int i = 0; i < mJsonArray.length(); i++) {
			// Copied into a final local so each tab's click listener selects its own page.
			final int position =  i ;
			try {
				JSONObject resObject = mJsonArray.getJSONObject(i);
				mSceneFragment = new SceneFragment();
				Bundle bundle = new Bundle();
				// Each fragment receives its category type, its tab index and the type URL.
				bundle.putInt("type", resObject.getInt("type"));
				bundle.putInt("viewindex", i);
				bundle.putString("url", mTypeURL);
				mSceneFragment.setArguments(bundle);
				View view = LayoutInflater.from(this).inflate(
						R.layout.layout_video_text, null);
				TextView tv = (TextView) view.findViewById(R.id.tv);
				tv.getLayoutParams().width = mItemWidth;
				String name = resObject.getString("name");
				tv.setText(name);
				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mViewPager.setCurrentItem(position);
					}
				});
				mTab_View.addView(view);
				mTextViewList.add(tv);
				// The underline width allows 15 sp per character of the name. A four-character
				// name gives 60 sp, which Util.sp2px converts to pixels.
				mWidthList.add(Util.sp2px(this, name.length() * 15));
				mViewList.add(mSceneFragment);
			} catch (JSONException e) {
				// An entry that fails adds nothing to the tab row or to any of the three lists, so
				// they stay the same length.
				e.printStackTrace();
			}
		}

		// mCurrentIndex must be a valid index into the lists here. It is 0 on a fresh start.
		setUnderlinePosition(mCurrentIndex);
		mViewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
		mViewPager.setCurrentItem(mCurrentIndex);
	}

	private void setUnderlinePosition(int index) {
		// Highlights the label and sizes the underline to the label's text width, centred in its
		// tab. With mItemWidth 270 and width 60, leftMargin is 105. The horizontal offset between
		// tabs comes from the translate animations, not from this margin.
		mTextViewList.get(index).setTextColor(
				getResources().getColor(R.color.headbg));
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mUnderline_View.getLayoutParams();
		lp.width = mWidthList.get(index);
		lp.leftMargin = (mItemWidth - lp.width) / 2;
		mUnderline_View.setLayoutParams(lp);
	}

	/**
	 * Serves the prebuilt fragments from mViewList, so the page count equals the number of
	 * categories built.
	 */
	public class MyAdapter extends FragmentPagerAdapter {

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return mViewList.get(position);
		}

		@Override
		public int getCount() {
			return mViewList.size();
		}
	}

	private void getTemplateInfo(final Comic comic) {
		// The wait dialog is created here and then passed through mHandler to GetParentThread.
		mWaitDialog = new WaitDialog(this);
		mWaitDialog.setMessage(R.string.jm_get_teplate_info_dialog_str);
		mWaitDialog.setCancelable(false);
		new Thread() {
			public void run() {
				// For tplclass below 2 or equal to 3, the stored image lists and the photo table
				// are cleared on a background thread first.
				if (comic.tplclass < 2 || comic.tplclass == 3) {
					DiyData.getIntance().insertStringData(TemplateActivity.this,
							"tempImages", "");
					DiyData.getIntance().insertStringData(TemplateActivity.this,
							"recorderImages", "");
					PhotoDao.getInstan(TemplateActivity.this).deletePhotos();
				}
				// Posts back to the main thread, whose handler starts GetParentThread.
				mHandler.sendEmptyMessage(1);
			};
		}.start();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Ignores the message code, so any message starts GetParentThread with the recorder
			// temp directory and the current wait dialog.
			new GetParentThread(TemplateActivity.this, TemplateActivity.this,
					"/mnt/sdcard/9man/mcomics/recorder/temp/", mWaitDialog).start();
		};
	};

	@Override
	public void onPageSelected(int index) {
		// Resets every label to black before highlighting the selected one.
		for (int i = 0; i < mTextViewList.size(); i++) {
			mTextViewList.get(i).setTextColor(Color.BLACK);
		}
		setUnderlinePosition(index);
		// 让下划线移动
		mAnimation = new TranslateAnimation(mEndPosition, mItemWidth * index,
				0, 0);
		mBeginPosition = mItemWidth * index;
		mCurrentIndex = index;
		mAnimation.setFillAfter(true);
		// A zero-duration animation with fillAfter jumps the underline to index * mItemWidth and
		// keeps it there.
		mAnimation.setDuration(0);
		mUnderline_View.startAnimation(mAnimation);
		// 让标签滚动到下一个可见的地方
		mHorizontalScrollView.smoothScrollTo((mCurrentIndex - 1) * mItemWidth,
				0);
	}

	@Override
	public void onPageScrolled(int index, float positionOffset,
			int positionOffsetPixels) {
		// Only tracks while the user drags. index is the page at the left of the viewport.
		if (mIsEnd == false) {
			if (mCurrentIndex == index) {
				// Dragging from page 1 toward page 2 at offset 0.25 with width 270 gives 270 + 67
				// = 337.
				mEndPosition = mItemWidth * mCurrentIndex + (int) (mItemWidth
						* positionOffset);
			}
			if (mCurrentIndex == index + 1) {
				// Dragging from page 1 back toward page 0 reports index 0. At offset 0.75 this
				// gives 270 - (int)(270 * 0.25) = 270 - 67 = 203.
				mEndPosition = mItemWidth * mCurrentIndex - (int) (mItemWidth
						* (1 - positionOffset));
			}
			mAnimation = new TranslateAnimation(mBeginPosition, mEndPosition,
					0, 0);
			mAnimation.setFillAfter(true);
			mAnimation.setDuration(0);
			mUnderline_View.startAnimation(mAnimation);

			mHorizontalScrollView.invalidate();
			// The next frame's animation starts where this one ended.
			mBeginPosition = mEndPosition;
		}

	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Dragging turns tracking back on. Settling turns it off so the drag offsets stop moving
		// the underline.
		if (state == ViewPager.SCROLL_STATE_DRAGGING) {
			mIsEnd = false;
		} else if (state == ViewPager.SCROLL_STATE_SETTLING) {
			mIsEnd = true;
			mBeginPosition = mCurrentIndex * mItemWidth;
			// If the pager settles back on the same page, the underline snaps to the current tab.
			// A page change is handled by onPageSelected instead.
			if (mViewPager.getCurrentItem() == mCurrentIndex) {
				mUnderline_View.clearAnimation();
				mAnimation = new TranslateAnimation(mEndPosition, mCurrentIndex
						* mItemWidth, 0, 0);
				mAnimation.setFillAfter(true);
				mAnimation.setDuration(1);
				mUnderline_View.startAnimation(mAnimation);

				mHorizontalScrollView.invalidate();
				mEndPosition = mCurrentIndex * mItemWidth;
			}
		}
	}

	// 购买场景返回结果
	@Override
	public void paySuccess(int code) {
		// Code 0 opens the dialog offering daily tasks or recharge. Any other code marks the
		// template as bought.
		if (code == 0) {
			showIntentDialog();
		} else {
			// mViewIndex is checked against mViewList.size() before it is used as an index into
			// mViewList.
			if (mComic.mViewIndex < mViewList.size()) {// 防止用户切换索引
				ArrayList<Comic> mComicList = mViewList
						.get(mComic.mViewIndex).mComicList;
				if (mComicList != null && mComicList.size() > 0) {
					for (int i = 0; i < mComicList.size(); i++) {
						Comic comic = mComicList.get(i);
						// Only the first comic whose templateid matches mTemplateId is marked
						// authorized.
						if (mTemplateId == comic.templateid) {
							comic.authorized = 1;
							mComicList.set(i, comic);
							break;
						}
					}
				}
			}
			mComic.authorized = 1;
			// The authorization is also written to TemplateDao, so the next bottom-bar tap skips
			// the buy dialog.
			TemplateDao.getInstan(this).updateTemlate(mComic);
		}
	}

	// 获取模板详细返回结果
	@Override
	public void getTextEditFail() {
		// Dismisses the wait dialog and drops the reference, so a repeated call does nothing.
		if (mWaitDialog != null) {
			mWaitDialog.dismiss();
			mWaitDialog = null;
		}
	}

	@Override
	public void getTextEditSuccess(Comic mComic) {
		this.mComic = mComic;
		// A tplclass of 2 or above opens VideoPhotoMainActivity directly. Lower classes go through
		// CheckLocalVersionThread with code 6.
		if (mComic.tplclass >= 2) {
			intentActivity();
		} else {
			new CheckLocalVersionThread(this, mComic, 6).start();
		}
	}

	private void intentActivity() {
		Intent intent;
		intent = new Intent(this, VideoPhotoMainActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	public void onClick(View v) {
		// Taps that Util.isFastDoubleClick reports as a fast double click are ignored for every
		// button.
		if (!Util.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.back_view:
				onBackPressed();
				break;
			case R.id.bottom_view:
				// Reads the id stored under templateid, defaulting to -1, which shows a prompt to
				// choose a template.
				mTemplateId = DiyData.getIntance().getIntegerData(this,
						"templateid", -1);
				if (mTemplateId == -1) {
					Util.toastMessage(TemplateActivity.this,
							R.string.jm_choose_template_str);
				} else {
					mComic = TemplateDao.getInstan(this).getTemplate();
					if (mType == 0) {
						// For the normal type, a priced template not yet authorized opens the buy
						// dialog; otherwise it opens MediaUploadActivity with videotype 3.
						if (mComic.price > 0 && mComic.authorized != 1) {// 该模板需购买
							showBuyDialog();
						} else {
							Intent intent = new Intent(this,
									MediaUploadActivity.class);
							intent.putExtra("videotype", 3);
							startActivity(intent);
							overridePendingTransition(R.anim.push_left_in,
									R.anim.push_left_out);
						}
					} else if (mType == 1) {
						// For the video type, a loaded template with id -1 has its detail fetched
						// first; otherwise it goes straight to getTextEditSuccess. mType values
						// other than 0 and 1 take neither branch.
						if (mComic.templateid == -1) {
							getTemplateInfo(mComic);
						} else {
							getTextEditSuccess(mComic);
						}
					}
				}
				break;
			case R.id.reload_btn:
				getData();
				break;
			}
		}
	}

	// 购买提示
	private void showBuyDialog() {
		// The message appends the price to the intro text. One button only dismisses; the other
		// starts BuySceneThread for mTemplateId and is guarded against fast double taps.
		final NormalDialog mNormalDialog = new NormalDialog(this);
		mNormalDialog.setTitle(R.string.jm_buytemplate_str);
		mNormalDialog.setMessage(getResources().getString(
				R.string.jm_buytemplate_intro_str)
				+ "   " + mComic.price);
		mNormalDialog.setPositiveButton("免费模板", v -> mNormalDialog.dismiss());

		mNormalDialog.setNegativeButton("我是土豪", v -> {
			if (!Util.isFastDoubleClick()) {
				mNormalDialog.dismiss();
				new BuySceneThread(TemplateActivity.this, TemplateActivity.this,
						mTemplateId).start();
			}
		});
	}

	// 充值提示
	private void showIntentDialog() {
		// Each button dismisses the dialog, then opens either the daily task screen or the
		// recharge screen.
		final NormalDialog dialog = new NormalDialog(this);
		dialog.setTitle(R.string.jm_prompt_tips_str);
		dialog.setMessage(R.string.jm_export_message_corn_limit_str);
		dialog.setPositiveButton(R.string.jm_eran_corn_str,
				v -> {
					dialog.dismiss();
					startActivity(new Intent(TemplateActivity.this,
							DaliyTaskActivity.class));
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				});

		dialog.setNegativeButton(R.string.jm_want_recharge_str,
				v -> {
					dialog.dismiss();
					startActivity(new Intent(TemplateActivity.this,
							AlipyActivity.class));
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				});
	}

	@Override
	public void onBackPressed() {
		// Finishes with a slide-right transition, which the back_view button also uses.
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}

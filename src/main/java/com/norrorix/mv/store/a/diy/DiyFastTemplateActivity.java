/*
 * Shows a template picker: it fetches template categories from a server and builds one
 * SceneFragment page per category in a ViewPager, under a scrollable row of tab labels with an
 * underline that follows paging. oneComicInfoFilter stores the chosen ComicInfo and reveals the
 * preview button. The finish and preview buttons post message 1 to mHandler, which starts
 * GetChildThread, and its result returns through oneIntOneString. On success the config is written
 * to a file, then either stored as the chapter JSON before opening DiyUploadFastActivity, or
 * turned into a ChapterInfo for a preview run. The category JSON, current tab, chosen template,
 * images and origin type survive state loss, so the pages can be rebuilt without refetching.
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
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.ChapterInfo;
import com.norrorix.mv.store.bean.ComicInfo;
import com.norrorix.mv.store.bean.DiyInfo;
import com.norrorix.mv.store.bean.ImageInfo;
import com.norrorix.mv.store.dialog.WaitDialog;
import com.norrorix.mv.store.fragment.diy.SceneFragment;
import com.norrorix.mv.store.utils.SharedPreferenceUtil;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.customfilter.TextEditCustomFilter;
import com.norrorix.mv.store.utils.file.FileUtil;
import com.norrorix.mv.store.utils.filter.OneComicInfoFilter;
import com.norrorix.mv.store.utils.filter.OneIntOneStringFilter;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;
import com.norrorix.mv.store.utils.thread.display.CheckVersionThread;
import com.norrorix.mv.store.utils.thread.diy.GetChildThread;
import com.norrorix.mv.store.view.animation.HeightChangeAnimation;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiyFastTemplateActivity extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener,TextEditCustomFilter, OneComicInfoFilter,OneIntOneStringFilter {

	/**
	 * The current time makes each instance's tag distinct, so onDestroy cancels only this screen's
	 * requests.
	 */
	private final String TAG = DiyFastTemplateActivity.class.getSimpleName() + System.currentTimeMillis();
	private ViewPager mViewPager;
	private SceneFragment mSceneFragment;
	/**
	 * mViewList, mTextViewList and mWidthList are parallel lists indexed by tab position:
	 * fragment, label and underline width.
	 */
	private ArrayList<SceneFragment> mViewList = new ArrayList<>();
	private ArrayList<TextView> mTextViewList = new ArrayList<>();
	private ArrayList<Integer> mWidthList = new ArrayList<>();
	private TranslateAnimation mAnimation;
	/**
	 * Underline x offsets in pixels: where the last translate started and where it ended.
	 */
	private int mEndPosition, mBeginPosition;
	private LinearLayout mTab_View;
	private View mUnderline_View;
	private int mCurrentIndex;
	private JSONArray mJsonArray;
	private RelativeLayout mBack_View, mOperate_View;
	private TextView mOperate_Text;
	private RelativeLayout mLoad_View;
	/**
	 * Set while the pager settles so that onPageScrolled stops moving the underline, and cleared
	 * when a new drag starts.
	 */
	private boolean mIsEnd;
	private int mScreenWidth, mItemWidth;
	private AnimationDrawable mAnimationDrawable;
	private HorizontalScrollView mHorizontalScrollView;
	private ImageView mReload_Btn;
	private WaitDialog mWaitDialog;
	private ComicInfo mComic;
	private int mFromType;
	private View mPx_View;
	/**
	 * Set in initUI, cleared in onDestroy and returned by getIntance, so it is null whenever no
	 * screen is alive.
	 */
	public static DiyFastTemplateActivity mIntance;
	private ArrayList<ImageInfo> mImageInfos = new ArrayList<>();
	private Button preview_btn;
	private ChapterInfo mChapterinfo;
	/**
	 * Picks the preview branch in oneIntOneString. The preview button sets it and a preview result
	 * clears it.
	 */
	private boolean mIsPreview=false;
	/**
	 * Number of tabs that share the screen width, capped at 4.
	 */
	private int mNormalCount=4;

	public static DiyFastTemplateActivity getIntance() {
		return mIntance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_videotemplate);

		getIntentData();
		initUI();
		addEventListener();

		// On recreation the fetch is skipped because onRestoreInstanceState either rebuilds the
		// pages from saved JSON or calls getData itself.
		if (savedInstanceState == null) {
			getData();
		}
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
		SharedPreferenceUtil.getIntance().insertIntegerData(this, "templateid", -1);
		OkHttpUtils.getInstance().cancelTag(TAG);
		mIntance = null;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The JSON is saved only when non-empty. On restore, its absence is what triggers a fresh
		// fetch.
		if (mJsonArray != null && mJsonArray.length() > 0) {
			outState.putString("jsonString", mJsonArray.toString());
		}
		outState.putInt("mCurrentIndex", mCurrentIndex);
		outState.putSerializable("comic", mComic);
		outState.putSerializable("imageinfo", mImageInfos);
		outState.putInt("fromtype", mFromType);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		try {
			String jsonString = savedInstanceState.getString("jsonString");
			if (jsonString != null && jsonString.length() > 0) {
				mCurrentIndex = savedInstanceState.getInt("mCurrentIndex");
				mJsonArray = new JSONArray(jsonString);
				mComic = (ComicInfo) savedInstanceState.getSerializable("comic");
				mImageInfos =(ArrayList<ImageInfo>) savedInstanceState.getSerializable("imageinfo");
				mFromType = savedInstanceState.getInt("fromtype");
				initViewPager();
			} else {
				getData();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void getIntentData(){
		// Defaults to 1. Any other value builds a ComicInfo whose mFileName is the stored chapter
		// JSON's "templateindex", so the finish button works without picking a template here.
		mFromType = getIntent().getIntExtra("mFromType", 1);
		mImageInfos = (ArrayList<ImageInfo>) getIntent().getSerializableExtra("mImageInfos");
		if(mFromType!=1){
			mComic=new ComicInfo();
			try {
				mComic.mFileName=DiyInfo.getmChapterJson().getString("templateindex");
			} catch (JSONException e) {
				System.out.println("DiyFastTemplateActivity "+e.toString());
			}
		}
		DiyInfo.addmActivity(this);
	}

	private void initUI() {
		mIntance = DiyFastTemplateActivity.this;

		// The screen width sets the tab width in initViewPager.
		mScreenWidth = getResources().getDisplayMetrics().widthPixels;

		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		mOperate_View = (RelativeLayout) findViewById(R.id.operate_view);
		mOperate_Text = (TextView) findViewById(R.id.operate_text);
		mOperate_Text.setText(R.string.jm_complish_str);
		mOperate_View.setVisibility(View.VISIBLE);

		((TextView) findViewById(R.id.title_text)).setText(R.string.jm_template_choose_str);

		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.scrollView);
		mTab_View = (LinearLayout) findViewById(R.id.tab_view);
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mUnderline_View = findViewById(R.id.underline_view);
		mPx_View = findViewById(R.id.px_view);
		mLoad_View = (RelativeLayout) findViewById(R.id.load_view);
		mAnimationDrawable = (AnimationDrawable) ((ImageView) findViewById(R.id.load_img)).getDrawable();
		mReload_Btn = (ImageView) findViewById(R.id.reload_img);
		preview_btn = (Button) findViewById(R.id.previewbtn);
	}

	private void addEventListener() {
		mBack_View.setOnClickListener(this);
		mReload_Btn.setOnClickListener(this);
		mViewPager.addOnPageChangeListener(this);
		mOperate_View.setOnClickListener(this);
		preview_btn.setOnClickListener(this);
	}

	/**
	 * onBefore hides the content and runs the loading animation, and onAfter hides it again. An
	 * error or a code of 0 shows the reload button. Any other code shows the content and builds
	 * pages from "data".
	 */
	private void getData() {
		OkHttpUtils.get().url("http://templates.example:8080/jmtravel/json/querynormaltemplatedicts").tag(TAG).build().execute(new StringCallback() {

			@Override
			public void onBefore(Request request) {
				mLoad_View.setVisibility(View.VISIBLE);
				mReload_Btn.setVisibility(View.GONE);
				if (!mAnimationDrawable.isRunning()) {
					mAnimationDrawable.start();
				}
				mHorizontalScrollView.setVisibility(View.GONE);
				mPx_View.setVisibility(View.GONE);
				mViewPager.setVisibility(View.GONE);
				mOperate_View.setVisibility(View.GONE);
			}

			@Override
			public void onAfter() {
				mLoad_View.setVisibility(View.GONE);
				if (mAnimationDrawable.isRunning()) {
					mAnimationDrawable.stop();
				}
			}

			@Override
			public void onError(Call call, Exception e) {
				if (DiyFastTemplateActivity.this == null || isFinishing()) {
					return;
				}
				mReload_Btn.setVisibility(View.VISIBLE);
				Util.toastMessage(DiyFastTemplateActivity.this, R.string.jm_net_is_not_connect_str);
			}

			@Override
			public void onResponse(String result) {
				try {
					if (DiyFastTemplateActivity.this == null || isFinishing()) {
						return;
					}
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					// A code of 0 is treated as a busy server, not as an empty list.
					if (code == 0) {
						mReload_Btn.setVisibility(View.VISIBLE);
						Util.toastMessage(DiyFastTemplateActivity.this, R.string.jm_server_busy_str);
					} else {
						mHorizontalScrollView.setVisibility(View.VISIBLE);
						mViewPager.setVisibility(View.VISIBLE);
						mOperate_View.setVisibility(View.VISIBLE);
						mPx_View.setVisibility(View.VISIBLE);
						// Each element needs "templatedictid" and "name", which initViewPager
						// reads.
						mJsonArray = jsonObject.getJSONArray("data");
						initViewPager();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void initViewPager() {
		if (mJsonArray.length() == 0) {
			return;
		}
		mNormalCount=mJsonArray.length()<=4?mJsonArray.length():4;
		// The division is integer division, so the 0.5f only lands on a whole number and the cast
		// drops it again. For example, 1080 / 4 gives 270. With at most 4 tabs per screen, more
		// than 4 tabs scroll horizontally. An empty "data" array returns early above, so
		// mNormalCount is at least 1 here.
		mItemWidth = (int) (mScreenWidth / mNormalCount + 0.5f);
		// An element missing a field throws before anything is added, so the catch skips it and
		// the three lists stay aligned with the tabs.
		for (int i = 0; i < mJsonArray.length(); i++) {
			try {
				// A final copy lets the tab's click listener switch to this page.
				final int position=i;
				JSONObject resObject = mJsonArray.getJSONObject(i);
				mSceneFragment = new SceneFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("type", resObject.getInt("templatedictid"));
				bundle.putString("url", "http://templates.example:8080/jmtravel/json/querynormaltemplatesofdict");
				mSceneFragment.setArguments(bundle);

				View view = LayoutInflater.from(this).inflate(R.layout.layout_video_text, null);
				TextView tv = (TextView) view.findViewById(R.id.tv);
				ViewGroup.LayoutParams lp = tv.getLayoutParams();
				lp.width = mItemWidth;
				String text = resObject.getString("name");
				tv.setText(text);
				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mViewPager.setCurrentItem(position);
					}
				});
				
				mTab_View.addView(view);
				mTextViewList.add(tv);
				// The underline width is 15sp per character, converted to pixels, so a 4-character
				// name gives 60sp.
				mWidthList.add(Util.sp2px(this, text.length() * 15f));
				mViewList.add(mSceneFragment);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// mCurrentIndex is 0 on first load, or the restored tab, and must be below the tab count.
		setUnderlinePosition(mCurrentIndex);
		// The adapter reads mViewList directly, so it is created only after the loop has filled
		// it.
		MyAdapter adapter = new MyAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(adapter);
		mViewPager.setCurrentItem(mCurrentIndex);
	}

	/**
	 * Highlights the label and sizes the underline, centring it inside one tab slot. For example,
	 * a 270 px slot with a 180 px underline gives a 45 px margin. The per-tab horizontal offset
	 * comes from the translate animations, not from this margin.
	 */
	private void setUnderlinePosition(int position) {
		mTextViewList.get(position).setTextColor(ContextCompat.getColor(this, R.color.color_check_on));
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mUnderline_View.getLayoutParams();
		lp.width = mWidthList.get(position);
		lp.leftMargin = (mItemWidth - lp.width) / 2;
		mUnderline_View.setLayoutParams(lp);
	}

	@Override
	public void onPageSelected(int index) {
		// All labels are reset to black before the selected one is recoloured.
		for (int i = 0; i < mTextViewList.size(); i++) {
			mTextViewList.get(i).setTextColor(Color.BLACK);
		}
		setUnderlinePosition(index);

		// Jumps with zero duration from the last end offset to the selected slot. setFillAfter
		// keeps the underline there after the animation ends.
		mAnimation = new TranslateAnimation(mEndPosition, mItemWidth * index, 0, 0);
		mBeginPosition = mItemWidth * index;
		mCurrentIndex = index;
		mAnimation.setFillAfter(true);
		mAnimation.setDuration(0);
		mUnderline_View.startAnimation(mAnimation);
		// Scrolls the tab row so that the previous tab stays at the left edge. For example, index
		// 3 with 270 px tabs scrolls to 540.
		mHorizontalScrollView.smoothScrollTo((mCurrentIndex - 1) * mItemWidth, 0);
	}

	@Override
	public void onPageScrolled(int index, float positionOffset, int positionOffsetPixels) {
		// While dragging, index is the page on the left of the visible pair and positionOffset is
		// the fraction shown of the next page.
		if (!mIsEnd) {
			if (mCurrentIndex == index) {
				// Moving toward the next page: with current 1, offset 0.25 and 270 px tabs, the
				// end is 270 + 67 = 337.
				mEndPosition = mItemWidth * mCurrentIndex + (int) (mItemWidth * positionOffset);
			}
			// Moving toward the previous page: with current 2, index 1 and offset 0.75, the end is
			// 540 - 67 = 473.
			if (mCurrentIndex == index + 1) {
				mEndPosition = mItemWidth * mCurrentIndex - (int) (mItemWidth * (1 - positionOffset));
			}
			// Each frame animates from the previous end to the new one, then makes the new end the
			// next start.
			mAnimation = new TranslateAnimation(mBeginPosition, mEndPosition, 0, 0);
			mAnimation.setFillAfter(true);
			mAnimation.setDuration(0);
			mUnderline_View.startAnimation(mAnimation);

			mHorizontalScrollView.invalidate();
			mBeginPosition = mEndPosition;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (state == ViewPager.SCROLL_STATE_DRAGGING) {
			mIsEnd = false;
		} else if (state == ViewPager.SCROLL_STATE_SETTLING) {
			// If the pager settles back on the same page, the underline snaps back to that tab's
			// slot and the offsets are reset to it.
			mIsEnd = true;
			mBeginPosition = mCurrentIndex * mItemWidth;
			if (mViewPager.getCurrentItem() == mCurrentIndex) {
				mUnderline_View.clearAnimation();
				mAnimation = new TranslateAnimation(mEndPosition, mCurrentIndex * mItemWidth, 0, 0);
				mAnimation.setFillAfter(true);
				mAnimation.setDuration(1);
				mUnderline_View.startAnimation(mAnimation);

				mHorizontalScrollView.invalidate();
				mEndPosition = mCurrentIndex * mItemWidth;
			}
		}
	}

	/**
	 * Hands out the fragments prebuilt in mViewList rather than creating them on demand.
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

	@Override
	public void getTextEditFail() {

	}

	@Override
	public void getTextEditSuccess(ComicInfo comic) {
		mComic = comic;
	}

	@Override
	public void onClick(View v) {
		// Rapid repeat clicks are ignored.
		if(Util.isFastDoubleClick()){
			return;
		}
		switch (v.getId()) {
		case R.id.back_view:
			onBackPressed();
			break;
		case R.id.reload_img:
			getData();
			break;
		case R.id.operate_view:
			// Finishing needs a ComicInfo, set here by oneComicInfoFilter or getTextEditSuccess,
			// or from the intent in getIntentData.
			if (mComic == null) {
				Util.toastMessage(this, R.string.jm_choose_template_str);
				return;
			}
			getComicInfo();
			break;
		case R.id.previewbtn:
			// Preview acts only once the button has been expanded, which oneComicInfoFilter does
			// after a choice.
			if(preview_btn.getHeight()>0){
				mIsPreview=true;
				SharedPreferenceUtil.getIntance().insertBooleanData(this, "isPreview", true);
				getComicInfo();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * A background thread only posts message 1, so GetChildThread is started from the main thread
	 * through mHandler.
	 */
	private void getComicInfo(){
		mWaitDialog = new WaitDialog(this);
		mWaitDialog.setCancelable(false);
		mWaitDialog.setMessage("正在处理数据·····");
		new Thread() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(1);
			};
		}.start();
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void oneComicInfoFilter(ComicInfo comic) {
		mComic = comic;
		// Expands the button only the first time, from 0 to 50dp over 320 ms. Later choices just
		// replace mComic.
		if (preview_btn.getHeight() == 0) {
			HeightChangeAnimation ani = new HeightChangeAnimation(preview_btn);
			ani.setDuration(320);
			ani.setParams(0, Util.dip2px(this, 50));
			preview_btn.startAnimation(ani);
		} 
	}

	/**
	 * Message 1 starts GetChildThread with this activity as both context and callback. Message 2
	 * opens the upload screen.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				GetChildThread getChildThread = new GetChildThread(
						DiyFastTemplateActivity.this,
						 DiyFastTemplateActivity.this,
						 mComic,
						 mImageInfos,
						 mFromType);
				 getChildThread.start();
			} else if (msg.what == 2) {
				Intent intent = new Intent(DiyFastTemplateActivity.this,DiyUploadFastActivity.class);
				DiyFastTemplateActivity.this.startActivity(intent);
				Util.openActivity(DiyFastTemplateActivity.this);
			}
		}
	};
	@Override
	public void oneIntOneString(int type, String config) {
		// The wait dialog is closed for every result type.
		Util.closeDialog(mWaitDialog);
		// Type 0 is the success path. The config is written to the path from DiyInfo.getSoPath
		// before any parsing.
		if(type==0){
			try {
				FileUtil.getIntance().writeFile(DiyInfo.getSoPath(this), config);
				if(!mIsPreview){
					// A config that is not valid JSON throws here, after the file write, so
					// navigation is skipped.
					DiyInfo.setmChapterJson(new JSONObject(config));
					mHandler.sendEmptyMessage(2);
				}else{
					setDatas(config);
					mIsPreview=false;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			System.out.println("DiyFa  1111  "+config);
		}
	}


	/**
	 * Parses "hvflag" and "groupname" from the config into a ChapterInfo, with fixed type, display
	 * and play flags, then starts CheckVersionThread in mode 2.
	 */
	private void setDatas(String config) {
		mChapterinfo = new ChapterInfo();
		try {
			JSONObject jsonObject = new JSONObject(config);
			mChapterinfo.mChapterType = 1;
			mChapterinfo.mChapterId = DiyInfo.getmChapter(this);
			mChapterinfo.mHvFlag = jsonObject.getInt("hvflag");
			mChapterinfo.mAddress = "";
			mChapterinfo.mGroupName = jsonObject.getString("groupname");
			mChapterinfo.mDisplayType = 1;
			mChapterinfo.mUserId = Util.getLoginUserId(this);
			mChapterinfo.mPlayFlag = 1;
			// "whichinto" defaults to 3. Only a value of 2 sets local preview to 0; every other
			// value sets 1.
			int whichPage = SharedPreferenceUtil.getIntance().getIntegerData(this, "whichinto", 3);
			DiyInfo.setmIslocalPreview(whichPage==2?0:1);
			CheckVersionThread mDiyJson = new CheckVersionThread(this, mChapterinfo, 2);
			mDiyJson.start();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}

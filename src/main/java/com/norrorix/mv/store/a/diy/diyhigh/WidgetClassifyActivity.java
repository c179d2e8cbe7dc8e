/*
 * Shows the downloadable widget categories for one of four kinds, chosen by the "from" intent
 * extra, as a row of scrolling tabs above a ViewPager. onCreate reads the kind and binds the
 * views, then requests the category list from the server. The callback fills mDatas from the
 * response, or from WidgetClassifyHelper's local data when the request fails or the server answers
 * code 0. showUI then builds one tab and one fragment per entry. Tab clicks and page swipes keep
 * the selected tab and the current page in step, and leaving the screen stores the kind under
 * "backfrom".
 */
package com.norrorix.mv.store.a.diy.diyhigh;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.diy.diyhigh.WidgetClassifyAdapter;
import com.norrorix.mv.store.bean.diyhigh.WidgetClassifyInfo;
import com.norrorix.mv.store.fragment.diyhigh.WidgetClassifyPage1;
import com.norrorix.mv.store.fragment.diyhigh.WidgetLocialPage;
import com.norrorix.mv.store.utils.diy.diyhigh.WidgetClassifyHelper;
import com.norrorix.mv.store.utils.fileutil.FileStorageXML;
import com.norrorix.mv.store.view.ColumnHorizontalScrollView;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class WidgetClassifyActivity extends FragmentActivity implements OnClickListener {

	/**
	 * Adding the creation time makes the tag differ between runs; it labels the category request
	 * in getData.
	 */
	public static final String TAG = WidgetClassifyActivity.class.getSimpleName()+System.currentTimeMillis();

	/**
	 * 自定义HorizontalScrollView
	 */
	private ColumnHorizontalScrollView mColumnHorizontalScrollView;
	private LinearLayout mRadioGroup_content;
	private ViewPager mViewPager;
	/**
	 * Entry i backs tab i and fragment i, so the three lists must stay in the same order.
	 */
	private ArrayList<WidgetClassifyInfo> mDatas = new ArrayList<WidgetClassifyInfo>();
	private int mScreenWidth = 0;
	/**
	 * One seventh of the screen width, by integer division: a 1080 px screen gives 1080 / 7 = 154
	 * px per tab.
	 */
	private int mItemWidth = 0;
	/** 当前选中的栏目 */
	private int columnSelectIndex = 0;

	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private RelativeLayout rl_column;
	private ImageView shade_left;
	private ImageView shade_right;
	private DisplayMetrics dm;
	private RelativeLayout back_view;
	private TextView mTitle;
	/**
	 * Expected values are 1 to 4; any other value leaves the title unchanged and the request URL
	 * empty.
	 */
	private int type =0 ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_widget_classify);
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		// Must be set before init and getData run, since both of them branch on type.
		mItemWidth = mScreenWidth / 7;
		type = getIntent().getIntExtra("from", 0);
		init();
		getData();

	}

	private void showUI() {
		initTabColumn();
		initFragment();
	}


	private void init() {
		mColumnHorizontalScrollView = (ColumnHorizontalScrollView) findViewById(R.id.mColumnHorizontalScrollView);
		mRadioGroup_content = (LinearLayout) findViewById(R.id.mRadioGroup_content);
		mViewPager = (ViewPager) findViewById(R.id.mViewPager);
		back_view = (RelativeLayout) findViewById(R.id.back_view);
		rl_column = (RelativeLayout) findViewById(R.id.rl_column);
		shade_left = (ImageView) findViewById(R.id.shade_left);
		shade_right = (ImageView) findViewById(R.id.shade_right);
		mTitle = (TextView)findViewById(R.id.title_text);
		if(type == 1){
			mTitle.setText("贴图下载");
		}else if(type ==2){
			mTitle.setText("文本框下载");
		}else if(type ==3){
			mTitle.setText("动画下载");
		}else if(type ==4){
			mTitle.setText("特效下载");
		}
		back_view.setOnClickListener(this);
	}
	
	
	private void getData() {
		String url = "";
		// Each kind has its own dictionary endpoint; a type outside 1 to 4 keeps url as the empty
		// string.
		if(type == 1){
			url = "http://api.example:8080/server/api/UnitDictQueryAction_getStickerDicts";
		}else if(type ==2){
			url = "http://api.example:8080/server/api/UnitDictQueryAction_getTextBoxDicts";
		}else if(type ==3){
			url = "http://api.example:8080/server/api/UnitDictQueryAction_getAnimateDicts";
		}else if(type ==4){
			url = "http://api.example:8080/server/api/UnitDictQueryAction_getEffectDicts";
		}
		OkHttpUtils.get().url(url).tag(TAG).build().execute(new TemplateActionBack());
	}
	/**
	 * Each outcome that reaches showUI first replaces mDatas, so tabs and fragments are built only
	 * once data is present.
	 */
	private class TemplateActionBack extends StringCallback {

		@Override
		public void onAfter() {
			super.onAfter();
			mDatas.clear();
		}

		@Override
		public void onError(Call call, Exception e) {
			// Without a network answer, the category list comes from the helper's local data
			// instead.
			mDatas = WidgetClassifyHelper.getInstent().locialCartoomData();
			showUI();
			System.out.println("get data from locial");
		}

		@Override
		public void onResponse(String mResult) {

			try {
				JSONObject MainObject = new JSONObject(mResult);
				int code = MainObject.getInt("code");
				// A code of 0 gets the same local fallback as a network error.
				if(code==0){
					mDatas = WidgetClassifyHelper.getInstent().locialCartoomData();
					showUI();
					System.out.println("get data from locial");
					return;
				}
				// The helper parses the raw response and is also passed the current list.
				mDatas = WidgetClassifyHelper.getInstent().analysisWidgetClassifyJson(mResult,mDatas);
				showUI();
				System.out.println("get data from http");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 初始化Column栏目项
	 */
	private void initTabColumn() {
		// Clears old tabs so that a repeated call does not add a second set.
		mRadioGroup_content.removeAllViews();
		int count = mDatas.size();
		// 设置水平滚动view的相关参数
		mColumnHorizontalScrollView.setParam(WidgetClassifyActivity.this, mScreenWidth, mRadioGroup_content, shade_left, shade_right, rl_column);
		for (int i = 0; i < count; i++) {
			LayoutParams params = new LayoutParams(mItemWidth, LayoutParams.WRAP_CONTENT);
			params.leftMargin = 10;
			params.rightMargin = 10;
			TextView tabTextView = new TextView(WidgetClassifyActivity.this);
			tabTextView.setTextAppearance(WidgetClassifyActivity.this, R.style.top_category_scroll_view_item_text);
			tabTextView.setBackgroundResource(R.drawable.radio_buttong_bg);
			tabTextView.setGravity(Gravity.CENTER);
			tabTextView.setPadding(5, 0, 5, 0);
			// The view id equals the tab's position, so ids 0..count-1 are used by tabs.
			tabTextView.setId(i);
			tabTextView.setText(mDatas.get(i).name);
			tabTextView.setTextColor(getResources().getColorStateList(R.color.top_category_scroll_text_color_day));
			// On the first build columnSelectIndex is 0, so the first tab starts selected.
			if (columnSelectIndex == i) {
				tabTextView.setSelected(true);
			}
			tabTextView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Selects only the clicked tab and moves the pager to the same index without
					// animation; the page listener then recenters the strip through selectTab.
					for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
						View tabView = mRadioGroup_content.getChildAt(i);
						if (tabView != v) {
							tabView.setSelected(false);
						} else {
							tabView.setSelected(true);
							mViewPager.setCurrentItem(i, false);
						}

					}

				}
			});
			
			mViewPager.setOffscreenPageLimit(0);
			mRadioGroup_content.addView(tabTextView, i, params);
		}
		
	}


	/**
	 * 当ViewPager切换页面的时候，通过该方法使title跟着移动
	 * @param tab_postion 选中的栏目位置
	 */
	private void selectTab(int tab_postion) {
		columnSelectIndex = tab_postion;
		for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
			View checkView = mRadioGroup_content.getChildAt(tab_postion);
			int width = checkView.getMeasuredWidth();
			int left = checkView.getLeft();
			// Centres the chosen tab on screen: with left 400, width 154 and a 1080 px screen,
			// scrollX = 400 + 77 - 540 = -63.
			int scrollX = left + width / 2 - mScreenWidth / 2;
			mColumnHorizontalScrollView.smoothScrollTo(scrollX, 0);
		}

		// Marks only tab_postion as selected, so the highlight follows swipes as well as clicks.
		for (int j = 0; j < mRadioGroup_content.getChildCount(); j++) {
			View checkView = mRadioGroup_content.getChildAt(j);
			boolean ischeck;
			if (j == tab_postion) {
				ischeck = true;
			} else {
				ischeck = false;
			}
			checkView.setSelected(ischeck);
		}

	}

	/*
	 * 初始化Fragment
	 */
	private void initFragment() {
		// 添加分类
		for (int i = 0; i < mDatas.size(); i++) {
			Bundle mBundle = new Bundle();
			// Page 0 always gets the local page, which receives only the activity's kind; later
			// pages get the entry's name, maintype and type.
			if (i == 0) {
				mBundle.putInt("maintype", type);
				WidgetLocialPage locialPage = new WidgetLocialPage();
				locialPage.setArguments(mBundle);
				fragments.add(locialPage);
			} else {
				mBundle.putString("text", mDatas.get(i).name);
				mBundle.putInt("maintype", mDatas.get(i).miantype);
				mBundle.putInt("type", mDatas.get(i).type);
				
				WidgetClassifyPage1 mPage1 = new WidgetClassifyPage1();
				mPage1.setArguments(mBundle);
				fragments.add(mPage1);
			}

		}
		WidgetClassifyAdapter mAdapter = new WidgetClassifyAdapter(getSupportFragmentManager(), fragments);

		mViewPager.setAdapter(mAdapter);
		// The listener is attached after the adapter, so it only acts on pages that already exist.
		mViewPager.setOnPageChangeListener(pageListener);
	}

	/**
	 * ViewPager切换监听方法
	 * 
	 */
	public OnPageChangeListener pageListener = new OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// Selecting a page syncs the tab strip, and returning to page 0 calls flishUI on the
			// local page; the cast holds because initFragment always puts a WidgetLocialPage
			// first.
			mViewPager.setCurrentItem(position);
			selectTab(position);
			if (position == 0) {
				((WidgetLocialPage) fragments.get(0)).flishUI();
			}

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back_view:
			onBackPressed();
			break;

		default:
			break;
		}
		
		
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after the normal back handling, and stores the kind under file "diyPic", key
		// "backfrom".
		FileStorageXML.saveXmlFile(WidgetClassifyActivity.this,"diyPic","backfrom",type);
	}
}

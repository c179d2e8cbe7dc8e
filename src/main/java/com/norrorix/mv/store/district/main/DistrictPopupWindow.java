/*
 * Pops up a province/city picker built in code: two WheelViews side by side under a confirm label.
 * Provinces are loaded once from CityDao. Whenever the province wheel stops scrolling, the cities
 * for the centred province are reloaded and set on the city wheel through a new adapter. Confirm
 * sends the chosen text to the OneStringFilter and always dismisses the window. An empty province
 * table leaves both wheels empty, and confirm then just closes.
 */
package com.norrorix.mv.store.district.main;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.city.CityInfo;
import com.norrorix.mv.store.db.CityDao;
import com.norrorix.mv.store.district.widget.OnWheelScrollListener;
import com.norrorix.mv.store.district.widget.WheelView;
import com.norrorix.mv.store.district.widget.adapters.WheelViewAdapter;
import com.norrorix.mv.store.utils.filter.OneStringFilter;

import java.util.ArrayList;

/**
 * 地区选择弹窗：左边选省，右边选该省的市，点确定后把“省 市”交给回调并关闭。
 */
public class DistrictPopupWindow extends PopupWindow implements View.OnClickListener, OnWheelScrollListener {

	private final Context mContext;
	private final OneStringFilter mFilter;
	private WheelView mProvince_Wheel, mCity_Wheel;
	private ArrayList<CityInfo> mProvinces = new ArrayList<CityInfo>();
	/**
	 * Both lists are replaced rather than edited, each time together with a new adapter, so the
	 * wheels never see an in-place change.
	 */
	private ArrayList<CityInfo> mCitys = new ArrayList<CityInfo>();

	public DistrictPopupWindow(Context context, OneStringFilter filter, int width, int height) {
		super(width, height);
		mContext = context;
		mFilter = filter;
		// createView must run first, because it creates the two wheels used a few lines below.
		setContentView(createView());
		setFocusable(true);
		setOutsideTouchable(true);
		// A non-null background, here fully transparent, together with setOutsideTouchable lets a
		// touch outside the window dismiss it.
		setBackgroundDrawable(new ColorDrawable(0));
		setAnimationStyle(R.style.Popup_Animation_From_Bottom);
		mProvinces = CityDao.getInstan(context).getProvinces("");
		mProvince_Wheel.setViewAdapter(new CityWheelAdapter(mProvinces));
		// Fills the city wheel for whichever province is current once the province adapter is set.
		updateCitys();
	}

	private View createView() {
		int padding = dp(12);
		LinearLayout root = new LinearLayout(mContext);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		TextView sure = new TextView(mContext);
		sure.setText(R.string.jm_sure_str);
		sure.setTextColor(0xFF32C27C);
		sure.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		sure.setPadding(padding, padding, padding, padding);
		sure.setOnClickListener(this);
		LinearLayout.LayoutParams sureParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		sureParams.gravity = Gravity.RIGHT;
		root.addView(sure, sureParams);

		LinearLayout wheels = new LinearLayout(mContext);
		wheels.setOrientation(LinearLayout.HORIZONTAL);
		mProvince_Wheel = new WheelView(mContext);
		mCity_Wheel = new WheelView(mContext);
		// Only the province wheel is listened to; scrolling the city wheel triggers nothing here.
		mProvince_Wheel.addScrollingListener(this);
		// Width 0 with weight 1 splits the row evenly between the two wheels.
		wheels.addView(mProvince_Wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		wheels.addView(mCity_Wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		root.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return root;
	}

	/** 按当前省份重新读取市 */
	private void updateCitys() {
		// The isEmpty check avoids calling get on an empty list; the city wheel then gets an empty
		// adapter.
		mCitys = mProvinces.isEmpty() ? new ArrayList<CityInfo>()
				: CityDao.getInstan(mContext).getCitys(mProvinces.get(mProvince_Wheel.getCurrentItem()).name, "");
		mCity_Wheel.setViewAdapter(new CityWheelAdapter(mCitys));
	}

	@Override
	public void onScrollingStarted(WheelView wheel) {
	}

	@Override
	public void onScrollingFinished(WheelView wheel) {
		// Reloads only when scrolling ends, not for each item passed during a fling, so CityDao is
		// queried once per gesture.
		updateCitys();
	}

	@Override
	public void onClick(View v) {
		if (!mProvinces.isEmpty()) {
			String district = mProvinces.get(mProvince_Wheel.getCurrentItem()).name;
			if (!mCitys.isEmpty()) {
				// For example, province "A" and city "B" give "A B"; with no cities, the string is
				// just the province name.
				district += " " + mCitys.get(mCity_Wheel.getCurrentItem()).name;
			}
			mFilter.oneStringFilter(district);
		}
		dismiss();
	}

	private int dp(float value) {
		// Rounds dp to pixels. 12 dp at density 1.33 is 15.96, plus 0.5 gives 16.46, cast to 16;
		// plain truncation would give 15.
		return (int) (value * mContext.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 省市名称列表的滚轮适配器 */
	private class CityWheelAdapter implements WheelViewAdapter {
		private final ArrayList<CityInfo> mList;
		/**
		 * Holds the observer that WheelView registers for clamping. Nothing in this class fires
		 * it, because the lists are never edited in place.
		 */
		private final DataSetObservable mObservable = new DataSetObservable();

		CityWheelAdapter(ArrayList<CityInfo> list) {
			mList = list;
		}

		@Override
		public int getItemsCount() {
			return mList.size();
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// Reuses the wheel's cached view when it is a TextView; otherwise a new one is created
			// and given its layout params below.
			TextView text = cachedView instanceof TextView ? (TextView) cachedView : new TextView(mContext);
			if (text != cachedView) {
				// 条目不加入父视图：自带LayoutParams，滚动时复用它再setText才能重新排版
				text.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
			}
			text.setGravity(Gravity.CENTER);
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			text.setTextColor(Color.BLACK);
			text.setText(mList.get(index).name);
			return text;
		}

		@Override
		public View getEmptyItem(View cachedView, ViewGroup parent) {
			return cachedView instanceof TextView ? cachedView : new TextView(mContext);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mObservable.registerObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mObservable.unregisterObserver(observer);
		}
	}
}

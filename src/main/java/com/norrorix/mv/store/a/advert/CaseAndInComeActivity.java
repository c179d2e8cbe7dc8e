/*
 * Lists case or income entries in a ListView with a load-more footer. onCreate reads type from the
 * intent, sets up the views and footer, fills list with ten blank Comic items and attaches a
 * CaseAndInComeAdapter over them. Scroll callbacks keep the first visible position and its pixel
 * offset, which are saved with the instance state and reapplied after restore. The same callbacks
 * detect when the end of the list is shown; there, a visible footer and a clear loadFlags start
 * the footer spinner and MyThread.
 */
package com.norrorix.mv.store.a.advert;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.advert.CaseAndInComeAdapter;
import com.norrorix.mv.store.bean.Comic;
import com.norrorix.mv.store.utils.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * @Description:案例 和收益
 */
public class CaseAndInComeActivity extends Activity implements View.OnClickListener, AbsListView.OnScrollListener {

	private int type;
	private RelativeLayout back_view;
	private TextView title_text;
	private RelativeLayout load_view;
	private AnimationDrawable animationDrawable;
	private ImageView reload_btn;
	private ListView listView; 
	private ArrayList<Comic> list = new ArrayList<Comic>();
	private CaseAndInComeAdapter adapter;
	/**
	 * visibleItemCount holds one past the last visible index, not a count. scrollPos and scrollTop
	 * are the first visible position and its top offset in pixels.
	 */
	private int visibleItemCount,totalItemCount, scrollPos, scrollTop; // 索引滚动到最后一个
	/**
	 * Starts at 0 and becomes 1 once showorhideFooterView reveals the footer; getData shows the
	 * full-screen loader only while it is 0.
	 */
	private int LOAD_MORE; // 加载更多
	private AnimationDrawable footerAnimationDrawable;
	private View footerView;
	private int footerViewHeight; // 底部视图的高度
	/**
	 * Set when a load-more starts, so repeated idle events at the bottom start only one thread.
	 */
	private boolean loadFlags = false;// 加载完成还是加载中
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listview_normal);
		getIntentData();
		initUI();
		addEventListener();
		for (int i = 0; i < 10; i++) {
			list.add(new Comic());
		}
		showUI();
	}

	void getData() {
		if (LOAD_MORE == 0) {
			load_view.setVisibility(View.VISIBLE);
			reload_btn.setVisibility(View.GONE);
			animationDrawable.start();
		}
	}

	private void showUI() {
		adapter = new CaseAndInComeAdapter(this, list);
		listView.setAdapter(adapter);
	}
	
	private void getIntentData() {
		type = getIntent().getIntExtra("type", 0);
	}
	
	private void initUI() {
		back_view = (RelativeLayout) findViewById(R.id.back_view);
		title_text = (TextView) findViewById(R.id.title_text);
		// A missing extra reads as 0, which selects the data-details title; any other value, such
		// as 1 from AdEntryActivity, selects cases.
		title_text.setText(type == 0 ? R.string.data_details : R.string.cases);
		listView = (ListView) findViewById(R.id.listView);
		listView.setDividerHeight(0);

		// Guards against adding the footer to this list more than once.
		if (listView.getFooterViewsCount() == 0) {
			footerViewHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
			footerView = getLayoutInflater().inflate(R.layout.jm_listview_load_more_item, null);
			footerAnimationDrawable = (AnimationDrawable) ((ImageView) footerView.findViewById(R.id.load_progressBar)).getDrawable();
			listView.addFooterView(footerView);
			showorhideFooterView(0);
		}
		
		load_view = (RelativeLayout) findViewById(R.id.load_view);
		animationDrawable = (AnimationDrawable) ((ImageView) findViewById(R.id.loadImage)).getDrawable();
		reload_btn = (ImageView) findViewById(R.id.reload_btn);
	}
	
	/**
	 * The footer shows only for a nonzero multiple of ten: 20 reveals it and sets LOAD_MORE, while
	 * 0 or 23 hide it. Hiding uses GONE plus a negative top padding of footerViewHeight, so no gap
	 * is left.
	 */
	void showorhideFooterView(int length) {
		if (length == 0 || length % 10 != 0) {
			footerView.setVisibility(View.GONE);
			footerView.setPadding(0, -footerViewHeight, 0, 0);
		} else {
			footerView.setVisibility(View.VISIBLE);
			footerView.setPadding(0, 0, 0, 0);
			LOAD_MORE = 1;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("scrollPos", scrollPos);
		outState.putInt("scrollTop", scrollTop);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		scrollPos = savedInstanceState.getInt("scrollPos");
		scrollTop = savedInstanceState.getInt("scrollTop");
		// A fresh adapter over the same list is set before the saved selection is reapplied.
		showUI();
		listView.setSelectionFromTop(scrollPos, scrollTop);

	}

	private void addEventListener() {
		back_view.setOnClickListener(this);
		listView.setOnScrollListener(this);
	} 

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	public void onClick(View v) {

		if (Util.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.back_view:
			finish();
			break;
		
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// For example, first item 5 with 6 visible stores 11; with 10 items plus the footer,
		// totalItemCount is also 11, which means the end is shown.
		this.visibleItemCount = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		if (list.size() != 0) {
			View v = listView.getChildAt(0);
			// The first child's top is zero or negative as it scrolls off the top edge, which is
			// what setSelectionFromTop needs on restore.
			scrollTop = (v == null) ? 0 : v.getTop();
		}
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			scrollPos = listView.getFirstVisiblePosition();
			if (visibleItemCount == totalItemCount) {
				// The loadFlags check stops a second thread from starting while the first
				// load-more is still flagged as running.
				if ((footerView.getVisibility() == View.VISIBLE) && !loadFlags) {
					loadFlags = true;
					footerAnimationDrawable.start();
					new MyThread().start();
				}
			}
			break;
		}

	}

	class MyThread extends Thread {
		public void run() {
			
			super.run();
		}
		
	};
	
}

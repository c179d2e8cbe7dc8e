/*
 * Lists the device's photo albums in a ListView, scanning on a worker thread and showing an
 * animated loader meanwhile. MyThread calls PhotoDiyHelper.listAlldir, stores the photo count in
 * lastCount and posts the album list to the handler, which replaces list and rebuilds the adapter
 * through showUI. The list, count and scroll position (reported by the adapter through getScroll)
 * are saved with the instance state and restored without rescanning. After returning from request
 * 10 the current image count is compared with lastCount and a rescan runs only if it changed. The
 * static intance points at the live activity from initUI until onDestroy.
 */
package com.norrorix.mv.store.a.diy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.diy.PhotoCategoryAdapter;
import com.norrorix.mv.store.bean.diy.PhotoInfo;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.customfilter.ScrollCustomFilter;
import com.norrorix.mv.store.utils.diy.DiyHelper;
import com.norrorix.mv.store.utils.diy.PhotoDiyHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class PhotoCategoryActivity extends Activity implements
		ScrollCustomFilter, View.OnClickListener {
	private RelativeLayout load_view, back_view;
	private TextView title_text;
	private ListView listView;
	private ArrayList<PhotoInfo> list = new ArrayList<PhotoInfo>();
	private PhotoCategoryAdapter adapter;
	private AnimationDrawable animationDrawable;
	/**
	 * Photo count from the last scan, compared in onActivityResult to detect gallery changes.
	 */
	private int lastCount;
	/**
	 * Scroll position and top offset reported through getScroll and saved for restoring.
	 */
	private int scrollPos;
	private int scrollTop;
	public static PhotoCategoryActivity intance;

	public static PhotoCategoryActivity getIntance() {
		return intance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_category);
		initUI();
		addEventListener();
		// On recreation the list comes from onRestoreInstanceState instead of a new query; a
		// rescan is started only if the saved list is empty.
		if (savedInstanceState == null
				|| ((ArrayList<PhotoInfo>) savedInstanceState.getSerializable("list")).isEmpty()) {
			getData();
		}
	}

	/**
	 * Hides the list and shows the loader until the handler receives message 1.
	 */
	private void getData() {
		listView.setVisibility(View.GONE);
		load_view.setVisibility(View.VISIBLE);
		if (!animationDrawable.isRunning()) {
			animationDrawable.start();
		}
		new MyThread().start();
	}

	private void addEventListener() {
		back_view.setOnClickListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("scrollPos", scrollPos);
		outState.putInt("scrollTop", scrollTop);
		// Storing the list this way needs PhotoInfo to be Serializable.
		outState.putSerializable("list", list);
		outState.putInt("lastCount", lastCount);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		lastCount = savedInstanceState.getInt("lastCount");
		scrollPos = savedInstanceState.getInt("scrollPos");
		scrollTop = savedInstanceState.getInt("scrollTop");
		list = (ArrayList<PhotoInfo>) savedInstanceState
				.getSerializable("list");
		// Restored state rebuilds the adapter directly, then reapplies the saved scroll offset.
		showUI();
		listView.setSelectionFromTop(scrollPos, scrollTop);
	}

	private void initUI() {
		intance = this;
		DiyHelper.getIntance().initMkdir();// 初始化目录
		load_view = (RelativeLayout) findViewById(R.id.load_view);
		ImageView animImage = (ImageView) findViewById(R.id.loadImage);
		// The cast requires the loadImage view's drawable to be an AnimationDrawable.
		animationDrawable = (AnimationDrawable) animImage.getDrawable();// 加载动画
		back_view = (RelativeLayout) findViewById(R.id.back_view);
		title_text = (TextView) findViewById(R.id.title_text);
		listView = (ListView) findViewById(R.id.listView);
		listView.setDividerHeight(0);
		title_text.setText(getResources().getString(R.string.choose_photo));
	}

	private void showUI() {
		listView.setVisibility(View.VISIBLE);
		// A new adapter is created each time because the handler replaces the list object; this
		// activity is also passed as the ScrollCustomFilter receiving scroll updates.
		adapter = new PhotoCategoryAdapter(this, this, list, listView);
		listView.setAdapter(adapter);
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
	 * 因为在另一线程访问数据库所以用handler
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 查询数据结束
				load_view.setVisibility(View.GONE);
				if (animationDrawable.isRunning()) {
					animationDrawable.stop();
				}
				listView.setVisibility(View.VISIBLE);
				// The previous list is emptied before the reference is replaced by the scan
				// result.
				list.clear();
				list = (ArrayList<PhotoInfo>) msg.obj;
				// Shows the "no images" toast when the scan returns zero or one entries.
				if (list.size() <= 1) {
					Util.toastMessage(PhotoCategoryActivity.this,
							"图库中暂未存在图片");
				}
				showUI();
				break;
			}
		}
	};

	private class MyThread extends Thread {
		@Override
		public void run() {
			// Runs on the worker thread; the result map supplies the count under mLastCount and
			// the album list under mPhotoList.
			HashMap<String, Object> resultMap = PhotoDiyHelper.getIntance().listAlldir(PhotoCategoryActivity.this);
			lastCount = (Integer) resultMap.get("mLastCount");
			Message message = Message.obtain();
			message.obj = resultMap.get("mPhotoList");
			message.what = 1;
			handler.sendMessage(message);
			super.run();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared image cache and the static instance reference.
		DiyHelper.getIntance().clearMemoryCache();
		intance = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_view:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		// Plays the slide-right transition after finishing.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 10) {// 返回后比较图片数量是否变化
			// Example: lastCount 120 and a cursor count of 121 trigger a rescan; a null cursor
			// skips the check.
			Cursor mCursor = PhotoDiyHelper.getIntance().getCursor(this, "");
			if (mCursor != null) {
				int count = mCursor.getCount();
				if (count != lastCount) {
					getData();// 获取相册列表
				}
			}
		}
	}

	@Override
	public void getScroll(int scrollPos, int scrollTop) {
		this.scrollPos = scrollPos;
		this.scrollTop = scrollTop;
	}
}

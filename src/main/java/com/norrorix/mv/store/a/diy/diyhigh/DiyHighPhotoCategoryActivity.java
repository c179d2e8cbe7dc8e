/*
 * Lists the device's photo albums for picking a picture. getData shows a loader and starts
 * MyThread, which scans through PhotoDiyHelper.listAlldir and posts the list and photo count to
 * mHandler; the handler swaps the list in and showUI builds the adapter on the main thread. The
 * adapter reports scroll position through getScroll, and that position, the list and mLastCount go
 * into the instance state, so a recreated activity restores them in onRestoreInstanceState without
 * rescanning. After request 10 returns, a changed photo count triggers a new scan, and leaving
 * removes temporary recorder files according to the "from" extra.
 */
package com.norrorix.mv.store.a.diy.diyhigh;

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
import android.widget.Toast;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.diy.diyhigh.DiyHighPhotoCategoryAdapter;
import com.norrorix.mv.store.bean.diy.PhotoInfo;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.customfilter.ScrollCustomFilter;
import com.norrorix.mv.store.utils.diy.DiyHelper;
import com.norrorix.mv.store.utils.diy.PhotoDiyHelper;
import com.norrorix.mv.store.utils.fileutil.FileHelper;
import com.norrorix.mv.store.utils.fileutil.FileStorageXML;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class DiyHighPhotoCategoryActivity extends Activity implements ScrollCustomFilter, View.OnClickListener{
	
	/**
	 * Set in initUI and cleared in onDestroy, so getIntance returns null once the activity is
	 * destroyed.
	 */
	public static DiyHighPhotoCategoryActivity mIntance;
	private RelativeLayout load_view;  //加载动画
	private ImageView loadImage;
	private AnimationDrawable animationDrawable;
	private RelativeLayout back_view;
	private TextView title_text;
	private ListView listView;
	private ArrayList<PhotoInfo> mPhotoList = new ArrayList<PhotoInfo>();
	private DiyHighPhotoCategoryAdapter adapter;
	private int from;
	private int scrollPos;
	private int scrollTop;
	
	public static DiyHighPhotoCategoryActivity getIntance() {
		return mIntance;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listview_normal);
		
		getIntentData();
		// initUI must run before getData, which uses the views it looks up.
		initUI();
		addEventListener();
	
		// On recreation the list comes back from the bundle in onRestoreInstanceState; a rescan
		// is started only if the saved list is empty.
		if (savedInstanceState == null
				|| ((ArrayList<PhotoInfo>) savedInstanceState.getSerializable("mPhotoList")).isEmpty()){
			getData(); // 获取图片数据
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected  void onPause() {
		super.onPause();
		MobclickAgent.onPause(this) ;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DiyHelper.getIntance().clearMemoryCache();
		mIntance = null;
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("scrollPos", scrollPos);
		outState.putInt("scrollTop", scrollTop);
		// The whole photo list goes into the bundle so that recreation can skip the scan.
		outState.putSerializable("mPhotoList", mPhotoList);
		outState.putInt("mLastCount", mLastCount);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mLastCount = savedInstanceState.getInt("mLastCount");
		scrollPos = savedInstanceState.getInt("scrollPos");
		scrollTop = savedInstanceState.getInt("scrollTop");
		mPhotoList = (ArrayList<PhotoInfo>) savedInstanceState.getSerializable("mPhotoList");
		// The adapter is rebuilt before the saved scroll position is applied, since
		// setSelectionFromTop needs the list content in place.
		showUI();
		listView.setSelectionFromTop(scrollPos, scrollTop);
	}
	
	/** 获取意图传值 **/
	private void getIntentData() {
		from = getIntent().getIntExtra("from", 0);
	}
	
	/** 初始化UI **/
	private void initUI() {
		mIntance = this;
		DiyHelper.getIntance().initMkdir();
		load_view = (RelativeLayout) findViewById(R.id.load_view);
		loadImage = (ImageView) findViewById(R.id.loadImage);
		animationDrawable = (AnimationDrawable) loadImage.getDrawable();
		back_view = (RelativeLayout) findViewById(R.id.back_view);
		title_text = (TextView) findViewById(R.id.title_text);
		listView = (ListView) findViewById(R.id.listView);
		listView.setDividerHeight(0);
		title_text.setText(R.string.jm_album_choose_str);
	}
	
	/** 给视图添加事件 **/
	private void addEventListener() {
		back_view.setOnClickListener(this);
	}
	
	/** 获取数据 **/
	private void getData() {
		listView.setVisibility(View.GONE);
		load_view.setVisibility(View.VISIBLE);
		loadImage.setVisibility(View.VISIBLE);
		// Starting only when stopped keeps a repeated call from restarting the animation.
		if (!animationDrawable.isRunning()) {
			animationDrawable.start();
		}
		new MyThread().start();
	}
	
	/** 显示UI **/
	private void showUI() {
		listView.setVisibility(View.VISIBLE);
		adapter = new DiyHighPhotoCategoryAdapter(this, DiyHighPhotoCategoryActivity.this, mPhotoList,listView, getIntent().getIntExtra("from", 0));
		listView.setAdapter(adapter);
	}
	
	/** 获取滚动坐标 **/
	@Override
	public void getScroll(int position, int scrollTop) {
		scrollPos = position;
		this.scrollTop = scrollTop;
	}
	
	@Override
	public void onClick(View v) {
		if (!Util.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.back_view:
				onBackPressed();
				break;
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// With from 10011 the temporary files are kept. With 10012 the stored "nowscenename" is
		// decremented and the style and bg s<n>.so files for the value read before decrementing
		// are deleted, e.g. "3" is saved as "2" and s3.so is removed. Any other value deletes the
		// whole temp directory.
		if (from == 10011 || from == 10012) {
			if (from == 10012) {
				int scenename = Integer.parseInt(FileStorageXML.readXmlFile(
						DiyHighPhotoCategoryActivity.this, "DiyMV",
						"nowscenename", ""));
				FileStorageXML.saveXmlFile(DiyHighPhotoCategoryActivity.this,
						"DiyMV", "nowscenename", scenename-1+"");
				FileHelper.getIntance().deleteTemp(
						"/mnt/sdcard/9man/mcomics/recorder/temp/style/s"
								+ scenename + ".so");
				FileHelper.getIntance().deleteTemp(
						"/mnt/sdcard/9man/mcomics/recorder/temp/bg/s"
								+ scenename + ".so");
			}
		} else {
			FileHelper.getIntance().deleteTemp("/mnt/sdcard/9man/mcomics/recorder/temp/");
		}
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	/**
	 * Photo count from the last scan, written by MyThread and compared in onActivityResult.
	 */
	private int mLastCount;
	
	/** 多线程获取系统照片信息 **/
	private class MyThread extends Thread {
		@Override
		public void run() {
			// Runs off the main thread; the returned map carries the list under "mPhotoList" and
			// the count under "mLastCount".
			HashMap<String,Object> map = PhotoDiyHelper.getIntance().listAlldir(DiyHighPhotoCategoryActivity.this);
			mLastCount = (Integer)map.get("mLastCount");
			Message message = Message.obtain();
			message.obj = map.get("mPhotoList");
			message.what = 1;
			// The list is handed to mHandler so that views are touched only on the main thread.
			mHandler.sendMessage(message);
			super.run();
		}
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				load_view.setVisibility(View.GONE);
				loadImage.setVisibility(View.GONE);
				if (animationDrawable.isRunning()) {
					animationDrawable.stop();
				}
				listView.setVisibility(View.VISIBLE);
				mPhotoList.clear();
				// The old list is emptied, then the field is pointed at the newly scanned list
				// from the message.
				mPhotoList = (ArrayList<PhotoInfo>) msg.obj;
				// A list of one entry or fewer is reported as an empty gallery, but it is still
				// shown.
				if(mPhotoList.size()<=1){
					Toast.makeText(DiyHighPhotoCategoryActivity.this, "图库中暂未存在图片", Toast.LENGTH_SHORT).show();
				}
				showUI();
				break;
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 10) {// 系统相册列表选择图片
			Cursor mCursor = PhotoDiyHelper.getIntance().getCursor(this, "");
			if (mCursor != null) {
				int count = mCursor.getCount();
				// For example, with mLastCount 120 and a cursor of 121 rows the albums are
				// rescanned; equal counts keep the current list, and a null cursor does nothing.
				if (count != mLastCount) {
					getData();
				}
			}
		}
	}
	

	
}

/*
 * Shows the image files found in one folder as a grid and lets the user go on with the photos
 * chosen there. The folder path and a display mode come from the intent. On a fresh start the
 * folder is scanned into the list and handed to the adapter. After recreation, the list and the
 * grid's scroll position come back from the saved bundle instead. The next or finish button reads
 * the selection back from PhotoDao with argument 1 and checks its size. It then copies and
 * compresses those photos on a worker thread, whose boolean result reaches the handler to move on
 * or close screens.
 */
package com.norrorix.mv.store.a.diy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.community.PostBarActivity;
import com.norrorix.mv.store.adapter.diy.media.MediaPhotoShowAdapter;
import com.norrorix.mv.store.bean.diy.PhotoInfo;
import com.norrorix.mv.store.db.diy.PhotoDao;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.customfilter.PhotoChooseCustomFilter;
import com.norrorix.mv.store.utils.diy.DiyHelper;
import com.norrorix.mv.store.utils.diy.PhotoDiyHelper;
import com.norrorix.mv.store.utils.fileutil.FileHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

/**
 * 同一个目录下照片显示类
 */
public class PhotoShowActivity extends Activity implements View.OnClickListener,PhotoChooseCustomFilter {

	private GridView gridView;
	/**
	 * Filled by getImages or replaced by the restored bundle copy, and passed as is to each new
	 * adapter.
	 */
	private ArrayList<PhotoInfo> list = new ArrayList<PhotoInfo>();
	private String currentFolderName = "";
	/**
	 * Read from the intent, default 0. Values 0, 1 and 2 decide the buttons, the title and what a
	 * successful copy does.
	 */
	private int type;
	
	private WaitDialog waitDialog;

	/**
	 * Set in initUI and set back to null in onDestroy, so getIntance gives null once onDestroy has
	 * run.
	 */
	public static PhotoShowActivity intance;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_show);
		getIntentData();
		initUI();
		addEventListener();
		// Scan only on a fresh start; on recreation onRestoreInstanceState replaces the list and
		// adapter anyway, so a scan here would be wasted.
		if(savedInstanceState == null){
			getImages();
		}
		
	}
	
	public static PhotoShowActivity getIntance(){
		return intance;
	}
	
	private void getIntentData(){
		// The folder extra must be present, since new File(null) in getImages throws
		// NullPointerException.
		currentFolderName = getIntent().getStringExtra("currentFolderName");
		type = getIntent().getIntExtra("type", 0);
	}
	
	private void getImages() {
		File mFolderName = new File(currentFolderName);
		// The filter collects matching images into the list as a side effect
		mFolderName.list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				// The suffix check ignores case, so "A.JPG" and "b.Png" both match while "c.gif"
				// does not.
				if (filename.toLowerCase().endsWith(".jpg")
						|| filename.toLowerCase().endsWith(".png")
						|| filename.toLowerCase().endsWith(".jpeg")) {
					PhotoInfo photoInfo = new PhotoInfo();
					photoInfo.photopath = dir.getAbsolutePath()
							+ File.separator + filename;
					// Inserting at index 0 reverses the order File.list reports, e.g. a, b, c is
					// shown as c, b, a.
					list.add(0, photoInfo);
					return true;
				}
				return false;
			}
		});
		// If the path is not a directory, File.list returns null without calling the filter, so
		// the grid is shown empty.
		showUI();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("photoList", list);
		outState.putParcelable("keepPos", gridView.onSaveInstanceState());
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		list = (ArrayList<PhotoInfo>) savedInstanceState.getSerializable("photoList");
		showUI();
		// The scroll position is applied after showUI sets the new adapter, so it acts on the
		// restored data.
		gridView.onRestoreInstanceState(savedInstanceState.getParcelable("keepPos"));
	}		
	
	private RelativeLayout back_view;
	private TextView title_text;
	private Button next_buttonF;
	private RelativeLayout operate_view;
	private TextView operate_text;
	
	void initUI(){
		intance = this;
		DiyHelper.getIntance().initMkdir();
		
		back_view = (RelativeLayout) findViewById(R.id.back_view);
		title_text = (TextView) findViewById(R.id.title_text);
		gridView = (GridView) findViewById(R.id.photo_GridView);
		next_buttonF = (Button) findViewById(R.id.next_buttonF);
		operate_view = (RelativeLayout) findViewById(R.id.operate_view);
		operate_text = (TextView) findViewById(R.id.operate_text);
		
		String title = "";
		if(type == 0){
			next_buttonF.setVisibility(View.VISIBLE);
			next_buttonF.setText(R.string.next_steep);
			operate_view.setVisibility(View.GONE);
			// Mode 0 shows the selected count in the title, e.g. the choose-photo text followed by
			// "(3)".
			int count = PhotoDao.getInstan(this).getPhotoCount(1);
			title = getResources().getString(R.string.choose_photo) + "(" + count + ")";
		}else if(type == 1){
			next_buttonF.setVisibility(View.GONE);
			title = getResources().getString(R.string.choose_photo);
		}else if(type == 2){
			next_buttonF.setVisibility(View.GONE);
			// Mode 2 replaces the next button with the operate view labelled accomplish.
			operate_view.setVisibility(View.VISIBLE);
			operate_text.setText(R.string.accomplish);
			title = getResources().getString(R.string.choose_photo);
		}
		title_text.setText(title);
		
	}
	
	private void addEventListener() {
		back_view.setOnClickListener(this);
		next_buttonF.setOnClickListener(this);
		operate_view.setOnClickListener(this);
	}
	
	private MediaPhotoShowAdapter adapter;

	private void showUI() {
		adapter = new MediaPhotoShowAdapter(this, this, list, gridView, type);
		gridView.setAdapter(adapter);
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
		DiyHelper.getIntance().clearMemoryCache();
		intance = null;
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The dialog is dismissed and cleared first, so a later cutPhoto starts with a new
            // one.
            if(waitDialog != null){
                waitDialog.dismiss();
                waitDialog = null;
            }
            
            boolean isSuccess = (Boolean) msg.obj; 
            if(!isSuccess){
            	Util.toastMessage(PhotoShowActivity.this, "图片处理出现异常,请退出重试");
            }else{
            	// Mode 0 opens CoverPhotoChooseActivity with type 1 and keeps this screen. Mode 2
            	// closes this and the category screen and asks PostBarActivity to show the photos.
            	// Mode 1 does nothing.
            	if(type == 0){
                	Intent intent = new Intent(PhotoShowActivity.this, CoverPhotoChooseActivity.class);
                	intent.putExtra("type", 1);
                	startActivity(intent);
            		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }else if(type == 2){
                	
                	finish();
                	if(PhotoCategoryActivity.getIntance()!=null){
                		PhotoCategoryActivity.getIntance().finish();
                	}
                	
                	if(PostBarActivity.getIntance()!=null){
                		PostBarActivity.getIntance().showPhotoUI();
                	}
                }
            }
            
        }
    };
	
	@Override
	public void onClick(View v) {
		// Quick repeat taps are ignored, so the copy thread is not started twice.
		if(Util.isFastDoubleClick()){
			return;
		}
		switch (v.getId()) {
		case R.id.back_view:
			onBackPressed();
			break;
		case R.id.next_buttonF:
			final ArrayList<PhotoInfo> mList = PhotoDao.getInstan(this).getPhotoList(1);
			// Next needs at least 8 selected photos: with 7 a toast is shown and nothing is
			// copied.
			if(mList.size() < 8){
				Util.toastMessage(this, "图片至少选择8张");
				return;
			}
			cutPhoto(mList);
			break;
		case R.id.operate_view:
			final ArrayList<PhotoInfo> mList2 = PhotoDao.getInstan(this).getPhotoList(1);
			// Finish only needs one selected photo.
			if(mList2.size() == 0){
				Util.toastMessage(PhotoShowActivity.this, "请先选择图片");
				return;
			}
			cutPhoto(mList2);
			break;
		default:
			break;
		}
	}

	private void cutPhoto(final ArrayList<PhotoInfo> mList) {
		waitDialog = new WaitDialog(this);
		waitDialog.setMessage("正在拷贝压缩图片中...");
		waitDialog.setCancelable(false);
		// Copy and compress the chosen photos off the UI thread, then report the result to the handler
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The temp directory is emptied before PhotoDiyHelper processes the chosen list.
				FileHelper.getIntance().deleteTemp("/mnt/sdcard/9man/mcomics/recorder/temp/");
				boolean isSuccess = PhotoDiyHelper.getIntance(PhotoShowActivity.this).initData(mList);
				
				Message msg = Message.obtain();
                msg.obj = isSuccess;
                // The handler was built on the main thread when the activity was created, so
                // handleMessage runs there and can touch dialogs and activities.
                handler.sendMessage(msg);
				
			}
		}).start();
	}

	@Override
	public void ismax() {
		// Rebuilds the title from the current selected count, in the same form mode 0 uses in
		// initUI.
		String title = getResources().getString(R.string.choose_photo) + "(" + PhotoDao.getInstan(PhotoShowActivity.this).getPhotoCount(1) + ")";
		title_text.setText(title);
	}
}

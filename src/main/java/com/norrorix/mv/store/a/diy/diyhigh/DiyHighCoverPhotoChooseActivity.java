/*
 * Shows the photos chosen for the current scene in a draggable grid and, once the user confirms,
 * prepares the scene's image folder. The photos come from one of two sources, picked by the "from"
 * extra. With 10030 they are the whole photo database list. Otherwise each file in the scene
 * folder is matched against its database record. On confirm, the 10030 path only saves a
 * preference and closes. Every other path copies the scaled images back in a background task, then
 * reaches isprefectPic, either directly or through the handler. That method pads the image count,
 * records which screen follows, and finishes the other activities in the flow.
 */
package com.norrorix.mv.store.a.diy.diyhigh;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.diy.DiyHighActivity;
import com.norrorix.mv.store.adapter.diy.diyhigh.DiyHighCoverChooseAdapter;
import com.norrorix.mv.store.bean.diy.PhotoInfo;
import com.norrorix.mv.store.db.diy.PhotoDao;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.utils.BeforeCopyUtils;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.fileutil.FileStorageXML;
import com.norrorix.mv.store.utils.diy.DiyHelper;
import com.norrorix.mv.store.utils.diy.diyhigh.StartDiyHighActivityUtils;
import com.norrorix.mv.store.utils.fileutil.FileHelper;
import com.norrorix.mv.store.view.dragGridView.DragGridView;

import java.io.File;
import java.util.ArrayList;

public class DiyHighCoverPhotoChooseActivity extends Activity implements View.OnClickListener{
	private DiyHighCoverChooseAdapter adapter;
	private DragGridView gridView;
	private RelativeLayout back_view;
	private Button next_buttonF;
	private TextView title_text;
	private WaitDialog progressDialog;
	private ArrayList<PhotoInfo> list=new ArrayList<PhotoInfo>();
	private String scenename="allscene";
	private int from;
	
	/**
	 * This handler is handed to BeforeCopyUtils in onPostExecute. A message whose what is -20 runs
	 * isprefectPic, and any other value is ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case -20 : 
				isprefectPic();
				break;
			default:
				break;	
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coverphotochoose);
		// The scene name comes from the "DiyMV" preferences and defaults to "allscene". It names
		// the subfolder under images1 that every path in this class uses.
		scenename = FileStorageXML.readXmlFile(this, "DiyMV",
				"nowscenename", "allscene");
		// The field's initial value is passed as the default, so a missing extra gives 0. The
		// value then picks the data source and what the confirm button does.
		from=getIntent().getIntExtra("from", from);
		
		initUI();
		addEventListener();
		// Data is loaded only on a fresh start. After recreation, onRestoreInstanceState fills the
		// list from the bundle instead.
		if(savedInstanceState==null){
			if(from==10030){
				getdata();				
			}else{
				getListData();
			}
		}
	}
	
	void initUI(){
		gridView=(DragGridView)findViewById(R.id.gridView);
		next_buttonF=(Button)findViewById(R.id.next_buttonF);
		title_text=(TextView)findViewById(R.id.title_text);
		back_view=(RelativeLayout)findViewById(R.id.back_view);
		
		title_text.setText("图片编辑");
		next_buttonF.setText("确定");
	}

	void addEventListener(){
		back_view.setOnClickListener(this);
		next_buttonF.setOnClickListener(this);
	}
	
	//拿到图片库中的数据
	private void getdata(){
		list=PhotoDao.getInstan(this).getPhotoList();
		showUI();
	}
	/**
	 * 获得列表数据集
	 */
	void getListData(){
		// Each file name in the scene folder is looked up by name and scene. Records whose
		// mImageCounts is 0 are left out. If the folder does not exist, the list stays empty and
		// the grid shows nothing.
		String path="/mnt/sdcard/9man/mcomics/recorder/temp/images1/"+scenename+"/";
		File file =new File(path);  
        if(file.exists()){
        	String[] files = file.list();
        	
        	for (int i = 0; i < files.length; i++) {
			          File f1=new File(files[i]);
			          PhotoInfo photoInfo=PhotoDao.getInstan(this)
			        		  .getPhotoInfoByFileName(f1.getName(), scenename);
			          if(photoInfo.mImageCounts!=0){
			        	  list.add(photoInfo);
			          }
				}
        }
        showUI();

	}
	void showUI(){
		// A new adapter is built on every call, so this is used after both loading paths and after
		// a restore.
		adapter=new DiyHighCoverChooseAdapter(this, list, gridView, from);
    	gridView.setAdapter(adapter);
	}
	
	//在内存紧张时，保存list和GridView的位置，以免因内存不足而销毁activity
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The whole list is serialized into the bundle, so PhotoInfo objects must be Serializable
		// for this to succeed.
		outState.putSerializable("list", list);
		keepPosition(outState);
	}

	/**
	 * The grid's own saved state is stored under "keepPos", and onRestoreInstanceState hands it
	 * back to the grid.
	 */
	private void keepPosition(Bundle bundle) {
		if (bundle != null) {
			Parcelable state = gridView.onSaveInstanceState(); 
			if (gridView.getChildAt(0) != null) {
				if (gridView.getFirstVisiblePosition() == 0) {
					state = gridView.onSaveInstanceState();
				}
			}
			bundle.putParcelable("keepPos", state);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// onCreate skipped loading because the bundle was not null. Restoring the list and calling
		// showUI here is therefore what fills the grid. Only after that is the scroll state
		// applied.
		list = (ArrayList<PhotoInfo>) savedInstanceState.getSerializable("list");
		showUI();
		gridView.onRestoreInstanceState(savedInstanceState.getParcelable("keepPos")); 
	}

	
	//按返回键时的操作
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_view:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.next_buttonF:
			// With from equal to 10030, only "whichActivity" is saved before closing. Any other
			// value shows the wait dialog and starts the scaling task.
			if(from==10030){
				FileStorageXML.saveXmlFile(this,
						"DiyMV", "whichActivity", 10030);
				finish();
			}else {
				progressDialog = new WaitDialog(this);
				progressDialog.setMessage("封面压缩处理中...");				
				ScaleAsyncTask task = new ScaleAsyncTask();
				task.execute();				
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * This runs on the background thread. The scale subfolder is copied into the scene folder
	 * before it is deleted, and only then are the rotate numbers updated in the database.
	 */
	void scaleFileCopy(){
		String paths = "/mnt/sdcard/9man/mcomics/recorder/temp/images1/" + scenename
				+ "/" + "scale" + "/";
		String path = "/mnt/sdcard/9man/mcomics/recorder/temp/images1/" + scenename
				+ "/";
		FileHelper.getIntance().copy(paths, path);
		FileHelper.getIntance().deleteTemp(paths);
		PhotoDao.getInstan(this).updateRotatenums();
	}
	
	/**
	 * 异步对用户选择后的图片进行缩放处理
	 */
	class ScaleAsyncTask extends AsyncTask<String, Integer, Void>{

		@Override
		protected Void doInBackground(String... params) {
			scaleFileCopy();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// This runs on the UI thread after the copy. When initCopy returns true, the padding
			// step runs at once; when it returns false, this method does nothing more.
			progressDialog.dismiss();
			super.onPostExecute(result);
			BeforeCopyUtils copyUtils = new BeforeCopyUtils(DiyHighCoverPhotoChooseActivity.this,
					handler);
			boolean flag = copyUtils.initCopy();
			if(flag){
				isprefectPic();
			}
		}
		
	}

	@Override
	protected void onDestroy() {
		System.out.println("DiyHighCoverPhotoChooseActivity closed !!!!");
		super.onDestroy();
	}

	/**
	 * 判断选择后的图片数量是否够张数，不够时复制已有图片补足
	 */
	private void isprefectPic(){
		ArrayList<String> copylissst = new ArrayList<String>();
		ArrayList<String> choosepiclist = DiyHelper.getIntance().getlocialFile(
				"/mnt/sdcard/9man/mcomics/recorder/temp/images1/" + scenename);
		int choosePicNum = choosepiclist.size();
		// The required count comes from replacePic. When enough images were chosen, the list is
		// registered with addSoPicItem. Otherwise files named by index are copied onward: with 3
		// chosen and 5 needed, i=0 and 1 copy "0" to "3" and "1" to "4".
		int prefectPicNum = StartDiyHighActivityUtils.getInstant().replacePic(scenename, choosePicNum);
		if (choosePicNum >= prefectPicNum) {
			StartDiyHighActivityUtils.getInstant().addSoPicItem(choosepiclist,
					scenename);
		} else {
			for (int i = 0; i < prefectPicNum - choosePicNum; i++) {
				int newname = i + choosePicNum;
				FileHelper.getIntance().copyFile(
						"/mnt/sdcard/9man/mcomics/recorder/temp/images1/" + scenename
								+ "/" + i,
						"/mnt/sdcard/9man/mcomics/recorder/temp/images1/" + scenename
								+ "/" + newname);
			}
		}
		// With from equal to 10010, tplhvflag is set to 3, "whichActivity" to 0, and
		// DiyHighActivity is opened. Any other value saves 10020 instead.
		if(from==10010){
			DiyData.getIntance().insertIntegerData(this,
					"tplhvflag", 3);
			FileStorageXML.saveXmlFile(this, "DiyMV",
					"whichActivity", 0);

			Intent intents = new Intent(DiyHighCoverPhotoChooseActivity.this,
					DiyHighActivity.class);
			startActivity(intents);
		}else{
			FileStorageXML.saveXmlFile(this, "DiyMV",
					"whichActivity", 10020);
		}
		// The earlier screens of the flow are closed through their static references, each only
		// when it is not null, before this activity finishes itself.
		if(DiyHighSpectacleActivity.intance!=null){
			DiyHighSpectacleActivity.intance.finish();			
		}
		if(DiyHighPhotoCategoryActivity.mIntance!=null){
			DiyHighPhotoCategoryActivity.mIntance.finish();	
		}
		if(DiyHighPhotoShowActivity.mIntance!=null){
			DiyHighPhotoShowActivity.mIntance.finish();			
		}

		finish();

	}

}

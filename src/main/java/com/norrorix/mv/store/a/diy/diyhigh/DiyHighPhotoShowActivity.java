/*
 * Lets the user pick photos from one folder for a DIY scene, then crops the picked photos into a
 * per-scene temp folder before handing over to the next screen. A background thread loads the
 * folder's photos, and the handler groups them into dated sections (sortList) for a sticky-header
 * grid. Confirming with the bottom bar runs a crop thread that reads the scene's selected photos
 * from PhotoDao, crops and saves each one, and posts 10000. The handler then runs BeforeCopyUtils
 * and isprefectPic, which pads or trims the cropped set to the scene's expected count and posts
 * 10001. On 10001 the activity closes itself and chooses the next screen from the "from" extra.
 */
package com.norrorix.mv.store.a.diy.diyhigh;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.diy.DiyHighActivity;
import com.norrorix.mv.store.adapter.diy.diyhigh.DiyHighPhotoShowAdapter;
import com.norrorix.mv.store.bean.diy.PhotoInfo;
import com.norrorix.mv.store.cache.NativeImageLoader;
import com.norrorix.mv.store.db.diy.PhotoDao;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.customfilter.PhotoChooseCustomFilter;
import com.norrorix.mv.store.utils.diy.DiyHelper;
import com.norrorix.mv.store.utils.diy.PhotoDiyHelper;
import com.norrorix.mv.store.utils.diy.diyhigh.StartDiyHighActivityUtils;
import com.norrorix.mv.store.utils.fileutil.FileHelper;
import com.norrorix.mv.store.utils.fileutil.FileStorageXML;
import com.norrorix.mv.store.utils.fileutil.PhotoFileCopyUtils;
import com.norrorix.mv.store.utils.zip.BeforeCopyUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;

public class DiyHighPhotoShowActivity extends Activity implements View.OnClickListener, PhotoChooseCustomFilter {
	/**
	 * Static handle to the live instance, set in initUI and cleared in onDestroy so other screens
	 * can reach it.
	 */
	public static DiyHighPhotoShowActivity mIntance;

	private RelativeLayout mBack_View;
	private TextView mTitle_Text;
	private StickyGridHeadersGridView mGridView;
	private LinearLayout mBottom_View;
	private RelativeLayout mLoad_View;
	private AnimationDrawable mAnimationDrawable;
	
	private ArrayList<PhotoInfo> mPhotoList = new ArrayList<PhotoInfo>();
	private String mCurrentFolderName = "";
	/**
	 * Caller code from the "from" extra; 10011 and 10012 get special routing in the 10001 handler,
	 * and any other value starts DiyHighActivity.
	 */
	private int mFrom = 0;
	/**
	 * Next section number to hand out in sortList; it starts at 1, so after sorting it equals the
	 * number of distinct dates plus one.
	 */
	private int mSection = 1;
	/**
	 * Maps a photo's mAddTime to its section number, so photos with equal dates share one section.
	 */
	private Map<String, Integer> mSectionMap = new HashMap<String, Integer>();
	/**
	 * Photo count for each finished section, indexed by section number minus one; sortList never
	 * writes the last section's count.
	 */
	private int[] mSectionCount;
	
	private WaitDialog mWaitDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photoshow_fragment);
		getIntentData();
		initUI();
		addEventListener();
		// The list is only loaded on a fresh start, because after recreation
		// onRestoreInstanceState restores or reloads it.
		if (savedInstanceState == null) {
			getImages();
			showUI();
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
		DiyHelper.getIntance().clearMemoryCache();
		mIntance = null;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("mPhotoList", mPhotoList);
		if (mGridView != null) {
			outState.putParcelable("mKeepPos", mGridView.onSaveInstanceState());
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The list round-trips as a Serializable, so section and position fields set by sortList
		// come back without sorting again.
		mPhotoList = (ArrayList<PhotoInfo>) savedInstanceState.getSerializable("mPhotoList");
		if (mPhotoList.size() > 0) {
			showUI();
			Parcelable mParcelable = savedInstanceState.getParcelable("mKeepPos");
			if (mParcelable != null) {
				mGridView.onRestoreInstanceState(mParcelable);
			}
		} else {
			// An empty saved list is treated as not loaded, so the folder is scanned again.
			getImages();
			showUI();
		}
	}

	private void getIntentData() {
		mFrom = getIntent().getIntExtra("from", 0);
		// The extra must be present, or endsWith throws; a trailing separator is added so paths
		// built from it join cleanly.
		mCurrentFolderName = getIntent().getStringExtra("currentFolderName");
		mCurrentFolderName = mCurrentFolderName.endsWith("/") ? mCurrentFolderName : mCurrentFolderName+File.separator;
	}

	private void initUI() {
		mIntance = DiyHighPhotoShowActivity.this;
		findViewById(R.id.title_head).setVisibility(View.VISIBLE);
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		mTitle_Text = (TextView) findViewById(R.id.title_text);
		mGridView = (StickyGridHeadersGridView) findViewById(R.id.gridView);
		mBottom_View = (LinearLayout) findViewById(R.id.bottom_view);
		String scenename = FileStorageXML.readXmlFile(this, "DiyMV", "nowscenename", "allscene");
		// The title shows how many photos are already selected for the current scene, the same
		// count that ismax recomputes.
		int count = PhotoDao.getInstan(this).getPhotoWhereSencenameList(scenename).size();
		mTitle_Text.setText(getResources().getString(R.string.jm_album_choose_str)+"("+count+")");

		mLoad_View = (RelativeLayout) findViewById(R.id.load_view);
		mAnimationDrawable = (AnimationDrawable) ((ImageView) findViewById(R.id.loadImage)).getDrawable();
	}

	private void addEventListener() {
		mBack_View.setOnClickListener(this);
		mBottom_View.setOnClickListener(this);
		// Image loading pauses while the grid scrolls and while it flings.
		mGridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
	}

	private void getImages() {
		// The grid and bottom bar stay hidden behind the loading animation until message 1
		// arrives.
		mGridView.setVisibility(View.GONE);
		mBottom_View.setVisibility(View.GONE);
		mLoad_View.setVisibility(View.VISIBLE);
		mAnimationDrawable.start();
		new Thread() {
			public void run() {
				Message message = Message.obtain();
				message.what = 1;
				// The folder scan runs off the UI thread; its list reaches the handler as
				// message.obj.
				message.obj = PhotoDiyHelper.getIntance().getPhotosByCurrentFolderName(DiyHighPhotoShowActivity.this, mCurrentFolderName);
				handler.sendMessage(message);
			}
		}.start();
	}

	/**
	 * Numbers sections by order of first appearance and marks every second photo in each section
	 * with mPosition 1. This works only if photos with the same date are next to each other.
	 * Example: dates A,A,A,B,B give sections 1,1,1,2,2. Items 2 and 5 get mPosition 1,
	 * mSectionCount is {3}, and mSection ends at 3.
	 */
	private void sortList() {
		ListIterator<PhotoInfo> it = mPhotoList.listIterator();
		while (it.hasNext()) {
			PhotoInfo mPhotoInfo = it.next();
			String ym = mPhotoInfo.mAddTime;
			if (!mSectionMap.containsKey(ym)) {
				mPhotoInfo.mSection = mSection;
				mSectionMap.put(ym, mSection);
				mSection++;
			} else {
				mPhotoInfo.mSection = mSectionMap.get(ym);
			}
		}
		// An empty list leaves mSection at 1, so no counts are built.
		if (mSection >= 2) {
			mSectionCount = new int[mSection - 2];
			int mSectionCal = 1;
			int mPositonCal = 0;
			for (int i = 0; i < mPhotoList.size(); i++) {
				if (mSectionCal == mPhotoList.get(i).mSection) {
					mPositonCal++;
					if (mPositonCal % 2 == 0) {
						mPhotoList.get(i).mPosition = 1;
					}
				} else {
					mSectionCount[mSectionCal - 1] = mPositonCal;
					mPositonCal = 1;
					mSectionCal++;
				}
			}
		}
	}

	private void showUI() {
		mGridView.setAdapter(new DiyHighPhotoShowAdapter(DiyHighPhotoShowActivity.this, DiyHighPhotoShowActivity.this, mGridView, mPhotoList));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_view:
			onBackPressed();
			break;
		case R.id.bottom_view:
			String scenename = FileStorageXML.readXmlFile(this, "DiyMV", "nowscenename", "allscene");
			int count = PhotoDao.getInstan(this).getPhotoWhereSencenameList(scenename).size();
			// Cropping starts only when at least one photo is selected for the scene.
			if (count == 0) {
				Toast.makeText(DiyHighPhotoShowActivity.this, "请先选择图片", Toast.LENGTH_SHORT).show();
			} else {
				// Memory-cached images are dropped before the crop thread decodes full bitmaps.
				ImageLoader.getInstance().clearMemoryCache();
				cutPhoto();
			}
			break;
		}
	}
	private void cutPhoto(){
		mWaitDialog = new WaitDialog(DiyHighPhotoShowActivity.this);
		mWaitDialog.setMessage(R.string.jm_copy_photo_dialog_str);
		mWaitDialog.setCancelable(false);
		// Cropping and saving run off the UI thread; the result is posted as message 10000
		// carrying a Boolean.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message message = Message.obtain();
				message.obj = initDiyData();
				message.what = 10000;
				handler.sendMessage(message);
			}
		}).start();
	}
	/**
	 * Returns true only when every selected photo crops to a non-null bitmap; an empty selection
	 * also returns true, because 0 >= 0.
	 */
	private boolean initDiyData(){
		boolean flag = false;
		String scenename = FileStorageXML.readXmlFile(this, "DiyMV", "nowscenename", "allscene");
		//删除临时文件夹
		FileHelper.getIntance().deleteTemp("/mnt/sdcard/9man/mcomics/recorder/temp/images1/"+scenename+"/");
		//清除缓存
		NativeImageLoader.getInstance().trimMemCache();
		ImageLoader.getInstance().clearMemoryCache();
		ArrayList<PhotoInfo> photoList  = PhotoDao.getInstan(this).getPhotoWhereSencenameList(scenename);
		int position = 0;
		for (int i = 0; i < photoList.size(); i++) {
			PhotoInfo info = photoList.get(i);
			Bitmap b = PhotoDiyHelper.getIntance().diyCut(info.mPhotoPath);
			if (b!=null) {
				position++;
				// The loop index i is the saved file's name, so a photo that fails to crop leaves
				// a gap in the numbering.
				String filename = PhotoFileCopyUtils.getIntance().savePicInLocal(b, "/mnt/sdcard/9man/mcomics/recorder/temp/images1/"+scenename+"/", i+"", 3);
				PhotoDao.getInstan(this).updatePhoto("/mnt/sdcard/9man/mcomics/recorder/temp/images1/"+scenename+"/"+i, "", filename, 0, info.mPhotoPath, scenename);
				if (b != null && !b.isRecycled()) {
					// Each bitmap is recycled straight after saving, so only one cropped bitmap is
					// held at a time.
					b.recycle();
				}
			}
		}
		if(position>=photoList.size()){
			flag = true;
		}
		return flag;
	}
	@Override
	public void ismax() {
		// Callback from PhotoChooseCustomFilter; it refreshes the selected count in the title the
		// same way initUI does.
		String scenename = FileStorageXML.readXmlFile(this, "DiyMV", "nowscenename", "allscene");
		int count = PhotoDao.getInstan(this).getPhotoWhereSencenameList(scenename).size();
		mTitle_Text.setText(getResources().getString(R.string.jm_album_choose_str) + "(" + count + ")");
	}

	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// Message 1 carries the loaded folder list from getImages.
				mGridView.setVisibility(View.VISIBLE);
				mBottom_View.setVisibility(View.VISIBLE);
				mLoad_View.setVisibility(View.GONE);
				if (mAnimationDrawable.isRunning()) {
					mAnimationDrawable.stop();
				}
				mPhotoList = (ArrayList<PhotoInfo>) msg.obj;
				sortList();
				showUI();
				break;
			case 10000:
				if (mWaitDialog != null) {
					mWaitDialog.dismiss();
					mWaitDialog = null;
				}
				// The crop result is unboxed from the Boolean that the cutPhoto thread posted.
				boolean b = (Boolean) msg.obj;
				if (b) {
					//截完图之后 匹配预设图片个数
					BeforeCopyUtils mCopyUtils = new BeforeCopyUtils();
					// The handler is passed to BeforeCopyUtils, and isprefectPic runs here only
					// when initCopy returns true.
					boolean flag = mCopyUtils.initCopy(DiyHighPhotoShowActivity.this, handler);
					if (flag) {
						isprefectPic();
					}
				} else {
					Util.toastMessage(DiyHighPhotoShowActivity.this, "图片处理出现异常,请退出重试!");
				}
				break;
			// Message -20 runs the same count check as a successful initCopy.
			case -20:
				isprefectPic();
				break;
			case 10001:
				// Message 10001 closes this screen first, then records which screen should come
				// next and finishes other screens that are still open.
				onBackPressed();
				if (mFrom == 10011) {
					FileStorageXML.saveXmlFile(DiyHighPhotoShowActivity.this, "DiyMV", "whichActivity", 10020);
				} else if (mFrom == 10012) {
					FileStorageXML.saveXmlFile(DiyHighPhotoShowActivity.this, "DiyMV", "whichActivity", 10021);
					if(DiyHighBGChooseOneActivity.instant!=null){
						DiyHighBGChooseOneActivity.instant.finish();
					}
					if(DiyHighBGChooseTwoActivity.instant!=null){
						DiyHighBGChooseTwoActivity.instant.finish();
					}
				} else {
					DiyData.getIntance().insertIntegerData(DiyHighPhotoShowActivity.this, "flag", 5);
					FileStorageXML.saveXmlFile(DiyHighPhotoShowActivity.this, "DiyMV", "whichActivity", 0);
					DiyHighPhotoShowActivity.this.startActivity(new Intent(DiyHighPhotoShowActivity.this, DiyHighActivity.class));
					DiyHighPhotoShowActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					if (DiyHighSpectacleActivity.intance != null) {
						DiyHighSpectacleActivity.intance.finish();
					}
				}

				// The photo category screen is closed on every route.
				if (DiyHighPhotoCategoryActivity.getIntance() != null) {
					DiyHighPhotoCategoryActivity.getIntance().finish();
				}
				break;
			}
		};
	};

	/**
	 * Compares the number of cropped files in the scene's temp folder with the count that
	 * replacePic returns, then posts 10001. If there are too few and minusSoPicItem returns false,
	 * the first files are copied to the missing indices. Example: 3 chosen and 5 expected copies 0
	 * to 3 and 1 to 4.
	 */
	private void isprefectPic() {
		new Thread() {
			public void run() {
				String scenename = FileStorageXML.readXmlFile(DiyHighPhotoShowActivity.this, "DiyMV", "nowscenename", "allscene");
				ArrayList<String> choosepiclist = new ArrayList<String>();
				choosepiclist = DiyHelper.getIntance().getlocialFile("/mnt/sdcard/9man/mcomics/recorder/temp/images1/"+scenename);
				int choosePicNum = choosepiclist.size();
				int prefectPicNum = StartDiyHighActivityUtils.getInstant().replacePic(scenename, choosePicNum);
				if (choosePicNum >= prefectPicNum) {
					StartDiyHighActivityUtils.getInstant().addSoPicItem(choosepiclist, scenename);
					handler.sendEmptyMessage(10001);
				} else {
					boolean b = StartDiyHighActivityUtils.getInstant().minusSoPicItem(DiyHighPhotoShowActivity.this, scenename);
					if (!b) {
						for (int i = 0; i < prefectPicNum - choosePicNum; i++) {
							FileHelper.getIntance().copyFile("/mnt/sdcard/9man/mcomics/recorder/temp/images1/"+scenename+"/"+i, "/mnt/sdcard/9man/mcomics/recorder/temp/images1/"+scenename+"/"+(choosePicNum + i));
						}
					}
					handler.sendEmptyMessage(10001);
				}
			};
		}.start();
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}

/*
 * Lets the user crop an image file, whose path arrives in the Intent as filePath, into a head
 * image. loadImage decodes the file at about screen width minus 60dp into the ClipImageView and
 * shows the crop button once a bitmap arrives. Tapping it runs clipImage on an AsyncTask, which
 * scales the crop to 300x300 and saves it as headimage.png in the cache folder. It then closes
 * this screen and the image picker screens and passes the file to UserPerfectActivity or
 * UserCreateGroupActivity when their getIntance returns one.
 */
package com.norrorix.mv.store.a.user;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.diy.ImageCategoryActivity;
import com.norrorix.mv.store.a.diy.ImageShowActivity;
import com.norrorix.mv.store.dialog.WaitDialog;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.cache.ImageLoadUtil;
import com.norrorix.mv.store.utils.file.FileUtil;
import com.norrorix.mv.store.view.imageview.ClipImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class UserClipActivity extends Activity implements View.OnClickListener{
	/** 返回键 */
	private RelativeLayout mBack_View;
	/** 标题 */
	private TextView mTitle_Text;
	/** 操作按钮 */
	private RelativeLayout mOperate_View;
	/** 操作文字 */
	private TextView mOperate_Text;
	/** 改头像剪裁的view */
	private ClipImageView mClip_Img;
	/** 图片显示 */
	private DisplayImageOptions mOptions;
	/** 等待框 */
	private WaitDialog mWaitDialog;
	/** 缓存文件 */
	private File mCacheFile;
	/** 照片路径 */
	private String mFilePath = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_clip);
		getIntentData();
		initUI();
		addEventListener();
		loadImage();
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
	 * 得到上个页面的传过来的路径
	 */
	private void getIntentData(){
		mFilePath = getIntent().getStringExtra("filePath");
		// The cache directory path is joined directly to the file name, so every crop targets this
		// same file.
		mCacheFile = new File(FileUtil.getIntance().getCacheFile(this)+"headimage.png");
		mOptions = ImageLoadUtil.getIntance().initImgOptinos(false, false, true,ImageScaleType.IN_SAMPLE_INT, 0);
	}
	
	/**
	 * 初始化UI
	 */
	private void initUI(){
		/** 返回键 */
		mBack_View = (RelativeLayout)findViewById(R.id.back_view);
		/** 标题 */
		mTitle_Text = (TextView)findViewById(R.id.title_text);
		mTitle_Text.setText(R.string.jm_user_head_clip_str);
		/** 操作按钮 */
		mOperate_View = (RelativeLayout)findViewById(R.id.operate_view);
		/** 操作文字 */
		mOperate_Text = (TextView)findViewById(R.id.operate_text);
		mOperate_Text.setText(R.string.jm_clip_str);
		/** 剪贴view */
		mClip_Img = (ClipImageView)findViewById(R.id.clip_img);
	}
	
	/**
	 * 监听事件
	 */
	private void addEventListener(){
		mBack_View.setOnClickListener(this);
		mOperate_View.setOnClickListener(this);
	}
	
	/**
	 * 加载图片
	 */
	private void loadImage(){
		DisplayMetrics mDm = this.getResources().getDisplayMetrics();
		// The decode target is a square of screen width minus 60dp, e.g. 1080px wide at density 3
		// gives 900x900.
		int mWidth = (int)(mDm.widthPixels - 60 * mDm.density);
		ImageLoader.getInstance().loadImage(ImageDownloader.Scheme.FILE.wrap(mFilePath),new ImageSize(mWidth,mWidth), mOptions,new SimpleImageLoadingListener(){
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
				// The crop button is only made visible here, once a bitmap has been decoded.
				if(loadedImage != null){
					mOperate_View.setVisibility(View.VISIBLE);
					mClip_Img.setImageBitmap(loadedImage);
				}
			}
		});
	}
	
	/**
	 * 剪贴bitmap
	 */
	private void clipImage(){
		new AsyncTask<String, String, Bitmap>() {
			@Override
			protected void onPreExecute() {
				mWaitDialog = new WaitDialog(UserClipActivity.this);
				mWaitDialog.setMessage(R.string.jm_clip_head_loading_dialog_str);
				mWaitDialog.setCancelable(false);
			}
			@Override
			protected Bitmap doInBackground(String... arg0) {
				Bitmap mNewBitmap = mClip_Img.clip();
				// A null result from the clip or thumbnail step reaches onPostExecute as null,
				// which shows the crop error toast.
				if (mNewBitmap == null) {
					return null;
				} else {
					// extractThumbnail scales and center-crops the clipped bitmap to 300x300
					// pixels before it is saved at quality 100.
					mNewBitmap = ThumbnailUtils.extractThumbnail(mNewBitmap, 300, 300);
					if (mNewBitmap == null) {
						return null;
					}
					FileUtil.getIntance().saveBitmapToLocal(mNewBitmap,mCacheFile, 100);
					return mNewBitmap;
				}
			}
			@Override
			protected void onPostExecute(Bitmap result) {
				Util.closeDialog(mWaitDialog);
				if (result == null) {
					Util.toastMessage(UserClipActivity.this, R.string.jm_user_head_clip_error_str);
				} else {
					// Only the saved file is passed on, so the bitmap is recycled here.
					result.recycle();
					finish();
					// Each related screen is reached through its static getIntance, and a null
					// result skips that screen; UserPerfectActivity also receives the extra
					// argument 1.
					if(ImageShowActivity.getIntance() != null){
						ImageShowActivity.getIntance().finish();
					}
					if(ImageCategoryActivity.getIntance() != null){
						ImageCategoryActivity.getIntance().finish();
					}
					if(UserPerfectActivity.getIntance() != null){
						UserPerfectActivity.getIntance().checkThread(mCacheFile, 1);
					}
					
					if(UserCreateGroupActivity.getIntance() != null){
						UserCreateGroupActivity.getIntance().checkThread(mCacheFile);
					}
				}
			}
		}.execute();
	}
	
	@Override
	public void onClick(View v) {
		if(!Util.isFastDoubleClick()){
			switch(v.getId()){
				case R.id.back_view:{
					onBackPressed();
				}break;
				case R.id.operate_view:{
					clipImage();
				} break;
			}
		}
	}

	
	@Override
	public void onBackPressed() {
		Util.closeActivity(this);
	}
}

/*
 * Shows a single image, whose URI comes from the "filePath" extra, in a zoomable view using
 * Universal Image Loader. onCreate reads the extra and builds display options, finds the view,
 * then starts the load, in that order. A failed load shows a placeholder, and Back closes the
 * screen through Util.closeActivity.
 */
package com.norrorix.mv.store.a.user;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.cache.ImageLoadUtil;
import com.norrorix.mv.store.view.imageview.ZoomImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

/**
 * 类描述：图片详情页面
 */
public class SingleImageActivity extends Activity {
	private String mFilePath = "";
	
	private ZoomImageView mZoom_Img;
	private DisplayImageOptions mOptions;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_scale);
		getIntentData();
		initUI();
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
	
	private void getIntentData(){
		// The string is used as given, as the image URI for displayImage.
		mFilePath = getIntent().getStringExtra("filePath");
		mOptions = ImageLoadUtil.getIntance().initImgOptinos(true, true, false, ImageScaleType.IN_SAMPLE_INT, 0);
	}
	
	private void initUI(){
		 mZoom_Img = (ZoomImageView)findViewById(R.id.zoom_img);
	}
	
	private void loadImage(){
		// Must run after initUI, because it needs mZoom_Img. On failure, the listener replaces
		// whatever the view shows with the placeholder.
		ImageLoader.getInstance().displayImage(mFilePath, mZoom_Img, this.mOptions, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				mZoom_Img.setImageDrawable(ContextCompat.getDrawable(SingleImageActivity.this, R.mipmap.ic_image_before_loading));
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		Util.closeActivity(SingleImageActivity.this);
	}

}

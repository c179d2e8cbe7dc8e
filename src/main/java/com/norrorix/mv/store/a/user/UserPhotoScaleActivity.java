/*
 * Crops the image at the intent's "imgpath" as a square avatar, a landscape background or a
 * portrait background, chosen by the BGPHOTO flags read at start. The confirm button appears only
 * after the image loads. On confirm, an AsyncTask clips, scales and saves the crop to the cache
 * directory. On success it closes PhotoMainActivity, asks UserInfoDetailActivity to upload and
 * finishes; on failure it shows a toast and stays open.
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
import com.norrorix.mv.store.a.diy.PhotoMainActivity;
import com.norrorix.mv.store.cache.FileCache;
import com.norrorix.mv.store.cache.ImageLoadUtil;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.fileutil.FileStorageXML;
import com.norrorix.mv.store.utils.fileutil.MD5Util;
import com.norrorix.mv.store.utils.fileutil.PhotoFileCopyUtils;
import com.norrorix.mv.store.view.Clip2View;
import com.norrorix.mv.store.view.ClipImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

/**背景或头像裁剪页面
 */
public class UserPhotoScaleActivity extends Activity implements View.OnClickListener {

	private ClipImageView mSrc_PicImage;
	private RelativeLayout mOperate_View, mBack_View;
	private WaitDialog mWaitDialog;
	/**
	 * flag is tested before vflag everywhere, so if both are true the landscape crop wins.
	 */
	private boolean flag = false; // 设置标志位 判断是否选择的为背景编辑还是头像
	private boolean vflag = false; // 竖屏模式
	private View clipview; // 头像矩形框
	private View clip2view; // 背景矩形框 (横屏模式)
	private View clip2vview; // 背景矩形框 (竖屏模式)
	/**
	 * MD5 of the current time in milliseconds; used as the background file name and stored as
	 * bgphoto_time.
	 */
	private String time;
	private DisplayImageOptions mUserOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userphoto_scale);
		initUI();
		addEventListener();

		getLocalImage();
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

	private void initUI(){

		mUserOptions = ImageLoadUtil.getIntance().initImgOptinos(R.drawable.jm_image_bg_default, true, false, true, ImageScaleType.IN_SAMPLE_INT, 0);

		mBack_View = (RelativeLayout)this.findViewById(R.id.back_view);
		clipview = this.findViewById(R.id.clipview);
		clip2view = this.findViewById(R.id.clip2view);
		clip2vview = this.findViewById(R.id.clip2vview);

		mSrc_PicImage = (ClipImageView)this.findViewById(R.id.src_pic);
		mOperate_View = (RelativeLayout)this.findViewById(R.id.operate_view);
		((TextView)this.findViewById(R.id.operate_text)).setText(R.string.jm_scale_str);

		// UserInfoDetailActivity sets both flags to false before opening the picker, which leads
		// to the avatar branch.
		flag = FileStorageXML.readXmlFile(this, "BGPHOTO", "bgphotoflag", false);

		vflag = FileStorageXML.readXmlFile(this, "BGPHOTO", "bgphoto_v", false);

		if (flag) {
			clipview.setVisibility(View.GONE);
			clip2view.setVisibility(View.VISIBLE);
			mSrc_PicImage.setClip2View((Clip2View) clip2view);
			((TextView) this.findViewById(R.id.title_text)).setText(R.string.jm_bgphoto_scale_str);
		} else if (vflag) {
			clipview.setVisibility(View.GONE);
			clip2vview.setVisibility(View.VISIBLE);
			mSrc_PicImage.setClip2View(clip2vview);
			((TextView) this.findViewById(R.id.title_text)).setText(R.string.jm_bgphoto_scale_str);
		} else {
			((TextView) this.findViewById(R.id.title_text)).setText(R.string.jm_head_scale_str);
		}

	}

	private void addEventListener(){

		mBack_View.setOnClickListener(this);

		mOperate_View.setOnClickListener(this);

	}

	private void getLocalImage(){

		DisplayMetrics mDiaplay = getResources().getDisplayMetrics();
		// Loads a square target of screen width minus 60dp. For example, 1080 px at density 3
		// gives 1080 - 180 = 900, so the request is 900×900.
		int mWidth = (int)(mDiaplay.widthPixels - 60 * mDiaplay.density);

		ImageSize mImageSize = new ImageSize(mWidth, mWidth);
		ImageLoader.getInstance().loadImage(ImageDownloader.Scheme.FILE.wrap(this.getIntent().getStringExtra("imgpath")), mImageSize, mUserOptions, new SimpleImageLoadingListener(){

			@Override
			public void onLoadingComplete(String imageUri, View view, android.graphics.Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);

				// Showing the confirm button only on a non-null bitmap keeps a crop from starting
				// with no image.
				if(loadedImage != null){

					mOperate_View.setVisibility(View.VISIBLE);
					mSrc_PicImage.setImageBitmap(loadedImage);

				}
			}

		});

	}

	@Override
	public void onClick(View v) {

		if(!Util.isFastDoubleClick()){
			switch (v.getId()) {
			case R.id.back_view:
				UserPhotoScaleActivity.this.onBackPressed();
				break;
			case R.id.operate_view:

				// 生成图片保存名
				time = MD5Util.encode(System.currentTimeMillis() + "");

				mWaitDialog = new WaitDialog(this);
				mWaitDialog.setMessage(R.string.jm_cut_photo_dialog_str);
				// The dialog cannot be cancelled; onPostExecute dismisses it and clears the
				// reference.
				mWaitDialog.setCancelable(false);

				// 开启子线程保存
				new savePhotoAsyncTask().execute();

				// These flags are written right after the task starts, before it finishes and
				// whatever its result.
				FileStorageXML.saveXmlFile(this, "BGPHOTO", "bgphoto_return", true);

				FileStorageXML.saveXmlFile(this, "BGPHOTO", "bgphoto_time", time);

				break;
			default:

				break;

			}
		}
	}

	@Override
	public void onBackPressed() {
		UserPhotoScaleActivity.this.finish();
		UserPhotoScaleActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	private class savePhotoAsyncTask extends AsyncTask<String, String, Bitmap>{

		@Override
		protected Bitmap doInBackground(String... params) {

			Bitmap mImage;
			if (flag) {
				mImage = mSrc_PicImage.clipH();// 背景横屏
			} else if (vflag) {
				mImage = mSrc_PicImage.clipV();// 背景竖屏
			} else {
				mImage = mSrc_PicImage.clip();// 头像为方形
			}

			if(mImage == null){
				mImage = null;
			}else{

				if (flag) {
					// extractThumbnail scales and center-crops to an exact size: 1024×682 for
					// landscape, 682×1024 for portrait, 150×150 for the avatar.
					mImage = ThumbnailUtils.extractThumbnail(mImage, 1024, 682);// 背景裁剪范围
				} else if (vflag) {
					mImage = ThumbnailUtils.extractThumbnail(mImage, 682, 1024);// 背景裁剪范围
				} else {
					mImage = ThumbnailUtils.extractThumbnail(mImage, 150, 150);// 头像裁剪范围
				}

				if(mImage == null){
					mImage = null;
				}else{

					// Backgrounds go under bgphoto/ named by time. The avatar overwrites
					// headphoto_image.png, the file UserInfoDetailActivity.mFile points to.
					if (flag || vflag) {
						PhotoFileCopyUtils.getIntance().savePicInLocal(
								mImage, FileCache.getIntance().getfilepath(UserPhotoScaleActivity.this) + "bgphoto/", time, 2);// 把裁剪好的图片保存到内存本地(背景存放)
					} else {
						PhotoFileCopyUtils.getIntance().savePicInLocal(
								mImage, FileCache.getIntance().getfilepath(UserPhotoScaleActivity.this), "headphoto_image.png", 2);// 把裁剪好的图片保存到内存本地(头像存放)
					}
				}

			}
			// A null result means clipping or scaling failed; onPostExecute then shows an error.
			return mImage;
		}

		@Override
		protected void onPostExecute(Bitmap result) {

			if (mWaitDialog != null) {
				mWaitDialog.dismiss();
				mWaitDialog = null;
			}
			if(result == null){
				Util.toastMessage(UserPhotoScaleActivity.this, R.string.jm_head_scale_error_str);
			}else{
				// Closes the picker if it is still open and starts the avatar upload on the detail
				// page if one exists, then closes this page.
				if(PhotoMainActivity.getIntance() != null){
					PhotoMainActivity.getIntance().finish();
				}
				if(UserInfoDetailActivity.getIntance() != null){
					UserInfoDetailActivity.getIntance().uploadPhoto();
				}
				onBackPressed();
				super.onPostExecute(result);
			}

		}

	}

}

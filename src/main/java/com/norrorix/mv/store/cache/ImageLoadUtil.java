/*
 * Builds Universal Image Loader display options and supplies two loading listeners that resize the
 * target ImageView once its bitmap arrives. Both listeners scale the bitmap height to a fixed
 * display width, keeping the aspect ratio. A height below cirwidth is replaced with twice
 * cirwidth. The detail listener also caps the height by screen size and narrows the width to
 * match. The view must be an ImageView whose layout params are RelativeLayout.LayoutParams, since
 * both listeners cast to those types.
 */
package com.norrorix.mv.store.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class ImageLoadUtil {
	
	public static ImageLoadUtil intance;

	public static ImageLoadUtil getIntance() {
		if (intance == null) {
			intance = new ImageLoadUtil();
		}
		return intance;
	}

	/**
	 * The single resquic resource serves as the loading, failure and empty-URI placeholder.
	 * Bitmaps decode as RGB_565, which drops alpha and uses two bytes per pixel.
	 */
	public DisplayImageOptions initImgOptinos(int resquic,
			boolean isCacheInMemory, boolean isCacheOnDisk,
			boolean isConsiderExifParams, ImageScaleType imageScale,final int showtime) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(resquic)
				.showImageOnFail(resquic)
				.cacheInMemory(isCacheInMemory)
				.cacheOnDisk(isCacheOnDisk)
				.decodingOptions(new BitmapFactory.Options())
				.considerExifParams(isConsiderExifParams)
				.imageScaleType(imageScale)
				.showImageForEmptyUri(resquic)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		return options;
	}

	// 加载图片的方式
	public static class ImageOnLoadImpl implements ImageLoadingListener {

		/**
		 * ywidth is the width the view is set to; cirwidth is the threshold below which the
		 * minimum height applies.
		 */
		private int cirwidth,ywidth;
		public ImageOnLoadImpl(int ywidth,int cirwidth) {
			this.ywidth = ywidth;
			this.cirwidth = cirwidth;
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
			ImageView cirpic = (ImageView) view;
			int width = bitmap.getWidth(),height = bitmap.getHeight(),picheight;
			// Integer math scales to ywidth: a 400x300 bitmap with ywidth 800 gives 300*800/400 =
			// 600. If the result falls below cirwidth, for example 60 against 100, the height
			// becomes 200, twice cirwidth.
			picheight = height * ywidth / width;		
			picheight = picheight<cirwidth?cirwidth*2:picheight;
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) cirpic.getLayoutParams();
			lp.width = ywidth;
			lp.height = picheight;
			cirpic.setLayoutParams(lp);
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}
	}
	
	public static class DetailImageOnLoadImpl extends SimpleImageLoadingListener {
		
		private int cirwidth,ywidth,maxheight;
		
		/**
		 * Sizes come from the display: full screen width, 40 dp for cirwidth and screen height
		 * minus 202 dp for maxheight. On a 1080x1920 screen at density 3 these are 1080, 120 and
		 * 1314.
		 */
		public DetailImageOnLoadImpl(DisplayMetrics dm) {
			ywidth = dm.widthPixels;
			cirwidth = (int) (40 * dm.density);
			maxheight = dm.heightPixels - (int) (202 * dm.density);
		}
		
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
			super.onLoadingComplete(imageUri, view, bitmap);
			ImageView cirpic = (ImageView) view;
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			// A 500x1000 bitmap on a 1080-pixel-wide screen gives 1000*1080/500 = 2160 before the
			// checks below.
			int finallHeight = height * ywidth / width;
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) cirpic.getLayoutParams();	
			lp.width = ywidth;	
			// The minimum is applied before the maxheight check, so with cirwidth 120 a height of
			// 90 becomes 240 and is then compared against maxheight.
			finallHeight = finallHeight<cirwidth?cirwidth*2:finallHeight;
			// When it is too tall, the height clamps to maxheight and the width is rescaled. For
			// example, height 2000, ywidth 1080 and max 1500 give width 810.
			if(finallHeight>maxheight){
				lp.width = maxheight * ywidth/finallHeight;
				finallHeight = maxheight;
			}
			lp.height = finallHeight;
			cirpic.setLayoutParams(lp);
		}
	}

}

/*
 * Lazily created singleton that builds Universal Image Loader DisplayImageOptions. Both overloads
 * decode bitmaps as RGB_565 with fresh default BitmapFactory.Options. The first overload also sets
 * one drawable resource for loading, failure and empty URIs.
 */
package com.norrorix.mv.store.utils.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class ImageLoadUtil {

	public static ImageLoadUtil mIntance;

	public static ImageLoadUtil getIntance() {

		if (mIntance == null) {
			mIntance = new ImageLoadUtil();
		}
		return mIntance;

	}

	/**
	 * aImgDefaultId serves as the loading, failure and empty-URI image alike. aShowTime is passed
	 * to delayBeforeLoading as the wait before loading starts.
	 */
	public DisplayImageOptions initImgOptinos(int aImgDefaultId,
			boolean aCacheInMemory, boolean aCacheOnDisk,
			boolean aConsiderExifParams, ImageScaleType aImageScaleType,
			int aShowTime) {

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(aImgDefaultId) // 设置图片在下载期间显示的图片
				.showImageOnFail(aImgDefaultId) // 设置图片加载失败时显示的图片
				.cacheInMemory(aCacheInMemory) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(aCacheOnDisk) // 设置下载的图片是否缓存在SD卡中
				.delayBeforeLoading(aShowTime)
				.decodingOptions(new BitmapFactory.Options()) // 设置图片的解码配置
				.considerExifParams(aConsiderExifParams) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.imageScaleType(aImageScaleType)
				.showImageForEmptyUri(aImgDefaultId)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		return options;
	}

	/**
	 * Same as above but sets no placeholder images for loading, failure or empty URIs.
	 */
	public DisplayImageOptions initImgOptinos(boolean aCacheInMemory,
			boolean aCacheOnDisk, boolean aConsiderExifParams,
			ImageScaleType aImageScaleType, int aShowTime) {

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(aCacheInMemory) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(aCacheOnDisk) // 设置下载的图片是否缓存在SD卡中
				.delayBeforeLoading(aShowTime)
				.decodingOptions(new BitmapFactory.Options()) // 设置图片的解码配置
				.considerExifParams(aConsiderExifParams) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.imageScaleType(aImageScaleType)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		return options;
	}
}

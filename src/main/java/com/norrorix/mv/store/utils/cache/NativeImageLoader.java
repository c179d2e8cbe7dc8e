/*
 * Eagerly created singleton over Universal Image Loader. Both public load methods turn their
 * argument into a URI and pass it to load. load checks the shared memory cache for the key that
 * belongs to the requested size, and on a miss starts an asynchronous load whose completion hands
 * back the caller's original path or URL. trimMemCache empties that same shared cache, so every
 * later call misses and loads again.
 */
package com.norrorix.mv.store.utils.cache;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

/**
 * 按控件大小加载本地或网络图片（经ImageLoader的缓存）。
 * 内存中已有时直接返回该图片，否则返回null，加载完成后在主线程回调NativeImageCallBack
 */
public class NativeImageLoader {

	private static NativeImageLoader mInstance = new NativeImageLoader();

	public static NativeImageLoader getInstance() {
		return mInstance;
	}

	/**
	 * 加载SD卡上的图片，回调里的path为传入的path
	 */
	public Bitmap loadNativeImage(String path, Point point, DisplayImageOptions options,
			NativeImageCallBack callBack) {
		return load(ImageDownloader.Scheme.FILE.wrap(path), path, point, options, callBack);
	}

	/**
	 * 加载网络图片，回调里的path为传入的url
	 */
	public Bitmap loadOnLineImage(String url, Point point, DisplayImageOptions options,
			NativeImageCallBack callBack) {
		return load(url, url, point, options, callBack);
	}

	private Bitmap load(String uri, final String path, Point point, DisplayImageOptions options,
			final NativeImageCallBack callBack) {
		// A null point, or one with a side of zero or less such as (0,120), gives no target size.
		// The cache lookup is then skipped, because its key depends on the size, and loadImage
		// receives a null size.
		ImageSize size = point != null && point.x > 0 && point.y > 0
				? new ImageSize(point.x, point.y) : null;
		ImageLoader imageLoader = ImageLoader.getInstance();
		if (size != null) {
			// generateKey combines the URI with the width and height, so the same image requested
			// at another size is a separate cache entry.
			Bitmap bitmap = imageLoader.getMemoryCache().get(MemoryCacheUtils.generateKey(uri, size));
			// A recycled bitmap can no longer be drawn, so it is treated as a miss and loaded
			// again.
			if (bitmap != null && !bitmap.isRecycled()) {
				return bitmap;
			}
		}
		imageLoader.loadImage(uri, size, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// Only success reaches the callback. A failed or cancelled load never calls it, so
				// callers must not wait on it.
				callBack.onImageLoader(loadedImage, path);
			}
		});
		// Null means the image will arrive later through the callback, not that loading failed.
		return null;
	}

	/**
	 * 清空内存中的图片
	 */
	public void trimMemCache() {
		ImageLoader.getInstance().clearMemoryCache();
	}

	/**
	 * 图片加载完成的回调
	 */
	public interface NativeImageCallBack {
		public void onImageLoader(Bitmap bitmap, String path);
	}
}

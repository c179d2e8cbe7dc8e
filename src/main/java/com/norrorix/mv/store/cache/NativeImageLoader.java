/*
 * Process-wide loader for local images and video thumbnails. Every load first checks the LruCache
 * keyed by path; on a miss it returns null at once, decodes on a two-thread pool, caches the
 * result and posts the callback to the main looper. Callers therefore show the returned bitmap
 * when there is one and otherwise wait for the callback. Keys are paths only, so requests for one
 * path at different sizes share whichever bitmap was cached first.
 */
package com.norrorix.mv.store.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地图片加载：按Point大小缩小解码，放入内存缓存（LruCache，占可用内存的1/4）。
 * 缓存中已有时直接返回，否则返回null，在线程池中解码后在主线程回调
 */
public class NativeImageLoader {

	private static NativeImageLoader mInstance = new NativeImageLoader();

	private LruCache<String, Bitmap> mMemoryCache;
	/**
	 * Two worker threads limit how many decodes run at once; further requests wait in the queue.
	 */
	private ExecutorService mImageThreadPool = Executors.newFixedThreadPool(2);
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private NativeImageLoader() {
		// maxMemory is in bytes, so a 256 MiB heap gives a 64 MiB cache, measured by sizeOf below.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 4);
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Counts each bitmap by its pixel bytes, e.g. 1000 rows of 4000 bytes weigh
				// 4,000,000 against the budget.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	public static NativeImageLoader getInstance() {
		return mInstance;
	}

	/**
	 * 加载path的图片，缩小到point的宽高附近（point为空或为0时按原图）
	 */
	public Bitmap loadNativeImage(final String path, final Point point,
			final NativeImageCallBack callBack) {
		Bitmap bitmap = getBitmapFromMemCache(path);
		// Two misses for the same path both decode; addBitmapToMemoryCache keeps the first one
		// stored.
		if (bitmap == null) {
			decodeAsync(path, point, callBack, null);
		}
		return bitmap;
	}

	public Bitmap loadNativeImage(final String path, final Point point, Context context,
			final DiyNativeImageCallBack callBack) {
		Bitmap bitmap = getBitmapFromMemCache(path);
		if (bitmap == null) {
			// Same flow as the loader above, but the result goes to the diy callback; context is
			// not used.
			decodeAsync(path, point, null, callBack);
		}
		return bitmap;
	}

	/**
	 * 加载视频videoPath的缩略图（第一帧），缩放到point大小
	 */
	public Bitmap loadNativeImage(Context context, final String videoPath, final Point point,
			final NativeImageCallBack callBack) {
		Bitmap bitmap = getBitmapFromMemCache(videoPath);
		if (bitmap == null) {
			mImageThreadPool.execute(new Runnable() {
				@Override
				public void run() {
					// Takes a MINI_KIND frame on the worker thread, then scales and crops it to
					// exactly point when both sides are positive.
					Bitmap thumb = ThumbnailUtils.createVideoThumbnail(videoPath,
							MediaStore.Images.Thumbnails.MINI_KIND);
					if (thumb != null && point != null && point.x > 0 && point.y > 0) {
						thumb = ThumbnailUtils.extractThumbnail(thumb, point.x, point.y);
					}
					final Bitmap b = thumb;
					// A null thumbnail is not cached, but the callback still runs with null.
					addBitmapToMemoryCache(videoPath, b);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onImageLoader(b, videoPath);
						}
					});
				}
			});
		}
		return bitmap;
	}

	private void decodeAsync(final String path, final Point point,
			final NativeImageCallBack callBack, final DiyNativeImageCallBack diyCallBack) {
		mImageThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				// A null point becomes 0×0, which computeScale treats as full resolution.
				final Bitmap bitmap = decodeThumbBitmapForFile(path,
						point == null ? 0 : point.x, point == null ? 0 : point.y);
				// Failed decodes are not cached, so the next request for the path tries again; the
				// callback still gets null.
				if (bitmap != null) {
					addBitmapToMemoryCache(path, bitmap);
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// The plain callback wins when it is set; otherwise the diy callback is
						// called.
						if (callBack != null) {
							callBack.onImageLoader(bitmap, path);
						} else {
							diyCallBack.onImageLoader(bitmap, path);
						}
					}
				});
			}
		});
	}

	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// An existing entry is never replaced, so a path keeps its first bitmap until eviction or
		// removeBitmapFromMemCache.
		if (key != null && bitmap != null && getBitmapFromMemCache(key) == null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return key == null ? null : mMemoryCache.get(key);
	}

	public void removeBitmapFromMemCache(String key) {
		if (key != null) {
			mMemoryCache.remove(key);
		}
	}

	/**
	 * 清空内存缓存
	 */
	public void trimMemCache() {
		mMemoryCache.evictAll();
	}

	private Bitmap decodeThumbBitmapForFile(String path, int viewWidth, int viewHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only outWidth and outHeight, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = computeScale(options, viewWidth, viewHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 缩小倍数：图片宽高都大于控件宽高时，取宽、高比例中较小的一个
	 */
	private int computeScale(BitmapFactory.Options options, int viewWidth, int viewHeight) {
		// A non-positive width or height, including a null point, decodes at full resolution.
		if (viewWidth <= 0 || viewHeight <= 0) {
			return 1;
		}
		int scale = 1;
		// Scales only when both sides exceed the view: 4000×3000 into 1000×1000 gives min(4, 3) =
		// 3, while 1500×800 stays at 1.
		if (options.outWidth > viewWidth && options.outHeight > viewHeight) {
			scale = Math.min(Math.round((float) options.outWidth / viewWidth),
					Math.round((float) options.outHeight / viewHeight));
		}
		return Math.max(scale, 1);
	}

	/**
	 * 图片加载完成的回调
	 */
	public interface NativeImageCallBack {
		public void onImageLoader(Bitmap bitmap, String path);
	}

	/**
	 * 制作（diy）页面用的图片加载回调
	 */
	public interface DiyNativeImageCallBack {
		public void onImageLoader(Bitmap bitmap, String path);
	}
}

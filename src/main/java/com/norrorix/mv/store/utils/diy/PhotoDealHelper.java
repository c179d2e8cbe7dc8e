/*
 * Straightens photos: readPictureDegree turns a file's EXIF orientation tag into a clockwise
 * angle, and rotaingImageView rotates a bitmap by that angle into a new bitmap. Callers share one
 * lazily created instance.
 */
package com.norrorix.mv.store.utils.diy;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * 照片方向处理：读出拍摄时的旋转角度，再把图片转正
 */
public class PhotoDealHelper {
	public static PhotoDealHelper intance = null;

	public static PhotoDealHelper getIntance() {
		if (intance == null) {
			intance = new PhotoDealHelper();
		}
		return intance;
	}

	/**
	 * 读取照片EXIF中的旋转角度（0、90、180、270），读不到时为0
	 */
	public int readPictureDegree(String path) {
		try {
			// A missing tag reads as ORIENTATION_NORMAL and so falls to the default 0; flipped or
			// transposed orientations also return 0.
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	/**
	 * 按角度旋转图片
	 */
	public Bitmap rotaingImageView(int degree, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}

/*
 * Loads an image file as a Bitmap, decoding it at a power-of-two sample size chosen so the longer
 * side ends up under about twice REQUIRED_SIZE. If PhotoDealHelper reports a nonzero rotation
 * degree, compressSecond shrinks the result so its longer side is at most WIDTH and then hands it
 * to PhotoDealHelper for rotation. Any failure is reported as a null return.
 */
package com.norrorix.mv.store.utils.diy;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.FileInputStream;

public class ImageCompressHelper {
	private int WIDTH = 1000, REQUIRED_SIZE = 900;
	public static ImageCompressHelper intance = null;

	/**
	 * Created on the first call and reused afterwards.
	 */
	public static ImageCompressHelper getIntance() {
		if (intance == null) {
			intance = new ImageCompressHelper();
		}
		return intance;
	}

	public Bitmap diyCut(String image_path) {
		Bitmap bmp = null;
		FileInputStream is;
		try {
			is = new FileInputStream(image_path);
			String path = image_path;
			int width_tmp = 0, height_tmp = 0;
			BitmapFactory.Options o = new BitmapFactory.Options();
			// Only the dimensions are read on this pass, so no pixels are decoded and bmp is
			// replaced by the second decode.
			o.inJustDecodeBounds = true;// 这个参数设置为true才有效
			o.inPreferredConfig = Bitmap.Config.RGB_565;
			bmp = BitmapFactory.decodeStream(is, null, o);
			is.close();

			width_tmp = o.outWidth;
			height_tmp = o.outHeight;
			// For example, 4000x3000 halves to 2000 (scale 2) and then to 1000 (scale 4), and
			// stops because 1000/2 is below 900.
			int scale = 1;
			// 按长边不断减半，直到长边的一半小于REQUIRED_SIZE
			while ((width_tmp >= height_tmp && width_tmp / 2 >= REQUIRED_SIZE)
					|| (width_tmp < height_tmp
					&& height_tmp / 2 >= REQUIRED_SIZE)) {
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}
			o.inSampleSize = scale;
			// The first stream was closed, so the file is opened again for the real decode.
			o.inJustDecodeBounds = false;
			is = new FileInputStream(path);
			bmp = BitmapFactory.decodeStream(is, null, o);
			is.close();
			int degree = PhotoDealHelper.getIntance()
					.readPictureDegree(path);
			// Unrotated images keep their decoded size; only rotated ones go through
			// compressSecond.
			if (degree == 0) {
				return bmp;
			} else {
				return compressSecond(degree, bmp);
			}
		} catch (Exception e) {
			// Any failure, such as a missing file, returns null.
			bmp = null;
		}
		return bmp;
	}

	/**
	 * Scales to fit within WIDTH while keeping the aspect ratio, then rotates. Returns null on any
	 * exception.
	 */
	public Bitmap compressSecond(int degree, Bitmap bitmap) {
		Bitmap returnmp = null;
		try {
			int pheight = bitmap.getHeight();
			int pwidth = bitmap.getWidth();
			float newWidth, newHeight;
			// Images already within 1000x1000 keep a scale of 1.
			if (pwidth <= WIDTH && pheight <= WIDTH) {
				newWidth = pwidth;
				newHeight = pheight;
			}else if(pwidth > pheight){
				newWidth = WIDTH;
				// For example, 1800x1200 becomes 1000x666.67, a scale of about 0.556 on both axes.
				newHeight = ((newWidth * pheight) / pwidth);
			}else {
				newHeight=WIDTH;
				newWidth = ((newHeight * pwidth) / pheight);
			}
			float scaleWidth = newWidth / pwidth;
			float scaleHeight = newHeight / pheight;
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth == 0 ? 1 : scaleWidth,
					scaleHeight == 0 ? 1 : scaleHeight);
			Bitmap newbm = Bitmap.createBitmap(bitmap, 0, 0, pwidth, pheight,
					matrix, true);
			returnmp = PhotoDealHelper.getIntance().rotaingImageView(degree,
					newbm);
		} catch (Exception e) {
			returnmp = null;
		}
		return returnmp;
	}
}

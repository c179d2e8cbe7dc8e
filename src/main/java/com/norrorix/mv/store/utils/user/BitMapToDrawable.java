/*
 * Blurs a bitmap with three passes of a separable box blur, copying its pixels into int arrays and
 * returning a new ARGB_8888 bitmap of the same size. Each blur call averages along rows and writes
 * the result transposed. Two calls therefore blur both directions and restore the orientation, and
 * the final pixels are back in in.
 */
package com.norrorix.mv.store.utils.user;

import android.graphics.Bitmap;

/**
 * 图片模糊（用作个人、班级主页的背景）
 */
public class BitMapToDrawable {

	/** 模糊半径（像素） */
	private static final int RADIUS = 10;
	/** 盒式模糊的次数，三次接近高斯模糊 */
	private static final int ITERATIONS = 3;

	/**
	 * 返回模糊后的新图片，原图不变
	 */
	public static Bitmap BoxBlurFilter(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] in = new int[width * height];
		int[] out = new int[width * height];
		bitmap.getPixels(in, 0, width, 0, 0, width, height);
		for (int i = 0; i < ITERATIONS; i++) {
			// 先横向模糊并转置，再对转置后的图横向模糊并转置回来
			blur(in, out, width, height, RADIUS);
			blur(out, in, height, width, RADIUS);
		}
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		result.setPixels(in, 0, width, 0, 0, width, height);
		return result;
	}

	/**
	 * 对每一行做半径为radius的均值模糊，结果转置写入out（out为height行width列）
	 */
	private static void blur(int[] in, int[] out, int width, int height, int radius) {
		// With RADIUS 10 the window is 21 pixels. Each output channel is the truncated mean of 21
		// values, and a channel sum never exceeds 21 × 255.
		int window = radius * 2 + 1;
		for (int y = 0; y < height; y++) {
			int row = y * width;
			int ta = 0, tr = 0, tg = 0, tb = 0;
			// Edge pixels are repeated. At x = 0 the window counts column 0 eleven times and
			// columns 1 to 10 once each.
			for (int i = -radius; i <= radius; i++) {
				int rgb = in[row + clamp(i, width)];
				ta += (rgb >>> 24) & 0xff;
				tr += (rgb >> 16) & 0xff;
				tg += (rgb >> 8) & 0xff;
				tb += rgb & 0xff;
			}
			for (int x = 0; x < width; x++) {
				// Output index x * height + y gives width rows of height entries. The next call
				// reads these as its input rows.
				out[x * height + y] = ((ta / window) << 24) | ((tr / window) << 16)
						| ((tg / window) << 8) | (tb / window);
				// The window slides right by adding the pixel at x + radius + 1 and dropping the
				// one at x - radius, so each row costs one step per pixel whatever the radius.
				int add = in[row + clamp(x + radius + 1, width)];
				int remove = in[row + clamp(x - radius, width)];
				ta += ((add >>> 24) & 0xff) - ((remove >>> 24) & 0xff);
				tr += ((add >> 16) & 0xff) - ((remove >> 16) & 0xff);
				tg += ((add >> 8) & 0xff) - ((remove >> 8) & 0xff);
				tb += (add & 0xff) - (remove & 0xff);
			}
		}
	}

	private static int clamp(int x, int width) {
		return x < 0 ? 0 : (x >= width ? width - 1 : x);
	}
}

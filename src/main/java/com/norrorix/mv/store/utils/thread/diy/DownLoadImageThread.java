/*
 * Downloads the image at mImageInfo.mImagePath into a temporary file in the work's image
 * directory, then decodes and clips it through ImageUtil and saves the result through FileUtil.
 * The saved name, path and size are recorded on the same ImageInfo. The work runs in an AsyncTask,
 * and noValueFilter is called on the main thread afterwards whether or not anything was saved.
 * Only the ImageInfo fields show whether it worked.
 */
package com.norrorix.mv.store.utils.thread.diy;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.norrorix.mv.store.bean.DiyInfo;
import com.norrorix.mv.store.bean.ImageInfo;
import com.norrorix.mv.store.utils.diy.ImageUtil;
import com.norrorix.mv.store.utils.file.FileUtil;
import com.norrorix.mv.store.utils.filter.NoValueFilter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载云相册图片，按本地图片同样的方式压缩后存入作品的images目录，完成后回调noValueFilter
 */
public class DownLoadImageThread {

	private Context mContext;
	private NoValueFilter mFilter;
	private ImageInfo mImageInfo;

	public DownLoadImageThread(Context context, NoValueFilter filter, ImageInfo imageInfo) {
		mContext = context;
		mFilter = filter;
		mImageInfo = imageInfo;
	}

	public void start() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				String mImgPath = DiyInfo.getmImgPath(mContext);
				new File(mImgPath).mkdirs();
				// The temp file has a fixed name and is deleted after every attempt, including
				// failed ones.
				File temp = new File(mImgPath, "download.tmp");
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(mImageInfo.mImagePath).openConnection();
					// Any status other than 200 skips saving and leaves the ImageInfo fields as
					// they were.
					if (conn.getResponseCode() == 200) {
						InputStream is = conn.getInputStream();
						FileOutputStream fos = new FileOutputStream(temp);
						byte[] buffer = new byte[1024];
						int len;
						while ((len = is.read(buffer)) > 0) {
							fos.write(buffer, 0, len);
						}
						fos.close();
						is.close();
						Bitmap bitmap = ImageUtil.getIntance().clipPhoto(temp.getAbsolutePath());
						// When clipPhoto returns null, the fields are likewise left untouched.
						if (bitmap != null) {
							mImageInfo.mFileName = FileUtil.getIntance().saveBitmapToLocal(bitmap, mImgPath, "", 1);
							mImageInfo.mMd5Path = mImgPath + mImageInfo.mFileName;
							mImageInfo.mScreenHigh = bitmap.getHeight();
							mImageInfo.mScreenWidth = bitmap.getWidth();
							// The bitmap is recycled only after its width and height are read,
							// because it can't be used afterwards.
							bitmap.recycle();
						}
					}
					conn.disconnect();
				} catch (Exception e) {
					// Network and file errors are only logged. The temp file is still deleted and
					// onPostExecute still runs.
					Log.i("DownLoadImageThread", e.toString());
				}
				temp.delete();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				mFilter.noValueFilter();
			}
		}.execute();
	}
}

/*
 * Reads JPEG and PNG images from the device MediaStore and turns them into PhotoInfo lists: one
 * entry per folder for a picker, and the photos of a single folder sorted newest-modified first.
 * listAlldir and getPhotosByCurrentFolderName both rely on getCursor and checkPhoto to query and
 * filter rows. initData then prepares the chosen photos: each uncopied photo is downscaled by
 * diyCut and saved into a temp images folder, and the result is written back through PhotoDao,
 * TemplateDao and DiyData. One instance from getIntance holds the decode size and ImageLoader
 * options that diyCut uses.
 */
package com.norrorix.mv.store.utils.diy;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.provider.MediaStore;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.diy.PhotoInfo;
import com.norrorix.mv.store.cache.ImageLoadUtil;
import com.norrorix.mv.store.db.diy.PhotoDao;
import com.norrorix.mv.store.db.diy.TemplateDao;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.date.RelativeDateFormat;
import com.norrorix.mv.store.utils.fileutil.FileHelper;
import com.norrorix.mv.store.utils.fileutil.PhotoFileCopyUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class PhotoDiyHelper {

	public static PhotoDiyHelper mIntance;

	/**
	 * Longest edge, in pixels, that diyCut allows after scaling.
	 */
	private float mWIDTH = 1000;
	/**
	 * Target width and height passed to ImageLoader when decoding, before diyCut scales the image.
	 */
	private int mREQUIRED_SIZE = 900;
	// 初始化imageload工具
	private ImageSize mImageSize;
	private DisplayImageOptions mOptions;

	public PhotoDiyHelper() {
		mImageSize = new ImageSize(mREQUIRED_SIZE, mREQUIRED_SIZE);
		mOptions = ImageLoadUtil.getIntance().initImgOptinos(R.drawable.jm_image_bg_default, false, false, true,
				ImageScaleType.IN_SAMPLE_INT, 0);
	}

	public static PhotoDiyHelper getIntance() {
		if (mIntance == null)
			mIntance = new PhotoDiyHelper();
		return mIntance;
	}

	/**
	 * 扫描图片
	 */
	public HashMap<String, Object> listAlldir(Context mContext) {
		// The result holds "mLastCount", the raw row count before any filtering, and "mPhotoList",
		// the folder entries.
		HashMap<String, Object> mMap = new HashMap<>();
		HashMap<String, String> mDirs = new HashMap<String, String>();
		ArrayList<PhotoInfo> mPhotoList = new ArrayList<PhotoInfo>();
		try {
			// A fixed first entry with zero images, which stays at index 0 because DCIM folders
			// are inserted from index 1.
			PhotoInfo mPhotoInfo = new PhotoInfo();
			mPhotoInfo.mFolderName = "我要拍照";
			mPhotoInfo.mImageCounts = 0;
			mPhotoInfo.mPhotoPath = "2130837925";
			mPhotoList.add(mPhotoInfo);

			// With an empty name, the LIKE pattern is "%%", which matches every path.
			Cursor mCursor = getCursor(mContext, "");
			mMap.put("mLastCount", mCursor == null ? 0 : mCursor.getCount());
			if (mCursor != null) {
				if (mCursor.getCount() > 0) {
					int DCIMCount = 1;
					// Rows are sorted by DATE_ADDED ascending, so walking from the last row goes
					// newest-first, and each folder is shown by its newest added photo.
					mCursor.moveToLast();
					while (!mCursor.isBeforeFirst()) {
						String mPhotoPath = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
						File mFile = new File(mPhotoPath);
						// Every skip path must call moveToPrevious itself, or the loop would never
						// reach isBeforeFirst.
						if (mFile == null || mFile.length() == 0 || !mFile.exists()) {
							mCursor.moveToPrevious();
							continue;
						}

						File mParentFile = mFile.getParentFile();
						if (mParentFile == null || !checkPhoto(mFile.getName())) {
							mCursor.moveToPrevious();
							continue;
						}

						String mDirPath = mParentFile.getAbsolutePath();
						// Only the first (newest) photo seen for each directory creates an entry.
						if (mDirs.containsKey(mDirPath)) {
							mCursor.moveToPrevious();
							continue;
						}

						mDirs.put(mDirPath, mDirPath);
						try {
							PhotoInfo mPhoInfo = new PhotoInfo();
							mPhoInfo.mDirPath = mDirPath;
							mPhoInfo.mPhotoPath = mPhotoPath;
							mPhoInfo.mFolderName = mParentFile.getName();
							// 利用一个文件过滤器返回的图片
							mPhoInfo.mImageCounts = mParentFile.list(new FilenameFilter() {
								@Override
								public boolean accept(File dir, String filename) {
									return checkPhoto(filename);
								}
							}).length;
							if (mPhoInfo.mImageCounts == 0) {
								mCursor.moveToPrevious();
								continue;
							}
							// DCIM folders go in at positions 1, 2, 3…, so they stay newest-first
							// ahead of all other folders; for example, [placeholder, X] plus a
							// DCIM folder D gives [placeholder, D, X].
							if (mPhotoPath.contains("DCIM") || mPhotoPath.contains("dcim")) {
								mPhotoList.add(DCIMCount, mPhoInfo);
								DCIMCount++;
							} else {
								mPhotoList.add(mPhoInfo);
							}
						} catch (Exception e) {
						}
						mCursor.moveToPrevious();
					}
				}
				mCursor.close();
				mDirs.clear();
			}
		} catch (Exception e) {
		}
		mMap.put("mPhotoList", mPhotoList);
		return mMap;
	}

	/**
	 * The folder name must equal the photo path minus its file name, separator included; for
	 * example, "/a/b/x.jpg" matches only "/a/b/".
	 */
	public ArrayList<PhotoInfo> getPhotosByCurrentFolderName(Context mContext, String mCurrentFolderName) {
		ArrayList<PhotoInfo> mPhotoList = new ArrayList<PhotoInfo>();
		// The LIKE query also returns subfolders and other paths that contain the name, so the
		// exact comparison below filters them out.
		Cursor mCursor = getCursor(mContext, mCurrentFolderName);
		if (mCursor != null) {
			if (mCursor.getCount() > 0) {
				mCursor.moveToFirst();
				while (!mCursor.isAfterLast()) {
					PhotoInfo mPhotoInfo = new PhotoInfo();
					mPhotoInfo.mPhotoPath = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));

					File mFile = new File(mPhotoInfo.mPhotoPath);
					if (mFile == null || mFile.length() == 0 || !mFile.exists()) {
						mCursor.moveToNext();
						continue;
					}

					String mFileName = mFile.getName();
					String mCurrentFolderNames = mPhotoInfo.mPhotoPath.replace(mFileName, "");
					if (!checkPhoto(mFileName) || !mCurrentFolderName.equals(mCurrentFolderNames)) {
						mCursor.moveToNext();
						continue;
					}

					long mLastModified = mFile.lastModified();
					mPhotoInfo.mAddTime = RelativeDateFormat.chageToDate(mLastModified);
					mPhotoInfo.mLastModified = mLastModified;
					mPhotoList.add(mPhotoInfo);
					mCursor.moveToNext();
				}
			}
			mCursor.close();
			if (mPhotoList.size() > 0) {
				System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
				// YMComparator puts the largest mLastModified first.
				Collections.sort(mPhotoList, new YMComparator());
			}
		}
		return mPhotoList;
	}

	/**
	 * Selects all columns for JPEG or PNG rows whose DATA path contains the given text, ordered by
	 * DATE_ADDED ascending; the cursor may be null, and the caller must close it.
	 */
	public Cursor getCursor(Context mContext, String mCurrentFolderName) {
		Cursor mCursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
				"(" + MediaStore.Images.ImageColumns.MIME_TYPE + "=? or " + MediaStore.Images.ImageColumns.MIME_TYPE
						+ "=?) and " + MediaStore.Images.ImageColumns.DATA + " like ?",
				new String[] { "image/jpeg", "image/png", "%" + mCurrentFolderName + "%" },
				MediaStore.Images.ImageColumns.DATE_ADDED);
		return mCursor;
	}

	/**
	 * A case-insensitive extension check: "IMG.JPG" passes and "a.gif" fails.
	 */
	public boolean checkPhoto(String mFileName) {
		mFileName = mFileName.toLowerCase();
		return mFileName.endsWith(".jpg") || mFileName.endsWith(".png") || mFileName.endsWith(".jpeg");
	}

	/**
	 * Returns true only when every photo ends up copied, either before this call or now; for
	 * example, if one of three decodes fails, the count is 2 and the result is false, while an
	 * empty list gives true.
	 */
	public boolean initData(Context mContext, ArrayList<PhotoInfo> photoList) {
		boolean flag = false;
		int lastcircount = 0;
		String diy_covername = DiyData.getIntance().getStringData(mContext, "diy_covername", "");
		StringBuffer stringBuffer = new StringBuffer();
		for (int i = 0; i < photoList.size(); i++) {
			PhotoInfo mPhotoInfo = photoList.get(i);
			String mFileName = mPhotoInfo.mFileName;
			// The default path built from the existing file name, kept when the photo was already
			// copied or when decoding fails.
			String secondPath = "/mnt/sdcard/9man/mcomics/recorder/temp/images1/" + mFileName;
			if (!mPhotoInfo.mIsCopy) {
				Bitmap bitmap = diyCut(mPhotoInfo.mPhotoPath);
				if (bitmap != null) {
					mPhotoInfo.mIsCopy = true;
					lastcircount++;
					// The saved file's name replaces mFileName and the path built from it.
					mFileName = PhotoFileCopyUtils.getIntance().savePicInLocal(bitmap,
							"/mnt/sdcard/9man/mcomics/recorder/temp/images1/", "", 1);
					secondPath = "/mnt/sdcard/9man/mcomics/recorder/temp/images1/" + mFileName;
					if (bitmap != null && bitmap.isRecycled() == false) {
						bitmap.recycle();
					}
				}
			} else {
				lastcircount++;
				// A scaled copy's earlier temp file is deleted, and the cover setting is moved to
				// the unscaled path if it pointed there.
				if (mPhotoInfo.mIsScale) {
					FileHelper.getIntance().deleteTemp(mPhotoInfo.mSecondPath);
					if (diy_covername.equals(mPhotoInfo.mSecondPath)) {
						DiyData.getIntance().insertStringData(mContext, "diy_covername", secondPath);
					}
				}
			}
			// The reset and save run for every photo, including ones whose decode failed.
			mPhotoInfo.mIsScale = false;
			mPhotoInfo.mSecondPath = secondPath;
			mPhotoInfo.mFileName = mFileName;
			mPhotoInfo.mScalePath = "";
			mPhotoInfo.mRotateNum = 0;
			PhotoDao.getInstan(mContext).updatePhoto(mPhotoInfo);
			// Collects relative paths into a comma-separated list that ends with a comma, which is
			// stored under "tempImages".
			stringBuffer.append("recorder/temp/images1/" + mFileName+",");
		}
		TemplateDao.getInstan(mContext).updateTemplateId(-1);
		DiyData.getIntance().insertBooleanData(mContext, "isadjust", false);
		
		DiyData.getIntance().insertStringData(mContext, "tempImages", stringBuffer.toString());
		flag = lastcircount == photoList.size() ? true : false;
		return flag;
	}

	/**
	 * Returns null if loading fails; otherwise it scales so the longer side is at most 1000 while
	 * keeping the aspect ratio. For example, 1600x900 gives a factor of 0.625, or 1000x562.5, and
	 * 800x600 keeps a factor of 1.
	 */
	public Bitmap diyCut(String mPath) {
		Bitmap bitmap = ImageLoader.getInstance().loadImageSync(ImageDownloader.Scheme.FILE.wrap(mPath), mImageSize,
				mOptions);
		if (bitmap == null) {
			bitmap = null;
		} else {
			float pheight = bitmap.getHeight() * 1.0f;
			float pwidth = bitmap.getWidth() * 1.0f;
			float newHeight = 0;
			float newWidth = 0;

			if (pwidth > mWIDTH || pheight > mWIDTH) {
				if (pwidth > pheight) {
					newWidth = mWIDTH;
					newHeight = pheight * newWidth / pwidth;
				} else {
					newHeight = mWIDTH;
					newWidth = pwidth * newHeight / pheight;
				}
			} else {
				newWidth = pwidth;
				newHeight = pheight;
			}

			float scaleWidth = newWidth / pwidth;
			float scaleHeight = newHeight / pheight;
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			// Scales the whole source bitmap with filtering.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, (int) pwidth, (int) pheight, matrix, true);
		}
		return bitmap;
	}
}

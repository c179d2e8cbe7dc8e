/*
 * Queries the device's video MediaStore for two views: one entry per folder that holds videos, and
 * the videos inside one folder sorted with YMComparator. Both walk a cursor and skip rows whose
 * file is missing, empty or has zero duration. Both accept only names that checkVideo recognises.
 * One lazily created instance is shared through getIntance.
 */
package com.norrorix.mv.store.utils.video;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.norrorix.mv.store.bean.video.VideoInfo;
import com.norrorix.mv.store.utils.date.RelativeDateFormat;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class LocalVideoHelper {

	public static LocalVideoHelper mIntance;

	public static LocalVideoHelper getIntance() {
		if (mIntance == null) {
			mIntance = new LocalVideoHelper();
		}
		return mIntance;
	}

	/**
	 * Walks the rows from the last one, which under ascending DATE_ADDED order is the newest, so
	 * each folder is represented by its most recently added video. mDirs records the folders
	 * already seen, so each one appears once. Any exception, including a folder that list() cannot
	 * read, ends the walk and returns what was collected so far.
	 */
	public ArrayList<VideoInfo> listAlldir(Context mContext) {
		int mVideoCountss = 0;
		HashMap<String, String> mDirs = new HashMap<String, String>();
		ArrayList<VideoInfo> mVideoList = new ArrayList<VideoInfo>();
		try {
			Cursor mCursor = getCursor(mContext, "");
			if (mCursor != null) {
				if (mCursor.getCount() > 0) {
					mCursor.moveToLast();
					while (!mCursor.isBeforeFirst()) {
						String mVideoPath = mCursor.getString(mCursor
								.getColumnIndex(MediaStore.MediaColumns.DATA));
						int mVideoTime = mCursor
								.getInt(mCursor
										.getColumnIndex(MediaStore.Video.VideoColumns.DURATION));
						File mFile = new File(mVideoPath);
						if (mFile == null || mFile.length() == 0
								|| !mFile.exists() || mVideoTime == 0) {
							mCursor.moveToPrevious();
							continue;
						}
						File parentFile = mFile.getParentFile();
						if (!checkVideo(mFile.getName()) || parentFile == null) {
							mCursor.moveToPrevious();
							continue;
						}
						String dirPath = parentFile.getAbsolutePath();
						if (mDirs.containsKey(dirPath)) {
							mCursor.moveToPrevious();
							continue;
						}
						mDirs.put(dirPath, dirPath);
						VideoInfo mVideoInfo = new VideoInfo();
						mVideoInfo.mDirPath = dirPath;
						mVideoInfo.mVideoPath = mVideoPath;
						mVideoInfo.mFolderName = parentFile.getName();
						// Counts every file in the folder on disk with a recognised extension, not
						// just MediaStore rows. A folder with a count of zero is dropped.
						mVideoCountss = parentFile.list(new FilenameFilter() {
							@Override
							public boolean accept(File dir, String filename) {
								return checkVideo(filename);
							}
						}).length;
						mVideoInfo.mVideoCounts = mVideoCountss;
						if (mVideoCountss == 0) {
							mCursor.moveToPrevious();
							continue;
						}
						mVideoList.add(mVideoInfo);
						mCursor.moveToPrevious();
					}
				}
				mCursor.close();
				mDirs.clear();
			}
		} catch (Exception e) {

		}
		return mVideoList;
	}

	/**
	 * The folder name is wrapped in % wildcards for a LIKE match on the file path, so any path
	 * that contains it anywhere is selected. Rows come oldest DATE_ADDED first.
	 */
	public Cursor getCursor(Context mContext, String mCurrentFolderName) {
		Cursor mCursor = mContext.getContentResolver().query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
				MediaStore.MediaColumns.DATA + " like ?",
				new String[] { "%" + mCurrentFolderName + "%" },
				MediaStore.Video.Media.DATE_ADDED);
		return mCursor;
	}

	public ArrayList<VideoInfo> getVideosByCurrentFolderName(Context mContext, String mCurrentFolderName) {
		ArrayList<VideoInfo> mVideoList = new ArrayList<VideoInfo>();
		Cursor mCursor = getCursor(mContext, mCurrentFolderName);
		if (mCursor != null) {
			if (mCursor.getCount() > 0) {
				mCursor.moveToFirst();
				while (!mCursor.isAfterLast()) {
					VideoInfo mVideoInfo = new VideoInfo();
					mVideoInfo.mVideoPath = mCursor.getString(mCursor
							.getColumnIndex(MediaStore.MediaColumns.DATA));
					mVideoInfo.mVideoTime = mCursor
							.getInt(mCursor
									.getColumnIndex(MediaStore.Video.VideoColumns.DURATION));
					File mFile = new File(mVideoInfo.mVideoPath);
					if (mFile == null || mFile.length() == 0 || !mFile.exists()
							|| mVideoInfo.mVideoTime == 0) {
						mCursor.moveToNext();
						continue;
					}
					String mFileName = mFile.getName();
					// Strips the file name to get the folder path with its trailing separator, so
					// /sdcard/DCIM/a.mp4 becomes /sdcard/DCIM/. Callers must pass
					// mCurrentFolderName in exactly that form for the comparison to match.
					String mCurrentFolderNames = mVideoInfo.mVideoPath.replace(
							mFileName, "");
					if (!checkVideo(mFileName)
							|| !mCurrentFolderName.equals(mCurrentFolderNames)) {
						mCursor.moveToNext();
						continue;
					}
					long mLastModified = mFile.lastModified();
					mVideoInfo.mAddTime = RelativeDateFormat
							.chageToDate(mLastModified);
					mVideoInfo.mLastModified = mLastModified;
					mVideoList.add(mVideoInfo);
					mCursor.moveToNext();
				}
			}
			mCursor.close();
			
			/**
			 * 使用旧的合并排序算法，
			 * 以兼容不满足比较约定的Comparator
			 */
			if (mVideoList.size() > 0) {
				// The property is set for the whole process just before sorting and stays set for
				// every later sort.
				System.setProperty("java.util.Arrays.useLegacyMergeSort",
						"true");
				Collections.sort(mVideoList, new YMComparator());
			}
		}
		return mVideoList;
	}

	/**
	 * Matches five extensions regardless of case: "Clip.MP4" lowers to "clip.mp4" and passes,
	 * while "clip.mov" does not.
	 */
	public boolean checkVideo(String mFileName) {
		boolean bRet = false;
		mFileName = mFileName.toLowerCase();
		if (mFileName.endsWith(".rmvb") || mFileName.endsWith(".mp4")
				|| mFileName.endsWith(".flv") || mFileName.endsWith(".avi")
				|| mFileName.endsWith(".mkv")) {
			bRet = true;
		}
		return bRet;
	}

}

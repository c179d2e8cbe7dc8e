/*
 * Sorts PhotoInfo by mLastModified in descending order, newest first; equal times compare as 0.
 */
package com.norrorix.mv.store.utils.diy;

import com.norrorix.mv.store.bean.diy.PhotoInfo;

import java.util.Comparator;

public class YMComparator implements Comparator<PhotoInfo> {
	@Override
	public int compare(PhotoInfo file1, PhotoInfo file2) {
		if (file1.mLastModified < file2.mLastModified) {
			return 1;
		} else if (file1.mLastModified == file2.mLastModified) {
			return 0;
		}
		return -1;
	}

}

/*
 * Orders VideoInfo by mLastModified descending, so sorting puts the most recently modified video
 * first.
 */
package com.norrorix.mv.store.utils.video;

import com.norrorix.mv.store.bean.video.VideoInfo;

import java.util.Comparator;

/**
 * 
* 类描述：比较器
*
*/
public class YMComparator implements Comparator<VideoInfo>{

	@Override
	public int compare(VideoInfo lhs, VideoInfo rhs) {
		return (lhs.mLastModified < rhs.mLastModified) ? 1 : (lhs.mLastModified == rhs.mLastModified) ? 0: -1;
	}

}

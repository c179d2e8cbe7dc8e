/*
 * Builds the relative path "recorder/temp/videos/<name>/0.mp4" from a slash-split path, or returns
 * null for a null path.
 */
package com.norrorix.mv.store.utils.video.normal;

/**
 * 根据路径生成视频资源的相对路径
 */
public class GetMediaPath {

	public static StringBuffer getMediaPath(String path) {
		if (path != null) {
			String[] list = path.split("/");
			StringBuffer sb = new StringBuffer("recorder/temp/videos/");
			// 路径中含有videos时, 追加第9段作为文件夹名
			for (int i = 0; i < list.length; i++) {
				if (list[i].equals("videos")) {
					// Appends the ninth segment once for each "videos" segment found.
					sb.append(list[8]);
				}
			}
			sb.append("/0.mp4");
			return sb;
		}
		return null;
	}
}

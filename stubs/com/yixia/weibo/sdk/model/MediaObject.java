// Stand-in for the yixia recorder SDK: a recording's output folder and its recorded parts.
package com.yixia.weibo.sdk.model;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaObject {

	public static class MediaPart {
	}

	public List<MediaPart> mediaList = new ArrayList<MediaPart>();
	public MediaPart mCurrentPart;

	private final String mKey;
	private final String mOutputDirectory;

	public MediaObject(String key, String outputDirectory) {
		mKey = key;
		mOutputDirectory = outputDirectory;
	}

	public void removePart(MediaPart part, boolean deleteFile) {
		mediaList.remove(part);
	}

	public String getOutputDirectory() {
		return mOutputDirectory;
	}

	public String getOutputTempVideoPath() {
		return new File(mOutputDirectory, mKey + ".mp4").getPath();
	}
}

/*
 * Callback interface for upload callers: each check method reports whether a file is already on
 * the server, each success method reports that one upload finished, and zipUploadSuccess hands
 * back the resulting work.
 */
package com.norrorix.mv.store.upload;

import com.norrorix.mv.store.bean.Comic;
import com.norrorix.mv.store.bean.video.VideoInfo;

/**
 * 旧版作品上传（UploadHelper、发帖）各阶段的回调：先查文件是否已在服务器上，再上传，最后合成作品
 */
public interface DiyCustomFilter {

	// 检查背景音乐结果，exist为1时服务器已有
	public void checkMusicExist(int exist);

	public void musicUploadSuccess();

	// 检查视频结果，exist为1时服务器已有
	public void checkVideoExist(int exist, VideoInfo videoInfo);

	public void videoUploadSuccess();

	// 检查图片结果，isbgImage表示是否背景图片
	public void checkImageExist(int exist, String md5filename, boolean isbgImage);

	public void imageUploadSuccess();

	public void bgImageUplaodSuccesss();

	// 压缩包上传成功，返回上传的作品
	public void zipUploadSuccess(Comic comic);
}

/*
 * Chooses a naming scheme for saved photos and copies files under content-hash names, all through
 * the shared FileUtil instance; photos are JPEG unless the given name ends in .png.
 */
package com.norrorix.mv.store.utils.fileutil;

import android.graphics.Bitmap;

import com.norrorix.mv.store.utils.file.FileMD5;
import com.norrorix.mv.store.utils.file.FileUtil;

import java.io.File;

/**
 * 图片、音乐、视频保存到本地目录，按内容的MD5命名
 */
public class PhotoFileCopyUtils {

	private static PhotoFileCopyUtils mIntance;

	public static PhotoFileCopyUtils getIntance() {
		if (mIntance == null) {
			mIntance = new PhotoFileCopyUtils();
		}
		return mIntance;
	}

	/**
	 * 保存图片并返回文件名：mode 1 文件名为name + 内容MD5 + ".jpg"；mode 2 以name为文件名；
	 * mode 3 以name为文件名保存，返回内容MD5 + ".jpg"作为上传用的名字
	 */
	public String savePicInLocal(Bitmap bitmap, String dir, String name, int mode) {
		if (mode == 1) {
			return FileUtil.getIntance().saveBitmapToLocal(bitmap, dir, name, 1);
		}
		String fileName = FileUtil.getIntance().saveBitmapToLocal(bitmap, dir, name, 0);
		if (mode == 3 && fileName.length() > 0) {
			// The hash is read back from the written file, so mode 3 returns a name built from the
			// saved bytes while the file keeps name; a failed save returns "" instead.
			return FileMD5.getMD5(new File(dir, name)) + ".jpg";
		}
		return fileName;
	}

	/**
	 * 把文件复制到dir，文件名为内容MD5 + 原后缀，返回文件名
	 */
	public String fileCopy(String srcPath, String dir, int mode) {
		return FileUtil.getIntance().saveMusicToLocal(new File(srcPath), dir, "");
	}
}

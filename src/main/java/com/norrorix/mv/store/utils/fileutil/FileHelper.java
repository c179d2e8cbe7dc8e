/*
 * Layer over FileUtil for temporary files: reading, writing and deleting delegate to the shared
 * FileUtil instance, while copying single files and folder trees is done here with 8 KB buffers.
 * The Context overload of getIntance ignores its argument and returns the same lazily made
 * instance.
 */
package com.norrorix.mv.store.utils.fileutil;

import android.content.Context;

import com.norrorix.mv.store.utils.file.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 临时文件的读写、复制与删除（读写删除与FileUtil相同）
 */
public class FileHelper {

	private static FileHelper mIntance;

	public static FileHelper getIntance() {
		if (mIntance == null) {
			mIntance = new FileHelper();
		}
		return mIntance;
	}

	public static FileHelper getIntance(Context context) {
		return getIntance();
	}

	/**
	 * 读出整个文件；读不了时返回""
	 */
	public String readFile(File file) {
		return FileUtil.getIntance().readFile(file);
	}

	/**
	 * 把内容写入文件（覆盖）
	 */
	public void write(String content, File file) {
		FileUtil.getIntance().writeFile(file, content);
	}

	/**
	 * 删除文件或整个文件夹；路径以/结尾时只清空文件夹里的内容，文件夹留着
	 */
	public void deleteTemp(String path) {
		// Example: "tmp/" lists the folder and deletes each child, keeping tmp itself; "tmp", or a
		// slash-ended path that is not a readable folder, gets null here and is deleted whole by
		// FileUtil.
		File[] files = path.endsWith("/") ? new File(path).listFiles() : null;
		if (files == null) {
			FileUtil.getIntance().deleteFile(path);
			return;
		}
		for (File file : files) {
			FileUtil.getIntance().deleteFile(file.getPath());
		}
	}

	public void createFolders(String path) {
		FileUtil.getIntance().createDirs(path);
	}

	/**
	 * 复制单个文件，目标的上级目录不存在时创建
	 */
	public void copyFile(String srcPath, String dstPath) {
		File dst = new File(dstPath);
		if (dst.getParentFile() != null) {
			dst.getParentFile().mkdirs();
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(srcPath);
			out = new FileOutputStream(dst);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Both streams are closed even after a failed copy; a failure mid-copy leaves a partly
			// written destination file.
			close(in);
			close(out);
		}
	}

	/**
	 * 把srcDir下的文件（含子文件夹）复制到dstDir下
	 */
	public void copy(String srcDir, String dstDir) {
		File[] files = new File(srcDir).listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			String dst = new File(dstDir, f.getName()).getPath();
			if (f.isDirectory()) {
				// Destination folders appear only through copyFile's parent mkdirs, so an empty
				// source subfolder produces nothing at the destination.
				copy(f.getPath(), dst);
			} else {
				copyFile(f.getPath(), dst);
			}
		}
	}

	private void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}

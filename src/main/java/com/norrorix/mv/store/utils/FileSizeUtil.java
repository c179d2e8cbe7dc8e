/*
 * Recursive helpers that walk a file tree depth-first, either summing file lengths or deleting
 * children before their parent.
 */
package com.norrorix.mv.store.utils;

import java.io.File;

/**
 * 文件大小的计算与删除
 */
public class FileSizeUtil {

	/**
	 * 获取文件或文件夹（含子文件夹）的大小，单位字节；不存在时为0
	 */
	public static long getFileOrFilesSize(String filePath) {
		return getSize(new File(filePath));
	}

	private static long getSize(File file) {
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] files = file.listFiles();
		// listFiles gives null for a missing path or an unreadable directory, so those count as
		// zero bytes.
		if (files != null) {
			for (File f : files) {
				size += getSize(f);
			}
		}
		return size;
	}

	/**
	 * 删除文件；文件夹连同其中的内容一起删除
	 */
	public static void delete(File file) {
		File[] files = file.listFiles();
		// Children are deleted first because File.delete cannot remove a directory that is not
		// empty.
		if (files != null) {
			for (File f : files) {
				delete(f);
			}
		}
		file.delete();
	}
}

/*
 * Reads, writes, renames, deletes and swaps text files in one temp folder on external storage.
 * Each path is built as the storage root, then a fixed prefix, then the caller's name, with no
 * separator added between the prefix and the name. File contents move through FileHelper as whole
 * strings.
 */
package com.norrorix.mv.store.utils.video.normal;

import android.os.Environment;

import com.norrorix.mv.store.utils.fileutil.FileHelper;

import java.io.File;

public class FileDataUtil {

	/**
	 * The prefix ends in "s", so the name "1.so" maps to ".../temp/s1.so".
	 */
	private static final String finalPath = "/9man/mcomics/recorder/temp/s";

	// 删除文件夹下的某个文件
	public static boolean deleteFile(String filePath) {
		// "/9man/mcomics/recorder/temp/s"
		File file = new File(Environment.getExternalStorageDirectory()
				+ finalPath + filePath);
		// Returns false when the path is missing or is a directory.
		if (file.isFile() && file.exists()) {
			return file.delete();
		}
		return false;
	}

	// 重命名 从 oldFilePath==》newFilePath
	public static boolean renameFile(String oldFilePath, String newFilePath) {
		File file = new File(Environment.getExternalStorageDirectory()
				+ finalPath + oldFilePath);
		return file.renameTo(new File(Environment.getExternalStorageDirectory()
				+ finalPath + newFilePath));

	}

	// 数据copy 从filePath到newFilePath
	public static void copyFile(String filePath, String newFilePath) {

		File oldfile = new File(Environment.getExternalStorageDirectory()
				+ finalPath + filePath);
		String string = FileHelper.getIntance().readFile(oldfile);

		File newfile = new File(Environment.getExternalStorageDirectory()
				+ finalPath + newFilePath);
		FileHelper.getIntance().write(string, newfile);

	}

	// 删除指定后将数据存储 将pipCount前面的数据保存 sumCount表示大的count
	public static void copyPip(int pipCount, int sumCount) {
		// Rotates the numbered files 1..sumCount left by pipCount-1. For example, with pipCount 3
		// and sumCount 5, the contents of 3, 4 and 5 move to 1, 2 and 3, and the saved contents of
		// 1 and 2 land in 4 and 5.
		String[] fileString = new String[pipCount - 1];
		int flag = 1;
		for (int j = 1; j < pipCount; j++) {
			File file = new File(Environment.getExternalStorageDirectory()
					+ finalPath + j + ".so");
			String s = FileHelper.getIntance().readFile(file);
			fileString[j - 1] = s;
		}
		for (int i = pipCount; i <= sumCount; i++) {
			copyFile(i + ".so", flag + ".so");
			flag++;
		}

		// At this point flag equals sumCount-pipCount+2, the slot just after the shifted block.
		for (int k = 0; k < fileString.length; k++) {
			File file = new File(Environment.getExternalStorageDirectory()
					+ finalPath + flag + ".so");
			FileHelper.getIntance().write(fileString[k].toString(), file);
			flag++;
		}

	}

	// 交换数据 指定交换数据
	public static void copyPipFile(String beforeFilePath, String afterFilePath) {

		File beforefile = new File(Environment.getExternalStorageDirectory()
				+ finalPath + beforeFilePath);
		File afterfile = new File(Environment.getExternalStorageDirectory()
				+ finalPath + afterFilePath);
		// Both files are read before either is written, so the swap loses neither content.
		String beforefilestring = FileHelper.getIntance().readFile(beforefile);
		String afterfilestring = FileHelper.getIntance().readFile(afterfile);

		FileHelper.getIntance().write(beforefilestring, afterfile);

		FileHelper.getIntance().write(afterfilestring, beforefile);

	}

}

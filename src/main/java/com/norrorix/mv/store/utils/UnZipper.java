/*
 * Extracts every entry of a zip archive under a destination directory, creating folders as needed,
 * and can delete the archive afterward. Each entry path is checked against the directory before
 * anything is written. Any IOException, including a rejected entry, makes unZip return false.
 */
package com.norrorix.mv.store.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnZipper {

	public boolean unZip(String unZipfileName, String mDestPath, int unziptype) {

		// The trailing slash lets entry names be appended directly to build file paths.
		if (!(mDestPath.endsWith("/"))) {
			mDestPath = mDestPath + "/";
		}

		FileOutputStream fileOut = null;
		ZipInputStream zipIn = null;
		ZipEntry zipEntry = null;
		File file = null;
		int readedBytes = 0;
		byte buf[] = new byte[4096];
		boolean returnvalue = false;

		try {
			File destDir = new File(mDestPath);
			zipIn = new ZipInputStream(new BufferedInputStream(
					new FileInputStream(unZipfileName)));
			while ((zipEntry = zipIn.getNextEntry()) != null) {

				file = new File(mDestPath + zipEntry.getName());
				// An entry such as ../x resolves outside destDir and stops the whole extraction;
				// files written before it remain on disk.
				if (!isInsideDir(destDir, file)) {
					throw new IOException("Zip entry outside target directory: "
							+ zipEntry.getName());
				}
				if (zipEntry.isDirectory()) {

					file.mkdirs();

				} else {

					File parent = file.getParentFile();
					if (!parent.exists()) {
						parent.mkdirs();
					}

					fileOut = new FileOutputStream(file);
					while ((readedBytes = zipIn.read(buf)) > 0) {
						fileOut.write(buf, 0, readedBytes);
					}
					fileOut.close();
				}
				zipIn.closeEntry();
			}
			// 类型为2时解压后删除压缩包
			if (unziptype == 2) {
				File file2 = new File(unZipfileName);
				file2.delete();
			}
			returnvalue = true;

		} catch (IOException e) {
			e.printStackTrace();
			returnvalue = false;
		}
		return returnvalue;
	}

	private boolean isInsideDir(File dir, File file) throws IOException {
		// Canonical paths resolve .. and links, and the separator suffix keeps a sibling such as
		// /data/outx from matching /data/out.
		String dirPath = dir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		return filePath.equals(dirPath)
				|| filePath.startsWith(dirPath + File.separator);
	}

}

/*
 * Builds a cache folder with a nested file and checks that FileSizeUtil adds sizes across
 * subfolders and that Util.getDownloadText shows the total in M. It then deletes the folder and
 * expects a size of 0.
 */
package com.norrorix.mv.store.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileSizeUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static void write(File file, int size) throws Exception {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// A zero-filled array of size bytes; only its length matters.
		out.write(new byte[size]);
		out.close();
	}

	/** 设置页的缓存大小：目录连同子目录一起计算，按M显示；清理后为0 */
	@Test
	public void cacheSizeCountsNestedFilesAndClears() throws Exception {
		File dir = tmp.newFolder("cache");
		write(new File(dir, "a.png"), 1024 * 1024);
		write(new File(dir, "sub/deeper/b.so"), 512 * 1024);
		long size = FileSizeUtil.getFileOrFilesSize(dir.getPath())
				+ FileSizeUtil.getFileOrFilesSize(new File(tmp.getRoot(), "none.apk").getPath());
		// 1 MiB + 512 KiB = 1536 KiB, which getDownloadText shows as 1.5M.
		assertEquals(1536 * 1024, size);
		assertEquals("1.5M", Util.getDownloadText(size));

		FileSizeUtil.delete(dir);
		assertFalse(dir.exists());
		assertEquals(0, FileSizeUtil.getFileOrFilesSize(dir.getPath()));
	}
}

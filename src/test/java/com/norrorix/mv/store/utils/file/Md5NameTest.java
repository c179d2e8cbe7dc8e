/*
 * Checks naming by MD5: MD5Util.encode returns lowercase hex, and the copy helpers name a copied
 * file by the MD5 of its content plus an extension, with an optional prefix. The source holds the
 * bytes abc, so the hash in every expected name is the one the first test checks.
 */
package com.norrorix.mv.store.utils.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norrorix.mv.store.utils.fileutil.MD5Util;
import com.norrorix.mv.store.utils.fileutil.PhotoFileCopyUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Md5NameTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void stringMd5IsLowerHex() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Util.encode("abc"));
	}

	/** 音乐与附件按内容的MD5命名，保留后缀，同样的内容得到同一个名字 */
	@Test
	public void copiesAreNamedByContent() throws Exception {
		// Only the content decides the copy's name; the source's own name contributes just its
		// .mp3 extension.
		File song = new File(tmp.getRoot(), "我的歌.mp3");
		FileOutputStream out = new FileOutputStream(song);
		out.write("abc".getBytes("UTF-8"));
		out.close();
		// dir ends with a separator, so dir + name below forms the copied file's path; the test
		// does not create the folder.
		String dir = new File(tmp.getRoot(), "musics").getPath() + File.separator;

		// The m_ prefix goes before the hash, and the returned value is the bare name, not a path.
		String name = FileUtil.getIntance().saveMusicToLocal(song, dir, "m_");
		assertEquals("m_900150983cd24fb0d6963f7d28e17f72.mp3", name);
		assertEquals("abc", FileUtil.getIntance().readFile(dir + name));
		assertEquals("900150983cd24fb0d6963f7d28e17f72.mp3",
				PhotoFileCopyUtils.getIntance().fileCopy(song.getPath(), dir, 4));
		assertEquals("900150983cd24fb0d6963f7d28e17f72.zip",
				FileUtil.getIntance().getAttachMd5(song, dir, "", ".zip"));
		assertTrue(new File(dir, "900150983cd24fb0d6963f7d28e17f72.zip").exists());
	}

	@Test
	public void missingSourceGivesNoName() {
		File missing = new File(tmp.getRoot(), "gone.mp3");
		// A missing source gives an empty name instead of an exception.
		assertEquals("", FileUtil.getIntance().saveMusicToLocal(missing, tmp.getRoot().getPath(), ""));
	}
}

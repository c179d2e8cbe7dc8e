/*
 * Central file helper: reads and writes whole files as bytes or UTF-8 text, deletes recursively,
 * and saves bitmaps and attachments under given or content-hash names. All writes go through
 * writeBytes, which creates missing parent folders and overwrites; reads go through readBytes.
 * Failures are caught and printed, and methods returning a name answer "" so callers can test for
 * it. One lazily created instance is shared.
 */
package com.norrorix.mv.store.utils.file;

import android.content.Context;
import android.graphics.Bitmap;

import com.norrorix.mv.store.utils.PathControlUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件的读写、删除、复制，图片与音乐按内容的MD5命名保存
 */
public class FileUtil {

	private static FileUtil mIntance;

	public static FileUtil getIntance() {
		if (mIntance == null) {
			mIntance = new FileUtil();
		}
		return mIntance;
	}

	/**
	 * 缓存目录（以"/"结尾）：已设定存储根目录时为PathControlUtil的cache目录，否则为应用自己的缓存目录
	 */
	public String getCachePath(Context context) {
		String path = PathControlUtil.getParentPath(context).length() > 0
				? PathControlUtil.getmCache_Dir(context)
				: context.getCacheDir().getAbsolutePath() + File.separator;
		// Runs on every call, so the folder exists again even if it was removed since the last
		// lookup.
		createDirs(path);
		return path;
	}

	public File getCacheFile(Context context) {
		return new File(getCachePath(context));
	}

	public void createDirs(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	public boolean isLocal(String path) {
		return new File(path).exists();
	}

	/**
	 * 按UTF-8读出整个文件；读不了时返回""
	 */
	public String readFile(File file) {
		try {
			return new String(readBytes(file), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	public String readFile(String path) {
		return readFile(new File(path));
	}

	/**
	 * 按UTF-8写入（覆盖原文件），缺少的上级目录一并创建
	 */
	public void writeFile(File file, String content) {
		try {
			writeBytes(file, content.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void writeFile(String path, String content) {
		writeFile(new File(path), content);
	}

	/**
	 * 删除文件；文件夹连同其中的内容一起删除
	 */
	public void deleteFile(String path) {
		delete(new File(path));
	}

	/**
	 * Depth-first: children are removed before their folder, because a non-empty folder cannot be
	 * deleted; listFiles is null for plain files and unreadable folders, which ends the recursion.
	 */
	private void delete(File file) {
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				delete(f);
			}
		}
		file.delete();
	}

	/**
	 * 保存图片（JPEG）。type为0时name就是文件名；否则文件名为name + 图片内容的MD5 + ".jpg"。返回文件名，失败返回""
	 */
	public String saveBitmapToLocal(Bitmap bitmap, String dir, String name, int type) {
		// With type 0 the format follows the name's suffix, so "a.PNG" is saved as PNG and "a.jpg"
		// as JPEG; every other type takes the hashed JPEG route.
		if (type == 0) {
			return save(bitmap, dir, name, formatOf(name));
		}
		return saveByMd5(bitmap, dir, name, Bitmap.CompressFormat.JPEG, ".jpg");
	}

	/**
	 * 同saveBitmapToLocal，但按PNG保存（保留透明部分），MD5文件名以".png"结尾
	 */
	public String saveBitmapToLocal2(Bitmap bitmap, String dir, String name, int type) {
		if (type == 0) {
			return save(bitmap, dir, name, Bitmap.CompressFormat.PNG);
		}
		return saveByMd5(bitmap, dir, name, Bitmap.CompressFormat.PNG, ".png");
	}

	/**
	 * 把图片按指定质量写入文件，格式随文件后缀（.png为PNG，其余为JPEG）
	 */
	public void saveBitmapToLocal(Bitmap bitmap, File file, int quality) {
		try {
			writeBytes(file, compress(bitmap, formatOf(file.getName()), quality));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 把音乐文件复制到dir，文件名为prefix + 内容的MD5 + 原后缀，返回文件名；失败返回""
	 */
	public String saveMusicToLocal(File file, String dir, String prefix) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		// Example: "song.mp3" gives the suffix ".mp3"; a name without a dot gives an empty suffix,
		// so the copy is named prefix plus hash only.
		return getAttachMd5(file, dir, prefix, dot >= 0 ? name.substring(dot) : "");
	}

	/**
	 * 把附件复制到dir，文件名为prefix + 内容的MD5 + lastName（后缀，含"."），返回文件名；失败返回""
	 */
	public String getAttachMd5(File file, String dir, String prefix, String lastName) {
		String md5 = FileMD5.getMD5(file);
		if (md5.length() == 0) {
			return "";
		}
		String fileName = prefix + md5 + (lastName == null ? "" : lastName);
		File target = new File(dir, fileName);
		try {
			// An existing target with the same hash name is left untouched and its name returned,
			// so saving identical content twice copies only once.
			if (!target.exists()) {
				writeBytes(target, readBytes(file));
			}
			return fileName;
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	private String saveByMd5(Bitmap bitmap, String dir, String prefix,
			Bitmap.CompressFormat format, String suffix) {
		// The hash is taken over the compressed bytes rather than the pixels, so it names exactly
		// what is written; quality is fixed at 100 here.
		byte[] data = compress(bitmap, format, 100);
		String fileName = prefix + FileMD5.getMD5(data) + suffix;
		try {
			writeBytes(new File(dir, fileName), data);
			return fileName;
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	private String save(Bitmap bitmap, String dir, String name, Bitmap.CompressFormat format) {
		try {
			writeBytes(new File(dir, name), compress(bitmap, format, 100));
			return name;
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	private Bitmap.CompressFormat formatOf(String name) {
		// The suffix check ignores case; anything not ending in .png, including a name with no
		// suffix, is JPEG.
		return name.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
				: Bitmap.CompressFormat.JPEG;
	}

	private byte[] compress(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(format, quality, out);
		return out.toByteArray();
	}

	/**
	 * Loads the whole file into memory; the stream is closed even when a read throws.
	 */
	private byte[] readBytes(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private void writeBytes(File file, byte[] data) throws IOException {
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}
}

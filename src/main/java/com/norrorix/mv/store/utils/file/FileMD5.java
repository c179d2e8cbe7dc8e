/*
 * Computes MD5 digests as 32-character lowercase hex, either by streaming a file in 8 KB chunks or
 * over bytes already in memory; both paths share newDigest and toHex, so a file and its bytes give
 * the same string.
 */
package com.norrorix.mv.store.utils.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文件内容的MD5，用作本地文件名
 */
public class FileMD5 {

	/**
	 * 文件内容的MD5（32位小写十六进制）；文件读不了时返回""
	 */
	public static String getMD5(File file) {
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			MessageDigest digest = newDigest();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
			return toHex(digest.digest());
		} catch (IOException e) {
			e.printStackTrace();
			// An empty result marks a read failure; FileUtil.getAttachMd5 checks for it before
			// building a name.
			return "";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	static String getMD5(byte[] data) {
		return toHex(newDigest().digest(data));
	}

	private static MessageDigest newDigest() {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}

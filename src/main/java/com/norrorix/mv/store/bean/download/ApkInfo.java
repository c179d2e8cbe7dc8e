/*
 * Holds an APK path with its completeSize, apkSize and proValue counters.
 */
package com.norrorix.mv.store.bean.download;

public class ApkInfo {
	public String apkPath = "";
	public long completeSize;
	public long apkSize;
	public int proValue;
}
